/*
 * Drives the views of one application mode through their dialogs, details windows, context buttons
 * and menus, then checks the outcome in the tables and with server queries. All tests share one
 * static session. start logs that session in and opens the mode, and keeps the tab pane it
 * returns. Tests create objects, pick them out by title, and check relations by tid. Any exception
 * that reaches the default uncaught handler is collected in errors, and the check after each test
 * fails on it. Helpers find nodes by CSS style class, button or label text and grid row.
 */
package lpt;

import static lpt.Session.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adapter.VPlanObjectProperty;

import fimserver.Store;

import component.ContextButtons;
import component.RefObjectBox;
import component.vplanobject.VPlanObjectDetails;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

import dialog.ObjectUsageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import queries.data.AccessPath;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.MetaRelation;
import queries.spec.MetaRelation.Position;
import queries.spec.SpecDO;
import queries.spec.SpecDOA;
import queries.spec.SpecF;
import queries.spec.SpecFP2I;
import queries.spec.SpecID;
import queries.spec.SpecK;
import queries.spec.SpecKT;
import queries.spec.SpecMP1;
import queries.spec.SpecMP1W;
import queries.spec.SpecMP2;
import queries.spec.SpecMP2W;
import queries.spec.SpecMP3;
import queries.spec.SpecMP4;
import queries.spec.SpecMP4W;
import queries.spec.SpecMP5;
import queries.spec.SpecN;
import queries.spec.SpecOT;
import queries.spec.SpecOTI;
import queries.spec.SpecOTIW;
import queries.spec.SpecSK;
import queries.spec.SpecSKT;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecWB;
import queries.spec.SpecWBO;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import util.DataUtils;

/** The mode "Software- und Datenebene" and its own jobs, run through its views against the stand-in server. */
class MFNIPlanModeTest {

	/**
	 * Title passed to openMode; the window title is expected to end with it after switching back
	 * from the other mode.
	 */
	static final String MODE = "Software- und Datenebene";
	/**
	 * Label text of the required title field in the new dialogs. input compares with equals, so
	 * the line break must match exactly.
	 */
	static final String TITLE = "Bezeichnung\n(Pflichtfeld)";

