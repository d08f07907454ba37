/*
 * Read-only browser for GA objects that edits their child G objects and offers a CSV import of G
 * data. The new/delete box is removed and the details are made immutable, so GAs are not created,
 * deleted or edited here. A nested G view uses a catalog whose parent reference follows the
 * selected GA's table id. New G objects get the GA selected at that moment as their parent. The G
 * view's locked flag is copied into this view's flag. A separate pane holds the import, built from
 * the supplied config.
 */
package valmero.zplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.imexport.ZPlanCSVImport;
import component.vplanobject.VPlanObjectView;

import java.util.Objects;

import javafx.geometry.Orientation;
import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecG;
import queries.spec.SpecVPlanObject;
import queries.system.ImportQuery;

import util.ConfigFile;
import util.DataUtils;
import util.MultiLineTextArea;

public class GView extends VPlanObjectView {
    /**
     * Required to be non-null in the constructor and used only to build the CSV import in
     * initialize.
     */
    private ConfigFile config;

    public static class GACatalog extends VPlanObjectCatalog {
        public GACatalog() {
            super(ObjectClass.GA);
        }
    }

    /**
     * Catalog over the reverse side of the parent-GA relation. Its parent reference is bound to
     * the TABLE_ID property of the given GA, so the G list follows the GA selection. A null
     * parentGA fails at once.
     */
    public static class GCatalog extends ReferentialVPlanObjectCatalog {
        public GCatalog(VPlanObjectProperty parentGA) {
            super(SpecG.REL_PARENT_GA.grvOther());
            parentRefProperty().bind(Objects.requireNonNull(parentGA).getProperty(SpecVPlanObject.TABLE_ID));
            addTrackedRelations(SpecG.REL_PARENT_GA.grvSelf());
        }
    }

    public GView(ConfigFile config) {
        // Passes null for the new and delete labels. initialize removes the new/delete box.
        super(new GACatalog(), ObjectClass.GA, null, null);
        this.config = Objects.requireNonNull(config);
    }

    @Override
    protected void initialize() {
        //Disable creation of / deletion on GAs
        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        // Together with the removed box, this makes the GA side view-only.
        getVbxObjectDetails().setImmutable();

        VPlanObjectProperty selectedGA = getViewModelCatalog().selectedItemProperty();

        //Configure G-VPOList
        GCatalog gCat = new GCatalog(selectedGA);
        GeneralVPlanObjectView gView = new GeneralVPlanObjectView(gCat, ObjectClass.G,
                "Neues " + ObjectClass.G.getDisplayName(),
                ObjectClass.G.getDisplayName() + " löschen") {
            @Override
            protected void initialize() {
                super.initialize();
                // Copies each change of the G view's locked flag into the outer GView's flag.
                locked.addListener((obs, o, n) -> GView.this.locked.set(n));

                setOrientation(Orientation.VERTICAL);
                setMinHeight(500);
                getVPOList().setMinHeight(200);
                // The G list's context comes from the selected GA through GCatalog, so the context
                // box is removed.
                getVPOList().getChildren().remove(getVPOList().getContextBox());

                VPlanObjectProperty selectedG = getViewModelCatalog().selectedItemProperty();

                //Set up G-Details-Pane
                DetailsGridPane gDetails = getVbxObjectDetails().getDetailsGrid();
                MultiLineTextArea txaListIVBIDs = new MultiLineTextArea();
                txaListIVBIDs.textProperty().bindBidirectional(selectedG.getProperty(SpecG.LIST_IVB_IDS));
                gDetails.addRow(new Label(SpecG.LIST_IVB_IDS.getDisplayTitle()), txaListIVBIDs);

                // The passed dialog is extended rather than replaced. selectedGA is read when the
                // result is produced, so the new G is attached to the GA selected at that time.
                getVPOList().setNewVPODialogInitializer(dialog -> {
                    dialog.addResultModifier(vpop -> {
                        vpop.setField(SpecG.REL_PARENT_GA, selectedGA.get());
                    });
                    return dialog;
                });
            }

            @Override
            protected void initSearchBar() {
                // After the default setup, adds meta-data search on the display title and the
                // IVB-ID list to the G list's search bar.
                super.initSearchBar();
                MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(),
                        DataUtils.DISPLAY_TITLE,
                        SpecG.LIST_IVB_IDS);
            }
        };
        addDetailsBox("Zugehörende Gebiete", gView, true);

        //Configure Import
        ZPlanCSVImport gCSVImport = new ZPlanCSVImport(config, ImportQuery.ImportCsv.Schema.G);
        // The import pane uses the config given to the constructor and the G CSV schema.
        addDetailsBox("Import", gCSVImport, true);
    }
}
