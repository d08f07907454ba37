package component;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;
import catalog.ViewModelAssignmentTreeTableViews;

import component.vplanobject.VPlanObjectTreeTableView;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import queries.data.VPlanObject;

import util.ComponentUtils;

/**
 * Diese Komponente beherbergt zwei {@link VPlanObjectTreeTableView} mit der Besonderheit,
 * dass über {@link Button}s die Elemente zwischen den Tabellen übertragen werden können.
 * 
 * @param <T> Der Typ der Objekte, welchen die zugewiesenen Objekte beinhalten
 */
public class VPlanObjectAssignmentBox<T> extends VBox implements CustomComponent
{
	public static final String DEFAULT_ASSIGNABLE_TEXT = "Verfügbare Objekte";
	public static final String DEFAULT_ASSIGNED_TEXT = "Zugewiesene Objekte";
	public static final String ASSIGNABLE_TEXT_FORMAT = "Verfügbare %s";

	//FXML-Felder
	@FXML
	private MetaDataFieldSearchBar srbSearch;

	@FXML
	private Label lblAssignable;

	@FXML
	private VPlanObjectTreeTableView tblAssignable;

	@FXML
	private VBox vbxAddRemove;

	@FXML
	private Button btnAdd;

	@FXML
	private Button btnAddAll;

	@FXML
	private Button btnRemove;

	@FXML
	private Button btnRemoveAll;

	@FXML
	private Label lblAssigned;

	@FXML
	private VPlanObjectTreeTableView tblAssigned;

	/**
	 * Beschreibt eine Eigenschaft, mit welcher festgelegt werden kann, ob diese Komponente bearbeitbar ist.<br>
	 * <br>
	 * Falls nicht bearbeitbar, können nicht mehr Objekte übertragen werden, die Inhalte der Tabellen
	 * bleiben aber erhalten.
	 */
	private BooleanProperty editable;

	private ViewModelAssignmentTreeTableViews<VPlanObject, VPlanObjectProperty, T> objects;

	/**
	 * Initialisiert eine neue Instanz dieser Komponente.
	 * 
	 * @param catalog Verwalter der Katalog-Einträge und -Verbindungen, auf welchen diese Komponente operieren soll
	 * @param property Die Eigenschaft, welche jedem VPlanObject zugewiesen wird
	 * @param otherProperty Eine weitere Eigenschaft, welche an den Verwalter der Tabellen übergeben wird
	 * @param assignableString String für {@link #lblAssignable}
	 * @param assignedString String für {@link #lblAssigned}
	 */
	public VPlanObjectAssignmentBox(AssignmentCatalog<VPlanObject, VPlanObjectProperty, T> catalog, VPlanObjectProperty property, VPlanObjectProperty otherProperty, String assignableString, String assignedString)
	{
		// Fails before the catalog is touched.
		Objects.requireNonNull(catalog);
		
		//Automatische Aktualisierung des Katalogs bei Operationen abschalten
		catalog.setAutoUpdateOnOperations(false);
		
		// Every following step dereferences the @FXML fields, so the component has to be loaded
		// first.
		loadComponent(VPlanObjectAssignmentBox.class);

		editable = new SimpleBooleanProperty(true);
		// Disabling the whole button column stops transfers while not editable. Table contents are
		// left as they are.
		vbxAddRemove.disableProperty().bind(editable.not());

		// Must exist before the search bar is set up, which receives this view model.
		objects = new ViewModelAssignmentTreeTableViews<>(tblAssignable, tblAssigned, catalog, property, otherProperty);

		// Multiple selection lets the add and remove actions move several objects at once.
		tblAssignable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		tblAssigned.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(tblAssignable, catalog);
		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(tblAssigned, catalog);

		//Beschriftung setzen
		lblAssignable.setText(StringUtils.defaultIfEmpty(assignableString, VPlanObjectAssignmentBox.DEFAULT_ASSIGNABLE_TEXT));
		lblAssigned.setText(StringUtils.defaultIfEmpty(assignedString, VPlanObjectAssignmentBox.DEFAULT_ASSIGNED_TEXT));

		//Button-Größen einstellen
		btnAdd.minWidthProperty().bind(btnAddAll.widthProperty());
		// All transfer buttons take the width of btnAddAll. Hiding it with setVisible keeps it in
		// layout, so its width stays usable while invisible.
		btnAdd.prefWidthProperty().bind(btnAddAll.widthProperty());
		btnAdd.maxWidthProperty().bind(btnAddAll.widthProperty());

		btnRemove.minWidthProperty().bind(btnAddAll.widthProperty());
		btnRemove.prefWidthProperty().bind(btnAddAll.widthProperty());
		btnRemove.maxWidthProperty().bind(btnAddAll.widthProperty());

		btnRemoveAll.minWidthProperty().bind(btnAddAll.widthProperty());
		btnRemoveAll.prefWidthProperty().bind(btnAddAll.widthProperty());
		btnRemoveAll.maxWidthProperty().bind(btnAddAll.widthProperty());

		//Binds für Disable-Beschaffenheit der Button
		btnAdd.disableProperty().bind(tblAssignable.getSelectionModel().selectedItemProperty().isNull());
		// Recomputed only when a new root is set, not when children of the current root change. A
		// null root would throw here.
		btnAddAll.disableProperty().bind(Bindings.createBooleanBinding(() -> {
			return tblAssignable.getRoot().getChildren().isEmpty();
		}, tblAssignable.rootProperty()));

		// Enabled as soon as at least one row of the assigned table is selected.
		btnRemove.disableProperty().bind(tblAssigned.getSelectionModel().selectedItemProperty().isNull());
		btnRemoveAll.disableProperty().bind(Bindings.createBooleanBinding(() -> {
			return tblAssigned.getRoot().getChildren().isEmpty();
		}, tblAssigned.rootProperty()));

		//Suchleiste für beide Tabellen einrichten
		MetaDataFieldSearchBar.setUpVPlanObjectSearchBar(objects, srbSearch);

		//btnAddAll anfänglich nicht sichtbar
		btnAddAll.setVisible(false);
	}

