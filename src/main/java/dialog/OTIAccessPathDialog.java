/*
 * A modal dialog for building an access path: a start object followed by an ordered chain of OTI
 * elements, each picked from the objects currently offered in a searchable table. The nested
 * catalog holds all the state: the start object, the element list, a catalog of available objects
 * whose parent reference update() re-points, and an AccessPath property rebuilt from VPlan IDs.
 * The dialog binds the path table to the element list and wires the "+" and "X" cell buttons to
 * the catalog's add and remove. OK stays enabled only while the access path is non-null and has
 * path objects. initAccessPath loads an existing path before showing, and the showing handler
 * calls update() to refresh the available list.
 */
package dialog;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.MetaDataFieldSearchBar;
import component.VPlanObjectDisplay;
import component.vplanobject.NestedMetaRelationColumn;
import component.vplanobject.VPlanObjectTreeTableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.ListObjectResult;
import queries.data.AccessPath;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecOTI;
import queries.spec.SpecVPlanObject;
import queries.system.VPlanObjectQuery;

import sender.QuerySender;
import sender.QuerySenderException;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;
import util.QueryUtils;

@SuppressWarnings("serial")
public class OTIAccessPathDialog
		extends Dialog<AccessPath> {

	public static class OTIAccessPathCatalog {

		/**
		 * Extra relations fetched for elements loaded in initAccessPath: for both the
		 * referenced-OT and the parent-OT relation the related object's VPLAN_ID is requested.
		 * These are the same relations the available catalog loads for its rows, so update() can
		 * read REL_REFERENCED_OT on loaded elements too.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_ACCESS_PATH_ELEMENT_DETAILS = ImmutableMap
				.of(Arrays.asList(SpecOTI.REL_REFERENCED_OT.grvSelf()), Sets.newHashSet(SpecVPlanObject.VPLAN_ID),
						Arrays.asList(SpecOTI.REL_PARENT_OT.grvSelf()), Sets.newHashSet(SpecVPlanObject.VPLAN_ID));

		private final QuerySender sender = QuerySender.getInstance();

		private VPlanObjectProperty startObject;
		private ObservableList<VPlanObjectProperty> accessPathElements;
		private ReferentialVPlanObjectCatalog avaiableObjectsCat;
		private ObjectProperty<AccessPath> accessPath;

		public OTIAccessPathCatalog() {
			this.startObject = new VPlanObjectProperty();
			this.accessPathElements = FXCollections.observableArrayList();
			// Lists objects through the other side of the parent-OT relation, with the parent set
			// by update(). Each row also carries its referenced-OT and parent-OT relations plus
			// the VPLAN_ID and TITLE fields.
			this.avaiableObjectsCat = new ReferentialVPlanObjectCatalog(
					SpecOTI.REL_PARENT_OT.grvOther()).addAllAdditionalListRelations(
							SpecOTI.REL_REFERENCED_OT.grvSelf(),
							SpecOTI.REL_PARENT_OT.grvSelf());
			this.avaiableObjectsCat.addAdditionalListFields(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.TITLE);
			this.accessPath = new SimpleObjectProperty<>();
		}

		/**
		 * The parent reference is the start object's TID while the path is empty, otherwise the
		 * TID of the last element's referenced OT. The path is null while the start object has a
		 * null property. Example: start S and elements A, B give AccessPath(S, [A, B]), and the
		 * available list then follows B's referenced OT.
		 */
		public void update() {
			if (accessPathElements.isEmpty()) {
				avaiableObjectsCat.setParentRef(startObject.getTID());
			} else {
				avaiableObjectsCat.setParentRef(DataUtils.getLastItem(accessPathElements)
						.getProperty(SpecOTI.REL_REFERENCED_OT).getTID());
			}
			accessPath.set(startObject.containsNullProperty().get() ? null
					: new AccessPath(startObject.getVPlanID(),
							accessPathElements.stream()
									.map(VPlanObjectProperty::getVPlanID)
									.collect(Collectors.toList())));
		}

		/**
		 * The index is into the current available list, which update() then replaces. Callers must
		 * not reuse an index after an add.
		 */
		public void add(int index) {
			accessPathElements.add(avaiableObjectsCat.getData().get(index));
			update();
		}

		/**
		 * Linear search using the shared comparator. Only an object currently offered in the
		 * available list can be added; any other object raises IllegalArgumentException.
		 */
		public void add(VPlanObjectProperty element) {
			for (int i = 0; i < getAvailableObjects().size(); i++) {
				if (VPlanObjectProperty.VPLANOBJECT_COMPARATOR.compare(element.get(),
						getAvailableObjects().get(i).get()) == 0) {
					add(i);
					return;
				}
			}
			throw new IllegalArgumentException(
					String.format(
							"Hinzuzufügendes Objekt %s ist nicht in der Liste der hinzufügbaren Objekte!",
							element.get().toString()));
		}

		public void remove(int index) {
			// Truncates the path: removes the element at index and every element after it.
			// Example: [A, B, C] with remove(1) leaves [A]. This keeps each remaining element
			// reachable from its predecessor.
			accessPathElements.remove(index, accessPathElements.size());
			update();
		}

		/**
		 * The first element equal under the comparator decides where the path is cut.
		 */
		public void remove(VPlanObjectProperty element) {
			for (int i = 0; i < accessPathElements.size(); i++) {
				if (VPlanObjectProperty.VPLANOBJECT_COMPARATOR.compare(element.get(),
						accessPathElements.get(i).get()) == 0) {
					remove(i);
					return;
				}
			}
			throw new IllegalArgumentException(
					String.format("Zu löschendes Objekt %s ist nicht Teil des Zugriffspfades!",
							element.get().toString()));
		}

		/**
		 * State is cleared first, so a null path or an empty start ID leaves no start object and
		 * no elements.
		 */
		public void initAccessPath(AccessPath accessPath) {
			accessPathElements.clear();
			startObject.set(null);
			if (accessPath == null || Strings.isNullOrEmpty(accessPath.getStartObject())) {
				return;
			}
			// The start ID goes to index 0 so that batch result i lines up with vpids i.
			List<String> vpids = new ArrayList<>(accessPath.getPathObjects());
			vpids.add(0, accessPath.getStartObject());

			BatchQuery<VPlanObjectQuery.Search, ListObjectResult> objectQueries = new BatchQuery<>();
			for (String vpid : vpids) {
				ObjectClass oc = null;
				try {
					// The object class is parsed from the text before the first '-'. An unknown
					// prefix is rethrown with the bad ID and the whole path in the message.
					oc = ObjectClass.valueOf(vpid.split("-")[0]);
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException(String.format(
							"Ungültige FIM+ ID %s in Zugriffspfad %s", vpid, accessPath.toString()));
				}
				// One search per ID, matching VPLAN_ID exactly. All of them are sent together as
				// one batch below.
				VPlanObjectQuery.Search query = new VPlanObjectQuery.Search(oc)
						.filterByFields(
								FieldClause.builder()
										.add(FieldCriterion.builder()
												.equals(SpecVPlanObject.VPLAN_ID, vpid)
												.build())
										.build())
						.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
				objectQueries.addQuery(query);
			}
			BatchResult<ListObjectResult> result = null;
			try {
				result = sender.sendQuery(objectQueries);
			} catch (QuerySenderException e) {
				throw new IllegalArgumentException(String.format(
						"Elemente des Zugriffspfads %s konnten nicht abgerufen werden!",
						accessPath), e);
			}
			List<VPlanObjectProperty> newAccessPathElements = new ArrayList<>();
			// Each ID must match at least one object, and the first match is used. Index 0, the
			// start object, is only checked here and set further down.
			for (int i = 0; i < result.getResults().size(); i++) {
				List<VPlanObject> objects = result.getResults().get(i).getObjects();
				if (objects == null || objects.isEmpty()) {
					throw new IllegalArgumentException(String.format(
							"Objekt mit der FIM+ ID %s des Zugriffspfads %s wurde nicht gefunden!",
							vpids.get(i), accessPath.toString()));
				} else if (i != 0) {
					newAccessPathElements.add(new VPlanObjectProperty(objects.get(0)));
				}
			}
			// Loads the referenced-OT and parent-OT relations for the path elements.
			try {
				QueryUtils.sendAdditionalListRelationQueries(newAccessPathElements,
						ADDITIONAL_ACCESS_PATH_ELEMENT_DETAILS);
			} catch (QuerySenderException e) {
				throw new RuntimeException(String.format(
						"Fehler beim Ermitteln zusätzlicher Details der Zugriffspfadelemente von Zugriffspfad %s",
						accessPath), e);
			}
			// Fields are assigned only after every query has succeeded, so any exception leaves
			// the catalog cleared.
			this.startObject.set(result.getResults().get(0).getObjects().get(0));
			this.accessPathElements.addAll(newAccessPathElements);
			// The given path is stored as is. The available list is re-pointed only by a later
			// update(), such as the one run on showing.
			this.accessPath.set(accessPath);
		}

		// Getter
		public ObservableList<VPlanObjectProperty> getAccessPathElements() {
			return accessPathElements;
		}

		public ObservableList<VPlanObjectProperty> getAvailableObjects() {
			return avaiableObjectsCat.getData();
		}

		public VPlanObjectProperty startObjectProperty() {
			return startObject;
		}

		public ReadOnlyObjectProperty<AccessPath> accessPathProperty() {
			return accessPath;
		}

	}

	public static final String DEFAULT_START_OBJECT_TEXT = "Startobjekt";
	public static final String DEFAULT_ACCESS_PATH_TEXT = "Zugriffspfad";
	public static final String DEFAULT_AVAILABLE_OBJECTS_TEXT = "Verfügbare OTI";

	public static final Font BUTTON_FONT = Font.font(8);

	/**
	 * Must stay above startObjectDisplay, because field initializers run in textual order and that
	 * display reads this catalog's start object property.
	 */
	private OTIAccessPathCatalog catalog = new OTIAccessPathCatalog();

	private GridPane grdContent;
	private Label lblStartObject = new Label(DEFAULT_START_OBJECT_TEXT);
	private VPlanObjectDisplay startObjectDisplay = new VPlanObjectDisplay(
			catalog.startObjectProperty());
	private Label lblAccessPath = new Label(DEFAULT_ACCESS_PATH_TEXT);
	private Label lblAvailableObjects = new Label(DEFAULT_AVAILABLE_OBJECTS_TEXT);
	private VPlanObjectTreeTableView tblAccessPath = new VPlanObjectTreeTableView();
	private MetaDataFieldSearchBar srbAvailableObjects;
	private VPlanObjectTreeTableView tblAvailableObjects;

	public OTIAccessPathDialog() {
		this.tblAccessPath.setMinHeight(500);
		// A null sort policy keeps the rows in path order.
		this.tblAccessPath.setSortPolicy(null);
		this.tblAccessPath.setTableMenuButtonVisible(false);
		this.tblAccessPath.addColumn(0, SpecVPlanObject.VPLAN_ID);
		this.tblAccessPath.getColumns().add(
				new NestedMetaRelationColumn("Objektverweis-OT", Sets.newHashSet(SpecVPlanObject.VPLAN_ID,
						DataUtils.DISPLAY_TITLE), SpecOTI.REL_REFERENCED_OT));

		TreeTableColumn<VPlanObjectProperty, Boolean> tclAccessPathRemove = new TreeTableColumn<>(
				"Bis hier\nEntfernen");
		// The constant non-null value gives every filled row an item, so the button's visibility
		// binding shows it only on rows that hold data.
		tclAccessPathRemove.setCellValueFactory(
				cellData -> new ReadOnlyBooleanWrapper(true));
		ComponentUtils.setColumnMinWidthByTextWidth(tclAccessPathRemove);
		tclAccessPathRemove.setCellFactory(column -> {
			TreeTableCell<VPlanObjectProperty, Boolean> cell = new TreeTableCell<>();
			Button btnRemove = new Button("X");
			btnRemove.visibleProperty().bind(cell.itemProperty().isNotNull());
			btnRemove.setFont(BUTTON_FONT);
			btnRemove.setOnAction(event -> {
				// Cuts the path at this row and drops all later elements.
				catalog.remove(cell.getTreeTableRow().getItem());
			});
			cell.setAlignment(Pos.CENTER);
			cell.setGraphic(btnRemove);
			return cell;
		});
		this.tblAccessPath.getColumns().add(tclAccessPathRemove);
		// Keeps the table rows in step with the catalog's element list.
		CustomBindings.bindContent(catalog.getAccessPathElements(),
				this.tblAccessPath);
		ComponentUtils.setTableColumnSortableRecursively(this.tblAccessPath, false);

		this.tblAvailableObjects = new VPlanObjectTreeTableView();
		this.tblAccessPath.setTableMenuButtonVisible(false);
		this.tblAvailableObjects.addColumn(0, SpecVPlanObject.VPLAN_ID);
		// Available objects are sorted by VPLAN_ID by default.
		this.tblAvailableObjects.getSortOrder()
				.add(this.tblAvailableObjects.getColumn(SpecVPlanObject.VPLAN_ID));

		TreeTableColumn<VPlanObjectProperty, Boolean> tclAvailableObjectsAdd = new TreeTableColumn<>(
				"Hinzufügen");
		tclAvailableObjectsAdd.setCellValueFactory(
				cellData -> new ReadOnlyBooleanWrapper(true));
		ComponentUtils.setColumnMinWidthByTextWidth(tclAvailableObjectsAdd);
		tclAvailableObjectsAdd.setCellFactory(column -> {
			TreeTableCell<VPlanObjectProperty, Boolean> cell = new TreeTableCell<>();
			Button btnAdd = new Button("+");
			btnAdd.visibleProperty().bind(cell.itemProperty().isNotNull());
			btnAdd.setFont(BUTTON_FONT);
			btnAdd.setOnAction(event -> {
				// After adding, the search is cleared and refocused so the next element can be
				// searched right away.
				catalog.add(cell.getTreeTableRow().getItem());
				srbAvailableObjects.reset();
				srbAvailableObjects.requestFocus();
			});
			cell.setAlignment(Pos.CENTER);
			cell.setGraphic(btnAdd);
			return cell;
		});
		this.tblAvailableObjects.getColumns().add(tclAvailableObjectsAdd);
		// Connects the available catalog to its table through the shared comparator. The search
		// bar is then set up to filter on the display title and VPLAN_ID.
		ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> availableObjectsViewModel = new ViewModelTreeTableView<>(
				catalog.avaiableObjectsCat, tblAvailableObjects, new VPlanObjectProperty(),
				VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
		this.srbAvailableObjects = new MetaDataFieldSearchBar();
		this.srbAvailableObjects.setResetText("Zurücksetzen");
		MetaDataFieldSearchBar.setUpMetaDataFields(availableObjectsViewModel, srbAvailableObjects,
				DataUtils.DISPLAY_TITLE, SpecVPlanObject.VPLAN_ID);

		this.grdContent = new GridPane();
		grdContent.setVgap(10);
		grdContent.setHgap(10);
		grdContent.addRow(0, lblStartObject);
		grdContent.addRow(1, startObjectDisplay);
		grdContent.addRow(2, lblAccessPath, new VBox(10, srbAvailableObjects, tblAvailableObjects));
		grdContent.addRow(3, tblAccessPath, tblAvailableObjects);

		this.getDialogPane().setContent(grdContent);
		this.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, ButtonType.OK);
		// Disabled while the path is null or has no path objects, so a start object alone cannot
		// be confirmed. Recomputed whenever the access path property changes.
		this.getDialogPane().lookupButton(ButtonType.OK).disableProperty()
				.bind(Bindings.createBooleanBinding(() -> Optional.ofNullable(catalog.accessPathProperty().get())
						.map(ap -> ap.getPathObjects().isEmpty())
						.orElse(true),
						catalog.accessPathProperty()));
		this.initModality(Modality.APPLICATION_MODAL);
		this.setResizable(true);
		// OK yields the catalog's current path; any other button yields null.
		this.setResultConverter(bt -> bt == ButtonType.OK ? catalog.accessPathProperty().get() : null);
		// The title follows whatever text the start object display shows.
		this.titleProperty().bind(new ReadOnlyStringWrapper("Zugriffspfad zu ").concat(startObjectDisplay.textProperty()));
		
		// update() runs before each showing so the available list matches the loaded start object
		// and path.
		this.setOnShowing(event -> {
			catalog.update();
			srbAvailableObjects.reset();
			srbAvailableObjects.requestFocus();
		});
	}

	public void initAccessPath(AccessPath accessPath) {
		catalog.initAccessPath(accessPath);
	}

	/**
	 * Returns the catalog's observable element list itself, so changes in the dialog show up in
	 * it.
	 */
	public List<VPlanObjectProperty> getAccessPath() {
		return catalog.getAccessPathElements();
	}

}
