package lpt;

import adapter.VPlanObjectProperty;

import component.CustomComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import lpt.modes.AANPlanMode;
import lpt.modes.DPlanMode;
import lpt.modes.ImExport;
import lpt.modes.KPlanMode;
import lpt.modes.LPlanMode;
import lpt.modes.MFNIPlanMode;
import lpt.modes.ProductsLicensesRightsManagement;
import lpt.modes.VPlanModeTransition;
import lpt.modes.VPlanModeTransition.VPlanMode;
import lpt.modes.ZPlanMode;

import queries.spec.SpecVN;

import util.ComponentUtils;
import util.ConfigFile;
import util.ControlEvent;
import util.EventUtils.ChangeVPlanObjectViewData;
import util.VisibilityHBox;

/**
 * Lists the available modes as rows of label and button, and locks the whole selection while any
 * mode is active.
 */
public class ModeSelection extends VBox implements CustomComponent {

	public abstract static class Mode {

		/**
		 * The title of this mode.
		 *
		 * @return The title of this mode.
		 */
		public abstract String getModeTitle();

		/**
		 * Gets the title for the window when this mode is active. This defaults to the value returned by {@link ModeSelection.Mode#getModeTitle()}.
		 *
		 * @return The window title for this mode
		 */
		public String getWindowTitle() {
			return getModeTitle();
		}

		/**
		 * Starts this mode and performs any necessary initializations. This method is called when the user clicks on the mode's button. The return value of this method indicates whether the mode was successfully started or if the mode launch should be aborted.
		 *
		 * @return {@code true} if the mode was successfully started, {@code false} if the user's mode action should be aborted
		 */
		protected abstract boolean start();

		/**
		 * Stops this mode and performs any cleanup operations. This method is called when the user wants to exit the mode.
		 *
		 * @throws Exception If this method fails
		 */
		protected abstract void stop() throws Exception;

		private HBox box;

		/**
		 * A boolean property indicating whether this mode is currently disabled. This can be used to disable the mode's button.
		 */
		private BooleanProperty disable = new SimpleBooleanProperty(false);

		/**
		 * An object property indicating the access rights of this mode. This can be automatically reflected in the title of the mode's button.
		 */
		private ObjectProperty<ModeAccess> access = new SimpleObjectProperty<>();

		/**
		 * Gets the boolean property used for disabling this mode's button.
		 *
		 * @return The boolean property for this mode's button
		 */
		public BooleanProperty disableProperty() {
			return disable;
		}

		/**
		 * Gets the current state of the {@link ModeSelection.Mode#disableProperty()}.
		 *
		 * @return The current state of the disable property
		 */
		public boolean isDisable() {
			return disable.get();
		}

		/**
		 * Gets the object property used for reflecting the mode's access rights on the mode's button.
		 *
		 * @return The object property for this mode's button
		 */
		protected ObjectProperty<ModeAccess> accessProperty() {
			return access;
		}

	}

	public enum ModeAccess {

		NoAccess("Kein Zugriff"), Read("Lesen"), Edit("Bearbeiten");

		/**
		 * Starts at Edit and only ever lowers it: a null or NoAccess entry ends the loop with
		 * NoAccess, and Read or ReadOwn lowers it to Read. For example, (Read, NoAccess) gives
		 * NoAccess, and an empty call gives Edit.
		 */
		public static ModeAccess fromAccessRights(SpecVN.AccessRight... accessRight) {
			ModeAccess access = Edit;

			for (SpecVN.AccessRight ar : accessRight) {
				if (ar == null || ar == SpecVN.AccessRight.NoAccess) {
					access = NoAccess;
					break;
				}

				if (ar == SpecVN.AccessRight.Read || ar == SpecVN.AccessRight.ReadOwn) {
					access = Read;
				}
			}

			return access;
		}

		private String text;

		ModeAccess(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			return text;
		}

	}

