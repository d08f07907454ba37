/*
 * Builds the view for rights base catalogs: a grid of checkboxes for the granted admin rights and
 * a table of users assigned to the catalog. Admin rights are grouped by the section of their
 * object class's plan, and each group becomes a column of checkboxes. Each checkbox is bound both
 * ways to the GRANTED_RIGHTS property of the selected item, which is replaced by a new AdminRights
 * whenever a box changes. The user table and its selection dialog both show the username and
 * access columns.
 */
package valmero.management;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectCheckBoxAssignmentTable;
import component.vplanobject.VPlanObjectView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import model.catalog.UsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.data.permission.AdminRight;
import queries.data.permission.AdminRights;
import queries.spec.SpecVN;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecVRBK;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;
import util.MultiLineLabel;

public class VRBKView extends VPlanObjectView {

    public VRBKView() {
        this(null);
    }

    public VRBKView(VPlanObjectCatalog catalog) {
        // A null catalog is replaced by a new catalog for the VRBK object class.
        super(Optional.ofNullable(catalog).orElse(new VPlanObjectCatalog(ObjectClass.VRBK)), ObjectClass.VRBK,
                "Neuer Rechte-Basiskatalog", "Rechte-Basiskatalog löschen");
    }

    @Override
    protected void initialize() {
        VPlanObjectProperty selectedVRBK = getViewModelCatalog().selectedItemProperty();

        DetailsGridPane vrbkDetails = getVbxObjectDetails().getDetailsGrid();
        // This property follows the selected item, so the checkboxes bound to it below switch
        // whenever the selection changes.
        ObjectProperty<AdminRights> adminRights = selectedVRBK.getProperty(SpecVRBK.GRANTED_RIGHTS);

        //Sort adminRights in Sections:
        Map<DataUtils.Section, List<AdminRight>> adminRightsBySection = Arrays.stream(AdminRight.values())
                .filter(ar -> !DataUtils.DISABLED_OBJECTCLASSES.contains(ar.objectClass))
                .collect(Collectors.groupingBy(
                        ar -> DataUtils.PLAN_SECTION_MAP.get(ar.objectClass.getPlan()),
                        LinkedHashMap::new, Collectors.toList()
                ));

        //Visualise in View:
        HBox hbxAdminRights = new HBox(20);
        // Rights of disabled object classes are filtered out before grouping. The LinkedHashMap
        // keeps sections in the order they first appear in AdminRight.values(), which is the
        // left-to-right column order here.
        for (Map.Entry<DataUtils.Section, List<AdminRight>> arEntry : adminRightsBySection.entrySet()) {
            Label lblPlan = new MultiLineLabel(arEntry.getKey().getTitle());
            VBox vbxPlan = new VBox(10, lblPlan);
            lblPlan.setFont(ComponentUtils.getBoldFont(lblPlan.getFont()));
            for (AdminRight ar : arEntry.getValue()) {
                CheckBox cbxAR = new CheckBox(ar.name);
                vbxPlan.getChildren().add(cbxAR);
                // The first listener writes checkbox changes into the property and the second
                // writes property changes back to the checkbox. A null rights value leaves the box
                // unchecked.
                CustomBindings.bindBidirectionalMutex(adminRights, cbxAR.selectedProperty(),
                        (ob, ov, nv) -> {
                            // Copies the current set, treating null as empty. Example: with rights
                            // {A} present, checking B gives {A, B}, and unchecking A gives {B}.
                            Set<AdminRight> newARSet = new HashSet<>();
                            if (adminRights.get() != null)
                                newARSet.addAll(adminRights.get().getAdminRightes());
                            if (nv) {//Add adminRight:
                                newARSet.add(ar);
                            } else {//Remove adminRight
                                newARSet.remove(ar);
                            }
                            // A new AdminRights object is set rather than changing the old one, so
                            // the property holds a new reference and reports the change.
                            adminRights.set(new AdminRights(newARSet));
                        },
                        (ob, ov, nv) -> cbxAR.setSelected(nv != null && nv.contains(ar))
                );
            }

            hbxAdminRights.getChildren().add(vbxPlan);
        }
        // The row label is the field's display title.
        vrbkDetails.addRow(new Label(SpecVRBK.GRANTED_RIGHTS.getDisplayTitle()), hbxAdminRights);

        UsedObjectsCatalog authorizedVNCat = new UsedObjectsCatalog(SpecVRBK.REL_AUTHORIZED_USERS.grvSelf());
        // The assignment table edits which users the selected catalog's authorized-users relation
        // points to.
        VPlanObjectCheckBoxAssignmentTable authorizedVNTable = addVPOCheckBoxAssignmentTable(authorizedVNCat);

        //Adjust the columns of both tables:
        Arrays.asList(authorizedVNTable.getVpoTable(), authorizedVNTable.getDialogTable()).forEach(tbl -> {
            // Both the assigned-users table and the dialog table used to pick users get the same
            // columns and username sort, so they look alike.
            tbl.removeColumn(DataUtils.DISPLAY_TITLE);
            tbl.removeColumn(SpecVPlanObject.VPLAN_ID);
            tbl.removeColumn(SpecVPlanObject.USERDEF_ID);
            MetaDataFieldColumn<String> usernameCol = tbl.addColumn(SpecVN.USERNAME);
            usernameCol.setMinWidth(250);
            tbl.getSortOrder().add(usernameCol);
            tbl.addColumn(SpecVN.ACCESS_TO_VO, "VO");
            tbl.addColumn(SpecVN.ACCESS_TO_VN, "VN");
        });
        // Adds the fields shown by the added columns to the catalog's list fields, as VNView does
        // for its own table.
        authorizedVNCat.addAdditionalListFields(SpecVN.USERNAME, SpecVN.ACCESS_TO_VO, SpecVN.ACCESS_TO_VN);
    }

}
