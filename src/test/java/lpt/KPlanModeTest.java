/*
 * Tests for the operations mode with four tabs: O at 0, SK at 1, SKT at 2 and AM at 3. Each test
 * builds its data through the query sender with the create, sk, fp1io and fp2io helpers. It then
 * calls open() and drives the JavaFX controls inside Fx.call, and some tests check the stored
 * result afterwards with search queries. All tests share the static session, sender and tabs
 * fields, so open() must run before tab() or pane() are used. Any dialog a button opens gets its
 * answer registered through Fx.whenShown before the button fires, because that fire is what opens
 * the dialog.
 */
package lpt;

import static lpt.Session.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import component.RefObjectBox;
import component.VPlanObjectDisplay;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeTableCell;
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
import queries.spec.MetaDataField;
import queries.spec.SpecAP6;
import queries.spec.SpecFP1IO;
import queries.spec.SpecFP1IO.UsageType;
import queries.spec.SpecFP2I;
import queries.spec.SpecFP2IO;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP3;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySender;

/** Mode "FIM+ Betriebsebene" (KPlanMode): its tabs O, SK, SKT and AM, run through their own views. */
class KPlanModeTest {

	/**
	 * Exact text of the mode entry that session.openMode looks up. The dialog and pane titles
	 * below must likewise match the shown texts exactly.
	 */
	static final String MODE = "FIM+ Betriebsebene (ID-Bereich 4 bei Produktivsystem, 3 bei Testsystem)";
	static final String NEW_FP1IO = "Neue Nutzung Softwarekomponente anlegen";
	static final String NEW_ZP3 = "Neue Sekundär-ID anlegen";
	static final String FP1IOS = "Genutzte Softwarekomponenten";

	/**
	 * Shared by all tests: start() sets session and sender once, and every open() reassigns tabs.
	 */
	static Session session;
	static QuerySender sender;
	static TabPane tabs;

