/*
 * A JavaFX form for one user record that is held in a VPlanObjectProperty. Its text fields and
 * choice boxes are bound to the record's fields, so edits reach the record and record changes
 * reach the controls. A combined access-right box is kept in step with the VO and VN boxes. The
 * save button runs the registered save handlers. The discard button restores the record's backup
 * and then runs the discard handlers. setImmutable locks every control, removes the save/discard
 * bar and runs the registered runners; addGridPane inserts relative to that bar, so grids must be
 * added before setImmutable is called.
 */
package component.user;

import adapter.VPlanObjectProperty;

import com.google.common.collect.Sets;

import component.CustomComponent;
import component.DetailsGridPane;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import queries.spec.SpecVN;
import queries.spec.SpecVN.AccessRight;

import util.ComponentUtils;

public class VNDetails extends VBox implements CustomComponent {

	@FXML
	private TextField txfUsername;
	@FXML
	private TextField txfFirstName;
	@FXML
	private TextField txfLastName;
	@FXML
	private TextField txfEmail;
	@FXML
	private TextField txfPhone;

	@FXML
	private HBox hbxUserType;
	@FXML
	private ChoiceBox<AccessRight> chbAccessToMVAP;
	@FXML
	private ChoiceBox<AccessRight> chbAccessToKP;
	@FXML
	private ChoiceBox<AccessRight> chbAllAccessRights;
	@FXML
	private ChoiceBox<AccessRight> chbAccessToVO;
	@FXML
	private ChoiceBox<AccessRight> chbAccessToVN;
	@FXML
	private CheckBox cbxEditAccessRights;
	@FXML
	private CheckBox cbxSubstitute;

	@FXML
	private HBox hbxSaveDiscardChanges;
	@FXML
	private Button btnSaveChanges;
	@FXML
	private Button btnDiscardChanges;
	@FXML
	private Button btnResetPassword;

	/**
	 * Handlers run in registration order. Each list only grows, because nothing removes entries.
	 */
	private List<Runnable> immutableActions;
	private List<EventHandler<ActionEvent>> saveActions;
	private List<EventHandler<ActionEvent>> discardActions;

	private VPlanObjectProperty user;
	/**
	 * When true, the reset-password button is disabled, and the click handler also ignores clicks.
	 */
	private BooleanProperty showsCurrentUser;

	public VNDetails() {
		// Runs before any use of the @FXML controls below.
		loadComponent(VNDetails.class);

		immutableActions = new LinkedList<>();
		saveActions = new LinkedList<>();
		discardActions = new LinkedList<>();

		user = new VPlanObjectProperty();
		showsCurrentUser = new SimpleBooleanProperty();

		btnResetPassword.setText("Passwort zurücksetzen");
		btnResetPassword.disableProperty().bind(new When(showsCurrentUser).then(true).otherwise(false));

		// Labels each AccessRight constant with its getTitle(). Enum keys are unique, so toMap
		// cannot hit a duplicate key.
		Map<AccessRight, String> accessRightConverterValueMapping = Arrays.stream(AccessRight.values()).collect(Collectors.toMap(Function.identity(), AccessRight::getTitle));
		StringConverter<AccessRight> accessRightConverter = ComponentUtils.createStringConverter(accessRightConverterValueMapping);

		// A copy, so the VN box gets wording of its own for the three own-user rights while every
		// other box keeps the shared labels.
		Map<AccessRight, String> accessRightVNConverterValueMapping = new HashMap<>(accessRightConverterValueMapping);
		accessRightVNConverterValueMapping.replace(AccessRight.ReadOwn, "Eigenen Nutzer lesen");
		accessRightVNConverterValueMapping.replace(AccessRight.EditOwn, "Eigenen Nutzer bearbeiten");
		accessRightVNConverterValueMapping.replace(AccessRight.ReadAllEditOwn, "Alle lesen und eigenen Nutzer bearbeiten");
		StringConverter<AccessRight> accessRightVNConverter = ComponentUtils.createStringConverter(accessRightVNConverterValueMapping);

		// MVAP and KP offer only these three rights and share one list instance.
		ObservableList<AccessRight> portalAccessRight = FXCollections.observableArrayList(AccessRight.NoAccess, AccessRight.Read, AccessRight.Edit);
		chbAccessToMVAP.setItems(portalAccessRight);
		chbAccessToMVAP.setConverter(accessRightConverter);
		chbAccessToKP.setItems(portalAccessRight);
		chbAccessToKP.setConverter(accessRightConverter);

		chbAllAccessRights.setItems(FXCollections.observableArrayList(AccessRight.values()));
		chbAllAccessRights.setConverter(accessRightConverter);
		chbAccessToVO.setItems(FXCollections.observableArrayList(AccessRight.values()));
		chbAccessToVO.setConverter(accessRightConverter);
		chbAccessToVN.setItems(FXCollections.observableArrayList(AccessRight.values()));
		chbAccessToVN.setConverter(accessRightVNConverter);

		// Bound one way, so the username can only change through the record.
		txfUsername.textProperty().bind(user.getProperty(SpecVN.USERNAME));
		txfFirstName.textProperty().bindBidirectional(user.getProperty(SpecVN.FIRSTNAME));
		txfLastName.textProperty().bindBidirectional(user.getProperty(SpecVN.LASTNAME));
		txfEmail.textProperty().bindBidirectional(user.getProperty(SpecVN.EMAIL));
		txfPhone.textProperty().bindBidirectional(user.getProperty(SpecVN.PHONE));

		// Keeps the combined box in sync: if VO and VN hold one distinct value, the combined box
		// shows it; otherwise it is cleared. Example: VO=Read, VN=Edit gives two distinct values,
		// so the combined box becomes null.
		Set<ChoiceBox<AccessRight>> specificAccessRightChbs = Sets.newHashSet(chbAccessToVO, chbAccessToVN);
		ChangeListener<AccessRight> specificAccessRightChanged = (obs, o, n) -> {
			if (specificAccessRightChbs.stream().map(ChoiceBox::getValue).distinct().count() == 1) {
				chbAllAccessRights.setValue(n);
			} else {
				chbAllAccessRights.setValue(null);
			}
		};
		specificAccessRightChbs.forEach(chb -> chb.valueProperty().addListener(specificAccessRightChanged));
		// A null value, set by the mismatch case above, is ignored so that it does not wipe both
		// specific boxes. Pushing a value fires the listener above with equal values, which sets
		// the same value again, so the update does not loop.
		chbAllAccessRights.valueProperty().addListener((obs, o, n) -> {
			if (n != null) {
				specificAccessRightChbs.forEach(chb -> chb.setValue(n));
			}
		});
		
		// The combined box plus the two specific boxes, sized to match each other.
		Set<ChoiceBox<AccessRight>> allAccessRightChbs = Sets.union(Sets.newHashSet(chbAllAccessRights), specificAccessRightChbs);
		allAccessRightChbs.forEach(chb -> chb.setPrefWidth(Region.USE_COMPUTED_SIZE));
		
		// When any box reports a width above its own preferred width, all three get that width, so
		// they line up at the widest. Example: widths 120 and 150 make all three 150.
		Function<ChoiceBox<AccessRight>, ChangeListener<Number>> widthChangeListener = chb -> (obs, o, n) -> {
			if (chb.getPrefWidth() < n.doubleValue()) {
				allAccessRightChbs.forEach(c -> c.setPrefWidth(n.doubleValue()));
			}
		};
		allAccessRightChbs.forEach(chb -> chb.widthProperty().addListener(widthChangeListener.apply(chb)));

		// A single choice writes both the MV and AP rights.
		chbAccessToMVAP.valueProperty().addListener((obs, o, n) -> {
			user.setField(SpecVN.ACCESS_TO_MV, n);
			user.setField(SpecVN.ACCESS_TO_AP, n);
		});
		// Either field changing sets the box. If the record holds different MV and AP values, the
		// box shows whichever changed last.
		ChangeListener<AccessRight> mvapListener = (obs, o, n) -> chbAccessToMVAP.setValue(n);
		user.getProperty(SpecVN.ACCESS_TO_MV).addListener(mvapListener);
		user.getProperty(SpecVN.ACCESS_TO_AP).addListener(mvapListener);

		chbAccessToKP.valueProperty().bindBidirectional(user.getProperty(SpecVN.ACCESS_TO_KP));

		chbAccessToVO.valueProperty().bindBidirectional(user.getProperty(SpecVN.ACCESS_TO_VO));
		chbAccessToVN.valueProperty().bindBidirectional(user.getProperty(SpecVN.ACCESS_TO_VN));

		cbxEditAccessRights.selectedProperty().bindBidirectional(user.getProperty(SpecVN.CAN_EDIT_ACCESS_RIGHTS));
		cbxSubstitute.selectedProperty().bindBidirectional(user.getProperty(SpecVN.CAN_SUBSTITUTE_USER));
	}

