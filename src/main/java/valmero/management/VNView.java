/*
 * Builds the user-management screen: a user table with access-right columns, a details box,
 * relation panes and a dialog for creating users. The constructor hands a user catalog to the base
 * view, and initialize then wires the table, the details box and the panes to that catalog's
 * selected item. The save and password-reset actions in the details box call the catalog, and
 * their outcome is reported in dialogs on the view's window. loggedInUserID is created in
 * initialize and feeds a listener that flags when the selected user is the logged-in one, so
 * setLoggedInUserID must not be called before initialize has run.
 */
package valmero.management;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;

import component.CustomComponent;
import component.MetaDataFieldSearchBar;
import component.user.VNDetails;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewVPlanObjectDialog;
import dialog.PasswordResetSuccessDialog;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.VBox;

import model.catalog.VNCatalog;

import queries.data.ObjectClass;
import queries.spec.MetaDataField;
import queries.spec.SpecVN;
import queries.spec.SpecVN.AccessRight;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecVRAM;
import queries.spec.SpecVRBK;

import util.DataUtils;

import static queries.spec.SpecVN.ACCESS_TO_AP;
import static queries.spec.SpecVN.ACCESS_TO_KP;
import static queries.spec.SpecVN.ACCESS_TO_MV;
import static queries.spec.SpecVN.ACCESS_TO_VN;
import static queries.spec.SpecVN.ACCESS_TO_VO;
import static queries.spec.SpecVN.CAN_EDIT_ACCESS_RIGHTS;
import static queries.spec.SpecVN.EMAIL;
import static queries.spec.SpecVN.FIRSTNAME;
import static queries.spec.SpecVN.LASTNAME;
import static queries.spec.SpecVN.PASSWORD;
import static queries.spec.SpecVN.USERNAME;

public class VNView extends VPlanObjectView implements CustomComponent {

    /**
     * Holds the id of the logged-in user. It stays null until initialize creates it, and its value
     * stays 0 until setLoggedInUserID is called.
     */
    private IntegerProperty loggedInUserID;

    public VNView() {
        this(null);
    }

    public VNView(VNCatalog catalog) {
        // A null catalog is replaced by a fresh VNCatalog, so the no-argument constructor still
        // gets a working model.
        super(Optional.ofNullable(catalog).orElse(new VNCatalog()), ObjectClass.VN,
                "Neuer Benutzer", "Benutzer löschen");
    }

