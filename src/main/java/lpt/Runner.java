/*
 * Starts the JavaFX application: it routes query-sender messages to a logger, installs a global
 * handler for uncaught exceptions, builds the main form in a maximized window and disconnects the
 * query sender on shutdown.
 */
package lpt;

import com.google.common.base.Throwables;

import dialog.DialogHelper;

import java.util.Locale;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import sender.QuerySender;
import sender.QuerySenderException;

import util.ConfigFile.ConfigKey;

public class Runner extends Application {

	private static final int INITIAL_SCENE_WIDTH = 1300;
	private static final int INITIAL_SCENE_HEIGHT = 650;

	public static void main(String[] args) {
		// German is set as the default locale before the application is launched.
		Locale.setDefault(Locale.GERMAN);
		Application.launch(Runner.class, (String[]) null);
	}

	/**
	 * Thrown to end the application; the uncaught-exception handler checks for it as a root cause.
	 */
	public static class ForcedExitException extends RuntimeException {
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		QuerySender.getInstance().setView(new Slf4jQuerySenderView());

		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// If the root cause is this exception, the platform and the JVM are shut down with
			// exit code 1 instead of showing a dialog.
			if (Throwables.getRootCause(e) instanceof ForcedExitException) {
				Platform.exit();
				System.exit(1);
			}

			// The error dialog is shown through runLater because dialogs must run on the JavaFX
			// application thread, while the failing thread may be another.
			Platform.runLater(() -> {
				e.printStackTrace();
				String errorMessage = "Ein Fehler ist aufgetreten! Details sind im Log zu finden.";
				// Only a QuerySenderException has its message shown to the user; other errors get
				// the generic text.
				if (e instanceof QuerySenderException) {
					errorMessage = "Folgender Fehler ist aufgetreten! Details sind im Log zu finden.\n\n" + e.getMessage();
				}

				DialogHelper.dialog(AlertType.ERROR, "Fehler", errorMessage, primaryStage);
			});
		});

		primaryStage.setMaximized(true);
		primaryStage.setMinWidth(INITIAL_SCENE_WIDTH);
		primaryStage.setMinHeight(INITIAL_SCENE_HEIGHT);

		MainForm main = new MainForm();
		// SSL stays on unless the config sets NO_SSL; the default is false.
		if (main.getConfigFile().getProperty(ConfigKey.NO_SSL, false)) {
			QuerySender.getInstance().setUseSSL(false);
		}

		primaryStage.setScene(new Scene(main, INITIAL_SCENE_WIDTH, INITIAL_SCENE_HEIGHT));
		primaryStage.getScene().getStylesheets().add("style.css");
		primaryStage.titleProperty().bind(main.titleProperty());
		primaryStage.getIcons().add(new Image("fimplus-prod.png"));
		primaryStage.show();
	}

	@Override
	public void stop() throws Exception {
		// The query sender is disconnected before the platform's own stop runs.
		QuerySender.getInstance().disconnect();
		super.stop();
	}

}
