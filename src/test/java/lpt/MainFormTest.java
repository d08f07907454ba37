/*
 * Checks, on a freshly shown main form, the state before anyone logs in: the welcome box fills the
 * centre, the login button and the login menu item are enabled, and logout and edit-user-data
 * items are disabled. Each check runs inside Fx.call, and the stage is closed at the end.
 */
package lpt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainFormTest {

	/**
	 * Menu items are not scene-graph nodes, so lookup cannot reach them; the helper walks every
	 * menu of the main menu bar and matches on the item id, and orElseThrow fails the test when no
	 * item has that id.
	 */
	static MenuItem item(MainForm form, String id) {
		return ((MenuBar) form.lookup("#mnbMainMenu")).getMenus().stream().flatMap(m -> m.getItems().stream())
				.filter(i -> id.equals(i.getId())).findFirst().orElseThrow();
	}

	@Test
	void beforeLoginOnlyTheWelcomeMessageAndLoginAreOpen() throws Exception {
		Fx.call(() -> {
			MainForm form = new MainForm();
			Stage stage = new Stage();
			stage.setScene(new Scene(form));
			stage.show();
			assertSame(form.lookup("#vbxWelcomeMessage"), form.getCenter());
			assertFalse(form.lookup("#btnLogin").isDisabled());
			assertFalse(item(form, "mitLogin").isDisable());
			assertTrue(item(form, "mitLogout").isDisable());
			assertTrue(item(form, "mitEditUserData").isDisable());
			stage.close();
			return null;
		});
	}
}