    @Override
    protected void initialize() {
        VPlanObjectProperty selectedVN = getViewModelCatalog().selectedItemProperty();

        putUsedObjectsCatalog(SpecVN.REL_BELONGS_TO_VO.grvSelf());
        // The generic id and title columns are dropped, so the username column added next is the
        // main identifier, and the table is sorted by it.
        getVPOList().getObjectTable().removeColumn(SpecVPlanObject.VPLAN_ID);
        getVPOList().getObjectTable().removeColumn(SpecVPlanObject.USERDEF_ID);
        getVPOList().getObjectTable().removeColumn(DataUtils.DISPLAY_TITLE);
        TreeTableColumn<VPlanObjectProperty, ?> usernameColumn = getVPOList().getObjectTable().addColumn(SpecVN.USERNAME);
        usernameColumn.setMinWidth(250);
        getVPOList().getObjectTable().getSortOrder().add(usernameColumn);
        // Groups the three per-area access columns under one parent header, while the VO and VN
        // columns stay top-level.
        TreeTableColumn<VPlanObjectProperty, ?> portalsCol = new TreeTableColumn<>("Bereich");
        portalsCol.getColumns().add(new MetaDataFieldColumn<>(ACCESS_TO_MV, "F+MM 1"));
        portalsCol.getColumns().add(new MetaDataFieldColumn<>(ACCESS_TO_AP, "F+MM 2"));
        portalsCol.getColumns().add(new MetaDataFieldColumn<>(ACCESS_TO_KP, "F+Btr."));
        getVPOList().getObjectTable().getColumns().add(portalsCol);
        getVPOList().getObjectTable().addColumn(ACCESS_TO_VO, "VO");
        getVPOList().getObjectTable().addColumn(ACCESS_TO_VN, "VN");

        // Adds the same six fields that the columns above display to the model's list fields.
        getViewModelCatalog().getModel().addAdditionalListFields(
                ACCESS_TO_MV, ACCESS_TO_AP, ACCESS_TO_KP, USERNAME, ACCESS_TO_VO, ACCESS_TO_VN
        );

        loggedInUserID = new SimpleIntegerProperty();
        VNDetails vbxUserDetails = new VNDetails();
        //Marks whether the selected user is the logged-in user
        selectedVN.addListener((obs, oldVal, newVal) -> vbxUserDetails.showsCurrentUserProperty().set(
                loggedInUserID.get() > 0 && loggedInUserID.get() == Optional.ofNullable(newVal.getTid()).orElse(0)
        ));
        vbxUserDetails.addSaveAction((e) -> {
            Optional<ButtonType> selectedButton = DialogHelper.dialog(
                    Alert.AlertType.CONFIRMATION,
                    "Benutzerinformationen speichern",
                    "Sollen die Änderungen am ausgewählten Nutzer gespeichert werden?",
                    getScene().getWindow()
            );
            // Closing the dialog gives an empty Optional, which is treated like Cancel; any other
            // button goes on to commit the catalog's pending changes.
            if (selectedButton.orElse(ButtonType.CANCEL) == ButtonType.CANCEL) //If button different from "ok" or dialog aborted
                return;
            getViewModelCatalog().commitChanges();
        });

        vbxUserDetails.setPasswordActions((resetEvent) -> {
            // The reset works on the current selection; an empty result means it failed and leads
            // to the error dialog below.
            Optional<String> newPassword = ((VNCatalog) getViewModelCatalog().getModel()).resetPassword(selectedVN);
            if (newPassword.isPresent()) {
                // The success dialog is passed the new password.
                DialogHelper.customDialog(
                        new PasswordResetSuccessDialog(newPassword.get()),
                        "Passwort zurücksetzen",
                        getScene().getWindow()
                );
            } else {
                DialogHelper.dialog(
                        Alert.AlertType.ERROR,
                        "Passwort zurücksetzen",
                        "Zurücksetzen des Passworts fehlgeschlagen!",
                        getScene().getWindow()
                );
            }
        });

        // The details box edits the catalog's details object in both directions and is also bound
        // to the selected user via bindBackup.
        getViewModelCatalog().bindBidirectionalDetailsProperty(vbxUserDetails.userProperty());
        vbxUserDetails.userProperty().bindBackup(selectedVN);
        addDetailsBox("Benutzerinformationen", vbxUserDetails, false);

        // The whole accordion stays disabled while no table row is selected.
        getAccObject().disableProperty().bind(getVPOList().getObjectTable().getSelectionModel().selectedItemProperty().isNull());
        //Automatically disable tables on locking:
        getAccObject().getPanes().addListener((ListChangeListener<TitledPane>) c -> {
            // Each added pane gets its own listener on locked that mirrors the lock state onto the
            // pane's disabled flag. Panes already in the accordion before this listener was
            // registered are not linked.
            while (c.next()) {
                if (c.wasAdded()) {
                    c.getAddedSubList().forEach(ttp -> locked.addListener(
                            (obs, oldValue, newValue) -> ttp.setDisable(newValue)
                    ));
                }
            }
        });

        // Organization membership is edited through the relation that putUsedObjectsCatalog
        // registered above.
        addVPOPAssignCat(SpecVN.REL_BELONGS_TO_VO.grvSelf(), "Zugehörigkeit zu Organisationen",
                "Verfügbare Organisationen", "Zugehörigkeit zu Organisationen");

        // Lists the objects on the other side of the VRAM authorized-users relation, with their
        // parent VO relation loaded for display.
        ReferentialVPlanObjectCatalog authorizedUsersCat =
                new ReferentialVPlanObjectCatalog(SpecVRAM.REL_AUTHORIZED_USERS.grvOther());
        authorizedUsersCat.addAllAdditionalListRelations(SpecVRAM.REL_PARENT_VO.grvSelf());

        addVPOTable(authorizedUsersCat);
        //Add context buttons to the last titled pane
        (DataUtils.getLastItem(getAccObject().getPanes())).setGraphic(getContextButtons(SpecVRAM.REL_PARENT_VO));

        addVPOTable(SpecVRBK.REL_AUTHORIZED_USERS.grvOther());

        // The anonymous subclass builds its input fields in an instance initializer, so each
        // dialog created here gets its own set of controls.
        getVPOList().setNewVPODialogInitializer(dialog -> new NewVPlanObjectDialog(ObjectClass.VN) {
            {
                TextField txfName = new TextField();
                PasswordField pwfPassword = new PasswordField();
                PasswordField pwfRepeatPassword = new PasswordField();
                CheckBox cbxUserTypeMVAP = new CheckBox("FIM+ Metamodell");
                CheckBox cbxUserTypeKP = new CheckBox("FIM+ Betriebsebene");
                CheckBox cbxVerwalter = new CheckBox();
                addInputNode("Benutzername", txfName);
                addInputNode("Passwort", pwfPassword);
                addInputNode("Passwort wiederholen", pwfRepeatPassword);
                addInputNode("Nutzungsrechte\n(Lesezugriff)", new VBox(10, cbxUserTypeMVAP, cbxUserTypeKP));
                addInputNode("Verwalterzugriff", cbxVerwalter);

                // OK stays disabled until a name is entered, the password is non-empty and matches
                // its repeat, and at least one of the two usage boxes is checked.
                addOKDisableCondition(txfName.textProperty().isEmpty());
                addOKDisableCondition(pwfPassword.textProperty().isEmpty());
                addOKDisableCondition(pwfPassword.textProperty().isNotEqualTo(pwfRepeatPassword.textProperty()));
                addOKDisableCondition(Bindings.not(cbxUserTypeMVAP.selectedProperty().or(cbxUserTypeKP.selectedProperty())));
                addCancelEventHandler(event -> {
                    // Cancel resets every input, so the fields do not keep the values of an
                    // aborted entry.
                    txfName.clear();
                    pwfPassword.clear();
                    pwfRepeatPassword.clear();
                    cbxUserTypeMVAP.setSelected(false);
                    cbxUserTypeKP.setSelected(false);
                    cbxVerwalter.setSelected(false);
                });
                // Turns the checkboxes into access rights. Example: only the second box checked
                // gives MV and AP NoAccess, KP Read, and VO and VN NoAccess.
                addResultModifier(u -> {
                    u.setField(USERNAME, txfName.getText());
                    u.setField(PASSWORD, pwfPassword.getText());
                    if (cbxUserTypeMVAP.isSelected()) {
                        // One checkbox controls both MV and AP together.
                        u.setField(ACCESS_TO_MV, AccessRight.Read);
                        u.setField(ACCESS_TO_AP, AccessRight.Read);
                    } else {
                        u.setField(ACCESS_TO_MV, AccessRight.NoAccess);
                        u.setField(ACCESS_TO_AP, AccessRight.NoAccess);
                    }
                    if (cbxUserTypeKP.isSelected()) {
                        u.setField(ACCESS_TO_KP, AccessRight.Read);
                    } else {
                        u.setField(ACCESS_TO_KP, AccessRight.NoAccess);
                    }
                    if (cbxVerwalter.isSelected()) {
                        u.setField(ACCESS_TO_VO, AccessRight.Read);
                        u.setField(ACCESS_TO_VN, AccessRight.Read);
                        // CAN_EDIT_ACCESS_RIGHTS is only written when the admin box is checked;
                        // the else branch leaves it untouched.
                        u.setField(CAN_EDIT_ACCESS_RIGHTS, true);
                    } else {
                        u.setField(ACCESS_TO_VO, AccessRight.NoAccess);
                        u.setField(ACCESS_TO_VN, AccessRight.NoAccess);
                    }
                });
            }
        });

    }

    public void setLoggedInUserID(Integer id) {
        // Passing null to a JavaFX IntegerProperty stores 0, which makes the check in the
        // selection listener false.
        loggedInUserID.setValue(id);
    }

    @Override
    protected void initSearchBar() {
        MetaDataField<?>[] fields = {FIRSTNAME, LASTNAME, EMAIL};
        // Username is passed apart from first name, last name and email as the search bar's main
        // field.
        MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(), USERNAME, fields);
    }

}
