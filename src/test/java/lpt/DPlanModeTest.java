/*
 * Drives the document-level mode through its JavaFX controls and checks the results both in the UI
 * and by querying the server through session.sender. One Session logs in once and opens the mode's
 * TabPane, which every test shares as static state. After each test the context object of every
 * tab is cleared, so one test's filter does not narrow the lists of the next. UI work runs inside
 * Fx.call on the FX thread. Each dialog is answered by an Fx.whenShown handler that is registered
 * before the action that opens the dialog. Helpers find tabs, rows, detail panes and buttons by
 * their visible text.
 */
package lpt;

import static lpt.Session.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import component.RefObjectBox;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.ConcreteRelationView;
import queries.spec.GeneralRelationView;
import queries.spec.SpecDP5;
import queries.spec.SpecDT;
import queries.spec.SpecDTRE;
import queries.spec.SpecDTRIE;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import util.ComponentUtils;
import util.EventUtils.VPlanObjectDetailsEvent;

/** The own jobs of the mode "Dokumentenebene" (DPlanMode), run through its views against the stand-in server. */
class DPlanModeTest {

	/**
	 * Shared by all tests: the logged-in session, whose sender the tests use for direct server
	 * queries.
	 */
	static Session session;
	/**
	 * The mode's tab pane, as returned by openMode; every tab in it is treated as a
	 * VPlanObjectViewTab.
	 */
	static TabPane mode;

	/**
	 * Runs once per class: logs in, then opens the mode and keeps its root node for the helpers
	 * below.
	 */
	@BeforeAll
	static void start() throws Exception {
		session = new Session();
		session.login("admin", "fimplus");
		mode = (TabPane) session.openMode("Dokumentenebene");
	}

	/** Takes the context off every tab, so that each test sees the whole lists. */
	@AfterEach
	void removeContexts() throws Exception {
		// The change goes through Fx.call because the context boxes are live controls and must be
		// touched on the FX thread.
		Fx.call(() -> {
			// A null context object removes the filter, so each tab lists all objects of its class
			// again.
			mode.getTabs().forEach(t -> ((VPlanObjectViewTab) t).getVPOView().getVPOList().getContextBox().setContextObject(null));
			return null;
		});
	}

	/**
	 * Ends the session after the last test.
	 */
	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	/**
	 * Asks the server for the single partner of object tid on the given relation side and reads
	 * its title; returns null when the relation has no partner.
	 */
	static String title(GeneralRelationView grv, int tid) throws Exception {
		return session.sender.sendQuery(new RelationQuery.Get(new ConcreteRelationView(grv, tid))
				.addAdditionalFields(SpecVPlanObject.TITLE)).getObject().map(VPlanObject::getTitle).orElse(null);
	}

	/** Shows the tab of {@code oc} (refreshed) and selects the row titled {@code title}; on the FX thread. */
	static VPlanObjectView show(ObjectClass oc, String title) {
		// The tab is matched by comparing its view's object class by identity; a class without a
		// tab throws NoSuchElementException.
		Tab tab = mode.getTabs().stream().filter(t -> ((VPlanObjectViewTab) t).getVPOView().getObjectClass() == oc)
				.findFirst().orElseThrow();
		mode.getSelectionModel().select(tab);
		VPlanObjectView view = ((VPlanObjectViewTab) tab).getVPOView();
		// The refresh event reloads the list, so objects that a test created directly on the
		// server appear before the row is selected.
		view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
		select(view.getVPOList().getObjectTable(), title);
		return view;
	}

	/**
	 * Walks only the rows currently expanded and calls select for each row whose title matches; if
	 * no row matches, the selection stays as it was.
	 */
	static void select(VPlanObjectTreeTableView table, String title) {
		for (int i = 0; i < table.getExpandedItemCount(); i++)
			if (title.equals(table.getTreeItem(i).getValue().getTitle()))
				table.getSelectionModel().select(i);
	}

