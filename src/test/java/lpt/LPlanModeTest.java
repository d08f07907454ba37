/*
 * Drives the "Leistungsebene" mode through its JavaFX views. Each test builds its objects directly
 * on the server through the session, opens a tab with view, acts through buttons, menus and
 * dialogs, and then checks both the scene and the relations stored on the server. Every scene
 * access goes through Fx.call. Each dialog is answered by a handler that Fx.whenShown registers
 * before the action that opens the dialog. The static session and tabs are shared by all tests and
 * never cleared, so each test uses its own titles and finds rows by title rather than by position.
 */
package lpt;

import static lpt.Session.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adapter.VPlanObjectProperty;

import component.ContextButtons;
import component.RefObjectBox;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

import dialog.VPlanObjectSelectionDialog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.permission.AdminRight;
import queries.data.permission.AdminRights;
import queries.data.permission.AmRight;
import queries.data.permission.AmRightDefinition;
import queries.spec.MetaRelation;
import queries.spec.SpecL;
import queries.spec.SpecLRE;
import queries.spec.SpecLRIE;
import queries.spec.SpecP;
import queries.spec.SpecVN;
import queries.spec.SpecVN.AccessRight;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecVRAM;
import queries.spec.SpecVRBK;
import queries.spec.SpecVRE;
import queries.spec.SpecVRIE;
import queries.system.RelationQuery;
import queries.system.UserQuery;
import queries.system.VPlanObjectQuery;

import util.DataUtils;
import util.TreeItemIterator;

/** The jobs of the mode "Leistungsebene", run through its own views against the stand-in server. */
class LPlanModeTest {

	/**
	 * Tab order of the mode's TabPane: view uses indexOf on this list as the tab index, so the
	 * list must follow that order. A class not listed gives -1, and the tab lookup then throws
	 * IndexOutOfBoundsException. The context-menu test also expects its submenus to follow this
	 * order, without the first entry.
	 */
	static final List<ObjectClass> TABS = List.of(ObjectClass.L, ObjectClass.LR, ObjectClass.LRI, ObjectClass.VR,
			ObjectClass.VRI, ObjectClass.PF, ObjectClass.LA, ObjectClass.P);

	/**
	 * Logged-in session shared by all tests; start sets it up once and stop ends it.
	 */
	static Session session;
	/**
	 * Reassigned each time the mode is opened, as the rights test does for both logins, so the
	 * helpers always work on the TabPane of the current login.
	 */
	static TabPane tabs;

	@BeforeAll
	static void start() throws Exception {
		session = new Session();
		session.login("admin", "fimplus");
		tabs = (TabPane) session.openMode("Leistungsebene");
		/* the L relations need the AM right FB on the L: a VRAM grants it by default to the admin */
		int vram = create(new VPlanObject(ObjectClass.VRAM).setTitle("Fachlich")
				.setField(SpecVRAM.DEFAULT_RIGHT, new AmRight(AmRightDefinition.FB)));
		relate(SpecVRAM.REL_PARENT_VO, vram, create(ObjectClass.VO, "Musterbehörde"));
		// The VRAM's relations can only be added after create has returned its tid, and the second
		// one uses the logged-in user's tid, so this step has to follow the login above.
		relate(SpecVRAM.REL_AUTHORIZED_USERS, vram, session.sender.getUser().getTid());
	}

	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	/** Selects the tab of {@code oc} and returns its view with a fresh list. */
	static VPlanObjectView view(ObjectClass oc) throws Exception {
		// Selecting the tab and firing the "mitRefresh" item happen in one call, so the returned
		// view already lists objects created since the tab was last shown. Example:
		// view(ObjectClass.VR) selects index 3 and returns the view of the fourth tab.
		return Fx.call(() -> {
			tabs.getSelectionModel().select(TABS.indexOf(oc));
			session.item("mitRefresh").fire();
			return ((VPlanObjectViewTab) tabs.getTabs().get(TABS.indexOf(oc))).getVPOView();
		});
	}

	static void relate(MetaRelation relation, int self, int other) throws Exception {
		// The relation's own side is made concrete for self, and other is added as its partner.
		// Example: relate(SpecLRE.REL_PARENT_LR, lre, lr) gives the LRE the LR as its parent.
		session.sender.sendQuery(new RelationQuery.Add(relation.grvSelf().concrete(self), other));
	}

	static VPlanObject details(ObjectClass oc, int tid) throws Exception {
		// Reads the object back from the server, not from the scene, so a test can check what a UI
		// action actually stored.
		return session.sender.sendQuery(new VPlanObjectQuery.GetDetails(oc, tid)).getObject();
	}

	/**
	 * Flattens the table's tree into a list by walking it from the root with TreeItemIterator. A
	 * table without a root gives an empty list instead of an exception. Callers filter this list
	 * by title, so with duplicate titles the first item found wins.
	 */
	static List<TreeItem<VPlanObjectProperty>> items(TreeTableView<VPlanObjectProperty> table) {
		List<TreeItem<VPlanObjectProperty>> items = new ArrayList<>();
		if (table.getRoot() != null)
			new TreeItemIterator<>(table.getRoot(), true).forEachRemaining(items::add);
		return items;
	}

	static List<String> titles(TreeTableView<VPlanObjectProperty> table) throws Exception {
		return Fx.call(() -> items(table).stream().map(i -> i.getValue().getTitle()).collect(Collectors.toList()));
	}

	/** Selects the row titled {@code title} in the list of {@code view}. */
	static void select(VPlanObjectView view, String title) throws Exception {
		Fx.call(() -> {
			TreeTableView<VPlanObjectProperty> table = view.getVPOList().getObjectTable();
			// Picks the first item with a matching title. A missing title fails the test with an
			// AssertionError that names the row, rather than with a bare NoSuchElementException.
			table.getSelectionModel().select(items(table).stream().filter(i -> title.equals(i.getValue().getTitle()))
					.findFirst().orElseThrow(() -> new AssertionError("Keine Zeile " + title)));
			return null;
		});
	}

