/*
 * Builds the management view for VA plan objects on top of VPlanObjectView, mostly inside
 * initialize(). The list side gets two object-class filter boxes that turn chosen classes into
 * FieldCriterion values on the VACatalog. The details side adds rows for contained and describing
 * object class, and boxes for described-by and contained objects. It also adds a read-only table
 * of contained objects, a table of VP objects that include the VA, and a new-object dialog. Almost
 * everything is driven by listeners on the shared selectedVA property and its backup, so changing
 * one field can update several widgets and catalogs.
 */
package valmero.management;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;
import catalog.VPlanObjectCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import component.ContextButtons;
import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.PartitionPlanObjectClassSelection;
import component.PlanObjectClassSelection;
import component.VPlanObjectAssignmentBox;
import component.mangos.VATypePlanOCSelection;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import model.catalog.VACatalog;
import model.catalog.VAContainsVPOCatalog;
import model.catalog.VADescribedByVPOCatalog;

import queries.data.ObjectClass;
import queries.data.ObjectPartition;
import queries.data.Plan;
import queries.data.VPlanObject;
import queries.data.search.FieldCriterion;
import queries.spec.MetaDataField;
import queries.spec.SpecVA;
import queries.spec.SpecVP;
import queries.spec.SpecVPlanObject;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;
import util.MultiLineLabel;
import util.TreeItemIterator;

/**
 * Adds VA-specific filtering, detail rows and relation boxes to the generic plan-object view; all
 * wiring happens once in initialize().
 */
public class VAView extends VPlanObjectView {
	
