package dialog;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ModelCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import component.CustomComponent;
import component.MetaDataFieldSearchBar;
import component.vplanobject.VPlanObjectTreeTableView;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;

import queries.data.VPlanObject;

/**
 * Dialog zum Auswählen eines VPlanObjektes.
 */
public class VPlanObjectSelectionDialog extends VBox implements CustomComponent, CustomDialog<VPlanObjectProperty> {

	@FXML
	private Label lblObjectString;
	@FXML
	private MetaDataFieldSearchBar srbSearch;
	@FXML
	private VPlanObjectTreeTableView tblObjects;
	@FXML
	private Button btnOK;

	private ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> viewCatalog;

	/**
	 * Set only by the OK handler. It separates confirmation from Cancel or closing the window,
	 * which both leave it false.
	 */
	private boolean btnOKPressed;

	public VPlanObjectSelectionDialog(ModelCatalog<VPlanObject, VPlanObjectProperty> catalog, String objectString) {
		// The FXML fields stay null until this call, so everything below depends on it running
		// first.
		loadComponent(VPlanObjectSelectionDialog.class);
		// Erzeuge ViewModel für TreeTableView
		this.viewCatalog = new ViewModelTreeTableView(catalog, tblObjects, new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(tblObjects, catalog);
		// Automatisches Befüllen eines Kind-Katalogs abschalten.
		if (catalog instanceof ChildVPlanObjectCatalog) {
			((ChildVPlanObjectCatalog)catalog).setAutoFill(false);
		}		
		// A null or empty objectString falls back to "Objekte".
		lblObjectString.setText(StringUtils.defaultIfEmpty(objectString, "Objekte"));
		// OK nur aktivieren, wenn ein Objekt ausgewählt ist.
		btnOK.disableProperty().bind(Bindings.isNull(tblObjects.getSelectionModel().selectedItemProperty()));
		// Connects the search bar to the view catalog, not to the raw catalog, so the search works
		// on what the table shows.
		MetaDataFieldSearchBar.setUpVPlanObjectSearchBar(this.viewCatalog, srbSearch);
	}

	/**
	 * Eventhandler der OK-Schaltfläche. Merkt sich die Bestätigung und
	 * schließt den Dialog.
	 * 
	 * @param event ActionEvent der OK-Schaltfläche
	 */
	@FXML
	void btnOKOnAction(ActionEvent event) {
		// Das Ergebnis wird in getResult aus der Tabellenauswahl gelesen.
		this.btnOKPressed = true;
		((Stage) getScene().getWindow()).close();
	}

	/**
	 * Eventhandler der Cancel-Schaltfläche. Schließt den Dialog.
	 * 
	 * @param event ActionEvent der Cancel-Schaltfläche
	 */
	@FXML
    void btnCancelOnAction(ActionEvent event) {
		((Stage) getScene().getWindow()).close();
    }

	/**
	 * Gibt das ausgewählte VPlanObjekt zurück. Wenn Cancel gedrückt wurde, ist das
	 * Ergebnis ein Empty optional.
	 * 
	 * @return ausgewählte VPlanObjekt-Property.
	 */
	@Override
	public Optional<VPlanObjectProperty> getResult() {
		// getSelectedItem() cannot be null here, because OK is disabled while nothing is selected
		// (see the binding in the constructor).
		Optional<VPlanObjectProperty> result = Optional.ofNullable(this.btnOKPressed ? this.tblObjects.getSelectionModel().getSelectedItem().getValue() : null);
		// The flag is reset so that a second call without a new OK returns empty.
		this.btnOKPressed = false;
		return result;
	}

	/**
	 * Gibt die TreeTable zurück
	 * 
	 * @return die TreeTable
	 */
	public VPlanObjectTreeTableView getObjectTable() {
		return this.tblObjects;
	}

	/**
	 * Gibt den ViewCatalog zurück
	 * 
	 * @return den ViewCatalog
	 */
	public ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> getViewModelCatalog() {
		return this.viewCatalog;
	}

	/**
	 * Gibt den standardmäßigen Anzeigetext für die Objekte zurück
	 * 
	 * @return Anzeigetext
	 */
	public String getPromptText() {
		return lblObjectString.getText();
	}

	/**
	 * Weist einen standardmäßigen Anzeigetext für die Objekte zu. Bei einem leeren String wird der default "Objekte" angezeigt
	 * 
	 * @param str Der neue Anzeigetext
	 */
	public void setPromptText(String str) {
		// A null or empty text falls back to "Objekte", the same as in the constructor.
		lblObjectString.setText(StringUtils.defaultIfEmpty(str, "Objekte"));
	}
}