	/**
	 * Widest of the three access texts plus 20, so a button keeps its width whichever text it
	 * shows.
	 */
	private static final double BUTTON_WIDTH = Math.max(Math.max(ComponentUtils.getStringSize(ModeAccess.NoAccess.getText()), ComponentUtils.getStringSize(ModeAccess.Read.getText())), ComponentUtils.getStringSize(ModeAccess.Edit.getText())) + 20;

	@FXML
	private Label lblNoModes;
	@FXML
	private Label lblPrompt;

	@FXML
	private VBox vbxModes;

	private List<Mode> modes;
	private StringProperty activeTitle;
	private ObjectProperty<Mode> activeMode;
	private Mode preStartedMode;

	private Map<VPlanMode, VisibilityHBox> additionalModeBoxes;

	public ModeSelection(ConfigFile config, VPlanObjectProperty loggedInUser, Consumer<Node> nodeConsumer) {
		loadComponent(ModeSelection.class);

		modes = new ArrayList<>();
		activeMode = new SimpleObjectProperty<>();
		// A failing stop() is only printed, so the switch still happens. A mode already started by
		// its button is not started a second time, while modes set directly on the property, as by
		// the SWITCH_VPLAN_MODE handler, are started here.
		activeMode.addListener((obs, o, n) -> {
			if (o != null) {
				try {
					o.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (n != null && n != preStartedMode) {
				n.start();
			}
		});
		activeTitle = new SimpleStringProperty();
		activeTitle.bind(Bindings.createStringBinding(() -> Optional.ofNullable(activeMode.get()).map(Mode::getWindowTitle).orElse(""), activeMode));
		// While a mode is active, the selection cannot be used to start another one.
		disableProperty().bind(activeMode.isNotNull());

		// Wraps the live child list so that its empty state can drive the "no modes" label.
		ListProperty<Node> enabledModes = new SimpleListProperty<>(vbxModes.getChildren());
		lblNoModes.visibleProperty().bind(enabledModes.emptyProperty());
		lblPrompt.visibleProperty().bind(lblNoModes.visibleProperty().not());

		// Admin Modi
		addMode(new ProductsLicensesRightsManagement(nodeConsumer, loggedInUser), true);
		addMode(new ImExport(nodeConsumer, loggedInUser, config), true);

		// VPlan Modi
		Label lblMVAP = new Label("FIM+ Metamodell Verwaltungsbereiche (ID-Bereiche 1 und 2)");
		lblMVAP.setFont(ComponentUtils.getBoldFont(lblMVAP.getFont()));

		// Stands in for a button column in the header row, which has no button of its own.
		Pane pneButtonPlaceholder = ComponentUtils.getPaddingNode();
		ComponentUtils.setFixedWidth(pneButtonPlaceholder, BUTTON_WIDTH + 30);

		vbxModes.getChildren().add(new HBox(lblMVAP, ComponentUtils.getPaddingNode(), pneButtonPlaceholder));

		// One box for every VPlanMode, including ones with no mode entry.
		additionalModeBoxes = Arrays.stream(VPlanMode.values()).collect(Collectors.toMap(Function.identity(), key -> new VisibilityHBox()));

		// Insertion order sets the order in which these modes are added as rows.
		Map<VPlanMode, Mode> vPlanModes = new LinkedHashMap<>();
		vPlanModes.put(VPlanMode.LPlan, new LPlanMode(nodeConsumer, additionalModeBoxes.get(VPlanMode.LPlan), loggedInUser, config));
		vPlanModes.put(VPlanMode.ZPlan, new ZPlanMode(nodeConsumer, additionalModeBoxes.get(VPlanMode.ZPlan), loggedInUser, config));
		vPlanModes.put(VPlanMode.DPlan, new DPlanMode(nodeConsumer, additionalModeBoxes.get(VPlanMode.DPlan), loggedInUser));
		vPlanModes.put(VPlanMode.MFNIPlan, new MFNIPlanMode(nodeConsumer, additionalModeBoxes.get(VPlanMode.MFNIPlan), loggedInUser));
		vPlanModes.put(VPlanMode.AANPlan, new AANPlanMode(nodeConsumer, additionalModeBoxes.get(VPlanMode.AANPlan), loggedInUser));
		// The seed of true leaves the AND unchanged, so the header is disabled only when all five
		// modes are disabled. KPlan is added after this and does not take part.
		lblMVAP.disableProperty().bind(vPlanModes.values().stream().map(Mode::disableProperty).reduce(BooleanExpression.booleanExpression(new ReadOnlyBooleanWrapper(true)), (a, b) -> a.and(b), (a, b) -> a.and(b)));

		vPlanModes.values().forEach(this::addMode);

		vPlanModes.put(VPlanMode.KPlan, new KPlanMode(nodeConsumer, additionalModeBoxes.get(VPlanMode.KPlan), loggedInUser, config));
		addMode(vPlanModes.get(VPlanMode.KPlan), true);

		// Each extra box is visible only while its own mode is the active one.
		additionalModeBoxes.entrySet().forEach(e -> e.getValue().visibleProperty().bind(activeModeProperty().isEqualTo(vPlanModes.get(e.getKey()))));
		// Switches straight to the target plan's mode, and the listener stops the old mode and
		// starts the new one. A plan with no entry in the map throws.
		addEventHandler(VPlanModeTransition.SWITCH_VPLAN_MODE, (ControlEvent event) -> {
			VPlanMode vPlanMode = VPlanMode.fromPlan(((ChangeVPlanObjectViewData) event.getUserData()).getTargetPlan());
			if (!vPlanModes.containsKey(vPlanMode)) {
				throw new IllegalArgumentException(String.format("VPlanModeTransition.VPlanMode %s wird derzeit nicht unterstützt!", vPlanMode));
			}
			activeModeProperty().set(vPlanModes.get(vPlanMode));
		});
	}

	/**
	 * Rows appear in the order of the calls. The mode's box is replaced on every call, so each
	 * mode should be added once.
	 */
	public void addMode(Mode mode, boolean boldLabel) {
		Objects.requireNonNull(mode);

		modes.add(mode);
		Label lblMode = new Label(mode.getModeTitle());
		if (boldLabel) {
			lblMode.setFont(ComponentUtils.getBoldFont(lblMode.getFont()));
		}

		Button btnMode = new Button();
		// A null access is shown as NoAccess, and matching that text is what disables the button.
		btnMode.textProperty().bind(Bindings.createStringBinding(() -> Optional.ofNullable(mode.accessProperty().get()).orElse(ModeAccess.NoAccess).getText(), mode.accessProperty()));
		ComponentUtils.setFixedWidth(btnMode, BUTTON_WIDTH);
		btnMode.disableProperty().bind(btnMode.textProperty().isEqualTo(ModeAccess.NoAccess.getText()));
		// If start() returns false, the active mode stays as it was. preStartedMode tells the
		// listener the mode is already running, and the finally clears it even if stopping the old
		// mode throws.
		btnMode.setOnAction(event -> {
			if (!mode.start()) {
				return;
			}
			preStartedMode = mode;
			try {
				activeMode.set(mode);
			} finally {
				preStartedMode = null;
			}
		});

		mode.box = new HBox(10, lblMode, ComponentUtils.getPaddingNode(), btnMode);
		mode.box.setAlignment(Pos.CENTER_LEFT);
		mode.box.disableProperty().bind(Bindings.createBooleanBinding(mode::isDisable, mode.disableProperty()));

		vbxModes.getChildren().add(mode.box);
	}

	public void addMode(Mode mode) {
		addMode(mode, false);
	}

	public ObjectProperty<Mode> activeModeProperty() {
		return activeMode;
	}

	public ReadOnlyStringProperty activeTitleProperty() {
		return activeTitle;
	}

	public Map<VPlanMode, VisibilityHBox> getAdditionalModeBoxes() {
		return additionalModeBoxes;
	}

}
