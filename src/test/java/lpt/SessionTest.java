/*
 * Drives MainForm's session handlers (login, logout, user data, context choice, about box and
 * reconnect) through one Session shared by all tests, then checks the window and the server state.
 * Dialogs are answered by handlers handed to Fx.whenShown before the action that opens them,
 * inside one Fx.call, and what the handlers see is gathered into lists that are asserted once the
 * call returns. Each test ends with a logout. Server data made by one test stays for the later
 * ones.
 */
package lpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fimserver.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.SpecVN;
import queries.spec.SpecVN.AccessRight;
import queries.system.UserQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySender;

/** The session jobs of MainForm, run through its own handlers against the stand-in server. */
class SessionTest {

	static Session session;
	static MainForm form;
	/**
	 * The same singleton that Session holds, used for queries straight to the server that bypass
	 * the window.
	 */
	static QuerySender sender = QuerySender.getInstance();

	@BeforeAll
	static void start() throws Exception {
		session = new Session();
		form = session.form;
	}

	/**
	 * Runs after every test, including those that already logged out, so each test starts logged
	 * out.
	 */
	@AfterEach
	void logout() throws Exception {
		session.logout();
	}

	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	static void login(String user, String password) throws Exception {
		session.login(user, password);
	}

	/**
	 * Gives the texts of all buttons under the centre in lookup order. The tests compare whole
	 * lists, so both the order and the count of modes matter.
	 */
	static List<String> modeButtons() {
		return form.getCenter().lookupAll(".button").stream().map(b -> ((Button) b).getText()).collect(Collectors.toList());
	}

	@Test
	void loginShowsTheModesAsTheUserRightsSay() throws Exception {
		login("admin", "fimplus");
		assertInstanceOf(ModeSelection.class, form.getCenter());
		assertEquals(List.of("Bearbeiten", "Bearbeiten", "Bearbeiten", "Bearbeiten", "Bearbeiten", "Bearbeiten", "Bearbeiten",
				"Bearbeiten"), modeButtons());
		assertEquals(Store.DISPLAY_NAME + " – FIM+ - Verwaltung", form.titleProperty().get());
		assertFalse(session.item("mitLogout").isDisable());
		// The user is made while admin is logged in. This user and the rights set next stay on the
		// server for the rest of the run.
		int reader = sender.sendQuery(new UserQuery.Create("leser", "lesen")).getUserId();
		sender.sendQuery(new VPlanObjectQuery.SetDetails(ObjectClass.VN, reader, new VPlanObject()
				.setField(SpecVN.ACCESS_TO_MV, AccessRight.Read).setField(SpecVN.ACCESS_TO_AP, AccessRight.Edit)
				.setField(SpecVN.ACCESS_TO_KP, AccessRight.NoAccess).setField(SpecVN.CAN_EDIT_ACCESS_RIGHTS, false)));
		logout();

		login("leser", "lesen");
		assertEquals(List.of("Kein Zugriff", "Kein Zugriff", "Lesen", "Lesen", "Lesen", "Lesen", "Lesen", "Kein Zugriff"),
				modeButtons());
	}

	@Test
	void wrongPasswordShowsTheServersMessageAndOffersTheDialogAgain() throws Exception {
		List<String> messages = new ArrayList<>();
		Fx.call(() -> {
			// Handler chain: the login dialog gets the wrong password and the error window's text
			// is kept. A second login handler, which cancels, is registered before OK is pressed,
			// so the dialog offered again is closed without a login.
			Fx.whenShown("Login", session.fill("admin", "falsch"));
			Fx.whenShown("Fehler", w -> {
				messages.add(Fx.message(w));
				Fx.whenShown("Login", again -> Fx.press(again, "Abbrechen"));
				Fx.press(w, "OK");
			});
			((Button) form.lookup("#btnLogin")).fire();
			return null;
		});
		assertEquals(List.of("Benutzername oder Passwort ist falsch."), messages);
		// assertSame checks that the welcome box itself is the centre again.
		assertSame(form.lookup("#vbxWelcomeMessage"), form.getCenter());
	}

	@Test
	void logoutEndsTheSession() throws Exception {
		login("admin", "fimplus");
		logout();
		assertSame(form.lookup("#vbxWelcomeMessage"), form.getCenter());
		// Without a session the sender throws instead of querying.
		assertThrows(IllegalStateException.class, () -> sender.sendQuery(new UserQuery.GetCurrent()));
	}

