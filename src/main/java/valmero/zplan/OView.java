/*
 * Builds the screen for O objects: a list with details where an O can point to a parent O, plus
 * side tables for ZP1 entries reached through the O's ZP1O links, child O, mentoring in both
 * directions, and P entries involving the O. The selected O is read through one property and
 * filtered out of the parent and mentoring pickers by a shared RejectTIDFilter. Most relation
 * tables get context buttons registered against a path in ContextInfo.CONTEXTS, and a CSV import
 * box built from the given ConfigFile closes the layout.
 */
package valmero.zplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.filter.CatalogFilter;
import catalog.filter.RejectTIDFilter;

import component.ContextButtons;
import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.RefObjectBox;
import component.imexport.ZPlanCSVImport;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;

import java.util.Arrays;
import java.util.Objects;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecO;
import queries.spec.SpecP;
import queries.spec.SpecZP1;
import queries.spec.SpecZP1O;
import queries.system.ImportQuery;

import util.ConfigFile;
import util.ContextInfo;
import util.DataUtils;

public class OView extends GeneralVPlanObjectView{

  /**
   * Used only to build the CSV import in initialize; the constructor rejects null.
   */
  private ConfigFile config;

  /**
   * Catalog for class O that tracks REL_BELONGS_TO_O, the relation edited through the parent box
   * in initialize.
   */
  public static class OCatalog extends VPlanObjectCatalog{

    public OCatalog(){
      super(ObjectClass.O);
      addTrackedRelations(SpecO.REL_BELONGS_TO_O.grvSelf());
    }

  }

  public OView(ConfigFile config) {
    super(new OCatalog(), ObjectClass.O, "Neue " + ObjectClass.O.getDisplayName(), ObjectClass.O.getDisplayName() + " löschen");
    this.config = Objects.requireNonNull(config);
  }

  @Override
  protected void initialize() {
    super.initialize();
    // This catalog must be in relationFieldCatalogs before createRefObjBox fetches it below.
    relationFieldCatalogs.put(SpecO.REL_BELONGS_TO_O.grvSelf(), new VPlanObjectCatalog(ObjectClass.O));

    final VPlanObjectProperty selectedO = getViewModelCatalog().selectedItemProperty();
    // Shared by the parent-O and mentoring-O pickers; it gets a supplier of selectedO rather than
    // a value, so it can see the selection current when it is applied.
    final CatalogFilter<VPlanObjectProperty> selectedOFilter = new RejectTIDFilter(() -> selectedO);

    final DetailsGridPane oDetails = getVbxObjectDetails().getDetailsGrid();
    final RefObjectBox belongsToOBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecO.REL_BELONGS_TO_O.grvSelf()), selectedO, SpecO.REL_BELONGS_TO_O.grvSelf());
    belongsToOBox.getDialog().getViewModelCatalog().getModel().addFilter(selectedOFilter);
    oDetails.addRow(new Label(SpecO.REL_BELONGS_TO_O.getDisplayTitleSelf()), belongsToOBox);
    final ContextButtons ctxBtnBelongsToO = new ContextButtons();
    belongsToOBox.getChildren().add(ctxBtnBelongsToO);
    addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecO.REL_BELONGS_TO_O.grvSelf())), ctxBtnBelongsToO);
    ctxBtnBelongsToO.getUpButton().setText(ctxBtnBelongsToO.getDownButton().getText()); //TODO ctxBtn style

    // The catalog follows the other side of REL_JURISDICTION_OF_O and then REL_BELONGS_TO_ZP1, so
    // rows are ZP1 objects reached from the O through its ZP1O entries; their L, FR and
    // jurisdiction type are loaded as the three columns set next.
    final VPlanObjectTreeTableView jurisdictionOfOTable = addVPOTable(SpecZP1O.REL_JURISDICTION_OF_O.grvSelf(),
        new ReferentialVPlanObjectCatalog(Arrays.asList(SpecZP1O.REL_JURISDICTION_OF_O.grvOther(), SpecZP1O.REL_BELONGS_TO_ZP1.grvSelf()))
        .addAllAdditionalListRelations(SpecZP1.REL_TO_L.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf())
        .addAdditionalListFields(SpecZP1.JURISDICTION_TYPE),
        "Zuständigkeiten");
    jurisdictionOfOTable.getColumns().clear();
    jurisdictionOfOTable.addColumn(SpecZP1.REL_TO_L.grvSelf());
    jurisdictionOfOTable.addColumn(SpecZP1.REL_BASED_ON_FR.grvSelf(), "Fachliche Rolle");
    jurisdictionOfOTable.addColumn(SpecZP1.JURISDICTION_TYPE);

    addVPOTable(SpecO.REL_BELONGS_TO_O.grvOther());
    final ContextButtons ctxBtnBelongingOs = new ContextButtons();
    // getLastItem relies on the table just added being the accordion's last pane, so this must
    // stay directly after its addVPOTable call.
    DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(ctxBtnBelongingOs); //TODO ctxBtn style
    addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecO.REL_BELONGS_TO_O.grvOther())), ctxBtnBelongingOs);

    // The mentoring picker reuses selectedOFilter, like the parent-O box.
    final VPlanObjectAssignmentTreeTable mentoringOAssTable = addVPOAssignmentTable(SpecO.REL_MENTORING_O.grvSelf());
    mentoringOAssTable.getDialog().getViewModelCatalog().getModel().addFilter(selectedOFilter);
    //TODO color other P's?
    final ContextButtons ctxBtnMentoringO = new ContextButtons();
    DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(ctxBtnMentoringO); //TODO ctxBtn style
    addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecO.REL_MENTORING_O.grvSelf())), ctxBtnMentoringO);

    addVPOTable(SpecO.REL_MENTORING_O.grvOther());
    final ContextButtons ctxBtnMentoredO = new ContextButtons();
    DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(ctxBtnMentoredO); //TODO ctxBtn style
    addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecO.REL_MENTORING_O.grvOther())), ctxBtnMentoredO);
    ctxBtnMentoredO.getUpButton().setText(ctxBtnMentoredO.getDownButton().getText());

    // The involved-P table is added without context buttons.
    addVPOTable(SpecP.REL_INVOLVED_O.grvOther());

    //TODO add importButton to Import
    ZPlanCSVImport oCSVImport = new ZPlanCSVImport(config, ImportQuery.ImportCsv.Schema.O);
    addDetailsBox("Import", oCSVImport, true);
    // New O objects can be given a parent through REL_BELONGS_TO_O in the creation dialog.
    getVPOList().setNewVPODialogInitializer(dialog -> dialog.addVPlanObjectChoice(SpecO.REL_BELONGS_TO_O));;
  }

  /**
   * After the default search bar setup, metadata fields from the view catalog are added to it,
   * with DataUtils.DISPLAY_TITLE passed in.
   */
  @Override
  protected void initSearchBar() {
    super.initSearchBar();
    MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(), DataUtils.DISPLAY_TITLE);
  }


}
