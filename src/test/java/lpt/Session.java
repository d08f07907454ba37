package lpt;

import fimserver.FimServer;
import fimserver.Store;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.MetaRelation;
import queries.system.VPlanObjectQuery;

import sender.QuerySender;

/** The program's main window, logged in through its own dialog at a stand-in server started in-process. */
final class Session {

	final FimServer server = new FimServer(Store.seeded());
	final MainForm form;
	final QuerySender sender = QuerySender.getInstance();

	Session() throws Exception {
		// Port 0 lets the system pick a free port; fill reads the bound port back through getPort,
		// so no fixed port is assumed.
		server.start(0);
		form = Fx.call(() -> {
			// This goes on the sender from getInstance before MainForm is built; the static create
			// methods fetch their sender the same way.
			sender.setUseSSL(false);
			MainForm mainForm = new MainForm();
			Stage stage = new Stage();
			stage.setScene(new Scene(mainForm, 1300, 650));
			stage.show();
			return mainForm;
		});
	}

	/**
	 * Searches only the items directly under each menu of the main bar; items inside submenus are
	 * not reached. Throws NoSuchElementException when no item has the id.
	 */
	MenuItem item(String id) {
		return ((MenuBar) form.lookup("#mnbMainMenu")).getMenus().stream().flatMap(m -> m.getItems().stream())
				.filter(i -> id.equals(i.getId())).findFirst().orElseThrow();
	}

	/** Logs in through the login button and the login dialog. */
	void login(String user, String password) throws Exception {
		Fx.call(() -> {
			Fx.whenShown("Login", fill(user, password));
			((Button) form.lookup("#btnLogin")).fire();
			return null;
		});
	}

	/**
	 * Returns a handler for the login window that sets all three fields before pressing OK. The
	 * server field gets the port that start(0) actually bound.
	 */
	Consumer<Window> fill(String user, String password) {
		return w -> {
			((TextField) Fx.node(w, "#txfUsername")).setText(user);
			((TextField) Fx.node(w, "#pwfPassword")).setText(password);
			((TextField) Fx.node(w, "#txfServer")).setText("localhost:" + server.getPort());
			Fx.press(w, "OK");
		};
	}

	/** Opens the mode titled {@code title} from the mode list and returns what the window shows then. */
	Node openMode(String title) throws Exception {
		// Takes the first Button beside the label whose text is exactly the title. Fails if there
		// is no such label or button.
		return Fx.call(() -> {
			Label label = form.getCenter().lookupAll(".label").stream().map(Label.class::cast)
					.filter(l -> title.equals(l.getText())).findFirst().orElseThrow();
			label.getParent().getChildrenUnmodifiable().stream().filter(Button.class::isInstance).map(Button.class::cast)
					.findFirst().orElseThrow().fire();
			return form.getCenter();
		});
	}

	/** Creates {@code object} at the server, with relations given as pairs of relation and partner TID; returns its TID. */
	static int create(VPlanObject object, Object... relations) throws Exception {
		VPlanObjectQuery.Create create = new VPlanObjectQuery.Create(object);
		// Relations come as pairs: an even index holds the MetaRelation, the next index holds the
		// partner TID. For example (REL_TO_L, 12, REL_BASED_ON_FR, 15) adds two relations. An odd
		// count fails on the last index, and wrong types throw ClassCastException.
		for (int i = 0; i < relations.length; i += 2)
			create.addRelation((MetaRelation) relations[i], (Integer) relations[i + 1]);
		// This needs a logged-in sender, because after logout sendQuery throws
		// IllegalStateException.
		return QuerySender.getInstance().sendQuery(create).getTid();
	}

	static int create(ObjectClass objectClass, String title, Object... relations) throws Exception {
		return create(new VPlanObject(objectClass).setTitle(title), relations);
	}

	void logout() throws Exception {
		Fx.call(() -> {
			item("mitLogout").fire();
			return null;
		});
	}

	void stop() throws Exception {
		// Logout runs while the server is still up, and the server is stopped last.
		logout();
		Fx.call(() -> {
			form.getScene().getWindow().hide();
			return null;
		});
		server.stop();
	}
}
