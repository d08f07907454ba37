package component.vplanobject;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;
import catalog.ChildVPlanObjectCatalog;
import catalog.ModelCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.ViewModelCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import com.google.common.collect.Sets;

import component.ContextButtons;
import component.ContextSelectionMenu;
import component.MetaDataFieldSearchBar;
import component.VPlanObjectAssignmentBox;

import dialog.DialogHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import model.catalog.RelationObjectUsedObjectsCatalog;
import model.catalog.UsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.permission.AdminRights;
import queries.data.permission.PermissionRequirement;
import queries.data.permission.PermissionSpecs;
import queries.spec.GeneralRelationView;
import queries.spec.MetaRelation;
import queries.spec.SpecVPlanObject;

import util.ComponentUtils;
import util.Context;
import util.ContextInfo;
import util.ControlEvent;
import util.ControlUtils;
import util.DataUtils;
import util.EventUtils;
import util.ShowSelectedVPOSnap;

/**
 * Anzeige für VPlanObjects.
 */
public class VPlanObjectView extends SplitPane {

	/**
	 * Filled with target, source and relation titles. For example, targets "T", source "S" and
	 * relation "R" give "T mit Kontext S - R".
	 */
	public static final String CONTEXT_BUTTON_TOOLTIP_FORMAT = "%s mit Kontext %s - %s";
	/**
	 * Ermöglicht das Minimieren des VPlanObjectList-Panels.
	 * Ist <code>null</code>, solange das Minimieren nicht aktiviert ist.
	 *
	 * @see #getVPOListMinimizeEnabled()
	 * @see #setVPOListMinimizeEnabled(boolean)
	 */
	private ShowSelectedVPOSnap showSelectedVPOSnap;

	private VPlanObjectList vpoList;
	private Accordion accObject;
	private VPlanObjectDetails vbxObjectDetails;
	private ObjectClass objectClass;
	private ViewModelCatalog<TreeTableView<VPlanObjectProperty>, VPlanObject, VPlanObjectProperty> vPlanObjects;
	protected Map<GeneralRelationView, AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer>> assignmentCats;
	protected Map<GeneralRelationView, VPlanObjectAssignmentBox<Integer>> assignmentBoxes;
	protected Map<GeneralRelationView, ReferentialVPlanObjectCatalog> reverseMetaRelationCats;
	protected Map<GeneralRelationView, VPlanObjectTreeTableView> reverseMetaRelationTables;
	protected Map<GeneralRelationView, ModelCatalog<VPlanObject, VPlanObjectProperty>> relationFieldCatalogs;
	protected Map<GeneralRelationView, ModelCatalog<VPlanObject, VPlanObjectProperty>> newObjectRelationFieldCatalogs;
	protected Map<MetaRelation, ContextButtons> contextButtons;

	/**
	 * True while the working copy has unsaved changes. The list, the context buttons and the
	 * accordion are disabled while it is true.
	 */
	protected BooleanProperty locked = new SimpleBooleanProperty(false);

	protected RightsContext rightsContext;

