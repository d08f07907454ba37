package dialog;

import component.CustomComponent;
import component.DetailsGridPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import util.DataUtils;
import util.MultiLineLabel;

/**
 * Ein benutzerdefinierter Dialog, welcher anstatt von Ergebniswerten Details in ein {@link DetailsGridPane} einträgt.
 *
 *
 * @param <T>
 * @see DialogHelper
 * @see TextInputDialog
 * @see ChoiceDialog
 */
public abstract class DetailsGridPaneDialog<T> extends VBox implements CustomDialog<T>, CustomComponent {

	/**
	 * Ein änderbares Objekt.<br>
	 * Dessen Eigenschaften können verändert werden mit {@link #modify(Object)}.
	 *
	 *
	 * @param <T>
	 *            der Typ des änderbaren Objekts
	 */
	public static interface ObjectModifier<T> {

		/**
		 * Verändere das gegebene Objekt derart, dass es einige Änderungen beinhaltet.
		 *
		 * @param target
		 *            das Zielobjekt, welches modifiziert werden soll
		 */
		public void modify(T target);

	}

	/**
	 * Subclasses supply a fresh result object. Each registered modifier fills it in when OK is
	 * pressed.
	 */
	@FXML
	private Label lblPrompt;
	@FXML
	private DetailsGridPane grdFields;
	@FXML
	private Button btnOK;

	private BooleanBinding okDisableBinding;
	private List<EventHandler<ActionEvent>> cancelEventHandlers;
	private List<ObjectModifier<T>> resultModifiers;

	private T result;

	/** Konstruiert einen neuen leeren {@link DetailsGridPaneDialog}. */
	public DetailsGridPaneDialog() {
		this.loadComponent(DetailsGridPaneDialog.class);

		// Starts as a constant false, so OK stays enabled until a condition is added.
		this.okDisableBinding = new BooleanBinding() {

			@Override
			protected boolean computeValue() {
				return false;
			}

		};
		// The button is bound to okDisableBinding, so addOKDisableCondition must rebind it
		// whenever the binding is replaced.
		this.btnOK.disableProperty().bind(this.okDisableBinding);

		this.cancelEventHandlers = new ArrayList<>();
		this.resultModifiers = new ArrayList<>();
	}

	/**
	 * Konstruiert einen neuen {@link DetailsGridPaneDialog} mit gegebener Dialoganfrage.
	 *
	 * @param promptText
	 *            ein String, welcher die Anfrage darstellt, die der Benutzer beantworten soll
	 */
	public DetailsGridPaneDialog(final String promptText) {
		// this() loads the FXML first, which injects lblPrompt before it is used.
		this();
		this.lblPrompt.setText(promptText);
	}

	/**
	 * Die Nachricht des {@link DetailsGridPaneDialog}s.
	 *
	 * @return die Nachricht des {@link DetailsGridPaneDialog}s
	 */
	public String getPromptText() {
		return this.lblPrompt.getText();
	}

	/**
	 * Setzt die Nachricht des {@link DetailsGridPaneDialog}s.
	 *
	 * @param value
	 *            die Nachricht des {@link DetailsGridPaneDialog}s
	 */
	public void setPromptText(final String value) {
		this.lblPrompt.setText(value);
	}

	@Override
	public Optional<T> getResult() {
		return Optional.ofNullable(this.result);
	}

	/**
	 * Berechnet das Ergebnis des Dialogs auf Basis der vorherigen Interaktion mit diesem Dialog.
	 */
	public void calculateResult() {
		// A new object is built on every call, so earlier results are never modified again. A null
		// return throws NullPointerException and leaves result null.
		this.result = this.createEmptyResultObject();
		Objects.requireNonNull(this.result);

		// Modifiers run in the order they were registered, so a later modifier can overwrite
		// fields set by an earlier one.
		for (final ObjectModifier<T> mod : this.resultModifiers) {
			mod.modify(this.result);
		}
	}

	@FXML
	private void btnOKOnAction(final ActionEvent event) {
		this.calculateResult();

		// The registered handlers run before the window closes, while the dialog's content is
		// still reachable.
		for (final EventHandler<ActionEvent> eventHandler : this.cancelEventHandlers) {
			eventHandler.handle(event);
		}

		((Stage) this.getScene().getWindow()).close();
	}

	/**
	 * Konstruiere ein neues leeres Ergebnisobjekt.<br>
	 * Dieses Ergebnisobjekt sollte zunächst keine besonderen Eigenschaften aufweisen, bevor es angepasst wird.
	 *
	 * @return ein neues leeres Ergebnisobjekt
	 */
	protected abstract T createEmptyResultObject();

	@FXML
	private void btnCancelOnAction(final ActionEvent event) {
		// Clearing result makes getResult() empty after Cancel, even if OK had computed a result
		// before.
		this.result = null;

		for (final EventHandler<ActionEvent> eventHandler : this.cancelEventHandlers) {
			eventHandler.handle(event);
		}

		((Stage) this.getScene().getWindow()).close();
	}

