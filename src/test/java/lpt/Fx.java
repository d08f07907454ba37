package lpt;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Runs test code on the JavaFX thread and answers the dialogs that the program shows. */
final class Fx {

	/**
	 * Guarded by the lock of start.
	 */
	private static boolean started;

	private Fx() {
	}

	static synchronized void start() {
		if (!started) {
			// Set before the toolkit starts; the tests compare German texts.
			Locale.setDefault(Locale.GERMAN);
			// Platform.startup throws if called a second time in the JVM, hence the flag.
			Platform.startup(() -> {
			});
			// Keeps the FX runtime alive when the last window closes, so later tests can still use
			// it.
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	/**
	 * Waits up to 60 s; an exception from the task comes back wrapped in ExecutionException.
	 * Called on the FX thread, it would wait for itself until the timeout.
	 */
	static <T> T call(Callable<T> task) throws Exception {
		start();
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(60, TimeUnit.SECONDS);
	}

	/** Once a window titled {@code title} shows, hands it to {@code action}; to be called before what opens it. */
	static void whenShown(String title, Consumer<Window> action) {
		// Requeues itself until a showing stage with that title exists, and keeps polling for as
		// long as none shows.
		Platform.runLater(() -> Window.getWindows().stream()
				.filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()) && w.isShowing()).findFirst()
				.ifPresentOrElse(action, () -> whenShown(title, action)));
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T node(Window window, String selector) {
		// Unchecked cast, so a wrong type fails at the caller; null when nothing matches.
		return (T) window.getScene().getRoot().lookup(selector);
	}

	/** The message of a dialog shown by dialog.DialogHelper. */
	static String message(Window window) {
		// Expects the content to be a Pane whose first child is the Text holding the message.
		return ((Text) ((Pane) ((DialogPane) window.getScene().getRoot()).getContent()).getChildren().get(0)).getText();
	}

	/** Presses the button labelled {@code text} in {@code window}. */
	static void press(Window window, String text) {
		window.getScene().getRoot().lookupAll(".button").stream()
				.filter(b -> b instanceof ButtonBase && text.equals(((Labeled) b).getText())).findFirst()
				.map(Button.class::cast).orElseThrow(() -> new AssertionError("Kein Knopf " + text)).fire();
	}
}