	/**
	 * Logs in once for the whole class and deletes nothing between tests, so objects from earlier
	 * tests stay stored. That is why each test uses its own titles and filters search results by
	 * title or prefix.
	 */
	@BeforeAll
	static void start() throws Exception {
		session = new Session();
		sender = session.sender;
		session.login("admin", "fimplus");
	}

	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	/** An SK with one FP2I per given SKT. */
	static int sk(String title, int... skts) throws Exception {
		// Each FP2I gets the SK's title, so a later title search for "Portal" finds the FP2I of
		// the SK "Portal". With no SKT ids given, only the SK is created, as in sk("Meldesystem").
		int sk = create(ObjectClass.SK, title);
		for (int skt : skts)
			sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.FP2I).setTitle(title))
					.addRelation(SpecFP2I.REL_BELONGS_TO_SK, sk).addRelation(SpecFP2I.REL_ASSIGNED_SKT, skt));
		return sk;
	}

	/**
	 * Returns every stored object of the class, from all tests, together with the extra fields
	 * requested.
	 */
	static List<VPlanObject> search(ObjectClass oc, MetaDataField<?>... fields) throws Exception {
		return sender.sendQuery(new VPlanObjectQuery.Search(oc).addAdditionalFields(fields)).getObjects();
	}

	/** Opens the mode (again) from the mode list, its views refreshed, with no search or context left by other tests. */
	static void open() throws Exception {
		// Going back to the overview first lets openMode pick the mode from the list even when an
		// earlier test left it open.
		Fx.call(() -> {
			((Button) session.form.lookup("#btnOverview")).fire();
			return null;
		});
		tabs = (TabPane) session.openMode(MODE);
		Fx.call(() -> {
			// Counts down so the last tab(i) call selects tab 0, which leaves the O tab shown.
			// Each view's search term is reset and its context removed, since earlier jumps and
			// context tests leave both behind.
			for (int i = 3; i >= 0; i--) {
				VPlanObjectView view = tab(i);
				view.getVPOList().getSearchBar().reset();
				((Button) view.getVPOList().getContextBox().lookup("#btnRemoveContext")).fire();
			}
			return null;
		});
	}

	/**
	 * Selects the tab before returning its view and lays out the scene, so lookups in the
	 * now-visible content find its nodes.
	 */
	static VPlanObjectView tab(int index) {
		tabs.getSelectionModel().select(index);
		VPlanObjectView view = ((VPlanObjectViewTab) tabs.getTabs().get(index)).getVPOView();
		layout(tabs);
		return view;
	}

	/**
	 * applyCss and layout on the scene root create the skins, rows and cells that lookup and
	 * lookupAll depend on. Without them, row or check-box lookups can come back empty.
	 */
	static void layout(Node node) {
		node.getScene().getRoot().applyCss();
		node.getScene().getRoot().layout();
	}

	/** Expands the details pane {@code title} of {@code view} and returns what it holds. */
	@SuppressWarnings("unchecked")
	static <T extends Node> T pane(VPlanObjectView view, String title) {
		// orElseThrow fails the test when no pane has that title. The pane is expanded and laid
		// out before its content is read.
		TitledPane pane = view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst().orElseThrow();
		view.getAccObject().setExpandedPane(pane);
		layout(view);
		// Some panes wrap their VBox in a ScrollPane, so that wrapper is removed first. The cast
		// to T is unchecked, so if the caller asks for the wrong type it gets a ClassCastException
		// at its own assignment.
		Node content = pane.getContent() instanceof ScrollPane ? ((ScrollPane) pane.getContent()).getContent() : pane.getContent();
		return (T) ((VBox) content).getChildren().get(0);
	}

	static TreeTableView<?> table(VPlanObjectView view) {
		return view.getVPOList().getObjectTable();
	}

	/**
	 * Walks only the expanded items, in display order, and uses each value's String form, so
	 * children of collapsed items are left out.
	 */
	static List<String> rows(TreeTableView<?> table) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getExpandedItemCount(); i++)
			rows.add(String.valueOf(table.getTreeItem(i).getValue()));
		return rows;
	}

	/** The texts of the row's cells, nested columns flattened. */
	static String cells(TreeTableView<?> table, int row) {
		// Cells are joined with "|", and an empty cell reads "null". The regexes in the tests
		// therefore match "null" literally, as in "ZP3-4-7|42|M1|42|SK-2-3|null|Meldesystem|...".
		return table.getVisibleLeafColumns().stream().map(c -> String.valueOf(c.getCellData(row))).collect(Collectors.joining("|"));
	}

	static void select(TreeTableView<?> table, String text) {
		// The text must equal a row's whole String value as produced by rows().
		table.getSelectionModel().clearAndSelect(rows(table).indexOf(text));
	}

	/**
	 * Row cells exist only for laid-out, visible rows, so the layout must come first. orElseThrow
	 * fails the test if the selected row has no rendered cell.
	 */
	static void doubleClick(TreeTableView<?> table) {
		layout(table);
		int index = table.getSelectionModel().getSelectedIndex();
		// A synthesized primary-button MOUSE_CLICKED event with click count 2 is fired straight at
		// the selected row cell, which is what opens the detail window.
		table.lookupAll(".tree-table-row-cell").stream().filter(r -> ((TreeTableRow<?>) r).getIndex() == index).findFirst()
				.orElseThrow().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false,
						false, false, true, false, false, true, false, false, null));
	}

	/**
	 * Matches only showing Stages whose title is exactly the given text, takes the first match,
	 * and fails the test if there is none.
	 */
	static Window window(String title) {
		return Window.getWindows().stream().filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()) && w.isShowing())
				.findFirst().orElseThrow();
	}

	/**
	 * Child 0 of the new/delete box is the new button and child 1 the delete button, as the tests
	 * use them.
	 */
	static void press(VPlanObjectView view, int button, String dialog, Consumer<Window> answer) {
		Fx.whenShown(dialog, answer);
		((Button) view.getVPOList().getNewDeleteBox().getChildren().get(button)).fire();
	}

	/** Picks the row {@code row} in the chooser of the {@code box}-th object choice of {@code dialog}. */
	static void choose(Window dialog, int box, String chooser, String row) {
		// The chooser's answer is registered before the change button fires. RefObjectBox is found
		// by its type selector, and box counts in the order lookupAll returns the boxes.
		Fx.whenShown(chooser, w -> {
			select((TreeTableView<?>) w.getScene().getRoot().lookup(".tree-table-view"), row);
			Fx.press(w, "OK");
		});
		((RefObjectBox) new ArrayList<>(dialog.getScene().getRoot().lookupAll("RefObjectBox")).get(box)).getBtnChangeRefObj().fire();
	}

	static boolean okDisabled(Window dialog) {
		return dialog.getScene().getRoot().lookup("#btnOK").isDisabled();
	}

	/**
	 * Creates two O's and one SK with two SKTs, which gives the SK two FP2Is.
	 */
	@Test
	void fp1ioOfAnOIsCreatedWithItsIvbidAndFp2iosAlsoAsUsageOfAnOperator() throws Exception {
		create(ObjectClass.O, "Betreiberamt");
		create(ObjectClass.O, "Nutzeramt");
		sk("Fachprogramm", create(ObjectClass.SKT, "Fachtyp A"), create(ObjectClass.SKT, "Fachtyp B"));
		open();
		Fx.call(() -> {
			VPlanObjectView o = tab(0);
			select(table(o), "Betreiberamt");
			VPlanObjectView fp1ios = pane(o, FP1IOS);
			press(fp1ios, 0, NEW_FP1IO, w -> {
				choose(w, 0, "SK wählen", "Fachprogramm");
				((ChoiceBox<UsageType>) w.getScene().getRoot().lookup(".choice-box")).setValue(UsageType.OperationAlsoForOthers);
				List<Node> fields = new ArrayList<>(w.getScene().getRoot().lookupAll(".text-field"));
				TextField title = (TextField) fields.get(fields.size() - 1);
				// The title field is the last text field and is prefilled with the chosen SK's
				// title. Clearing it must disable OK.
				assertEquals("Fachprogramm", title.getText());
				title.clear();
				assertTrue(okDisabled(w));
				title.setText("Fachprogramm Betrieb");
				Fx.press(w, "OK");
			});
			assertEquals(List.of("Fachprogramm Betrieb"), rows(table(fp1ios)));
			select(table(o), "Nutzeramt");
			press(fp1ios, 0, NEW_FP1IO, w -> {
				choose(w, 0, "SK wählen", "Fachprogramm");
				((ChoiceBox<UsageType>) w.getScene().getRoot().lookup(".choice-box")).setValue(UsageType.UsageOfOperator);
				assertTrue(okDisabled(w));
				choose(w, 1, "Auswahl Betreiber", "Fachprogramm Betrieb");
				Fx.press(w, "OK");
			});
			// The last two cells of the usage row must be the operator's O and the operator
			// FP1IO's title.
			assertTrue(cells(table(fp1ios), 0).endsWith("|Betreiberamt|Fachprogramm Betrieb"), cells(table(fp1ios), 0));
			table(fp1ios).getSelectionModel().select(0);
			doubleClick(table(fp1ios));
			VPlanObjectDisplay usedSK = (VPlanObjectDisplay) window("FIM+ Informationen").getScene().getRoot().lookup("VPlanObjectDisplay");
			assertTrue(usedSK.getText().matches("SK-2-\\d+ - Fachprogramm"));
			// A second display built on the same object property must render the same text as the
			// one in the info window.
			assertEquals(usedSK.getText(), new VPlanObjectDisplay(usedSK.vPlanObjectProperty()).getText());
			return null;
		});
		List<VPlanObject> fp1ios = search(ObjectClass.FP1IO, SpecVPlanObject.VPLAN_ID, SpecVPlanObject.TITLE, SpecFP1IO.IVBID).stream()
				.filter(f -> f.getTitle().startsWith("Fachprogramm")).collect(Collectors.toList());
		// For a VplanID such as "FP1IO-4-15", substring(6) skips "FP1IO-" and gives "4-15". Both
		// FP1IOs must carry that part of the first one's id as their IVBID.
		String operator = fp1ios.get(0).getVplanID();
		assertEquals(List.of(operator.substring(6), operator.substring(6)),
				fp1ios.stream().map(f -> f.getField(SpecFP1IO.IVBID)).collect(Collectors.toList()));
		List<String> fp2ios = search(ObjectClass.FP2IO, SpecVPlanObject.TITLE).stream().map(VPlanObject::getTitle).collect(Collectors.toList());
		// The SK has two FP2Is, so each FP1IO must have exactly two FP2IOs whose titles start with
		// its VplanID followed by "|FP2I-".
		for (VPlanObject fp1io : fp1ios)
			assertEquals(2, fp2ios.stream().filter(t -> t.startsWith(fp1io.getVplanID() + "|FP2I-")).count(), fp2ios.toString());
	}

	/** An FP1IO of {@code o} for its own operation of {@code sk}, as the FP1IO job would create it. */
	static int fp1io(int o, int sk, String title, String ivbid) throws Exception {
		// Sets the IVBID directly and returns the new object's tid for use in relations.
		return sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.FP1IO).setTitle(title)
				.setField(SpecFP1IO.USAGE_TYPE, UsageType.OperationForSelf).setField(SpecFP1IO.IVBID, ivbid))
				.addRelation(SpecFP1IO.REL_BELONGS_TO_O, o).addRelation(SpecFP1IO.REL_USED_SK, sk)).getTid();
	}

	@Test
	void zp3IsCreatedWithItsIvbidAndEditedUnderTheLock() throws Exception {
		int o = create(ObjectClass.O, "Meldeamt");
		fp1io(o, sk("Meldesystem"), "Meldesystem", "M1");
		// The O's VplanID is fetched here so it can be typed into a field of the detail window
		// later.
		String oVplanId = sender.sendQuery(new VPlanObjectQuery.GetDetails(ObjectClass.O, o)).getObject().getVplanID();
		open();
		Fx.call(() -> {
			VPlanObjectView view = tab(0);
			select(table(view), "Meldeamt");
			VPlanObjectView zp3s = pane(view, "Sekundär-IDs");
			press(zp3s, 0, NEW_ZP3, w -> {
				choose(w, 0, "Softwareinstallation wählen", "Meldesystem");
				// OK stays disabled until the text field holds a value.
				assertTrue(okDisabled(w));
				((TextField) w.getScene().getRoot().lookup(".text-field")).setText("42");
				Fx.press(w, "OK");
			});
			// The new ZP3 row shows the entered value 42, the FP1IO's IVBID M1, the value again,
			// and then the used SK and its title.
			assertTrue(cells(table(zp3s), 0).matches("ZP3-4-\\d+\\|42\\|M1\\|42\\|SK-2-\\d+\\|null\\|Meldesystem\\|.*"), cells(table(zp3s), 0));
			table(zp3s).getSelectionModel().select(0);
			doubleClick(table(zp3s));
			Window info = window("FIM+ Informationen");
			List<Node> fields = new ArrayList<>(info.getScene().getRoot().lookupAll(".text-field"));
			((TextField) fields.get(1)).setText("43");
			// Field 3 joins the FP1IO's IVBID and the edited value as soon as the edit happens:
			// "M1" and "43" give "M1|43".
			assertEquals("M1|43", ((TextField) fields.get(3)).getText());
			// While the detail is being edited, only the O tab stays enabled and the top of the
			// form is disabled. After the confirmed save, all four tabs are enabled again.
			assertEquals(List.of(false, true, true, true), tabs.getTabs().stream().map(Tab::isDisabled).collect(Collectors.toList()));
			assertTrue(session.form.getTop().isDisabled());
			Fx.whenShown("Objektdetails speichern (Sekundär-ID)", w -> Fx.press(w, "OK"));
			((Button) info.getScene().getRoot().lookup("#btnSaveChanges")).fire();
			assertEquals(List.of(false, false, false, false), tabs.getTabs().stream().map(Tab::isDisabled).collect(Collectors.toList()));
			assertTrue(cells(table(zp3s), 0).contains("|43|M1|43|"), cells(table(zp3s), 0));
			((TextField) fields.get(0)).setText(oVplanId);
			Fx.whenShown("Objektdetails speichern (Sekundär-ID)", w -> Fx.press(w, "OK"));
			((Button) info.getScene().getRoot().lookup("#btnSaveChanges")).fire();
			assertTrue(cells(table(zp3s), 0).matches("ZP3-4-\\d+\\|43\\|.*"), cells(table(zp3s), 0));
			assertFalse(tabs.getTabs().get(1).isDisabled());
			return null;
		});
		// Only the stored ZP3 IVBIDs starting with M1 are kept, which excludes ZP3s from other
		// tests. The stored IVBID must be the joined "M1|43".
		assertEquals(List.of("M1|43"), search(ObjectClass.ZP3, SpecZP3.IVBID).stream().map(z -> z.getField(SpecZP3.IVBID))
				.filter(i -> i.startsWith("M1")).collect(Collectors.toList()));
	}

	@Test
	void fp1ioIsDeletedUnlessItOperatesOthersWithItsUsagesWhenConfirmed() throws Exception {
		int center = create(ObjectClass.O, "Rechenzentrum");
		int office = create(ObjectClass.O, "Bürgeramt");
		int portal = sk("Portal", create(ObjectClass.SKT, "Portaltyp"));
		int operator = fp1io(center, portal, "Portalbetrieb", "P1");
		// Turns the first FP1IO into an operator for others. The office's FP1IO is then linked to
		// it, and that FP1IO also gets an FP2IO and a ZP3, which the last delete must list.
		sender.sendQuery(new VPlanObjectQuery.SetDetails(ObjectClass.FP1IO, operator, new VPlanObject()
				.setField(SpecFP1IO.USAGE_TYPE, UsageType.OperationAlsoForOthers)));
		fp1io(center, portal, "Portaltest", "P2");
		int usage = fp1io(office, portal, "Portalnutzung", "P1");
		sender.sendQuery(new RelationQuery.Set(SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf().concrete(usage), operator));
		int fp2i = search(ObjectClass.FP2I, SpecVPlanObject.TITLE).stream().filter(f -> f.getTitle().equals("Portal")).findFirst().orElseThrow().getTid();
		sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.FP2IO).setTitle("Portalnutzung"))
				.addRelation(SpecFP2IO.REL_USED_FP1IO, usage).addRelation(SpecFP2IO.REL_USAGE_AS_FP2I, fp2i));
		sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.ZP3).setTitle("Portal-ID"))
				.addRelation(SpecZP3.REL_BELONGS_TO_O, office).addRelation(SpecZP3.REL_REFERS_TO_FP1IO, usage));
		open();
		List<String> said = new ArrayList<>();
		Fx.call(() -> {
			VPlanObjectView o = tab(0);
			select(table(o), "Rechenzentrum");
			VPlanObjectView fp1ios = pane(o, FP1IOS);
			select(table(fp1ios), "Portalbetrieb");
			// Deleting the operator FP1IO must be refused with a notice. The unused test FP1IO
			// asks a plain confirmation and is deleted.
			press(fp1ios, 1, "Hinweis", w -> {
				said.add(Fx.message(w));
				Fx.press(w, "OK");
			});
			select(table(fp1ios), "Portaltest");
			press(fp1ios, 1, "Objekt löschen", w -> {
				said.add(Fx.message(w));
				Fx.press(w, "OK");
			});
			assertEquals(List.of("Portalbetrieb"), rows(table(fp1ios)));
			select(table(o), "Bürgeramt");
			select(table(fp1ios), "Portalnutzung");
			press(fp1ios, 1, "Objekt löschen", w -> {
				// The third delete shows a table of referencing objects. said gets its content
				// text at index 2 and then one entry per table row from index 3 on, and index 3 is
				// not checked.
				said.add(((DialogPane) w.getScene().getRoot()).getContentText());
				TreeTableView<?> used = (TreeTableView<?>) w.getScene().getRoot().lookup(".tree-table-view");
				for (int i = 0; i < used.getExpandedItemCount(); i++)
					said.add(cells(used, i));
				Fx.press(w, "OK");
			});
			// After confirmation, the FP1IO and its ZP3 are gone from the office's panes, and the
			// FP2IO is gone from storage.
			assertEquals(List.of(), rows(table(fp1ios)));
			assertEquals(List.of(), rows(table(pane(o, "Sekundär-IDs"))));
			return null;
		});
		assertEquals(List.of("Die genutzte Softwarekomponente kann nicht gelöscht werden, da sie als Betreiber genutzt wird.",
				"Soll das Objekt wirklich gelöscht werden? Dadurch werden auch seine Referenzen auf andere Objekte gelöscht."), said.subList(0, 2));
		assertEquals("Das Objekt \"Portalnutzung\" wird von den folgenden Objekten in den jeweils angegebenen Beziehungen verwendet:",
				said.get(2));
		assertTrue(said.get(4).matches("FP2IO-4-\\d+\\|Portalnutzung\\|null\\|Genutzte Softwarekomponente\\|true"), said.toString());
		assertTrue(said.get(5).matches("ZP3-4-\\d+\\|Portal-ID\\|null\\|Sekundär-ID\\|true"), said.toString());
		assertEquals(List.of(), search(ObjectClass.FP2IO, SpecVPlanObject.TITLE).stream().filter(f -> f.getTitle().equals("Portalnutzung")).collect(Collectors.toList()));
	}

	/** Adds the rows {@code titles} through "Hinzufügen" of the relation-object table. */
	static void add(VPlanObjectAssignmentTreeTable table, String... titles) {
		// Clears the selection, then selects every row where any cell contains any of the titles
		// as a substring, and confirms.
		Fx.whenShown("Objekt hinzufügen", w -> {
			TreeTableView<?> available = (TreeTableView<?>) w.getScene().getRoot().lookup(".tree-table-view");
			available.getSelectionModel().clearSelection();
			for (int i = 0; i < available.getExpandedItemCount(); i++)
				if (List.of(titles).stream().anyMatch(cells(available, i)::contains))
					available.getSelectionModel().select(i);
			Fx.press(w, "OK");
		});
		table.getBtnAdd().fire();
	}

	static List<String> titles(ObjectClass oc) throws Exception {
		return search(oc, SpecVPlanObject.TITLE).stream().map(VPlanObject::getTitle).collect(Collectors.toList());
	}

	@Test
	void relationObjectsAp6AndFp2ioAreCreatedAndDeleted() throws Exception {
		// Kasse gets an FP1IO of an SK with two SKTs. AMs are assigned from the O side and later
		// from the AM side, and an SKT is assigned to the FP1IO.
		int kasse = create(ObjectClass.O, "Kasse");
		create(ObjectClass.O, "Stadtwerk");
		create(ObjectClass.AM, "XZahl");
		create(ObjectClass.AM, "XRechnung");
		fp1io(kasse, sk("Zahlprogramm", create(ObjectClass.SKT, "Zahltyp"), create(ObjectClass.SKT, "Belegtyp")), "Zahlprogramm", "Z1");
		open();
		Fx.call(() -> {
			VPlanObjectView o = tab(0);
			select(table(o), "Kasse");
			VPlanObjectAssignmentTreeTable ams = pane(o, "Genutzte Kommunikationsmodelle");
			add(ams, "XZahl", "XRechnung");
			assertEquals(Set.of("XRechnung", "XZahl"), Set.copyOf(rows(ams.getVpoTable())));
			select(ams.getVpoTable(), "XRechnung");
			// The confirmation answer is registered before delete fires. Only XZahl may remain.
			Fx.whenShown("Zuordnung(en) löschen", w -> Fx.press(w, "OK"));
			ams.getBtnDelete().fire();
			assertEquals(List.of("XZahl"), rows(ams.getVpoTable()));
			VPlanObjectView fp1ios = pane(o, FP1IOS);
			select(table(fp1ios), "Zahlprogramm");
			VPlanObjectAssignmentTreeTable skts = pane(fp1ios, "Genutzt als Softwarekomponententyp");
			add(skts, "Zahltyp");
			assertTrue(cells(skts.getVpoTable(), 0).endsWith("|Zahltyp"));
			// The O's SKT pane then shows the FP1IO's IVBID Z1 before the SKT id and title.
			assertTrue(cells(pane(o, "Genutzte Softwarekomponententypen"), 0).matches("Z1\\|SKT-\\d+\\|null\\|Zahltyp\\|.*"));
			VPlanObjectView am = tab(3);
			select(table(am), "XZahl");
			VPlanObjectAssignmentTreeTable os = pane(am, "Nutzende Organisationen");
			assertEquals(List.of("Kasse"), rows(os.getVpoTable()));
			add(os, "Stadtwerk");
			assertEquals(Set.of("Kasse", "Stadtwerk"), Set.copyOf(rows(os.getVpoTable())));
			return null;
		});
		// The assertions expect exactly two stored AP6s: the one added from the O side titled
		// "O... | AM..." first, and the one added from the AM side titled "AM... | O..." second.
		// One FP2IO must be titled from its FP1IO and FP2I ids.
		List<String> ap6s = titles(ObjectClass.AP6);
		assertEquals(2, ap6s.size());
		assertTrue(ap6s.get(0).matches("O-2-\\d+ \\| AM-\\d+") && ap6s.get(1).matches("AM-\\d+ \\| O-2-\\d+"), ap6s.toString());
		assertEquals(1, titles(ObjectClass.FP2IO).stream().filter(t -> t.matches("FP1IO-4-\\d+ \\| FP2I-2-\\d+")).count());
	}

	/** The FP2IO of {@code fp1io} for the FP2I of {@code sk}, as the FP1IO job would create it. */
	static void fp2io(int fp1io, int sk) throws Exception {
		// Uses the first FP2I listed for the SK, so the SK needs at least one FP2I or get(0)
		// fails.
		int fp2i = sender.sendQuery(new RelationQuery.List(SpecFP2I.REL_BELONGS_TO_SK.grvOther().concrete(sk))).getObjects().get(0).getTid();
		sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.FP2IO).setTitle("FP2IO"))
				.addRelation(SpecFP2IO.REL_USED_FP1IO, fp1io).addRelation(SpecFP2IO.REL_USAGE_AS_FP2I, fp2i));
	}

	@Test
	void skAndSktShowTheOsUsingThem() throws Exception {
		int harbour = create(ObjectClass.O, "Hafenamt");
		int customs = create(ObjectClass.O, "Zollamt");
		int sk = sk("Hafensystem", create(ObjectClass.SKT, "Hafentyp"));
		int operator = fp1io(harbour, sk, "Hafensystem", "H1");
		int usage = fp1io(customs, sk, "Hafensystem", "H1");
		// Zollamt's FP1IO uses Harbour's FP1IO as its operator. Both FP1IOs get an FP2IO for the
		// SK's single FP2I.
		sender.sendQuery(new RelationQuery.Set(SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf().concrete(usage), operator));
		fp2io(operator, sk);
		fp2io(usage, sk);
		open();
		Fx.call(() -> {
			VPlanObjectView sks = tab(1);
			select(table(sks), "Hafensystem");
			TreeTableView<?> using = pane(sks, "Nutzende Organisationen");
			// O ids are replaced by "O" so the rows compare independent of ids, and a Set is used
			// because row order is not fixed. Only the Zollamt row fills the operator columns with
			// Hafenamt.
			assertEquals(Set.of("H1|O|null|Hafenamt||null|null||null", "H1|O|null|Zollamt||O|null|Hafenamt|"),
					Set.of(cells(using, 0).replaceAll("O-2-\\d+", "O"), cells(using, 1).replaceAll("O-2-\\d+", "O")));
			VPlanObjectView skts = tab(2);
			select(table(skts), "Hafentyp");
			using = pane(skts, "Nutzende Organisationen");
			// In the SKT tab, column 3 holds the O title. The titles are sorted because row order
			// is not fixed.
			assertEquals(List.of("Hafenamt", "Zollamt"), List.of(cells(using, 0), cells(using, 1)).stream()
					.map(c -> c.split("\\|")[3]).sorted().collect(Collectors.toList()));
			assertTrue(cells(using, 0).contains("|Hafensystem|"), cells(using, 0));
			return null;
		});
	}

	static String contextLabel(VPlanObjectView view) {
		// Gives the relation title and object count, as in "SK - Nutzende Organisationen (1
		// Objekt)".
		return ((Label) view.getVPOList().getContextBox().lookup("#lblContextRelDisplayTitle")).getText() + " "
				+ ((Label) view.getVPOList().getContextBox().lookup("#lblNumObjects")).getText();
	}

	/** Ticks the row {@code title} in the check box dialog {@code w}. */
	static void tick(Window w, String title) {
		layout(w.getScene().getRoot());
		// Picks the first check box inside a tree table cell whose row item prints as the title.
		// Firing it toggles the box, so a box that is already ticked would be unticked.
		w.getScene().getRoot().lookupAll(".check-box").stream().map(CheckBox.class::cast)
				.filter(c -> c.getParent() instanceof TreeTableCell && title.equals(String.valueOf(((TreeTableCell<?, ?>) c.getParent()).getTreeTableRow().getItem())))
				.findFirst().orElseThrow().fire();
	}

	@Test
	void contextButtonsMenuAndDialogFilterTheOtherTabs() throws Exception {
		int o = create(ObjectClass.O, "Wasseramt");
		int sk = sk("Wassersystem", create(ObjectClass.SKT, "Wassertyp"));
		fp2io(fp1io(o, sk, "Wassersystem", "W1"), sk);
		sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.AP6).setTitle("AP6"))
				.addRelation(SpecAP6.REL_USING_O, o).addRelation(SpecAP6.REL_USED_AM, create(ObjectClass.AM, "XWasser")));
		open();
		Fx.call(() -> {
			VPlanObjectView sks = tab(1);
			select(table(sks), "Wassersystem");
			// The down button for the used-SK relation switches to the O tab, which is then
			// filtered to the O's using the SK.
			sks.getContextButtons(SpecFP1IO.REL_USED_SK).getDownButton().fire();
			assertEquals(tabs.getTabs().get(0), tabs.getSelectionModel().getSelectedItem());
			VPlanObjectView os = tab(0);
			assertEquals(List.of("Wasseramt"), rows(table(os)));
			assertEquals("SK - Nutzende Organisationen (1 Objekt)", contextLabel(os));
			table(os).getSelectionModel().select(0);
			Menu menu = (Menu) os.getVPOList().getObjectTable().getRowContextMenu().getItems().get(0);
			assertEquals("Kontextobjekt für", menu.getText());
			assertEquals(Set.of("Organisationen", "Softwarekomponenten", "Softwarekomponententypen", "Kommunikationsmodelle"),
					menu.getItems().stream().map(MenuItem::getText).collect(Collectors.toSet()));
			// Fires the first entry of the AM submenu, which makes the selected O the context of
			// the AM tab and switches to it.
			menu.getItems().stream().filter(m -> m.getText().equals("Kommunikationsmodelle")).map(m -> ((Menu) m).getItems().get(0))
					.findFirst().orElseThrow().fire();
			assertEquals(tabs.getTabs().get(3), tabs.getSelectionModel().getSelectedItem());
			assertEquals(List.of("XWasser"), rows(table(tab(3))));
			VPlanObjectView skts = tab(2);
			Fx.whenShown("Kontextobjektauswahl", w -> {
				TableView<?> relations = (TableView<?>) w.getScene().getRoot().lookup(".table-view");
				// Selects the relation row whose second column names the relation. The answer for
				// the selection dialog is registered inside this answer before "Bearbeiten" is
				// pressed, because that press opens it.
				for (int i = 0; i < relations.getItems().size(); i++)
					if ("Genutzte Softwarekomponententypen".equals(relations.getColumns().get(1).getCellData(i)))
						relations.getSelectionModel().select(i);
				Fx.whenShown("Auswahl Genutzte Softwarekomponententypen", a -> {
					tick(a, "Wasseramt");
					Fx.press(a, "OK");
				});
				// Several buttons carry the text "Bearbeiten", so the first one SessionTest.shown
				// accepts is pressed.
				w.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast)
						.filter(b -> "Bearbeiten".equals(b.getText()) && SessionTest.shown(b)).findFirst().orElseThrow().fire();
				Fx.press(w, "OK");
			});
			((Button) skts.getVPOList().getContextBox().lookup("#btnChangeContext")).fire();
			assertEquals(List.of("Wassertyp"), rows(table(skts)));
			assertEquals("O - Genutzte Softwarekomponententypen (1 Objekt)", contextLabel(skts));
			return null;
		});
	}

	/** Presses the shown mode-jump button {@code text} beside the tabs. */
	static TabPane jump(String text) {
		// Presses the first matching button that SessionTest.shown accepts, and returns the form's
		// center as the TabPane of the mode jumped to.
		session.form.lookup("#vbhAdditionalModes").lookupAll(".button").stream().map(Button.class::cast)
				.filter(b -> text.equals(b.getText()) && SessionTest.shown(b)).findFirst().orElseThrow().fire();
		return (TabPane) session.form.getCenter();
	}

	static VPlanObjectView selected(TabPane pane) {
		return ((VPlanObjectViewTab) pane.getSelectionModel().getSelectedItem()).getVPOView();
	}

	@Test
	void modeJumpsOpenTheSameClassWithSearchAndContext() throws Exception {
		int sk = sk("Sprungsystem");
		fp1io(create(ObjectClass.O, "Sprungamt"), sk, "Sprungsystem", "S1");
		create(ObjectClass.O, "Sprungstelle");
		create(ObjectClass.SKT, "Sprungtyp");
		create(ObjectClass.AM, "XSprung");
		open();
		Fx.call(() -> {
			VPlanObjectView sks = tab(1);
			select(table(sks), "Sprungsystem");
			sks.getContextButtons(SpecFP1IO.REL_USED_SK).getDownButton().fire();
			VPlanObjectView o = tab(0);
			// A search is run on the O tab, which is also filtered by the SK context, so the jump
			// must carry both the term and the context.
			o.getVPOList().getSearchBar().setSearchTerm("sprung");
			o.getVPOList().getSearchBar().getSearchAction().handle(new ActionEvent());
			TabPane zplan = jump("Z-Ebene");
			assertTrue(session.form.titleProperty().get().endsWith(" – Zuständigkeitsebene"));
			VPlanObjectView zo = selected(zplan);
			assertEquals(ObjectClass.O, zo.getObjectClass());
			assertEquals("sprung", zo.getVPOList().getSearchBar().getSearchTerm());
			assertEquals("SK - Nutzende Organisationen (1 Objekt)", contextLabel(zo));
			assertEquals(List.of("Sprungamt"), rows(table(zo)));
			// Jumping back must return the same TabPane, and the O tab keeps its filtered row.
			assertEquals(tabs, jump("Betrieb"));
			assertEquals(List.of("Sprungamt"), rows(table(tab(0))));
			// Each entry gives a tab index, the target mode button and a search term. The term is
			// only set on the source view, not run, yet the target view of the same class must
			// list just that row.
			for (String[] jump : new String[][] { { "1", "S/D-Ebene", "Sprungsystem" }, { "2", "S/D-Ebene", "Sprungtyp" }, { "3", "A/M-Ebene", "XSprung" } }) {
				VPlanObjectView view = tab(Integer.parseInt(jump[0]));
				view.getVPOList().getSearchBar().setSearchTerm(jump[2]);
				VPlanObjectView target = selected(jump(jump[1]));
				assertEquals(view.getObjectClass(), target.getObjectClass());
				assertEquals(List.of(jump[2]), rows(table(target)));
				assertEquals(tabs, jump("Betrieb"));
			}
			return null;
		});
	}
}