	/**
	 * Titles in display order of the expanded rows, children of open nodes included, so the result
	 * depends on what is expanded.
	 */
	static List<String> titles(VPlanObjectTreeTableView table) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < table.getExpandedItemCount(); i++)
			titles.add(table.getTreeItem(i).getValue().getTitle());
		return titles;
	}

	/** The first node of {@code type} in the details box titled {@code title}, which is expanded. */
	static <T extends Node> T pane(VPlanObjectView view, String title, Class<T> type) {
		// A missing pane fails the test with an AssertionError that names the pane, rather than
		// with a bare NoSuchElementException.
		TitledPane pane = view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("Kein Bereich " + title));
		// Expanding the pane through the accordion is what makes its content get built and
		// attached.
		view.getAccObject().setExpandedPane(pane);
		mode.getScene().getRoot().applyCss(); // the pane's skin puts its content into the scene
		// Some panes wrap their content in a ScrollPane, whose content is not reached through its
		// child list, so it is unwrapped first.
		Node content = pane.getContent() instanceof ScrollPane ? ((ScrollPane) pane.getContent()).getContent() : pane.getContent();
		// May return null when the content holds no node of the requested type.
		return find(content, type);
	}

	/**
	 * Depth-first, pre-order search: the node itself is checked before its children, and the first
	 * match in child order wins; returns null when nothing matches.
	 */
	static <T extends Node> T find(Node node, Class<T> type) {
		if (type.isInstance(node))
			return type.cast(node);
		if (node instanceof Parent)
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * lookupAll also checks root itself; the first button whose text matches exactly is fired, and
	 * if none matches the test fails with an AssertionError.
	 */
	static void press(Node root, String text) {
		root.lookupAll(".button").stream().filter(b -> text.equals(((ButtonBase) b).getText())).findFirst()
				.map(ButtonBase.class::cast).orElseThrow(() -> new AssertionError("Kein Knopf " + text)).fire();
	}

	/** Adds the object titled {@code title} to the assignment table through its dialog "Objekt hinzufügen". */
	static void assign(VPlanObjectAssignmentTreeTable table, String title) {
		// The handler is queued before the Add button fires, so it finds the chooser window once
		// that window shows, picks the row in #tblObjects and confirms it.
		Fx.whenShown("Objekt hinzufügen", w -> {
			select(Fx.node(w, "#tblObjects"), title);
			Fx.press(w, "OK");
		});
		table.getBtnAdd().fire();
	}

	@Test
	void leistungChoosesTheDocumentTypesOfItsDP5List() throws Exception {
		// Only the Leistung's tid is kept; the three document types are later found by title in
		// the chooser.
		int wohngeld = create(ObjectClass.L, "Wohngeld");
		create(ObjectClass.DT, "Mietvertrag");
		create(ObjectClass.DT, "Einkommensnachweis");
		create(ObjectClass.DT, "Meldebescheinigung");
		// Records the dialog's OK state twice per dialog: before a DT is chosen and after the
		// checkbox is ticked. With two dialogs the expected result is true, false, true, false.
		List<Boolean> okDisabled = new ArrayList<>();
		// The DP5 list is itself a VPlanObjectView nested in a details pane of the Leistung.
		VPlanObjectView dp5 = Fx.call(() -> pane(show(ObjectClass.L, "Wohngeld"), "In Leistung verwendete Dokumententypen",
				VPlanObjectView.class));
		// Each document type gets its own Fx.call, so each dialog opens and closes in a separate
		// FX task.
		for (String dt : List.of("Mietvertrag", "Einkommensnachweis"))
			Fx.call(() -> {
				// The outer handler registers the handler for the inner chooser before it fires
				// the RefObjectBox button that opens that chooser.
				Fx.whenShown("Neue Verwendung Dokumententyp in Leistung anlegen", w -> {
					Button ok = (Button) w.getScene().getRoot().lookup("#btnOK");
					okDisabled.add(ok.isDisabled());
					Fx.whenShown("DT wählen", c -> {
						select(Fx.node(c, "#tblObjects"), dt);
						Fx.press(c, "OK");
					});
					// The first RefObjectBox in the dialog is taken to be the DT reference.
					find(w.getScene().getRoot(), RefObjectBox.class).getBtnChangeRefObj().fire();
					// The first CheckBox in the dialog is ticked; its effect shows up later as the
					// INCOMING_DOCUMENT field being true.
					find(w.getScene().getRoot(), CheckBox.class).setSelected(true);
					okDisabled.add(ok.isDisabled());
					Fx.press(w, "OK");
				});
				// Pressing the list's create button opens the dialog that the handlers above are
				// waiting for.
				press(dp5.getVPOList(), "Neue Verwendung Dokumententyp in Leistung");
				return null;
			});
		assertEquals(List.of(true, false, true, false), okDisabled);
		// Reads back from the server every DP5 related to the Leistung through REL_USED_IN_L, with
		// the title and INCOMING_DOCUMENT fields loaded.
		List<VPlanObject> created = session.sender.sendQuery(new VPlanObjectQuery.Search(ObjectClass.DP5)
				.filterByRelatedObjets(ContextClause.builder().add(ContextCriterion.builder(SpecDP5.REL_USED_IN_L.grvSelf())
						.relatedTo(wohngeld)).build())
				.addAdditionalFields(SpecVPlanObject.TITLE, SpecDP5.INCOMING_DOCUMENT)).getObjects();
		assertEquals(2, created.size());
		// A generated title joins the two IDs with a bar, for example L-12|DT-34, and each created
		// object has INCOMING_DOCUMENT set.
		assertTrue(created.stream().allMatch(o -> o.getTitle().matches("L-\\d+\\|DT-\\d+") && o.getField(SpecDP5.INCOMING_DOCUMENT)));
		// Expects the first returned DP5 to be the one created first, for Mietvertrag.
		assertEquals("Mietvertrag", title(SpecDP5.REL_USED_DT.grvSelf(), created.get(0).getTid()));

		// In the details window: the chosen DT shows with its title, is replaced and saved; the lock ends with that.
		List<String> shown = Fx.call(() -> {
			select(dp5.getVPOList().getObjectTable(), created.get(0).getTitle());
			// The SHOW event fills the details box with the selected DP5, which makes its
			// RefObjectBox available to the lookup that follows.
			dp5.fireEvent(new VPlanObjectDetailsEvent(VPlanObjectDetailsEvent.SHOW, dp5.getVbxObjectDetails()));
			RefObjectBox box = find(dp5.getVbxObjectDetails(), RefObjectBox.class);
			List<String> texts = new ArrayList<>(List.of(box.getObjectDisplay().getText()));
			Fx.whenShown("Dokumententyp wählen", c -> {
				select(Fx.node(c, "#tblObjects"), "Meldebescheinigung");
				Fx.press(c, "OK");
			});
			box.getBtnChangeRefObj().fire();
			texts.add(box.getObjectDisplay().getText());
			// While the reference is being changed, the mode's second tab is disabled; the value
			// is kept as a string so that it fits the list of texts.
			texts.add(String.valueOf(mode.getTabs().get(1).isDisable()));
			Fx.whenShown("Objektdetails speichern (Verwendung Dokumententyp in Leistung)", c -> Fx.press(c, "OK"));
			// Saving asks for confirmation, which is answered by the handler registered just
			// before.
			dp5.getVbxObjectDetails().saveChanges();
			// After the save the tab is enabled again, so the lock lasts only while there are
			// changes.
			texts.add(String.valueOf(mode.getTabs().get(1).isDisable()));
			return texts;
		});
		assertTrue(shown.get(0).matches("DT-\\d+ - Mietvertrag"), shown.get(0));
		assertTrue(shown.get(1).matches("DT-\\d+ - Meldebescheinigung"), shown.get(1));
		assertEquals(List.of("true", "false"), shown.subList(2, 4));
		// The server now holds the replacement DT, not the first one.
		assertEquals("Meldebescheinigung", title(SpecDP5.REL_USED_DT.grvSelf(), created.get(0).getTid()));

		Fx.call(() -> {
			select(dp5.getVPOList().getObjectTable(), created.get(0).getTitle());
			// Deleting needs the selected row and a confirmed Objekt löschen dialog.
			Fx.whenShown("Objekt löschen", c -> Fx.press(c, "OK"));
			press(dp5.getVPOList(), "Verwendung Dokumententyp in Leistung löschen");
			return null;
		});
		// Only the second DP5 is left in the list.
		assertEquals(List.of(created.get(1).getTitle()), Fx.call(() -> titles(dp5.getVPOList().getObjectTable())));
	}

	@Test
	void dokumententypAssignsArtenAndRegisterEntriesAndListsItsLeistungen() throws Exception {
		// Setup: a DT with two Dokumentenarten, a register with one entry, and two Leistungen that
		// each use the DT through their own DP5.
		int dt = create(ObjectClass.DT, "Geburtsurkunde");
		create(ObjectClass.DA, "Papierform");
		create(ObjectClass.DA, "Elektronisch signiert");
		int dtr = create(ObjectClass.DTR, "Personenstandsregister");
		// The entry is created directly under its register through REL_PARENT_DTR.
		create(ObjectClass.DTRE, "Eintrag Geburt", SpecDTRE.REL_PARENT_DTR, dtr);
		int elterngeld = create(ObjectClass.L, "Elterngeld");
		int kindergeld = create(ObjectClass.L, "Kindergeld");
		for (int l : List.of(elterngeld, kindergeld))
			create(ObjectClass.DP5, "DP5", SpecDP5.REL_USED_IN_L, l, SpecDP5.REL_USED_DT, dt);

		List<List<String>> lists = Fx.call(() -> {
			VPlanObjectView view = show(ObjectClass.DT, "Geburtsurkunde");
			// Each assignment table is taken from its own details pane, and pane() expands that
			// pane first.
			VPlanObjectAssignmentTreeTable da = pane(view, "Zugeordnete Dokumentenarten", VPlanObjectAssignmentTreeTable.class);
			assign(da, "Papierform");
			assign(da, "Elektronisch signiert");
			VPlanObjectAssignmentTreeTable dtre = pane(view, "Zugeordnete Dokumententypregistereinträge",
					VPlanObjectAssignmentTreeTable.class);
			assign(dtre, "Eintrag Geburt");
			// Titles are read right after the assignments, before anything is deleted.
			List<List<String>> result = new ArrayList<>(List.of(titles(da.getVpoTable()), titles(dtre.getVpoTable())));
			VPlanObjectView using = pane(view, "Verwendende Leistungen", VPlanObjectView.class);
			// The using Leistungen are read from the catalog model's data, not from table rows;
			// each row's REL_USED_IN_L partner gives the title, sorted for a stable order.
			result.add(using.getViewModelCatalog().getModel().getData().stream()
					.map(p -> p.getProperty(SpecDP5.REL_USED_IN_L).getTitle()).sorted().collect(Collectors.toList()));
			select(da.getVpoTable(), "Papierform");
			Fx.whenShown("Zuordnung(en) löschen", c -> Fx.press(c, "OK"));
			// Removes the selected Papierform assignment once the confirmation dialog is answered.
			da.getBtnDelete().fire();
			result.add(titles(da.getVpoTable()));
			// Seen from the other side, the DA's details now list only this DT.
			result.add(titles(pane(show(ObjectClass.DA, "Elektronisch signiert"), "Zugehörende Dokumententypen",
					VPlanObjectTreeTableView.class)));
			return result;
		});
		// Sorted, because the assertion does not rely on the order in which the assignments
		// appear.
		assertEquals(List.of("Elektronisch signiert", "Papierform"), lists.get(0).stream().sorted().collect(Collectors.toList()));
		assertEquals(List.of("Eintrag Geburt"), lists.get(1));
		assertEquals(List.of("Elterngeld", "Kindergeld"), lists.get(2));
		assertEquals(List.of("Elektronisch signiert"), lists.get(3));
		assertEquals(List.of("Geburtsurkunde"), lists.get(4));
		// The DTRE assignment also reached the server, as checked by a direct query.
		assertEquals("Eintrag Geburt", title(SpecDT.REL_ASSIGNED_DTRE.grvSelf(), dt));
	}

	@Test
	void registersKeepTheirEntriesAndTheirDocumentTypes() throws Exception {
		// One DT and two registers, one of each register class; the same UI steps below run for
		// both classes.
		int dt = create(ObjectClass.DT, "Reisepass");
		create(ObjectClass.DTR, "Register Bund");
		create(ObjectClass.DTRI, "Register Land");
		for (ObjectClass oc : List.of(ObjectClass.DTR, ObjectClass.DTRI))
			Fx.call(() -> {
				// The pane's title is the plural name of the entry class that belongs to the
				// register class.
				VPlanObjectView entries = pane(show(oc, oc == ObjectClass.DTR ? "Register Bund" : "Register Land"),
						util.DataUtils.getObjectClassPlural(oc == ObjectClass.DTR ? ObjectClass.DTRE : ObjectClass.DTRIE),
						VPlanObjectView.class);
				for (String title : List.of("Eintrag Pass", "Eintrag Ausweis")) {
					// The expected dialog title is derived from the entry list's object class, so
					// the same handler works for DTRE and DTRI entries.
					Fx.whenShown(dialog.NewObjectDialogStrings.fromObjectClass(entries.getObjectClass()).getDialogTitle(), w -> {
						((TextField) new ArrayList<>(w.getScene().getRoot().lookupAll(".text-field")).get(2)).setText(title);
						Fx.press(w, "OK");
					});
					// The create button is found by the text that the list itself reports for it.
					press(entries.getVPOList(), entries.getVPOList().getNewObjectText());
				}
				select(entries.getVPOList().getObjectTable(), "Eintrag Pass");
				// Only the DTRI entry gets the DT assigned, through its own details pane inside
				// the entries view.
				if (oc == ObjectClass.DTRI)
					assign(pane(entries, "Zugeordnete Dokumententypen", VPlanObjectAssignmentTreeTable.class), "Reisepass");
				return null;
			});
		List<VPlanObject> dtre = session.sender.sendQuery(new VPlanObjectQuery.Search(ObjectClass.DTRE)
				.addAdditionalFields(SpecVPlanObject.TITLE)).getObjects();
		// The entry created through the Register Bund UI has that register as its parent.
		assertEquals("Register Bund", title(SpecDTRE.REL_PARENT_DTR.grvSelf(), dtre.stream()
				.filter(o -> o.getTitle().equals("Eintrag Ausweis")).findFirst().orElseThrow().getTid()));
		// The DT's partner on the other side of REL_ASSIGNED_DT is the DTRI entry titled Eintrag
		// Pass.
		assertEquals("Eintrag Pass", title(SpecDTRIE.REL_ASSIGNED_DT.grvOther(), dt));
		// That DTRI entry's parent is Register Land, so the DTRI run created its entries under the
		// right register.
		assertEquals("Register Land", title(SpecDTRIE.REL_PARENT_DTRI.grvSelf(), session.sender.sendQuery(
				new RelationQuery.Get(new ConcreteRelationView(SpecDTRIE.REL_ASSIGNED_DT.grvOther(), dt))).getObject()
				.orElseThrow().getTid()));

		int pass = dtre.stream().filter(o -> o.getTitle().equals("Eintrag Pass")).findFirst().orElseThrow().getTid();
		// Links the DTRE Eintrag Pass to the DT directly on the server, without the UI, to check
		// that the UI shows it.
		session.sender.sendQuery(new RelationQuery.Add(new ConcreteRelationView(SpecDT.REL_ASSIGNED_DTRE.grvSelf(), dt), pass));
		assertEquals(List.of("Reisepass"), Fx.call(() -> {
			VPlanObjectView entries = pane(show(ObjectClass.DTR, "Register Bund"), "Dokumententypregistereinträge",
					VPlanObjectView.class);
			// Clearing first makes the following select a real change of selection, even if the
			// row was already selected.
			entries.getVPOList().getObjectTable().getSelectionModel().clearSelection();
			select(entries.getVPOList().getObjectTable(), "Eintrag Pass");
			return titles(pane(entries, "Zugeordnete Dokumententypen", VPlanObjectTreeTableView.class));
		}));

		// The register is deleted with its entries after the usage dialog, which names it by its title.
		List<String> usage = new ArrayList<>();
		Fx.call(() -> {
			VPlanObjectView registers = show(ObjectClass.DTR, "Register Bund");
			Fx.whenShown("Objekt löschen", w -> {
				// Keeps the dialog's content text, which names the object being deleted.
				usage.add(((DialogPane) w.getScene().getRoot()).getContentText());
				Fx.press(w, "OK");
			});
			press(registers.getVPOList(), "Dokumententypregister löschen");
			return null;
		});
		// The expected text is built from the dialog's own format string with the register's
		// title.
		assertEquals(List.of(String.format(dialog.ObjectUsageDialog.OBJECT_USED_IN_TEXT, "Register Bund")), usage);
		// Deleting the register also removed its entries: no DTRE title starting with either
		// prefix is left on the server.
		assertEquals(List.of(), session.sender.sendQuery(new VPlanObjectQuery.Search(ObjectClass.DTRE)
				.addAdditionalFields(SpecVPlanObject.TITLE)).getObjects().stream().map(VPlanObject::getTitle)
				.filter(t -> t.startsWith("Eintrag P") || t.startsWith("Eintrag A")).collect(Collectors.toList()));
	}

	@Test
	void contextMenuAndArrowsFilterTheOtherTabs() throws Exception {
		int bafoeg = create(ObjectClass.L, "BAföG");
		create(ObjectClass.L, "Rente");
		int dt = create(ObjectClass.DT, "Immatrikulationsbescheinigung");
		create(ObjectClass.DT, "Rentenbescheid");
		// Links BAföG to the DT, so the DT has exactly one using Leistung.
		create(ObjectClass.DP5, "DP5", SpecDP5.REL_USED_IN_L, bafoeg, SpecDP5.REL_USED_DT, dt);

		List<Object> seen = Fx.call(() -> {
			VPlanObjectView dtView = show(ObjectClass.DT, "Immatrikulationsbescheinigung");
			List<MenuItem> menu = dtView.getVPOList().getObjectTable().getRowContextMenu().getItems();
			// The context menu has a single item, a submenu whose items are the target object
			// classes.
			Menu targets = (Menu) menu.get(0);
			List<Object> result = new ArrayList<>(List.of(menu.size(), targets.getText(),
					targets.getItems().stream().map(MenuItem::getText).collect(Collectors.toList())));
			((Menu) targets.getItems().get(0)).getItems().get(0).fire();
			// Reads the tab that is selected after the jump, not one held from before.
			VPlanObjectView lView = ((VPlanObjectViewTab) mode.getSelectionModel().getSelectedItem()).getVPOView();
			result.add(lView.getObjectClass());
			result.add(titles(lView.getVPOList().getObjectTable()));
			// The context box's label names the source class and the relation it is shown for.
			result.add(((Label) lView.getVPOList().getContextBox().lookup("#lblContextRelDisplayTitle")).getText());
			// The down arrow follows REL_USED_DT back from the Leistungen, which selects the DT
			// tab filtered to the related document types.
			lView.getContextButtons(SpecDP5.REL_USED_DT).getDownButton().fire();
			result.add(titles(((VPlanObjectViewTab) mode.getSelectionModel().getSelectedItem()).getVPOView().getVPOList()
					.getObjectTable()));
			return result;
		});
		// The first three recorded values: menu size, submenu text and target class names.
		assertEquals(List.of(1, "Kontextobjekt für", List.of("Leistungen", "Dokumentenarten", "Dokumententypregister",
				"Dokumententypregister (Nicht-Muster)")), seen.subList(0, 3));
		assertEquals(List.of(ObjectClass.L, List.of("BAföG"), "DT - Verwendende Leistungen", List.of("Immatrikulationsbescheinigung")),
				seen.subList(3, 7));
	}

	@Test
	void modeButtonsOpenTheObjectClassInTheOtherModes() throws Exception {
		create(ObjectClass.L, "Grundsicherung");
		create(ObjectClass.DT, "Kontoauszug");
		List<Object> seen = Fx.call(() -> {
			VPlanObjectView l = show(ObjectClass.L, "Grundsicherung");
			// Sets a search term and runs the search action directly; a null event is passed
			// because no event is needed here.
			l.getVPOList().getSearchBar().setSearchTerm("Grundsich");
			l.getVPOList().getSearchBar().getSearchAction().handle(null);
			// The mode button in the main window replaces the form's center with that mode's tab
			// pane, so the view is read afresh from the center.
			Fx.press(session.form.getScene().getWindow(), "L-Ebene");
			VPlanObjectView other = ((VPlanObjectViewTab) ((TabPane) session.form.getCenter()).getSelectionModel()
					.getSelectedItem()).getVPOView();
			// Records the new mode's title, object class, carried-over search term and its
			// filtered rows.
			List<Object> result = new ArrayList<>(List.of(session.form.titleProperty().get(), other.getObjectClass(),
					other.getVPOList().getSearchBar().getSearchTerm(), titles(other.getVPOList().getObjectTable())));
			Fx.press(session.form.getScene().getWindow(), "D-Ebene");
			show(ObjectClass.DT, "Kontoauszug");
			// Switching from the DT tab shows that the selected object class is carried into the
			// other mode too.
			Fx.press(session.form.getScene().getWindow(), "S/D-Ebene");
			result.add(session.form.titleProperty().get());
			result.add(((TabPane) session.form.getCenter()).getSelectionModel().getSelectedItem().getText());
			// Goes back to this mode and clears the search, so the shared mode is left as the
			// other tests expect.
			Fx.press(session.form.getScene().getWindow(), "D-Ebene");
			l.getVPOList().getSearchBar().reset();
			return result;
		});
		assertTrue(seen.get(0).toString().endsWith("Leistungsebene"));
		assertEquals(List.of(ObjectClass.L, "Grundsich", List.of("Grundsicherung")), seen.subList(1, 4));
		assertTrue(seen.get(4).toString().endsWith("Software- und Datenebene"));
		assertTrue(seen.get(5).toString().startsWith("Dokumententypen"));
		// The form ends in this mode again.
		assertTrue(session.form.titleProperty().get().endsWith("Dokumentenebene"));
	}
}