	/** The object listed under {@code title} in {@code view}. */
	static VPlanObject row(VPlanObjectView view, String title) throws Exception {
		// Returns the object held by the matching tree item, so its tid and IDs are the ones the
		// view holds.
		return Fx.call(() -> items(view.getVPOList().getObjectTable()).stream().map(i -> i.getValue().get())
				.filter(o -> title.equals(o.getTitle())).findFirst().orElseThrow(() -> new AssertionError("Keine Zeile " + title)));
	}

	/** Double-clicks the row titled {@code title} in {@code view} and returns the details window it opens. */
	static Stage openDetails(VPlanObjectView view, String title) throws Exception {
		// The row has to be selected first, because the row cell is found below by its selected
		// state, not by its title.
		select(view, title);
		return Fx.call(() -> {
			// CSS and layout are applied so that the table's row cells exist and reflect the new
			// selection before lookupAll searches them; without this no selected cell may be found
			// and orElseThrow fails.
			view.applyCss();
			view.layout();
			Node row = view.getVPOList().getObjectTable().lookupAll(".tree-table-row-cell").stream()
					.filter(r -> ((TreeTableRow<?>) r).isSelected()).findFirst().orElseThrow();
			// A synthetic primary-button click with a click count of 2, primary button down and
			// still since press, fired on the selected row so that the table treats it as a
			// double-click.
			row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false,
					false, true, false, false, true, false, false, null));
			// After the double-click the details box sits in the opened window, so its scene's
			// window is that details window; the caller has to close it.
			return (Stage) view.getVbxObjectDetails().getScene().getWindow();
		});
	}

	/** The node shown in the details pane titled {@code title} of {@code view}. */
	@SuppressWarnings("unchecked")
	static <T extends Node> T pane(VPlanObjectView view, String title) throws Exception {
		return Fx.call(() -> {
			Node content = view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst()
					.orElseThrow(() -> new AssertionError("Kein Bereich " + title)).getContent();
			// Some panes wrap their VBox in a ScrollPane, which is unwrapped first.
			if (content instanceof ScrollPane)
				content = ((ScrollPane) content).getContent();
			// The component is the VBox's first child. The cast to T is unchecked, so a wrong type
			// only fails with ClassCastException where the caller uses the result.
			return (T) ((VBox) content).getChildren().get(0);
		});
	}

	/** Adds the object titled {@code title} through the "Hinzufügen" button and dialog of {@code table}. */
	static void assign(VPlanObjectAssignmentTreeTable table, String title) throws Exception {
		Fx.call(() -> {
			// Registered before the add button fires so that it is in place when the selection
			// dialog opens. It selects the first candidate with the title, fails if there is none,
			// and confirms with OK.
			Fx.whenShown("Objekt hinzufügen", w -> {
				TreeTableView<VPlanObjectProperty> candidates = ((VPlanObjectSelectionDialog) w.getScene().getRoot())
						.getObjectTable();
				candidates.getSelectionModel().select(items(candidates).stream()
						.filter(i -> title.equals(i.getValue().getTitle())).findFirst().orElseThrow());
				Fx.press(w, "OK");
			});
			table.getBtnAdd().fire();
			return null;
		});
	}

	static List<String> partners(MetaRelation relation, MetaRelation.Position position, int tid) throws Exception {
		// The title is requested as an extra field so that each returned object carries it.
		// Example: partners(SpecLRIE.REL_ASSIGNED_L, Position.Other, l) gives the titles of the
		// LRIEs that point at l.
		return session.sender.sendQuery(new RelationQuery.List(relation.grv(position).concrete(tid))
				.addAdditionalFields(SpecVPlanObject.TITLE)).getObjects().stream().map(VPlanObject::getTitle)
				.collect(Collectors.toList());
	}

	static Button button(Node parent, String text) {
		// Searches parent and its descendants for the style class "button" and takes the first
		// node whose text matches. A missing button fails with an AssertionError that names it.
		return parent.lookupAll(".button").stream().map(Button.class::cast).filter(b -> text.equals(b.getText()))
				.findFirst().orElseThrow(() -> new AssertionError("Kein Knopf " + text));
	}

	static List<TextField> textFields(Window window) {
		// Lookup order decides the indexes, and the dialog helpers address fields by index in this
		// list, so they depend on each dialog's layout.
		return window.getScene().getRoot().lookupAll(".text-field").stream().map(TextField.class::cast)
				.collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- generic jobs (L tab)

	@Test
	void listSearchAndSelectShowTheObjectsAndTheirDetails() throws Exception {
		// The search term "wohngeld" must leave only "Wohngeld beantragen", so the test expects
		// matching regardless of case. The search action is called directly with a null event.
		int wohngeld = create(new VPlanObject(ObjectClass.L).setTitle("Wohngeld beantragen").setUserdefID("W-1")
				.setShortTitle("Wohngeld"));
		create(ObjectClass.L, "Elterngeld beantragen");
		VPlanObjectView l = view(ObjectClass.L);
		TreeTableView<VPlanObjectProperty> table = l.getVPOList().getObjectTable();
		assertTrue(titles(table).containsAll(List.of("Wohngeld beantragen", "Elterngeld beantragen")));

		Fx.call(() -> {
			l.getVPOList().getSearchBar().setSearchTerm("wohngeld");
			l.getVPOList().getSearchBar().getSearchAction().handle(null);
			return null;
		});
		assertEquals(List.of("Wohngeld beantragen"), titles(table));

		select(l, "Wohngeld beantragen");
		VPlanObject shown = Fx.call(() -> l.getVbxObjectDetails().vPlanObjectProperty().get());
		// Selecting the row fills the details box. Its object must carry the vplanID the server
		// reports for the created tid, plus the userdef ID and the short title set on creation.
		assertEquals(details(ObjectClass.L, wohngeld).getVplanID(), shown.getVplanID());
		assertEquals("W-1", shown.getUserdefID());
		assertEquals("Wohngeld", shown.getShortTitle());
		Fx.call(() -> {
			// The search is reset because later tests reuse this view and its search bar.
			l.getVPOList().getSearchBar().reset();
			return null;
		});
		assertTrue(titles(table).contains("Elterngeld beantragen"));
	}

	/** Presses "Neue Leistung" and fills the new-object dialog with an ID, a Kennung and a title. */
	static void newL(VPlanObjectView l, String id, String title, List<String> messages) throws Exception {
		// Registered before "Neue Leistung" fires. The handler records whether OK is disabled
		// while every field is still empty, then fills field 0, field 2 and field 4. Example: the
		// title "Kindergeld beantragen" gives the Kennung "K-Kindergeld beantragen".
		Fx.call(() -> {
			Fx.whenShown("Neue Leistung anlegen", w -> {
				List<TextField> fields = textFields(w);
				messages.add("OK gesperrt: " + button(w.getScene().getRoot(), "OK").isDisabled());
				fields.get(0).setText(id);
				fields.get(2).setText("K-" + title);
				fields.get(4).setText(title);
				Fx.press(w, "OK");
			});
			button(l, "Neue Leistung").fire();
			return null;
		});
	}

	/**
	 * With an empty ID the dialog still creates the object. The only message is that OK was
	 * disabled before any field was filled, and the new row carries the Kennung as its userdef ID.
	 */
	@Test
	void newObjectDialogCreatesTheObjectAndRefusesAnEmptyTitle() throws Exception {
		VPlanObjectView l = view(ObjectClass.L);
		List<String> messages = new ArrayList<>();
		newL(l, "", "Kindergeld beantragen", messages);
		assertEquals(List.of("OK gesperrt: true"), messages);
		assertEquals("K-Kindergeld beantragen", row(l, "Kindergeld beantragen").getUserdefID());
	}

	@Test
	void newObjectWithTheIdOfADeletedObjectIsReactivatedAndADuplicateIdShowsTheError() throws Exception {
		// The object with vplanID "L-90" is deleted at once, so its ID belongs to a deleted
		// object, while "L-91" stays in use by "Belegt".
		int deleted = create(new VPlanObject(ObjectClass.L).setVplanID("L-90").setTitle("Alt"));
		session.sender.sendQuery(new VPlanObjectQuery.Delete(ObjectClass.L, deleted));
		create(new VPlanObject(ObjectClass.L).setVplanID("L-91").setTitle("Belegt"));
		VPlanObjectView l = view(ObjectClass.L);
		List<String> messages = new ArrayList<>();
		// The reactivation confirmation is answered with "Ja" by a handler registered ahead of
		// newL. Entering "90" then yields the row "Reaktiviert" with the deleted object's vplanID
		// "L-90".
		Fx.call(() -> {
			Fx.whenShown("Bestätigung Reaktivierung FIM+ ID", w -> Fx.press(w, "Ja"));
			return null;
		});
		newL(l, "90", "Reaktiviert", messages);
		assertEquals("L-90", row(l, "Reaktiviert").getVplanID());

		Fx.call(() -> {
			// For the duplicate ID "91" the error handler stores the message and arms a handler
			// that cancels the new-object dialog when it shows again, and only then presses OK.
			// messages already holds the two "OK gesperrt" entries, so the error text ends up as
			// the last element.
			Fx.whenShown("Fehler", w -> {
				messages.add(Fx.message(w));
				Fx.whenShown("Neue Leistung anlegen", again -> Fx.press(again, "Abbrechen"));
				Fx.press(w, "OK");
			});
			return null;
		});
		newL(l, "91", "Doppelt", messages);
		assertEquals("Die FIM+ ID L-91 ist bereits vergeben.", messages.get(messages.size() - 1));
		assertFalse(titles(l.getVPOList().getObjectTable()).contains("Doppelt"));
	}

	/**
	 * Editing the title and userdef ID must lock the view, the second tab and the form's top area.
	 * Saving through the confirmation writes both values to the server and lifts all three locks.
	 */
	@Test
	void changesLockTheOtherTabsUntilTheyAreSaved() throws Exception {
		int tid = create(new VPlanObject(ObjectClass.L).setTitle("Hund anmelden").setUserdefID("H-1"));
		VPlanObjectView l = view(ObjectClass.L);
		select(l, "Hund anmelden");
		List<Boolean> locks = Fx.call(() -> {
			((TextField) l.getVbxObjectDetails().lookup("#txfTitle")).setText("Hund anmelden (Steuer)");
			((TextField) l.getVbxObjectDetails().lookup("#txfUserdefID")).setText("H-2");
			return List.of(l.lockedProperty().get(), tabs.getTabs().get(1).isDisable(), session.form.getTop().isDisable());
		});
		assertEquals(List.of(true, true, true), locks);
		Fx.call(() -> {
			Fx.whenShown("Objektdetails speichern (Leistung)", w -> Fx.press(w, "OK"));
			button(l.getVbxObjectDetails(), "Speichern").fire();
			return null;
		});
		assertEquals(List.of("Hund anmelden (Steuer)", "H-2"), List.of(details(ObjectClass.L, tid).getTitle(),
				details(ObjectClass.L, tid).getUserdefID()));
		assertEquals(List.of(false, false, false), Fx.call(() -> List.of(l.lockedProperty().get(),
				tabs.getTabs().get(1).isDisable(), session.form.getTop().isDisable())));
		// Exactly one row starts with "Hund anmelden", so after saving the list shows the renamed
		// object in place of the old one instead of an extra row.
		assertEquals(List.of("Hund anmelden (Steuer)"), titles(l.getVPOList().getObjectTable()).stream()
				.filter(t -> t.startsWith("Hund anmelden")).collect(Collectors.toList()));
	}

	/**
	 * An unused object needs only the confirmation. "Register Nord" has "Eintrag Nord" as a child
	 * via REL_PARENT_LR, so its dialog lists that user. Labels and row vplanIDs are collected into
	 * usage before OK. Afterwards the register is gone and a server search no longer finds the
	 * LRE.
	 */
	@Test
	void deleteAsksFirstAndForcedDeleteRemovesMandatoryDependants() throws Exception {
		create(ObjectClass.L, "Unbenutzt");
		int lr = create(ObjectClass.LR, "Register Nord");
		int lre = create(new VPlanObject(ObjectClass.LRE).setTitle("Eintrag Nord"));
		relate(SpecLRE.REL_PARENT_LR, lre, lr);
		// Read from the server beforehand, because the delete dialog shows the dependent objects
		// by vplanID.
		String lreId = details(ObjectClass.LRE, lre).getVplanID();
		VPlanObjectView l = view(ObjectClass.L);
		select(l, "Unbenutzt");
		Fx.call(() -> {
			Fx.whenShown("Objekt löschen", w -> Fx.press(w, "OK"));
			button(l, "Leistung löschen").fire();
			return null;
		});
		assertFalse(titles(l.getVPOList().getObjectTable()).contains("Unbenutzt"));

		VPlanObjectView registers = view(ObjectClass.LR);
		select(registers, "Register Nord");
		List<String> usage = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Objekt löschen", w -> {
				w.getScene().getRoot().lookupAll(".label").forEach(n -> usage.add(((Label) n).getText()));
				w.getScene().getRoot().lookupAll(".tree-table-view").forEach(t -> items((TreeTableView<VPlanObjectProperty>) t)
						.forEach(i -> usage.add(i.getValue().get().getVplanID())));
				Fx.press(w, "OK");
			});
			button(registers, "Leistungsregister löschen").fire();
			return null;
		});
		assertTrue(usage.contains(lreId));
		assertTrue(usage.contains("Das Objekt \"Register Nord\" wird von den folgenden Objekten in den jeweils angegebenen"
				+ " Beziehungen verwendet:"), usage.toString());
		assertFalse(titles(registers.getVPOList().getObjectTable()).contains("Register Nord"));
		assertTrue(session.sender.sendQuery(new VPlanObjectQuery.Search(ObjectClass.LRE)).getObjects().stream()
				.noneMatch(o -> o.getTid() == lre));
	}

	@Test
	void doubleClickOpensTheDetailsWindow() throws Exception {
		create(ObjectClass.L, "Fischereischein");
		VPlanObjectView l = view(ObjectClass.L);
		Stage window = openDetails(l, "Fischereischein");
		assertEquals("FIM+ Informationen: Fischereischein", Fx.call(() -> window.getTitle() + ": "
				+ ((TextField) window.getScene().getRoot().lookup("#txfTitle")).getText()));
		Fx.call(() -> {
			window.close();
			return null;
		});
	}

	@Test
	void contextObjectsFilterTheTabOfTheRelatedClass() throws Exception {
		// One LRE under "Register Pass" and one PF are related to "Reisepass", next to an
		// unrelated LR and PF. A context filter therefore shows one row, and removing it shows
		// both.
		int l = create(ObjectClass.L, "Reisepass");
		int lr = create(ObjectClass.LR, "Register Pass");
		create(ObjectClass.LR, "Register Leer");
		int lre = create(ObjectClass.LRE, "Pass beantragen");
		relate(SpecLRE.REL_PARENT_LR, lre, lr);
		relate(SpecL.REL_ASSIGNED_LRE, l, lre);
		relate(SpecL.REL_ASSIGNED_PF, l, create(ObjectClass.PF, "Inneres"));
		create(ObjectClass.PF, "Äußeres");
		VPlanObjectView leistungen = view(ObjectClass.L);
		select(leistungen, "Reisepass");
		Fx.call(() -> {
			// The first row-menu item is a Menu with one submenu per other tab, labelled with
			// DataUtils.getObjectClassPlural. Firing "Zugeordnete Leistungsregistereinträge" under
			// "Leistungsregister" switches to the LR tab, filtered to the register of the assigned
			// LRE.
			Menu menu = (Menu) leistungen.getVPOList().getObjectTable().getRowContextMenu().getItems().get(0);
			assertEquals(TABS.subList(1, TABS.size()).stream().map(DataUtils::getObjectClassPlural).collect(Collectors.toList()),
					menu.getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
			Menu target = (Menu) menu.getItems().stream().filter(i -> "Leistungsregister".equals(i.getText())).findFirst()
					.orElseThrow();
			target.getItems().stream().filter(i -> "Zugeordnete Leistungsregistereinträge".equals(i.getText())).findFirst()
					.orElseThrow().fire();
			return null;
		});
		// Taken from the selected tab, because firing the menu item changed the selection.
		VPlanObjectView registers = Fx.call(() -> ((VPlanObjectViewTab) tabs.getSelectionModel().getSelectedItem()).getVPOView());
		assertEquals(ObjectClass.LR, registers.getObjectClass());
		assertEquals(List.of("Register Pass"), titles(registers.getVPOList().getObjectTable()));
		// The context box's labels are joined with spaces and trimmed. "(1 Objekt)" matches the
		// single register found.
		assertEquals("Kontext: L - Zugeordnete Leistungsregistereinträge (1 Objekt)", Fx.call(() -> registers.getVPOList()
				.getContextBox().getChildrenUnmodifiable().stream().filter(Label.class::isInstance)
				.map(n -> ((Label) n).getText()).collect(Collectors.joining(" "))).trim());
		// Choosing "Kein Kontext" in the context chooser drops the filter, so both registers show
		// again.
		Fx.call(() -> {
			Fx.whenShown("Kontextobjektauswahl", w -> {
				Fx.press(w, "Kein Kontext");
				Fx.press(w, "OK");
			});
			((Button) registers.getVPOList().getContextBox().lookup("#btnChangeContext")).fire();
			return null;
		});
		assertTrue(titles(registers.getVPOList().getObjectTable()).containsAll(List.of("Register Pass", "Register Leer")));

		// Returns to the L tab and refreshes it. The return value is not needed because leistungen
		// is that tab's view.
		view(ObjectClass.L);
		select(leistungen, "Reisepass");
		Fx.call(() -> {
			((ContextButtons) leistungen.getAccObject().getPanes().stream()
					.filter(p -> "Zugeordnete Politikfelder".equals(p.getText())).findFirst().orElseThrow().getGraphic())
							.getDownButton().fire();
			return null;
		});
		VPlanObjectView fields = Fx.call(() -> ((VPlanObjectViewTab) tabs.getSelectionModel().getSelectedItem()).getVPOView());
		assertEquals(List.of("Inneres"), titles(fields.getVPOList().getObjectTable()));
		Fx.call(() -> {
			((Button) fields.getVPOList().getContextBox().lookup("#btnRemoveContext")).fire();
			return null;
		});
		assertTrue(titles(fields.getVPOList().getObjectTable()).contains("Äußeres"));
	}

	/** Presses the mode-jump button labelled {@code text} and returns the selected view of the mode shown then. */
	static VPlanObjectView jump(String text) throws Exception {
		// The button is looked up in the form's #vbhAdditionalModes box. After it fires, the
		// form's center is the other mode's TabPane, and its selected tab gives the returned view.
		return Fx.call(() -> {
			button(session.form.lookup("#vbhAdditionalModes"), text).fire();
			return ((VPlanObjectViewTab) ((TabPane) session.form.getCenter()).getSelectionModel().getSelectedItem())
					.getVPOView();
		});
	}

	@Test
	void modeJumpOpensTheSameClassInTheOtherModeWithTheSearch() throws Exception {
		create(ObjectClass.L, "Meldebescheinigung");
		VPlanObjectView leistungen = view(ObjectClass.L);
		Fx.call(() -> {
			leistungen.getVPOList().getSearchBar().setSearchTerm("Meldebesch");
			CheckMenuItem titleKey = ((SplitMenuButton) leistungen.getVPOList().getSearchBar().lookup(".split-menu-button"))
					.getItems().stream().filter(i -> SpecVPlanObject.TITLE.getDisplayTitle().equals(i.getText()))
					.map(CheckMenuItem.class::cast).skip(1).findFirst().orElseThrow(); // after the default key of the same name
			// The second item with the title's display name is checked and fired, so the search
			// runs with exactly that key.
			titleKey.setSelected(true);
			titleKey.fire();
			leistungen.getVPOList().getSearchBar().getSearchAction().handle(null);
			return null;
		});
		// Jumping to "Z-Ebene" must carry over the class, the term "Meldebesch" and exactly the
		// title key, and show the same single result. Jumping back must return the original view
		// with its term kept.
		VPlanObjectView zLeistungen = jump("Z-Ebene");
		assertEquals(List.of(ObjectClass.L, "Meldebesch", List.of(SpecVPlanObject.TITLE)), List.of(zLeistungen.getObjectClass(),
				zLeistungen.getVPOList().getSearchBar().getSearchTerm(),
				List.copyOf(zLeistungen.getVPOList().getSearchBar().getSelectedSearchKeys())));
		assertEquals(List.of("Meldebescheinigung"), titles(zLeistungen.getVPOList().getObjectTable()));
		VPlanObjectView back = jump("L-Ebene");
		assertEquals(List.of(leistungen, "Meldebesch"), List.of(back, back.getVPOList().getSearchBar().getSearchTerm()));
		assertEquals(List.of("Meldebescheinigung"), titles(back.getVPOList().getObjectTable()));
		// Reset because the view is shared. The last check confirms that the form's center is this
		// class's tabs again, which later tests use.
		Fx.call(() -> {
			back.getVPOList().getSearchBar().reset();
			return null;
		});
		assertEquals(tabs, session.form.getCenter());
	}

	// ---------------------------------------------------------------- L

	@Test
	void leistungAssignsRegisterEntriesFieldsAndKindsAndShowsWhatRefersToIt() throws Exception {
		// Builds partners for each pane: an LRE under an LR, a VRE under a VR, and a PF and an LA
		// to be assigned. An LRIE, a VRIE and a P already point at the L, so the two
		// "(Nicht-Muster)" panes and "Behandelnde Projekte" have one row each.
		int l = create(ObjectClass.L, "Gewerbe anmelden");
		int lr = create(ObjectClass.LR, "Register Gewerbe");
		int lre = create(ObjectClass.LRE, "Eintrag Gewerbe");
		relate(SpecLRE.REL_PARENT_LR, lre, lr);
		int vr = create(ObjectClass.VR, "Vorschriften Gewerbe");
		int vre = create(ObjectClass.VRE, "GewO 14");
		relate(SpecVRE.REL_PARENT_VR, vre, vr);
		create(ObjectClass.PF, "Wirtschaft");
		create(ObjectClass.LA, "Anzeige");
		int lri = create(ObjectClass.LRI, "Register Kreis");
		int lrie = create(ObjectClass.LRIE, "Kreiseintrag Gewerbe");
		relate(SpecLRIE.REL_PARENT_LRI, lrie, lri);
		relate(SpecLRIE.REL_ASSIGNED_L, lrie, l);
		int vri = create(ObjectClass.VRI, "Satzungen Kreis");
		int vrie = create(ObjectClass.VRIE, "Gewerbesatzung");
		relate(SpecVRIE.REL_PARENT_VRI, vrie, vri);
		relate(SpecVRIE.REL_ASSIGNED_L, vrie, l);
		int p = create(ObjectClass.P, "Projekt Gewerbe");
		relate(SpecP.REL_HANDLED_L, p, l);

		VPlanObjectView view = view(ObjectClass.L);
		select(view, "Gewerbe anmelden");
		// Each assign goes through its pane's add dialog. The server then holds one partner per
		// relation, read from the L's own side.
		assign(pane(view, "Zugeordnete Leistungsregistereinträge"), "Eintrag Gewerbe");
		assign(pane(view, "Zugeordnete Vorschriftenregistereinträge"), "GewO 14");
		assign(pane(view, "Zugeordnete Politikfelder"), "Wirtschaft");
		assign(pane(view, "Zugeordnete Leistungsarten"), "Anzeige");
		assertEquals(List.of("Eintrag Gewerbe"), partners(SpecL.REL_ASSIGNED_LRE, MetaRelation.Position.Self, l));
		assertEquals(List.of("GewO 14"), partners(SpecL.REL_ASSIGNED_VRE, MetaRelation.Position.Self, l));
		assertEquals(List.of("Wirtschaft"), partners(SpecL.REL_ASSIGNED_PF, MetaRelation.Position.Self, l));
		assertEquals(List.of("Anzeige"), partners(SpecL.REL_ASSIGNED_LA, MetaRelation.Position.Self, l));
		VPlanObjectAssignmentTreeTable lres = pane(view, "Zugeordnete Leistungsregistereinträge");
		assertEquals(List.of("Eintrag Gewerbe"), titles(lres.getVpoTable()));

		assertEquals(List.of("Kreiseintrag Gewerbe"),
				titles(pane(view, "Zugeordnete Leistungsregistereinträge (Nicht-Muster)")));
		assertEquals(List.of("Gewerbesatzung"),
				titles(pane(view, "Zugeordnete Vorschriftenregistereinträge (Nicht-Muster)")));
		assertEquals(List.of("Projekt Gewerbe"), titles(pane(view, "Behandelnde Projekte")));

		// Selecting the only row and deleting it through the confirmation removes the relation on
		// the server and empties the pane's table.
		Fx.call(() -> {
			lres.getVpoTable().getSelectionModel().select(0);
			Fx.whenShown("Zuordnung(en) löschen", w -> Fx.press(w, "OK"));
			lres.getBtnDelete().fire();
			return null;
		});
		assertEquals(List.of(), partners(SpecL.REL_ASSIGNED_LRE, MetaRelation.Position.Self, l));
		assertEquals(List.of(), titles(lres.getVpoTable()));
	}

	// ---------------------------------------------------------------- LR, LRI, VR, VRI

	/** Creates a child through "Neuer ..." of {@code child} and its dialog titled {@code dialog}; fills in the title. */
	static void newChild(VPlanObjectView child, String dialog, String title) throws Exception {
		// The first child of the new/delete box is fired as the new button, with the dialog
		// handler registered first. Field 2 of that dialog takes the title. A selected row becomes
		// the parent of the new entry, as the register test checks.
		Fx.call(() -> {
			Fx.whenShown(dialog, w -> {
				List<TextField> fields = textFields(w);
				fields.get(2).setText(title);
				Fx.press(w, "OK");
			});
			((Button) child.getVPOList().getNewDeleteBox().getChildren().get(0)).fire();
			return null;
		});
	}

	/** The title of the parent tree item of the row titled {@code title}. */
	static String treeParent(VPlanObjectView view, String title) throws Exception {
		return Fx.call(() -> items(view.getVPOList().getObjectTable()).stream()
				.filter(i -> title.equals(i.getValue().getTitle())).findFirst().orElseThrow().getParent().getValue().getTitle());
	}

	@Test
	void registerListsItsEntriesAsATreeAlongTheSuperordinateEntry() throws Exception {
		// Two registers let the test check that the entry pane follows the register selection:
		// "Register Verkehr" shows no entries and "Register Bauen" shows its two.
		int lr = create(ObjectClass.LR, "Register Bauen");
		create(ObjectClass.LR, "Register Verkehr");
		VPlanObjectView registers = view(ObjectClass.LR);
		select(registers, "Register Bauen");
		VPlanObjectView entries = pane(registers, "Leistungsregistereinträge");
		// "Bauen" is created at top level and then selected, so "Bauantrag" is created under it.
		// The server records the register as parent and "Bauen" as the superordinate entry.
		newChild(entries, "Neuen Leistungsregistereintrag anlegen", "Bauen");
		select(entries, "Bauen");
		newChild(entries, "Neuen Leistungsregistereintrag anlegen", "Bauantrag");
		assertEquals("Bauen", treeParent(entries, "Bauantrag"));
		int bauantrag = row(entries, "Bauantrag").getTid();
		assertEquals(List.of("Register Bauen"), partners(SpecLRE.REL_PARENT_LR, MetaRelation.Position.Self, bauantrag));
		assertEquals(List.of("Bauen"), partners(SpecLRE.REL_SUPERORDINATE_LRE, MetaRelation.Position.Self, bauantrag));

		select(registers, "Register Verkehr");
		assertEquals(List.of(), titles(entries.getVPOList().getObjectTable()));
		select(registers, "Register Bauen");
		assertEquals(2, titles(entries.getVPOList().getObjectTable()).size());
		assertFalse(button(pane(registers, "Import"), "Auswählen").isDisabled());

		select(entries, "Bauen");
		newChild(entries, "Neuen Leistungsregistereintrag anlegen", "Bauvoranfrage");
		// Opens the details window for "Bauantrag", whose chooser offers the register's two other
		// entries. Choosing "Bauvoranfrage" and saving moves the relation on the server and moves
		// "Bauantrag" under it in the tree.
		openDetails(entries, "Bauantrag");
		assertEquals(List.of("Bauen", "Bauvoranfrage"), choose(entries, "Leistungsregistereintrag wählen", "Bauvoranfrage"));
		save(entries, "Leistungsregistereintrag");
		assertEquals(List.of("Bauvoranfrage"), partners(SpecLRE.REL_SUPERORDINATE_LRE, MetaRelation.Position.Self, bauantrag));
		assertEquals("Bauvoranfrage", treeParent(entries, "Bauantrag"));
	}

	/**
	 * Picks {@code title} in the chooser titled {@code dialog} of the selected object's details in {@code view} and returns
	 * the titles offered.
	 */
	static List<String> choose(VPlanObjectView view, String dialog, String title) throws Exception {
		// Filled inside the dialog handler and sorted in natural order afterwards, so the result
		// does not depend on the dialog's row order.
		List<String> offered = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown(dialog, w -> {
				TreeTableView<VPlanObjectProperty> candidates = ((VPlanObjectSelectionDialog) w.getScene().getRoot())
						.getObjectTable();
				items(candidates).forEach(i -> offered.add(i.getValue().getTitle()));
				candidates.getSelectionModel().select(items(candidates).stream()
						.filter(i -> title.equals(i.getValue().getTitle())).findFirst().orElseThrow());
				Fx.press(w, "OK");
			});
			// The chooser opens from the first RefObjectBox in the details grid, so the reference
			// to be changed has to be the first one there.
			view.getVbxObjectDetails().getDetailsGrid().getChildren().stream().filter(RefObjectBox.class::isInstance)
					.map(RefObjectBox.class::cast).findFirst().orElseThrow().getBtnChangeRefObj().fire();
			return null;
		});
		offered.sort(null);
		return offered;
	}

	/** Saves the details of {@code view} through "Speichern" and its confirmation. */
	static void save(VPlanObjectView view, String displayName) throws Exception {
		Fx.call(() -> {
			// Example: the displayName "Projekt" waits for the dialog "Objektdetails speichern
			// (Projekt)".
			Fx.whenShown("Objektdetails speichern (" + displayName + ")", w -> Fx.press(w, "OK"));
			button(view.getVbxObjectDetails(), "Speichern").fire();
			return null;
		});
	}

	@Test
	void nonPatternRegisterEntriesGetTheirLeistungenAssigned() throws Exception {
		// Same tree pattern for an LRI. An assignment made from the entry's pane shows on the
		// server from the L's side through Position.Other.
		int l = create(ObjectClass.L, "Parkausweis");
		create(ObjectClass.LRI, "Register Stadt");
		VPlanObjectView registers = view(ObjectClass.LRI);
		select(registers, "Register Stadt");
		VPlanObjectView entries = pane(registers, "Leistungsregistereinträge (Nicht-Muster)");
		newChild(entries, "Neuen Leistungsregistereintrag (Nicht-Muster) anlegen", "Parken");
		select(entries, "Parken");
		newChild(entries, "Neuen Leistungsregistereintrag (Nicht-Muster) anlegen", "Anwohnerparken");
		assertEquals("Parken", treeParent(entries, "Anwohnerparken"));
		select(entries, "Anwohnerparken");
		assign(pane(entries, "Zugeordnete Leistungen"), "Parkausweis");
		assertEquals(List.of("Anwohnerparken"), partners(SpecLRIE.REL_ASSIGNED_L, MetaRelation.Position.Other, l));
		// The Import pane's "Auswählen" button must be enabled while a register is selected.
		assertFalse(button(pane(registers, "Import"), "Auswählen").isDisabled());
	}

	@Test
	void regulationRegistersListTheirEntriesAndTheLeistungenOfThem() throws Exception {
		int l = create(ObjectClass.L, "Hundesteuer");
		create(ObjectClass.VR, "Bundesrecht");
		VPlanObjectView registers = view(ObjectClass.VR);
		select(registers, "Bundesrecht");
		VPlanObjectView entries = pane(registers, "Vorschriftenregistereinträge");
		newChild(entries, "Neuen Vorschriftenregistereintrag anlegen", "BGB");
		newChild(entries, "Neuen Vorschriftenregistereintrag anlegen", "HGB");
		// Both entries are created at top level. They are sorted because the list order is not
		// part of the check.
		assertEquals(List.of("BGB", "HGB"), titles(entries.getVPOList().getObjectTable()).stream().sorted()
				.collect(Collectors.toList()));
		// Relation added on the server from the L's side after creation. Selecting "BGB"
		// afterwards must show the L in its "Zugeordnete Leistungen".
		relate(SpecL.REL_ASSIGNED_VRE, l, row(entries, "BGB").getTid());
		select(entries, "BGB");
		assertEquals(List.of("Hundesteuer"), titles(pane(entries, "Zugeordnete Leistungen")));

		// For a VRI entry the assignment is made through the entry's pane and checked from the L's
		// side.
		create(ObjectClass.VRI, "Ortsrecht");
		VPlanObjectView local = view(ObjectClass.VRI);
		select(local, "Ortsrecht");
		VPlanObjectView localEntries = pane(local, "Vorschriftenregistereinträge (Nicht-Muster)");
		newChild(localEntries, "Neuen Vorschriftenregistereintrag (Nicht-Muster) anlegen", "Hundesteuersatzung");
		select(localEntries, "Hundesteuersatzung");
		assign(pane(localEntries, "Zugeordnete Leistungen"), "Hundesteuer");
		assertEquals(List.of("Hundesteuersatzung"), partners(SpecVRIE.REL_ASSIGNED_L, MetaRelation.Position.Other, l));
	}

	@Test
	void policyFieldsAndKindsShowTheirLeistungen() throws Exception {
		int l = create(ObjectClass.L, "Bafög");
		int pf = create(ObjectClass.PF, "Bildung");
		int la = create(ObjectClass.LA, "Geldleistung");
		// Both relations are added from the L's side, and each of the PF and LA panes must list
		// the L.
		relate(SpecL.REL_ASSIGNED_PF, l, pf);
		relate(SpecL.REL_ASSIGNED_LA, l, la);
		VPlanObjectView fields = view(ObjectClass.PF);
		select(fields, "Bildung");
		assertEquals(List.of("Bafög"), titles(pane(fields, "Zugeordnete Leistungen")));
		VPlanObjectView kinds = view(ObjectClass.LA);
		select(kinds, "Geldleistung");
		assertEquals(List.of("Bafög"), titles(pane(kinds, "Zugeordnete Leistungen")));
	}

	@Test
	void projectHasASuperordinateProjectAStatusAndHandledLeistungen() throws Exception {
		int l = create(ObjectClass.L, "Onlinezugang");
		create(ObjectClass.P, "Digitalisierung");
		VPlanObjectView projects = view(ObjectClass.P);
		select(projects, "Digitalisierung");
		// With "Digitalisierung" selected, "Neues Projekt" creates "OZG" under it. In this dialog
		// the title goes into field 4.
		Fx.call(() -> {
			Fx.whenShown("Neues Projekt anlegen", w -> {
				textFields(w).get(4).setText("OZG");
				Fx.press(w, "OK");
			});
			button(projects, "Neues Projekt").fire();
			return null;
		});
		assertEquals("Digitalisierung", treeParent(projects, "OZG"));
		int ozg = row(projects, "OZG").getTid();

		// A second project gives the chooser two candidates. Choosing it, setting InProgress in
		// the first ChoiceBox and saving must move the relation, show "<vplanID> -
		// Verwaltungsreform" in the reference box and store the status.
		create(ObjectClass.P, "Verwaltungsreform");
		openDetails(projects, "OZG");
		assertEquals(List.of("Digitalisierung", "Verwaltungsreform"), choose(projects, "Projekt wählen", "Verwaltungsreform"));
		Fx.call(() -> {
			projects.getVbxObjectDetails().getDetailsGrid().getChildren().stream().filter(ChoiceBox.class::isInstance)
					.map(n -> (ChoiceBox<SpecP.ProjectStatus>) n).findFirst().orElseThrow()
					.setValue(SpecP.ProjectStatus.InProgress);
			return null;
		});
		save(projects, "Projekt");
		assertEquals(List.of("Verwaltungsreform"), partners(SpecP.REL_SUPERORDINATE_P, MetaRelation.Position.Self, ozg));
		assertEquals(row(projects, "Verwaltungsreform").getVplanID() + " - Verwaltungsreform", Fx.call(() -> projects
				.getVbxObjectDetails().getDetailsGrid().getChildren().stream().filter(RefObjectBox.class::isInstance)
				.map(RefObjectBox.class::cast).findFirst().orElseThrow().getObjectDisplay().getText()));
		assertEquals(SpecP.ProjectStatus.InProgress, details(ObjectClass.P, ozg).getField(SpecP.PROJECT_STATUS));

		assign(pane(projects, "Behandelte Leistungen"), "Onlinezugang");
		// An assignment made from the project's pane shows from the L's side through
		// Position.Other.
		assertEquals(List.of("OZG"), partners(SpecP.REL_HANDLED_L, MetaRelation.Position.Other, l));
	}

	@Test
	void noAssignmentsToProjectCanOnlyBeSetForAProjectWithoutAssignments() throws Exception {
		// The first CheckBox in the details must be disabled for the project that handles an L and
		// enabled for the one without. The list follows the loop order.
		int p = create(ObjectClass.P, "Projekt mit Leistung");
		relate(SpecP.REL_HANDLED_L, p, create(ObjectClass.L, "Wahlschein"));
		create(ObjectClass.P, "Projekt ohne Zuordnung");
		VPlanObjectView projects = view(ObjectClass.P);
		List<Boolean> disabled = new ArrayList<>();
		for (String title : List.of("Projekt mit Leistung", "Projekt ohne Zuordnung")) {
			select(projects, title);
			disabled.add(Fx.call(() -> projects.getVbxObjectDetails().getDetailsGrid().getChildren().stream()
					.filter(CheckBox.class::isInstance).findFirst().orElseThrow().isDisabled()));
		}
		assertEquals(List.of(true, false), disabled);
	}

	// ---------------------------------------------------------------- rights context

	@Test
	void withoutTheRightsNewDeleteEditAndAssignAreDisabled() throws Exception {
		// Creates a clerk with VN access settings and a VRBK whose rights set names only
		// AdminRight.L, links the clerk to it, then logs in as the clerk and opens the mode.
		create(ObjectClass.L, "Sperrmüll");
		create(ObjectClass.LR, "Register Abfall");
		int clerk = session.sender.sendQuery(new UserQuery.Create("sachbearbeiter", "geheim")).getUserId();
		session.sender.sendQuery(new VPlanObjectQuery.SetDetails(ObjectClass.VN, clerk, new VPlanObject()
				.setField(SpecVN.ACCESS_TO_MV, AccessRight.Edit).setField(SpecVN.ACCESS_TO_AP, AccessRight.Edit)
				.setField(SpecVN.ACCESS_TO_KP, AccessRight.NoAccess).setField(SpecVN.CAN_EDIT_ACCESS_RIGHTS, false)));
		int vrbk = create(new VPlanObject(ObjectClass.VRBK).setTitle("Leistungen")
				.setField(SpecVRBK.GRANTED_RIGHTS, new AdminRights(EnumSet.of(AdminRight.L))));
		relate(SpecVRBK.REL_AUTHORIZED_USERS, vrbk, clerk);
		session.logout();
		session.login("sachbearbeiter", "geheim");
		// view and the tab checks read tabs, so it has to point at the TabPane opened for this
		// login.
		tabs = (TabPane) session.openMode("Leistungsebene");
		try {
			VPlanObjectView leistungen = view(ObjectClass.L);
			select(leistungen, "Sperrmüll");
			VPlanObjectAssignmentTreeTable lres = pane(leistungen, "Zugeordnete Leistungsregistereinträge");
			// For the L the clerk gets an enabled new/delete box and editable details, but a
			// disabled add button in the LRE pane. The clerk is not among the authorized users of
			// the VRAM set up in start.
			assertEquals(List.of(false, true, true), Fx.call(() -> List.of(leistungen.getVPOList().getNewDeleteBox().isDisabled(),
					leistungen.getVbxObjectDetails().editableProperty().get(), lres.getBtnAdd().isDisabled())));
			// For LR, LRI and PF, which the VRBK's rights set does not name, the new/delete box is
			// disabled, and the LR details are not editable.
			for (ObjectClass oc : List.of(ObjectClass.LR, ObjectClass.LRI, ObjectClass.PF)) {
				VPlanObjectView view = view(oc);
				assertTrue(Fx.call(() -> view.getVPOList().getNewDeleteBox().isDisabled()), oc.name());
			}
			VPlanObjectView registers = view(ObjectClass.LR);
			select(registers, "Register Abfall");
			assertFalse(Fx.call(() -> registers.getVbxObjectDetails().editableProperty().get()));
		} finally {
			// Runs even when an assertion fails. It restores the admin and reassigns tabs, because
			// later tests rely on both.
			session.logout();
			session.login("admin", "fimplus");
			tabs = (TabPane) session.openMode("Leistungsebene");
		}
	}
}
