/*
 * Combines a search field with a split menu button. The button's menu holds a default check item,
 * the check items of the registered search keys, and a reset item. Pressing Enter or emptying the
 * field fires the button, which runs the handler given by setSearchAction. The default item and
 * the key items exclude each other: checking a key unchecks the default, unchecking the last key
 * checks it again, and choosing the default unchecks all keys. Callers then read the selected keys
 * and the current term.
 */
package component;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

public class SearchBar<T> extends HBox implements CustomComponent {

    @FXML
    private TextField txfSearchTerm;

    @FXML
    private SplitMenuButton smbSearch;

    private CheckMenuItem cmiDefault;

    private MenuItem mitReset;

    private SeparatorMenuItem smiAfterDefault;

    private SeparatorMenuItem smiBeforeReset;

    /**
     * setDefaultSearchCriteria can map a key to cmiDefault itself, so that key counts as selected
     * whenever the default is checked.
     */
    private Map<T, CheckMenuItem> searchKeys;

    /**
     * Runs after the clicked item's new check state is set. The menu is shown again later so the
     * user can keep choosing filters after a click.
     */
    private EventHandler<ActionEvent> searchKeyHandler = (event -> {
        if (((CheckMenuItem) event.getSource()).isSelected()) {
            cmiDefault.setSelected(false);
        } else if (searchKeys
                .values()
                .stream()
                .noneMatch(cmi -> cmi.isSelected())) {
            cmiDefault.setSelected(true);
        }
        // SplitMenuButton wird nach Filterauswahl angezeigt
        Platform.runLater(() -> smbSearch.show());
    });

    public SearchBar() {
        loadComponent(SearchBar.class);

        cmiDefault = new CheckMenuItem();
        // Standardeintrag wählt alle anderen Suchkriterien ab
        cmiDefault.setOnAction(event -> {
            // The loop also reaches cmiDefault if a default criterion was registered, which is why
            // the default is checked again afterwards.
            for (CheckMenuItem m : searchKeys.values()) {
                m.setSelected(false);
            }
            cmiDefault.setSelected(true);
        });
        cmiDefault.setSelected(true);

        mitReset = new MenuItem();
        mitReset.setOnAction(event -> {
            // Firing the default unchecks all keys. Clearing a non-empty term then triggers the
            // text listener, which starts a new search.
            cmiDefault.fire();
            txfSearchTerm.clear();
        });

        searchKeys = new HashMap<>();

        smbSearch.getItems().add(cmiDefault);
        smbSearch.getItems().add(smiBeforeReset = new SeparatorMenuItem());
        smbSearch.getItems().add(mitReset);

        // bei geleertem Suchtext wird die Suche erneut ausgelöst
        txfSearchTerm.textProperty().addListener((obs, o, n) -> {
            // Only an emptied field starts a search, so deleting the term searches again without
            // it, while typing does not search.
            if (Strings.isNullOrEmpty(n)) {
                smbSearch.fire();
            }
        });

        txfSearchTerm.setOnAction(event -> smbSearch.fire());
    }

    public void setSearchAction(EventHandler<ActionEvent> handler) {
        this.smbSearch.setOnAction(handler);
    }

    public EventHandler<ActionEvent> getSearchAction() {
        return smbSearch.getOnAction();
    }

    public String getDefaultKey() {
        return cmiDefault.getText();
    }

    public void setDefaultKey(String value) {
        this.cmiDefault.setText(value);
    }

    public String getResetText() {
        return this.mitReset.getText();
    }

    public void setResetText(String value) {
        this.mitReset.setText(value);
    }

    public void addSearchKey(T key) {
        addSearchKey(key, key.toString());
    }

    public void addSearchKey(T key, String displayName) {
        Objects.requireNonNull(key);
        // Three items means only default, separator and reset are present, so the first key also
        // adds a separator below the default. The order becomes default, separator, keys,
        // separator, reset.
        if (smbSearch.getItems().size() == 3) {
            smbSearch.getItems().add(smbSearch.getItems().indexOf(smiBeforeReset), smiAfterDefault = new SeparatorMenuItem());
        }
        CheckMenuItem c = new CheckMenuItem(displayName);
        c.setOnAction(searchKeyHandler);
        // Each key is inserted just above the lower separator, keeping the keys in the order they
        // were added.
        smbSearch.getItems().add(smbSearch.getItems().indexOf(smiBeforeReset), c);
        searchKeys.put(key, c);
    }

    public void selectSearchKey(T k) {
        if (!searchKeys.containsKey(k)) {
            throw new IllegalArgumentException("Suchkriterium nicht vorhanden!");
        } else {
            searchKeys.get(k).setSelected(true);
            // fire sends an action event to searchKeyHandler, which sees the item checked and
            // unchecks the default.
            searchKeys.get(k).fire();
        }
    }

    public Collection<T> getSelectedSearchKeys() {
        return searchKeys
                .keySet()
                .stream()
                .filter(key -> searchKeys.get(key).isSelected())
                .collect(Collectors.toList());
    }

    /**
     * Every selected key is mapped to the same current search term.
     */
    public Map<T, String> getSearchKeyTermMap() {
        return searchKeys
                .keySet()
                .stream()
                .filter(key -> searchKeys.get(key).isSelected())
                .collect(Collectors.toMap(x -> x, x -> this.getSearchTerm()));
    }

    public void reset() {
        mitReset.fire();
    }

    public String getSearchTerm() {
        return txfSearchTerm.getText();
    }

    public void setSearchTerm(String value) {
        this.txfSearchTerm.setText(value);

    }

    public StringProperty searchTermProperty() {
        return this.txfSearchTerm.textProperty();
    }

    public void setDefaultSearchCriteria(T key) {
        Objects.requireNonNull(key);
        this.searchKeys.put(key, cmiDefault);
    }

}
