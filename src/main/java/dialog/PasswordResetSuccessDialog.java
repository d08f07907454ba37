package dialog;

import component.CustomComponent;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Informationsdialog über erfolgten Passwort Reset mit Anzeige des neuen Passworts.
 */
public class PasswordResetSuccessDialog extends VBox implements CustomDialog<Void>, CustomComponent {

	@FXML
	private TextField txfNewPassword;

	public PasswordResetSuccessDialog(String newPassword) {
		loadComponent(PasswordResetSuccessDialog.class);
		// txfNewPassword is injected by loadComponent, so it must not be used before that call.
		this.txfNewPassword.setText(newPassword);
	}

	/**
	 * Schließt den Dialog.
	 *
	 * @param event ActionEvent von der OK Schaltfläche.
	 */
	@FXML
	private void btnOKOnAction(ActionEvent event) {
		((Stage)txfNewPassword.getScene().getWindow()).close();
	}

	@Override
	public Optional<Void> getResult() {
		// This dialog only informs the user, so there is never a result.
		return Optional.empty();
	}
}