	/**
	 * Füge einen neuen Eintragungspunkt ({@link Node}) zum Inhalt des Dialogs hinzu.
	 *
	 * @param title
	 *            ein String, welcher den Titel des Eintragelements darstellt
	 * @param input
	 *            ein {@link Node}, welcher als Eintragelement diesem Dialog hinzugefügt werden soll
	 * @return dieser {@link DetailsGridPaneDialog}
	 */
	public DetailsGridPaneDialog<T> addInputNode(final String title, final Node input) {
		// DataUtils.requireNonEmpty checks the title before any label is created.
		DataUtils.requireNonEmpty(title);
		final Label label = new MultiLineLabel(title);
		return this.addInputNode(label, input);
	}

	/**
	 * Füge einen neuen Eintragungspunkt ({@link Node}) zum Inhalt des Dialogs hinzu.
	 *
	 * @param label
	 *            ein {@link Node}, welcher den Titel des Eintragelements darstellt
	 * @param input
	 *            ein {@link Node}, welcher als Eintragelement diesem Dialog hinzugefügt werden soll
	 * @return dieser {@link DetailsGridPaneDialog}
	 */
	public DetailsGridPaneDialog<T> addInputNode(final Node label, final Node input) {
		Objects.requireNonNull(label);
		Objects.requireNonNull(input);

		// Disabling the input also greys out its label.
		label.disableProperty().bind(input.disableProperty());

		this.grdFields.getRowConstraints()
				.add(new RowConstraints(Region.USE_COMPUTED_SIZE, Region.USE_COMPUTED_SIZE, Region.USE_COMPUTED_SIZE,
						Priority.NEVER, VPos.CENTER, true));

		// The row index equals the number of row constraints minus one, so each call appends
		// exactly one row. Rows added to the grid by other means would get out of step with this
		// count.
		this.grdFields.add(label, 0, this.grdFields.getRowConstraints().size() - 1);
		this.grdFields.add(input, 1, this.grdFields.getRowConstraints().size() - 1);

		return this;
	}

	/**
	 * Füge den gegebenen neuen boolean zum enabled/disabled Status des OK-Buttons hinzu.<br>
	 * Wenn der gegebene {@link ObservableBooleanValue} {@code true} auf {@code true} gesetzt wird, wird der Zugriff auf
	 * den Ergebniswert verwehrt, indem der OK-Button auf disabled gesetzt wird.<br>
	 * Wenn der Wert auf {@code false} gesetzt wird und die anderen gegebenen Bedingungen ebenfalls {@code false} als
	 * Wert besitzen, wird der OK-Button wieder enabled.
	 *
	 * @param condition
	 *            eine {@link ObservableBooleanValue}, welche den enabled/disabled Status des OK-Buttons im Dialog
	 *            steuert
	 * @return dieser {@link DetailsGridPaneDialog}
	 */
	public DetailsGridPaneDialog<T> addOKDisableCondition(final ObservableBooleanValue condition) {
		Objects.requireNonNull(condition);
		this.btnOK.disableProperty().unbind();
		// Each call adds another term to the OR chain. OK is disabled while any registered
		// condition is true, and conditions cannot be removed.
		this.okDisableBinding = this.okDisableBinding.or(condition);
		this.btnOK.disableProperty().bind(this.okDisableBinding);
		return this;
	}

	/**
	 * Registriere den gegebenen {@link EventHandler} als Cancel-EventHandler.<br>
	 * Der gegebene {@link EventHandler} wird ausgeführt, sobald der Cancel-Button betätigt wurde.
	 *
	 * @param handler
	 *            der {@link EventHandler}, welcher als Cancel-EventHandler registriert werden soll
	 * @return dieser {@link DetailsGridPaneDialog}
	 */
	public DetailsGridPaneDialog<T> addCancelEventHandler(final EventHandler<ActionEvent> handler) {
		// These handlers run when either OK or Cancel is pressed.
		Objects.requireNonNull(handler);
		this.cancelEventHandlers.add(handler);
		return this;
	}

	/**
	 * Füge den gegebenen {@link ObjectModifier} zum Ergebnis des Dialogs hinzu.<br>
	 * Der gegebene {@link ObjectModifier} wird vor dem Schließen des Dialogs aufgerufen, um das Ergebnisobjekt zu
	 * verändern. Dadurch ergibt sich für ihn die Möglichkeit, Änderungen an dem Objekt während der Interaktion
	 * vorzunehmen.
	 *
	 * @param modifier
	 *            der {@link ObjectModifier}, welcher zum Ergebnis des Dialogs hinzugefügt werden soll
	 * @return dieser {@link DetailsGridPaneDialog}
	 */
	public DetailsGridPaneDialog<T> addResultModifier(final ObjectModifier<T> modifier) {
		Objects.requireNonNull(modifier);
		this.resultModifiers.add(modifier);
		return this;
	}

	/**
	 * Das im Dialog verwendete {@link DetailsGridPane}.
	 *
	 * @return das im Dialog verwendete {@link DetailsGridPane}
	 */
	public DetailsGridPane getDetailsGrid() {
		return this.grdFields;
	}

}
