/*
 * Tests the tabs of the mode opened as "Zuständigkeitsebene", with one Session shared by all
 * tests. Objects are made straight at the server through Session.create and add. The tabs are then
 * driven inside Fx.call by selecting rows, firing buttons and answering dialogs registered with
 * Fx.whenShown, and the outcome is read back with partners, vpid and detail queries. The helpers
 * find nodes by walking the scene graph, including the content of titled, scroll and split panes
 * and accordions. A default uncaught-exception handler gathers errors that are checked after each
 * test. Objects persist across tests, so each test uses titles of its own.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.GeneralRelationView;
import queries.spec.SpecG;
import queries.spec.SpecO;
import queries.spec.SpecP;
import queries.spec.SpecZP1;
import queries.spec.SpecZP1O;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import util.ComponentUtils;
import util.DataUtils;

/** The own jobs of the mode "Zuständigkeitsebene", run through its tabs against the stand-in server. */
class ZPlanModeTest {

	static Session session;
	static TabPane tabs;
	/**
	 * Filled from the default handler set in start and never cleared, so once an error is recorded
	 * every later test fails in noErrorsOnTheFxThread as well.
	 */
	static List<Throwable> errors = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		session = new Session();
		// Set for the whole JVM before login, so exceptions thrown while the mode is built are
		// caught too.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		session.login("admin", "fimplus");
		// openMode returns the window's centre, which here is the mode's TabPane. The mode-jump
		// test reassigns it after leaving and re-entering the mode.
		tabs = (TabPane) session.openMode("Zuständigkeitsebene");
	}

	@AfterEach
	void noErrorsOnTheFxThread() {
		assertEquals(List.of(), errors);
	}

	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	/**
	 * Links tid to partner through the concrete form of grv, straight at the server.
	 */
	static void add(GeneralRelationView grv, int tid, int partner) throws Exception {
		session.sender.sendQuery(new RelationQuery.Add(grv.concrete(tid), partner));
	}

	/** The titles of the partners of {@code tid} in {@code grv}, as the server has them. */
	static List<String> partners(GeneralRelationView grv, int tid) throws Exception {
		// Requests TITLE as an extra field so the listed partners carry their titles. The order is
		// whatever the server returns.
		return session.sender.sendQuery(new RelationQuery.List(grv.concrete(tid)).addAdditionalFields(
				queries.spec.SpecVPlanObject.TITLE)).getObjects().stream().map(VPlanObject::getTitle).collect(Collectors.toList());
	}

	/**
	 * Used to build expected display texts, such as "<ID of L>|<ID of FR>" for a new ZP1 row or
	 * "<ID> - title" in a reference box.
	 */
	static String vpid(ObjectClass oc, int tid) throws Exception {
		return session.sender.sendQuery(new VPlanObjectQuery.GetDetails(oc, tid)).getObject().getVplanID();
	}

	/** Selects the tab of {@code oc} and returns its view. */
	static VPlanObjectView tab(ObjectClass oc) throws Exception {
		return Fx.call(() -> {
			// A tab text may be the plural alone or the plural followed by " (" and more, so both
			// forms are matched.
			VPlanObjectViewTab tab = (VPlanObjectViewTab) tabs.getTabs().stream()
					.filter(t -> t.getText().equals(DataUtils.getObjectClassPlural(oc))
							|| t.getText().startsWith(DataUtils.getObjectClassPlural(oc) + " (")).findFirst().orElseThrow();
			tabs.getSelectionModel().select(tab);
			// Clears any context filter an earlier test left behind. press finds the button
			// through all(), which ignores visibility, and throws if the box has none. The refresh
			// event then loads objects made at the server since the tab was last shown.
			press(tab.getVPOView().getVPOList().getContextBox(), "Entfernen");
			tab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			return tab.getVPOView();
		});
	}

	static List<TreeItem<VPlanObjectProperty>> items(TreeTableView<VPlanObjectProperty> table) {
		List<TreeItem<VPlanObjectProperty>> all = new ArrayList<>();
		// Breadth-first, one whole level per pass. With root children A and B, and A's child A1,
		// the result is A, B, A1. The root item itself is left out.
		List<TreeItem<VPlanObjectProperty>> level = new ArrayList<>(table.getRoot().getChildren());
		while (!level.isEmpty()) {
			all.addAll(level);
			level = level.stream().flatMap(i -> i.getChildren().stream()).collect(Collectors.toList());
		}
		return all;
	}

	static List<String> titles(TreeTableView<VPlanObjectProperty> table) {
		return items(table).stream().map(i -> i.getValue().getTitle()).collect(Collectors.toList());
	}

	static void select(TreeTableView<VPlanObjectProperty> table, String title) {
		// The first item with that title wins. The error message lists every title, so a missing
		// row is easy to spot.
		table.getSelectionModel().select(items(table).stream().filter(i -> title.equals(i.getValue().getTitle()))
				.findFirst().orElseThrow(() -> new AssertionError("Kein " + title + " in " + titles(table))));
	}

	/** Every node of {@code type} below {@code node}, also inside accordions, titled, scroll and split panes. */
	static <T extends Node> List<T> all(Node node, Class<T> type) {
		List<T> found = new ArrayList<>();
		walk(node, type, found);
		return found;
	}

	private static <T extends Node> void walk(Node node, Class<T> type, List<T> found) {
		// contains stops a node from being added twice, since a pane's content can be reached both
		// through its content property and through its children.
		if (type.isInstance(node) && !found.contains(node))
			found.add(type.cast(node));
		List<Node> children = new ArrayList<>();
		if (node instanceof TitledPane)
			children.add(((TitledPane) node).getContent());
		if (node instanceof ScrollPane)
			children.add(((ScrollPane) node).getContent());
		if (node instanceof SplitPane)
			children.addAll(((SplitPane) node).getItems());
		if (node instanceof Accordion)
			children.addAll(((Accordion) node).getPanes());
		if (node instanceof Parent)
			children.addAll(((Parent) node).getChildrenUnmodifiable());
		// The content of an empty pane is null and is skipped.
		children.stream().filter(Objects::nonNull).forEach(n -> walk(n, type, found));
	}

	/** The input beside the grid label that starts with {@code label}. */
	@SuppressWarnings("unchecked")
	static <T extends Node> T input(Node root, String label) {
		// Only labels placed directly in a GridPane count. The first whose text starts with label
		// is taken, so a short prefix can match an earlier field.
		Labeled title = all(root, Labeled.class).stream().filter(l -> l.getText() != null && l.getText().startsWith(label)
				&& l.getParent() instanceof GridPane).findFirst().orElseThrow(() -> new AssertionError("Kein Feld " + label));
		// The input is the first other child in the same grid row. An unset row index is null, and
		// Objects.equals treats two nulls as equal, so children without a row index all count as
		// one row. The unchecked cast fails only at the caller's cast.
		return (T) title.getParent().getChildrenUnmodifiable().stream().filter(n -> n != title
				&& Objects.equals(GridPane.getRowIndex(title), GridPane.getRowIndex(n))).findFirst().orElseThrow();
	}

	static void press(Node root, String text) {
		// Fires the first button with exactly that text, whether shown or not and enabled or not.
		all(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("Kein Knopf " + text)).fire();
	}

	static Button newButton(VPlanObjectView view) {
		// Positional: child 0 of the new/delete box is taken as the new button and child 1 as the
		// delete button.
		return (Button) view.getVPOList().getNewDeleteBox().getChildren().get(0);
	}

	static Button deleteButton(VPlanObjectView view) {
		return (Button) view.getVPOList().getNewDeleteBox().getChildren().get(1);
	}

	/** The child view in the details panes of {@code view}. */
	static VPlanObjectView child(VPlanObjectView view) {
		// Returns the first VPlanObjectView in the details accordion. Below an L that is the ZP1
		// list, below a ZP1 its ZP1O list, and below a GA its G list.
		return all(view.getAccObject(), VPlanObjectView.class).get(0);
	}

	static List<String> paneTitles(VPlanObjectView view) {
		return view.getAccObject().getPanes().stream().map(TitledPane::getText).collect(Collectors.toList());
	}

	/** The table of the details pane titled {@code title}. */
	@SuppressWarnings("unchecked")
	static TreeTableView<VPlanObjectProperty> table(VPlanObjectView view, String title) {
		// Throws if no pane has that title or if the pane holds no TreeTableView.
		return all(view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst().orElseThrow(),
				TreeTableView.class).get(0);
	}

	static VPlanObjectAssignmentTreeTable assignment(VPlanObjectView view, String title) {
		return all(view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst().orElseThrow(),
				VPlanObjectAssignmentTreeTable.class).get(0);
	}

	/** Answers a selection dialog by choosing {@code titles}, after handing the offered titles to {@code offered}. */
	@SuppressWarnings("unchecked")
	static Consumer<Window> choose(List<String> offered, String... titles) {
		return w -> {
			// offered receives every title in the dialog before any is selected, so callers see
			// everything offered, not just the chosen titles. A missing title throws, and OK is
			// then not pressed.
			TreeTableView<VPlanObjectProperty> table = (TreeTableView<VPlanObjectProperty>) Fx.node(w, ".tree-table-view");
			offered.addAll(titles(table));
			for (String title : titles)
				table.getSelectionModel().select(items(table).stream().filter(i -> title.equals(i.getValue().getTitle()))
						.findFirst().orElseThrow());
			Fx.press(w, "OK");
		};
	}

	static Consumer<Window> choose(String title) {
		return choose(new ArrayList<>(), title);
	}

	/** Adds {@code title} through the "Hinzufügen" dialog of {@code table}; returns the titles it offered. */
	static List<String> assign(VPlanObjectAssignmentTreeTable table, String title) {
		// The handler is registered before the add button fires. Callers copy the returned list at
		// once, so it holds the offers only because the dialog is answered while fire runs.
		List<String> offered = new ArrayList<>();
		Fx.whenShown("Objekt hinzufügen", choose(offered, title));
		table.getBtnAdd().fire();
		return offered;
	}

	/** Double-clicks the row of {@code title}, which opens the details window. */
	static void doubleClick(TreeTableView<VPlanObjectProperty> table, String title) {
		select(table, title);
		// CSS and layout make the table build its row cells. Only rows that exist can be found, so
		// the row must be in view.
		table.applyCss();
		table.layout();
		TreeTableRow<?> row = table.lookupAll(".tree-table-row-cell").stream().map(TreeTableRow.class::cast)
				.filter(r -> r.getItem() != null && title.equals(((VPlanObjectProperty) r.getItem()).getTitle())).findFirst()
				.orElseThrow();
		// A synthesized primary click with click count 2, fired straight at the row, which opens
		// the details.
		row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false, false,
				true, false, false, true, false, false, null));
	}

	/** Saves the details of {@code view}, confirming the question. */
	static void save(VPlanObjectView view, ObjectClass oc) {
		// The confirmation title carries the class's display name, so the handler answers only the
		// save dialog of that class.
		Fx.whenShown("Objektdetails speichern (" + oc.getDisplayName() + ")", w -> Fx.press(w, "OK"));
		press(view.getVbxObjectDetails(), "Speichern");
	}

	/** The context buttons in the title of the details pane {@code title}. */
	static ContextButtons pane(VPlanObjectView view, String title) {
		return (ContextButtons) view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst()
				.orElseThrow().getGraphic();
	}

	/** The one of the context buttons that has an action, as only that one is shown. */
	static Button shown(ContextButtons buttons) {
		// The down button is used when it has a handler; otherwise the up button is returned
		// unchecked.
		return buttons.getDownButton().getOnAction() != null ? buttons.getDownButton() : buttons.getUpButton();
	}

	static List<String> contextLabels(VPlanObjectView view) {
		// Labels of the context box in order, for example "Kontext:", the context text at index 1,
		// and an object count.
		return all(view.getVPOList().getContextBox(), Label.class).stream().map(Label::getText).collect(Collectors.toList());
	}

	/** Presses the shown mode-jump button {@code text} and returns the view then selected in the opened mode. */
	static VPlanObjectView jump(String text) {
		Pane modeButtons = (Pane) session.form.lookup("#vbhAdditionalModes");
		// The same jump text can appear in several groups, so only a button whose parent and
		// grandparent are both visible is pressed. The opened mode's TabPane then becomes the
		// centre.
		all(modeButtons, Button.class).stream().filter(b -> text.equals(b.getText()) && b.getParent().isVisible()
				&& b.getParent().getParent().isVisible()).findFirst().orElseThrow(() -> new AssertionError("Kein " + text)).fire();
		return ((VPlanObjectViewTab) ((TabPane) session.form.getCenter()).getSelectionModel().getSelectedItem()).getVPOView();
	}

	@Test
	void lTabCreatesZP1WithChosenFRAndAssignsGAAndFB() throws Exception {
		// Two objects of each class are made so the dialogs offer a real choice. title is the
		// expected text of the new ZP1 row, built from the IDs of the L and the chosen FR.
		int l = create(ObjectClass.L, "Hundesteuer");
		create(ObjectClass.L, "Fischereischein");
		String title = vpid(ObjectClass.L, l) + "|" + vpid(ObjectClass.FR, create(ObjectClass.FR, "Sachbearbeitung"));
		create(ObjectClass.FR, "Aufsicht");
		create(ObjectClass.GA, "Landkreise");
		create(ObjectClass.GA, "Gemeinden");
		create(ObjectClass.FB, "Gewässer");
		create(ObjectClass.FB, "Wald");
		VPlanObjectView lView = tab(ObjectClass.L);
		List<Boolean> okDisabled = new ArrayList<>();
		VPlanObjectView zp1 = Fx.call(() -> {
			// In this mode the L list has no new/delete box, so no L can be made here.
			assertFalse(lView.getVPOList().getChildren().contains(lView.getVPOList().getNewDeleteBox()));
			select(lView.getVPOList().getObjectTable(), "Hundesteuer");
			assertEquals(List.of("Zuständigkeiten"), paneTitles(lView));
			VPlanObjectView zp1View = child(lView);
			// The OK state is read before anything is set and again after the type and the FR are
			// set. [true, false] below shows that OK is enabled only once the dialog is filled.
			Fx.whenShown("Neue Zuständigkeit Leistung Fachliche Rolle anlegen", w -> {
				Button ok = all(w.getScene().getRoot(), Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
						.orElseThrow();
				okDisabled.add(ok.isDisable());
				((ChoiceBox<Object>) input(w.getScene().getRoot(), "Zuständigkeitsart")).setValue(SpecZP1.JurisdictionType.Supervision);
				// Registered before the reference box's button fires, so the FR dialog is answered
				// as soon as it opens.
				Fx.whenShown("FR wählen", choose("Sachbearbeitung"));
				all(w.getScene().getRoot(), RefObjectBox.class).get(0).getBtnChangeRefObj().fire();
				okDisabled.add(ok.isDisable());
				Fx.press(w, "OK");
			});
			newButton(zp1View).fire();
			return zp1View;
		});
		assertEquals(List.of(true, false), okDisabled);
		List<String> offeredGA = new ArrayList<>();
		Fx.call(() -> {
			assertEquals(List.of(title), titles(zp1.getVPOList().getObjectTable()));
			select(zp1.getVPOList().getObjectTable(), title);
			assertEquals(List.of("Mögliche Gebietsarten", "Mögliche Fachliche Begrenzungen", "Zuständige Organisationen"),
					paneTitles(zp1));
			offeredGA.addAll(assign(assignment(zp1, "Mögliche Gebietsarten"), "Landkreise"));
			assign(assignment(zp1, "Mögliche Fachliche Begrenzungen"), "Wald");
			assertEquals(List.of("Landkreise"), titles(assignment(zp1, "Mögliche Gebietsarten").getVpoTable()));
			return null;
		});
		// Both GA are offered, so a new ZP1 is not yet limited to particular GA.
		assertTrue(offeredGA.containsAll(List.of("Landkreise", "Gemeinden")));
		// The only ZP1 linked to this L is the new one, so get(0) returns it.
		VPlanObject created = session.sender.sendQuery(new RelationQuery.List(SpecZP1.REL_TO_L.grvOther().concrete(l))).getObjects()
				.get(0);
		VPlanObject details = session.sender.sendQuery(new VPlanObjectQuery.GetDetails(ObjectClass.ZP1, created.getTid())).getObject();
		assertEquals(SpecZP1.JurisdictionType.Supervision, details.getField(SpecZP1.JURISDICTION_TYPE));
		assertEquals(List.of("Sachbearbeitung"), partners(SpecZP1.REL_BASED_ON_FR.grvSelf(), created.getTid()));
		assertEquals(List.of("Landkreise"), partners(SpecZP1.REL_POSSIBLE_GA.grvSelf(), created.getTid()));
		assertEquals(List.of("Wald"), partners(SpecZP1.REL_POSSIBLE_FB.grvSelf(), created.getTid()));
	}

	@Test
	void zp1oCreatesWithChosenOAndOffersOnlyTheGAndFBOfItsZP1() throws Exception {
		int l = create(ObjectClass.L, "Wasserrecht");
		int fr = create(ObjectClass.FR, "Genehmigung");
		// Setup: the ZP1 may use GA Kreise (with G Nordkreis and Südkreis) and FB See. GA Orte
		// with Dorf, and FB Fluss, are not linked to it and must not be offered below.
		int zp1 = create(ObjectClass.ZP1, "Z-Wasser", SpecZP1.REL_TO_L, l, SpecZP1.REL_BASED_ON_FR, fr);
		int kreise = create(ObjectClass.GA, "Kreise");
		int orte = create(ObjectClass.GA, "Orte");
		create(ObjectClass.G, "Nordkreis", SpecG.REL_PARENT_GA, kreise);
		create(ObjectClass.G, "Südkreis", SpecG.REL_PARENT_GA, kreise);
		create(ObjectClass.G, "Dorf", SpecG.REL_PARENT_GA, orte);
		int see = create(ObjectClass.FB, "See");
		create(ObjectClass.FB, "Fluss");
		add(SpecZP1.REL_POSSIBLE_GA.grvSelf(), zp1, kreise);
		add(SpecZP1.REL_POSSIBLE_FB.grvSelf(), zp1, see);
		// Expected text of the new ZP1O row, built from the IDs of its ZP1 and the chosen O.
		String title = vpid(ObjectClass.ZP1, zp1) + "|" + vpid(ObjectClass.O, create(ObjectClass.O, "Kreisverwaltung"));
		create(ObjectClass.O, "Gemeindeamt");
		VPlanObjectView lView = tab(ObjectClass.L);
		List<String> offeredG = new ArrayList<>();
		List<String> offeredFB = new ArrayList<>();
		VPlanObjectView zp1o = Fx.call(() -> {
			select(lView.getVPOList().getObjectTable(), "Wasserrecht");
			VPlanObjectView zp1View = child(lView);
			select(zp1View.getVPOList().getObjectTable(), "Z-Wasser");
			VPlanObjectView zp1oView = child(zp1View);
			Fx.whenShown("Neue Zuständigkeit Leistung Organisation anlegen", w -> {
				Fx.whenShown("O wählen", choose("Kreisverwaltung"));
				all(w.getScene().getRoot(), RefObjectBox.class).get(0).getBtnChangeRefObj().fire();
				Fx.press(w, "OK");
			});
			newButton(zp1oView).fire();
			select(zp1oView.getVPOList().getObjectTable(), title);
			offeredG.addAll(assign(assignment(zp1oView, "Räumliche Begrenzung (Gebiete)"), "Südkreis"));
			offeredFB.addAll(assign(assignment(zp1oView, "Fachliche Begrenzung"), "See"));
			return zp1oView;
		});
		assertEquals(List.of("Nordkreis", "Südkreis"), offeredG);
		assertEquals(List.of("See"), offeredFB);
		// Read on the FX thread from the ZP1O view's selected item, which is the new row selected
		// above.
		int tid = Fx.call(() -> zp1o.getViewModelCatalog().selectedItemProperty().getTID());
		assertEquals(List.of("Z-Wasser"), partners(SpecZP1O.REL_BELONGS_TO_ZP1.grvSelf(), tid));
		assertEquals(List.of("Kreisverwaltung"), partners(SpecZP1O.REL_JURISDICTION_OF_O.grvSelf(), tid));
		assertEquals(List.of("Südkreis"), partners(SpecZP1O.REL_G.grvSelf(), tid));
		assertEquals(List.of("See"), partners(SpecZP1O.REL_FB.grvSelf(), tid));
	}

	@Test
	void zp1AndZp1oDetailsChangeTypeFRAndOAndSaveWhileTheOtherTabsAreLocked() throws Exception {
		int l = create(ObjectClass.L, "Wohngeld");
		int fr = create(ObjectClass.FR, "Antragsprüfung");
		// Display texts of a reference box take the form "<ID> - title".
		String widerspruch = vpid(ObjectClass.FR, create(ObjectClass.FR, "Widerspruchsstelle")) + " - Widerspruchsstelle";
		String antrag = vpid(ObjectClass.FR, fr) + " - Antragsprüfung";
		int o = create(ObjectClass.O, "Wohngeldstelle");
		create(ObjectClass.O, "Sozialamt");
		int zp1 = create(ObjectClass.ZP1, "Z-Wohngeld", SpecZP1.REL_TO_L, l, SpecZP1.REL_BASED_ON_FR, fr);
		int zp1o = create(ObjectClass.ZP1O, "ZO-Wohngeld", SpecZP1O.REL_BELONGS_TO_ZP1, zp1, SpecZP1O.REL_JURISDICTION_OF_O, o);
		VPlanObjectView lView = tab(ObjectClass.L);
		List<Boolean> locks = new ArrayList<>();
		Fx.call(() -> {
			select(lView.getVPOList().getObjectTable(), "Wohngeld");
			VPlanObjectView zp1View = child(lView);
			// A double click opens the row's details in the view's details box, where inputs are
			// found by their grid labels.
			doubleClick(zp1View.getVPOList().getObjectTable(), "Z-Wohngeld");
			((ChoiceBox<Object>) input(zp1View.getVbxObjectDetails(), "Zuständigkeitsart")).setValue(SpecZP1.JurisdictionType.Participant);
			RefObjectBox frBox = all(zp1View.getVbxObjectDetails(), RefObjectBox.class).get(0);
			assertEquals(antrag, frBox.getObjectDisplay().getText());
			// This details dialog has a different title from the creation dialog's "FR wählen".
			Fx.whenShown("Fachliche Rolle wählen", choose("Widerspruchsstelle"));
			frBox.getBtnChangeRefObj().fire();
			// While changes are unsaved, the second tab and the window top are disabled. After
			// saving, the tab is enabled again, which gives [true, true, false].
			locks.add(tabs.getTabs().get(1).isDisable());
			locks.add(session.form.getTop().isDisable());
			save(zp1View, ObjectClass.ZP1);
			locks.add(tabs.getTabs().get(1).isDisable());
			assertEquals(widerspruch, frBox.getObjectDisplay().getText());
			VPlanObjectView zp1oView = child(zp1View);
			doubleClick(zp1oView.getVPOList().getObjectTable(), "ZO-Wohngeld");
			Fx.whenShown("Organisation wählen", choose("Sozialamt"));
			all(zp1oView.getVbxObjectDetails(), RefObjectBox.class).get(0).getBtnChangeRefObj().fire();
			save(zp1oView, ObjectClass.ZP1O);
			return null;
		});
		assertEquals(List.of(true, true, false), locks);
		assertEquals(SpecZP1.JurisdictionType.Participant, session.sender.sendQuery(new VPlanObjectQuery.GetDetails(
				ObjectClass.ZP1, zp1)).getObject().getField(SpecZP1.JURISDICTION_TYPE));
		assertEquals(List.of("Widerspruchsstelle"), partners(SpecZP1.REL_BASED_ON_FR.grvSelf(), zp1));
		assertEquals(List.of("Sozialamt"), partners(SpecZP1O.REL_JURISDICTION_OF_O.grvSelf(), zp1o));
	}

	@Test
	@SuppressWarnings("unchecked")
	void zp1UsedByZp1oIsDeletedWithItAfterTheUsageDialog() throws Exception {
		int l = create(ObjectClass.L, "Jagdschein");
		int fr = create(ObjectClass.FR, "Jagdbehörde");
		int zp1 = create(ObjectClass.ZP1, "Z-Jagd", SpecZP1.REL_TO_L, l, SpecZP1.REL_BASED_ON_FR, fr);
		int zp1o = create(ObjectClass.ZP1O, "ZO-Jagd", SpecZP1O.REL_BELONGS_TO_ZP1, zp1, SpecZP1O.REL_JURISDICTION_OF_O,
				create(ObjectClass.O, "Jagdamt"));
		// The ZP1O's ID is the single entry the usage dialog must list.
		String zp1oId = vpid(ObjectClass.ZP1O, zp1o);
		VPlanObjectView lView = tab(ObjectClass.L);
		List<String> usage = new ArrayList<>();
		Fx.call(() -> {
			select(lView.getVPOList().getObjectTable(), "Jagdschein");
			VPlanObjectView zp1View = child(lView);
			select(zp1View.getVPOList().getObjectTable(), "Z-Jagd");
			Fx.whenShown("Objekt löschen", w -> {
				usage.addAll(items((TreeTableView<VPlanObjectProperty>) Fx.node(w, ".tree-table-view")).stream()
						.map(i -> i.getValue().getVPlanID()).collect(Collectors.toList()));
				Fx.press(w, "OK");
			});
			deleteButton(zp1View).fire();
			// The ZP1 list under the L is empty right after OK.
			assertEquals(List.of(), titles(zp1View.getVPOList().getObjectTable()));
			return null;
		});
		assertEquals(List.of(zp1oId), usage);
		// Each pair holds a TID and 1 for ZP1 or 2 for ZP1O. A search of that class must find no
		// object with the TID, which shows the ZP1O was deleted together with its ZP1.
		for (int[] gone : new int[][] { { zp1, 1 }, { zp1o, 2 } })
			assertEquals(List.of(), session.sender.sendQuery(new VPlanObjectQuery.Search(gone[1] == 1 ? ObjectClass.ZP1 : ObjectClass.ZP1O))
					.getObjects().stream().filter(x -> x.getTid() == gone[0]).collect(Collectors.toList()));
	}

	@Test
	void oTabChoosesTheParentOAndAssignsMentoringOButNeverItself() throws Exception {
		int landesamt = create(ObjectClass.O, "Landesamt");
		int bezirksamt = create(ObjectClass.O, "Bezirksamt");
		create(ObjectClass.O, "Ortsamt");
		VPlanObjectView oView = tab(ObjectClass.O);
		List<String> parents = new ArrayList<>();
		List<String> mentors = new ArrayList<>();
		Fx.call(() -> {
			select(oView.getVPOList().getObjectTable(), "Bezirksamt");
			// parents collects what the parent dialog offered. Bezirksamt must not be among them,
			// which is checked after the call.
			Fx.whenShown("Organisation wählen", choose(parents, "Landesamt"));
			all(oView.getVbxObjectDetails(), RefObjectBox.class).get(0).getBtnChangeRefObj().fire();
			save(oView, ObjectClass.O);
			mentors.addAll(assign(assignment(oView, "Betreuende Organisationen"), "Ortsamt"));
			select(oView.getVPOList().getObjectTable(), "Landesamt");
			// The reverse side: Landesamt now lists Bezirksamt as belonging to it, and Ortsamt
			// lists it as mentored.
			assertEquals(List.of("Bezirksamt"), titles(table(oView, "Zugehörende Organisation(seinheit)")));
			select(oView.getVPOList().getObjectTable(), "Ortsamt");
			assertEquals(List.of("Bezirksamt"), titles(table(oView, "Betreute Organisationen")));
			return null;
		});
		Fx.call(() -> {
			select(oView.getVPOList().getObjectTable(), "Landesamt");
			// Filters the list to the objects of that pane and sets the context text shown at
			// label index 1.
			shown(pane(oView, "Zugehörende Organisation(seinheit)")).fire();
			assertEquals(List.of("Bezirksamt"), titles(oView.getVPOList().getObjectTable()));
			assertEquals("O - Zugehörende Organisation(seinheit)en", contextLabels(oView).get(1));
			select(oView.getVPOList().getObjectTable(), "Bezirksamt");
			// The context button of the parent reference box filters the other way, down to
			// Landesamt.
			shown(all(all(oView.getVbxObjectDetails(), RefObjectBox.class).get(0), ContextButtons.class).get(0)).fire();
			assertEquals(List.of("Landesamt"), titles(oView.getVPOList().getObjectTable()));
			assertEquals("O - Zugehörigkeit Organisation(seinheit)en", contextLabels(oView).get(1));
			// Clears the context so later tests see the full O list.
			press(oView.getVPOList().getContextBox(), "Entfernen");
			return null;
		});
		assertFalse(parents.contains("Bezirksamt"));
		assertFalse(mentors.contains("Bezirksamt"));
		// Get returns an Optional, which must hold the chosen parent.
		assertEquals(landesamt, session.sender.sendQuery(new RelationQuery.Get(SpecO.REL_BELONGS_TO_O.grvSelf()
				.concrete(bezirksamt))).getObject().orElseThrow().getTid());
		assertEquals(List.of("Ortsamt"), partners(SpecO.REL_MENTORING_O.grvSelf(), bezirksamt));
	}

	@Test
	void gTabListsTheGOfTheSelectedGAAndCreatesEditsAndDeletesThem() throws Exception {
		int laender = create(ObjectClass.GA, "Bundesländer");
		create(ObjectClass.GA, "Regierungsbezirke");
		create(ObjectClass.G, "Bayern", SpecG.REL_PARENT_GA, laender);
		VPlanObjectView gView = tab(ObjectClass.G);
		Fx.call(() -> {
			// The G tab lists GA, not G, and has no new/delete box. G objects are made in the
			// child list.
			assertFalse(gView.getVPOList().getChildren().contains(gView.getVPOList().getNewDeleteBox()));
			select(gView.getVPOList().getObjectTable(), "Bundesländer");
			assertEquals(List.of("Zugehörende Gebiete", "Import"), paneTitles(gView));
			VPlanObjectView g = child(gView);
			assertEquals(List.of("Bayern"), titles(g.getVPOList().getObjectTable()));
			Fx.whenShown("Neues Gebiet anlegen", w -> {
				((TextField) input(w.getScene().getRoot(), "Bezeichnung")).setText("Hessen");
				Fx.press(w, "OK");
			});
			newButton(g).fire();
			assertEquals(List.of("Bayern", "Hessen"), titles(g.getVPOList().getObjectTable()));
			// Selecting another GA reloads the child list, which is empty for Regierungsbezirke.
			select(gView.getVPOList().getObjectTable(), "Regierungsbezirke");
			assertEquals(List.of(), titles(g.getVPOList().getObjectTable()));
			select(gView.getVPOList().getObjectTable(), "Bundesländer");
			select(g.getVPOList().getObjectTable(), "Bayern");
			Fx.whenShown("Objekt löschen", w -> Fx.press(w, "OK"));
			deleteButton(g).fire();
			assertEquals(List.of("Hessen"), titles(g.getVPOList().getObjectTable()));
			doubleClick(g.getVPOList().getObjectTable(), "Hessen");
			((javafx.scene.control.TextArea) input(g.getVbxObjectDetails(), "Liste IVB-IDs")).setText("06000\n06411");
			// The text area input is found by its label and saved with the details of Hessen.
			save(g, ObjectClass.G);
			return null;
		});
		// After Bayern is deleted, Hessen is the only G under Bundesländer.
		int hessen = session.sender.sendQuery(new RelationQuery.List(SpecG.REL_PARENT_GA.grvOther().concrete(laender)))
				.getObjects().get(0).getTid();
		assertEquals("06000\n06411", session.sender.sendQuery(new VPlanObjectQuery.GetDetails(ObjectClass.G, hessen)).getObject()
				.getField(SpecG.LIST_IVB_IDS));
	}

	@Test
	void frGaFbAndOShowTheirUseInZP1AndPInvolvesO() throws Exception {
		int l = create(ObjectClass.L, "Baugenehmigung");
		int fr = create(ObjectClass.FR, "Bauaufsicht");
		int ga = create(ObjectClass.GA, "Bauämter");
		int fb = create(ObjectClass.FB, "Hochbau");
		int o = create(ObjectClass.O, "Bauamt Nord");
		int zp1 = create(ObjectClass.ZP1, "Z-Bau", SpecZP1.REL_TO_L, l, SpecZP1.REL_BASED_ON_FR, fr);
		add(SpecZP1.REL_POSSIBLE_GA.grvSelf(), zp1, ga);
		add(SpecZP1.REL_POSSIBLE_FB.grvSelf(), zp1, fb);
		create(ObjectClass.ZP1O, "ZO-Bau", SpecZP1O.REL_BELONGS_TO_ZP1, zp1, SpecZP1O.REL_JURISDICTION_OF_O, o);
		// Each row holds a class, the object to select, and the pane that must list Z-Bau, the ZP1
		// using that object.
		Object[][] uses = { { ObjectClass.FR, "Bauaufsicht", "Verwendung in Zuständigkeiten Leistungen" },
				{ ObjectClass.GA, "Bauämter", "Mögliche Verwendung in Zuständigkeiten Leistungen" },
				{ ObjectClass.FB, "Hochbau", "Mögliche Verwendung in Zuständigkeiten Leistungen" },
				{ ObjectClass.O, "Bauamt Nord", "Zuständigkeiten" } };
		for (Object[] use : uses) {
			VPlanObjectView view = tab((ObjectClass) use[0]);
			// Each iteration's lambda captures its own use and view.
			Fx.call(() -> {
				select(view.getVPOList().getObjectTable(), (String) use[1]);
				TreeTableView<VPlanObjectProperty> table = table(view, (String) use[2]);
				assertEquals(List.of("Z-Bau"), titles(table));
				assertEquals("Zuständigkeit zu Leistung", table.getColumns().get(0).getText());
				// The prefix is the same on both sides, so this checks that the row's L relation
				// points to l.
				assertEquals("L-" + l, "L-" + items(table).get(0).getValue().getField(SpecZP1.REL_TO_L).getTid());
				return null;
			});
		}
		int p = create(ObjectClass.P, "Digitalisierung");
		create(ObjectClass.P, "Teilprojekt Bau", SpecP.REL_SUPERORDINATE_P, p);
		VPlanObjectView pView = tab(ObjectClass.P);
		Fx.call(() -> {
			assertFalse(pView.getVPOList().getChildren().contains(pView.getVPOList().getNewDeleteBox()));
			select(pView.getVPOList().getObjectTable(), "Teilprojekt Bau");
			// The details of the subproject show its superordinate P.
			assertEquals(p, (int) all(pView.getVbxObjectDetails(), component.VPlanObjectDisplay.class).get(0).vPlanObjectProperty()
					.getTID());
			assign(assignment(pView, "Beteiligte Organisationen"), "Bauamt Nord");
			return null;
		});
		// Read from the O side of the relation, which shows the assignment reached the server.
		assertEquals(List.of("Teilprojekt Bau"), partners(SpecP.REL_INVOLVED_O.grvOther(), o));
	}

	@Test
	void contextButtonsOfFrAndOfTheZP1DetailsFilterTheTargetTab() throws Exception {
		int statik = create(ObjectClass.L, "Statikprüfung");
		int abriss = create(ObjectClass.L, "Abrissanzeige");
		create(ObjectClass.L, "Gaststättenerlaubnis");
		int pruefer = create(ObjectClass.FR, "Prüfingenieur");
		int meldung = create(ObjectClass.FR, "Meldestelle");
		create(ObjectClass.FR, "Unbeteiligt");
		int zp1 = create(ObjectClass.ZP1, "Z-Statik", SpecZP1.REL_TO_L, statik, SpecZP1.REL_BASED_ON_FR, pruefer);
		create(ObjectClass.ZP1, "Z-Abriss", SpecZP1.REL_TO_L, abriss, SpecZP1.REL_BASED_ON_FR, pruefer);
		create(ObjectClass.ZP1, "Z-Statik-2", SpecZP1.REL_TO_L, statik, SpecZP1.REL_BASED_ON_FR, meldung);
		// Setup: Prüfingenieur is used by Z-Statik and Z-Abriss, Meldestelle by Z-Statik-2, and
		// Unbeteiligt by none. Only Z-Statik has a ZP1O, with O Prüfamt.
		create(ObjectClass.ZP1O, "ZO-Statik", SpecZP1O.REL_BELONGS_TO_ZP1, zp1, SpecZP1O.REL_JURISDICTION_OF_O,
				create(ObjectClass.O, "Prüfamt"));
		create(ObjectClass.O, "Anderes Amt");
		VPlanObjectView frView = tab(ObjectClass.FR);
		VPlanObjectView lView = Fx.call(() -> {
			select(frView.getVPOList().getObjectTable(), "Prüfingenieur");
			// The pane's down button moves to the L tab, filtered to the Ls of the ZP1 that use
			// the selected FR.
			pane(frView, "Verwendung in Zuständigkeiten Leistungen").getDownButton().fire();
			return ((VPlanObjectViewTab) tabs.getSelectionModel().getSelectedItem()).getVPOView();
		});
		Fx.call(() -> {
			assertEquals(List.of("Statikprüfung", "Abrissanzeige"), titles(lView.getVPOList().getObjectTable()));
			assertEquals(List.of("Kontext:", "FR - Verwendung in Zuständigkeiten Leistungen", "(1 Objekt)"), contextLabels(lView));
			select(lView.getVPOList().getObjectTable(), "Statikprüfung");
			VPlanObjectView zp1View = child(lView);
			doubleClick(zp1View.getVPOList().getObjectTable(), "Z-Statik");
			all(all(zp1View.getVbxObjectDetails(), RefObjectBox.class).get(0), ContextButtons.class).get(0).getDownButton().fire();
			return null;
		});
		// Read in its own Fx.call, after the call that made the jump has returned.
		VPlanObjectView target = Fx.call(() -> ((VPlanObjectViewTab) tabs.getSelectionModel().getSelectedItem()).getVPOView());
		Fx.call(() -> {
			assertEquals(ObjectClass.FR, target.getObjectClass());
			// Both FR used by ZP1 of Statikprüfung are listed. Unbeteiligt appears only after the
			// context is removed.
			assertEquals(List.of("Prüfingenieur", "Meldestelle"), titles(target.getVPOList().getObjectTable()));
			assertEquals(List.of("Kontext:", "L - Verwendung in Zuständigkeiten", "(1 Objekt)"), contextLabels(target));
			press(target.getVPOList().getContextBox(), "Entfernen");
			assertTrue(titles(target.getVPOList().getObjectTable()).contains("Unbeteiligt"));
			return null;
		});
		VPlanObjectView lAgain = tab(ObjectClass.L);
		// The first item of the row context menu is a submenu with one entry per target class.
		assertEquals(List.of("Fachliche Rollen", "Gebietsarten", "Fachliche Begrenzungen", "Organisationen", "Projekte"), Fx.call(() ->
				((Menu) lAgain.getVPOList().getObjectTable().getRowContextMenu().getItems().get(0)).getItems().stream()
						.map(MenuItem::getText).collect(Collectors.toList())));
		VPlanObjectView oView = Fx.call(() -> {
			select(lAgain.getVPOList().getObjectTable(), "Statikprüfung");
			select(child(lAgain).getVPOList().getObjectTable(), "Z-Statik-2");
			// The O tab is expected to list only Prüfamt, not Anderes Amt.
			pane(child(lAgain), "Zuständige Organisationen").getDownButton().fire();
			return ((VPlanObjectViewTab) tabs.getSelectionModel().getSelectedItem()).getVPOView();
		});
		Fx.call(() -> {
			assertEquals(List.of("Prüfamt"), titles(oView.getVPOList().getObjectTable()));
			// Removing the context leaves the O tab unfiltered for later tests.
			press(oView.getVPOList().getContextBox(), "Entfernen");
			return null;
		});
	}

	@Test
	void modeJumpsOpenTheSameClassInTheOtherModeAndBack() throws Exception {
		create(ObjectClass.L, "Sprungleistung");
		create(ObjectClass.O, "Sprungamt");
		create(ObjectClass.FR, "Sprungrolle");
		create(ObjectClass.P, "Sprungprojekt");
		// Each row holds a class, the jump button text, and part of the other mode's window title.
		String[][] jumps = { { "L", "L-Ebene", "Leistungsebene" }, { "O", "Betrieb", "FIM+ Betriebsebene" },
				{ "FR", "A/M-Ebene", "Anwendungs- und Modellebene" }, { "P", "L-Ebene", "Leistungsebene" } };
		for (String[] jump : jumps) {
			ObjectClass oc = ObjectClass.valueOf(jump[0]);
			VPlanObjectView view = tab(oc);
			Fx.call(() -> {
				view.getVPOList().getSearchBar().setSearchTerm("Sprung");
				// Runs the search action directly, with null as its event.
				view.getVPOList().getSearchBar().getSearchAction().handle(null);
				VPlanObjectView there = jump(jump[1]);
				assertTrue(session.form.titleProperty().get().contains(jump[2]));
				assertEquals(oc, there.getObjectClass());
				assertEquals("Sprung", there.getVPOList().getSearchBar().getSearchTerm());
				// In each class only this test's object matches "Sprung", so the list keeps
				// exactly one entry.
				assertEquals(1, titles(there.getVPOList().getObjectTable()).size());
				VPlanObjectView back = jump("Z-Ebene");
				assertTrue(session.form.titleProperty().get().endsWith("Zuständigkeitsebene"));
				assertEquals(oc, back.getObjectClass());
				// Reset so the search term does not stay in the tab for later tests.
				back.getVPOList().getSearchBar().reset();
				return null;
			});
			// The round trip leaves a TabPane in the centre, which tab() must use from now on.
			tabs = (TabPane) session.form.getCenter();
		}
	}

	@Test
	void importPanesOfOAndGOfferTheirCsvSchema() throws Exception {
		create(ObjectClass.O, "Importamt");
		create(ObjectClass.GA, "Importgebiete");
		for (ObjectClass oc : List.of(ObjectClass.O, ObjectClass.G)) {
			VPlanObjectView view = tab(oc);
			Fx.call(() -> {
				// The G tab lists GA, so a GA title is selected there.
				select(view.getVPOList().getObjectTable(), oc == ObjectClass.O ? "Importamt" : "Importgebiete");
				TitledPane pane = view.getAccObject().getPanes().stream().filter(p -> "Import".equals(p.getText())).findFirst()
						.orElseThrow();
				assertEquals(List.of(DataUtils.getObjectClassPlural(oc)), all(pane, TabPane.class).get(0).getTabs().stream()
						.map(javafx.scene.control.Tab::getText).collect(Collectors.toList()));
				// The import button starts disabled, while a "Auswählen" button is offered beside
				// it.
				assertTrue(all(pane, Button.class).stream().filter(b -> "Import aus CSV-Datei".equals(b.getText())).findFirst()
						.orElseThrow().isDisable());
				assertTrue(all(pane, Button.class).stream().anyMatch(b -> "Auswählen".equals(b.getText())));
				return null;
			});
		}
	}
}
