/*
 * A modal login form whose layout comes from FXML through loadComponent, and which is itself the
 * CustomDialog that returns LoginData. OK is enabled only while username, password and server all
 * contain text other than whitespace. OK and Cancel both just close the window; Cancel first
 * clears the fields. getResult then decides from the field contents alone: any empty field means
 * no result, otherwise it returns the trimmed values plus the checkbox state.
 */
package dialog;

import component.CustomComponent;

import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/** Klasse für Modal zum Einloggen an einem Server **/
public class LoginDialog extends VBox implements CustomDialog<LoginDialog.LoginData>, CustomComponent {

    /** Ergebnisobjekt für den Login-Dialog **/
    public static class LoginData {

        /** Benutzername **/
        private String username;

        /** Passwort **/
        private String password;

        /** Adresse des Servers **/
        private String server;

        /** Login-Daten für Autologin abspeichern? **/
        private boolean saveData;

        /**
         * Konstruktor
         * @param username Benutzername (muss gesetzt sein)
         * @param password Passwort (muss gesetzt sein)
         * @param server Adresse des Servers (muss gesetzt sein)
         * @param saveData Login-Daten für Autologin abspeichern?
         */
        public LoginData(String username, String password, String server, boolean saveData) {
            // A null username, password or server throws NullPointerException; empty strings are
            // accepted.
            Objects.requireNonNull(username);
            Objects.requireNonNull(password);
            Objects.requireNonNull(server);
            this.username = username;
            this.password = password;
            this.server = server;
            this.saveData = saveData;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getServer() {
            return server;
        }

        public boolean isSaveData() {
            return saveData;
        }
    }

    @FXML
    private TextField txfUsername;

    @FXML
    private PasswordField pwfPassword;

    @FXML
    private TextField txfServer;

    @FXML
    private CheckBox cbxSaveData;

    @FXML
    private Button btnOK;

    /** Konstruktor: lädt Komponente **/
    public LoginDialog() {
        // The binding below uses the @FXML fields, so it has to come after this load.
        loadComponent(LoginDialog.class);
        // Ok-Knopf nur klickbar, wenn alle Texte nicht leer
        btnOK.disableProperty().bind(
                Bindings.createBooleanBinding(() -> txfUsername.getText().trim().isEmpty() || pwfPassword.getText().trim().isEmpty() || txfServer.getText().trim().isEmpty(),
                        txfUsername.textProperty() ,pwfPassword.textProperty(), txfServer.textProperty()));
    }

    /**
     * Konstruktor mit vorausgefüllten Daten
     * @param initialValue (nicht null) vorausgefüllte Daten
     */
    public LoginDialog(LoginData initialValue) {
        this();
        Objects.requireNonNull(initialValue);
        txfUsername.setText(initialValue.getUsername());
        pwfPassword.setText(initialValue.getPassword());
        txfServer.setText(initialValue.getServer());
        // Focus goes to the first blank field after a filled username. Username "u" with an empty
        // password focuses the password field; with a password set but no server, it focuses the
        // server field. runLater defers the request until after construction, and a blank username
        // requests no focus.
        if (!txfUsername.getText().trim().isEmpty()) {
            if (pwfPassword.getText().trim().isEmpty())
                Platform.runLater(() -> pwfPassword.requestFocus());
            else if (txfServer.getText().trim().isEmpty())
                Platform.runLater(() -> txfServer.requestFocus());
        }
        cbxSaveData.setSelected(initialValue.isSaveData());
    }

    @FXML
    private void btnOKOnAction(ActionEvent event) {
        ((Stage) btnOK.getScene().getWindow()).close();
    }

    @FXML
    private void btnCancelOnAction(ActionEvent event) {
        txfUsername.clear();
        pwfPassword.clear();
        txfServer.clear();
        // Clearing first makes getResult return empty. Closing the window any other way leaves the
        // fields as they are, so a result can still be produced.
        btnOKOnAction(null);
    }

    @Override
    public Optional<LoginData> getResult() {
        // Emptiness is tested on the untrimmed text while the stored values are trimmed, so a
        // server of "  " passes this test and yields an empty server string.
        return !(txfUsername.getText().isEmpty() || pwfPassword.getText().isEmpty() || txfServer.getText().isEmpty()) ?
                Optional.of(new LoginData(txfUsername.getText().trim(), pwfPassword.getText().trim(), txfServer.getText().trim(), cbxSaveData.isSelected()))
                : Optional.<LoginData>empty();
    }

}