	public void addGridPane(DetailsGridPane grid) {
		// Inserts the grid directly before the save/discard bar, so grids stack in the order they
		// are added. After setImmutable the bar is gone, indexOf returns -1, and the insert throws
		// IndexOutOfBoundsException.
		getChildren().add(getChildren().indexOf(hbxSaveDiscardChanges), grid);
	}

	/**
	 * The username field is already bound one way. The combined access box is not disabled here,
	 * but its value is only pushed into the now disabled VO/VN boxes.
	 */
	public void setImmutable() {
		txfUsername.setEditable(false);
		txfFirstName.setEditable(false);
		txfLastName.setEditable(false);
		txfEmail.setEditable(false);
		txfPhone.setEditable(false);

		hbxUserType.setDisable(true);
		chbAccessToMVAP.setDisable(true);
		chbAccessToKP.setDisable(true);

		chbAccessToVO.setDisable(true);
		chbAccessToVN.setDisable(true);

		cbxEditAccessRights.setDisable(true);
		cbxSubstitute.setDisable(true);

		getChildren().remove(hbxSaveDiscardChanges);

		// Runners run after the controls are locked and the bar is removed.
		for (Runnable r : immutableActions) {
			r.run();
		}
	}

	public void addImmutableRunner(Runnable runner) {
		immutableActions.add(runner);
	}

	@FXML
	public void btnSaveChangesOnAction(ActionEvent event) {
		for (EventHandler<ActionEvent> handler : saveActions) {
			handler.handle(event);
		}
	}

	public void addSaveAction(EventHandler<ActionEvent> handler) {
		saveActions.add(handler);
	}

	@FXML
	public void btnDiscardChangesOnAction(ActionEvent event) {
		// Handlers run after the record is restored, so they see the reverted values.
		user.applyBackup();

		for (EventHandler<ActionEvent> handler : discardActions) {
			handler.handle(event);
		}
	}

	public void addDiscardAction(EventHandler<ActionEvent> handler) {
		discardActions.add(handler);
	}

	/**
	 * Replaces any earlier reset action. showsCurrentUser is checked again at click time.
	 */
	public void setPasswordActions(EventHandler<ActionEvent> resetPassword) {
		Objects.requireNonNull(resetPassword);

		btnResetPassword.setOnAction(event -> {
			if (!showsCurrentUser.get()) {
				resetPassword.handle(event);
			}
		});
	}

	public BooleanProperty showsCurrentUserProperty() {
		return showsCurrentUser;
	}

	public VPlanObjectProperty userProperty() {
		return user;
	}
}
