package component.vplanobject;

import com.google.common.base.Strings;

import component.CustomComponent;

import java.util.Objects;
import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * An extended tab which contains a {@link VPlanObjectView} and "reacts" dynamically
 * on changes of the contained VPlanObjectView and/or its content and changes the tab text
 * accordingly, i.e. with the title and the object count.
 */
public class VPlanObjectViewTab extends Tab implements CustomComponent {

    @FXML
    private VBox vbxContent;

    private Supplier<VPlanObjectView> viewFactory;
    private StringProperty title;
    private ObjectProperty<VPlanObjectView> view;

    /**
     * Marks whether the text binding is this tab's own. Only that binding is removed on a view
     * change; a binding set from outside stays.
     */
    private boolean textPropertyBoundByUs = false;

    private VPlanObjectViewTab(String title) {
        loadComponent(VPlanObjectViewTab.class);

        this.title = new SimpleStringProperty(title);
        // A null or empty title leaves the tab text as loaded from FXML.
        if (!Strings.isNullOrEmpty(title)) {
            setText(title);
        }
        view = new SimpleObjectProperty<>();

        /* Adding a change listener to the view and adjusting the tab text. */
        view.addListener((observable, oldView, newView) -> {
            /* Unbinding the text property if it was bound in one of the previous calls. */
            if (oldView != null && textPropertyBoundByUs) {
                textProperty().unbind();
                textPropertyBoundByUs = false;
            }

            /* Binding the text property only if it is not bound already. */
            if (newView != null && !textProperty().isBound()) {
                textPropertyBoundByUs = true;
                // The tab text follows the title and the data size. For example, title "Pläne"
                // with 3 objects shows "Pläne (3)", and the count updates as objects are added or
                // removed.
                textProperty().bind(
                        this.title.concat(" (").concat(newView.getViewModelCatalog().getModel().getData().sizeProperty().asString()).concat(")"));
            }
        });
    }

    public VPlanObjectViewTab(String title, VPlanObjectView view) {
        this(title);
        this.view.set(Objects.requireNonNull(view));
        setupContent();
    }

    public VPlanObjectViewTab(String title, Supplier<VPlanObjectView> viewFactory) {
        this(title);
        this.viewFactory = Objects.requireNonNull(viewFactory);

        /* Adding a listener to lazily load the VPlanObjectView if this tab is selected for the first time. */
        selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Any selection change triggers the load. The listener then removes itself, so the
                // factory runs once.
                getVPOView();
                selectedProperty().removeListener(this);
            }
        });
    }

    private void setupContent() {
        // This may run only once per view, because adding the same node to the children twice is
        // rejected by JavaFX.
        vbxContent.getChildren().add(view.get());
        VBox.setVgrow(view.get(), Priority.ALWAYS); // TODO: Check whether this works (as vbxContent is a VBox itself)
    }

    /**
     * Returns the view of this tab. Initializes a new view if <code>viewFactory</code> was used
     * in the constructor.
     *
     * @return the <code>VPlanObjectView</code>
     */
    public VPlanObjectView getVPOView() {
        if (viewFactory != null) {
            view.set(viewFactory.get());
            // The view is set before setupContent, which reads it. Clearing the factory makes
            // later calls just return the loaded view.
            viewFactory = null;
            setupContent();
        }
        return view.get();
    }
}
