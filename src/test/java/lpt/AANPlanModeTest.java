/*
 * Drives the "Anwendungs- und Modellebene" mode end to end. Each test seeds objects and relations
 * through the session's QuerySender, selects and refreshes a tab, operates its JavaFX controls
 * inside Fx.call, and then checks both what the tables show and what the server holds, through
 * related and vplanId. Controls are found by walking the node tree with all and are matched by
 * their visible labels, button texts and dialog titles, so those texts are part of what is tested.
 * session and mode are static and shared by all tests, so each test works with objects titled
 * apart from the others.
 */
package lpt;

import static lpt.Session.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adapter.VPlanObjectProperty;

import component.RefObjectBox;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectDetails;
import component.vplanobject.VPlanObjectDetailsWindow;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

import dialog.ObjectUsageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.SpecA;
import queries.spec.SpecAM;
import queries.spec.SpecANP1;
import queries.spec.SpecANP1I;
import queries.spec.SpecANP8;
import queries.spec.SpecAP4;
import queries.spec.SpecAP4I;
import queries.spec.SpecAS;
import queries.spec.SpecFP2I;
import queries.spec.SpecP;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP1;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import valmero.aplan.SKView;

/** The jobs of the mode "Anwendungs- und Modellebene", run through its tabs against the stand-in server. */
class AANPlanModeTest {

	/**
	 * Logged in once for all tests. Objects created by one test stay on the server for the later
	 * ones.
	 */
	static Session session;
	static TabPane mode;

	@BeforeAll
	static void start() throws Exception {
		session = new Session();
		session.login("admin", "fimplus");
		// The opened mode is a TabPane whose tabs each hold one VPlanObjectView. tab relies on
		// every tab being a VPlanObjectViewTab.
		mode = (TabPane) session.openMode("Anwendungs- und Modellebene");
	}

	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	static VPlanObject object(ObjectClass objectClass, String title) {
		return new VPlanObject(objectClass).setTitle(title);
	}

	/** The titles of the objects of {@code objectClass} that reach {@code tid} through {@code path}, as the server has them. */
	static List<String> related(ObjectClass objectClass, int tid, GeneralRelationView... path) throws Exception {
		// The path is turned into one context criterion related to tid. Only TITLE is requested as
		// an additional field. The titles are sorted so that assertions don't depend on server
		// order, and no match gives an empty list.
		return session.sender.sendQuery(new VPlanObjectQuery.Search(objectClass).filterByRelatedObjets(ContextClause.builder()
				.add(ContextCriterion.builder(path).relatedTo(tid).build()).build()).addAdditionalFields(
						SpecVPlanObject.TITLE)).getObjects().stream().map(VPlanObject::getTitle).sorted()
				.collect(Collectors.toList());
	}

	/**
	 * Used to build the expected display texts, which combine vplan ids, such as "id - Modell
	 * Beta" or "id|id".
	 */
	static String vplanId(ObjectClass objectClass, int tid) throws Exception {
		return session.sender.sendQuery(new VPlanObjectQuery.GetDetails(objectClass, tid)).getObject().getVplanID();
	}

	/** Selects the tab of {@code objectClass}, refreshes it through the menu and returns its view. */
	static VPlanObjectView tab(ObjectClass objectClass) throws Exception {
		// A missing tab ends in NoSuchElementException from orElseThrow, and a tab of another type
		// ends in a ClassCastException.
		return Fx.call(() -> {
			VPlanObjectViewTab tab = mode.getTabs().stream().map(VPlanObjectViewTab.class::cast)
					.filter(t -> t.getVPOView().getObjectClass() == objectClass).findFirst().orElseThrow();
			mode.getSelectionModel().select(tab);
			// The refresh makes the view load objects that the test created through the sender
			// after the mode was opened.
			session.item("mitRefresh").fire();
			return tab.getVPOView();
		});
	}

	/** All nodes of {@code type} below {@code root}, found through items and contents, too, where no skin exists yet. */
	static <T> List<T> all(Node root, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		List<Node> todo = new ArrayList<>(List.of(root));
		while (!todo.isEmpty()) {
			Node n = todo.remove(0);
			// TitledPane and ScrollPane content can be null and is added unchecked.
			if (n == null)
				continue;
			if (type.isInstance(n) && filter.test(type.cast(n)))
				found.add(type.cast(n));
			// These four controls come before the generic Parent case because their items, panes
			// or content are reachable even before a skin has made them children. With the else-if
			// chain, their children lists are not walked as well.
			if (n instanceof SplitPane)
				todo.addAll(((SplitPane) n).getItems());
			else if (n instanceof Accordion)
				todo.addAll(((Accordion) n).getPanes());
			else if (n instanceof TitledPane)
				todo.add(((TitledPane) n).getContent());
			else if (n instanceof ScrollPane)
				todo.add(((ScrollPane) n).getContent());
			else if (n instanceof Parent)
				todo.addAll(((Parent) n).getChildrenUnmodifiable());
		}
		return found;
	}

	/** The first view of {@code objectClass} nested in {@code view}. */
	static VPlanObjectView sub(VPlanObjectView view, ObjectClass objectClass) {
		// v != view keeps the starting view out when it shares the class, so the first nested view
		// in breadth-first order is returned.
		return all(view, VPlanObjectView.class, v -> v != view && v.getObjectClass() == objectClass).get(0);
	}

