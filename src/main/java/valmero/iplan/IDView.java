/*
 * Builds the editing view for ID objects: a list whose tables share one column layout, a details
 * grid bound to the selected object, two tables for the used-ID relation in each direction, and a
 * new-object dialog. Both the details grid and the dialog let the user pick an access path in one
 * shared OTIAccessPathDialog. An accepted path fills in title, short title, user-defined ID and,
 * if still empty, the object type reference. The ID formation is set either by free text or by an
 * object class. Each of the two disables the other while it holds a value, and a reset button
 * clears both.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.filter.RejectTIDFilter;

import component.ContextButtons;
import component.DetailsGridPane;
import component.RefObjectBox;
import component.SectionObjectClassSelection;
import component.vplanobject.IDDefinitionColumn;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;
import dialog.OTIAccessPathDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import queries.data.AccessPath;
import queries.data.ObjectClass;
import queries.spec.SpecID;
import queries.spec.SpecOTI;
import queries.spec.SpecVPlanObject;

import util.ComponentUtils;
import util.ContextInfo;
import util.CustomBindings;
import util.DataUtils;
import util.MultiLineLabel;

public class IDView extends VPlanObjectView{

	/**
	 * Start path for the access-path dialog when the object has no path stored yet; it has no
	 * further elements.
	 */
	public static final AccessPath ID_INITIAL_ACCESS_PATH = new AccessPath("OT-73", Collections.emptyList());
	/**
	 * Shared so the main list, the used-ID table and the using-ID table all show the same columns;
	 * it clears first, so any existing columns are replaced.
	 */
	public static final Consumer<VPlanObjectTreeTableView> SETUP_ID_TABLE = tbl -> {
		tbl.getColumns().clear();
		tbl.addColumn(SpecVPlanObject.VPLAN_ID);
		tbl.addColumn(SpecVPlanObject.USERDEF_ID);
		tbl.addColumn(DataUtils.DISPLAY_TITLE);
		tbl.getColumns().add(new IDDefinitionColumn());
		// The sort column is looked up by field, so this must run after the VPLAN_ID column is
		// added above.
		tbl.getSortOrder().add(tbl.getColumn(SpecVPlanObject.VPLAN_ID));
	};
	
	public IDView() {
		// The last two arguments are the labels for the create and delete actions, built from the
		// class display name.
		super(new IDCatalog(), ObjectClass.ID, "Neue "+ObjectClass.ID.getDisplayName(),
				ObjectClass.ID.getDisplayName()+ " löschen");
	}
	
	@Override
	protected void initialize() {		
		super.initialize();

		SETUP_ID_TABLE.accept(getVPOList().getObjectTable());
		// Inserted at index 0 after the shared setup, because the setup's clear() would otherwise
		// remove this object type column.
		getVPOList().getObjectTable().getColumns().add(0, new MetaDataFieldColumn(DataUtils.DISPLAY_TITLE, "Objekttyp", SpecID.REL_OT));
		
		
		// All detail controls below bind to this one property object rather than to individual
		// list items.
		VPlanObjectProperty selectedID = getViewModelCatalog().selectedItemProperty();
		DetailsGridPane idDetails = getVbxObjectDetails().getDetailsGrid();
		
		// One dialog instance serves both the details button and the button in the new-object
		// dialog.
		OTIAccessPathDialog accessPathDialog = new OTIAccessPathDialog();
		
		// Both catalogs must be registered before the get() on the next line reads one back; the
		// new-object dialog gets its own catalog instance.
		relationFieldCatalogs.put(SpecID.REL_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));
		newObjectRelationFieldCatalogs.put(SpecID.REL_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));
		
		RefObjectBox otBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecID.REL_OT.grvSelf()), selectedID, SpecID.REL_OT.grvSelf(), this);
		
		TextField txfAccessPath = new TextField();
		txfAccessPath.setEditable(false);
		ObjectProperty<AccessPath> selectedIDAccessPath = selectedID.getProperty(SpecID.ACCESS_PATH_OTI);
		// Recomputes the displayed text whenever the stored access path changes; a missing path is
		// passed to accessPathToString as null.
		txfAccessPath.textProperty().bind(Bindings.createStringBinding(()->DataUtils.accessPathToString(selectedIDAccessPath.get()), selectedIDAccessPath));
		
		Button btnChangeAccessPath = new Button("Anzeigen / Ändern");
		btnChangeAccessPath.setOnAction(event->{
			ComponentUtils.initDialogOwner(accessPathDialog, this);
			// With no stored path, the dialog opens on ID_INITIAL_ACCESS_PATH instead of null.
			accessPathDialog.initAccessPath(Optional.ofNullable(selectedID.getField(SpecID.ACCESS_PATH_OTI)).orElse(ID_INITIAL_ACCESS_PATH));
			// Nothing is written on cancel; on accept the path is stored first, and the defaults
			// are then taken from the dialog's path.
			if(accessPathDialog.showAndWait().isPresent()) {
				selectedID.setField(SpecID.ACCESS_PATH_OTI, accessPathDialog.getResult());
				// the last element of the access path supplies the default values of the ID
				VPlanObjectProperty lastOTI = DataUtils.getLastItem(accessPathDialog.getAccessPath());
				// The object type is filled in only while the reference is empty, so an existing
				// choice is kept; title, short title and user-defined ID are always overwritten.
				if(otBox.refObjectProperty().containsNullProperty().get())
					otBox.refObjectProperty().set(lastOTI.getField(SpecOTI.REL_PARENT_OT));
				selectedID.setField(SpecVPlanObject.TITLE, lastOTI.getTitle());
				selectedID.setField(SpecVPlanObject.SHORT_TITLE, lastOTI.getShortTitle());
				selectedID.setField(SpecVPlanObject.USERDEF_ID, DataUtils.accessPathToUserdefID(accessPathDialog.getAccessPath()));
				
			}
		});

		// The read-only path field takes the extra width, so the button keeps its natural size.
		HBox.setHgrow(txfAccessPath, Priority.ALWAYS);
		
		idDetails.addRow(new MultiLineLabel(SpecID.ACCESS_PATH_OTI.getDisplayTitle()), new HBox(10, txfAccessPath, btnChangeAccessPath));				
		idDetails.addRow(new Label(SpecID.REL_OT.getDisplayTitleSelf()), otBox);
		TextField txfDefinitionIDFormation = new TextField();
		// Bidirectional, so typing writes DEFINITION_ID_FORMATION into the selected object and
		// selecting another object refreshes the text.
		txfDefinitionIDFormation.textProperty().bindBidirectional(selectedID.getProperty(SpecID.DEFINITION_ID_FORMATION));
		// an empty definition counts as none, so the object class selection becomes available again
		txfDefinitionIDFormation.textProperty().addListener((obs, o, n) -> {
			if("".equals(n))
				txfDefinitionIDFormation.setText(null);
		});
		Label lblVPlanObject = new MultiLineLabel("oder wie bei:");
		SectionObjectClassSelection vplanObjectSelection = new SectionObjectClassSelection();
		// The first listener copies a changed VPLAN_OBJECT field into the selection control, and
		// the second writes a changed selection back to the field.
		CustomBindings.bindBidirectionalMutex(vplanObjectSelection.objectClassProperty(), selectedID.getProperty(SpecID.VPLAN_OBJECT), 
				(ChangeListener<ObjectClass>)(obs, o, n) -> vplanObjectSelection.setObjectClass(n), 
				(ChangeListener<ObjectClass>)(obs, o, n) -> selectedID.setField(SpecID.VPLAN_OBJECT, n));
		
		Button btnDeleteVPO = new Button("");
		btnDeleteVPO.setGraphic(new MultiLineLabel("Zurücksetzen"));
		// Sets the text to null rather than "", because the selection control stays disabled for
		// any non-null text.
		btnDeleteVPO.setOnAction(event -> {
			txfDefinitionIDFormation.setText(null);
			vplanObjectSelection.setObjectClass(null);
		});
		// Mutual exclusion: typing "A" disables the class selection; deleting it gives "", the
		// listener turns that into null, and the selection is enabled again.
		txfDefinitionIDFormation.disableProperty().bind(vplanObjectSelection.objectClassProperty().isNotNull());
		vplanObjectSelection.disableProperty().bind(txfDefinitionIDFormation.textProperty().isNotNull());
		HBox hbxDefinitionIDFormation = new HBox(10, lblVPlanObject, vplanObjectSelection, btnDeleteVPO);
		hbxDefinitionIDFormation.setAlignment(Pos.CENTER_LEFT);
		idDetails.addRow(new Label("Festlegung ID-Bildung"), new VBox(10, txfDefinitionIDFormation, hbxDefinitionIDFormation));
		
		
		VPlanObjectAssignmentTreeTable usedIDs = addVPOAssignmentTable(SpecID.REL_USED_ID.grvSelf());
		usedIDs.getChildren().remove(usedIDs.getSearchBar());
		// The filter receives the selected ID through a supplier rather than as a value fixed at
		// this point.
		usedIDs.getDialog().getViewModelCatalog().getModel().addFilter(new RejectTIDFilter(()->selectedID));
		SETUP_ID_TABLE.accept(usedIDs.getVpoTable());
		ContextButtons ctxBtnUsedIDs=new ContextButtons();
		// The context buttons go on whichever accordion pane is last at this moment, so this must
		// directly follow the table it belongs to.
		DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(ctxBtnUsedIDs);
		addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecID.REL_USED_ID.grvSelf())), ctxBtnUsedIDs);
		
		// Lists objects on the other side of REL_USED_ID, that is, the IDs that use the selected
		// one.
		ReferentialVPlanObjectCatalog usingIDsCat = new ReferentialVPlanObjectCatalog(SpecID.REL_USED_ID.grvOther());
		SETUP_ID_TABLE.accept(addVPOTable(usingIDsCat));
		ContextButtons ctxBtnUsingIDs=new ContextButtons();
		DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(ctxBtnUsingIDs);
		addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecID.REL_USED_ID.grvOther())), ctxBtnUsingIDs);		
		// Both buttons of the using-ID context get the down button's label.
		ctxBtnUsingIDs.getUpButton().setText(ctxBtnUsingIDs.getDownButton().getText());
		
		
		// Adds the two ID formation fields to all three tables' catalogs, as IDCatalog does for
		// the main list.
		Arrays.asList(usedIDs.getViewModelCatalog().getModel(), usedIDs.getDialog().getViewModelCatalog().getModel(), usingIDsCat)
			.forEach(cat->cat.addAdditionalListFields(SpecID.DEFINITION_ID_FORMATION, SpecID.VPLAN_OBJECT));
		
		// Builds a fresh dialog with its own controls; their values reach the new object only
		// through the result modifiers, and the cancel handlers reset them.
		getVPOList().setNewVPODialogInitializer(dialog -> {
			dialog = new NewVPlanObjectDialog(ObjectClass.ID);
			TextField txfTitle = new TextField();
			TextField txfUserdefID = new TextField();
			TextField txfShortTitle = new TextField();
			RefObjectBox newOTBox = RefObjectBox.createRefObjBox(newObjectRelationFieldCatalogs.get(SpecID.REL_OT.grvSelf()), 
					new VPlanObjectProperty(), SpecID.REL_OT.grvSelf());
			ObjectProperty<AccessPath> accessPath = new SimpleObjectProperty<AccessPath>();
			TextField txfAccessPathNew = new TextField();
			txfAccessPathNew.setEditable(false);
			Button btnChangeAccessPathNew = new Button("Anzeigen / Ändern");
			btnChangeAccessPathNew.setOnAction(event->{
				ComponentUtils.initDialogOwner(accessPathDialog, this);
				// Works on the local accessPath property, since the new object does not exist yet.
				accessPathDialog.initAccessPath(Optional.ofNullable(accessPath.get()).orElse(ID_INITIAL_ACCESS_PATH));
				if(accessPathDialog.showAndWait().isPresent()) {
					accessPath.set(accessPathDialog.getResult());
					VPlanObjectProperty lastOTI = DataUtils.getLastItem(accessPathDialog.getAccessPath());
					if(newOTBox.refObjectProperty().containsNullProperty().get())
						newOTBox.refObjectProperty().set(lastOTI.getField(SpecOTI.REL_PARENT_OT));
					txfTitle.setText(lastOTI.getTitle());
					txfShortTitle.setText(lastOTI.getShortTitle());
					txfUserdefID.setText(DataUtils.accessPathToUserdefID(accessPathDialog.getAccessPath()));				
				}
			});
			txfAccessPathNew.textProperty().bind(Bindings.createStringBinding(()->DataUtils.accessPathToString(accessPath.get()), accessPath));
			HBox.setHgrow(txfAccessPathNew, Priority.ALWAYS);
			dialog.addInputNode(SpecID.ACCESS_PATH_OTI.getDisplayTitle(), new HBox(10, txfAccessPathNew, btnChangeAccessPathNew));
			// OK stays disabled until an access path has been chosen; cancel sets it back to null.
			dialog.addOKDisableCondition(accessPath.isNull());
			dialog.addCancelEventHandler(event->accessPath.set(null));
			dialog.addResultModifier(vpop->vpop.setField(SpecID.ACCESS_PATH_OTI, accessPath.get()));
			dialog.addInputNode(SpecID.REL_OT.getDisplayTitleSelf(), newOTBox);
			dialog.addCancelEventHandler(event->newOTBox.refObjectProperty().set(null));
			dialog.addResultModifier(vpop->vpop.setField(SpecID.REL_OT, newOTBox.refObjectProperty().get()));
			
			dialog.addInputNode(SpecVPlanObject.TITLE.getDisplayTitle(), txfTitle);
			dialog.addInputNode(SpecVPlanObject.USERDEF_ID.getDisplayTitle(), txfUserdefID);
			// A title is required as well, so OK needs both a path and a non-empty title.
			dialog.addOKDisableCondition(txfTitle.textProperty().isEmpty());
			dialog.addCancelEventHandler(event -> txfTitle.clear());
			dialog.addCancelEventHandler(event -> txfUserdefID.clear());
			dialog.addCancelEventHandler(event -> txfShortTitle.clear());
			dialog.addResultModifier(v -> v.setTitle(txfTitle.getText()));
			dialog.addResultModifier(v -> v.setUserdefID(txfUserdefID.getText()));
			// The short title has no input node; its value comes only from an accepted access
			// path.
			dialog.addResultModifier(v -> v.setShortTitle(txfShortTitle.getText()));
			// Starts with null text so the object class selection is enabled from the start.
			TextField txfNewDefinitionIDFormation = new TextField(null);
			txfNewDefinitionIDFormation.textProperty().addListener((obs, o, n) -> {
				if("".equals(n))
					txfNewDefinitionIDFormation.setText(null);
			});
			Label lblNewVPlanObject = new MultiLineLabel("oder wie bei:");
			SectionObjectClassSelection newVPlanObjectSelection = new SectionObjectClassSelection();
			Button btnNewDeleteVPO = new Button("");
			btnNewDeleteVPO.setGraphic(new MultiLineLabel("Zurücksetzen"));
			btnNewDeleteVPO.setOnAction(event -> {
				txfNewDefinitionIDFormation.setText(null);
				newVPlanObjectSelection.setObjectClass(null);
			});
			txfNewDefinitionIDFormation.disableProperty().bind(newVPlanObjectSelection.objectClassProperty().isNotNull());
			// Here the "oder wie bei:" label is disabled as well while text is entered.
			lblNewVPlanObject.disableProperty().bind(txfNewDefinitionIDFormation.textProperty().isNotNull());
			newVPlanObjectSelection.disableProperty().bind(txfNewDefinitionIDFormation.textProperty().isNotNull());
			HBox hbxNewDefinitionIDFormation = new HBox(10, lblNewVPlanObject, newVPlanObjectSelection, btnNewDeleteVPO);
			hbxNewDefinitionIDFormation.setAlignment(Pos.CENTER_LEFT);
			dialog.addInputNode(SpecID.DEFINITION_ID_FORMATION.getDisplayTitle(), new VBox(10, txfNewDefinitionIDFormation, hbxNewDefinitionIDFormation));
			// Firing the reset button clears both the formation text and the class selection in
			// one step.
			dialog.addCancelEventHandler(event -> btnNewDeleteVPO.fire());
			dialog.addResultModifier(vpop -> vpop.setField(SpecID.DEFINITION_ID_FORMATION, txfNewDefinitionIDFormation.getText()));
			dialog.addResultModifier(vpop -> vpop.setField(SpecID.VPLAN_OBJECT, newVPlanObjectSelection.objectClassProperty().get()));
			return dialog;
		});
	}

	/**
	 * Catalog for the main list: it adds the two ID formation fields as list columns and lists and
	 * tracks the object type relation.
	 */
	public static class IDCatalog extends VPlanObjectCatalog{
		public IDCatalog(){
			super(ObjectClass.ID);
			addAdditionalListFields(SpecID.DEFINITION_ID_FORMATION, SpecID.VPLAN_OBJECT);
			addAllAdditionalListRelations(SpecID.REL_OT.grvSelf());
			addTrackedRelations(SpecID.REL_OT.grvSelf());
		}
	}
}
