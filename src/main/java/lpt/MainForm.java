/*
 * Builds the main window as a BorderPane whose center switches between a welcome panel and a
 * mode-selection panel, depending on whether a user is logged in. A single loggedInUser property
 * drives the menu items, the login button, the View menu and the overview button, through a change
 * listener and several bindings. The window title is bound to the server's display name, the base
 * title and the active mode's title. Menu handlers connect and log in through the shared
 * QuerySender singleton, keep login data in a config file, and log out when the window is closed.
 * When the server connection drops, a handler offers reconnection and otherwise forces the
 * application to exit.
 */
package lpt;

import adapter.VPlanObjectProperty;

import component.CustomComponent;

import dialog.AMRightsContextDialog;
import dialog.DialogHelper;
import dialog.EditUserDataDialog;
import dialog.LoginDialog;
import dialog.LoginDialog.LoginData;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.binding.When;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import lpt.modes.VPlanModeTransition;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.system.ServerResult;
import queries.system.VPlanObjectQuery;

import sender.QuerySender;
import sender.QuerySenderException;

import util.ComponentUtils;
import util.ConfigFile;
import util.ConfigFile.ConfigKey;
import util.ControlEvent;
import util.EventUtils;
import util.VisibilityHBox;

public class MainForm extends BorderPane implements CustomComponent {
	
	/**
	 * Timeout passed to QuerySender.connect on every login attempt.
	 */
	private static final int DEFAULT_SERVER_TIMEOUT = 10000;
	
	//------------------------------------------------------------------------------------------------------------------------------
	
	private static final String WINDOW_TITLE_BASE = "FIM+ - Verwaltung";
	/**
	 * Path handed to ConfigFile; the same config object is used for saved login data and is also
	 * given to ModeSelection.
	 */
	private static final String CONFIG_FILE_PATH = ".lpt";
	
	/**
	 * Window icons, picked by the suffix of the server display name in the serverTitle listener.
	 */
	private static final Image ICON_PROD = new Image("fimplus-prod.png"),
			ICON_TEST = new Image("fimplus-test.png"),
			ICON_DEV = new Image("fimplus-dev.png");
	
	//------------------------------------------------------------------------------------------------------------------------------
	
	private final Stage ABOUT_BOX = new Stage() {{
		// The instance initializer of this anonymous Stage builds the About dialog once, while
		// MainForm's fields are initialized, and the same stage is reused on every showAndWait.
		VBox vbxContent = new VBox(10);
		vbxContent.setPadding(new Insets(20));
		vbxContent.setAlignment(Pos.TOP_CENTER);
		
		Image imgLogo = new Image("fimplus-prod.png", 70, 70, true, true);
		ImageView imvLogo = new ImageView(imgLogo);
		Label lblVersion = new Label("FIM+ - Verwaltung 1.1.1");
		lblVersion.setFont(new Font("System Bold", 14));
		
		Label lblProductTitle = new Label("Produkt");
		lblProductTitle.setFont(new Font("System Bold", 14));
		Label lblProductInfo = new Label("FIM+ Metamodell der öffentlichen Verwaltung Sachsen für „Strategisches Anforderungsmanagement“");
		lblProductInfo.setTextAlignment(TextAlignment.JUSTIFY);
		lblProductInfo.setWrapText(true);
		
		Label lblLicenseTitle = new Label("Nutzungsrecht");
		lblLicenseTitle.setFont(new Font("System Bold", 14));
		Label lblLicenseInfo = new Label("Musterbehörde Nord (MBN)");
		lblLicenseInfo.setTextAlignment(TextAlignment.JUSTIFY);
		lblLicenseInfo.setWrapText(true);
		
		vbxContent.getChildren().addAll(imvLogo, lblVersion);
		VBox vbxLabels = new VBox(10);
		vbxLabels.getChildren().add(lblProductTitle);
		vbxLabels.getChildren().add(lblProductInfo);
		vbxLabels.getChildren().add(lblLicenseTitle);
		vbxLabels.getChildren().add(lblLicenseInfo);
		vbxContent.getChildren().add(vbxLabels);
		
		Button btnOK = new Button("OK");
		btnOK.setDefaultButton(true);
		ComponentUtils.setFixedWidth(btnOK, 120);
		VBox.setMargin(btnOK, new Insets(20, 0, 0, 0));
		// Here this is the anonymous Stage, so OK closes only the About dialog.
		btnOK.setOnAction(event -> this.close());
		vbxContent.getChildren().add(btnOK);
		
		// initStyle and initModality must be called before the stage is first shown, which running
		// them in the initializer ensures.
		initStyle(StageStyle.UTILITY);
		initModality(Modality.APPLICATION_MODAL);
		setTitle("Über " + WINDOW_TITLE_BASE);
		setScene(new Scene(vbxContent));
		sizeToScene();
		setResizable(false);
	}
	
	// The owner is set lazily because MainForm has no scene or window yet while the field
	// initializer runs; the null check keeps initOwner from being called again after the stage has
	// been shown, where JavaFX would reject it.
	@Override
	public void showAndWait() {
		if (getOwner() == null)
			initOwner(MainForm.this.getScene().getWindow());
		super.showAndWait();
	}
	};
	
