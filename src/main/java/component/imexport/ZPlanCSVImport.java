/*
 * Builds a JavaFX panel that imports O and/or G records from a semicolon-separated CSV file. The
 * constructor uses the schema to pick a config key for the last-used directory and a title for the
 * file chooser. It shows one format-explanation tab per schema in scope and wires a file chooser
 * whose selection fills a read-only text field and saves the parent directory to the config. The
 * import button reads the whole file into bytes and passes an ImportCsv query, with the simulate
 * flag and schema set, to an ImportHandler that writes into the report display. A null schema
 * means both O and G.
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
import javafx.stage.FileChooser.ExtensionFilter;

import model.imexport.ImExportConstants;
import model.imexport.ImportHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import queries.base.Query;
import queries.base.ReportResult;
import queries.data.ObjectClass;
import queries.system.ImportQuery.ImportCsv;

import util.ComponentUtils;
import util.ConfigFile;
import util.DataUtils;
import util.MultiLineLabel;

public class ZPlanCSVImport extends VBox {

    private static final Logger logger = LoggerFactory.getLogger(ZPlanCSVImport.class);
    /**
     * The placeholder receives "O", "G" or "O- oder G", depending on the schema.
     */
    private static final String DIALOG_TITLE_FORMAT = "Datei für %s-Import auswählen";

    /**
     * Starts empty and is set only from the chooser callback, always with a non-null file, so the
     * listener below can dereference it.
     */
    private ObjectProperty<File> sourceFile;
    /**
     * Holds no elements when both schemas are in scope, otherwise exactly one. The same collection
     * drives the tabs and is passed to the query.
     */
    private Collection<ImportCsv.Schema> schema;

    public ZPlanCSVImport(ConfigFile config, ImportCsv.Schema schema) {
        // Null becomes an empty set rather than a set of both schemas, so the empty case is what
        // both the tab checks and ImportCsv see.
        this.schema = schema == null ? Collections.emptySet() : ImmutableSet.of(schema);
        ConfigFile.ConfigKey<String> importDirConfigKey;
        String dialogTitle;
        // The combined case has its own config key, so its remembered directory is separate from
        // the single-schema panels.
        if (schema == null) {
            importDirConfigKey = ConfigFile.ConfigKey.IMPORT_OG_DIR;
            dialogTitle = String.format(DIALOG_TITLE_FORMAT, "O- oder G");
        } else {
            switch (schema) {
                case O:
                    importDirConfigKey = ConfigFile.ConfigKey.IMPORT_O_DIR;
                    dialogTitle = String.format(DIALOG_TITLE_FORMAT, "O");
                    break;
                case G:
                    importDirConfigKey = ConfigFile.ConfigKey.IMPORT_G_DIR;
                    dialogTitle = String.format(DIALOG_TITLE_FORMAT, "G");
                    break;
                // Any other enum constant is rejected before any UI is built.
                default:
                    throw new IllegalArgumentException(String.format("Schema %s wird derzeit nicht unterstützt!", schema));
            }
        }

        this.sourceFile = new SimpleObjectProperty<>();

        Label lblFormat = new Label("Erforderliche Struktur von CSV-Dateien");
        lblFormat.setFont(new Font("System Bold", 12));

//      Erläuterung
        TabPane tpnFormats = new TabPane();
        // Double.NEGATIVE_INFINITY is the value of JavaFX's USE_PREF_SIZE, so the tab pane does
        // not shrink below its preferred height.
        tpnFormats.setMinHeight(Double.NEGATIVE_INFINITY);
        // For an empty schema both conditions hold and both tabs appear; for schema G only the
        // second tab is added.
        if (this.schema.isEmpty() || this.schema.contains(ImportCsv.Schema.O)) {
            tpnFormats.getTabs().add(new Tab(DataUtils.getObjectClassPlural(ObjectClass.O), createFormatExplanation(ImportCsv.Schema.O)));
        }
        if (this.schema.isEmpty() || this.schema.contains(ImportCsv.Schema.G)) {
            tpnFormats.getTabs().add(new Tab(DataUtils.getObjectClassPlural(ObjectClass.G), createFormatExplanation(ImportCsv.Schema.G)));
        }
        tpnFormats.getTabs().forEach(tab -> tab.setClosable(false));

//      Datei auswählen
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(dialogTitle);
        ExtensionFilter extensionFilter = ImExportConstants.CSV_FILE_EXTENSION_FILTER;
        fileChooser.getExtensionFilters().add(extensionFilter);
        fileChooser.setSelectedExtensionFilter(extensionFilter);

//      Details
        DetailsGridPane grdImportDetails = new DetailsGridPane();

        TextField txfSourceFile = new TextField();
        txfSourceFile.setMinWidth(400);
        txfSourceFile.setEditable(false);

        Button btnChangeSourceFile = new Button("Auswählen");
        btnChangeSourceFile.setOnAction(event -> {
            File initialDirectory = null;
            // Without a config the initial directory stays null, and the chooser opens in its
            // platform default.
            if (config != null) {
                initialDirectory = DataUtils.getDirectoryOrNull(config.getProperty(importDirConfigKey));
            }
            fileChooser.setInitialDirectory(initialDirectory);
            // The panel must be attached to a shown scene when the button is clicked, or
            // getScene() is null.
            File selectedFile = fileChooser.showOpenDialog(this.getScene().getWindow());
            // a cancelled dialog keeps the previous selection
            if (selectedFile != null) {
                this.sourceFile.set(selectedFile);
            }
        });
        // The cast selects the InvalidationListener overload of addListener. The listener runs
        // after each new selection, showing the path and saving its directory.
        this.sourceFile.addListener((InvalidationListener) obs -> {
            File file = this.sourceFile.get();
            txfSourceFile.setText(file.toString());
            if (config != null) {
                // Saves the directory right after each selection, so the next chooser, including
                // one in a later session, starts there.
                config.setProperty(importDirConfigKey, file.getParentFile().getAbsolutePath());
                config.storeQuiet();
            }
        });

        CheckBox cbxSimulate = new CheckBox();

        grdImportDetails.addRow(new Label("CSV-Datei"),
                new HBox(10, txfSourceFile, btnChangeSourceFile));
        grdImportDetails.addRow(new MultiLineLabel("Simulation\n(Änderungen nur anzeigen)"), cbxSimulate);

//      Report
        ReportDisplay txaReport = new ReportDisplay();
        // Lets the report take spare vertical space when the panel grows, while keeping at least
        // 300 pixels.
        VBox.setVgrow(txaReport, Priority.SOMETIMES);
        txaReport.setMinHeight(300);

//      Import-Button
        Button btnImport = new Button("Import aus CSV-Datei");
        // The text is set only by the sourceFile listener, so an enabled button implies that
        // sourceFile holds a file.
        btnImport.disableProperty().bind(txfSourceFile.textProperty().isEmpty());

        btnImport.setOnAction(event -> {
            // Clears output from the previous run first, so reports from two imports are not
            // mixed.
            txaReport.clear();

        //  get input data
            byte[] xmlData = null;
            try {
                // Reads the entire CSV into memory as raw bytes; parsing is left to the query.
                xmlData = Files.readAllBytes(this.sourceFile.get().toPath());
            } catch (Exception e) {
                DialogHelper.dialog(Alert.AlertType.ERROR, "Fehler", "Fehler beim Lesen der Datei mit den zu importierenden Daten!", this.getScene().getWindow());
                logger.error("Fehler beim Lesen der Datei mit den zu importierenden Daten: {}", e);
                // Aborts before any query runs; the report stays cleared and the error is shown in
                // a dialog and logged.
                return;
            }

        //  pass to query object and to handler
            Query<ReportResult> query = new ImportCsv(xmlData, cbxSimulate.isSelected(), this.schema);
            new ImportHandler(txaReport, query).handle();
        });

        // The order of the children below fixes the top-to-bottom layout: format help, file
        // details, import button, then the status report.
        this.setSpacing(10);
        this.getChildren().add(lblFormat);
        this.getChildren().add(tpnFormats);
        this.getChildren().add(new Separator());
        this.getChildren().add(grdImportDetails);
        this.getChildren().add(btnImport);
        this.getChildren().add(new Separator());
        this.getChildren().add(new Label("Statusbericht:"));
        this.getChildren().add(txaReport);
    }

    /**
     * Returns a grid describing the CSV header line, the mandatory fields and how the ID column
     * decides between creating and overwriting. Only O and G are accepted, and a null schema fails
     * at requireNonNull.
     */
    private static Node createFormatExplanation(ImportCsv.Schema schema) {
        Objects.requireNonNull(schema);

        DetailsGridPane dgpExplanation = new DetailsGridPane();
        Font boldFont = ComponentUtils.getBoldFont(Font.getDefault());

        if (schema == ImportCsv.Schema.O) {
            Label lblIntro = new Label("Eine gültige CSV-Datei enthält die folgende Zeile und anschließend pro Zeile analog semikolonsepariert die Eigenschaften einer Organisation (O)");
            // The header is put in a non-editable text field, so users can select and copy it but
            // not change it.
            TextField txfFormat = new TextField("O_FIMpID;O_Kennung;O_QS;O_KBez;O_Bez;O_Beschreibung;O_O_FIMpID");
            Separator sep = new Separator();
            Label lblLabelMandatoryFields = new Label("Pflichtfelder");
            Label lblMandatoryFields = new Label("O_Bez");
            Label lblLabelNoteVPlanID = new Label("Hinweis O_FIMpID");
            Label lblNoteVPlanID = new MultiLineLabel("Falls O_FIMpID nicht angegeben, wird eine neue O angelegt."
                    + "\nFalls O_FIMpID angegeben und die O existiert nicht, wird eine neue O angelegt."
                    + "\nFalls O_FIMpID angegeben und die O existiert, werden die angegebenen Eigenschaften der O überschrieben.");

            txfFormat.setEditable(false);

            lblLabelMandatoryFields.setFont(boldFont);
            lblLabelNoteVPlanID.setFont(boldFont);

            // The intro, header and separator span both columns; the rows after them pair a bold
            // caption with its value.
            GridPane.setColumnSpan(lblIntro, 2);
            GridPane.setColumnSpan(txfFormat, 2);
            GridPane.setColumnSpan(sep, 2);

            dgpExplanation.addRow(lblIntro);
            dgpExplanation.addRow(txfFormat);
            dgpExplanation.addRow(sep);
            dgpExplanation.addRow(lblLabelMandatoryFields, lblMandatoryFields);
            dgpExplanation.addRow(lblLabelNoteVPlanID, lblNoteVPlanID);

            // Finds the highest row index in use. If the five addRow calls place rows at indices 0
            // to 4, rows is 4 and the loop adds five constraints, one per row, each aligning its
            // content to the top. This keeps the caption level with the first line of the
            // multi-line note.
            int rows = dgpExplanation.getChildren().stream().mapToInt(GridPane::getRowIndex).max().orElse(0);
            // When every child sits in row 0, rows is 0 and no constraints are added.
            for (int i = 0; rows > 0 && i <= rows; i++) {
                RowConstraints r = new RowConstraints();
                r.setValignment(VPos.TOP);
                dgpExplanation.getRowConstraints().add(r);
            }
        } else if (schema == ImportCsv.Schema.G) {
            Label lblIntro = new Label("Eine gültige CSV-Datei enthält die folgende Zeile und anschließend pro Zeile analog semikolonsepariert die Eigenschaften eines Gebietes (G)");
            TextField txfFormat = new TextField("G_GA_FIMpID;G_FIMpID;G_Kennung;G_QS;G_KBez;G_Bez;G_Beschreibung");
            Separator sep = new Separator();
            Label lblLabelMandatoryFields = new Label("Pflichtfelder");
            Label lblMandatoryFields = new Label("G_GA_FIMpID, G_Bez");
            Label lblLabelNoteVPlanID = new Label("Hinweis G_VPlanID");
            Label lblNoteVPlanID = new MultiLineLabel("Falls G_FIMpID nicht angegeben, wird ein neues G angelegt."
                    + "\nFalls G_FIMpID angegeben und das G existiert nicht, wird ein neues G angelegt."
                    + "\nFalls G_FIMpID angegeben und das G existiert, werden die angegebenen Eigenschaften des G überschrieben.");

            txfFormat.setEditable(false);

            lblLabelMandatoryFields.setFont(boldFont);
            lblLabelNoteVPlanID.setFont(boldFont);

            GridPane.setColumnSpan(lblIntro, 2);
            GridPane.setColumnSpan(txfFormat, 2);
            GridPane.setColumnSpan(sep, 2);

            dgpExplanation.addRow(lblIntro);
            dgpExplanation.addRow(txfFormat);
            dgpExplanation.addRow(sep);
            dgpExplanation.addRow(lblLabelMandatoryFields, lblMandatoryFields);
            dgpExplanation.addRow(lblLabelNoteVPlanID, lblNoteVPlanID);

            // Same top-alignment pass as for O, applied to this grid's rows.
            int rows = dgpExplanation.getChildren().stream().mapToInt(GridPane::getRowIndex).max().orElse(0);
            for (int i = 0; rows > 0 && i <= rows; i++) {
                RowConstraints r = new RowConstraints();
                r.setValignment(VPos.TOP);
                dgpExplanation.getRowConstraints().add(r);
            }
        } else {
            throw new IllegalArgumentException(String.format("Schema %s wird nicht unterstützt!", schema));
        }

        // Spacing and padding apply to both branches, which is why they follow the if/else.
        dgpExplanation.setVgap(10);
        dgpExplanation.setHgap(20);
        dgpExplanation.setPadding(new Insets(10));

        return dgpExplanation;
    }
}