	/**
	 * Shared by every ObjectClassFilterBox. It replaces the tree table's columns with
	 * abbreviation, title, plan and partition, and sorts by abbreviation.
	 */
	private static Consumer<VPlanObjectTreeTableView> ocSelectionTableViewSetup = vpotv -> {
		vpotv.getColumns().clear();
		vpotv.setMinHeight(400);
		
		TreeTableColumn<VPlanObjectProperty, ObjectClass> abbrevCol = new TreeTableColumn<>("Kürzel");
		abbrevCol.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getObjectClass()));
		abbrevCol.setMinWidth(80);
		// The sort order is registered before the columns are added, and the sort() call at the
		// end applies it.
		vpotv.getSortOrder().add(abbrevCol);
		
		TreeTableColumn<VPlanObjectProperty, String> titleCol = new TreeTableColumn<>("Bezeichnung");
		titleCol.setMinWidth(150);
		titleCol.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(
				cellData.getValue().getValue().getObjectClass().getDisplayName()));
		
		TreeTableColumn<VPlanObjectProperty, Plan> planCol = new TreeTableColumn<>("Plan");
		planCol.setCellValueFactory(
				cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getObjectClass().getPlan()));
		planCol.setMinWidth(50);
		
		TreeTableColumn<VPlanObjectProperty, String> partitionCol = new TreeTableColumn<>("Art");
		// Only the Indiv partition shows "AOA"; every other value, including null, shows "MOA".
		partitionCol.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(
				cellData.getValue().getValue().getObjectClass().getPartition() == ObjectPartition.Indiv ? "AOA"
						: "MOA"));
		partitionCol.setMinWidth(50);
		
		vpotv.getColumns().addAll(abbrevCol, titleCol, planCol, partitionCol);
		vpotv.sort();
	};
	
	/**
	 * Passing null makes the other constructor fall back to a new VACatalog.
	 */
	public VAView() {
		this(null);
	}
	
	public VAView(VPlanObjectCatalog catalog) {
		// A null catalog is replaced by a fresh VACatalog; initialize() later casts the model to
		// VACatalog, so any catalog given must have one as its model.
		super(Optional.ofNullable(catalog).orElse(new VACatalog()), ObjectClass.VA, "Neuer Auszug", "Auszug löschen");
	}

	@Override
	protected void initialize() {
		// Holds the two criterion properties that the filter boxes write into.
		VACatalog vaCatalog = (VACatalog) getViewModelCatalog().getModel();
		
		// The property that nearly every listener and binding below observes or edits.
		VPlanObjectProperty selectedVA = getViewModelCatalog().selectedItemProperty();
		
		/* ------------- Buttons zum Filtern von Auszügen nach Objektklassen --------------*/
		
		ObjectClassFilterBox containedOCFilterBox = new ObjectClassFilterBox("Enthaltene Objektklasse",
				PlanObjectClassSelection.VA_CONTAINED_OBJECTCLASS_CHOICES.values().stream()
						.flatMap(v -> v.values().stream()).flatMap(Collection::stream).collect(Collectors.toList()),
				SpecVA.CONTAINED_OBJECTCLASS, vaCatalog.containedOCCriterionProperty());
		
		// The choice maps are flattened from map of maps of collections into one list, so the
		// filter dialog offers every class from all groups.
		ObjectClassFilterBox describingOCFilterBox = new ObjectClassFilterBox("Beschreibende Objektkl.",
				PlanObjectClassSelection.VA_DESCRIBING_OBJECTCLASS_CHOICES.values().stream()
						.flatMap(v -> v.values().stream()).flatMap(Collection::stream).collect(Collectors.toList()),
				SpecVA.DESCRIBING_OBJECTCLASS, vaCatalog.describingOCCriterionProperty());
		
		getVPOList().setMinWidth(Double.NEGATIVE_INFINITY); // Horizontale Scrollleiste benutzen, statt aus dem
		                                                    // Bildschirm geschoben zu werden
		getVPOList().getChildren().add(1, new VBox(5, containedOCFilterBox, describingOCFilterBox));
		
		
		/* meta relation catalogs for selected VA */
		VAContainsVPOCatalog vaContainsVPOCat = new VAContainsVPOCatalog();
		// A null parent reference in these catalogs disables the matching assignment box (see the
		// disableProperty bindings further down).
		VADescribedByVPOCatalog vaDescribedByVPOCat = new VADescribedByVPOCatalog();

		// Runs only when table ID, describing class or contained class differ by identity, so
		// other edits do not reset the relation catalogs; both old and new values are dereferenced
		// and must be non-null.
		selectedVA.backupProperty().addListener((obs, oldVal, newVal) -> {
			VPlanObject oldVPO = oldVal, newVPO = newVal;
			boolean tIDChanged = oldVPO.getField(SpecVPlanObject.TABLE_ID) != newVPO.getField(SpecVPlanObject.TABLE_ID);
			ObjectClass newDesc = newVPO.getField(SpecVA.DESCRIBING_OBJECTCLASS);
			boolean descOCChanged = oldVPO.getField(SpecVA.DESCRIBING_OBJECTCLASS) != newDesc;
			ObjectClass newCont = newVPO.getField(SpecVA.CONTAINED_OBJECTCLASS);
			boolean contOCChanged = oldVPO.getField(SpecVA.CONTAINED_OBJECTCLASS) != newCont;
			
			if (tIDChanged || descOCChanged || contOCChanged) {
				// An unset completeness flag counts as false. Example: flag true gives both
				// catalogs a null parent; flag false with contained equal to describing gives only
				// the described-by catalog a parent.
				boolean containsComplete = Optional.ofNullable(newVPO.getField(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS)).orElse(false);
				
				/* enthaltene OC nicht bearbeitbar bei vollständigem Inhalt */
				vaContainsVPOCat.setParentRef( /* if */ containsComplete || newCont == newDesc /* else */ ? null : newVPO);
				
				/* beschreibende OC nicht bearbeitbar bei vollständigem Inhalt */
				vaDescribedByVPOCat.setParentRef(containsComplete ? null : newVPO);
			}
		});
		
		/* Zusätzliches Feld für Typ */
		getViewModelCatalog().getModel().addAdditionalListFields(SpecVA.TYPE);
		
		/* Zusätzliche Felder für Enthaltene Objektklasse */
		getVPOList().getObjectTable().addColumn(SpecVA.CONTAINED_OBJECTCLASS, "Enth.");
		// Adds the contained class to the list's loaded fields, so the "Enth." column added just
		// above has a value to show.
		getViewModelCatalog().getModel().addAdditionalListFields(SpecVA.CONTAINED_OBJECTCLASS);

		/* Setup für Enthaltene Objektklasse, Beschreibende Objektklasse und 
		 * Einstellungen bzgl. vollständiger Inhalt */
		DetailsGridPane vaDetails = getVbxObjectDetails().getDetailsGrid();
		
		// Declared outside the if (true) blocks so the disable bindings after them can reach both;
		// the constant condition lets the compiler treat them as definitely assigned.
		ContextButtons ctxBtnsContainedOC;
		ContextButtons ctxBtnsDescribingOC;
		
		if (true) /* Enthaltene Objektklasse */ {
			PartitionPlanObjectClassSelection hbxContainedObjectClassSelection;
			// Writable properties for two fields of the selected VA, used by the listener below.
			ObjectProperty<ObjectClass> containedOC = selectedVA.getProperty(SpecVA.CONTAINED_OBJECTCLASS);
			ObjectProperty<ObjectClass> describingOC = selectedVA.getProperty(SpecVA.DESCRIBING_OBJECTCLASS);
			HBox hbxContainedObjectClass;
			
			// While registered, every change of selectedVA copies the contained class into the
			// describing class.
			ChangeListener<VPlanObject> updateDescribingOC = (obs, oldVPO, newVPO) -> describingOC.set(containedOC.get());
			
			// Registers the copy listener only when the flag goes from false or unset to true, and
			// removes it only on the reverse change. Example: unset then true adds it, true then
			// true leaves it, true then false removes it.
			selectedVA.addListener((obs, oldVal, newVal) -> {
				VPlanObject oldVPO = oldVal, newVPO = newVal;
				Boolean  oldComplete = oldVPO.getField(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS), 
						newComplete = newVPO.getField(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS);
				
				if ((oldComplete == null || !oldComplete) && newComplete != null && newComplete) {
					/* Falls von unvollständig auf complete geändert wird, wird BeschreibendeOC auf EnthaltendeOC gesetzten */
					selectedVA.addListener(updateDescribingOC); 
				} else if(oldComplete != null && oldComplete && (newComplete == null || !newComplete)) {
					/*falls von complete auf unvolllständig geändert wird, updateListener etnfernen */
					selectedVA.removeListener(updateDescribingOC);
				}
			});
			
			// The selection edits the contained class of the selected VA and is kept in step with
			// selectedVA in both directions.
			hbxContainedObjectClassSelection = new PartitionPlanObjectClassSelection(
					PlanObjectClassSelection.VA_CONTAINED_OBJECTCLASS_CHOICES, SpecVA.CONTAINED_OBJECTCLASS);
			CustomBindings.bindBidirectional(selectedVA, hbxContainedObjectClassSelection.vaProperty());
			
			ctxBtnsContainedOC = new ContextButtons();
			ctxBtnsContainedOC.getDownButton()
					.setTooltip(new Tooltip("Auszüge mit Filter Enthaltene Objektklasse"));
			// Clears the describing filter first and then filters by the current contained class,
			// so only one criterion stays active.
			ctxBtnsContainedOC.getDownButton().setOnAction(event -> {
				describingOCFilterBox.filterBy();
				containedOCFilterBox.filterBy(selectedVA.getField(SpecVA.CONTAINED_OBJECTCLASS));
			});
			hbxContainedObjectClass = new HBox(hbxContainedObjectClassSelection,
					ComponentUtils.getPaddingNode(), ctxBtnsContainedOC);
			
			vaDetails.addRow(new Label("Enthaltene Objektklasse"), hbxContainedObjectClass);
			
			// Two-way binding, so ticking the box writes the completeness flag of the selected VA
			// and selecting another VA updates the box.
			CheckBox cbxAllObjects = new CheckBox();
			vaDetails.<Node, Node> addRow(new MultiLineLabel("Alle Objekte der Klasse"), cbxAllObjects);
			cbxAllObjects.selectedProperty().bindBidirectional(
					selectedVA.getProperty(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS));
		}  /* Enthaltene Objektklasse */
		
		if (true) /* Beschreibende Objektklasse */ {
			PartitionPlanObjectClassSelection hbxDescribingObjectClassSelection;
			HBox hbxDescribingObjectClass;
			
			hbxDescribingObjectClassSelection = new PartitionPlanObjectClassSelection(
					PlanObjectClassSelection.VA_DESCRIBING_OBJECTCLASS_CHOICES, SpecVA.DESCRIBING_OBJECTCLASS);
			
			/* Change Listener to update selectedVA descr OC with changes made in the selection box */
			hbxDescribingObjectClassSelection.vaProperty().addListener((obs, oldVal, newVal) -> {
				VPlanObject newVPO = newVal;
				// Rather than editing the current value in place, it sets selectedVA to a clone
				// with rights that carries the newly chosen describing class.
				selectedVA.set(selectedVA.get().cloneWithRights().setField(
						SpecVA.DESCRIBING_OBJECTCLASS, 
						newVPO.getField(SpecVA.DESCRIBING_OBJECTCLASS)
						));
			});
			
			/* If VA with new OCs is selected, apply the new OCs to the selection box */
			selectedVA.addListener((obs, oldVal, newVal) -> {
				VPlanObject newVPO = newVal;
				// Pushes the VA into the box only when the flag is set and false; a true or unset
				// flag leaves the box as it is.
				Optional.ofNullable(newVPO.getField(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS))
						.filter(b -> !b)
						.ifPresent(b -> hbxDescribingObjectClassSelection.vaProperty().set(newVPO));
			});
			
			ctxBtnsDescribingOC = new ContextButtons();
			ctxBtnsDescribingOC.getDownButton()
					.setTooltip(new Tooltip("Auszüge mit Filter Beschreibende Objektklasse"));
			// Mirror of the contained-class button: clears the contained filter, then filters by
			// the describing class.
			ctxBtnsDescribingOC.getDownButton().setOnAction(event -> {
				containedOCFilterBox.filterBy();
				describingOCFilterBox.filterBy(selectedVA.getField(SpecVA.DESCRIBING_OBJECTCLASS));
			});
			hbxDescribingObjectClass = new HBox(hbxDescribingObjectClassSelection, ComponentUtils.getPaddingNode(),
					ctxBtnsDescribingOC);
			// The row shows only when the flag equals false; a true or unset flag hides it.
			hbxDescribingObjectClass.visibleProperty()
					.bind(selectedVA.getProperty(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS).isEqualTo(false));
			Label lblDescribingOC = new Label("Beschreibende Objektklasse");
			// The label follows the row, so the whole line hides together.
			lblDescribingOC.visibleProperty().bind(hbxDescribingObjectClass.visibleProperty());
			
			vaDetails.addRow(lblDescribingOC, hbxDescribingObjectClass);
		} /* Beschreibende Objektklasse */
		
		// While the view is locked, neither button pair can change the filters.
		ctxBtnsContainedOC.disableProperty().bind(lockedProperty());
		ctxBtnsDescribingOC.disableProperty().bind(lockedProperty());

		
		/* erzeugung und Bindung der Box fuer die beschreibenden Objekte der selektierten VA */
		VPlanObjectAssignmentBox<VPlanObject> vaDescribedByVPOBox = new VPlanObjectAssignmentBox<>(vaDescribedByVPOCat,
				new VPlanObjectProperty(), new VPlanObjectProperty(),
				"Nicht ausgewählte Objekte", "Ausgewählte Objekte");
		// Disabled exactly when the backup listener above cleared the parent, such as for a VA
		// containing its complete class.
		vaDescribedByVPOBox.disableProperty().bind(vaDescribedByVPOCat.parentRefProperty().isNull());
		addDetailsBox("Beschreibende Objekte", vaDescribedByVPOBox, true);
		
		
		/* erzeugung und Bindung der Box fuer die enthaltenen Objekte der selektierten VA */
		VPlanObjectAssignmentBox<VPlanObject> vaContainsVPOBox = new VPlanObjectAssignmentBox<>(vaContainsVPOCat,
				new VPlanObjectProperty(), new VPlanObjectProperty(),
				"Nicht ausgewählte Objekte", "Ausgewählte Objekte");
		// Also disabled when contained and describing class are the same, because the backup
		// listener then gives this catalog no parent.
		vaContainsVPOBox.disableProperty().bind(vaContainsVPOCat.parentRefProperty().isNull());
		addDetailsBox("Enthaltene Objekte (Bearbeitung)", vaContainsVPOBox, true);
		
		
		/* 
		 * Additional VPO-Table fuer enthaltene Objekte der selektierten VA, 
		 * Die Tabelle wird durch beschreibende und enthaltene Objekte gefuellt 
		 * und wird damit auch vollstaendig sein. Jedoch ist sie nicht bearbeitbar, wird also angezeigt und nicht veraendert 
		 */
		VAContainsVPOCatalog vaContainsVPOListCat = new VAContainsVPOCatalog();
		
		// The ChangeListener cast selects the change-listener overload and reacts when the data
		// list value changes. Only one of the two editable catalogs refreshes the display list:
		// described-by when both classes are equal, contains when they differ.
		vaDescribedByVPOCat.getData().addListener((ChangeListener<ObservableList<?>>) (obs, oldVal, newVal) -> {
			if(selectedVA.getField(SpecVA.DESCRIBING_OBJECTCLASS) == selectedVA.getField(SpecVA.CONTAINED_OBJECTCLASS)) {
				vaContainsVPOListCat.fillList();
			}
		});
		vaContainsVPOCat.getData().addListener((ChangeListener<ObservableList<?>>) (obs, oldVal, newVal) -> {
			if(selectedVA.getField(SpecVA.DESCRIBING_OBJECTCLASS) != selectedVA.getField(SpecVA.CONTAINED_OBJECTCLASS)) {
				vaContainsVPOListCat.fillList();
			}
		});
		
		// Follows the backup of the selected VA, not the edited value, so the display list
		// reflects the loaded state.
		vaContainsVPOListCat.parentRefProperty().bind(selectedVA.backupProperty());
		
		VPlanObjectTreeTableView table = new VPlanObjectTreeTableView();
		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(table, vaContainsVPOListCat);
		// Links the display catalog to the table, with rows sorted by the VPlanObjectProperty
		// comparator.
		new ViewModelTreeTableView<>(vaContainsVPOListCat, table, new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
		addDetailsBox("Enthaltene Objekte (Anzeige)", table, false);
		
		
		/* Verlinkung der selektierten VA mit den Produkten, die das VA umfassen */
		VPlanObjectTreeTableView vaIncludingVP = addVPOTable(SpecVP.REL_INCLUDES_VA.grvSelf(), "Umfassende Produkte");
		vaIncludingVP.addColumn(SpecVP.TYPE);
		// Adds the type field to the catalog under the same relation key, to match the TYPE column
		// just added.
		reverseMetaRelationCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addAdditionalListFields(SpecVP.TYPE);
		
		// The initializer receives each new-object dialog, adds VA inputs and rules, and returns
		// it.
		if (true) /* Dialog für Neue(s) Objekte(s) */ {
			getVPOList().setNewVPODialogInitializer(dialog -> {
				VATypePlanOCSelection hbxContainedObjectClass, hbxDescribingObjectClass;
				// The checkbox marks a new VA as containing its whole class; cancelling clears it,
				// and the result gets its value.
				CheckBox cbxAllObjects = new CheckBox();
				
				dialog.addInputNode("Alle Objekte der Klasse", cbxAllObjects);
				dialog.addCancelEventHandler(event -> cbxAllObjects.setSelected(false));
				dialog.addResultModifier(v -> v.setField(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS, cbxAllObjects.isSelected()));
				
				hbxContainedObjectClass = new VATypePlanOCSelection(true);
				hbxDescribingObjectClass = new VATypePlanOCSelection(true);
				// A disabled copy of the contained selector, shown in the describing slot when the
				// checkbox is ticked.
				VATypePlanOCSelection hbxContainedObjectClassClone = new VATypePlanOCSelection(true);
				hbxContainedObjectClassClone.setDisable(true);
				
				hbxContainedObjectClass.initializeChoices(
						PlanObjectClassSelection.VA_CONTAINED_OBJECTCLASS_CHOICES, 
						null, hbxContainedObjectClass.vaTypeProperty(), type -> type, null);
				hbxDescribingObjectClass.initializeChoices(
						PlanObjectClassSelection.VA_DESCRIBING_OBJECTCLASS_CHOICES, 
						null, hbxDescribingObjectClass.vaTypeProperty(), type -> type, null);
				hbxContainedObjectClassClone.initializeChoices(
						PlanObjectClassSelection.VA_CONTAINED_OBJECTCLASS_CHOICES, null, null, null, null);
				// The copy follows the contained selector's type through a binding and its class
				// through the listener below.
				hbxContainedObjectClassClone.vaTypeProperty().bind(hbxContainedObjectClass.vaTypeProperty());
				// Uses the current type together with the new class, so the copy shows the same
				// pair as the original.
				hbxContainedObjectClass.objectClassProperty().addListener((obs, oldOC, newOC) -> {
					hbxContainedObjectClassClone.setObjectClass(hbxContainedObjectClass.vaTypeProperty().get(), newOC);
				});
				
				// Ticking the box wipes the describing selection, which is then taken from the
				// contained class.
				cbxAllObjects.selectedProperty().addListener((obs, oldSel, newSel) -> {
					if (newSel == Boolean.TRUE) {
						hbxDescribingObjectClass.vaTypeProperty().set(null);
						hbxDescribingObjectClass.setObjectClass(null, null);
					}
				});
				
				dialog.addInputNode("Enthaltene Objektklasse", hbxContainedObjectClass);
				// Swaps, according to the checkbox, between the editable describing selector and
				// the disabled copy.
				dialog.addInputNode("Beschreibende Objektklasse",
						ComponentUtils.createBooleanDependentPane(cbxAllObjects.selectedProperty(),
								hbxDescribingObjectClass, hbxContainedObjectClassClone));
				
				// OK needs a contained class, and, unless the box is ticked, also a describing
				// class.
				dialog.addOKDisableCondition(hbxContainedObjectClass.objectClassProperty().isNull());
				dialog.addOKDisableCondition(cbxAllObjects.selectedProperty().not()
						.and(hbxDescribingObjectClass.objectClassProperty().isNull()));
				// Second cancel handler that resets both selectors, so the next dialog starts
				// empty.
				dialog.addCancelEventHandler(event -> {
					hbxContainedObjectClass.vaTypeProperty().set(null);
					hbxContainedObjectClass.setObjectClass(null, null);
					hbxDescribingObjectClass.vaTypeProperty().set(null);
					hbxDescribingObjectClass.setObjectClass(null, null);
				});
				// Example: box ticked with contained class X yields both classes X; unticked, the
				// describing field takes the describing selector's value.
				dialog.addResultModifier(v -> {
					v.setField(SpecVA.TYPE, hbxContainedObjectClass.vaTypeProperty().get());
					v.setField(SpecVA.CONTAINED_OBJECTCLASS, hbxContainedObjectClass.objectClassProperty().get());
					v.setField(SpecVA.DESCRIBING_OBJECTCLASS,
							cbxAllObjects.isSelected() ? hbxContainedObjectClass.objectClassProperty().get()
									: hbxDescribingObjectClass.objectClassProperty().get());
				});

				return dialog;
			});
		}
		
	}

	/**
	 * Extends the default search bar with the contained class as a searchable meta-data field,
	 * labelled through DataUtils.DISPLAY_TITLE.
	 */
	@Override
	protected void initSearchBar() {
		super.initSearchBar();
		MetaDataFieldSearchBar.setUpMetaDataFields(
				getViewModelCatalog(), // view model catalog information
				getVPOList().getSearchBar(), // search bar of VPlanObjects
				DataUtils.DISPLAY_TITLE, // modifier method for MetaDataField-label text
				// MetaData Fields to search in the table
				SpecVA.CONTAINED_OBJECTCLASS);
	}
	
	/**
	 * Inner class rather than static because update() refreshes the enclosing view's catalog. Each
	 * box holds its own class selection and writes it into one criterion property.
	 */
	private class ObjectClassFilterBox extends HBox {
		
		/**
		 * In-memory catalog of chosen classes; its data list is what becomes the criterion.
		 */
		private OCSelectionCatalog ocCatalog;
		private VPlanObjectAssignmentBox<Void> ocBox;
		/**
		 * Shows how many classes are chosen, or nothing when none are.
		 */
		private Label lblSelectedOCs;

		public ObjectClassFilterBox(
				String title, 
				Collection<ObjectClass> availableOCs, 
				MetaDataField<ObjectClass> field, 
				ObjectProperty<FieldCriterion> fieldCriterion) 
		{
			// Filled before the listener is attached to the list returned by getData().get().
			ocCatalog = new OCSelectionCatalog(availableOCs);
			ocCatalog.fillList();
			// Example: two chosen classes give an "in" criterion over both; an empty list gives
			// null, which leaves the filter unset.
			ocCatalog.getData().get().addListener((ListChangeListener<VPlanObjectProperty>) c -> {
				fieldCriterion.set( /* if */ c.getList().isEmpty() /* else */ ? null : FieldCriterion.builder()
						.in(field, c.getList().stream().map(VPlanObjectProperty::getObjectClass)
								.collect(Collectors.toList()).toArray(new ObjectClass[0]))
						.build());
					
			});
			ocBox = new VPlanObjectAssignmentBox<>(
					ocCatalog, 
					new VPlanObjectProperty(), new VPlanObjectProperty(), 
					"Verfügbare Objektklassen", "Ausgewählte Objektklassen");
			// Replaces the default columns of the assignment tables with the shared object-class
			// layout.
			ocBox.setupControls(ocSelectionTableViewSetup);
			lblSelectedOCs = new Label();
			
			// Only an OK button and a null result: the choice lives in ocCatalog, not in the
			// dialog result.
			DialogPane dialogPane = new DialogPane();
			dialogPane.setContent(ocBox);
			dialogPane.getButtonTypes().clear();
			dialogPane.getButtonTypes().add(ButtonType.OK);
			
			Dialog<Void> dialog = new Dialog<>();
			dialog.setDialogPane(dialogPane);
			dialog.setTitle(String.format("%s auswählen", title));
			dialog.setHeaderText(null);
			dialog.setResultConverter(bt -> null);
			
			Button btnSelectOC = new Button("Auswählen");
			// Blocks until the dialog closes, then refreshes so the new criterion takes effect.
			btnSelectOC.setOnAction(event -> {
				ComponentUtils.initDialogOwner(dialog, this);
				dialog.showAndWait();
				update();
			});
			Button btnReset = new Button("Zurücksetzen");
			// Emptying the selection sets the criterion to null through the list listener.
			btnReset.setOnAction(event -> {
				ocBox.getViewModelCatalog().removeAllItems();
				update();
			});
			
			setSpacing(5);
			setAlignment(Pos.CENTER);
			getChildren().addAll(new Label(String.format("Filter %s", title)), lblSelectedOCs, 
					ComponentUtils.getPaddingNode(), btnSelectOC, btnReset);
		}
		
		/**
		 * The criterion was already set by the list listener, so this refresh of the outer catalog
		 * applies it. Example: three chosen classes give "(3 Objektkl.)"; none gives an empty
		 * label.
		 */
		private void update() {
			getViewModelCatalog().update();
			int numSelectedOCs = ocCatalog.getData().size();
			lblSelectedOCs.setText(numSelectedOCs == 0 ? 
					"" : String.format("(%d Objektkl.)", numSelectedOCs));
		}
		
		/**
		 * Replaces the selection with the given classes. For each one it walks the assignable tree
		 * and selects the first item with that class, matched by identity; classes not found are
		 * skipped, and with no arguments the loop selects nothing.
		 */
		public void filterBy(ObjectClass... objectClasses) {
			ocBox.getViewModelCatalog().removeAllItems();
			
			for (ObjectClass oc : Arrays.asList(objectClasses)) {
				TreeItemIterator<VPlanObjectProperty> it = 
						new TreeItemIterator<>(ocBox.getViewModelCatalog().getAssignableControl().getRoot(), true);
				
				while (it.hasNext()) {
					TreeItem<VPlanObjectProperty> item = it.next();
					if (item.getValue().getObjectClass() == oc) {
						ocBox.getViewModelCatalog().getAssignableControl().getSelectionModel().select(item);
						break;
					}
				}
			}
			// Moves everything selected in the loop to the chosen side in one step, then
			// refreshes.
			ocBox.getViewModelCatalog().addSelectedItems();
			update();
		}
	}
	
	/**
	 * Assignment catalog kept entirely in memory: its query overrides just move entries between a
	 * fixed list of every class and a list of chosen ones.
	 */
	private static class OCSelectionCatalog extends AssignmentCatalog<VPlanObject, VPlanObjectProperty, Void> {
		
		private List<VPlanObjectProperty> all;
		private List<VPlanObjectProperty> selected;
		
		public OCSelectionCatalog(Collection<ObjectClass> availableOCs) {
			// A null collection or null class fails here with NullPointerException; each class is
			// wrapped in a new VPlanObject.
			all = Objects.requireNonNull(availableOCs).stream()
					.map(oc -> new VPlanObjectProperty(new VPlanObject(Objects.requireNonNull(oc))))
					.collect(Collectors.toList());
			selected = new ArrayList<>();
		}

		@Override
		protected void sendRemoveQuery(VPlanObjectProperty element) throws QuerySenderException {
			// Removal only changes the local list; nothing is sent anywhere.
			selected.remove(element);
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			// Returns a copy, so callers cannot change the chosen list through it.
			return new ArrayList<>(selected);
		}

		@Override
		protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
			// Appends without checking for duplicates.
			selected.add(element);
		}

		@Override
		protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {
			// All classes minus the chosen ones, kept in the original order.
			List<VPlanObjectProperty> notSelected = new ArrayList<>(all);
			notSelected.removeAll(selected);
			return notSelected;
		}

		@Override
		protected boolean isParentRefValid() {
			// No parent object is involved, so the parent reference is always reported valid.
			return true;
		}
	}

}
