/*
 * Builds a JavaFX form for importing a CSV file for one base-data schema, or for all schemas when
 * none is given. The constructor picks the config key for the remembered import directory and the
 * dialog title from the schema. It then adds one read-only format-explanation tab per schema in
 * scope. The sourceFile property is the shared state. The choose button sets it, and its listener
 * mirrors the file into the text field and saves the file's directory. The import button, enabled
 * once that text field is filled, reads the file and passes the bytes, the simulation flag and the
 * schema set to ImportQuery.ImportCsv, run by an ImportHandler that reports into the
 * ReportDisplay.
 */
package component.imexport;

import com.google.common.collect.ImmutableSet;

import component.DetailsGridPane;
import component.ReportDisplay;

import dialog.DialogHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;

import model.imexport.ImExportConstants;
import model.imexport.ImportHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import queries.base.Query;
import queries.base.ReportResult;
import queries.data.ObjectClass;
import queries.system.ImportQuery;

import util.ComponentUtils;
import util.ConfigFile;
import util.DataUtils;
import util.MultiLineLabel;

/**
 * Stellt eine Komponente zum Öffnen einer CSV-Datei bereit, um deren Daten in
 * Basisdaten einpflegen zu können. Mitunter gibt es mehrere Basisdatenschemata.
 * Hier soll nur für ein bestimmtes Schema importiert werden (LRE, LRIE oder
 * alle).
 *
 */
public class LPlanCSVImport extends VBox {

    /**
     * Used only to log a failure while reading the selected file.
     */
    private static final Logger logger = LoggerFactory.getLogger(LPlanCSVImport.class);
    /**
     * The %s receives the schema label, for example "LRE" gives "Datei für LRE-Import auswählen".
     */
    private static final String DIALOG_TITLE_FORMAT = "Datei für %s-Import auswählen";

    /**
     * die zu importierende CSV-Datei
     */
    private ObjectProperty<File> sourceFile;
    /**
     * zu betrachtende Schemata, leer ist alle
     */
    private Collection<ImportQuery.ImportCsv.Schema> schema;