	/**
	 * Shared by every test and never replaced. select takes the first row with a given title, so
	 * each test uses titles no other test uses.
	 */
	static Session session;
	/**
	 * The tab pane of this mode as returned by openMode. The mode-button test checks that the same
	 * instance is back in the window centre afterwards.
	 */
	static TabPane tabs;
	/**
	 * Filled from any thread by the default uncaught exception handler. noErrors empties it after
	 * each test.
	 */
	static final List<Throwable> errors = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Set before the session is built, so exceptions during login and opening the mode are
		// caught too and fail the first test's check.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		session = new Session();
		session.login("admin", "fimplus");
		// Assumes openMode returns the tab pane of the mode's views.
		tabs = (TabPane) session.openMode(MODE);
	}

	@AfterEach
	void noErrors() {
		// A snapshot is taken and errors cleared before asserting, so a failing test does not
		// leave its errors behind to fail the next one.
		List<Throwable> seen = new ArrayList<>(errors);
		errors.clear();
		// Printed because the assertion message only shows each throwable's toString, not its
		// stack trace.
		seen.forEach(Throwable::printStackTrace);
		// An empty ArrayList equals List.of(), so the check passes only when nothing was
		// collected.
		assertEquals(List.of(), seen);
	}

	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	@Test
	void lMetadataWithAccessAndContextPathsValuesAndStandardMetadata() throws Exception {
		// The access path dialog used below always starts at this OT.
		int vorgang = vorgang();
		int person = create(ObjectClass.OT, "Person");
		// Antragsteller lies under Vorgang and refers to Person, so the path Antragsteller > Name
		// runs from Vorgang into Person's OTI Name.
		int antragsteller = create(ObjectClass.OTI, "Antragsteller", SpecOTI.REL_PARENT_OT, vorgang, SpecOTI.REL_REFERENCED_OT, person);
		int name = create(ObjectClass.OTI, "Name", SpecOTI.REL_PARENT_OT, person);
		create(ObjectClass.OTIW, "Frau", SpecOTIW.REL_PARENT_OTI, antragsteller);
		create(ObjectClass.MP3, "Adresse", SpecMP3.REL_DIRECTORY_OT, person);
		// Two L objects exist, so the later assertion that the MP1 and MP5 belong only to
		// "Leistung Eins" shows the selection decides the owner.
		create(ObjectClass.L, "Leistung Eins");
		create(ObjectClass.L, "Leistung Zwei");
		VPlanObjectView l = tab(ObjectClass.L);
		VPlanObjectView mp1 = inner(l, "Metadaten");
		List<Boolean> okDisabled = new ArrayList<>();
		// The L is selected first, because the new MP1 is expected to belong to the selected L.
		Fx.call(() -> select(l, "Leistung Eins"));
		newObject(mp1, "Neues Metadatum Leistung anlegen", w -> {
			// Read before any field is filled; the assertion below expects OK to be disabled at
			// that point.
			okDisabled.add(okButton(w).isDisabled());
			path(input(root(w), SpecMP1.ACCESS_PATH_OTI.getDisplayTitle()), "Antragsteller", "Name");
			// The context path gets only Antragsteller here; it is extended to two steps later in
			// the details window.
			path(input(root(w), SpecMP1.CONTEXT_PATH_OTI.getDisplayTitle()), "Antragsteller");
			((TextField) input(root(w), "Kontext-Wert")).setText("Antrag");
		});
		// No title is typed for the MP1; it is found by "Name", the title of the last OTI of its
		// access path.
		VPlanObject created = Fx.call(() -> select(mp1, "Name").get());
		assertEquals(List.of(true), okDisabled);
		assertEquals(List.of(vpid(ObjectClass.OTI, antragsteller), vpid(ObjectClass.OTI, name)), created.getField(SpecMP1.ACCESS_PATH_OTI).getPathObjects());
		assertEquals("Antrag", created.getField(SpecMP1.CONTEXT_PATH_OTI).getValue());
		// No directory was chosen in the dialog; the test expects Person, the parent OT of the
		// path's last OTI Name.
		assertEquals(List.of("Person"), related(SpecMP1.REL_DIRECTORY_OT, Position.Self, created.getTid()));
		assertEquals(List.of("Leistung Eins"), related(SpecMP1.REL_BELONGS_TO_L, Position.Self, created.getTid()));

		VPlanObjectView mp1w = inner(mp1, "Metadatumswerte");
		newObject(mp1w, "Neuen Metadatumswert Leistung anlegen",
				w -> choose(input(root(w), SpecMP1W.REL_OTIW.getDisplayTitleSelf()), "OTIW wählen", "Frau"));
		// The new MP1W is listed under the title of its chosen OTIW.
		int mp1wTid = Fx.call(() -> select(mp1w, "Frau").getTID());
		assertEquals(List.of("Frau"), related(SpecMP1W.REL_OTIW, Position.Self, mp1wTid));
		assertEquals(List.of("Name"), related(SpecMP1W.REL_PARENT_MP1, Position.Self, mp1wTid));

		List<String> shown = new ArrayList<>();
		Fx.call(() -> {
			VPlanObjectDetails details = details(mp1);
			// The directory box is expected to show Person's vplan ID, " - " and its title.
			shown.add(((RefObjectBox) input(details, SpecMP1.REL_DIRECTORY_OT.getDisplayTitleSelf())).getObjectDisplay().getText());
			// Expected disabled ("true"), so the access path cannot be changed from the details
			// window, while the context path button below is pressed.
			shown.add(String.valueOf(button(input(details, SpecMP1.ACCESS_PATH_OTI.getDisplayTitle()), "Anzeigen / Ändern").isDisabled()));
			// rows lists the top-level entries of the dialog's first tree table. Only
			// Antragsteller is expected, the current context path; Name is then appended with
			// plus.
			Fx.whenShown("Zugriffspfad zu OT-73 - Vorgang", ap -> {
				shown.addAll(rows(root(ap).lookupAll(".tree-table-view").iterator().next()));
				plus(ap, "Name");
				Fx.press(ap, "OK");
			});
			press(input(details, SpecMP1.CONTEXT_PATH_OTI.getDisplayTitle()), "Anzeigen / Ändern");
			// Saving happens after the path dialog has been confirmed, so the changed context path
			// is sent.
			save(details, ObjectClass.MP1);
			return null;
		});
		assertEquals(List.of(vpid(ObjectClass.OT, person) + " - Person", "true", "Antragsteller"), shown);
		// Read back from the server: the context path now has both steps, and the value typed when
		// creating is kept.
		assertEquals(List.of(vpid(ObjectClass.OTI, antragsteller), vpid(ObjectClass.OTI, name)), get(ObjectClass.MP1, created.getTid()).getField(SpecMP1.CONTEXT_PATH_OTI).getPathObjects());
		assertEquals("Antrag", get(ObjectClass.MP1, created.getTid()).getField(SpecMP1.CONTEXT_PATH_OTI).getValue());

		VPlanObjectView mp5 = inner(l, "Genutzte Standard-Metadaten");
		newObject(mp5, "Neue Standard-Metadaten Leistung anlegen",
				w -> choose(input(root(w), SpecMP5.REL_MP3.getDisplayTitleSelf()), "MP3 wählen", "Adresse"));
		// Takes the first table row; this L has exactly one MP5 at this point.
		int mp5Tid = Fx.call(() -> mp5.getVPOList().getObjectTable().getRoot().getChildren().get(0).getValue().getTID());
		assertEquals(List.of("Adresse"), related(SpecMP5.REL_MP3, Position.Self, mp5Tid));
		assertEquals(List.of("Leistung Eins"), related(SpecMP5.REL_BELONGS_TO_L, Position.Self, mp5Tid));
	}

	@Test
	void dtMetadataWithDirectoryTypeAccessPathAndValues() throws Exception {
		int akte = create(ObjectClass.OT, "Akte");
		// Bescheidakte is the other OT the directory is switched to later.
		create(ObjectClass.OT, "Bescheidakte");
		int az = create(ObjectClass.OTI, "Aktenzeichen", SpecOTI.REL_PARENT_OT, akte);
		create(ObjectClass.OTIW, "AZ-2024", SpecOTIW.REL_PARENT_OTI, az);
		create(ObjectClass.DT, "Bescheid");
		create(ObjectClass.DT, "Antragsformular");
		VPlanObjectView dt = tab(ObjectClass.DT);
		VPlanObjectView mp2 = inner(dt, "Metadaten");
		// The path dialog here is titled with Akte's vplan ID, not OT-73, so path cannot be used
		// and the dialog is handled by hand.
		String akteVpid = vpid(ObjectClass.OT, akte);
		Fx.call(() -> select(dt, "Bescheid"));
		newObject(mp2, "Neues Metadatum Dokumententyp anlegen", w -> {
			// The directory is chosen before the path button is pressed, because the path dialog
			// starts at the chosen OT.
			choose(input(root(w), SpecMP2.REL_DIRECTORY_OT.getDisplayTitleSelf()), "Objekttyp wählen", "Akte");
			((TextField) input(root(w), SpecMP2.STANDARD.getDisplayTitle())).setText("XDomea");
			Fx.whenShown("Zugriffspfad zu " + akteVpid + " - Akte", ap -> {
				plus(ap, "Aktenzeichen");
				Fx.press(ap, "OK");
			});
			press(input(root(w), SpecMP2.ACCESS_PATH_OTI.getDisplayTitle()), "Anzeigen / Ändern");
		});
		VPlanObject created = Fx.call(() -> select(mp2, "Aktenzeichen").get());
		// An AccessPath compares its start ID and its list of OTI IDs.
		assertEquals(new AccessPath(vpid(ObjectClass.OT, akte), List.of(vpid(ObjectClass.OTI, az))), created.getField(SpecMP2.ACCESS_PATH_OTI));
		assertEquals("XDomea", created.getField(SpecMP2.STANDARD));
		assertEquals(List.of("Akte"), related(SpecMP2.REL_DIRECTORY_OT, Position.Self, created.getTid()));
		assertEquals(List.of("Bescheid"), related(SpecMP2.REL_BELONGS_TO_DT, Position.Self, created.getTid()));

		List<String> paths = new ArrayList<>();
		Fx.call(() -> {
			VPlanObjectDetails details = details(mp2);
			// Changing the directory is expected to empty the shown access path (first entry "").
			choose(input(details, SpecMP2.REL_DIRECTORY_OT.getDisplayTitleSelf()), "Objekttyp wählen", "Bescheidakte");
			paths.add(((TextField) input(details, SpecMP2.ACCESS_PATH_OTI.getDisplayTitle()).lookup(".text-field")).getText());
			((Button) details.lookup("#btnDiscardChanges")).fire();
			paths.add(((TextField) input(details, SpecMP2.ACCESS_PATH_OTI.getDisplayTitle()).lookup(".text-field")).getText());
			return null;
		});
		assertEquals(List.of("", vpid(ObjectClass.OT, akte) + " > " + vpid(ObjectClass.OTI, az)), paths);

		VPlanObjectView mp2w = inner(mp2, "Metadatumswerte");
		newObject(mp2w, "Neuen Metadatumswert Dokumententyp anlegen",
				w -> choose(input(root(w), SpecMP2W.REL_OTIW.getDisplayTitleSelf()), "OTIW wählen", "AZ-2024"));
		int mp2wTid = Fx.call(() -> select(mp2w, "AZ-2024").getTID());
		assertEquals(List.of("AZ-2024"), related(SpecMP2W.REL_OTIW, Position.Self, mp2wTid));
		assertEquals(List.of("Aktenzeichen"), related(SpecMP2W.REL_PARENT_MP2, Position.Self, mp2wTid));
		// Once the MP2 has a value, the directory is expected to be locked: its "Auswählen" button
		// is disabled.
		assertTrue(Fx.call(() -> button(input(details(mp2), SpecMP2.REL_DIRECTORY_OT.getDisplayTitleSelf()), "Auswählen").isDisabled()));
		List<String> usage = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Objekt löschen", w -> {
				usage.add(((javafx.scene.control.DialogPane) w.getScene().getRoot()).getContentText());
				// Cancelling leaves the MP2 in place; only the usage text is checked.
				Fx.press(w, "Abbrechen");
			});
			((Button) mp2.getVPOList().getNewDeleteBox().getChildren().get(1)).fire();
			return null;
		});
		// The expected text is the usage message filled with the MP2's title.
		assertEquals(List.of(String.format(ObjectUsageDialog.OBJECT_USED_IN_TEXT, "Aktenzeichen")), usage);
	}

	@Test
	void mp3StandardMetadataWithValuesAndUsingServices() throws Exception {
		int vorgang = vorgang();
		int kontakt = create(ObjectClass.OTI, "Kontakt", SpecOTI.REL_PARENT_OT, vorgang);
		create(ObjectClass.OTIW, "Telefon", SpecOTIW.REL_PARENT_OTI, kontakt);
		int l = create(ObjectClass.L, "Leistung mit Kommunikation");
		VPlanObjectView mp3 = tab(ObjectClass.MP3);
		newObject(mp3, "Neue Standard-Metadaten Objekttyp anlegen", w -> {
			((TextField) input(root(w), TITLE)).setText("Kommunikation");
			// Vorgang is the directory, so the MP4 access path below starts at OT-73 and path can
			// use its fixed dialog title.
			choose(input(root(w), SpecMP3.REL_DIRECTORY_OT.getDisplayTitleSelf()), "OT wählen", "Vorgang");
		});
		int mp3Tid = Fx.call(() -> select(mp3, "Kommunikation").getTID());
		assertEquals(List.of("Vorgang"), related(SpecMP3.REL_DIRECTORY_OT, Position.Self, mp3Tid));

		VPlanObjectView mp4 = inner(mp3, "Metadaten");
		newObject(mp4, "Neues Standard-Metadatum Objekttyp anlegen",
				w -> path(input(root(w), SpecMP4.ACCESS_PATH_OTI.getDisplayTitle()), "Kontakt"));
		VPlanObject created = Fx.call(() -> select(mp4, "Kontakt").get());
		// The path starts at OT-73, the directory of the parent MP3, and holds Kontakt as its
		// single step.
		assertEquals(new AccessPath("OT-73", List.of(vpid(ObjectClass.OTI, kontakt))), created.getField(SpecMP4.ACCESS_PATH_OTI));
		assertEquals(List.of("Kommunikation"), related(SpecMP4.REL_MP3, Position.Self, created.getTid()));

		VPlanObjectView mp4w = inner(mp4, "Metadatumswerte");
		newObject(mp4w, "Neuen Standard-Metadatumwert Objekttyp anlegen",
				w -> choose(input(root(w), SpecMP4W.REL_OTIW.getDisplayTitleSelf()), "OTIW wählen", "Telefon"));
		int mp4wTid = Fx.call(() -> select(mp4w, "Telefon").getTID());
		assertEquals(List.of("Telefon"), related(SpecMP4W.REL_OTIW, Position.Self, mp4wTid));
		assertEquals(List.of("Kontakt"), related(SpecMP4W.REL_PARENT_MP4, Position.Self, mp4wTid));

		// The MP5 links the L to this MP3 directly on the server, with no dialog.
		create(ObjectClass.MP5, "Nutzung", SpecMP5.REL_BELONGS_TO_L, l, SpecMP5.REL_MP3, mp3Tid);
		// Called for the effect of tab (cleared search and context, refresh); the returned view is
		// the same one already held in mp3.
		tab(ObjectClass.MP3);
		assertEquals(List.of("Leistung mit Kommunikation"), Fx.call(() -> {
			select(mp3, "Kommunikation");
			VPlanObjectView using = inner(mp3, "Nutzende Leistungen");
			// Each row is an MP5; its related L title is read from the REL_BELONGS_TO_L field.
			return using.getVPOList().getObjectTable().getRoot().getChildren().stream()
					.map(i -> i.getValue().getField(SpecMP5.REL_BELONGS_TO_L).getTitle()).collect(Collectors.toList());
		}));
	}

	@Test
	void skTypesAdaptersDataObjectsValueRangesAndAdapterTypes() throws Exception {
		int sk = create(ObjectClass.SK, "Fachverfahren A");
		create(ObjectClass.SK, "Fachverfahren B");
		int register = create(ObjectClass.SKT, "Register");
		create(ObjectClass.SKT, "Portal");
		// Built as a Create query so the adapter type field can be set; it takes the first
		// constant of AdapterType, whatever that is.
		session.sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.KT).setTitle("REST")
				.setField(SpecKT.ADAPTER_TYPE, SpecKT.AdapterType.values()[0])));
		int antrag = create(ObjectClass.DO, "Antragsdaten", SpecDO.REL_PARENT_SK, sk);
		int geschlecht = create(ObjectClass.WB, "Geschlecht", SpecWB.REL_PARENT_SK, sk);
		create(ObjectClass.WBO, "weiblich", SpecWBO.REL_PARENT_WB, geschlecht);
		// The DOA lies under the DO and refers to the WB, so it shows up both under Antragsdaten
		// and under Geschlecht's references.
		create(ObjectClass.DOA, "Anrede", SpecDOA.REL_PARENT_DO, antrag, SpecDOA.REL_REFERENCED_WB, geschlecht);
		VPlanObjectView skView = tab(ObjectClass.SK);
		Node types = Fx.call(() -> {
			select(skView, "Fachverfahren A");
			return pane(skView, "Zugeordnete Softwarekomponententypen");
		});
		Fx.call(() -> {
			Fx.whenShown("Objekt hinzufügen", w -> {
				// Both are expected to be assigned (see the next assertion), so the dialog's table
				// must keep both selections.
				select(w, "Portal");
				select(w, "Register");
				Fx.press(w, "OK");
			});
			press(types, "Hinzufügen");
			return null;
		});
		// rows sorts, so the order of adding does not matter.
		assertEquals(List.of("Portal", "Register"), Fx.call(() -> rows(types)));
		Fx.call(() -> {
			select(table(types), "Portal");
			Fx.whenShown("Zuordnung(en) löschen", w -> Fx.press(w, "OK"));
			press(types, "Löschen");
			return null;
		});
		assertEquals(List.of("Register"), Fx.call(() -> rows(types)));
		// Listed from the SK side (Position.Other). The remaining FP2I has a title made of both
		// vplan IDs joined by " | ".
		assertEquals(List.of(vpid(ObjectClass.SK, sk) + " | " + vpid(ObjectClass.SKT, register)),
				related(SpecFP2I.REL_BELONGS_TO_SK, Position.Other, sk));

		VPlanObjectView k = inner(skView, SpecK.REL_BELONGS_TO_SK.getDisplayTitleOther());
		newObject(k, "Neuen Adapter anlegen", w -> {
			((TextField) input(root(w), TITLE)).setText("Adapter Eins");
			choose(input(root(w), SpecK.REL_BELONGS_TO_KT.getDisplayTitleSelf()), "KT wählen", "REST");
		});
		int kTid = Fx.call(() -> select(k, "Adapter Eins").getTID());
		assertEquals(List.of("REST"), related(SpecK.REL_BELONGS_TO_KT, Position.Self, kTid));
		assertEquals(List.of("Fachverfahren A"), related(SpecK.REL_BELONGS_TO_SK, Position.Self, kTid));

		VPlanObjectView dos = inner(skView, SpecDO.REL_PARENT_SK.getDisplayTitleOther());
		VPlanObjectView wbs = inner(skView, SpecWB.REL_PARENT_SK.getDisplayTitleOther());
		// Expected: the DO and WB titles, the DOA under the DO, the WBO under the WB, the DOA
		// referring to the WB, and the data-objects checkbox disabled ("true") while the SK has
		// data objects.
		assertEquals(List.of("Antragsdaten", "Geschlecht", "Anrede", "weiblich", "Anrede", "true"), Fx.call(() -> {
			select(dos, "Antragsdaten");
			select(wbs, "Geschlecht");
			List<String> seen = new ArrayList<>(List.of(titles(dos).get(0), titles(wbs).get(0)));
			seen.addAll(titles(inner(dos, SpecDOA.REL_PARENT_DO.getDisplayTitleOther())));
			seen.addAll(titles(inner(wbs, SpecWBO.REL_PARENT_WB.getDisplayTitleOther())));
			seen.addAll(titles(inner(wbs, SpecDOA.REL_REFERENCED_WB.getDisplayTitleOther())));
			// details opens the selected SK by double-click, so its form can be read.
			seen.add(String.valueOf(input(details(skView), SpecSK.WITH_DATA_OBJECTS.getDisplayTitle()).isDisabled()));
			return seen;
		}));

		VPlanObjectView kt = tab(ObjectClass.KT);
		assertEquals(List.of("Adapter Eins | Fachverfahren A"), Fx.call(() -> {
			select(kt, "REST");
			TreeTableView<VPlanObjectProperty> adapters = table(pane(kt, SpecK.REL_BELONGS_TO_KT.getDisplayTitleOther()));
			// Each adapter row of the KT shows its own title and the title of its SK.
			return adapters.getRoot().getChildren().stream().map(i -> i.getValue().getTitle() + " | "
					+ i.getValue().getField(SpecK.REL_BELONGS_TO_SK).getTitle()).collect(Collectors.toList());
		}));
	}

	@Test
	void sktAssignsKindsAndKindsListTheirTypes() throws Exception {
		int sk = create(ObjectClass.SK, "Fachverfahren C");
		int skt = create(ObjectClass.SKT, "Fachregister");
		create(ObjectClass.SKT, "Bürgerportal");
		create(ObjectClass.SKA, "Server");
		create(ObjectClass.SKA, "Client");
		// Made directly on the server, so the SKT already lists the SK under "Zugehörende
		// Softwarekomponenten".
		create(ObjectClass.FP2I, "Zuordnung", SpecFP2I.REL_BELONGS_TO_SK, sk, SpecFP2I.REL_ASSIGNED_SKT, skt);
		VPlanObjectView sktView = tab(ObjectClass.SKT);
		Node kinds = Fx.call(() -> {
			select(sktView, "Fachregister");
			return pane(sktView, "Zugeordnete Softwarekomponentenarten");
		});
		Fx.call(() -> {
			Fx.whenShown("Objekt hinzufügen", w -> {
				select(w, "Server");
				select(w, "Client");
				Fx.press(w, "OK");
			});
			press(kinds, "Hinzufügen");
			// Client is removed again right after adding, so only Server should remain, in the
			// table and on the server.
			select(table(kinds), "Client");
			Fx.whenShown("Zuordnung(en) löschen", w -> Fx.press(w, "OK"));
			press(kinds, "Löschen");
			return null;
		});
		assertEquals(List.of("Server"), Fx.call(() -> rows(kinds)));
		assertEquals(List.of("Server"), related(SpecSKT.REL_ASSIGNED_SKA, Position.Self, skt));
		assertEquals(List.of("Fachverfahren C"), Fx.call(() -> rows(pane(sktView, "Zugehörende Softwarekomponenten"))));

		VPlanObjectView ska = tab(ObjectClass.SKA);
		assertEquals(List.of("Fachregister"), Fx.call(() -> {
			select(ska, "Server");
			// The SKA's reverse pane lists the SKTs it is assigned to.
			return rows(pane(ska, SpecSKT.REL_ASSIGNED_SKA.getDisplayTitleOther()));
		}));
	}

	@Test
	void nChoosesDataObjectObjectTypeAndDocumentType() throws Exception {
		// Created through a Create query with WITH_DATA_OBJECTS true; the result carries the tid.
		int sk = session.sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.SK).setTitle("Fachverfahren N")
				.setField(SpecSK.WITH_DATA_OBJECTS, true))).getTid();
		create(ObjectClass.DO, "Nachrichtenkopf", SpecDO.REL_PARENT_SK, sk);
		create(ObjectClass.OT, "Vorgang N");
		create(ObjectClass.DT, "Bescheid N");
		VPlanObjectView n = tab(ObjectClass.N);
		List<Boolean> okDisabled = new ArrayList<>();
		newObject(n, "Neue Nachricht anlegen", w -> {
			((TextField) input(root(w), TITLE)).setText("Antrag N");
			// Choosing the SK leads to a second dialog for its data object. That handler is set up
			// before OK is pressed on the SK dialog.
			Fx.whenShown("Softwarekomponente wählen", sel -> {
				select(sel, "Fachverfahren N");
				Fx.whenShown("Datenobjekt wählen", d -> {
					select(d, "Nachrichtenkopf");
					Fx.press(d, "OK");
				});
				Fx.press(sel, "OK");
			});
			press(input(root(w), SpecN.REL_MESSAGE_MAIN_DO.getDisplayTitleSelf()), "Auswählen");
			RadioFile radios = new RadioFile(root(w));
			// With the data-object radio on, only an element name typed and no DO chosen, OK is
			// expected to be disabled (first entry true).
			radios.dataObject.fire();
			((TextField) input(root(w), SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME.getDisplayTitle())).setText("akte");
			okDisabled.add(okButton(w).isDisabled());
			// Switching to the object-type radio is expected to enable OK (false) before any OT is
			// picked.
			radios.objectType.fire();
			okDisabled.add(okButton(w).isDisabled());
			// box finds the chooser that is visible for the active radio, here the OT chooser.
			choose(radios.box(), "Objekttyp wählen", "Vorgang N");
			choose(input(root(w), SpecN.REL_DT.getDisplayTitleSelf()), "DT wählen", "Bescheid N");
		});
		int nTid = Fx.call(() -> select(n, "Antrag N").getTID());
		assertEquals(List.of(true, false), okDisabled);
		assertEquals(List.of("Nachrichtenkopf"), related(SpecN.REL_MESSAGE_MAIN_DO, Position.Self, nTid));
		assertEquals(List.of("Vorgang N"), related(SpecN.REL_FILE_MAIN_OT, Position.Self, nTid));
		// The data-object radio was left for the object-type radio, so no file DO relation is
		// expected.
		assertEquals(List.of(), related(SpecN.REL_FILE_MAIN_DO, Position.Self, nTid));
		assertEquals(List.of("Bescheid N"), related(SpecN.REL_DT, Position.Self, nTid));
	}

	@Test
	void fdFormats() throws Exception {
		VPlanObjectView fd = tab(ObjectClass.FD);
		// The loop variable is effectively final per iteration, so each lambda sees its own title.
		for (String title : List.of("XÖV", "XBau"))
			newObject(fd, "Neue Formatdefinition anlegen", w -> ((TextField) input(root(w), TITLE)).setText(title));
		VPlanObjectView f = inner(fd, "Formate");
		// The new F belongs to whichever FD is selected.
		Fx.call(() -> select(fd, "XÖV"));
		newObject(f, "Neues Format anlegen", w -> {
			((TextField) input(root(w), TITLE)).setText("Nachricht 0201");
			((TextField) input(root(w), SpecF.XSD_FILE_NAME.getDisplayTitle())).setText("n0201.xsd");
		});
		int fTid = Fx.call(() -> {
			select(f, "Nachricht 0201");
			VPlanObjectDetails details = details(f);
			((TextField) input(details, SpecF.ELEMENT_NAME.getDisplayTitle())).setText("nachricht.0201");
			save(details, ObjectClass.F);
			// The TID of the F selected in the catalog, read after the save.
			return f.getViewModelCatalog().selectedItemProperty().getTID();
		});
		assertEquals("n0201.xsd", get(ObjectClass.F, fTid).getField(SpecF.XSD_FILE_NAME));
		assertEquals("nachricht.0201", get(ObjectClass.F, fTid).getField(SpecF.ELEMENT_NAME));
		assertEquals(List.of("XÖV"), related(SpecF.REL_PARENT_FD, Position.Self, fTid));
		// The F belongs to XÖV, so selecting XBau is expected to empty the F list.
		assertEquals(List.of(), Fx.call(() -> {
			select(fd, "XBau");
			return titles(f);
		}));
	}

	@Test
	void otKindsInformationValuesAndReferences() throws Exception {
		create(ObjectClass.OA, "Personenart");
		create(ObjectClass.OA, "Sachart");
		create(ObjectClass.OT, "Anschrift");
		VPlanObjectView ot = tab(ObjectClass.OT);
		newObject(ot, "Neuen Objekttyp anlegen", w -> ((TextField) input(root(w), TITLE)).setText("Antragsteller OT"));
		int otTid = Fx.call(() -> select(ot, "Antragsteller OT").getTID());
		// This pane holds the OAs assigned to the selected OT; the new OT is still selected from
		// the previous step.
		Node kinds = Fx.call(() -> pane(ot, SpecOT.REL_ASSIGNED_OA.getDisplayTitleSelf()));
		Fx.call(() -> {
			Fx.whenShown("Objekt hinzufügen", w -> {
				select(w, "Personenart");
				Fx.press(w, "OK");
			});
			press(kinds, "Hinzufügen");
			return null;
		});
		assertEquals(List.of("Personenart"), related(SpecOT.REL_ASSIGNED_OA, Position.Self, otTid));

		VPlanObjectView oti = inner(ot, SpecOTI.REL_PARENT_OT.getDisplayTitleOther());
		newObject(oti, "Neue Objekttypinformation anlegen", w -> ((TextField) input(root(w), TITLE)).setText("Wohnort"));
		int otiTid = Fx.call(() -> {
			select(oti, "Wohnort");
			VPlanObjectDetails details = details(oti);
			// The referenced OT and the category are set in the details window after creation,
			// then saved together.
			choose(input(details, SpecOTI.REL_REFERENCED_OT.getDisplayTitleSelf()), "Objekttyp wählen", "Anschrift");
			((TextField) input(details, SpecOTI.CATEGORY1.getDisplayTitle())).setText("Adresse");
			save(details, ObjectClass.OTI);
			return oti.getViewModelCatalog().selectedItemProperty().getTID();
		});
		assertEquals("Adresse", get(ObjectClass.OTI, otiTid).getField(SpecOTI.CATEGORY1));
		assertEquals(List.of("Anschrift"), related(SpecOTI.REL_REFERENCED_OT, Position.Self, otiTid));
		assertEquals(List.of("Antragsteller OT"), related(SpecOTI.REL_PARENT_OT, Position.Self, otiTid));

		VPlanObjectView otiw = inner(oti, SpecOTIW.REL_PARENT_OTI.getDisplayTitleOther());
		newObject(otiw, "Neuen Objekttypinformationswert anlegen", w -> ((TextField) input(root(w), TITLE)).setText("Berlin"));
		int otiwTid = Fx.call(() -> select(otiw, "Berlin").getTID());
		assertEquals(List.of("Wohnort"), related(SpecOTIW.REL_PARENT_OTI, Position.Self, otiwTid));

		assertEquals(List.of("Wohnort"), Fx.call(() -> {
			// Anschrift's reverse view is expected to list the OTI that refers to it.
			select(ot, "Anschrift");
			return titles(inner(ot, SpecOTI.REL_REFERENCED_OT.getDisplayTitleOther()));
		}));
		VPlanObjectView oa = tab(ObjectClass.OA);
		assertEquals(List.of("Antragsteller OT"), Fx.call(() -> {
			select(oa, "Personenart");
			// The OA's reverse pane is expected to list the OT it was assigned to.
			return rows(pane(oa, SpecOT.REL_ASSIGNED_OA.getDisplayTitleOther()));
		}));
	}

	@Test
	void idObjectTypeFromAccessPathAndUsedIds() throws Exception {
		int vorgang = vorgang();
		int nummer = create(ObjectClass.OTI, "Vorgangsnummer", SpecOTI.REL_PARENT_OT, vorgang);
		create(ObjectClass.ID, "Behördenschlüssel");
		VPlanObjectView id = tab(ObjectClass.ID);
		newObject(id, "Neue ID-Bildung anlegen", w -> {
			path(input(root(w), SpecID.ACCESS_PATH_OTI.getDisplayTitle()), "Vorgangsnummer");
			((TextField) input(root(w), SpecID.DEFINITION_ID_FORMATION.getDisplayTitle()).lookup(".text-field")).setText("VG-{n}");
		});
		// Found by "Vorgangsnummer", the last OTI of its path, since no title was typed.
		VPlanObject created = Fx.call(() -> select(id, "Vorgangsnummer").get());
		assertEquals("VG-{n}", created.getField(SpecID.DEFINITION_ID_FORMATION));
		assertEquals(new AccessPath("OT-73", List.of(vpid(ObjectClass.OTI, nummer))), created.getField(SpecID.ACCESS_PATH_OTI));
		// REL_OT is expected to be Vorgang, the start of the access path.
		assertEquals(List.of("Vorgang"), related(SpecID.REL_OT, Position.Self, created.getTid()));

		Node used = Fx.call(() -> pane(id, SpecID.REL_USED_ID.getDisplayTitleSelf()));
		List<String> available = new ArrayList<>();
		Fx.call(() -> {
			Fx.whenShown("Objekt hinzufügen", w -> {
				// The candidate rows are recorded before choosing, to check below that the ID is
				// not offered for itself.
				available.addAll(rows(root(w)));
				select(w, "Behördenschlüssel");
				Fx.press(w, "OK");
			});
			press(used, "Hinzufügen");
			return null;
		});
		assertFalse(available.contains("Vorgangsnummer"));
		assertEquals(List.of("Behördenschlüssel"), related(SpecID.REL_USED_ID, Position.Self, created.getTid()));
		assertEquals(List.of("Vorgangsnummer"), Fx.call(() -> {
			select(id, "Behördenschlüssel");
			// The reverse pane of Behördenschlüssel is expected to list the ID that uses it.
			return rows(pane(id, SpecID.REL_USED_ID.getDisplayTitleOther()));
		}));
	}

	@Test
	void contextButtonsAndMenuFilterTheTargetTab() throws Exception {
		int l = create(ObjectClass.L, "Leistung Kontext");
		create(ObjectClass.L, "Leistung ohne Kontext");
		int ort = create(ObjectClass.OT, "Ort K");
		int kontakt = create(ObjectClass.MP3, "Kontakt K", SpecMP3.REL_DIRECTORY_OT, ort);
		create(ObjectClass.MP3, "Sonstiges K", SpecMP3.REL_DIRECTORY_OT, ort);
		// Only Kontakt K is used by the L; Sonstiges K shares the OT but is not linked.
		create(ObjectClass.MP5, "Nutzung K", SpecMP5.REL_BELONGS_TO_L, l, SpecMP5.REL_MP3, kontakt);
		VPlanObjectView lView = tab(ObjectClass.L);
		VPlanObjectView target = Fx.call(() -> {
			select(lView, "Leistung Kontext");
			// Layout first, so the pane headers and their graphics are built before the button is
			// fired.
			layout();
			((ContextButtons) lView.getAccObject().getPanes().stream().filter(p -> "Genutzte Standard-Metadaten".equals(p.getText()))
					.findFirst().orElseThrow().getGraphic()).getDownButton().fire();
			// Read from the window centre, because firing the down button switches the selected
			// tab.
			return selectedView();
		});
		assertEquals(ObjectClass.MP3, target.getObjectClass());
		assertEquals(List.of("Kontakt K"), Fx.call(() -> titles(target)));
		// Label and count are joined without a separator: "L - Genutzte Standard-Metadaten" + "(1
		// Objekt)".
		assertEquals("L - Genutzte Standard-Metadaten(1 Objekt)", Fx.call(() -> contextText(target)));

		int sk = create(ObjectClass.SK, "Fachverfahren K");
		int skt = create(ObjectClass.SKT, "Typ K");
		create(ObjectClass.SKT, "Typ ohne K");
		create(ObjectClass.FP2I, "Zuordnung K", SpecFP2I.REL_BELONGS_TO_SK, sk, SpecFP2I.REL_ASSIGNED_SKT, skt);
		VPlanObjectView skView = tab(ObjectClass.SK);
		VPlanObjectView sktView = Fx.call(() -> {
			select(skView, "Fachverfahren K");
			layout();
			// Row cells exist only after layout; the selected one carries the context menu.
			TreeTableRow<?> row = (TreeTableRow<?>) skView.getVPOList().getObjectTable().lookupAll(".tree-table-row-cell").stream()
					.filter(r -> ((TreeTableRow<?>) r).isSelected()).findFirst().orElseThrow();
			// The first item of the row's context menu is expected to be the "Kontextobjekt für"
			// submenu.
			Menu forContext = (Menu) row.getContextMenu().getItems().get(0);
			assertEquals("Kontextobjekt für", forContext.getText());
			((Menu) forContext.getItems().stream().filter(m -> "Softwarekomponententypen".equals(m.getText())).findFirst().orElseThrow())
					.getItems().stream().filter(i -> "Zugeordnete Softwarekomponententypen".equals(i.getText())).findFirst()
					.orElseThrow().fire();
			return selectedView();
		});
		assertEquals(ObjectClass.SKT, sktView.getObjectClass());
		assertEquals(List.of("Typ K"), Fx.call(() -> titles(sktView)));
		Fx.call(() -> {
			// Removing the context is expected to list every SKT again.
			press(sktView.getVPOList().getContextBox(), "Entfernen");
			return null;
		});
		// containsAll is used because the list may also hold SKTs created by other tests in the
		// shared session.
		assertTrue(Fx.call(() -> titles(sktView)).containsAll(List.of("Typ K", "Typ ohne K")));
	}

	@Test
	void contextMenusOfferOnlyTabsOfThisMode() throws Exception {
		Map<String, List<String>> foreign = Fx.call(() -> {
			// Every tab of this pane is expected to be a VPlanObjectViewTab; the cast fails
			// otherwise.
			List<VPlanObjectView> views = tabs.getTabs().stream().map(t -> ((VPlanObjectViewTab) t).getVPOView())
					.collect(Collectors.toList());
			// The plural class names of this mode's tabs; any menu entry outside this set points
			// to a foreign tab.
			Set<String> titles = views.stream().map(v -> DataUtils.getObjectClassPlural(v.getObjectClass())).collect(Collectors.toSet());
			// Collectors.toMap throws IllegalStateException if two tabs share an object class
			// name.
			return views.stream().collect(Collectors.toMap(v -> v.getObjectClass().name(),
					v -> ((Menu) v.getVPOList().getObjectTable().getProperties().get("Kontextobjekt für")).getItems().stream()
							.map(MenuItem::getText).filter(t -> !titles.contains(t)).collect(Collectors.toList())));
		});
		// Tabs with no foreign entries are dropped, so a failure names only the offending tabs and
		// entries.
		foreign.values().removeIf(List::isEmpty);
		assertEquals(Map.of(), foreign);
	}

	@Test
	void modeButtonsCarryTheSearchToTheOtherModeAndBack() throws Exception {
		create(ObjectClass.DT, "Genehmigung G");
		create(ObjectClass.DT, "Widerspruch G");
		VPlanObjectView dt = tab(ObjectClass.DT);
		Node top = session.form.getTop();
		List<String> seen = Fx.call(() -> {
			TextField search = (TextField) dt.getVPOList().getSearchBar().lookup("#txfSearchTerm");
			search.setText("Genehmigung");
			// Firing the action runs the search; the count recorded next is expected to be "1".
			search.fireEvent(new ActionEvent());
			List<String> result = new ArrayList<>(List.of(String.valueOf(titles(dt).size())));
			// CSS is applied so control skins exist and lookupAll can reach the mode buttons
			// inside them.
			session.form.getScene().getRoot().applyCss();
			press(top, "D-Ebene");
			VPlanObjectView other = selectedView();
			result.add(session.form.titleProperty().get());
			// Expected "DT Genehmigung [Genehmigung G]": the other mode opens the DT tab with the
			// same search term and result.
			result.add(other.getObjectClass() + " " + other.getVPOList().getSearchBar().getSearchTerm() + " " + titles(other));
			session.form.getScene().getRoot().applyCss();
			press(top, "S/D-Ebene");
			result.add(session.form.titleProperty().get());
			return result;
		});
		// The window title prefix; the part after the last dash names the active mode.
		String title = Store.DISPLAY_NAME + " – FIM+ - Verwaltung – ";
		assertEquals(List.of("1", title + "Dokumentenebene", "DT Genehmigung [Genehmigung G]", title + MODE), seen);
		// Identity comparison: returning is expected to reuse this mode's tab pane, not build a
		// new one.
		assertTrue(session.form.getCenter() == tabs);
	}

	// ------------------------------------------------------------ helpers

	/** The object type OT-73 "Vorgang" that the server starts with, where the access paths of MP1, MP4 and ID start. */
	static int vorgang() throws Exception {
		// Searches OTs for the vplan ID "OT-73".
		List<VPlanObject> found = session.sender.sendQuery(new VPlanObjectQuery.Search(ObjectClass.OT).filterByFields(
				FieldClause.builder().add(FieldCriterion.builder().equals(SpecVPlanObject.VPLAN_ID, "OT-73").build()).build()))
				.getObjects();
		// Asserts exactly one hit before get(0), so a missing or duplicated OT fails with the list
		// of titles instead of an index error.
		assertEquals(List.of("Vorgang"), found.stream().map(VPlanObject::getTitle).collect(Collectors.toList()));
		return found.get(0).getTid();
	}

	static VPlanObject get(ObjectClass oc, int tid) throws Exception {
		// One server round trip per call.
		return session.sender.sendQuery(new VPlanObjectQuery.GetDetails(oc, tid)).getObject();
	}

	static String vpid(ObjectClass oc, int tid) throws Exception {
		// Fetches the full details only to read the vplan ID; used to build expected strings and
		// dialog titles.
		return get(oc, tid).getVplanID();
	}

	/** The titles of the partners of {@code tid} in {@code rel} as the server holds them. */
	static List<String> related(MetaRelation rel, Position position, int tid) throws Exception {
		// TITLE is added as an extra field so the returned partners carry titles. The position
		// picks which side of the relation tid stands on.
		return titles(session.sender.sendQuery(new RelationQuery.List(rel, position, tid).addAdditionalFields(SpecVPlanObject.TITLE))
				.getObjects());
	}

	static List<String> titles(List<VPlanObject> objects) {
		// Sorted, unlike titles(VPlanObjectView), so server order does not matter.
		return objects.stream().map(VPlanObject::getTitle).sorted().collect(Collectors.toList());
	}

	/** Selects the tab of {@code oc} with neither search nor context, refreshes it through the menu and returns its view. */
	static VPlanObjectView tab(ObjectClass oc) throws Exception {
		return Fx.call(() -> {
			// Throws if this mode has no tab for the class.
			VPlanObjectViewTab tab = tabs.getTabs().stream().map(VPlanObjectViewTab.class::cast)
					.filter(t -> t.getVPOView().getObjectClass() == oc).findFirst().orElseThrow();
			tabs.getSelectionModel().select(tab);
			tab.getVPOView().getVPOList().getSearchBar().reset();
			// button ignores the enabled state, but Button.fire does nothing while the button is
			// disabled, so this is a no-op when no context is set.
			button(tab.getVPOView().getVPOList().getContextBox(), "Entfernen").fire();
			// Tests call tab after creating objects with queries, and then find those objects by
			// title in the list.
			session.item("mitRefresh").fire();
			return tab.getVPOView();
		});
	}

	static VPlanObjectView selectedView() {
		// Read from the window centre rather than tabs, so it follows a switch of mode or tab.
		return ((VPlanObjectViewTab) ((TabPane) session.form.getCenter()).getSelectionModel().getSelectedItem()).getVPOView();
	}

	/** Lays the main window out, as a pulse would, so that the nested views are part of the scene. */
	static void layout() {
		tabs.getScene().getRoot().applyCss();
		tabs.getScene().getRoot().layout();
	}

	/** The view in the details pane titled {@code title} of {@code view}. */
	static VPlanObjectView inner(VPlanObjectView view, String title) {
		// The pane's content is expected to hold a nested view as its first child; the cast fails
		// otherwise.
		return (VPlanObjectView) ((Pane) content(view, title)).getChildrenUnmodifiable().get(0);
	}

	static Node content(VPlanObjectView view, String title) {
		TitledPane pane = view.getAccObject().getPanes().stream().filter(p -> title.equals(p.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("Kein Bereich " + title));
		// A pane may wrap its content in a ScrollPane; the inner node is returned in that case.
		return pane.getContent() instanceof ScrollPane ? ((ScrollPane) pane.getContent()).getContent() : pane.getContent();
	}

	/** The laid out content of the details pane titled {@code title} of {@code view}. */
	static Node pane(VPlanObjectView view, String title) {
		// Layout first, so the tables and buttons inside the content exist before callers look
		// them up.
		layout();
		return content(view, title);
	}

	static List<String> titles(VPlanObjectView view) {
		// Table order, unsorted, so callers can use positions such as get(0).
		return view.getVPOList().getObjectTable().getRoot().getChildren().stream().map(i -> i.getValue().getTitle())
				.collect(Collectors.toList());
	}

	/** Selects the row titled {@code title} in the list of {@code view}. */
	static VPlanObjectProperty select(VPlanObjectView view, String title) {
		select(view.getVPOList().getObjectTable(), title);
		// Returns the catalog's selected item, so callers can read the TID or object of the row
		// just selected.
		return view.getViewModelCatalog().selectedItemProperty();
	}

	static void select(TreeTableView<VPlanObjectProperty> table, String title) {
		// Selects the TreeItem itself. A missing title fails with the rows that are present, for
		// example "Keine Zeile X in [A, B]".
		table.getSelectionModel().select(table.getRoot().getChildren().stream().filter(i -> title.equals(i.getValue().getTitle()))
				.findFirst().orElseThrow(() -> new AssertionError("Keine Zeile " + title + " in " + rows(table))));
	}

	static void select(Window window, String title) {
		// Uses the first tree table in the dialog's laid-out root.
		select(table(root(window)), title);
	}

	@SuppressWarnings("unchecked")
	static TreeTableView<VPlanObjectProperty> table(Node node) {
		// lookup returns the first match in scene-graph order, or null; the cast is unchecked.
		return (TreeTableView<VPlanObjectProperty>) node.lookup(".tree-table-view");
	}

	static TreeTableView<VPlanObjectProperty> table(Window window) {
		return table(root(window));
	}

	/** The titles in the first table inside {@code node}. */
	@SuppressWarnings("unchecked")
	static List<String> rows(Node node) {
		// Accepts either a table or any node that contains one; titles come back sorted.
		TreeTableView<VPlanObjectProperty> table = node instanceof TreeTableView ? (TreeTableView<VPlanObjectProperty>) node : table(node);
		return table.getRoot().getChildren().stream().map(TreeItem::getValue).map(VPlanObjectProperty::getTitle).sorted()
				.collect(Collectors.toList());
	}

	/** Double-clicks the selected row of {@code view}; its details then show in the details window. */
	static VPlanObjectDetails details(VPlanObjectView view) {
		layout();
		// Integer.equals is used below, since comparing boxed TIDs with == would test identity.
		Integer selected = view.getViewModelCatalog().selectedItemProperty().getTID();
		// Filler rows have no item and are skipped; only the cell showing the selected TID is
		// clicked.
		Node row = view.getVPOList().getObjectTable().lookupAll(".tree-table-row-cell").stream()
				.filter(r -> ((TreeTableRow<?>) r).getItem() != null
						&& selected.equals(((VPlanObjectProperty) ((TreeTableRow<?>) r).getItem()).getTID()))
				.findFirst().orElseThrow(() -> new AssertionError("Keine Zeile für " + selected));
		// A synthesized primary-button click with clickCount 2; the booleans are, in order: shift,
		// ctrl, alt, meta, primary down, middle down, secondary down, synthesized, popup trigger
		// and still-since-press.
		row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false,
				false, true, false, false, true, false, false, null));
		VPlanObjectDetails details = view.getVbxObjectDetails();
		// The double-click is expected to show the details window; the test fails here if it stays
		// hidden.
		assertTrue(details.getScene().getWindow().isShowing());
		// CSS is applied so the form's inner controls exist for input and lookup.
		details.applyCss();
		return details;
	}

	/** Saves the changed details and confirms. */
	static void save(VPlanObjectDetails details, ObjectClass oc) {
		// The confirmation title includes the class display name, so the handler only answers the
		// dialog of this class. It is set up before the save button fires.
		Fx.whenShown("Objektdetails speichern (" + oc.getDisplayName() + ")", w -> Fx.press(w, "OK"));
		((Button) details.lookup("#btnSaveChanges")).fire();
	}

	/** Presses the new button of {@code view}, fills the dialog titled {@code title} with {@code fill} and confirms. */
	static void newObject(VPlanObjectView view, String title, Consumer<Window> fill) throws Exception {
		// The dialog handler is set up before the new button fires, so it is in place when the
		// dialog opens.
		Fx.call(() -> {
			Fx.whenShown(title, w -> {
				fill.accept(w);
				Fx.press(w, "OK");
			});
			((Button) view.getVPOList().getNewDeleteBox().getChildren().get(0)).fire();
			return null;
		});
	}

	/** Chooses {@code title} in the selection dialog titled {@code dialog} that "Auswählen" in {@code box} opens. */
	static void choose(Node box, String dialog, String title) {
		// Set up before the press, as in newObject; the selection and OK happen in the chooser
		// dialog.
		Fx.whenShown(dialog, w -> {
			select(w, title);
			Fx.press(w, "OK");
		});
		press(box, "Auswählen");
	}

	/** Builds an access path from OT-73 through the OTIs titled {@code otis} with "Anzeigen / Ändern" in {@code box}. */
	static void path(Node box, String... otis) {
		// The dialog title is fixed to OT-73, so path works only where the path starts at Vorgang;
		// other starts need their own handler, as in the DT test.
		Fx.whenShown("Zugriffspfad zu OT-73 - Vorgang", w -> {
			// Each "+" appends the named OTI, so the order given is the order of the path.
			for (String oti : otis)
				plus(w, oti);
			Fx.press(w, "OK");
		});
		press(box, "Anzeigen / Ändern");
	}

	/** Presses "+" in the row of the available OTI titled {@code title} of the access path dialog. */
	static void plus(Window window, String title) {
		// Only visible "+" buttons inside tree table cells count, and the row's object must carry
		// the wanted title.
		root(window).lookupAll(".button").stream()
				.filter(b -> "+".equals(((Labeled) b).getText()) && b.isVisible() && b.getParent() instanceof TreeTableCell
						&& Objects.equals(title, ((VPlanObjectProperty) ((TreeTableCell<?, ?>) b.getParent()).getTreeTableRow()
								.getItem()).getTitle()))
				.findFirst().map(Button.class::cast).orElseThrow(() -> new AssertionError("Kein + für " + title)).fire();
	}

	/** The input node beside the label {@code label} in a grid inside {@code root}. */
	@SuppressWarnings("unchecked")
	static <T extends Node> T input(Node root, String label) {
		// Only labels whose parent is a GridPane count, so labels elsewhere with the same text are
		// ignored.
		Node found = root.lookupAll(".label").stream()
				.filter(l -> label.equals(((Labeled) l).getText()) && l.getParent() instanceof GridPane).findFirst()
				.orElseThrow(() -> new AssertionError("Kein Feld " + label));
		// May be null when no row index was set; GridPane lays such nodes out in row 0.
		Integer row = GridPane.getRowIndex(found);
		// Objects.equals lets an unset (null) row index match another unset one. The first other
		// node in the same row is returned.
		return (T) found.getParent().getChildrenUnmodifiable().stream()
				.filter(n -> n != found && Objects.equals(GridPane.getRowIndex(n), row)).findFirst().orElseThrow();
	}

	/** The two radio buttons of the file choice in the new N dialog and the visible chooser beside them. */
	static class RadioFile {
		/**
		 * The dialog root the radios were found in; box searches it again at each call.
		 */
		final Node root;
		final javafx.scene.control.RadioButton objectType;
		final javafx.scene.control.RadioButton dataObject;

		RadioFile(Node root) {
			this.root = root;
			// Relies on lookupAll's order: the first radio is the object-type choice, the second
			// the data-object choice.
			List<Node> radios = new ArrayList<>(root.lookupAll(".radio-button"));
			objectType = (javafx.scene.control.RadioButton) radios.get(0);
			dataObject = (javafx.scene.control.RadioButton) radios.get(1);
		}

		Node box() {
			// Returns the parent of the first visible button whose grandparent is a StackPane,
			// that is, the chooser shown for the active radio.
			return root.lookupAll(".button").stream().map(Node::getParent)
					.filter(b -> b.getParent() instanceof StackPane && b.isVisible()).findFirst().orElseThrow();
		}
	}

	static Node root(Window window) {
		// The dialog's scene root; CSS and layout are applied so skins and grid positions exist
		// before lookups.
		Parent root = window.getScene().getRoot();
		root.applyCss();
		root.layout();
		return root;
	}

	static Button okButton(Window window) {
		// Unlike press, this ignores the disabled state, so tests can read whether OK is enabled.
		return (Button) root(window).lookupAll(".button").stream().filter(b -> "OK".equals(((Labeled) b).getText())).findFirst()
				.orElseThrow();
	}

	static Button button(Node node, String text) {
		// Returns a button whether or not it is enabled; throws if no button has that text.
		return (Button) node.lookupAll(".button").stream().filter(b -> text.equals(((Labeled) b).getText())).findFirst()
				.orElseThrow(() -> new AssertionError("Kein Knopf " + text));
	}

	/** Presses the enabled button labelled {@code text} inside {@code node}. */
	static void press(Node node, String text) {
		// Disabled buttons are skipped, so if only a disabled match exists this fails with "Kein
		// Knopf".
		node.lookupAll(".button").stream().filter(b -> text.equals(((Labeled) b).getText()) && !b.isDisabled()).findFirst()
				.map(Button.class::cast).orElseThrow(() -> new AssertionError("Kein Knopf " + text)).fire();
	}

	static String contextText(VPlanObjectView view) {
		// Joins the context label and the object count with no separator, for example "L -
		// Genutzte Standard-Metadaten(1 Objekt)".
		return ((Labeled) view.getVPOList().getContextBox().lookup("#lblContextRelDisplayTitle")).getText()
				+ ((Labeled) view.getVPOList().getContextBox().lookup("#lblNumObjects")).getText();
	}
}
