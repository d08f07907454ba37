/*
 * Object view whose class is read from the catalog model and whose new-object button opens
 * GeneralNewVPODialog. A loop shows the dialog and adds the result to the catalog. It then reads
 * any creation error stored on the object and either finishes, reopens the dialog, or resubmits
 * after the user agrees to reactivate a deleted FIM+ ID.
 */
package lpt;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewObjectDialogStrings;
import dialog.NewVPlanObjectDialog;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import model.data.NonNullBackedUpProperty;

import queries.data.ObjectClass;
import queries.system.VPlanObjectResult;

import sender.QuerySenderException;

import util.ComponentUtils;

public class GeneralVPlanObjectView extends VPlanObjectView {
	
	public GeneralVPlanObjectView(VPlanObjectCatalog catalog, ObjectClass objectClass, String newObjectText,
			String deleteObjectText) {
		
		super(catalog, objectClass, newObjectText, deleteObjectText);
		
	}
	
	/* ===================
	 * === ObjectClass ===
	 * =================== */
	
	@Override
	public ObjectClass getObjectClass() {
		
		// The class is read fresh on every call, so a dialog opened later follows catalog changes.
		return ((VPlanObjectCatalog) getViewModelCatalog().getModel()).getObjectClass();
		
	}
	
	/* ==================
	 * === Operations ===
	 * ================== */
	
	@Override
	protected void initialize() {
		
		/* Eventhandler für Schaltfläche zur Erzeugung eines neuen FIM+ Objekts. */
		
		((Button) getVPOList().getNewDeleteBox().getChildren().get(0)).setOnAction((ActionEvent event) -> {
			
			NewVPlanObjectDialog newDialog = new GeneralNewVPODialog(getObjectClass());
			/* Initialisierung des Dialogs durchführen. */
			Optional.ofNullable(getVPOList().getNewVPODialogInitializer())
					.ifPresent(i -> i.apply(newDialog));
			Stage inputStage = DialogHelper.createNewObjectDialog(newDialog,
					NewObjectDialogStrings.fromObjectClass(getObjectClass()), getScene().getWindow());
			// A null dialogStage means the next pass skips the dialog and resends the same object.
			Stage dialogStage = inputStage;
			Optional<VPlanObjectProperty> newObject = Optional.empty();
			/* Eingaben des Benutzers erfassen. */
			while (true) {
				
				/* Nach bestätigter Reaktivierung wird der Dialog nicht erneut angezeigt. */
				if (dialogStage != null) {
					
					dialogStage.showAndWait();
					
					/* Objekt erzeugen. */
					
					/* Daten erfasst? */
					newObject = newDialog.getResult();
					// An empty result means the user cancelled, which ends the loop without adding
					// anything.
					if (!newObject.isPresent()) {
						
						break;
						
					}
					
					/* Kurzbezeichnung überprüfen. */
					if (!ComponentUtils.confirmShortTitleLength(newObject.get().getShortTitle(), getScene().getWindow())) {
						
						// An unconfirmed short title reopens the same dialog with the entered
						// values.
						continue;
						
					}
					
				}
				
				/* Bei initialer Erzeugung: dem ViewModel bekannt machen für Neuübersetzung in lokales Modell. */
				getViewModelCatalog()
						.add(newObject.get());
				/* Query abschicken mittels Common-Operation-Mechanismus. */
				/* VPlanObjectResult.Create zurückerhalten. */
				Optional<VPlanObjectResult.Create> createResult = Optional
						.ofNullable(newObject.get()
								.getField(VPlanObjectCatalog.CREATION_QUERY_SENDER_EXCEPTION))
						.map(QuerySenderException::getResult)
						.filter(Optional::isPresent)
						.map(Optional::get)
						.map(r -> r instanceof VPlanObjectResult.Create ? (VPlanObjectResult.Create) r : null);
				
				// A Create result flagged as a deleted ID means that ID can be reused after
				// reactivation; other failures and non-Create results are handled below.
				if (createResult.filter(VPlanObjectResult.Create::isDeletedVPlanId).isPresent()) {
					
					/* Es existiert ein zur angegebenen ID zugehöriges gelöschtes Objekt, das reaktiviert werden
					 * muss. */
					
					newObject.get().removeField(VPlanObjectCatalog.CREATION_QUERY_SENDER_EXCEPTION);
					
					String prompt = "Die angegebene FIM+ ID wurde zu einem früheren Zeitpunkt bereits an ein Objekt"
							+ " vergeben. Da das Objekt seitdem gelöscht wurde, kann die FIM+ ID nach einer Reaktivierung neu vergeben"
							+ " werden.\n\nSoll die FIM+ ID jetzt reaktiviert werden und für das zu erstellende Objekt vergeben werden?";
					if (DialogHelper
							.dialog(Alert.AlertType.WARNING, "Bestätigung Reaktivierung FIM+ ID", prompt, this.getScene().getWindow(),
									ButtonType.YES, ButtonType.NO)
							.filter(bt -> bt == ButtonType.YES).isPresent()) {
						
						// The object is marked for reactivation and, with dialogStage null, the
						// next pass adds it again without asking the user.
						newObject.get().setField(VPlanObjectCatalog.REACTIVATE_DELETED_VPO, Boolean.valueOf(true));
						dialogStage = null;
						
					} else {
						
						// A refusal shows the dialog again so the ID can be changed.
						dialogStage = inputStage;
						
					}
					
				} else if (!createResult.isPresent()) {
					
					/* Erstellt! */
					break;
					
				} else {
					
					/* Fehlgeschlagen! Fehlermeldung anzeigen und Dialog erneut anzeigen. */
					DialogHelper.dialog(Alert.AlertType.ERROR, "Fehler", createResult.get().getMessage(),
							this.getScene().getWindow());
					// After the error message, the loop reopens the dialog for another attempt.
					dialogStage = inputStage;
					
				}
				
			}
			
		});
		
	}
	
}
