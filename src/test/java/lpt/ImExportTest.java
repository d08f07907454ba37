/*
 * Exercises CSV import, XSD import and two XML exports. Imports go through the real UI components
 * of the Ex-/Import mode, and one goes through a details box in the Zuständigkeitsebene; setup and
 * checks use QuerySender queries directly. One Session logs in for the whole class, and tab() goes
 * back to the mode list and opens the wanted mode only when the form's title does not already end
 * with it. importCsv and importXsd fill the component's input, register a handler for the result
 * dialog, fire the action button and return the dialog's message followed by the report text. The
 * export tests call the server without the UI and inspect the returned XML with a namespace-aware
 * DOM parser.
 */
package lpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import component.ReportDisplay;
import component.imexport.ZPlanCSVImport;
import component.vplanobject.VPlanObjectView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeTableView;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import adapter.VPlanObjectProperty;

import queries.data.FileContainer;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.MetaRelation;
import queries.spec.SpecA;
import queries.spec.SpecAM;
import queries.spec.SpecAS;
import queries.spec.SpecDO;
import queries.spec.SpecFP1IO;
import queries.spec.SpecL;
import queries.spec.SpecLRE;
import queries.spec.SpecO;
import queries.spec.SpecOTI;
import queries.spec.SpecVPlanObject;
import queries.system.ExportQuery;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySender;

/** The jobs of the mode "Ex-/Import", run through its tabs and queries against the stand-in server. */
class ImExportTest {

	/**
	 * Logged in once in start and shared by every test.
	 */
	static Session session;
	/**
	 * The session's sender, kept separately because most setup and checks are direct queries.
	 */
	static QuerySender sender;

	/**
	 * Logs in without opening a mode; tab() opens modes when they are needed.
	 */
	@BeforeAll
	static void start() throws Exception {
		session = new Session();
		sender = session.sender;
		session.login("admin", "fimplus");
	}

	/**
	 * Ends the session after the last test.
	 */
	@AfterAll
	static void stop() throws Exception {
		session.stop();
	}

	/**
	 * Creates an object with the given ID and title and returns its tid; a single relation to
	 * partner is added only when relation is not null.
	 */
	static int create(ObjectClass objectClass, String vplanId, String title, MetaRelation relation, Integer partner)
			throws Exception {
		VPlanObjectQuery.Create create = new VPlanObjectQuery.Create(new VPlanObject(objectClass).setVplanID(vplanId)
				.setTitle(title));
		if (relation != null)
			create.addRelation(relation, partner);
		return sender.sendQuery(create).getTid();
	}

	/**
	 * Lists the objects related to tid, where position says which side of the relation tid is on;
	 * ID, title and userdef ID are loaded for the assertions.
	 */
	static List<VPlanObject> partners(MetaRelation relation, MetaRelation.Position position, int tid) throws Exception {
		return sender.sendQuery(new RelationQuery.List(relation, position, tid).addAdditionalFields(
				SpecVPlanObject.VPLAN_ID, SpecVPlanObject.TITLE, SpecVPlanObject.USERDEF_ID)).getObjects();
	}

	/**
	 * Sorted, so that comparisons do not depend on the order in which the server returns the
	 * objects.
	 */
	static List<String> vplanIds(List<VPlanObject> objects) {
		return objects.stream().map(VPlanObject::getVplanID).sorted().collect(Collectors.toList());
	}

	/**
	 * Exact match on VPLAN_ID; returns the first hit, or null when the object does not exist.
	 */
	static VPlanObject find(ObjectClass objectClass, String vplanId) throws Exception {
		return sender.sendQuery(new VPlanObjectQuery.Search(objectClass).filterByFields(FieldClause.builder()
				.add(FieldCriterion.builder().equals(SpecVPlanObject.VPLAN_ID, vplanId)).build())
				.addAdditionalFields(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.TITLE, SpecVPlanObject.USERDEF_ID))
				.getObjects().stream().findFirst().orElse(null);
	}