	/**
	 * Definiert, ob der "Alle hinzufügen"-Button sichtbar ist oder nicht.<br>
	 * <br>
	 * Dies ist nur sinnvoll, falls die Liste der verfügbaren Elemente zu
	 * groß zum Übertragen einzelner Elemente ist.
	 * 
	 * @param value Soll der "Alle hinzufügen"-Button eingeblendet sein oder nicht
	 */
	public void setAddAllButtonVisible(boolean value)
	{
		btnAddAll.setVisible(value);
	}

	/**
	 * Gibt zurück, ob der "Alle hinzufügen"-Button sichtbar ist oder nicht.
	 * 
	 * @return Ist der "Alle hinzufügen"-Button eingeblendet oder nicht
	 */
	public boolean isAddAllButtonVisible()
	{
		return btnAddAll.isVisible();
	}

	/**
	 * Gibt die Eigenschaft zurück, ob der "Alle hinzufügen"-Button sichtbar
	 * ist oder nicht.
	 * 
	 * @return {@link BooleanProperty}
	 */
	public BooleanProperty addAllButtonVisibleProperty()
	{
		return btnAddAll.visibleProperty();
	}

	@FXML
	public void btnAddOnAction(ActionEvent event)
	{
		// After each transfer a refresh event is fired so enclosing components can react. The
		// catalog's own automatic update was switched off in the constructor.
		objects.addSelectedItems();

		//Aktualisierungs-Event auslösen
		fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
	}

	@FXML
	public void btnAddAllOnAction(ActionEvent event)
	{
		objects.addAllItems();

		//Aktualisierungs-Event auslösen
		fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
	}

	@FXML
	public void btnRemoveOnAction(ActionEvent event)
	{
		objects.removeSelectedItems();

		//Aktualisierungs-Event auslösen
		fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
	}

	@FXML
	public void btnRemoveAllOnAction(ActionEvent event)
	{
		objects.removeAllItems();

		//Aktualisierungs-Event auslösen
		fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
	}

	/**
	 * Gibt die Instanz des Verwalters der Tabellen
	 * dieser Komponente zurück.
	 * 
	 * @return View-Model
	 */
	public ViewModelAssignmentTreeTableViews<VPlanObject, VPlanObjectProperty, T> getViewModelCatalog()
	{
		return objects;
	}

	/**
	 * Gibt die Such-/Filterleiste, welche diese Komponente zum Filtern der {@link VPlanObject}s
	 * nutzt, zurück.
	 * 
	 * @return {@link MetaDataFieldSearchBar}
	 */
	public MetaDataFieldSearchBar getSearchBar()
	{
		return srbSearch;
	}
	
	/**
	 * Führt das übergebene {@link Consumer} mit den Tabellen
	 * dieser Komponente aus.
	 * 
	 * @param c Das {@link Consumer}, die Parameter sind die Tabellen dieser Komponente
	 */
	public void setupControls(Consumer<VPlanObjectTreeTableView> c)
	{
		// The consumer runs once per table, with the same setup applied to both.
		c.accept((VPlanObjectTreeTableView) getViewModelCatalog().getControl());
		c.accept((VPlanObjectTreeTableView) getViewModelCatalog().getAssignableControl());
	}

	public void setEditable(boolean value)
	{
		// Only blocks the transfer buttons through the binding on vbxAddRemove.
		this.editable.set(value);
	}

	public BooleanProperty editableProperty()
	{
		return editable;
	}
}
