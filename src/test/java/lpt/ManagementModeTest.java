/*
 * Drives the user-management mode end to end: test data is created directly through the query
 * sender, the tabs' own views are then refreshed, selected and clicked inside Fx.call, and results
 * are checked both on screen and by reading the stored objects back. One static Session serves all
 * tests; each test logs in as admin and opens the mode first, and logs out afterwards, so a test
 * that logs in as another user leaves that user to be logged out. Dialogs are answered by handlers
 * registered with Fx.whenShown before the control that opens them is fired.
 */
package lpt;

import static lpt.Session.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adapter.VPlanObjectProperty;

import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.permission.AdminRight;
import queries.data.permission.AmRightDefinition;
import queries.spec.SpecVN;
import queries.spec.SpecVN.AccessRight;
import queries.spec.SpecVRAM;
import queries.spec.SpecVRBK;
import queries.system.RelationQuery;
import queries.system.UserQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySender;

import util.ComponentUtils;

/** The jobs of the mode "Nutzerverwaltung" (tabs VO, VN, VRBK), run through its own views against the stand-in server. */
class ManagementModeTest {

	/**
	 * Shared by all tests and created once, so objects made by one test stay on the server for the
	 * next; the tests therefore use their own titles and user names to avoid clashing.
	 */
	static Session session;
	TabPane tabs;

	@BeforeAll
	static void start() throws Exception {
		session = new Session();
	}

	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	@BeforeEach
	void open() throws Exception {
		// Every test begins logged in as admin with the mode's tab pane in hand, which tab() and
		// the lock checks index into.
		session.login("admin", "fimplus");
		tabs = (TabPane) session.openMode("Nutzerverwaltung");
	}

	@AfterEach
	void logout() throws Exception {
		session.logout();
	}

	/**
	 * Selects the tab before handing back its view, so the view being driven is the one on screen;
	 * index 0 is the organisation tab, 1 the users tab and 2 the rights base catalogue tab, as the
	 * tests use them.
	 */
	VPlanObjectView tab(int index) throws Exception {
		return Fx.call(() -> {
			tabs.getSelectionModel().select(index);
			return ((VPlanObjectViewTab) tabs.getTabs().get(index)).getVPOView();
		});
	}

	/** The shown rows of {@code table}, each as its title or, for users, its user name. */
	static List<String> rows(TreeTableView<VPlanObjectProperty> table) {
		// Only the top-level children of the root are read, so nested rows are not listed.
		return table.getRoot().getChildren().stream().map(ManagementModeTest::name).collect(Collectors.toList());
	}

	/**
	 * Users are matched by the USERNAME field and every other class by its title, so the same
	 * helper finds user and object rows alike.
	 */
	static String name(TreeItem<VPlanObjectProperty> item) {
		VPlanObject object = item.getValue().get();
		return object.getObjectClass() == ObjectClass.VN ? object.getField(SpecVN.USERNAME) : object.getTitle();
	}

	/**
	 * Selects the first top-level row whose name matches; a missing row throws an AssertionError,
	 * which fails the test with the name in the message.
	 */
	static void select(TreeTableView<VPlanObjectProperty> table, String name) {
		table.getSelectionModel().select(table.getRoot().getChildren().stream().filter(i -> name.equals(name(i)))
				.findFirst().orElseThrow(() -> new AssertionError("Keine Zeile " + name)));
	}