    /**
     * Lege eine neue Import-Komponente für gegebenes Schema an.
     *
     * @param config Referenz auf Konfigurationshandler
     * @param schema Import-Schema, falls null, alle
     */
    public LPlanCSVImport(ConfigFile config, ImportQuery.ImportCsv.Schema schema) {

        // Schema merken
        this.schema = (schema == null) ? Collections.emptySet() : ImmutableSet.of(schema);

        // Konfigurationsschlüssel für Import-Verzeichnis und Dialog-Titel
        ConfigFile.ConfigKey<String> importDirConfigKey;
        // Both locals are assigned exactly once on every path that does not throw, so they stay
        // effectively final and can be captured by the button and listener lambdas below; a new
        // branch must keep that.
        String dialogTitle;
        // Without a schema, all three schemas share one remembered directory key, and the title
        // lists all of them.
        if (schema == null) {
            importDirConfigKey = ConfigFile.ConfigKey.IMPORT_LLRELRIE_DIR;
            dialogTitle = String.format(DIALOG_TITLE_FORMAT, "L-, LRE- oder LRIE");
        } else {
            // Only LRE and LRIE are accepted as a single schema; L on its own, or any other
            // constant, reaches the default branch.
            switch (schema) {
                case LRE -> {
                    importDirConfigKey = ConfigFile.ConfigKey.IMPORT_LRE_DIR;
                    dialogTitle = String.format(DIALOG_TITLE_FORMAT,"LRE");
                }
                case LRIE -> {
                    importDirConfigKey = ConfigFile.ConfigKey.IMPORT_LRIE_DIR;
                    dialogTitle = String.format(DIALOG_TITLE_FORMAT, "LRIE");
                }
                // Throws before any control is built, so no half-built form is left behind.
                default -> throw new IllegalArgumentException(String.format("Schema %s wird derzeit nicht unterstützt!", schema));
            }
        }

        // Quelldatei
        this.sourceFile = new SimpleObjectProperty<>();

        // Infos zum Import
        Label lblFormat = new Label("Erforderliche Struktur von CSV-Dateien");
        lblFormat.setFont(new Font("System Bold",12));
        TabPane tpnFormats = new TabPane();
        // Keeps the tab pane from shrinking below its preferred height when the surrounding VBox
        // runs short of space.
        tpnFormats.setMinHeight(TabPane.USE_PREF_SIZE);

        // An empty schema set means all. With null this adds the L, LRE and LRIE tabs in that
        // order; with LRE only the LRE tab passes its condition.
        if (this.schema.isEmpty()) tpnFormats.getTabs().add(new Tab(DataUtils.getObjectClassPlural(ObjectClass.L),
                createFormatExplanation(ImportQuery.ImportCsv.Schema.L)));
        if (this.schema.isEmpty() || this.schema.contains(ImportQuery.ImportCsv.Schema.LRE)) tpnFormats.getTabs().add(new Tab(DataUtils.getObjectClassPlural(ObjectClass.LRE),
                createFormatExplanation(ImportQuery.ImportCsv.Schema.LRE)));
        if (this.schema.isEmpty() || this.schema.contains(ImportQuery.ImportCsv.Schema.LRIE)) tpnFormats.getTabs().add(new Tab(DataUtils.getObjectClassPlural(ObjectClass.LRIE),
                createFormatExplanation(ImportQuery.ImportCsv.Schema.LRIE)));
        // Tabs cannot be closed, so the explanations stay visible.
        tpnFormats.getTabs().forEach(tab -> tab.setClosable(false));

        // Dateiauswahl
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(dialogTitle);
        // The CSV filter is both added and preselected, so the dialog starts out showing only
        // matching files.
        FileChooser.ExtensionFilter extensionFilter = ImExportConstants.CSV_FILE_EXTENSION_FILTER;
        fileChooser.getExtensionFilters().add(extensionFilter);
        fileChooser.setSelectedExtensionFilter(extensionFilter);

        // Details des Imports
        DetailsGridPane grdImportDetails = new DetailsGridPane();

        // Quelldatei
        TextField txfSourceFile = new TextField();
        txfSourceFile.setMinWidth(400);
        // Read-only, so its text changes only through the sourceFile listener; the import button's
        // enabled state depends on this text.
        txfSourceFile.setEditable(false);

        // CSV-Datei wählen Button
        Button btnChangeSourceFile = new Button("Auswählen");
        // The initial directory is looked up from the config on every click, so the dialog opens
        // where the previous selection was made. Without a config it stays null, and the chooser
        // falls back to its default location.
        btnChangeSourceFile.setOnAction(event -> {
            File initialDirectory = null;
            if (config != null) {
                initialDirectory = DataUtils.getDirectoryOrNull(config.getProperty(importDirConfigKey));
            }
            fileChooser.setInitialDirectory(initialDirectory);
            // Needs the component to sit in a scene with a window; that window becomes the owner
            // of the modal dialog.
            File selectedFile = fileChooser.showOpenDialog(this.getScene().getWindow());
            // bei Abbruch des Dialogs bleibt die bisherige Auswahl erhalten
            if (selectedFile != null) {
                sourceFile.set(selectedFile);
            }
        });
        // The cast chooses the InvalidationListener overload of addListener. Only the button sets
        // sourceFile, and only with a non-null file, so f is non-null here.
        sourceFile.addListener((InvalidationListener) obs -> {
            File f = sourceFile.get();
            txfSourceFile.setText(f.toString());
            if (config != null) {
                // Saves the parent directory of the chosen file under the schema's key and writes
                // the config right away. The next dialog, even in a new instance, then starts
                // there.
                config.setProperty(importDirConfigKey, f.getParentFile().getAbsolutePath());
                config.storeQuiet();
            }
        });

        // Simulation
        CheckBox cbxSimulate = new CheckBox();

        // Formularaufbau
        grdImportDetails.addRow(new Label("CSV-Datei"), new HBox(10, txfSourceFile, btnChangeSourceFile));
        // The checkbox state is read only when the import button is clicked, not when it is
        // toggled.
        grdImportDetails.addRow(new MultiLineLabel("Simulation\n(Änderungen nur anzeigen)"), cbxSimulate);

        // Reportfeld
        ReportDisplay txaReport = new ReportDisplay();
        // Lets the report area take spare vertical space, while never shrinking below 300 pixels.
        VBox.setVgrow(txaReport, Priority.SOMETIMES);
        txaReport.setMinHeight(300);

        // Import-Knopf
        Button btnImport = new Button("Import aus CSV-Datei");
        // Disabled until a first file is chosen. Since a selection can only be replaced and never
        // cleared, the button stays enabled afterwards.
        btnImport.disableProperty().bind(txfSourceFile.textProperty().isEmpty());
        // Each click clears the previous report and rereads the file from disk, so changes to the
        // file after it was selected are imported.
        btnImport.setOnAction(event -> {
            txaReport.clear();

            // Lese Quellendatei
            byte[] xmlData = null;
            // Any exception while reading (missing file, no permission and so on) shows an error
            // dialog, is logged and ends the handler before a query is built; the file bytes are
            // passed on unchanged.
            try {
                xmlData = Files.readAllBytes(sourceFile.get().toPath());
            } catch (Exception e) {
                DialogHelper.dialog(Alert.AlertType.ERROR, "Fehler",
                        "Fehler beim Lesen der Datei mit den zu importierenden Daten!", this.getScene().getWindow());
                logger.error("Fehler beim Lesen der Datei mit den zu importierenden Daten: {}", e);
                return;
            }
            // Import Query
            Query<ReportResult> query = new ImportQuery.ImportCsv(xmlData, cbxSimulate.isSelected(), this.schema);
            // Handler starten
            ImportHandler iH = new ImportHandler(txaReport, query);
            // The handler gets the report display to write into; the query carries the raw bytes,
            // the simulation flag and the schema set, which is empty for all.
            iH.handle();
        });

        // Spacing zwischen den Elementen
        this.setSpacing(10);

        // Formularaufbau
        this.getChildren().add(lblFormat);
        // The order of these additions is the top-to-bottom order of the form.
        this.getChildren().add(tpnFormats);
        this.getChildren().add(new Separator());
        this.getChildren().add(grdImportDetails);
        this.getChildren().add(btnImport);
        this.getChildren().add(new Separator());
        this.getChildren().add(new Label("Statusbericht:"));
        this.getChildren().add(txaReport);
    }