	@FXML private MenuBar mnbMainMenu;
	@FXML private MenuItem mitAMContext;
	@FXML private Menu mnuUser;
	@FXML private MenuItem mitLogin;
	@FXML private MenuItem mitLogout;
	@FXML private MenuItem mitEditUserData;
	@FXML private Menu mnuView;
	@FXML private MenuItem mitRefresh;
	@FXML private Menu mnuHelp;
	@FXML private MenuItem mitAbout;
	@FXML private VisibilityHBox vbhAdditionalModes;
	@FXML private Button btnOverview;
	@FXML private VBox vbxWelcomeMessage;
	@FXML private Button btnLogin;
	
	//------------------------------------------------------------------------------------------------------------------------------
	
	private StringProperty title;
	/**
	 * Center content while a user is logged in; it also supplies the additional-mode boxes and the
	 * active mode's title used in the window title.
	 */
	private ModeSelection vbxModeSelection;
	private AMRightsContextDialog amRightsContextDialog;
	private ConfigFile config;
	/**
	 * Current user, null while logged out; its containsNullProperty feeds most of the enabling
	 * logic below.
	 */
	private VPlanObjectProperty loggedInUser;
	
	
	public MainForm() {
		// The @FXML fields are dereferenced right after this call, so it has to come first.
		loadComponent(MainForm.class);
		
		this.title = new SimpleStringProperty(WINDOW_TITLE_BASE);
		
		
		this.config = new ConfigFile(CONFIG_FILE_PATH);
		config.loadQuiet();
		
		this.loggedInUser = new VPlanObjectProperty();
		// Every user change reapplies the layout: a null user shows the welcome panel, a non-null
		// user shows the mode selection.
		loggedInUser.addListener((ChangeListener<VPlanObject>) (obs, oldUser, newUser) -> {
			setDisableContent(loggedInUser.containsNullProperty().get());
		});
		
		
		// The login button is enabled only while no user is logged in.
		this.btnLogin.disableProperty().bind(loggedInUser.containsNullProperty().not());
		
		// The View menu is disabled when logged out or when the mode selection is already the
		// center; the binding recomputes when either the null flag or the center node changes.
		BooleanBinding mnuViewDisable = Bindings.createBooleanBinding(() -> loggedInUser.containsNullProperty().get() || vbxModeSelection.equals(getCenter()),
				loggedInUser.containsNullProperty(), centerProperty());
		this.mnuView.disableProperty().bind(mnuViewDisable);
		// Visibility follows enabling, so the View menu and the overview button disappear instead
		// of greying out.
		this.mnuView.visibleProperty().bind(mnuView.disableProperty().not());
		this.btnOverview.disableProperty().bind(mnuView.disableProperty());
		this.btnOverview.visibleProperty().bind(mnuView.visibleProperty());
		
		// vbxModeSelection
		this.vbxModeSelection = new ModeSelection(config, loggedInUser, this::setCenter);
		setAlignment(vbxModeSelection, Pos.CENTER);
		setMargin(vbxModeSelection, new Insets(20));
		// The extra mode boxes come from the values of ModeSelection's map, in that map's
		// iteration order.
		this.vbhAdditionalModes.getAllChildren().addAll(vbxModeSelection.getAdditionalModeBoxes().values());
		
		// A forwarded copy of the event, re-targeted with copyFor, goes to the mode selection
		// first, which may change the center; the center read afterwards is then told to show the
		// object carried in the event's user data.
		addEventHandler(VPlanModeTransition.SWITCH_VPLAN_MODE, event -> {
			ControlEvent controlEvent = (ControlEvent) event;
			vbxModeSelection.fireEvent(controlEvent.copyFor(controlEvent.getSource(), vbxModeSelection));
			getCenter().fireEvent(new ControlEvent<>((EventUtils.ChangeVPlanObjectViewData) controlEvent.getUserData(), EventUtils.SWITCH_TO_VPLANOBJECT_VIEW));
		});
		// While a view reports unsaved changes the top node is disabled; an event carrying false
		// enables it again.
		addEventHandler(ControlEvent.SET_UNSAVED_CHANGES_LOCK, (ControlEvent<Boolean> event) -> {
			getTop().setDisable(event.getUserData());
		});
		
		
		// A local expression despite the constant-style name, so the separator can be concatenated
		// inside bindings.
		StringExpression TITLE_SEPARATOR = new ReadOnlyStringWrapper(" – ");
		
		// Yields an empty string when the server info is null, so no server prefix appears while
		// disconnected.
		StringExpression serverTitle = Bindings.createStringBinding(() -> Optional.ofNullable(QuerySender.getInstance().serverInfoProperty().get())
				.map(ServerResult.Info::getDisplayName).orElse(""), QuerySender.getInstance().serverInfoProperty());
		
		// For a server named A and an active mode titled B the title is "A – FIM+ - Verwaltung –
		// B"; with no server and no active mode only the base title remains.
		title.bind(new When(serverTitle.isNotEmpty()).then(serverTitle.concat(TITLE_SEPARATOR)).otherwise("")
				.concat(new ReadOnlyStringWrapper(WINDOW_TITLE_BASE))
				.concat(new When(vbxModeSelection.activeModeProperty().isNotNull()).then(TITLE_SEPARATOR.concat(vbxModeSelection.activeTitleProperty())).otherwise("")));
		
		// Replaces the window icon whenever the server name changes; names ending in the
		// production or test suffix pick that icon, and anything else, including the empty string
		// after a disconnect, picks the dev icon.
		serverTitle.addListener((obs, oldValue, newValue) -> {
			List<Image> iconList = ((Stage)getScene().getWindow()).getIcons();
			iconList.clear();
			
			if (newValue != null && newValue.endsWith("Produktiv")) iconList.add(ICON_PROD);
			else if (newValue != null && newValue.endsWith("Test")) iconList.add(ICON_TEST);
			else iconList.add(ICON_DEV);
		});
		
		this.amRightsContextDialog = new AMRightsContextDialog();
		
		// QuerySender calls this when the connection drops; see handleConnectionLost for the
		// outcomes.
		QuerySender.getInstance().setConnectionLostHandler(this::handleConnectionLost);
		
		// Start logged out: welcome panel in the center and only Login enabled in the user menu.
		setDisableContent(true);
		
		// Beim Schließen des Fensters abmelden
		ChangeListener<Window> sceneWindowListener = new ChangeListener<Window>() {
			@Override
			public void changed(ObservableValue<? extends Window> observable, Window oldValue, Window newValue) {
				if (newValue != null) {
					newValue.setOnCloseRequest(event -> mitLogout.fire());
					getScene().windowProperty().removeListener(this);
				}
			}
		};
		ChangeListener<Scene> sceneListener = new ChangeListener<Scene>() {
			@Override
			public void changed(ObservableValue<? extends Scene> obs, Scene o, Scene n) {
				if (n != null) {
					n.windowProperty().addListener(sceneWindowListener);
					sceneProperty().removeListener(this);
				}
			}
		};
		sceneProperty().addListener(sceneListener);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	
	public ConfigFile getConfigFile() {
		return config;
	}
	
	public ReadOnlyStringProperty titleProperty() {
		return title;
	}
	
	/**
	 * True disables the user menu items except Login and shows the welcome panel; false does the
	 * reverse and shows the mode selection.
	 */
	private void setDisableContent(boolean value) {
		mitAMContext.setDisable(value);
		mitLogin.setDisable(!value);
		mitLogout.setDisable(value);
		mitEditUserData.setDisable(value);
		setCenter(value ? vbxWelcomeMessage : vbxModeSelection);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	
	@FXML
	private void mitFile_AMContextOnAction(ActionEvent event) {
		// The owner is set before each edit so the dialog opens over this window; afterwards the
		// Refresh item is fired to reload the center.
		ComponentUtils.initDialogOwner(amRightsContextDialog, this);
		amRightsContextDialog.editAMContext();
		mitRefresh.fire();
	}
	
	@FXML
	private void mitFile_ExitOnAction(ActionEvent event) {
		// Logs out first, so the server session ends before the window closes.
		mitUser_LogoutOnAction(event);
		((Stage)getScene().getWindow()).close();
	}
	
	@FXML
	private void mitUser_LoginOnAction(ActionEvent event) {
		// The loop shows the login dialog, prefilled from the config, until a login succeeds or
		// the dialog is cancelled.
		boolean retryLogin;
		do {
			retryLogin = true;
			
			Optional<LoginData> dialogResult = DialogHelper.customDialog(new LoginDialog(config.getLoginData()), "Login", getScene().getWindow());
			if (!dialogResult.isPresent())
				retryLogin = false;
			else {
				LoginData loginData = dialogResult.get();
				VPlanObject loggedInUser;
				
				try {
					QuerySender.getInstance().connect(loginData.getServer(), DEFAULT_SERVER_TIMEOUT);
				} catch (QuerySenderException e) {
					DialogHelper.dialog(AlertType.ERROR, "Fehler", e.getMessage(), getScene().getWindow());
					// continue jumps to the while test with retryLogin still true, so the dialog
					// is shown again after the error.
					continue;
				}
				
				try {
					loggedInUser = QuerySender.getInstance().login(loginData.getUsername(), loginData.getPassword());
				} catch (QuerySenderException e) {
					DialogHelper.dialog(AlertType.ERROR, "Fehler", e.getMessage(), getScene().getWindow());
					continue;
				}
				
				// With saving chosen the entered data is stored; otherwise only the save flag is
				// set to false before the config is written.
				if (loginData.isSaveData())
					config.setLoginData(loginData);
				else
					config.setProperty(ConfigKey.SAVE_LOGIN_DATA, false);
				
				config.storeQuiet();
				
				retryLogin = false;
				// The user is set last, after the config is stored; the listener then puts the
				// mode selection in the center.
				this.loggedInUser.set(loggedInUser);
			}
		}
		while (retryLogin);
	}
	
	@FXML
	private void mitUser_LogoutOnAction(ActionEvent event) {
		// Clearing the active mode first removes the mode part from the window title before the
		// user is cleared.
		vbxModeSelection.activeModeProperty().set(null);
		loggedInUser.set(null);
		setDisableContent(true);
		QuerySender.getInstance().disconnect();
	}
	
	@FXML
	private void mitUser_EditDataOnAction(ActionEvent event) {
		// On OK only the query fields of the edited user are sent with its TID, and the user is
		// then reloaded from QuerySender so the property matches the server; on a send failure the
		// stack trace is printed and nothing else changes.
		Optional<VPlanObjectProperty> result = DialogHelper.customDialog(
				new EditUserDataDialog(loggedInUser),
				"Nutzerdaten bearbeiten", getScene().getWindow());
		
		if (result.isPresent())
			try {
				QuerySender.getInstance().sendQuery(
						new VPlanObjectQuery.SetDetails(ObjectClass.VN,
								result.get().getTID().intValue(),
								result.get().getOnlyQueryFields()));
				this.loggedInUser.set(QuerySender.getInstance().getUser());
				
				// The refresh event goes to every direct child of this pane, not only the center.
				getChildren().forEach(child -> child.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT)));
			} catch (QuerySenderException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Delegates to the login menu handler with a fresh ActionEvent that keeps the source but has
	 * no target.
	 */
	@FXML private void btnLoginOnAction(ActionEvent event) { mitUser_LoginOnAction(new ActionEvent(event.getSource(), null)); }
	
	
	@FXML
	private void mitRefreshOnAction(ActionEvent event) {
		// Only the current center node receives the refresh event.
		getCenter().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
	}
	
	@FXML
	private void mitAboutOnAction(ActionEvent event) {
		ABOUT_BOX.showAndWait();
	}
	
	@FXML
	private void btnOverviewOnAction(ActionEvent event) {
		// Clearing the active mode and showing the mode selection again also disables the View
		// menu and overview button through their binding.
		vbxModeSelection.activeModeProperty().set(null);
		setDisableContent(false);
	}
	
	/**
	 * Returns true only after a successful reconnect; every other path throws ForcedExitException,
	 * including closing the first dialog or choosing Beenden, a reconnect error that carries a
	 * server result (the session cannot be restored), or declining a retry after an error without
	 * one.
	 */
	private boolean handleConnectionLost() {
		ButtonType btExit = new ButtonType("Beenden", ButtonData.CANCEL_CLOSE);
		
		Optional<ButtonType> dialogResult = DialogHelper.dialog(AlertType.ERROR,
				"Verbindung zum Server verloren",
				"Die Verbindung zum Server wurde verloren. Die Bearbeitung kann erst fortgesetzt werden, wenn wieder eine Verbindung zum Server besteht.\n\n"
						+ "Soll versucht werden, die Verbindung wiederherzustellen? (Schließen des Dialogs führt zum Beenden der Anwendung)",
				getScene().getWindow(), ButtonType.YES, btExit);
		
		if (!dialogResult.filter(Predicate.isEqual(ButtonType.YES)).isPresent())
			throw new Runner.ForcedExitException();
		
		// Verbindung wiederherstellen:
		while (true) {
			try {
				QuerySender.getInstance().reconnect();
				
				return true;
			} catch (QuerySenderException qse) {
				qse.printStackTrace();
				
				if (qse.getResult().isPresent()) {
					DialogHelper.dialog(AlertType.ERROR, "Fehler",
							"Die Sitzung konnte nicht wiederhergestellt werden und die Anwendung muss neugestartet werden!", getScene().getWindow());
					
					throw new Runner.ForcedExitException();
				}
				else {
					Optional<ButtonType> retryDialogResult = DialogHelper.dialog(AlertType.ERROR, "Fehler",
							qse.getMessage() + "\n\nWiederherstellung der Verbindung erneut versuchen?\n(\"Nein\" beendet die Anwendung)",
							getScene().getWindow(), ButtonType.NO, ButtonType.YES);
					
					if (!retryDialogResult.filter(Predicate.isEqual(ButtonType.YES)).isPresent())
						break;
				}
			}
		}
		
		throw new Runner.ForcedExitException();
	}
}