	public VPlanObjectView(VPlanObjectCatalog catalog, ObjectClass objectClass, String newObjectText, String deleteObjectText) {
		super();
		setDividerPositions(0.3);
		// The list is placed at index 0 so it stays on the left. The accordion is only added
		// later, once it has panes.
		getItems().add(0, vpoList = new VPlanObjectList(catalog, objectClass, newObjectText, deleteObjectText));
		vpoList.disableProperty().bind(locked);
		this.objectClass = objectClass;

		vPlanObjects = vpoList.getViewModelCatalog();

		vbxObjectDetails = new VPlanObjectDetails();
		vbxObjectDetails.addSaveAction(event -> {
			String dialogPrompt = "Sollen die Änderungen am ausgewählten Objekt gespeichert werden?";
			// Closing the dialog without a choice is treated like Cancel, so changes are committed
			// only on an explicit non-cancel button.
			if (DialogHelper.dialog(
					Alert.AlertType.CONFIRMATION,
					"Objektdetails speichern (" + objectClass.getDisplayName() + ")",
					dialogPrompt,
					getScene().getWindow())
					.orElse(ButtonType.CANCEL) == ButtonType.CANCEL)
				return;
			vPlanObjects.commitChanges();
		});
		vPlanObjects.bindBidirectionalDetailsProperty(vbxObjectDetails.vPlanObjectProperty());
		// The backup follows the table selection. The details property holds the working copy, and
		// the comparison in updateLocked rests on this.
		vbxObjectDetails.vPlanObjectProperty().bindBackup(vPlanObjects.selectedItemProperty());
		// The existing factory is read before it is replaced. Calling getRowFactory inside the new
		// lambda would return the lambda itself and recurse.
		Callback<TreeTableView<VPlanObjectProperty>, TreeTableRow<VPlanObjectProperty>> objectTableRowFactory = vpoList
				.getObjectTable()
				.getRowFactory();
		vpoList.getObjectTable().setRowFactory(param -> {
			TreeTableRow<VPlanObjectProperty> row = objectTableRowFactory.call(param);
			row.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
				// Only a plain double click opens the details. Ctrl or Shift double clicks are
				// left to the selection handling.
				if (event.getClickCount() == 2 && !event.isControlDown() && !event.isShiftDown())
					fireEvent(new EventUtils.VPlanObjectDetailsEvent(EventUtils.VPlanObjectDetailsEvent.SHOW, vbxObjectDetails));
			});
			return row;
		});
		accObject = new Accordion();
		// When a row is selected and no pane is open, the first pane is expanded so the details
		// are visible.
		vpoList.getObjectTable().getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> {
			if (newValue != null
					&& !accObject.getPanes().isEmpty()
					&& accObject.getExpandedPane() == null)
				accObject.setExpandedPane(accObject.getPanes().get(0));
		});
		// locked means the edited details differ from the backup copy of the selected object. Both
		// sides are observed because a change on either one can make them equal or different.
		ChangeListener<VPlanObject> updateLocked =
				(obs, o, n) -> locked.set(!vbxObjectDetails.vPlanObjectProperty().hasSameFieldValuesAs(vbxObjectDetails.vPlanObjectProperty().backupProperty()));
		vbxObjectDetails.vPlanObjectProperty().addListener(updateLocked);
		vbxObjectDetails.vPlanObjectProperty().backupProperty().addListener(updateLocked);
		// Parent containers learn about the unsaved-changes lock through this event. It is fired
		// on every change, both locking and unlocking.
		locked.addListener((obs, o, n) -> fireEvent(new ControlEvent<>(n, ControlEvent.SET_UNSAVED_CHANGES_LOCK)));
		// The details are not editable while there are unsaved changes or nothing is selected.
		accObject.disableProperty().bind(locked.or(vpoList.getObjectTable().getSelectionModel().selectedItemProperty().isNull()));
		// The accordion is part of the split pane only while it has panes. It is removed when the
		// last pane goes and added at the end, to the right of the list, when panes exist again.
		accObject.getPanes().addListener((ListChangeListener<TitledPane>) c -> {
			if (c.next()) {
				if (c.getList().isEmpty())
					getItems().remove(accObject);
				else if (!getItems().contains(accObject))
					getItems().add(accObject);
			}
		});
		// Refresh is skipped while locked, so reloading the catalog cannot overwrite unsaved
		// edits. The event is consumed in both cases.
		addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, event -> {
			event.consume();
			if (!locked.get()) vPlanObjects.update();
		});
		assignmentCats = new HashMap<>();
		assignmentBoxes = new HashMap<>();
		reverseMetaRelationCats = new HashMap<>();
		reverseMetaRelationTables = new HashMap<>();
		relationFieldCatalogs = new HashMap<>();
		// Only put is overridden. Catalogs added through putAll or other insertion methods keep
		// their auto-fill setting.
		newObjectRelationFieldCatalogs = new HashMap<GeneralRelationView, ModelCatalog<VPlanObject, VPlanObjectProperty>>() {
			@Override
			public ModelCatalog<VPlanObject, VPlanObjectProperty> put(GeneralRelationView key, ModelCatalog<VPlanObject, VPlanObjectProperty> value) {
				// Auto-fill is turned off for every ChildVPlanObjectCatalog stored in this map.
				if (value instanceof ChildVPlanObjectCatalog) {
					((ChildVPlanObjectCatalog) value).setAutoFill(false);
				}
				return super.put(key, value);
			}
		};
		contextButtons = new HashMap<>();
		// Must exist before initialize() runs, because subclasses register object classes and
		// relations there and the add-methods bind to rightsContext.get(rel).
		rightsContext = new RightsContext(getViewModelCatalog().selectedItemProperty());

		// Called from the superclass constructor, so fields a subclass assigns in its own
		// initializers or constructor are not yet set when initialize() runs.
		initialize();
		initSearchBar();
		// Bound after initialize(), so an object class registered there is already in the map.
		// Otherwise getOrDefault would return the disabled fallback and the binding would keep it.
		vpoList.getNewDeleteBox().disableProperty().bind(rightsContext.getCreateDelete(objectClass).not());
		vbxObjectDetails.editableProperty().bind(rightsContext.getEdit(objectClass));
	}

	/**
	 * Initialisierung, wird in abgeleiteten Klassen verwendet.
	 */
	protected void initialize() {}

	protected void initSearchBar() {
		MetaDataFieldSearchBar.setUpVPlanObjectSearchBar(getViewModelCatalog(), vpoList.getSearchBar());
	}

	/**
	 * @return Die VPlanObjectList dieser Klasse, links im {@link SplitPane}.
	 */
	public VPlanObjectList getVPOList() {
		return vpoList;
	}

	/**
	 * @return Die VPlanObjectDetails dieser Klasse.
	 */
	public VPlanObjectDetails getVbxObjectDetails() {
		return vbxObjectDetails;
	}

	/**
	 * Erstellt einen {@link TitledPane} mit dem übergebenen <code>node</code> und fügt ihn dem {@link Accordion} hinzu.
	 * Als Grafik des Titels werden leere {@link ContextButtons} gesetzt.
	 *
	 * @param title             Titel des {@link TitledPane}s
	 * @param node              Der Inhalt des {@link VBox}
	 * @param wrapInScrollPane  ob <code>node</code> in eine {@link ScrollPane} gebettet werden soll
	 */
	public void addDetailsBox(String title, Region node, boolean wrapInScrollPane) {
		addDetailsBox(title, null, node, wrapInScrollPane);
	}

	/**
	 * Erstellt einen {@link TitledPane} mit dem übergebenen <code>node</code> und fügt ihn dem {@link Accordion} hinzu.
	 *
	 * @param titleGraphic      Die Grafik im Titel des {@link TitledPane}s
	 * @param node              Der Inhalt des {@link VBox}
	 * @param wrapInScrollPane  ob <code>node</code> in eine {@link ScrollPane} gebettet werden soll
	 */
	public void addDetailsBox(Node titleGraphic, Region node, boolean wrapInScrollPane) {
		addDetailsBox(null, titleGraphic, node, wrapInScrollPane);
	}

	/**
	 * Erstellt einen {@link TitledPane} mit dem übergebenen <code>node</code> und fügt ihn dem {@link Accordion} hinzu.
	 * <code>title</code> und <code>titleGraphic</code> dürfen nicht beide <code>null</code> sein.
	 *
	 * @param title             Titel des {@link TitledPane}s
	 * @param titleGraphic      Die Grafik im Titel des {@link TitledPane}s; bei <code>null</code> werden leere
	 *                          {@link ContextButtons} gesetzt
	 * @param node              Der Inhalt des {@link VBox}
	 * @param wrapInScrollPane  ob <code>node</code> in eine {@link ScrollPane} gebettet werden soll
	 */
	public void addDetailsBox(String title, Node titleGraphic, Node node, boolean wrapInScrollPane) {
		if (titleGraphic == null) {
			// Both title and graphic null is rejected with an exception. An empty title is only
			// rejected when there is no graphic.
			if (title == null) throw new NullPointerException("Argumente 'title' und 'titleGraphic' dürfen nicht gleichzeitig null sein!");
			if (title.isEmpty()) throw new IllegalArgumentException("Argument 'title' darf kein leerer String sein!");
		}

		Objects.requireNonNull(node);
		Object content = new VBox(10, node);
		VBox.setVgrow(node, Priority.ALWAYS);
		if (wrapInScrollPane) {
			((Region) content).setMinWidth(Double.NEGATIVE_INFINITY);
			ScrollPane scp = new ScrollPane((Node) content);
			scp.setFitToWidth(true);
			scp.setFitToHeight(true);
			scp.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
			scp.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
			scp.setPadding(new Insets(10));
			content = scp;
		}
		TitledPane ttp = new TitledPane(title, (Node) content);
		ttp.getStyleClass().add("details-pane");
		if (titleGraphic != null)
			ttp.setGraphic(titleGraphic);
		else
			ttp.setGraphic(new ContextButtons());

		accObject.getPanes().add(ttp);
	}

	/**
	 * @return Den TabellenKatalog dieser Klasse.
	 * @see #VPlanObjectView(VPlanObjectCatalog, ObjectClass, String, String)
	 */
	public ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> getViewModelCatalog() {
		return vpoList.getViewModelCatalog();
	}

	/**
	 * @param rel ReleationView, welche dem KatalogObject untergeordnet ist
	 * @return {@link AssignmentCatalog} mit den zugewiesen VPO's dieser ReleationView
	 * @see UsedObjectsCatalog
	 * @see #putUsedObjectsCatalog(GeneralRelationView)
	 */
	public AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer> getAssignmentCatalog(GeneralRelationView rel) {
		return assignmentCats.get(rel);
	}

	/**
	 * @param rel ReleationView, welche dem KatalogObject untergeordnet ist
	 * @return {@link VPlanObjectAssignmentBox} mit der Zuweisungsmöglichkeit von VPO's dieser ReleationView
	 * @see UsedObjectsCatalog
	 * @see VPlanObjectAssignmentBox
	 * @see #addVPOPAssignCat(GeneralRelationView)
	 */
	public VPlanObjectAssignmentBox<?> getAssignmentBox(GeneralRelationView rel) {
		return assignmentBoxes.get(rel);
	}

	/**
	 * @param rel ReleationView, welche dem KatalogObject untergeordnet ist
	 * @return {@link ReferentialVPlanObjectCatalog} mit den über diese ReleationView verknüpfte VPO's des KatalogObjects
	 * @see #addVPOTable(GeneralRelationView)
	 */
	public ReferentialVPlanObjectCatalog getReverseMetaRelationCatalog(GeneralRelationView rel) {
		return reverseMetaRelationCats.get(rel);
	}

	/**
	 * @param rel ReleationView, welche dem KatalogObject untergeordnet ist
	 * @return {@link VPlanObjectTreeTableView} mit den verknüpfte VPO's des KatalogObjects
	 * @see #addVPOTable(GeneralRelationView)
	 */
	public VPlanObjectTreeTableView getReverseMetaRelationTable(GeneralRelationView rel) {
		return reverseMetaRelationTables.get(rel);
	}

	public ModelCatalog<VPlanObject, VPlanObjectProperty> getRelationFieldCatalog(GeneralRelationView rel) {
		return relationFieldCatalogs.get(rel);
	}

	/**
	 * Speichert einen UsedObjectsCatalog mit der übergebenen ReleationView.
	 *
	 * @param rel ReleationView, für welche der Katalog angelegt wird
	 * @see #getAssignmentCatalog(GeneralRelationView)
	 */
	protected AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer> putUsedObjectsCatalog(GeneralRelationView rel) {
		// Replaces any catalog already stored for rel.
		assignmentCats.put(rel, new UsedObjectsCatalog(rel));
		return assignmentCats.get(rel);
	}

	/**
	 * Fügt eine neue Zuweisungsansicht hinzu, auf welche eine ReleationView und alle verfügbaren VPO's der PartnerObjekte gelegt
	 * werden.
	 *
	 * @param rel ReleationView, welche dem KatalogObject untergeordnet ist
	 * @see UsedObjectsCatalog
	 * @see VPlanObjectAssignmentBox
	 * @see #addVPOPAssignCat(GeneralRelationView, AssignmentCatalog)
	 */
	protected VPlanObjectAssignmentBox<Integer> addVPOPAssignCat(GeneralRelationView rel) {
		return addVPOPAssignCat(rel, putUsedObjectsCatalog(rel));
	}

	/**
	 * Fügt eine neue Zuweisungsansicht hinzu, auf welche das ReleationView und alle verfügbaren VPO's der PartnerObjekte gelegt
	 * werden.
	 *
	 * @param catalog ReleationView, welches der verwendete ReleationCatalog dem KatalogObject zugewiesen wird
	 * @see UsedObjectsCatalog
	 * @see VPlanObjectAssignmentBox
	 * @see #addVPOPAssignCat(GeneralRelationView, AssignmentCatalog)
	 */
	protected VPlanObjectAssignmentBox<Integer> addVPOPAssignCat(UsedObjectsCatalog catalog) {
		assignmentCats.put(catalog.getUsingRelation(), catalog);
		return addVPOPAssignCat(catalog.getUsingRelation(), catalog);
	}

	/**
	 * Fügt eine neue Zuweisungsansicht hinzu, auf welche das ReleationView und alle verfügbaren VPO's der PartnerObjekte gelegt
	 * werden.
	 *
	 * @param rel       ReleationView, welches dem KatalogObject zugeordnet ist
	 * @param catalog   Dem KatalogOBjekt zuzuweisendes Objekt, zu welchem die Zuweisbarkeit geschaffen werden soll.
	 * @see UsedObjectsCatalog
	 * @see VPlanObjectAssignmentBox
	 */
	protected VPlanObjectAssignmentBox<Integer> addVPOPAssignCat(GeneralRelationView rel, AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer> catalog) {
		assignmentCats.put(rel, catalog);

		String displayTitle = rel.getMetaRelation().getDisplayTitle(rel.getPosition());
		String objectsTitle = DataUtils.getObjectClassPlural(rel.getPartnerObjectClass());
		String availableObjectsTitle = String.format("Verfügbare %s", objectsTitle);
		return addVPOPAssignCat(rel, displayTitle, availableObjectsTitle, displayTitle);
	}

	/**
	 * Fügt eine neue Zuweisungsansicht hinzu, auf welche das ReleationView und alle verfügbaren VPO's der PartnerObjekte gelegt
	 * werden.
	 *
	 * @param rel        ReleationView, welches dem KatalogObject zugeordnet ist
	 * @param title      Titel des {@link TitledPane}s
	 * @param assignable title of the availible table
	 * @param assigned   title of the assigned table
	 * @see UsedObjectsCatalog
	 * @see VPlanObjectAssignmentBox
	 */
	protected VPlanObjectAssignmentBox<Integer> addVPOPAssignCat(GeneralRelationView rel, String title, String assignable, String assigned) {
		// Precondition: rel must already be in assignmentCats, as the three-argument overload and
		// putUsedObjectsCatalog ensure. The catalog follows the TABLE_ID of the selected object.
		assignmentCats.get(rel).parentRefProperty().bind(getViewModelCatalog().selectedItemProperty().getProperty(SpecVPlanObject.TABLE_ID));
		VPlanObjectAssignmentBox<Integer> assignmentBox = new VPlanObjectAssignmentBox<>(assignmentCats.get(rel), new VPlanObjectProperty(), new VPlanObjectProperty(), assignable, assigned);
		// Editability follows the relation's modify right, or the disabled fallback if rel was
		// never registered.
		assignmentBox.editableProperty().bind(rightsContext.get(rel));
		assignmentBoxes.put(rel, assignmentBox);
		addDetailsBox(title, getContextButtons(rel.getMetaRelation()), assignmentBox, true);
		return assignmentBox;
	}

	/**
	 * Erstellt einen VPlanObjectTreeTable für die übergebene Relation und bindet die Werte der Tabelle an einen
	 * {@link ReferentialVPlanObjectCatalog}. Die Relation befindet sich hierbei auf Seite des KatalogObjekts.
	 * Gebunden wird hierbei der {@link TitledPane} in Abhängigkeit von der ReleationView.
	 *
	 * @param rel ReleationView, welches dem KatalogObject untergeordnet ist
	 * @see #reverseMetaRelationCats
	 * @see #addVPOTable(GeneralRelationView, String)
	 * @see #getReverseMetaRelationCatalog(GeneralRelationView)
	 */
	protected VPlanObjectTreeTableView addVPOTable(GeneralRelationView rel) {
		return addVPOTable(rel, new ReferentialVPlanObjectCatalog(rel), rel.getMetaRelation().getDisplayTitle(rel.getPosition()));
	}

	/**
	 * Erstellt einen VPlanObjectTreeTable für das ausgewählte relationsObjekt und bindet die Werte der Tabelle an die
	 * übergebene Relation. Die Relation befindet sich hierbei auf Seite des KatalogObjekts.
	 * Gebunden wird hierbei der {@link TitledPane} in Abhängigkeit von der verwiesenen ReleationView.
	 *
	 * @param catalog Der Katalog (der die ReleationView enthält), von welchem die Daten gnommen werden.
	 * @see #reverseMetaRelationCats
	 * @see #addVPOTable(GeneralRelationView, String)
	 * @see #getReverseMetaRelationCatalog(GeneralRelationView)
	 */
	protected VPlanObjectTreeTableView addVPOTable(ReferentialVPlanObjectCatalog catalog) {
		GeneralRelationView rel = catalog.getRelation();
		return addVPOTable(rel, catalog, rel.getMetaRelation().getDisplayTitle(rel.getPosition()));
	}

	/**
	 * Erstellt einen VPlanObjectTreeTable für das ausgewählte relationsObjekt und bindet die Werte der Tabelle an die
	 * übergebene Relation. Die Relation befindet sich hierbei auf Seite des KatalogObjekts.
	 * Gebunden wird hierbei der {@link TitledPane} in Abhängigkeit von der verwiesenen ReleationView.
	 *
	 * @param catalog Der Katalog (der die ReleationView enthält), von welchem die Daten gnommen werden.
	 * @param title   Titel des {@link TitledPane}s
	 * @see #reverseMetaRelationCats
	 * @see #addVPOTable(GeneralRelationView, String)
	 * @see #getReverseMetaRelationCatalog(GeneralRelationView)
	 */
	protected VPlanObjectTreeTableView addVPOTable(ReferentialVPlanObjectCatalog catalog, String title) {
		GeneralRelationView rel = catalog.getRelation();
		return addVPOTable(rel, catalog, title);
	}

	/**
	 * Erstellt einen VPlanObjectTreeTable für die übergebene Relation und bindet die Werte der Tabelle an einen
	 * {@link ReferentialVPlanObjectCatalog}. Die Relation befindet sich hierbei auf Seite des KatalogObjekts.
	 * Als Titel für den {@link TitledPane} wird <code>title</code> übergeben.
	 *
	 * @param rel   ReleationView, welches dem KatalogObject untergeordnet ist
	 * @param title Titel des {@link TitledPane}s
	 * @see #reverseMetaRelationCats
	 * @see #addVPOTable(GeneralRelationView)
	 * @see #getReverseMetaRelationCatalog(GeneralRelationView)
	 */
	protected VPlanObjectTreeTableView addVPOTable(GeneralRelationView rel, String title) {
		return addVPOTable(rel, new ReferentialVPlanObjectCatalog(rel), title);
	}

	/**
	 * Erstellt einen VPlanObjectTreeTable für die übergebene Relation und bindet die Werte der Tabelle an einen
	 * {@link ReferentialVPlanObjectCatalog}. Die Relation befindet sich hierbei auf Seite des KatalogObjekts.
	 * Als Titel für den {@link TitledPane} wird <code>title</code> übergeben.
	 *
	 * @param rel     ReleationView, welches dem KatalogObject untergeordnet ist
	 * @param catalog ReferentialVPlanObjectCatalog mit den über diese ReleationView verknüpfte VPO's des KatalogObjects
	 * @param title   Titel des {@link TitledPane}s
	 * @see #reverseMetaRelationCats
	 * @see #addVPOTable(GeneralRelationView)
	 * @see #getReverseMetaRelationCatalog(GeneralRelationView)
	 */
	protected VPlanObjectTreeTableView addVPOTable(GeneralRelationView rel, ReferentialVPlanObjectCatalog catalog, String title) {
		// Replaces any catalog stored for rel. The table map is updated the same way below.
		reverseMetaRelationCats.put(rel, catalog);
		catalog.parentRefProperty().bind(getViewModelCatalog().selectedItemProperty().getProperty(SpecVPlanObject.TABLE_ID));
		VPlanObjectTreeTableView table = new VPlanObjectTreeTableView();

		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(table, catalog);
		reverseMetaRelationTables.put(rel, table);
		new ViewModelTreeTableView<>(catalog, table, new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
		addDetailsBox(title, getContextButtons(rel.getMetaRelation()), table, false);
		return table;
	}

	/**
	 * Erstellt für die übergebene Relation einen {@link UsedObjectsCatalog} und daraus eine
	 * {@link VPlanObjectAssignmentTreeTable}.
	 * Als Titel für den erzeugten {@link TitledPane} wird hierbei der displayTitle der {@link GeneralRelationView}
	 * verwendet.
	 *
	 * @param rel ReleationView des anzuzeigenden Katalogs
	 * @see #addVPOAssignmentTable(UsedObjectsCatalog)
	 */
	protected VPlanObjectAssignmentTreeTable addVPOAssignmentTable(GeneralRelationView rel) {
		return addVPOAssignmentTable(rel.getMetaRelation().getDisplayTitle(rel.getPosition()), rel);
	}

	/**
	 * Erstellt für die übergebene Relation einen {@link UsedObjectsCatalog} und daraus eine
	 * {@link VPlanObjectAssignmentTreeTable}.
	 *
	 * @param title Titel des {@link TitledPane}s für diese Tabelle
	 * @param rel   ReleationView des anzuzeigenden Katalogs
	 * @see #addVPOAssignmentTable(UsedObjectsCatalog)
	 */
	protected VPlanObjectAssignmentTreeTable addVPOAssignmentTable(String title, GeneralRelationView rel) {
		UsedObjectsCatalog catalog = new UsedObjectsCatalog(rel);
		return addVPOAssignmentTable(title, catalog, rel);
	}

	/**
	 * Erstellt aus einem gegebenen RelationCatalog eine {@link VPlanObjectAssignmentTreeTable}.
	 * Als Titel für den erzeugten {@link TitledPane} wird hierbei der displayTitle der {@link GeneralRelationView}
	 * des übergebenen Katalogs verwendet.
	 *
	 * @param catalog Der Katalog, welcher zur Befüllung der Tabelle verwendet wird. Es muss hierbei ein {@link UsedObjectsCatalog}
	 *                verwendet werden.
	 */
	protected VPlanObjectAssignmentTreeTable addVPOAssignmentTable(UsedObjectsCatalog catalog) {
		GeneralRelationView relation = catalog.getUsingRelation();
		return addVPOAssignmentTable(relation.getMetaRelation().getDisplayTitle(relation.getPosition()), catalog, relation);
	}

	/**
	 * Bindet einen VPlanObjectTreeTable an einen gegebenen Katalog.
	 *
	 * @param catalog               Der Katalog, welcher zur Befüllung der Tabelle verwendet wird.
	 * @param contextButtonRelation ReleationView für Titel, Bearbeitungsrechte und ContextButtons dieser Tabelle
	 */
	protected VPlanObjectAssignmentTreeTable addVPOAssignmentTable(AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer> catalog, GeneralRelationView contextButtonRelation) {
		return addVPOAssignmentTable(contextButtonRelation.getMetaRelation().getDisplayTitle(contextButtonRelation.getPosition()), catalog, contextButtonRelation);
	}

	/**
	 * Bindet einen VPlanObjectTreeTable an einen übergebenen Katalog.
	 *
	 * @param title                 Titel des {@link TitledPane}s für diese Tabelle
	 * @param catalog               Der Katalog, welcher zur Befüllung der Tabelle verwendet wird.
	 * @param contextButtonRelation ReleationView für Bearbeitungsrechte und ContextButtons dieser Tabelle
	 */
	protected VPlanObjectAssignmentTreeTable addVPOAssignmentTable(String title, AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer> catalog,
																   GeneralRelationView contextButtonRelation) {
		// The parent reference is the TABLE_ID of the selected object. The VPORefObject variants
		// bind the whole selected object instead, matching their VPlanObject reference type.
		catalog.parentRefProperty().bind(getViewModelCatalog().selectedItemProperty().getProperty(SpecVPlanObject.TABLE_ID));

		VPlanObjectAssignmentTreeTable table = new VPlanObjectAssignmentTreeTable(catalog);
		table.editableProperty().bind(rightsContext.get(contextButtonRelation));
		addDetailsBox(title, getContextButtons(contextButtonRelation.getMetaRelation()), table, true);
		return table;
	}

	protected VPlanObjectAssignmentTreeTable addVPOAssignmentTableVPORefObject(AssignmentCatalog<VPlanObject, VPlanObjectProperty, VPlanObject> catalog,
																			   GeneralRelationView contextButtonRelation) {
		return addVPOAssignmentTableVPORefObject(contextButtonRelation.getMetaRelation().getDisplayTitle(contextButtonRelation.getPosition()), catalog, contextButtonRelation);
	}

	protected VPlanObjectAssignmentTreeTable addVPOAssignmentTableVPORefObject(String title, AssignmentCatalog<VPlanObject, VPlanObjectProperty, VPlanObject> catalog,
																			   GeneralRelationView contextButtonRelation) {
		// Bound to the selected object itself rather than its TABLE_ID, because this catalog's
		// reference type is VPlanObject.
		catalog.parentRefProperty().bind(getViewModelCatalog().selectedItemProperty());

		VPlanObjectAssignmentTreeTable table = new VPlanObjectAssignmentTreeTable(catalog);
		table.editableProperty().bind(rightsContext.get(contextButtonRelation));
		addDetailsBox(title, getContextButtons(contextButtonRelation.getMetaRelation()), table, true);
		return table;
	}

	protected VPlanObjectCheckBoxAssignmentTable addVPOCheckBoxAssignmentTable(UsedObjectsCatalog catalog) {
		// A UsedObjectsCatalog is keyed by TABLE_ID. The RelationObjectUsedObjectsCatalog overload
		// binds the whole selected object.
		catalog.parentRefProperty().bind(getViewModelCatalog().selectedItemProperty().getProperty(SpecVPlanObject.TABLE_ID));
		return addVPOCheckBoxAssignmentTable(catalog, catalog.getUsingRelation());
	}

	protected VPlanObjectCheckBoxAssignmentTable addVPOCheckBoxAssignmentTable(RelationObjectUsedObjectsCatalog catalog) {
		catalog.parentRefProperty().bind(getViewModelCatalog().selectedItemProperty());
		return addVPOCheckBoxAssignmentTable(catalog, catalog.getUsingRelation());
	}

	protected VPlanObjectCheckBoxAssignmentTable addVPOCheckBoxAssignmentTable(AssignmentCatalog<VPlanObject, VPlanObjectProperty, ?> catalog, GeneralRelationView usingRelation) {
		MetaRelation relation = usingRelation.getMetaRelation();
		String title = relation.getDisplayTitle(usingRelation.getPosition());
		VPlanObjectCheckBoxAssignmentTable table = new VPlanObjectCheckBoxAssignmentTable(catalog, title, usingRelation.getPartnerObjectClass());
		table.editableProperty().bind(rightsContext.get(usingRelation));
		addDetailsBox(title, getContextButtons(relation), table, true);
		return table;
	}

	/**
	 * @param rel die {@link MetaRelation}, für welche {@link ContextButtons} gesucht werden
	 * @return {@link ContextButtons} der Relation, bei Bedarf neu erzeugt; sie werden von den add-Methoden an
	 * 		{@link #addDetailsBox(String, Node, Node, boolean)} übergeben und als Grafik im Titel des erzeugten
	 * 		{@link TitledPane}s gesetzt
	 */
	public ContextButtons getContextButtons(MetaRelation rel) {
		// One ContextButtons instance per MetaRelation, disabled while there are unsaved changes.
		// Since a JavaFX node has only one parent, setting the same instance as the graphic of a
		// second pane moves it there.
		return contextButtons.computeIfAbsent(rel, r -> {
			ContextButtons ctxBtns = new ContextButtons();
			ctxBtns.disableProperty().bind(locked);
			return ctxBtns;
		});
	}

	/**
	 * Fügt für Ansichten, welche Ziel eines Kontextwechsels sind, der ContextBox der VPlanObjectList eine
	 * Kontextrelation hinzu.
	 *
	 * @param ctxInfo   Informationen über den letzten Kontextwechsel
	 */
	public void addContextRelationForTarget(ContextInfo ctxInfo) {
		getVPOList().getContextBox().addContextRelation(Objects.requireNonNull(ctxInfo));
	}

	/**
	 * Registriert die Kontextrelation im Kontextmenü der Objekttabelle und belegt den Kontextbutton der
	 * {@link ContextButtons} der letzten Relation mit der Aktion zum Kontextwechsel.
	 *
	 * @param ctxInfo   Informationen über den letzten Kontextwechsel
	 * @see #addContextRelationForTarget(ContextInfo)
	 */
	public void addContextRelationForSource(ContextInfo ctxInfo) {
		ContextButtons ctxBtns = getContextButtons(Objects.requireNonNull(ctxInfo).getLastContextRelation().getMetaRelation());
		addContextRelationForSource(ctxInfo, ctxBtns);
	}

	/**
	 * Registriert die Kontextrelation im Kontextmenü der Objekttabelle und belegt den passenden Button der
	 * übergebenen {@link ContextButtons} mit der Aktion zum Kontextwechsel.
	 *
	 * @param ctxInfo   Informationen über den letzten Kontextwechsel
	 * @param ctxBtns   Buttons, welche Verknüpfungen anzeigen
	 * @see #addContextRelationForTarget(ContextInfo)
	 * @see #addDoubleContextButtonsBoxToLastDetailsBox(GeneralRelationView, GeneralRelationView)
	 */
	public void addContextRelationForSource(ContextInfo ctxInfo, ContextButtons ctxBtns) {
		Objects.requireNonNull(ctxInfo);
		Objects.requireNonNull(ctxBtns);

		// The object table's properties must hold a ContextSelectionMenu under this key. Otherwise
		// the cast or the following call fails.
		ContextSelectionMenu ctxSelection = (ContextSelectionMenu) getVPOList().getObjectTable().getProperties().get("Kontextobjekt für");
		ctxSelection.addContextRelation(ctxInfo);
		MenuItem ctxItem = ctxSelection.getContextItem(ctxInfo.getLastContextRelation());
		ctxItem.setOnAction(event -> {
			// The context uses the rows selected when the action runs, not when it was registered.
			Context ctx = new Context(ctxInfo, ControlUtils.getSelectedItemValues(getVPOList().getObjectTable()));
			// The search change for the target class is sent before the context change and the
			// view switch.
			fireEvent(new ControlEvent<>(new EventUtils.ChangeVPlanObjectViewData(null, null, ctx.getTargetObjectClass()), EventUtils.CHANGE_SEARCH));
			fireEvent(new ControlEvent<>(ctx, ControlEvent.CHANGE_CONTEXT));
			fireEvent(new ControlEvent<>(ctx.getTargetObjectClass(), ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS));
		});

		if (ctxBtns != null) {
			GeneralRelationView lastRelation = ctxInfo.getLastContextRelation();
			Button btn;
			// If both sides of the relation have the same object class, the position decides the
			// direction: Self uses the down button, the other side uses the up button. All other
			// relations always use the down button.
			if (lastRelation.getMetaRelation().getSelf() == lastRelation.getMetaRelation().getOther()) {
				// Da hier ein potentieller Selbstverweis besteht, muss korrekt festgestellt werden welcher Button verwendet werden soll
				btn = lastRelation.getPosition() == MetaRelation.Position.Self
				      ? ctxBtns.getDownButton()
				      : ctxBtns.getUpButton();
			} else
				btn = ctxBtns.getDownButton();

			String tooltipText = String.format(
					CONTEXT_BUTTON_TOOLTIP_FORMAT,
					ctxInfo.getTargetTitle(),
					ctxInfo.getSourceTitle(),
					ctxInfo.getRelationTitle());
			btn.setTooltip(new Tooltip(tooltipText));
			// The button gets the menu item's handler as it is at this moment. Setting a new
			// handler on the item later does not reach the button.
			btn.setOnAction(ctxItem.getOnAction());
		}
	}

	/**
	 * Inserts a label denoting the PartnerObjectClass before the up button of each of the {@link ContextButtons} from
	 * <code>rel1</code> and <code>rel2</code> and sets an HBox with both as the graphic of the last
	 * TitledPane of the accordion.
	 */
	protected void addDoubleContextButtonsBoxToLastDetailsBox(GeneralRelationView rel1, GeneralRelationView rel2) {
		ContextButtons ctxBtns1 = getContextButtons(rel1.getMetaRelation());
		List<Node> ctxBtn1Children = ctxBtns1.getAllChildren();
		// Precondition: the up button must be among the children, since indexOf returns -1
		// otherwise and add throws. Each call inserts another label.
		ctxBtn1Children.add(ctxBtn1Children.indexOf(ctxBtns1.getUpButton()), new Label(rel1.getPartnerObjectClass().name()));
		ContextButtons ctxBtns2 = getContextButtons(rel2.getMetaRelation());
		List<Node> ctxBtn2Children = ctxBtns2.getAllChildren();
		ctxBtn2Children.add(ctxBtn2Children.indexOf(ctxBtns2.getUpButton()), new Label(rel2.getPartnerObjectClass().name()));
		// Must follow directly after the add-method that created the pane, because it always
		// targets the last pane. Both ContextButtons are moved into the HBox and leave any pane
		// graphic they had before.
		DataUtils.getLastItem(getAccObject().getPanes())
				.setGraphic(new HBox(
						5, // spacing between buttons
						ctxBtns1,
						ctxBtns2));
	}

	public ObjectClass getObjectClass() {
		return objectClass;
	}

	public Accordion getAccObject() {
		return accObject;
	}

	public ReadOnlyBooleanProperty lockedProperty() {
		return locked;
	}

	public ObjectProperty<AdminRights> adminRightsProperty() {
		return rightsContext.adminRightsProperty();
	}

	/**
	 * Methode, welche bestimmt, ob das Minimieren der VPOList aktiviert ist oder nicht.
	 *
	 * @return <code>true</code> wenn minimieren möglich ist, ansonsten <code>false</code>
	 */
	public boolean getVPOListMinimizeEnabled() {
		// Minimizing counts as enabled exactly while a snap exists.
		return showSelectedVPOSnap != null;
	}

	/**
	 * Aktiviert oder deaktiviert das Minimieren des VPOListPanels.
	 * Beim Deaktivieren wird der Snap wieder abgebaut.
	 *
	 * @param value wenn <code>true</code>, wird das Minimieren aktiviert, ansonsten deaktiviert
	 */
	public void setVPOListMinimizeEnabled(boolean value) {
		// Enabling or disabling twice in a row has no effect. A snap is only created or torn down
		// on an actual state change.
		if (value && !getVPOListMinimizeEnabled())
			showSelectedVPOSnap = ShowSelectedVPOSnap.create(vpoList.getObjectTable(), vpoList, getItems(), this);
		else if (!value && getVPOListMinimizeEnabled()) {
			// The snap is torn down before the reference is cleared, because
			// getVPOListMinimizeEnabled relies on the reference alone.
			showSelectedVPOSnap.tearDown();
			showSelectedVPOSnap = null;
		}
	}

	/**
	 * Collects properties for the rights to create/delete and edit objects per {@link ObjectClass} and to edit
	 * relations per {@link GeneralRelationView}. Each property is derived from the AM rights of the selected object,
	 * the {@link AdminRights} property and the internal disabled property; unregistered object classes and relations
	 * fall back to the disabled property.
	 */
	public static class RightsContext {


		private static final PermissionSpecs SPECS = PermissionSpecs.getInstance();
		/**
		 * One constant-false binding shared by all instances. It has no dependencies, so it never
		 * changes.
		 */
		private static final BooleanBinding FALSE_BINDING = Bindings.createBooleanBinding(() -> false);

		private Map<ObjectClass, ReadOnlyBooleanProperty> canCreateDeleteObject;
		private Map<ObjectClass, ReadOnlyBooleanProperty> canEditObject;
		private Map<GeneralRelationView, ReadOnlyBooleanProperty> canEditRelation;
		private BooleanProperty disabled;
		private VPlanObjectProperty selectedItem;
		private ObjectProperty<AdminRights> adminRights;

		public RightsContext(VPlanObjectProperty selectedItem) {
			canCreateDeleteObject = new HashMap<>();
			canEditObject = new HashMap<>();
			canEditRelation = new HashMap<>();
			// Starts as true, so rights are not restricted until a caller switches it off. This is
			// also the fallback property for unregistered object classes and relations.
			disabled = new SimpleBooleanProperty(true);
			this.selectedItem = Objects.requireNonNull(selectedItem);
			adminRights = new SimpleObjectProperty<>();
		}

		private ReadOnlyBooleanProperty createProperty(PermissionRequirement permReq) {
			// With no AM rights in the requirement, this part is the shared constant false, so
			// only the admin right or disabled can grant permission.
			BooleanBinding amBinding = FALSE_BINDING;
			if (!permReq.amRights.isEmpty()) {
				// True only if the selected object has AM rights and shares at least one of them
				// with the requirement. For example, a requirement of {A, B} and object rights of
				// {B} give true; absent rights give false. The binding is only recomputed when
				// selectedItem is invalidated.
				amBinding = Bindings.createBooleanBinding(
						() -> selectedItem.get().getAmRights().isPresent()
								&& !Sets
										.intersection(permReq.amRights, selectedItem.get().getAmRights().orElse(Collections.emptySet()))
										.isEmpty(),
						selectedItem);
			}
			BooleanBinding adminBinding = FALSE_BINDING;
			if (permReq.adminRight.isPresent()) {
				// A null AdminRights value counts as not holding the right. The binding is
				// recomputed only when adminRights changes.
				adminBinding = Bindings.createBooleanBinding(
						() -> adminRights.get() != null
								&& permReq.adminRight.filter(r -> adminRights.get().contains(r)).isPresent(),
						adminRights);
			}
			BooleanProperty property = new SimpleBooleanProperty();
			// The result is true when the selected object has a matching AM right, the admin right
			// is present, or disabled is true. Because disabled starts as true, every property
			// created here reads true until setDisabled(false) is called.
			property.bind(Bindings.or(Bindings.or(amBinding, adminBinding), disabled));
			return property;
		}

		public void register(GeneralRelationView grv) {
			canEditRelation.put(grv, createProperty(SPECS.getRelationSpec(grv).modifyReq));
		}

		/**
		 * Create/delete and edit rights of an object class are registered together. Registering
		 * again replaces the earlier properties, but bindings made before that keep the old ones.
		 */
		public void register(ObjectClass oc) {
			canCreateDeleteObject.put(oc, createProperty(SPECS.getObjectClassSpec(oc).createDeleteReq));
			canEditObject.put(oc, createProperty(SPECS.getObjectClassSpec(oc).modifyReq));
		}

		public ReadOnlyBooleanProperty get(GeneralRelationView grv) {
			// An unregistered relation gets the shared disabled property itself, so it follows
			// setDisabled instead of any permission spec.
			return canEditRelation.getOrDefault(grv, disabled);
		}

		public ReadOnlyBooleanProperty getCreateDelete(ObjectClass oc) {
			return canCreateDeleteObject.getOrDefault(oc, disabled);
		}

		public ReadOnlyBooleanProperty getEdit(ObjectClass oc) {
			return canEditObject.getOrDefault(oc, disabled);
		}

		public ObjectProperty<AdminRights> adminRightsProperty() {
			return adminRights;
		}

		public void setDisabled(boolean value) {
			disabled.set(value);
		}
	}
}
