/*
 * Edits the current user's first name, last name and e-mail in a grid form, and separately changes
 * the password through a nested dialog that contacts the server right away. The constructor fills
 * three text fields from the given VPlanObjectProperty and registers them with the base dialog. It
 * also adds a result modifier that copies the user's TID and the current field texts into the
 * result object. The password button shows an anonymous DetailsGridPaneDialog whose result is an
 * (old, new) password pair, sends that pair with QuerySender and reports success or failure in an
 * alert.
 */
package dialog;

import adapter.VPlanObjectProperty;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.apache.commons.lang3.tuple.MutablePair;

import queries.spec.SpecVN;
import queries.system.UserQuery;

import sender.QuerySender;
import sender.QuerySenderException;

/** Dialog, um Benutzerdaten des eigenen Nutzers zu bearbeiten **/
public class EditUserDataDialog extends DetailsGridPaneDialog<VPlanObjectProperty> {
    TextField tfFirstName = new TextField();
    TextField tfLastName = new TextField();
    TextField tfMail = new TextField();
    Button btnChangePassword = new Button();

    /**
     * Kept so the result modifier can copy the user's TID into the edited object.
     */
    VPlanObjectProperty user;

    public EditUserDataDialog(VPlanObjectProperty currentUser) {
        super("Nutzerdaten bearbeiten");

        this.user = currentUser;

        tfFirstName.setText(user.getField(SpecVN.FIRSTNAME));
        tfLastName.setText(user.getField(SpecVN.LASTNAME));
        tfMail.setText(user.getField(SpecVN.EMAIL));
        btnChangePassword.setText("\u00c4ndern");

        addInputNode("Vorname", tfFirstName);
        addInputNode("Nachname", tfLastName);
        addInputNode("E-Mail", tfMail);
        addInputNode("Passwort", btnChangePassword);

        // Only first and last name are guarded; an empty e-mail is accepted.
        addOKDisableCondition(tfFirstName.textProperty().isEmpty());
        addOKDisableCondition(tfLastName.textProperty().isEmpty());

        addResultModifier(o -> {
            o.setTID(user.getTID());
            o.setField(SpecVN.FIRSTNAME, tfFirstName.getText());
            o.setField(SpecVN.LASTNAME, tfLastName.getText());
            o.setField(SpecVN.EMAIL, tfMail.getText());
        });

        // Öffnet einen Dialog zum Ändern des Passworts und sendet die Änderung an den Server
        btnChangePassword.setOnAction(event -> {
            // This runs apart from this form's own OK or cancel: once the nested dialog yields a
            // pair, the change is sent at once, whatever happens to this form later. The owner
            // lookup casts this form's window to Stage, which holds when it is shown through
            // DialogHelper.
            Optional<MutablePair<String, String>> passwords = DialogHelper.customDialog(new DetailsGridPaneDialog<MutablePair<String, String>>("Aktuelles und neues Passwort eingeben") {
                {
                    PasswordField oldPw = new PasswordField();
                    PasswordField newPw = new PasswordField();
                    PasswordField newPw2 = new PasswordField();
                    addInputNode("Aktuelles Passwort", oldPw);
                    addInputNode("Neues Passwort", newPw);
                    addInputNode("Neues Passwort\nwiederholen", newPw2);

                    // OK stays blocked while the two new entries differ (for example "abc" and
                    // "abd") and, by the next condition, while any of the three fields is empty.
                    addOKDisableCondition(newPw.textProperty().isNotEqualTo(newPw2.textProperty()));
                    addOKDisableCondition(oldPw.textProperty().isEmpty().or(newPw.textProperty().isEmpty()).or(newPw2.textProperty().isEmpty()));

                    addCancelEventHandler(cancelEvent -> {
                        oldPw.clear();
                        newPw.clear();
                        newPw2.clear();
                    });

                    addResultModifier(p -> {
                        p.setLeft(oldPw.getText());
                        p.setRight(newPw.getText());
                    });
                }

                @Override
                protected MutablePair<String, String> createEmptyResultObject() {
                    // Both sides start empty and are overwritten by the result modifier with the
                    // old and the new password.
                    return new MutablePair<>("", "");
                }
            }, "Passwort ändern", ((Stage) getScene().getWindow()).getOwner());
            // An empty Optional means the nested dialog gave no result, so nothing is sent.
            if (passwords.isPresent()) {
                try {
                    QuerySender.getInstance().sendQuery(new UserQuery.ChangePassword(passwords.get().left, passwords.get().right));
                    // The alerts use the same owner as the nested dialog: the window that owns
                    // this form's Stage.
                    DialogHelper.dialog(Alert.AlertType.INFORMATION, "Passwort ändern", "Passwort wurde erfolgreich geändert.", ((Stage) getScene().getWindow()).getOwner());
                } catch (QuerySenderException e) {
                    DialogHelper.dialog(Alert.AlertType.ERROR, "Passwort ändern", "Ändern des Passworts fehlgeschlagen!", ((Stage) getScene().getWindow()).getOwner());
                }
            }
        });
    }

    @Override
    protected VPlanObjectProperty createEmptyResultObject() {
        // A fresh object for the base dialog; the result modifier above sets its TID and the three
        // fields.
        return new VPlanObjectProperty();
    }
}
