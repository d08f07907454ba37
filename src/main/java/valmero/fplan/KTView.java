/*
 * Sets up the editing view for KT objects. The superclass builds the list, details grid and
 * accordion, and initialize then adds several parts: an adapter type column in the list, two
 * detail editors, a table of K objects linked to the selected KT, and the fields of the new-object
 * dialog. Both editors bind bidirectionally to fields of the one selected-item property, so a
 * change of selection changes what they show without any rebinding. initSearchBar adds the adapter
 * type to the search bar as a searchable meta-data field.
 */
package valmero.fplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.vplanobject.VPlanObjectTreeTableView;

import javafx.collections.FXCollections;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecK;
import queries.spec.SpecKT;

import util.DataUtils;
import util.MultiLineTextArea;

public class KTView extends GeneralVPlanObjectView
{
    public static class KTCatalog extends VPlanObjectCatalog
    {
        public KTCatalog()
        {
            super(ObjectClass.KT);
        }
    }

    public KTView()
    {
        super(new KTCatalog(), ObjectClass.KT, "Neuer " + ObjectClass.KT.getDisplayName(), ObjectClass.KT.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        // The adapter type has to be loaded with each list row, or the column added next would
        // have no value to display.
        getViewModelCatalog().getModel().addAdditionalListFields(SpecKT.ADAPTER_TYPE);
        // Index 0 makes "Art" the leftmost column, and the converter on the next line shows each
        // adapter type by its abbreviation.
        getVPOList().getObjectTable().addColumn(0, SpecKT.ADAPTER_TYPE, "Art");
        //noinspection unchecked
        getVPOList().getObjectTable().getColumn(SpecKT.ADAPTER_TYPE).setCellConverter(at -> at.getAbbreviation());

        VPlanObjectProperty selectedKT = getViewModelCatalog().selectedItemProperty();

        DetailsGridPane ktDetails = getVbxObjectDetails().getDetailsGrid();

        ChoiceBox<SpecKT.AdapterType> chbAdapterType = new ChoiceBox<>(FXCollections.observableArrayList(SpecKT.AdapterType.values()));
        // Bidirectional, so a choice made here is written into the selected KT, and selecting
        // another KT updates the box.
        chbAdapterType.valueProperty().bindBidirectional(selectedKT.getProperty(SpecKT.ADAPTER_TYPE));
        ktDetails.addRow(new Label(SpecKT.ADAPTER_TYPE.getDisplayTitle()), chbAdapterType);

        TextArea txaAdapterConfigurationFields = new MultiLineTextArea();
        txaAdapterConfigurationFields.textProperty().bindBidirectional(selectedKT.getProperty(SpecKT.ADAPTER_CONFIGURATION_FIELDS));
        ktDetails.addRow(new Label(SpecKT.ADAPTER_CONFIGURATION_FIELDS.getDisplayTitle()), txaAdapterConfigurationFields);

        // Lists K objects from the other side of their belongs-to-KT relation, that is, the K
        // objects pointing at the selected KT.
        ReferentialVPlanObjectCatalog assignedKCat = new ReferentialVPlanObjectCatalog(SpecK.REL_BELONGS_TO_KT.grvOther());
        VPlanObjectTreeTableView assignedKTable = addVPOTable(assignedKCat);
        // The SK relation of each listed K is loaded with the rows so that the
        // "Softwarekomponente" column at index 0 has data.
        assignedKCat.addAllAdditionalListRelations(SpecK.REL_BELONGS_TO_SK.grvSelf());
        assignedKTable.addColumn(0, SpecK.REL_BELONGS_TO_SK.grvSelf(), "Softwarekomponente");

        // Puts the context buttons for the SK relation into whichever accordion pane is last at
        // this point, so this call must stay after addVPOTable above.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecK.REL_BELONGS_TO_SK));

        // A new KT is created with an adapter type and a configuration text area; the true flag is
        // passed through to addFieldStringTextArea.
        getVPOList().setNewVPODialogInitializer(dialog ->
                dialog.addField(SpecKT.ADAPTER_TYPE)
                        .addFieldStringTextArea(SpecKT.ADAPTER_CONFIGURATION_FIELDS, true));
    }

    @Override
    protected void initSearchBar()
    {
        // The superclass search setup runs first. The display title and adapter type are then
        // registered as meta-data fields on that same search bar.
        super.initSearchBar();

        MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(), DataUtils.DISPLAY_TITLE, SpecKT.ADAPTER_TYPE);
    }
}