	/**
	 * Like a plain depth-first search, but it enters a ScrollPane through getContent, because its
	 * content is not found through the child list.
	 */
	static <T extends Node> T first(Node root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ScrollPane)
			return first(((ScrollPane) root).getContent(), type);
		if (root instanceof Parent)
			for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
				T found = first(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The content of the tab of the mode, which is opened from the mode list unless it is shown. */
	static Node tab(String mode, String title) throws Exception {
		// The mode is taken as open when the form's title ends with its name; otherwise the
		// overview button leads back to the mode list.
		if (!Fx.call(() -> session.form.titleProperty().get().endsWith(mode))) {
			Fx.call(() -> {
				((Button) session.form.lookup("#btnOverview")).fire();
				return null;
			});
			// openMode is called outside Fx.call, as the DPlanMode tests also do.
			session.openMode(mode);
		}
		return Fx.call(() -> {
			TabPane tabs = first(session.form.getCenter(), TabPane.class);
			// The tab is matched by the start of its text, so a short title such as Gebiete is
			// enough.
			var tab = tabs.getTabs().stream().filter(t -> t.getText().startsWith(title)).findFirst().orElseThrow();
			tabs.getSelectionModel().select(tab);
			// Returns the tab's content node itself; for some tabs this is the VPlanObjectView
			// that callers cast to.
			return tab.getContent();
		});
	}

	static Node tab(String title) throws Exception {
		return tab("Ex-/Import", title);
	}

	/** Selects the object in the list of the tab's view. */
	static void select(Node tab, String vplanId) throws Exception {
		Fx.call(() -> {
			TreeTableView<VPlanObjectProperty> table = first(tab, VPlanObjectView.class).getViewModelCatalog().getControl();
			// Clears first so that only the wanted object ends up selected; each row with a
			// matching VPlanID is then selected.
			table.getSelectionModel().clearSelection();
			for (int i = 0; i < table.getExpandedItemCount(); i++)
				if (vplanId.equals(table.getTreeItem(i).getValue().getVPlanID()))
					table.getSelectionModel().select(i);
			return null;
		});
	}

	/** The content of the details box of the tab's view, once the box has opened. */
	static Node box(Node tab, String title) throws Exception {
		Node content = Fx.call(() -> {
			TitledPane pane = first(tab, VPlanObjectView.class).getAccObject().getPanes().stream()
					.filter(p -> title.equals(p.getText())).findFirst().orElseThrow();
			// Expanding the pane is what causes its content to be shown and laid out.
			pane.setExpanded(true);
			return ((ScrollPane) pane.getContent()).getContent();
		});
		// Polls up to 100 times with 20 ms pauses, about two seconds, until the content counts as
		// shown; the content is returned even if it never does.
		for (int i = 0; i < 100 && !Fx.call(() -> SessionTest.shown(content)); i++)
			Thread.sleep(20);
		return content;
	}

	/**
	 * Imports the CSV text through a CSV import component as the user does, the chosen file set where the file
	 * chooser would set it; returns the dialog's message and the Statusbericht.
	 */
	@SuppressWarnings("unchecked")
	static List<String> importCsv(Node csvImport, String csv, boolean simulate) throws Exception {
		// A real temporary file is needed because the component reads the chosen path; it is
		// removed when the JVM exits.
		File file = File.createTempFile("import", ".csv");
		file.deleteOnExit();
		// Files.writeString writes UTF-8, which keeps umlauts in the CSV intact.
		Files.writeString(file.toPath(), csv);
		// getDeclaredField looks only at the component's own runtime class, so sourceFile must be
		// declared there and not in a superclass.
		var sourceFile = csvImport.getClass().getDeclaredField("sourceFile");
		sourceFile.setAccessible(true);
		List<String> shown = new ArrayList<>();
		Fx.call(() -> {
			((ObjectProperty<File>) sourceFile.get(csvImport)).set(file);
			// The first CheckBox in the component is the simulation switch.
			first(csvImport, CheckBox.class).setSelected(simulate);
			Button action = csvImport.lookupAll(".button").stream().map(Button.class::cast)
					.filter(b -> b.getText().equals("Import aus CSV-Datei")).findFirst().orElseThrow();
			// The button must be both shown and enabled, as it would be for a user, before it is
			// fired.
			assertTrue(SessionTest.shown(action) && !action.isDisabled());
			// Registered before the button fires, so the result dialog is answered and its message
			// recorded during the import.
			Fx.whenShown("Import", w -> {
				shown.add(Fx.message(w));
				Fx.press(w, "OK");
			});
			action.fire();
			// By now the import has finished, so the report holds the complete status text.
			shown.add(first(csvImport, ReportDisplay.class).getText());
			return null;
		});
		return shown;
	}

	@Test
	void csvImportCreatesAndUpdatesObjectsWithTheirRelations() throws Exception {
		// Creates the register and two Leistungen that the CSV rows refer to by their IDs.
		int lr = create(ObjectClass.LR, "LR-7", "Leistungsregister", null, null);
		int l1 = create(ObjectClass.L, "L-71", "Leistung A", null, null);
		int l2 = create(ObjectClass.L, "L-72", "Leistung B", null, null);
		// Row 2 creates LRE-70 with both Leistungen; row 3 has no ID, a quoted title containing
		// the separator, and LRE-70 as its superordinate entry; row 4 updates LRE-70.
		List<String> shown = importCsv(tab("Import L/LRE"), String.join("\n",
				"LRE_LR_FIMpID;LRE_FIMpID;LRE_Kennung;LRE_QS;LRE_KBez;LRE_Bez;LRE_Beschreibung;LRE_noL;LRE_LRE_FIMpID;LRE_L_FIMpIDs",
				"LR-7;LRE-70;99001;2;Meldung;Meldebescheinigung;;0;;L-71, L-72",
				"LR-7;;;;;\"Auskunft; einfach\";;1;LRE-70;",
				"LR-7;LRE-70;99002;;;Meldebescheinigung (neu);;0;;"), false);

		assertEquals("Der Vorgang wurde erfolgreich abgeschlossen.", shown.get(0));
		assertTrue(shown.get(1).contains("[Information] Zeile 2: LRE LRE-70 „Meldebescheinigung“ angelegt"), shown.get(1));
		assertTrue(shown.get(1).contains("[Information] Zeile 4: LRE LRE-70 „Meldebescheinigung (neu)“ aktualisiert"));
		VPlanObject lre = find(ObjectClass.LRE, "LRE-70");
		// The userdef ID comes from row 4, so the update overwrote the value from row 2.
		assertEquals("99002", lre.getUserdefID());
		assertEquals(List.of("LRE-70"), vplanIds(partners(SpecL.REL_ASSIGNED_LRE, MetaRelation.Position.Self, l1)));
		assertEquals(List.of("LRE-70"), vplanIds(partners(SpecL.REL_ASSIGNED_LRE, MetaRelation.Position.Self, l2)));
		List<VPlanObject> entries = partners(SpecLRE.REL_PARENT_LR, MetaRelation.Position.Other, lr);
		// The register now holds the updated entry and the new one; the quoted semicolon stayed
		// part of the title.
		assertEquals(List.of("Auskunft; einfach", "Meldebescheinigung (neu)"),
				entries.stream().map(VPlanObject::getTitle).sorted().collect(Collectors.toList()));
		VPlanObject sub = entries.stream().filter(e -> e.getTitle().startsWith("Auskunft")).findFirst().orElseThrow();
		// The entry without an ID points to LRE-70 as its superordinate entry.
		assertEquals(List.of("LRE-70"), vplanIds(partners(SpecLRE.REL_SUPERORDINATE_LRE, MetaRelation.Position.Self,
				sub.getTid())));
	}

	@Test
	void refusedLinesAreReportedAndTheOthersTakenOver() throws Exception {
		create(ObjectClass.O, "O-80", "Landkreis", null, null);
		// Of the four rows only O-81 is valid: the others lack O_Bez, name an unknown parent, or
		// carry a non-integer O_QS.
		List<String> shown = importCsv(tab("Import O/G"), String.join("\n",
				"O_FIMpID;O_Kennung;O_QS;O_KBez;O_Bez;O_Beschreibung;O_O_FIMpID",
				"O-81;;;;Gemeinde Nord;;O-80",
				"O-82;;;;;Ohne Bezeichnung;",
				"O-83;;;;Gemeinde Süd;;O-99",
				"O-84;;x;;Gemeinde West;;"), false);

		// The failure message counts the refused rows out of the data rows, so 3 of 4.
		assertEquals("Der Vorgang konnte nicht abgeschlossen werden!\n\n"
				+ "Abgewiesene Datenzeilen: 3 von 4 (siehe Statusbericht).", shown.get(0));
		assertTrue(shown.get(1).contains("[Fehler] Zeile 3 abgewiesen: Pflichtfeld O_Bez fehlt"), shown.get(1));
		assertTrue(shown.get(1).contains("[Fehler] Zeile 4 abgewiesen: unbekannte FIM+ ID O-99 (Organisation)"));
		assertTrue(shown.get(1).contains("[Fehler] Zeile 5 abgewiesen: O_QS „x“ ist keine ganze Zahl"));
		VPlanObject o81 = find(ObjectClass.O, "O-81");
		// The valid row was still taken over, together with its parent relation.
		assertEquals(List.of("O-80"), vplanIds(partners(SpecO.REL_BELONGS_TO_O, MetaRelation.Position.Self, o81.getTid())));
		// A refused row creates nothing, even though its O_Bez was present.
		assertEquals(null, find(ObjectClass.O, "O-83"));
	}

	@Test
	void aFixedSchemaRefusesFilesOfAnotherSchema() throws Exception {
		create(ObjectClass.GA, "GA-30", "Gemeinden", null, null);
		Node gTab = tab("Zuständigkeitsebene", "Gebiete");
		// The object must be selected so that its details box, and with it the import component,
		// is filled.
		select(gTab, "GA-30");
		ZPlanCSVImport gImport = first(box(gTab, "Import"), ZPlanCSVImport.class);
		// The file's header belongs to schema O, which this component refuses because it only
		// takes schema G.
		List<String> shown = importCsv(gImport, "O_FIMpID;O_Kennung;O_QS;O_KBez;O_Bez;O_Beschreibung;O_O_FIMpID\n"
				+ ";;;;Amt;;", false);
		assertEquals("Der Vorgang konnte nicht abgeschlossen werden!\n\n"
				+ "Die Datei enthält Daten im Schema O; hier ist nur das Schema G zulässig.", shown.get(0));
	}

	@Test
	void simulationReportsTheSameAndChangesNothing() throws Exception {
		int o = create(ObjectClass.O, "O-90", "Stadt", null, null);
		int operatorO = create(ObjectClass.O, "O-91", "Rechenzentrum", null, null);
		int sk = create(ObjectClass.SK, "SK-90", "Meldewesen", null, null);
		Node kImport = tab("Import ZP3/FP1IO");
		// The first row is the operator's own FP1IO; the second uses it through
		// FP1IO_BetrO_FIMpID.
		String fp1io = "FP1IO_O_FIMpID;FP1IO_SK_FIMpID;FP1IO_NArt;FP1IO_BetrO_FIMpID;FP1IO_Bez\n"
				+ "O-91;SK-90;2;;Meldewesen RZ\n"
				+ "O-90;SK-90;3;O-91;Meldewesen Stadt\n";
		// The simulation runs first; the empty partner list after it shows that it stored nothing.
		List<String> simulated = importCsv(kImport, fp1io, true);
		assertEquals(List.of(), partners(SpecFP1IO.REL_BELONGS_TO_O, MetaRelation.Position.Other, o));
		List<String> imported = importCsv(kImport, fp1io, false);

		assertEquals("Der Vorgang wurde erfolgreich abgeschlossen.", simulated.get(0));
		// The two reports match once the two lines that only the simulation writes are removed.
		assertEquals(imported.get(1), simulated.get(1)
				.replace("[Information] Simulation: Die Änderungen werden nur angezeigt und nicht gespeichert.\n", "")
				.replace("[Information] Simulation beendet: Es wurde nichts gespeichert.\n", ""));
		// The simulated report already names the objects exactly as the real import creates them.
		assertTrue(simulated.get(1).contains("Zeile 3: FP1IO FP1IO-4-2 „Meldewesen Stadt“ (IVB-ID 4-1, Nutzung von "
				+ "Betreiber) der O O-90 für SK SK-90 mit Betreiber FP1IO-4-1 angelegt (FP2IO zu keinem FP2I)."),
				simulated.get(1));
		// Each O has one FP1IO after the real import, and the SK is used by both.
		assertEquals(1, partners(SpecFP1IO.REL_BELONGS_TO_O, MetaRelation.Position.Other, o).size());
		assertEquals(1, partners(SpecFP1IO.REL_BELONGS_TO_O, MetaRelation.Position.Other, operatorO).size());
		assertEquals(2, partners(SpecFP1IO.REL_USED_SK, MetaRelation.Position.Other, sk).size());

		// The ZP3 row refers to the IVB-ID that the report gave the first FP1IO.
		List<String> zp3 = importCsv(kImport, "ZP3_O_FIMpID;ZP3_Kennung;ZP3_FP1IO_IVBID\nO-90;0815;4-1\n", false);
		assertTrue(zp3.get(1).contains("Zeile 2: ZP3 ZP3-4-1 (IVB-ID 4-1|0815) der O O-90 angelegt."), zp3.get(1));
	}

	/**
	 * A template: %s is the type of the Anschrift element, either the simple type from the second
	 * file or the Basis complex type.
	 */
	static final String PERSON_XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:p=\"urn:person\" "
			+ "targetNamespace=\"urn:person\">\n"
			+ "<xs:complexType name=\"Basis\"><xs:attribute name=\"id\" type=\"xs:ID\"/></xs:complexType>\n"
			+ "<xs:complexType name=\"Person\"><xs:annotation><xs:documentation>Eine Person</xs:documentation>"
			+ "</xs:annotation><xs:complexContent><xs:extension base=\"p:Basis\"><xs:sequence>"
			+ "<xs:element name=\"Name\" type=\"xs:string\"/><xs:element name=\"Anschrift\" type=\"p:%s\"/>"
			+ "</xs:sequence></xs:extension></xs:complexContent></xs:complexType>\n"
			+ "<xs:element name=\"Person\" type=\"p:Person\"/>\n</xs:schema>";
	/**
	 * Declares the simple type Anschrift in the same target namespace as the person schema.
	 */
	static final String ADDRESS_XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
			+ "targetNamespace=\"urn:person\"><xs:simpleType name=\"Anschrift\"><xs:restriction base=\"xs:string\"/>"
			+ "</xs:simpleType></xs:schema>";

	@Test
	void skXsdImportCreatesDataObjectsAndUpdateAddsChangedOnes() throws Exception {
		int sk = create(ObjectClass.SK, "SK-60", "Personenregister", null, null);
		// The tab's content is the VPlanObjectView itself, so it is cast directly.
		VPlanObjectView skView = (VPlanObjectView) tab("Import SK-XSD");
		select(skView, "SK-60");
		FileContainer person = new FileContainer("person.xsd", String.format(PERSON_XSD, "Anschrift")
				.getBytes(StandardCharsets.UTF_8));
		// The second file is not well-formed XML; the report names it and no data object is
		// created.
		List<String> broken = importXsd(box(skView, "Import SK-XSD"), "Erster Import von XSD-Dateien", List.of(person,
				new FileContainer("anschrift.xsd", "<xs:schema>".getBytes(StandardCharsets.UTF_8))));
		assertTrue(broken.get(0).contains("anschrift.xsd ist keine gültige XML-Datei"), broken.get(0));
		assertEquals(List.of(), partners(SpecDO.REL_PARENT_SK, MetaRelation.Position.Other, sk));

		List<String> initial = importXsd(box(skView, "Import SK-XSD"), "Erster Import von XSD-Dateien", List.of(person,
				new FileContainer("anschrift.xsd", ADDRESS_XSD.getBytes(StandardCharsets.UTF_8))));
		assertEquals("Der Vorgang wurde erfolgreich abgeschlossen.", initial.get(0));
		List<VPlanObject> dataObjects = partners(SpecDO.REL_PARENT_SK, MetaRelation.Position.Other, sk);
		// Each data object has the schema construct kind as its userdef ID and the name as its
		// title.
		assertEquals(List.of("xs:complexType Basis", "xs:complexType Person", "xs:element Person",
				"xs:simpleType Anschrift"), dataObjects.stream().map(o -> o.getUserdefID() + " " + o.getTitle()).sorted()
						.collect(Collectors.toList()));
		VPlanObject personType = dataObjects.stream().filter(o -> o.getUserdefID().equals("xs:complexType")
				&& o.getTitle().equals("Person")).findFirst().orElseThrow();
		// Person's base type relation points to Basis, taken from the xs:extension.
		assertEquals("Basis", sender.sendQuery(new RelationQuery.Get(SpecDO.REL_BASE_TYPE_DO, MetaRelation.Position.Self,
				personType.getTid()).addAdditionalFields(SpecVPlanObject.TITLE)).getObject().orElseThrow().getTitle());

		// Selects the SK again before the update, so the details box shows it.
		select(skView, "SK-60");
		// The update brings only person.xsd, now with Anschrift typed as Basis.
		List<String> update = importXsd(box(skView, "Import SK-XSD"), "Update XSDs", List.of(new FileContainer("person.xsd",
				String.format(PERSON_XSD, "Basis").getBytes(StandardCharsets.UTF_8))));
		assertTrue(update.get(1).contains("xs:complexType „Person“ (person.xsd, 2 DOA): als DO-2-"), update.get(1));
		assertTrue(update.get(1).contains("xs:complexType „Basis“ (person.xsd, 1 DOA): unverändert als "), update.get(1));
		assertTrue(update.get(1).contains("[Warnung] xs:simpleType "), update.get(1));
		// The SK then has five data objects, one more than the four after the first import.
		assertEquals(5, partners(SpecDO.REL_PARENT_SK, MetaRelation.Position.Other, sk).size());
	}

	/** Fills the file list and presses the import button, confirming its notes. */
	static List<String> importXsd(Node options, String button, List<FileContainer> files)
			throws Exception {
		List<String> shown = new ArrayList<>();
		Fx.call(() -> {
			@SuppressWarnings("unchecked")
			ListView<FileContainer> list = first(options, ListView.class);
			// setAll replaces whatever files the list held before.
			list.getItems().setAll(files);
			Button action = options.lookupAll(".button").stream().map(Button.class::cast)
					.filter(b -> b.getText().equals(button)).findFirst().orElseThrow();
			assertTrue(SessionTest.shown(action) && !action.isDisabled(), button);
			// Buttons other than the first import show a Hinweis dialog first, which is confirmed
			// before the Import dialog.
			if (!button.startsWith("Erster"))
				Fx.whenShown("Hinweis", w -> Fx.press(w, "OK"));
			Fx.whenShown("Import", w -> {
				shown.add(Fx.message(w));
				Fx.press(w, "OK");
			});
			action.fire();
			// Read after fire returns, so the report covers the finished run.
			shown.add(first(options, ReportDisplay.class).getText());
			return null;
		});
		return shown;
	}

	@Test
	void xsdExportDescribesTheObjectTypesOfTheAm() throws Exception {
		int am = create(ObjectClass.AM, "AM-50", "Meldewesen", null, null);
		int person = create(ObjectClass.OT, "OT-50", "Person", null, null);
		int address = create(ObjectClass.OT, "OT-51", "Anschrift", null, null);
		// Both object types are used by the AM; the OTI below belongs to Person and refers to
		// Anschrift.
		sender.sendQuery(new RelationQuery.Add(SpecAM.REL_USED_OT, MetaRelation.Position.Self, am, person));
		sender.sendQuery(new RelationQuery.Add(SpecAM.REL_USED_OT, MetaRelation.Position.Self, am, address));
		int oti = create(ObjectClass.OTI, "OTI-50", "Wohnort", SpecOTI.REL_PARENT_OT, person);
		sender.sendQuery(new RelationQuery.Set(SpecOTI.REL_REFERENCED_OT, MetaRelation.Position.Self, oti, address));

		var result = sender.sendQuery(new ExportQuery.ExportOtXsd(am, "1.20250101"), 300000);
		// newSchema fails if the export is not a valid W3C XML Schema, so this line is itself a
		// check.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(
				new ByteArrayInputStream(result.getXmlData())));
		Document xsd = parse(result.getXmlData());
		// The version string passed to the query appears as the schema's version attribute.
		assertEquals("1.20250101", xsd.getDocumentElement().getAttribute("version"));
		// Each complexType is named by the ID of an object type.
		assertEquals(List.of("OT-50", "OT-51"), names(xsd, "complexType"));
		// The first element of the first sequence is the OTI, typed with the referenced object
		// type's ID.
		Element wohnort = (Element) ((Element) xsd.getElementsByTagNameNS("*", "sequence").item(0))
				.getElementsByTagNameNS("*", "element").item(0);
		assertEquals("OTI-50", wohnort.getAttribute("name"));
		assertEquals("am:OT-51", wohnort.getAttribute("type"));
		// The first report entry counts the exported object types and lists their IDs.
		assertTrue(result.getReport().getEntries().get(0).getMessage().contains("2 Objekttypen (OT-50, OT-51)"));
	}

	@Test
	void kpExportWritesTheAsWithItsPartsAndTheStandInEncoding() throws Exception {
		int am = create(ObjectClass.AM, "AM-40", "Kommunikationsmodell", null, null);
		// An AS under the AM with one A under the AS.
		int as = create(ObjectClass.AS, "AS-40", "Anmeldung", SpecAS.REL_PARENT_AM, am);
		create(ObjectClass.A, "A-40", "Meldung senden", SpecA.REL_PARENT_AS, as);

		// With false the export is plain XML.
		var plain = sender.sendQuery(new ExportQuery.ExportKP(List.of(as), false), 300000);
		Document kp = parse(plain.getXmlData());
		// Objekt elements are written in order, AS before its A, each with a klasse attribute.
		assertEquals(List.of("AS", "A"), names(kp, "Objekt", "klasse"));
		// The AM is referenced by its ID in a fimpId attribute.
		assertTrue(new String(plain.getXmlData(), StandardCharsets.UTF_8).contains("fimpId=\"AM-40\""));
		var encoded = new String(sender.sendQuery(new ExportQuery.ExportKP(List.of(as), true), 300000).getXmlData(),
				StandardCharsets.UTF_8);
		// With true the output starts with a fixed text line.
		assertTrue(encoded.startsWith("FIM+ Ersatzserver (Stand-in): KEINE echte Verschlüsselung"));
		// Everything after that first line is MIME Base64 of an XML document with the same fimpId
		// values as the plain export.
		assertEquals(names(kp, "Objekt", "fimpId"), names(parse(Base64.getMimeDecoder().decode(
				encoded.substring(encoded.indexOf('\n') + 1))), "Objekt", "fimpId"));
	}

	static Document parse(byte[] xml) throws Exception {
		// Namespace awareness is needed for the getElementsByTagNameNS lookups with the wildcard
		// namespace.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/**
	 * Collects one attribute from every element with the local name, in document order; the
	 * attribute is name unless another one is given.
	 */
	static List<String> names(Document doc, String localName, String... attribute) {
		List<String> names = new ArrayList<>();
		var nodes = doc.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++)
			names.add(((Element) nodes.item(i)).getAttribute(attribute.length == 0 ? "name" : attribute[0]));
		return names;
	}
}