	/** Double-clicks the selected row of {@code view}, which shows its details in the window "FIM+ Informationen". */
	static VPlanObjectDetails doubleClick(VPlanObjectView view) {
		TreeTableView<VPlanObjectProperty> table = view.getVPOList().getObjectTable();
		// CSS and layout are applied first so the table skin creates its row cells, which
		// lookupAll needs to find any row.
		table.applyCss();
		table.layout();
		// Picks the row cell showing the selected tree item. With no selection, or no rendered
		// cell for it, orElseThrow fails.
		Node row = table.lookupAll(".tree-table-row-cell").stream()
				.filter(r -> ((TreeTableRow<?>) r).getTreeItem() == table.getSelectionModel().getSelectedItem()).findFirst().orElseThrow();
		// A synthesized primary-button click with clickCount 2 and no modifier keys, at
		// coordinates 0 and no pick result, which the row handler takes as a double click.
		row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false, false,
				true, false, false, true, false, false, null));
		return view.getVbxObjectDetails();
	}

	/** Expands the details pane {@code title} of {@code view}, as a user opens it, and lays the window out. */
	static void expand(VPlanObjectView view, String title) {
		// Expanding alone doesn't build the new content. The whole scene is styled and laid out so
		// its controls exist for the lookups that follow.
		view.getAccObject().setExpandedPane(pane(view, title));
		session.form.getScene().getRoot().applyCss();
		session.form.getScene().getRoot().layout();
	}

	static TitledPane pane(VPlanObjectView view, String title) {
		// Needs an exact title match and throws NoSuchElementException when no pane has it.
		return view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst().orElseThrow();
	}

	static void press(Node root, String text) {
		// fire runs the button's action without any mouse event. Only the first button in
		// breadth-first order with exactly this text is used.
		all(root, Button.class, b -> text.equals(b.getText())).get(0).fire();
	}

	static List<String> titles(TreeTableView<VPlanObjectProperty> table) {
		List<String> titles = new ArrayList<>();
		// Only expanded rows are read, in display order, so children of collapsed items are left
		// out.
		for (int i = 0; i < table.getExpandedItemCount(); i++)
			titles.add(table.getTreeItem(i).getValue().getTitle());
		return titles;
	}

	static List<String> titles(VPlanObjectView view) {
		return titles(view.getVPOList().getObjectTable());
	}

	/**
	 * Walks the visible rows and selects the first with an equal title.
	 */
	static void select(TreeTableView<VPlanObjectProperty> table, String title) {
		for (int i = 0; i < table.getExpandedItemCount(); i++) {
			TreeItem<VPlanObjectProperty> item = table.getTreeItem(i);
			if (title.equals(item.getValue().getTitle())) {
				table.getSelectionModel().select(item);
				return;
			}
		}
		// The message lists the titles that are shown, which makes a missing row easy to trace.
		throw new AssertionError("Kein Eintrag " + title + " in " + titles(table));
	}

	static void select(VPlanObjectView view, String title) {
		select(view.getVPOList().getObjectTable(), title);
	}

	/** The input beside the label starting with {@code label} in a details grid below {@code root}. */
	@SuppressWarnings("unchecked")
	static <T extends Node> T input(Node root, String label) {
		// The label is matched by prefix, and only labels whose parent is a GridPane count, so the
		// first prefix match in breadth-first order decides.
		Labeled title = all(root, Labeled.class, l -> l.getParent() instanceof GridPane && l.getText() != null
				&& l.getText().startsWith(label)).get(0);
		// The input is the other child in the label's grid row. Objects.equals also pairs a label
		// and a node whose row index is unset (null on both sides). The cast is unchecked, so a
		// wrong type shows up at the caller.
		return (T) title.getParent().getChildrenUnmodifiable().stream().filter(n -> n != title
				&& Objects.equals(GridPane.getRowIndex(n), GridPane.getRowIndex(title))).findFirst().orElseThrow();
	}

	/** Fills the text fields labelled {@code labelsAndTexts[2i]} of a dialog and presses OK. */
	static void fill(Window dialog, String... labelsAndTexts) {
		// Arguments come in label and text pairs. For example ("Bezeichnung", "Modell Antrag",
		// "Projekte", "Projekt X") sets two fields. An odd count fails at index i + 1.
		for (int i = 0; i < labelsAndTexts.length; i += 2)
			AANPlanModeTest.<TextInputControl>input(dialog.getScene().getRoot(), labelsAndTexts[i]).setText(labelsAndTexts[i + 1]);
		// OK is pressed only after all fields are filled.
		Fx.press(dialog, "OK");
	}

	static void confirm(String title) {
		// Registers the answer to a dialog with this title. It has to come before the action that
		// opens it, as in save.
		Fx.whenShown(title, w -> Fx.press(w, "OK"));
	}

	/** What the last chooser offered. */
	static List<String> offered = new ArrayList<>();

	/** Answers the chooser titled {@code dialogTitle} of {@code box} with the object titled {@code title} (null: the first). */
	static void choose(RefObjectBox box, String dialogTitle, String title) {
		// The answer is registered before the change button is fired. offered is overwritten on
		// each answer with the chooser's expanded rows, and a null title picks row 0, the first
		// row offered.
		Fx.whenShown(dialogTitle, w -> {
			offered = titles(box.getDialog().getObjectTable());
			if (title == null)
				box.getDialog().getObjectTable().getSelectionModel().select(0);
			else
				select(box.getDialog().getObjectTable(), title);
			Fx.press(w, "OK");
		});
		box.getBtnChangeRefObj().fire();
	}

	/** Adds the object titled {@code title} through the "Hinzufügen" dialog of an assignment table. */
	static void assign(VPlanObjectAssignmentTreeTable table, String title) {
		// Same order as in choose: answer first, then the button that opens the dialog.
		Fx.whenShown("Objekt hinzufügen", w -> {
			select(table.getDialog().getObjectTable(), title);
			Fx.press(w, "OK");
		});
		table.getBtnAdd().fire();
	}

	static VPlanObjectAssignmentTreeTable assignment(VPlanObjectView view, String pane) {
		// The first assignment table below the pane with this exact title.
		return all(pane(view, pane), VPlanObjectAssignmentTreeTable.class, t -> true).get(0);
	}

	static void save(VPlanObjectView view) {
		// The confirmation title contains the display name of the view's object class, so it has
		// to match what the client shows.
		confirm("Objektdetails speichern (" + view.getObjectClass().getDisplayName() + ")");
		press(view.getVbxObjectDetails(), "Speichern");
	}

	@Test
	void amListsItsAsAssignsObjectTypesAndComputesUsedMessages() throws Exception {
		int ot = create(object(ObjectClass.OT, "Objekttyp Antrag"));
		create(object(ObjectClass.OT, "Objekttyp Bescheid"));
		int n = create(object(ObjectClass.N, "Nachricht Antrag"));
		create(object(ObjectClass.N, "Nachricht von Hand"));
		VPlanObjectView am = tab(ObjectClass.AM);
		// Records the OK button state before any field is filled. The assertion below expects it
		// disabled.
		List<Boolean> okDisabled = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Neues Kommunikationsmodell anlegen", w -> {
				okDisabled.add(all(w.getScene().getRoot(), Button.class, b -> "OK".equals(b.getText())).get(0).isDisabled());
				fill(w, "Bezeichnung", "Modell Antrag", "Projekte", "Projekt X");
			});
			// Opens the creation dialog answered just above, then selects the new model so the
			// nested views refer to it.
			press(am.getVPOList(), "Neues Kommunikationsmodell");
			select(am, "Modell Antrag");
			return null;
		});
		assertEquals(List.of(true), okDisabled);
		int amTid = am.getViewModelCatalog().selectedItemProperty().getTID();
		assertEquals("Projekt X", am.getViewModelCatalog().selectedItemProperty().getField(SpecAM.PROJECTS));

		// The scenario list nested in the model view. It lists the scenarios of the selected
		// model.
		VPlanObjectView as = sub(am, ObjectClass.AS);
		Fx.call(() -> {
			Fx.whenShown("Neues Integrationsszenarium anlegen", w -> fill(w, "Bezeichnung", "Szenario Antrag"));
			press(as.getVPOList(), "Neue Integrationsszenarium");
			return null;
		});
		assertEquals(List.of("Szenario Antrag"), titles(as));
		// The details window has to stay open after saving and keep its default title. The renamed
		// scenario has to show up in the list and on the server.
		Window details = Fx.call(() -> {
			expand(am, "Zugehörende Integrationsszenarien");
			select(as, "Szenario Antrag");
			AANPlanModeTest.<TextInputControl>input(doubleClick(as), "Bezeichnung").setText("Szenario Antrag geändert");
			save(as);
			return as.getVbxObjectDetails().getScene().getWindow();
		});
		assertEquals(VPlanObjectDetailsWindow.DEFAULT_TITLE, ((Stage) details).getTitle());
		assertTrue(details.isShowing());
		assertEquals(List.of("Szenario Antrag geändert"), titles(as));
		assertEquals(List.of("Szenario Antrag geändert"), related(ObjectClass.AS, amTid, SpecAS.REL_PARENT_AM.grvSelf()));

		VPlanObjectAssignmentTreeTable usedOT = assignment(am, "Benutzte Objekttypen");
		Fx.call(() -> {
			assign(usedOT, "Objekttyp Antrag");
			return null;
		});
		assertEquals(List.of("Objekttyp Antrag"), titles(usedOT.getVpoTable()));
		assertEquals(List.of("Objekttyp Antrag"), related(ObjectClass.OT, amTid, SpecAM.REL_USED_OT.grvOther()));

		// The only row in the scenario list, which is the scenario created and renamed above.
		int asTid = as.getViewModelCatalog().getModel().getData().get(0).getTID();
		// The chain from scenario to message scenario, involved type and possible incoming message
		// "Nachricht Antrag" gives the model a message that can be derived through its scenarios.
		int a = create(object(ObjectClass.A, "Nachrichtenszenario Antrag"), SpecA.REL_PARENT_AS, asTid);
		int ap4 = create(object(ObjectClass.AP4, "AP4"), SpecAP4.REL_INVOLVED_IN_A, a);
		create(object(ObjectClass.ANP1, "ANP1").setField(SpecANP1.MESSAGE_TYPE, SpecANP1.MessageType.In),
				SpecANP1.REL_BELONGS_TO_AP4, ap4, SpecANP1.REL_POSSIBLE_N, n);
		VPlanObjectAssignmentTreeTable usedN = assignment(am, "Verwendete Nachrichten");
		Fx.call(() -> {
			assign(usedN, "Nachricht von Hand");
			return null;
		});
		assertEquals(List.of("Nachricht von Hand"), titles(usedN.getVpoTable()));
		Fx.call(() -> {
			// The first check box in the model details is expected to set
			// DETERMINE_USED_N_ACCORDING_TO_A. After saving, the hand-assigned message is replaced
			// by the derived one, and adding is disabled.
			all(doubleClick(am), CheckBox.class, c -> true).get(0).setSelected(true);
			save(am);
			return null;
		});
		assertEquals(List.of("Nachricht Antrag"), titles(usedN.getVpoTable()));
		assertTrue(usedN.getBtnAdd().isDisabled());
		assertTrue(am.getViewModelCatalog().selectedItemProperty().getField(SpecAM.DETERMINE_USED_N_ACCORDING_TO_A));
		// The server side of the derived list, a two-step path through ANP8 objects that link
		// messages to the model.
		assertEquals(List.of("Nachricht Antrag"), related(ObjectClass.N, amTid, SpecANP8.REL_USED_N.grvOther(), SpecANP8.REL_BELONGS_TO_AM.grvSelf()));
	}

	@Test
	void asChangesItsModelAndAssignsServicesAndRoles() throws Exception {
		int alpha = create(object(ObjectClass.AM, "Modell Alpha"));
		int beta = create(object(ObjectClass.AM, "Modell Beta"));
		int as = create(object(ObjectClass.AS, "Szenario Alpha"), SpecAS.REL_PARENT_AM, alpha);
		create(object(ObjectClass.L, "Leistung Alpha"));
		create(object(ObjectClass.FR, "Rolle Alpha"));
		VPlanObjectView view = tab(ObjectClass.AS);
		// The box is returned so its text can be read after Fx.call. The details, the change of
		// model with save, and both assignments all happen in one UI call.
		RefObjectBox model = Fx.call(() -> {
			select(view, "Szenario Alpha");
			RefObjectBox box = input(doubleClick(view), "Gehört zu");
			choose(box, "Kommunikationsmodell wählen", "Modell Beta");
			save(view);
			assign(assignment(view, "Unterstützte Leistungen"), "Leistung Alpha");
			assign(assignment(view, "Beteiligte Fachliche Rollen"), "Rolle Alpha");
			return box;
		});
		// The reference box shows "<vplan id> - <title>" of the chosen model.
		assertEquals(vplanId(ObjectClass.AM, beta) + " - Modell Beta", model.getObjectDisplay().getText());
		// The scenario's parent relation has moved from Alpha to Beta, so Alpha has no scenario
		// left.
		assertEquals(List.of("Szenario Alpha"), related(ObjectClass.AS, beta, SpecAS.REL_PARENT_AM.grvSelf()));
		assertEquals(List.of(), related(ObjectClass.AS, alpha, SpecAS.REL_PARENT_AM.grvSelf()));
		assertEquals(List.of("Leistung Alpha"), related(ObjectClass.L, as, SpecAS.REL_SUPPORTED_L.grvOther()));
		assertEquals(List.of("Rolle Alpha"), related(ObjectClass.FR, as, SpecAS.REL_INVOLVED_FR.grvOther()));
		assertEquals(List.of("Leistung Alpha"), titles(assignment(view, "Unterstützte Leistungen").getVpoTable()));
		assertEquals(List.of("Rolle Alpha"), titles(assignment(view, "Beteiligte Fachliche Rollen").getVpoTable()));
	}

	@Test
	void asGetsScenarioWithInvolvedTypeAndPossibleMessages() throws Exception {
		int am = create(object(ObjectClass.AM, "Modell Gamma"));
		int as = create(object(ObjectClass.AS, "Szenario Gamma"), SpecAS.REL_PARENT_AM, am);
		int l = create(object(ObjectClass.L, "Leistung Gamma"));
		int fr = create(object(ObjectClass.FR, "Rolle Gamma"));
		// The scenario supports the service directly, and the ServiceProvider jurisdiction below
		// ties that service to the role. Together they let "Zuständigkeit Gamma" appear in the
		// chooser for the involved parties.
		session.sender.sendQuery(new RelationQuery.Add(SpecAS.REL_SUPPORTED_L.grvSelf().concrete(as), l));
		create(object(ObjectClass.ZP1, "Zuständigkeit Gamma").setField(SpecZP1.JURISDICTION_TYPE,
				SpecZP1.JurisdictionType.ServiceProvider), SpecZP1.REL_TO_L, l, SpecZP1.REL_BASED_ON_FR, fr);
		int skt = create(object(ObjectClass.SKT, "Typ Gamma"));
		int gamma = create(object(ObjectClass.N, "Nachricht Gamma"));
		int delta = create(object(ObjectClass.N, "Nachricht Delta"));
		VPlanObjectView view = tab(ObjectClass.AS);
		// Views nest three deep: message scenarios in the scenario, involved types in the message
		// scenario, and possible messages in the involved type.
		VPlanObjectView a = sub(view, ObjectClass.A);
		VPlanObjectView ap4 = sub(a, ObjectClass.AP4);
		VPlanObjectView anp1 = sub(ap4, ObjectClass.ANP1);
		// Collects, in this order, the items of each message-type choice box, what the container
		// chooser offered, and the text of the final hint dialog.
		List<String> containers = new ArrayList<>();
		Fx.call(() -> {
			select(view, "Szenario Gamma");
			Fx.whenShown("Neue Nachrichtenszenarium anlegen", w -> fill(w, "Bezeichnung", "Nachrichtenszenario Gamma"));
			press(a.getVPOList(), "Neue Nachrichtenszenarium");
			select(a, "Nachrichtenszenario Gamma");
			Fx.whenShown("Neuen in Nachrichtenszenarium beteiligter Softwarekomonententyp anlegen", w -> {
				Node root = w.getScene().getRoot();
				// The choosers are answered from inside the creation dialog's handler, each
				// registered before its own button is fired.
				choose(input(root, "Beteiligter"), "SKT wählen", "Typ Gamma");
				AANPlanModeTest.<ChoiceBox<SpecAP4.InvolvementType>>input(root, "Beteiligungsart")
						.setValue(SpecAP4.InvolvementType.SKTSends);
				choose(input(root, "Beteilgte"), "Zuständigkeit Leistung Fachliche Rolle wählen", "Zuständigkeit Gamma");
				Fx.press(w, "OK");
			});
			press(ap4.getVPOList(), "Neuer in Nachrichtenszenarium beteiligter Softwarekomonententyp");
			// Selects the new involved type so that the possible messages created next belong to
			// it.
			ap4.getVPOList().getObjectTable().getSelectionModel().select(0);
			// The first pass creates "Nachricht Gamma" as IN. The second creates "Nachricht Delta"
			// as SUB and takes the first offered container, which is expected to be the IN message
			// just created.
			for (String n : List.of("Nachricht Gamma", "Nachricht Delta")) {
				Fx.whenShown("Neue in Nachrichtenszenarium mögliche Nachricht anlegen", w -> {
					Node root = w.getScene().getRoot();
					choose(input(root, "Mögliche Nachricht"), "N wählen", n);
					ChoiceBox<SpecANP1.MessageType> type = input(root, "Nachrichtenart");
					containers.add(type.getItems().toString());
					type.setValue(n.equals("Nachricht Gamma") ? SpecANP1.MessageType.In : SpecANP1.MessageType.Sub);
					if (n.equals("Nachricht Delta")) {
						choose(input(root, "Containernachricht"), "in Nachrichtenszenarium mögliche Nachricht wählen", null);
						containers.addAll(offered);
					}
					Fx.press(w, "OK");
				});
				press(anp1.getVPOList(), "Neue mögliche Nachricht");
			}
			// Deleting the first possible message, which now contains the SUB one, has to be
			// refused with a "Hinweis" dialog whose text is recorded.
			anp1.getVPOList().getObjectTable().getSelectionModel().select(0);
			Fx.whenShown("Hinweis", w -> {
				containers.add(Fx.message(w));
				Fx.press(w, "OK");
			});
			press(anp1.getVPOList(), "Mögliche Nachricht löschen");
			return null;
		});
		VPlanObjectProperty scenario = a.getViewModelCatalog().selectedItemProperty();
		VPlanObjectProperty involved = ap4.getViewModelCatalog().selectedItemProperty();
		// The involved type's title is derived as "<SKT vplan id>|<message scenario vplan id>".
		assertEquals(vplanId(ObjectClass.SKT, skt) + "|" + scenario.getVPlanID(), involved.getTitle());
		assertEquals(skt, involved.getProperty(SpecAP4.REL_INVOLVED_SKT).getTID());
		assertEquals(SpecAP4.InvolvementType.SKTSends, involved.getField(SpecAP4.INVOLVEMENT_TYPE));
		assertEquals(List.of("Zuständigkeit Gamma"), related(ObjectClass.ZP1, involved.getTID(), SpecAP4.REL_INVOLVED_ZP1.grvOther()));
		assertEquals(List.of("Nachrichtenszenario Gamma"), related(ObjectClass.A, as, SpecA.REL_PARENT_AS.grvSelf()));
		// Possible messages are titled "<involved type vplan id>|<message vplan id>". The IN one
		// was the only container offered, so it appears in containers.
		String inTitle = involved.getVPlanID() + "|" + vplanId(ObjectClass.N, gamma);
		String subTitle = involved.getVPlanID() + "|" + vplanId(ObjectClass.N, delta);
		assertEquals(List.of("[von SKT gesendet (IN), Unternachricht (SUB)]", "[von SKT gesendet (IN), Unternachricht (SUB)]", inTitle,
				"Die mögliche Nachricht kann nicht gelöscht werden, da sie Unternachrichten hat."), containers);
		assertEquals(List.of(inTitle, subTitle), titles(anp1));
		int in = anp1.getViewModelCatalog().getModel().getData().get(0).getTID();
		// The server links the IN message to the SUB one as contained, starting from the IN side.
		assertEquals(List.of(subTitle), related(ObjectClass.ANP1, in, SpecANP1.REL_CONTAINED_ANP1.grvSelf()));
	}

	@Test
	void skGetsAndLosesSupportedScenariosWithTheirMessages() throws Exception {
		int skt = create(object(ObjectClass.SKT, "Typ Sigma"));
		int sk = create(object(ObjectClass.SK, "Komponente Sigma"));
		// The FP2I ties the component to the type involved in the scenario, which is what lets the
		// component support it.
		create(object(ObjectClass.FP2I, "FP2I Sigma"), SpecFP2I.REL_BELONGS_TO_SK, sk, SpecFP2I.REL_ASSIGNED_SKT, skt);
		int am = create(object(ObjectClass.AM, "Modell Sigma"));
		int as = create(object(ObjectClass.AS, "Szenario Sigma"), SpecAS.REL_PARENT_AM, am);
		int a = create(object(ObjectClass.A, "Nachrichtenszenario Sigma"), SpecA.REL_PARENT_AS, as);
		int ap4 = create(object(ObjectClass.AP4, "AP4 Sigma").setField(SpecAP4.INVOLVEMENT_TYPE, SpecAP4.InvolvementType.SKTSends),
				SpecAP4.REL_INVOLVED_IN_A, a, SpecAP4.REL_INVOLVED_SKT, skt);
		int n = create(object(ObjectClass.N, "Nachricht Sigma"));
		create(object(ObjectClass.ANP1, "ANP1 Sigma").setField(SpecANP1.MESSAGE_TYPE, SpecANP1.MessageType.In),
				SpecANP1.REL_BELONGS_TO_AP4, ap4, SpecANP1.REL_POSSIBLE_N, n);
		VPlanObjectView view = tab(ObjectClass.SK);
		VPlanObjectView ap4i = sub(view, ObjectClass.AP4I);
		VPlanObjectView anp1i = sub(ap4i, ObjectClass.ANP1I);
		VPlanObjectView supportedN = all(pane(view, "Unterstützte Nachrichten"), VPlanObjectView.class, v -> true).get(0);
		Fx.call(() -> {
			select(view, "Komponente Sigma");
			Fx.whenShown("Auswahl unterstützte Nachrichtenszenarien", w -> {
				List<TreeTableView<VPlanObjectProperty>> tables = tables(w);
				tables.get(0).getSelectionModel().select(0);
				// The first table of the dialog picks the scenario. Every row of the second table
				// is flagged CREATE_AP4I, so an AP4I is created for each on OK.
				tables.get(1).getRoot().getChildren().forEach(i -> i.getValue().setField(SKView.SKTAvailableInvoledACatalog.CREATE_AP4I, true));
				Fx.press(w, "OK");
			});
			press(ap4i.getVPOList(), "Hinzufügen");
			ap4i.getVPOList().getObjectTable().getSelectionModel().select(0);
			Fx.whenShown("Auswahl mögliche Nachrichten", w -> {
				// Flags every possible message with CREATE_ANP1I so that each gets an ANP1I under
				// the selected AP4I.
				tables(w).get(0).getRoot().getChildren().forEach(i -> i.getValue().setField(SKView.PossibleANP1Catalog.CREATE_ANP1I, true));
				Fx.press(w, "OK");
			});
			press(anp1i.getVPOList(), "Hinzufügen");
			// The pane is expanded before its nested list is read below.
			pane(view, "Unterstützte Nachrichten").setExpanded(true);
			return null;
		});
		// The AP4I title is derived as "<SK vplan id>|<AP4 vplan id>".
		String supportedTitle = vplanId(ObjectClass.SK, sk) + "|" + vplanId(ObjectClass.AP4, ap4);
		assertEquals(List.of(supportedTitle), titles(ap4i));
		assertEquals(List.of(supportedTitle), related(ObjectClass.AP4I, sk, SpecAP4I.REL_SUPPORTING_SK.grvSelf()));
		assertEquals(List.of("ANP1 Sigma"), titles(supportedN));
		assertEquals(1, titles(anp1i).size());
		int supported = ap4i.getViewModelCatalog().selectedItemProperty().getTID();
		assertEquals(titles(anp1i), related(ObjectClass.ANP1I, supported, SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf()));

		// Records the usage dialog's sentence and the object class of each object it lists as
		// depending on the AP4I.
		List<Object> usage = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Objekt löschen", w -> {
				usage.add(all(w.getScene().getRoot(), Labeled.class, l -> l.getText() != null && l.getText().startsWith("Das Objekt"))
						.get(0).getText());
				tables(w).get(0).getRoot().getChildren().forEach(i -> usage.add(i.getValue().getObjectClass()));
				Fx.press(w, "OK");
			});
			press(ap4i.getVPOList(), "Löschen");
			return null;
		});
		// The dialog names the AP4I and lists its single ANP1I. After OK, both are gone from the
		// view and from the server.
		assertEquals(List.of(String.format(ObjectUsageDialog.OBJECT_USED_IN_TEXT, supportedTitle), ObjectClass.ANP1I), usage);
		assertEquals(List.of(), titles(ap4i));
		assertEquals(List.of(), related(ObjectClass.AP4I, sk, SpecAP4I.REL_SUPPORTING_SK.grvSelf()));
		assertEquals(List.of(), related(ObjectClass.ANP1I, supported, SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf()));
	}

	@Test
	void sktAndNListTheirInvolvementsMessagesAndSupportingComponents() throws Exception {
		// Everything is created on the server up front, and the test only reads the reverse
		// listings on the SKT and N tabs.
		int skt = create(object(ObjectClass.SKT, "Typ Tau"));
		int sk = create(object(ObjectClass.SK, "Komponente Tau"));
		int am = create(object(ObjectClass.AM, "Modell Tau"));
		int as = create(object(ObjectClass.AS, "Szenario Tau"), SpecAS.REL_PARENT_AM, am);
		int a = create(object(ObjectClass.A, "Nachrichtenszenario Tau"), SpecA.REL_PARENT_AS, as);
		int ap4 = create(object(ObjectClass.AP4, "AP4 Tau").setField(SpecAP4.INVOLVEMENT_TYPE, SpecAP4.InvolvementType.SKTSends),
				SpecAP4.REL_INVOLVED_IN_A, a, SpecAP4.REL_INVOLVED_SKT, skt);
		int n = create(object(ObjectClass.N, "Nachricht Tau"));
		int anp1 = create(object(ObjectClass.ANP1, "ANP1 Tau").setField(SpecANP1.MESSAGE_TYPE, SpecANP1.MessageType.In),
				SpecANP1.REL_BELONGS_TO_AP4, ap4, SpecANP1.REL_POSSIBLE_N, n);
		int ap4i = create(object(ObjectClass.AP4I, "AP4I Tau"), SpecAP4I.REL_BELONGS_TO_AP4, ap4, SpecAP4I.REL_SUPPORTING_SK, sk);
		create(object(ObjectClass.ANP1I, "ANP1I Tau"), SpecANP1I.REL_BELONGS_TO_AP4I, ap4i, SpecANP1I.REL_SUPPORTED_ANP1, anp1);

		VPlanObjectView sktView = tab(ObjectClass.SKT);
		VPlanObjectView involved = sub(sktView, ObjectClass.AP4);
		Fx.call(() -> {
			select(sktView, "Typ Tau");
			// Selecting the first AP4 fills its nested message view and the table of supporting
			// components.
			involved.getVPOList().getObjectTable().getSelectionModel().select(0);
			return null;
		});
		assertEquals(List.of("AP4 Tau"), titles(involved));
		assertEquals("Nachrichtenszenario Tau", involved.getViewModelCatalog().selectedItemProperty()
				.getProperty(SpecAP4.REL_INVOLVED_IN_A).getTitle());
		assertEquals(List.of("ANP1 Tau"), titles(sub(involved, ObjectClass.ANP1)));
		assertEquals(List.of("Komponente Tau"), titles(table(involved, "Unterstützende Softwarekomponenten")));

		VPlanObjectView nView = tab(ObjectClass.N);
		VPlanObjectView withSKT = sub(nView, ObjectClass.ANP1);
		Fx.call(() -> {
			select(nView, "Nachricht Tau");
			withSKT.getVPOList().getObjectTable().getSelectionModel().select(0);
			return null;
		});
		assertEquals(List.of("ANP1 Tau"), titles(withSKT));
		assertEquals(List.of("ANP1 Tau"), titles(sub(withSKT, ObjectClass.ANP1)));
		// On the N tab the supporting-components table lists the AP4I itself, not the component.
		assertEquals(List.of("AP4I Tau"), titles(table(nView, "Unterstützende Softwarekomponenten")));
	}

	@Test
	void contextFiltersOtherTabsAndModeButtonsCarryTheSearch() throws Exception {
		int kappa = create(object(ObjectClass.AM, "Modell Kappa"));
		int lambda = create(object(ObjectClass.AM, "Modell Lambda"));
		create(object(ObjectClass.AS, "Szenario Kappa Eins"), SpecAS.REL_PARENT_AM, kappa);
		create(object(ObjectClass.AS, "Szenario Kappa Zwei"), SpecAS.REL_PARENT_AM, kappa);
		int other = create(object(ObjectClass.AS, "Szenario Lambda"), SpecAS.REL_PARENT_AM, lambda);
		int l = create(object(ObjectClass.L, "Leistung Kappa"));
		create(object(ObjectClass.L, "Leistung Lambda"));
		session.sender.sendQuery(new RelationQuery.Add(SpecAS.REL_SUPPORTED_L.grvSelf().concrete(other), l));
		VPlanObjectView am = tab(ObjectClass.AM);
		VPlanObjectView as = Fx.call(() -> {
			select(am, "Modell Kappa");
			// The down button for the parent relation jumps to the AS tab, filtered to the
			// selected model, so the Lambda scenario must not be listed.
			am.getContextButtons(SpecAS.REL_PARENT_AM).getDownButton().fire();
			return ((VPlanObjectViewTab) mode.getSelectionModel().getSelectedItem()).getVPOView();
		});
		assertEquals(ObjectClass.AS, as.getObjectClass());
		assertEquals(List.of("Szenario Kappa Eins", "Szenario Kappa Zwei"), titles(as));

		VPlanObjectView lView = tab(ObjectClass.L);
		// The first entry of the row context menu is a submenu of jump targets, expected in
		// exactly this order.
		assertEquals(List.of("Projekte", "Fachliche Rollen", "Objekttypen", "Integrationsszenarien"), Fx.call(() -> ((Menu) lView.getVPOList().getObjectTable()
				.getRowContextMenu().getItems().get(0)).getItems().stream().map(MenuItem::getText).collect(Collectors.toList())));
		Node lplan = Fx.call(() -> {
			// The search term is set before the jump, and the L-Ebene mode button carries it over
			// to its own L tab.
			lView.getVPOList().getSearchBar().setSearchTerm("Kappa");
			modeButton("L-Ebene").fire();
			return session.form.getCenter();
		});
		assertTrue(lplan != mode);
		VPlanObjectView lplanL = ((VPlanObjectViewTab) ((TabPane) lplan).getSelectionModel().getSelectedItem()).getVPOView();
		assertEquals(ObjectClass.L, lplanL.getObjectClass());
		assertEquals("Kappa", lplanL.getVPOList().getSearchBar().getSearchTerm());
		// The term "Kappa" leaves only "Leistung Kappa" in the other mode's list.
		assertEquals(List.of("Leistung Kappa"), titles(lplanL));
		Fx.call(() -> {
			// Jumping back restores the same TabPane instance, with the L tab still selected.
			modeButton("A/M-Ebene").fire();
			return null;
		});
		assertEquals(mode, session.form.getCenter());
		assertEquals(lView, ((VPlanObjectViewTab) mode.getSelectionModel().getSelectedItem()).getVPOView());
	}

	@Test
	void pAssignsModelsAndLFrOtListWhereTheyAreUsed() throws Exception {
		int am = create(object(ObjectClass.AM, "Modell Rho"));
		int as = create(object(ObjectClass.AS, "Szenario Rho"), SpecAS.REL_PARENT_AM, am);
		int p = create(object(ObjectClass.P, "Projekt Rho"));
		int l = create(object(ObjectClass.L, "Leistung Rho"));
		int fr = create(object(ObjectClass.FR, "Rolle Rho"));
		int ot = create(object(ObjectClass.OT, "Objekttyp Rho"));
		session.sender.sendQuery(new RelationQuery.Add(SpecAS.REL_SUPPORTED_L.grvSelf().concrete(as), l));
		session.sender.sendQuery(new RelationQuery.Add(SpecAS.REL_INVOLVED_FR.grvSelf().concrete(as), fr));
		session.sender.sendQuery(new RelationQuery.Add(SpecAM.REL_USED_OT.grvSelf().concrete(am), ot));
		VPlanObjectView pView = tab(ObjectClass.P);
		Fx.call(() -> {
			select(pView, "Projekt Rho");
			assign(assignment(pView, "Behandelte Kommunikationsmodelle"), "Modell Rho");
			return null;
		});
		assertEquals(List.of("Modell Rho"), titles(assignment(pView, "Behandelte Kommunikationsmodelle").getVpoTable()));
		assertEquals(List.of("Modell Rho"), related(ObjectClass.AM, p, SpecP.REL_HANDLED_AM.grvOther()));

		String amId = vplanId(ObjectClass.AM, am);
		// Each row is the object class, its title and the pane that should list scenario "Szenario
		// Rho" together with the vplan id of its parent model.
		for (Object[] used : new Object[][] { { ObjectClass.L, "Leistung Rho", "Unterstützende Integrationsszenarien" },
				{ ObjectClass.FR, "Rolle Rho", "Beteiligt an Integrationsszenarien" } }) {
			VPlanObjectView view = tab((ObjectClass) used[0]);
			Fx.call(() -> {
				select(view, (String) used[1]);
				return null;
			});
			TreeTableView<VPlanObjectProperty> table = table(view, (String) used[2]);
			assertEquals(List.of("Szenario Rho"), titles(table));
			// The listed scenario's parent reference has to carry the model's vplan id.
			assertEquals(amId, table.getTreeItem(0).getValue().getProperty(SpecAS.REL_PARENT_AM).getVPlanID());
		}
		VPlanObjectView otView = tab(ObjectClass.OT);
		Fx.call(() -> {
			select(otView, "Objekttyp Rho");
			return null;
		});
		assertEquals(List.of("Modell Rho"), titles(table(otView, "Genutzt in Kommunikationsmodellen")));
	}

	/** The shown mode-jump button {@code text} in the main window's top bar. */
	static Button modeButton(String text) {
		// Several buttons can share a text, so only one that is shown up its whole parent chain
		// counts.
		return all(session.form.getTop(), Button.class, b -> text.equals(b.getText()) && shown(b)).get(0);
	}

	/**
	 * Walks up the parent chain. Any invisible ancestor makes the node count as hidden, even if
	 * its own visible flag is true.
	 */
	static boolean shown(Node node) {
		for (Node n = node; n != null; n = n.getParent())
			if (!n.isVisible())
				return false;
		return true;
	}

	@SuppressWarnings("unchecked")
	static TreeTableView<VPlanObjectProperty> table(VPlanObjectView view, String pane) {
		// The first TreeTableView in the pane, as an unchecked cast from the raw type.
		return all(pane(view, pane), TreeTableView.class, t -> true).get(0);
	}

	@SuppressWarnings("unchecked")
	static List<TreeTableView<VPlanObjectProperty>> tables(Window dialog) {
		// All tree tables of the dialog in breadth-first order, so index 0 is the shallowest one.
		return all(dialog.getScene().getRoot(), TreeTableView.class, t -> true).stream()
				.map(t -> (TreeTableView<VPlanObjectProperty>) t).collect(Collectors.toList());
	}
}