    /**
     * Erstelle eine Beschreibung für Struktur, wie CSV-Dateien für den entsprechenden Kontext sein sollen.
     *
     * @param schema Importschema
     * @return CSV-Formatierungsknoten
     */
    private static Node createFormatExplanation(ImportQuery.ImportCsv.Schema schema) {
        // A null schema fails here with a NullPointerException before any control is built.
        Objects.requireNonNull(schema);
        DetailsGridPane dgpExplanation = new DetailsGridPane();
        // Derived from the default font and used for the left-column headings of each explanation.
        Font boldFont = ComponentUtils.getBoldFont(Font.getDefault());
        if (schema == ImportQuery.ImportCsv.Schema.L) {
            Label lblIntro = new Label("Eine gültige CSV-Datei enthält die folgende Zeile und anschließend" +
                            " pro Zeile analog semikolonsepariert die Eigenschaften einer Leistung (L)");
            // The expected header line sits in a read-only text field so it can be selected and
            // copied. Data lines follow with the same semicolon-separated order.
            TextField txfFormat = new TextField("L_FIMpID;L_Kennung;L_QS;L_KBez;L_Bez;L_Beschreibung");
            Separator sep = new Separator();
            Label lblLabelMandatoryFields = new Label("Pflichtfelder");
            Label lblMandatoryFields = new Label("L_Bez");
            Label lblLabelNoteVPlanID = new Label("Hinweis L_FIMpID");
            // MultiLineLabel is used for the three-case note on whether an existing entry is
            // updated or a new one is created.
            Label lblNoteVPlanID = new MultiLineLabel("Falls L_FIMpID nicht angegeben, wird eine neue L angelegt.\n" +
                    "Falls L_FIMpID angegeben und die L existiert nicht, wird eine neue L angelegt.\n" +
                    "Falls L_FIMpID angegeben und die L existiert, werden die angegebenen Eigenschaften der L überschrieben.");
            // Layout
            txfFormat.setEditable(false);
            lblLabelMandatoryFields.setFont(boldFont);
            lblLabelNoteVPlanID.setFont(boldFont);
            // Layout
            GridPane.setColumnSpan(lblIntro, 2);
            GridPane.setColumnSpan(txfFormat, 2);
            GridPane.setColumnSpan(sep, 2);
            // Single-child rows span both columns through the setColumnSpan calls above; two-child
            // rows put the heading left and the text right.
            dgpExplanation.addRow(lblIntro);
            dgpExplanation.addRow(txfFormat);
            dgpExplanation.addRow(sep);
            dgpExplanation.addRow(lblLabelMandatoryFields, lblMandatoryFields);
            dgpExplanation.addRow(lblLabelNoteVPlanID, lblNoteVPlanID);
            // Takes the highest row index among the children. With the five rows of the L branch
            // that is 4, so the loop adds five RowConstraints, indices 0 to 4. Each is
            // top-aligned, so a heading lines up with the first line of a multi-line note. The
            // rows > 0 guard skips the loop when everything sits in row 0.
            int rows = dgpExplanation.getChildren().stream().mapToInt(GridPane::getRowIndex).max().orElse(0);
            for(int i = 0; rows > 0 && i <= rows; i++) {
                RowConstraints r = new RowConstraints();
                r.setValignment(VPos.TOP);
                dgpExplanation.getRowConstraints().add(r);
            }
        } else if (schema == ImportQuery.ImportCsv.Schema.LRE) {
            Label lblIntro = new Label("Eine gültige CSV-Datei enthält die folgende Zeile und anschließend" +
                    " pro Zeile analog semikolonsepariert die Eigenschaften eines Leistungsregistereintrags (LRE)");
            TextField txfFormat = new TextField("LRE_LR_FIMpID;LRE_FIMpID;LRE_Kennung;LRE_QS;LRE_KBez;LRE_Bez;" +
                    "LRE_Beschreibung;LRE_noL;LRE_LRE_FIMpID;LRE_L_FIMpIDs");
            Separator sep = new Separator();
            Label lblLabelMandatoryFields = new Label("Pflichtfelder");
            Label lblMandatoryFields = new Label("LRE_LR_FIMpID, LRE_Bez, LRE_noL");
            Label lblLabelNoteVPlanID = new Label("Hinweis LRE_FIMpID");
            Label lblNoteVPlanID = new MultiLineLabel("Falls LRE_FIMpID nicht angegeben, wird ein neuer LRE angelegt.\n" +
                    "Falls LRE_FIMpID angegeben und der LRE existiert nicht, wird ein neuer LRE angelegt.\n" +
                    "Falls LRE_FIMpID angegeben und der LRE existiert, werden die angegebenen Eigenschaften des LRE überschrieben.");
            Label lblLabelNoteNoL = new Label("Hinweis LRE_noL");
            // The line breaks come from the embedded newline characters; the allowed values for
            // LRE_noL are only 1 and 0.
            Label lblNoteNoL = new Label("Zulässige Werte:\n" +
                    "   - 1 (\"keine Zuordnung zur Leistung\" gesetzt)\n" +
                    "   - 0 (\"keine Zuordnung zur Leistung\" nicht gesetzt)");
            Label lblLabelNoteLVPlanIDs = new Label("Hinweis L_FIMpIDs");
            Label lblNoteLVPlanIDs = new Label("Kommaseparierte FIM+ IDs von L, denen der LRE zugeordnet" +
                    " werden soll");
            // Layout
            txfFormat.setEditable(false);
            lblLabelMandatoryFields.setFont(boldFont);
            lblLabelNoteVPlanID.setFont(boldFont);
            lblLabelNoteLVPlanIDs.setFont(boldFont);
            lblLabelNoteNoL.setFont(boldFont);
            // Layout
            GridPane.setColumnSpan(lblIntro, 2);
            GridPane.setColumnSpan(txfFormat, 2);
            GridPane.setColumnSpan(sep, 2);
            dgpExplanation.addRow(lblIntro);
            dgpExplanation.addRow(txfFormat);
            dgpExplanation.addRow(sep);
            dgpExplanation.addRow(lblLabelMandatoryFields, lblMandatoryFields);
            dgpExplanation.addRow(lblLabelNoteVPlanID, lblNoteVPlanID);
            dgpExplanation.addRow(lblLabelNoteLVPlanIDs, lblNoteLVPlanIDs);
            dgpExplanation.addRow(lblLabelNoteNoL, lblNoteNoL);
            // The LRE branch has seven rows, so the highest index is 6 and seven top-aligned
            // RowConstraints are added.
            int rows = dgpExplanation.getChildren().stream().mapToInt(GridPane::getRowIndex).max().orElse(0);
            for(int i = 0; rows > 0 && i <= rows; i++) {
                RowConstraints r = new RowConstraints();
                r.setValignment(VPos.TOP);
                dgpExplanation.getRowConstraints().add(r);
            }
        } else if (schema == ImportQuery.ImportCsv.Schema.LRIE) {
            Label lblIntro = new Label("Eine gültige CSV-Datei enthält die folgende Zeile und anschließend" +
                    " pro Zeile analog semikolonsepariert die Eigenschaften eines Leistungsregistereintrags" +
                    " (Nicht-Muster) (LRIE)");
            TextField txfFormat = new TextField("LRIE_LRI_FIMpID;LRIE_FIMpID;LRIE_Kennung;LRIE_QS;LRIE_KBez;" +
                    "LRIE_Bez;LRIE_Beschreibung;LRIE_noL;LRIE_LRIE_FIMpID;LRIE_L_FIMpIDs");
            Separator sep = new Separator();
            Label lblLabelMandatoryFields = new Label("Pflichtfelder");
            Label lblMandatoryFields = new Label("LRIE_LRI_FIMpID, LRIE_Bez, LRIE_noL");
            Label lblLabelNoteVPlanID = new Label("Hinweis LRIE_FIMpID");
            Label lblNoteVPlanID = new MultiLineLabel("Falls LRIE_FIMpID nicht angegeben, wird ein neuer LRIE angelegt.\n" +
                    "Falls LRIE_FIMpID angegeben und der LRIE existiert nicht, wird ein neuer LRIE angelegt.\n" +
                    "Falls LRIE_FIMpID angegeben und der LRIE existiert, werden die angegebenen Eigenschaften" +
                    " des LRIE überschrieben.");
            Label lblLabelNoteNoL = new Label("Hinweis LRIE_noL");
            Label lblNoteNoL = new Label("Zulässige Werte:\n" +
                    "   - 1 (\"keine Zuordnung zur Leistung\" gesetzt)\n" +
                    "   - 0 (\"keine Zuordnung zur Leistung\" nicht gesetzt)");
            Label lblLabelNoteLVPlanIDs = new Label("Hinweis L_FIMpIDs");
            Label lblNoteLVPlanIDs = new Label("Kommaseparierte FIM+ IDs von L, die dem LRIE zugeordnet" +
                    " werden sollen");
            // Layout
            txfFormat.setEditable(false);
            lblLabelMandatoryFields.setFont(boldFont);
            lblLabelNoteVPlanID.setFont(boldFont);
            lblLabelNoteLVPlanIDs.setFont(boldFont);
            lblLabelNoteNoL.setFont(boldFont);
            // Layout
            GridPane.setColumnSpan(lblIntro, 2);
            GridPane.setColumnSpan(txfFormat, 2);
            GridPane.setColumnSpan(sep, 2);
            dgpExplanation.addRow(lblIntro);
            dgpExplanation.addRow(txfFormat);
            dgpExplanation.addRow(sep);
            dgpExplanation.addRow(lblLabelMandatoryFields, lblMandatoryFields);
            dgpExplanation.addRow(lblLabelNoteVPlanID, lblNoteVPlanID);
            dgpExplanation.addRow(lblLabelNoteLVPlanIDs, lblNoteLVPlanIDs);
            dgpExplanation.addRow(lblLabelNoteNoL, lblNoteNoL);
            // Seven rows again, giving indices 0 to 6 and seven top-aligned constraints.
            int rows = dgpExplanation.getChildren().stream().mapToInt(GridPane::getRowIndex).max().orElse(0);
            for(int i = 0; rows > 0 && i <= rows; i++) {
                RowConstraints r = new RowConstraints();
                r.setValignment(VPos.TOP);
                dgpExplanation.getRowConstraints().add(r);
            }
        } else {
            // Reached for any schema constant other than L, LRE and LRIE.
            throw new IllegalArgumentException(String.format("Schema %s wird nicht unterstützt!", schema));
        }
        // Spacing and padding are set once after the branches, so all explanation panes share the
        // same layout.
        dgpExplanation.setVgap(10);
        dgpExplanation.setHgap(20);
        dgpExplanation.setPadding(new Insets(10));
        return dgpExplanation;
    }

}