	@Test
	void userDataAndPasswordAreChanged() throws Exception {
		login("admin", "fimplus");
		List<String> messages = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Nutzerdaten bearbeiten", w -> {
				List<Node> fields = new ArrayList<>(w.getScene().getRoot().lookupAll(".text-field"));
				((TextField) fields.get(0)).setText("Erika");
				((TextField) fields.get(2)).setText("erika@example.org");
				// The first call uses a wrong old password and must fail. The second uses the
				// right one and changes the admin password to "geheim". Fields 0 and 2 are first
				// name and email, as the asserts below confirm.
				changePassword(w, "falsch", messages);
				changePassword(w, "fimplus", messages);
				Fx.press(w, "OK");
			});
			session.item("mitEditUserData").fire();
			return null;
		});
		assertEquals(List.of("Ändern des Passworts fehlgeschlagen!", "Passwort wurde erfolgreich geändert."), messages);
		VPlanObject user = sender.getUser();
		assertEquals("Erika", user.getField(SpecVN.FIRSTNAME));
		assertEquals("erika@example.org", user.getField(SpecVN.EMAIL));
		// Puts the admin password back to "fimplus", which every other test logs in with.
		sender.login("admin", "geheim");
		sender.sendQuery(new UserQuery.ChangePassword("geheim", "fimplus"));
	}

	private static void changePassword(Window userData, String oldPassword, List<String> messages) {
		// The entry dialog and the result dialog share a title. The result handler is registered
		// only inside the entry handler, just before OK, so it answers the window that follows.
		Fx.whenShown("Passwort ändern", w -> {
			List<Node> fields = new ArrayList<>(w.getScene().getRoot().lookupAll(".password-field"));
			((TextField) fields.get(0)).setText(oldPassword);
			((TextField) fields.get(1)).setText("geheim");
			((TextField) fields.get(2)).setText("geheim");
			Fx.whenShown("Passwort ändern", result -> {
				messages.add(Fx.message(result));
				Fx.press(result, "OK");
			});
			Fx.press(w, "OK");
		});
		Fx.press(userData, "Ändern");
	}

	@Test
	void amContextIsStoredAndShownAgainButNotOnCancel() throws Exception {
		login("admin", "fimplus");
		int am = sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.AM).setTitle("AM Eins"))).getTid();
		sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.AM).setTitle("AM Zwei")));
		List<Boolean> ticks = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			Fx.call(() -> {
				Fx.whenShown("Auswahl AM-Rechte-Kontext", w -> {
					// CSS and layout run first so the table builds its cells. shown then drops the
					// hidden spare cells.
					w.getScene().getRoot().applyCss();
					w.getScene().getRoot().layout();
					List<CheckBox> boxes = w.getScene().getRoot().lookupAll(".check-box").stream().map(CheckBox.class::cast)
							.filter(SessionTest::shown).collect(Collectors.toList());
					boxes.forEach(b -> ticks.add(b.isSelected()));
					// Trace with two shown boxes. Round one sees [false,false], ticks the first
					// box and presses OK (size 2). Round two sees [true,false], unticks the box
					// but presses "Abbrechen" (size 4). Round three sees [true,false] again and
					// presses OK without changes (size 6). So only "AM Eins" ends up in the
					// context.
					if (ticks.size() < 6)
						boxes.get(0).fire();
					Fx.press(w, ticks.size() == 4 ? "Abbrechen" : "OK");
				});
				session.item("mitAMContext").fire();
				return null;
			});
		assertEquals(List.of(false, false, true, false, true, false), ticks);
		assertEquals(List.of(am), sender.sendQuery(new UserQuery.GetAmContext()).getObjects().stream()
				.map(VPlanObject::getTid).collect(Collectors.toList()));
	}

	/** Whether the node and all its parents are visible (the table's spare cells are not). */
	static boolean shown(Node node) {
		for (Node n = node; n != null; n = n.getParent())
			if (!n.isVisible())
				return false;
		return true;
	}

	@Test
	void aboutBoxAndOverview() throws Exception {
		login("admin", "fimplus");
		List<String> labels = new ArrayList<>();
		List<Node> shown = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Über FIM+ - Verwaltung", w -> {
				w.getScene().getRoot().lookupAll(".label").forEach(l -> labels.add(((Label) l).getText()));
				Fx.press(w, "OK");
			});
			session.item("mitAbout").fire();
			// The listener is added after the about box, so only the mode button's change is
			// counted. One entry shows that the centre was replaced exactly once.
			form.centerProperty().addListener((obs, o, n) -> shown.add(n));
			((Button) form.getCenter().lookupAll(".button").iterator().next()).fire();
			return null;
		});
		assertTrue(labels.contains("Musterbehörde Nord (MBN)"));
		assertFalse(form.getCenter() instanceof ModeSelection);
		assertEquals(1, shown.size());
		Fx.call(() -> {
			((Button) form.lookup("#btnOverview")).fire();
			return null;
		});
		assertInstanceOf(ModeSelection.class, form.getCenter());
	}

	@Test
	void lostConnectionIsRestoredWithTheSessionToken() throws Exception {
		login("admin", "fimplus");
		// Drops the server's side of the connections. The next query on the FX thread opens the
		// lost-connection dialog, and "Ja" must bring back the same admin user without a new
		// login.
		session.server.closeConnections();
		List<String> titles = new ArrayList<>();
		VPlanObject user = Fx.call(() -> {
			Fx.whenShown("Verbindung zum Server verloren", w -> {
				titles.add(((Stage) w).getTitle());
				Fx.press(w, "Ja");
			});
			return sender.getUser();
		});
		assertEquals(List.of("Verbindung zum Server verloren"), titles);
		assertEquals("admin", user.getField(SpecVN.USERNAME));
	}
}