	/**
	 * Buttons are found by their visible text under root; lookupAll also checks root itself, and
	 * when several buttons share a text the first one met is used.
	 */
	static Button button(Node root, String text) {
		return root.lookupAll(".button").stream().map(Button.class::cast).filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("Kein Knopf " + text));
	}

	/**
	 * Reads the object straight from the server through the sender, so assertions check what was
	 * stored rather than what the view shows.
	 */
	static VPlanObject details(ObjectClass objectClass, int tid) throws Exception {
		return session.sender.sendQuery(new VPlanObjectQuery.GetDetails(objectClass, tid)).getObject();
	}

	/** Creates, as test data, a user through the queries the program sends for "Neuer Benutzer". */
	static int user(String name, String password) throws Exception {
		// Creating the account gives the user id; the follow-up SetDetails gives read access to MV
		// and AP and none to KP, the values the later assertions expect to stay unchanged.
		int tid = session.sender.sendQuery(new UserQuery.Create(name, password)).getUserId();
		session.sender.sendQuery(new VPlanObjectQuery.SetDetails(ObjectClass.VN, tid, new VPlanObject()
				.setField(SpecVN.ACCESS_TO_MV, AccessRight.Read).setField(SpecVN.ACCESS_TO_AP, AccessRight.Read)
				.setField(SpecVN.ACCESS_TO_KP, AccessRight.NoAccess)));
		return tid;
	}

	@Test
	void userInformationIsSavedAndThePasswordResetLogsIn() throws Exception {
		// The user is made before the tab is opened, so the refresh below lists it.
		int hans = user("hans", "start");
		VPlanObjectView vn = tab(1);
		TreeTableView<VPlanObjectProperty> table = vn.getVPOList().getObjectTable();
		List<String> passwords = new ArrayList<>();
		// The own account is selected first: the reset button is expected to be disabled for the
		// logged-in user, and that flag is captured before switching to the other user.
		boolean ownResetDisabled = Fx.call(() -> {
			vn.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			select(table, "admin");
			boolean disabled = button(vn, "Passwort zurücksetzen").isDisable();
			select(table, "hans");
			((TextField) vn.lookup("#txfFirstName")).setText("Hans");
			((TextField) vn.lookup("#txfEmail")).setText("hans@example.org");
			// The save confirmation is answered with OK; the handler is registered before
			// Speichern fires, so it waits for the dialog.
			Fx.whenShown("Benutzerinformationen speichern", w -> Fx.press(w, "OK"));
			button(vn, "Speichern").fire();
			// The reset dialog shows the generated password in txfNewPassword; it is copied out
			// before OK so the test can log in with it afterwards.
			Fx.whenShown("Passwort zurücksetzen", w -> {
				passwords.add(((TextField) Fx.node(w, "#txfNewPassword")).getText());
				Fx.press(w, "OK");
			});
			button(vn, "Passwort zurücksetzen").fire();
			return disabled;
		});
		assertTrue(ownResetDisabled);
		VPlanObject stored = details(ObjectClass.VN, hans);
		assertEquals("Hans", stored.getField(SpecVN.FIRSTNAME));
		assertEquals("hans@example.org", stored.getField(SpecVN.EMAIL));
		assertEquals("hans", stored.getField(SpecVN.USERNAME));
		// Exactly one captured password shows the reset dialog opened once and its handler ran.
		assertEquals(1, passwords.size());
		// Logging in with the captured password proves the reset took effect on the server.
		logout();
		session.login("hans", passwords.get(0));
		assertEquals("hans", session.sender.getUser().getField(SpecVN.USERNAME));
	}

	/** The VRAM list inside the organisation tab. */
	static VPlanObjectView vramView(VPlanObjectView vo) {
		// lookupAll includes vo itself when it matches, so vo is excluded to reach the nested VRAM
		// view inside the organisation tab.
		return vo.lookupAll(".split-pane").stream().filter(n -> n instanceof VPlanObjectView && n != vo)
				.map(VPlanObjectView.class::cast).findFirst().orElseThrow();
	}

	/** The titled pane of {@code view} with the title {@code title}. */
	static TitledPane pane(VPlanObjectView view, String title) {
		return view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("Kein Bereich " + title));
	}

	/** The table row showing {@code name} in the window {@code w}, after a layout pass. */
	@SuppressWarnings("unchecked")
	static Node row(Window w, String name) {
		// CSS and layout are applied first so the window's tree-table rows exist as cells; without
		// them a freshly shown dialog may have no row cells to find.
		w.getScene().getRoot().applyCss();
		w.getScene().getRoot().layout();
		// Row cells without a tree item are empty spare rows and are skipped before the name is
		// compared.
		return w.getScene().getRoot().lookupAll(".tree-table-row-cell").stream()
				.filter(r -> ((TreeTableRow<?>) r).getTreeItem() != null
						&& name.equals(name((TreeItem<VPlanObjectProperty>) ((TreeTableRow<?>) r).getTreeItem())))
				.findFirst().orElseThrow(() -> new AssertionError("Keine Zeile " + name));
	}

	/** Selects, in the row for {@code name} of a rights table, the radio button {@code index} (F, K, N, R: 3 each). */
	static void right(Window w, String name, int index) {
		((RadioButton) new ArrayList<>(row(w, name).lookupAll(".radio-button")).get(index)).fire();
	}

	/** Ticks the row for {@code name} in the check box assignment dialog {@code w}. */
	static void tick(Window w, String name) {
		((CheckBox) row(w, name).lookup(".check-box")).fire();
	}

	@Test
	void rightsPerCommunicationModelAreStoredAndUsersOfTheOrganisationAuthorised() throws Exception {
		// The two AM objects are what the add dialog must offer; the first user is put into the
		// organisation, the second is not, so only the first may be authorised later.
		int org = create(new VPlanObject(ObjectClass.VO).setTitle("Org Rechte"));
		create(new VPlanObject(ObjectClass.AM).setTitle("AM Eins"));
		create(new VPlanObject(ObjectClass.AM).setTitle("AM Zwei"));
		int ute = user("ute", "u");
		user("udo", "u");
		session.sender.sendQuery(new RelationQuery.Add(SpecVN.REL_BELONGS_TO_VO.grvSelf().concrete(ute), org));
		VPlanObjectView vo = tab(0);
		VPlanObjectView vram = vramView(vo);
		List<List<String>> offered = new ArrayList<>();
		Fx.call(() -> {
			vo.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			select(vo.getVPOList().getObjectTable(), "Org Rechte");
			// The third text field of the dialog takes the new model's title; the test depends on
			// that field order.
			Fx.whenShown("Neue Rechte-Kommunikationsmodelle anlegen", w -> {
				List<Node> fields = new ArrayList<>(w.getScene().getRoot().lookupAll(".text-field"));
				((TextField) fields.get(2)).setText("Rechte A");
				Fx.press(w, "OK");
			});
			button(vram.getVPOList(), "Neue Rechte-Kommunikationsmodelle").fire();
			select(vram.getVPOList().getObjectTable(), "Rechte A");
			// The edit dialog opens the add dialog in turn, so its handler is registered inside
			// the outer one before the add button is pressed.
			Fx.whenShown("Rechtedefinition bearbeiten", w -> {
				Fx.whenShown("Kommunikationsmodell hinzufügen", add -> {
					VPlanObjectTreeTableView amTable = Fx.node(add, "#tblObjects");
					// The first entry of offered records which AM objects the add dialog listed.
					offered.add(rows(amTable));
					select(amTable, "AM Eins");
					Fx.press(add, "OK");
				});
				Fx.press(w, "Kommunikationsmodell hinzufügen");
				// With three buttons per group in the order F, K, N, R, index 4 is the second K
				// button, stored as KL; for AM Eins index 0 is the first F button (FB) and index
				// 10 the second R button (RL).
				right(w, "Default-Rechte", 4);
				right(w, "AM Eins", 0);
				right(w, "AM Eins", 10);
				Fx.press(w, "Speichern");
			});
			// After saving, the Rechtedefinition pane's table is read as the second entry of
			// offered.
			button(pane(vram, "Rechtedefinition").getContent(), "Bearbeiten").fire();
			offered.add(rows((VPlanObjectTreeTableView) pane(vram, "Rechtedefinition").getContent().lookup(".tree-table-view")));
			return null;
		});
		// Both AM objects were offered at first, and afterwards the definition shows the default
		// row and the one added model.
		assertEquals(List.of(List.of("AM Eins", "AM Zwei"), List.of("Default-Rechte", "AM Eins")), offered);
		int vramTid = Fx.call(() -> vram.getViewModelCatalog().getSelectedItemValue().getTid());
		VPlanObject stored = details(ObjectClass.VRAM, vramTid);
		// The default right holds only KL, and the per-model map has one entry, under key AM-1,
		// holding FB and RL, matching the buttons chosen above.
		assertEquals(Set.of(AmRightDefinition.KL), stored.getField(SpecVRAM.DEFAULT_RIGHT).getAmRightDefinitions());
		assertEquals(Map.of("AM-1", Set.of(AmRightDefinition.FB, AmRightDefinition.RL)),
				stored.getField(SpecVRAM.PER_AM_RIGHT).getPerAmRight().entrySet().stream()
						.collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getAmRightDefinitions())));
		List<String> shown = Fx.call(() -> {
			Fx.whenShown("Rechtedefinition bearbeiten", w -> {
				// A model already in the definition is expected to be offered no more, so this
				// dialog is only read and then cancelled.
				Fx.whenShown("Kommunikationsmodell hinzufügen", add -> {
					offered.add(rows(Fx.node(add, "#tblObjects")));
					Fx.press(add, "Abbrechen");
				});
				Fx.press(w, "Kommunikationsmodell hinzufügen");
				// The added model is selected in the edit dialog and deleted before saving, which
				// must empty the per-model rights.
				select((VPlanObjectTreeTableView) w.getScene().getRoot().lookup(".tree-table-view"), "AM Eins");
				Fx.press(w, "Kommunikationsmodell löschen");
				Fx.press(w, "Speichern");
			});
			button(pane(vram, "Rechtedefinition").getContent(), "Bearbeiten").fire();
			// The user picker is expected to list only members of the organisation, so the second
			// user, who does not belong to it, must not appear.
			Fx.whenShown("Auswahl Berechtigte Nutzer", w -> {
				VPlanObjectTreeTableView users = (VPlanObjectTreeTableView) w.getScene().getRoot().lookup(".tree-table-view");
				offered.add(rows(users));
				tick(w, "ute");
				Fx.press(w, "OK");
			});
			button(pane(vram, "Berechtigte Nutzer").getContent(), "Bearbeiten").fire();
			offered.add(rows((VPlanObjectTreeTableView) pane(vram, "Berechtigte Nutzer").getContent().lookup(".tree-table-view")));
			return rows((VPlanObjectTreeTableView) pane(vram, "Rechtedefinition").getContent().lookup(".tree-table-view"));
		});
		// Entries 2 to 4 of offered are the add dialog after AM Eins was added, the user picker,
		// and the authorised-users pane after ticking.
		assertEquals(List.of(List.of("AM Zwei"), List.of("ute"), List.of("ute")), offered.subList(2, 5));
		assertEquals(List.of("Default-Rechte"), shown);
		// Deleting the model in the dialog leaves the stored per-model map empty.
		assertEquals(Map.of(), details(ObjectClass.VRAM, vramTid).getField(SpecVRAM.PER_AM_RIGHT).getPerAmRight());
	}

	@Test
	void unsavedOrganisationChangesLockTheOtherTabsAndTheMenuUntilSaved() throws Exception {
		int org = create(new VPlanObject(ObjectClass.VO).setTitle("Org Alt"));
		VPlanObjectView vo = tab(0);
		List<Boolean> locks = Fx.call(() -> {
			vo.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			select(vo.getVPOList().getObjectTable(), "Org Alt");
			((TextField) vo.getVbxObjectDetails().lookup("#txfTitle")).setText("Org Neu");
			// Editing the title must lock the users tab, the catalogue tab and the main menu at
			// the top of the form; the three flags are read before saving and again after.
			List<Boolean> disabled = new ArrayList<>(List.of(tabs.getTabs().get(1).isDisable(),
					tabs.getTabs().get(2).isDisable(), session.form.getTop().isDisable()));
			Fx.whenShown("Objektdetails speichern (Organisation)", w -> Fx.press(w, "OK"));
			button(vo.getVbxObjectDetails(), "Speichern").fire();
			disabled.addAll(List.of(tabs.getTabs().get(1).isDisable(), tabs.getTabs().get(2).isDisable(),
					session.form.getTop().isDisable()));
			return disabled;
		});
		// The first three flags are the locks while unsaved and the last three the state after
		// saving.
		assertEquals(List.of(true, true, true, false, false, false), locks);
		// tabs not opened yet are not shown as empty
		assertEquals(List.of("Nutzer", "Rechte-Basiskataloge"),
				Fx.call(() -> List.of(tabs.getTabs().get(1).getText(), tabs.getTabs().get(2).getText())));
		// The new title is stored on the server, not only shown.
		assertEquals("Org Neu", details(ObjectClass.VO, org).getTitle());
	}

	@Test
	void adminRightsAndAuthorisedUsersTakeEffectAtTheNextLogin() throws Exception {
		int vrbk = create(new VPlanObject(ObjectClass.VRBK).setTitle("Leistungen"));
		user("vera", "v");
		VPlanObjectView view = tab(2);
		List<String> assigned = Fx.call(() -> {
			view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			select(view.getVPOList().getObjectTable(), "Leistungen");
			// Exactly the check boxes labelled L* and LR* are fired, which the stored
			// GRANTED_RIGHTS set must reflect as L and LR.
			view.getVbxObjectDetails().lookupAll(".check-box").stream().map(CheckBox.class::cast)
					.filter(c -> c.getText().equals("L*") || c.getText().equals("LR*")).forEach(CheckBox::fire);
			Fx.whenShown("Objektdetails speichern (Rechte-Basiskatalog)", w -> Fx.press(w, "OK"));
			button(view.getVbxObjectDetails(), "Speichern").fire();
			Fx.whenShown("Auswahl Berechtigte Nutzer", w -> {
				tick(w, "vera");
				Fx.press(w, "OK");
			});
			// The pane's content node is kept so its table can be read after the picker dialog
			// closes.
			Node users = pane(view, "Berechtigte Nutzer").getContent();
			button(users, "Bearbeiten").fire();
			return rows((VPlanObjectTreeTableView) users.lookup(".tree-table-view"));
		});
		assertEquals(Set.of(AdminRight.L, AdminRight.LR), details(ObjectClass.VRBK, vrbk).getField(SpecVRBK.GRANTED_RIGHTS)
				.getAdminRightes());
		assertEquals(List.of("vera"), assigned);
		logout();
		session.login("vera", "v");
		// The new user's admin rights come through the login, so the authorisation applies only to
		// sessions started after it.
		assertEquals(Set.of(AdminRight.L, AdminRight.LR),
				session.sender.getUser().getField(QuerySender.USER_ADMIN_RIGHTS).getAdminRightes());
	}

	@Test
	void organisationIsContextForItsUsersUntilRemoved() throws Exception {
		// Only the first user joins the organisation, so the filtered user list must show that one
		// alone.
		int org = create(new VPlanObject(ObjectClass.VO).setTitle("Org Kontext"));
		int kai = user("kai", "k");
		user("kim", "k");
		session.sender.sendQuery(new RelationQuery.Add(SpecVN.REL_BELONGS_TO_VO.grvSelf().concrete(kai), org));
		VPlanObjectView vo = tab(0);
		VPlanObjectView vn = Fx.call(() -> ((VPlanObjectViewTab) tabs.getTabs().get(1)).getVPOView());
		List<Object> seen = Fx.call(() -> {
			vo.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			select(vo.getVPOList().getObjectTable(), "Org Kontext");
			// The row's context menu is taken from the row cell in the main window; its first
			// entry is the submenu offering the object as context for other classes.
			Menu forClasses = (Menu) ((TreeTableRow<?>) row(session.form.getScene().getWindow(), "Org Kontext")).getContextMenu().getItems().get(0);
			List<Object> shown = new ArrayList<>(List.of(forClasses.getText(),
					forClasses.getItems().stream().map(MenuItem::getText).collect(Collectors.toList())));
			((Menu) forClasses.getItems().get(0)).getItems().get(0).fire();
			// Firing the first class entry is expected to switch to tab index 1 and filter the
			// user list to the organisation's members, with the count label reading one object.
			shown.addAll(List.of(tabs.getSelectionModel().getSelectedIndex(),
					rows(vn.getVPOList().getObjectTable()), ((Label) vn.lookup("#lblNumObjects")).getText()));
			// Removing the context must bring back the full user list, checked as containing admin
			// and both new users.
			button(vn.getVPOList().getContextBox(), "Entfernen").fire();
			shown.add(rows(vn.getVPOList().getObjectTable()).containsAll(List.of("admin", "kai", "kim")));
			return shown;
		});
		assertEquals(List.of("Kontextobjekt für", List.of("Nutzer"), 1, List.of("kai"), "(1 Objekt)", true), seen);
	}

	@Test
	void userJoinsOrganisationsAndSeesTheRightsAuthorisingIt() throws Exception {
		int org = create(new VPlanObject(ObjectClass.VO).setTitle("Org Lea"));
		// The rights model is created with the organisation as parent, then the new user is
		// authorised on both the rights model and the catalogue, so the user view should show
		// both.
		int vram = session.sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.VRAM).setTitle("Rechte Lea"))
				.addRelation(SpecVRAM.REL_PARENT_VO, org)).getTid();
		int vrbk = create(new VPlanObject(ObjectClass.VRBK).setTitle("Katalog Lea"));
		int lea = user("lea", "l");
		session.sender.sendQuery(new RelationQuery.Add(SpecVRAM.REL_AUTHORIZED_USERS.grvSelf().concrete(vram), lea));
		session.sender.sendQuery(new RelationQuery.Add(SpecVRBK.REL_AUTHORIZED_USERS.grvSelf().concrete(vrbk), lea));
		VPlanObjectView vn = tab(1);
		List<List<String>> shown = Fx.call(() -> {
			vn.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			select(vn.getVPOList().getObjectTable(), "lea");
			// The assignment box for membership holds an assignable and an assigned table; adding
			// the organisation moves it to the assigned one.
			Node box = vn.getAssignmentBox(SpecVN.REL_BELONGS_TO_VO.grvSelf());
			select((VPlanObjectTreeTableView) box.lookup("#tblAssignable"), "Org Lea");
			button(box, "Hinzufügen").fire();
			return List.of(rows((VPlanObjectTreeTableView) box.lookup("#tblAssigned")),
					rows(vn.getReverseMetaRelationTable(SpecVRAM.REL_AUTHORIZED_USERS.grvOther())),
					rows(vn.getReverseMetaRelationTable(SpecVRBK.REL_AUTHORIZED_USERS.grvOther())));
		});
		assertEquals(List.of(List.of("Org Lea"), List.of("Rechte Lea"), List.of("Katalog Lea")), shown);
		// The membership is read back through a relation query to prove the Hinzufügen button
		// stored it.
		assertEquals(List.of(org), session.sender.sendQuery(new RelationQuery.List(SpecVN.REL_BELONGS_TO_VO.grvSelf().concrete(lea)))
				.getObjects().stream().map(VPlanObject::getTid).collect(Collectors.toList()));
	}

	@Test
	void userNamesWithNumbersAreListedInTheOrderOfTheNumbers() throws Exception {
		user("pruefer100", "p");
		user("pruefer19", "p");
		VPlanObjectView vn = tab(1);
		List<String> names = Fx.call(() -> {
			vn.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			return rows(vn.getVPOList().getObjectTable());
		});
		// With a plain text sort the name ending in 100 would come first; the check expects
		// numeric order, 19 before 100.
		assertTrue(names.indexOf("pruefer19") < names.indexOf("pruefer100"), names.toString());
	}

	@Test
	void newUserWithATakenNameChangesNothing() throws Exception {
		// The existing user's rights are read afterwards to show that a second create with the
		// same name overwrote nothing.
		int ina = user("ina", "i");
		VPlanObjectView vn = tab(1);
		Fx.call(() -> {
			Fx.whenShown("Neuen Nutzer anlegen", w -> {
				List<TextField> fields = w.getScene().getRoot().lookupAll(".text-field").stream().map(TextField.class::cast)
						.collect(Collectors.toList());
				fields.get(0).setText("ina");
				fields.get(1).setText("anders");
				fields.get(2).setText("anders");
				// Every check box in the dialog is ticked, so any right written by mistake would
				// show up in the stored fields.
				new ArrayList<>(w.getScene().getRoot().lookupAll(".check-box")).forEach(b -> ((CheckBox) b).setSelected(true));
				Fx.press(w, "OK");
			});
			button(vn, "Neuer Benutzer").fire();
			return null;
		});
		VPlanObject stored = details(ObjectClass.VN, ina);
		assertEquals(AccessRight.Read, stored.getField(SpecVN.ACCESS_TO_MV));
		assertEquals(AccessRight.NoAccess, stored.getField(SpecVN.ACCESS_TO_KP));
		// CAN_EDIT_ACCESS_RIGHTS was never set, so it must still read null.
		assertEquals(null, stored.getField(SpecVN.CAN_EDIT_ACCESS_RIGHTS));
		// The name appears once, so no duplicate row was added, and the old password still logs
		// in.
		assertEquals(1, Fx.call(() -> rows(vn.getVPOList().getObjectTable())).stream().filter("ina"::equals).count());
		logout();
		session.login("ina", "i");
		assertEquals("ina", session.sender.getUser().getField(SpecVN.USERNAME));
	}

	@Test
	void newUserNeedsTwoEqualPasswordsAndGetsTheRightsChosen() throws Exception {
		VPlanObjectView vn = tab(1);
		List<Boolean> okDisabled = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Neuen Nutzer anlegen", w -> {
				List<TextField> fields = w.getScene().getRoot().lookupAll(".text-field").stream().map(TextField.class::cast)
						.collect(Collectors.toList());
				List<CheckBox> boxes = w.getScene().getRoot().lookupAll(".check-box").stream().map(CheckBox.class::cast)
						.collect(Collectors.toList());
				fields.get(0).setText("erika");
				fields.get(1).setText("geheim");
				// The passwords differ by one letter at first, so OK must be disabled, and become
				// enabled once they match.
				fields.get(2).setText("geheimm");
				boxes.get(0).setSelected(true);
				okDisabled.add(button(w.getScene().getRoot(), "OK").isDisable());
				fields.get(2).setText("geheim");
				okDisabled.add(button(w.getScene().getRoot(), "OK").isDisable());
				Fx.press(w, "OK");
			});
			button(vn, "Neuer Benutzer").fire();
			return null;
		});
		assertEquals(List.of(true, false), okDisabled);
		TreeTableView<VPlanObjectProperty> table = vn.getVPOList().getObjectTable();
		assertTrue(Fx.call(() -> rows(table)).contains("erika"));
		int tid = Fx.call(() -> {
			select(table, "erika");
			return vn.getViewModelCatalog().getSelectedItemValue().getTid();
		});
		VPlanObject erika = details(ObjectClass.VN, tid);
		assertEquals("erika", erika.getField(SpecVN.USERNAME));
		assertEquals(AccessRight.Read, erika.getField(SpecVN.ACCESS_TO_MV));
		assertEquals(AccessRight.NoAccess, erika.getField(SpecVN.ACCESS_TO_KP));
		assertEquals(AccessRight.NoAccess, erika.getField(SpecVN.ACCESS_TO_VO));
		logout();
		session.login("erika", "geheim");
		// After logging in as the new user, the centre's button labels show the access the user
		// got: read access for the five middle entries and none for the first two and the last.
		assertEquals(List.of("Kein Zugriff", "Kein Zugriff", "Lesen", "Lesen", "Lesen", "Lesen", "Lesen", "Kein Zugriff"),
				Fx.call(() -> session.form.getCenter().lookupAll(".button").stream().map(b -> ((Button) b).getText())
						.collect(Collectors.toList())));
	}
}
