/*
 * Builds a JavaFX panel that imports a CSV file for one schema, or for both when no schema is
 * given. Tabs show the expected column layout for each schema the panel covers. The user picks a
 * file, and the import button reads its bytes and passes them, with the simulation flag and the
 * schema set, to an ImportQuery run by an ImportHandler that writes to the report area. The chosen
 * file lives in sourceFile, whose listener copies the path into the read-only text field and saves
 * the parent folder in the config. The text field's emptiness in turn enables the import button.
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

public class KPlanCSVImport extends VBox {
  private static final Logger logger = LoggerFactory.getLogger(KPlanCSVImport.class);

  /**
   * Takes one %s for the data-class wording, so "Sekundär-ID" yields "Datei für Sekundär-ID-Import
   * auswählen".
   */
  private static final String DIALOG_TITLE_FORMAT = "Datei für %s-Import auswählen";

  /**
   * Holds null until the first pick; the chooser handler sets it only to non-null files, and the
   * listener and import handler depend on that.
   */
  private ObjectProperty<File> sourceFile;
  /**
   * Immutable set: empty stands for both schemas, otherwise it holds exactly the one requested
   * schema.
   */
  private Collection<ImportQuery.ImportCsv.Schema> schema;

  /**
   * Erzeugt das Control für den CSV-Import.
   *
   * @param config Konfiguration (falls vorhanden)
   * @param schema Typ des Imports (wirkt sich auf Dateiformatdetails und Dialogtitel aus)
   */
  public KPlanCSVImport(ConfigFile config, ImportQuery.ImportCsv.Schema schema) {
    ConfigFile.ConfigKey<String> importDirConfigKey; // Schlüssel zum Speichern in Konfigurationsdatei
    String dialogTitle;

    // Null maps to an empty set rather than a set containing null, which ImmutableSet.of would
    // reject.
    this.schema = (schema == null) ? Collections.emptySet() : ImmutableSet.of(schema);

    // nur gewählte Datenklasse
    if (schema == null) {
      // The both-schemas panel uses its own config key, so its last folder is remembered
      // separately from the single-schema panels.
      importDirConfigKey = ConfigFile.ConfigKey.IMPORT_ZP3FP1IO_DIR;
      dialogTitle = String.format(DIALOG_TITLE_FORMAT, "Sekundär-ID- oder Softwareinstallations");
    } else {
      switch (schema) {
        case ZP3: {
          importDirConfigKey = ConfigFile.ConfigKey.IMPORT_ZP3_DIR;
          dialogTitle = String.format(DIALOG_TITLE_FORMAT, "Sekundär-ID");
          break;
        }
        case FP1IO: {
          importDirConfigKey = ConfigFile.ConfigKey.IMPORT_FP1IO_DIR;
          dialogTitle = String.format(DIALOG_TITLE_FORMAT, "Softwareinstallations");
          break;
        }
        // Any schema constant other than ZP3 and FP1IO makes construction fail.
        default:
          throw new IllegalArgumentException(
              String.format("Schema %s wird derzeit nicht unterstützt!", schema));
      }
    }

    // Dateipfad für Import
    sourceFile = new SimpleObjectProperty<>();

    // Label für Importbeschreibung
    var lblFormat = new Label("Erforderliche Struktur von CSV-Dateien");
    lblFormat.setFont(new Font("System Bold", 12.0));

    // Beschreibungen (dass Kopfzeile der Datei mit ; getrennt Attribute/Beziehungen angibt
    // und anschließend ; getrennt Werte dafür gefolgt von Zeilenumbruch pro Zeile folgen)
    var tpnFormats = new TabPane();
    // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the tab pane never shrinks below its
    // preferred height.
    tpnFormats.setMinHeight(Double.NEGATIVE_INFINITY);

    // A tab appears when the panel covers all schemas or exactly this one; the FP1IO check below
    // works the same way.
    if (this.schema.isEmpty() || this.schema.contains(ImportQuery.ImportCsv.Schema.ZP3)) {
      tpnFormats.getTabs().add(new Tab(
          DataUtils.getObjectClassPlural(ObjectClass.ZP3),
          createFormatExplanation(ImportQuery.ImportCsv.Schema.ZP3)));
    }

    if (this.schema.isEmpty() || this.schema.contains(ImportQuery.ImportCsv.Schema.FP1IO)) {
      tpnFormats.getTabs().add(new Tab("Softwareinstallationen",
          createFormatExplanation(ImportQuery.ImportCsv.Schema.FP1IO)));
    }

    // The tabs only document formats, so the user cannot close them.
    tpnFormats.getTabs().forEach(t -> t.setClosable(false));

    // Filechooser um Datei für Import auszuwählen
    var fileChooser = new FileChooser();
    fileChooser.setTitle(dialogTitle);
    FileChooser.ExtensionFilter extensionFilter = ImExportConstants.CSV_FILE_EXTENSION_FILTER;

    fileChooser.getExtensionFilters().add(extensionFilter);
    // Preselects the CSV filter so the dialog opens showing only matching files.
    fileChooser.setSelectedExtensionFilter(extensionFilter);

    // Importparameter
    var grdImportDetails = new DetailsGridPane();

    // Auswahl Dateipfad
    var txfSourceFile = new TextField();
    txfSourceFile.setMinWidth(400.0);
    // Not editable, so the path changes only through the chooser; its text also drives the import
    // button's enabled state.
    txfSourceFile.setEditable(false);

    var btnChangeSourceFile = new Button("Auswählen");
    btnChangeSourceFile.setOnAction(e -> {
      // Stays null without a config, letting the chooser fall back to its own default location.
      File initialDirectory = null;

      // falls vorhanden, letzten Importordner hinzufügen
      if (config != null) {
        initialDirectory =
                DataUtils.getDirectoryOrNull(config.getProperty(importDirConfigKey));
      }

      fileChooser.setInitialDirectory(initialDirectory);
      // Needs the panel to be attached to a scene; returns null when the dialog is cancelled.
      File selectedFile = fileChooser.showOpenDialog(getScene().getWindow());
      // bei Abbruch des Dialogs bisherige Auswahl behalten
      if (selectedFile != null) {
        sourceFile.set(selectedFile);
      }
    });

    // Importordner für nächsten Import in Konfigurationsdatei merken
    sourceFile.addListener(obs -> {
      // Reading the value here also revalidates the property, so the next pick fires this
      // invalidation listener again.
      var file = sourceFile.get();
      txfSourceFile.setText(file.toString());

      if (config != null) {
        // Stores the parent folder, e.g. picking C:\daten\zp3.csv saves C:\daten, and writes the
        // config at once so later chooser openings start there.
        config.setProperty(importDirConfigKey, file.getParentFile().getAbsolutePath());
        config.storeQuiet();
      }
    });

    // Option Simulieren (= nur anzeigen ohne Änderungen zu speichern)
    var cbxSimulate = new CheckBox();

    // in Detailsliste neben Überschrift Dateiauswahl anzeigen
    grdImportDetails.addRow(
            new Label("CSV-Datei"),
            new HBox(10, txfSourceFile, btnChangeSourceFile));

    // in Detailsliste Option Simulation anzeigen (wie Überschrift)
    grdImportDetails.addRow(
            new MultiLineLabel("Simulation\n(Änderungen nur anzeigen)"),
            cbxSimulate);

    // Bereich für Statusanzeige
    var txaReport = new ReportDisplay();
    // The report area takes extra vertical space when the window grows, but never drops below 300
    // pixels.
    VBox.setVgrow(txaReport, Priority.SOMETIMES);
    txaReport.setMinHeight(300.0);

    // Button für Start Import
    var btnImport = new Button("Import aus CSV-Datei");
    // Enabled only once a file has been chosen, which guarantees sourceFile is non-null in the
    // handler below.
    btnImport.disableProperty().bind(txfSourceFile.textProperty().isEmpty());

    btnImport.setOnAction(e -> {
      // Each run starts with an empty report, so output from earlier runs is not mixed in.
      txaReport.clear();
      // Holds the raw bytes of the chosen CSV file; no charset decoding happens here.
      byte[] xmlData = null;

      // CSV-Datei lesen
      try {
        // Re-reads the whole file into memory on every click, so edits made between runs are
        // picked up.
        xmlData = Files.readAllBytes(sourceFile.get().toPath());
      } catch (Exception ex) {
        DialogHelper.dialog(Alert.AlertType.ERROR,
                "Fehler",
                "Fehler beim Lesen der Datei mit den zu importierenden Daten!",
                getScene().getWindow());
        logger.error("Fehler beim Lesen der Datei mit den zu importierenden Daten: {}", ex);
        // On a read failure the user gets an error dialog, the error is logged, and no query runs.
        return;
      }
      // Querybeschreibung erzeugen
      // Queryparameter:
      //   * Daten
      //   * Simulationsflag (ja/nein)
      //   * Schema (erzeugte Datenklasse)

      Query<ReportResult> query = new ImportQuery.ImportCsv(xmlData,
              cbxSimulate.isSelected(),
              this.schema);

      // Erzeugen und Ausführen Handler
      new ImportHandler(txaReport, query).handle();
    });

    // Hauptcontainer befüllen
    setSpacing(10.0);
    // The order in which children are added gives the top-to-bottom layout: format help,
    // parameters, button, then the report.
    getChildren().add(lblFormat);
    getChildren().add(tpnFormats);
    getChildren().add(new Separator());
    getChildren().add(grdImportDetails);
    getChildren().add(btnImport);
    getChildren().add(new Separator());
    getChildren().add(new Label("Statusbericht:"));
    getChildren().add(txaReport);
  }

  /**
   * Erzeugt den Info-Bereich zum Importschema.
   *
   * @param schema Schema, für das das Info-Control erzeugt werden soll
   * @return Control mit Schema-Informationen
   */
  private static Node createFormatExplanation(ImportQuery.ImportCsv.Schema schema) {
    // Builds a two-column grid with the header line, mandatory fields and notes for one schema;
    // null is rejected up front, and schemas other than ZP3 and FP1IO throw.
    Objects.requireNonNull(schema);
    DetailsGridPane dgpExplanation = new DetailsGridPane();
    Font boldFont = ComponentUtils.getBoldFont(Font.getDefault());

    if (schema == ImportQuery.ImportCsv.Schema.ZP3) {
      var lblIntro = new Label("Eine gültige CSV-Datei enthält die folgende Zeile "
          + "und anschließend pro Zeile analog semikolonsepariert die Eigenschaften "
          + "einer Sekundär-ID (ZP3)");
      // The header line sits in a read-only text field, so the user can select and copy it.
      var txfFormat = new TextField("ZP3_O_FIMpID;ZP3_Kennung;ZP3_FP1IO_IVBID");
      var sep = new Separator();

      var lblLabelMandatoryFields = new Label("Pflichtfelder");
      var lblMandatoryFields = new Label("ZP3_O_FIMpID, ZP3_Kennung, ZP3_FP1IO_IVBID");
      var lblLabelNoteVPlanID = new Label("Hinweis");
      var lblNoteVPlanID = new MultiLineLabel("Die ZP3-IVB-ID wird automatisch gebildet.\n"
          + "Falls zur O und FP1IO-IVB-ID ein ZP3 existiert, wird dieses "
          + "überschrieben, ansonsten ein neues angelegt.\n"
          + "Falls zur O kein FP1IO mit der IVB-ID existiert, aber zu einer "
          + "anderen O und mit Nutzungsart \"Betrieb auch für andere\" bzw. \"Betrieb nur für andere\",\n"
          + "wird ein neues FP1IO mit dem FP1IO der anderen O als Betreiber "
          + "angelegt und das ZP3 zum neuen FP1IO erstellt.\nAndernfalls schlägt der Import fehl.");

      txfFormat.setEditable(false); // nur zum Lesen
      lblLabelMandatoryFields.setFont(boldFont);
      lblLabelNoteVPlanID.setFont(boldFont);

      // Intro, header line and separator span both columns; later rows pair a bold caption with
      // its value.
      GridPane.setColumnSpan(lblIntro, 2);
      GridPane.setColumnSpan(txfFormat, 2);
      GridPane.setColumnSpan(sep, 2);

      dgpExplanation.addRow(lblIntro);
      dgpExplanation.addRow(txfFormat);
      dgpExplanation.addRow(sep);
      dgpExplanation.addRow(lblLabelMandatoryFields, lblMandatoryFields);
      dgpExplanation.addRow(lblLabelNoteVPlanID, lblNoteVPlanID);

      // The highest row index among the children gives the last row. If the five rows sit at 0 to
      // 4, rows is 4 and the loop adds five top-aligned constraints, so captions line up with the
      // first line of multi-line notes.
      int rows = dgpExplanation.getChildren().stream().mapToInt(GridPane::getRowIndex).max()
          .orElse(0);
      // The rows > 0 guard adds no constraints when every child sits in row 0.
      for (int i = 0; rows > 0 && i <= rows; i++) {
        RowConstraints r = new RowConstraints();
        r.setValignment(VPos.TOP);
        dgpExplanation.getRowConstraints().add(r);
      }
    } else if (schema == ImportQuery.ImportCsv.Schema.FP1IO) {
      var lblIntro = new Label("Eine gültige CSV-Datei enthält die folgende Zeile "
          + "und anschließend pro Zeile analog semikolonsepariert die Eigenschaften "
          + "einer Softwareinstallation (FP1IO)");
      var txfFormat = new TextField("FP1IO_O_FIMpID;FP1IO_SK_FIMpID;FP1IO_NArt;FP1IO_BetrO_FIMpID;FP1IO_Bez");
      var sep = new Separator();

      var lblLabelMandatoryFields = new Label("Pflichtfelder");
      var lblMandatoryFields = new Label("FP1IO_O_FIMpID, FP1IO_SK_FIMpID, FP1IO_NArt, FP1IO_Bez");
      var lblLabelNoteVPlanID = new Label("Hinweis");
      var lblNoteVPlanID = new MultiLineLabel("Die IVB-ID wird automatisch gebildet.\n"
          + "Der Import schlägt fehl, falls zur angegebenen O und SK bereits ein "
          + "FP1IO mit dem entsprechenden Betreiber existiert.");
      var lblLabelNoteUsageType = new Label("Hinweis FP1IO_NArt");
      // The usage-type codes 0 to 3 appear only as explanatory text; this panel does not check
      // them.
      var lblNoteUsageType = new MultiLineLabel("Die Nutzungsart wird mit einer Zahl angegeben:\n"
          + "0 (eigener Betrieb), 1 (eigener Betrieb auch für andere), "
          + "2 (Betrieb nur für andere), 3 (Nutzung von Betreiber)");

      txfFormat.setEditable(false); // nur zum Lesen
      lblLabelMandatoryFields.setFont(boldFont);
      lblLabelNoteVPlanID.setFont(boldFont);
      lblLabelNoteUsageType.setFont(boldFont);

      GridPane.setColumnSpan(lblIntro, 2);
      GridPane.setColumnSpan(txfFormat, 2);
      GridPane.setColumnSpan(sep, 2);

      dgpExplanation.addRow(lblIntro);
      dgpExplanation.addRow(txfFormat);
      dgpExplanation.addRow(sep);
      dgpExplanation.addRow(lblLabelMandatoryFields, lblMandatoryFields);
      dgpExplanation.addRow(lblLabelNoteVPlanID, lblNoteVPlanID);
      dgpExplanation.addRow(lblLabelNoteUsageType, lblNoteUsageType);

      // FP1IO adds a sixth row for the usage-type note, so with rows at 0 to 5 the loop adds six
      // constraints.
      int rows = dgpExplanation.getChildren().stream().mapToInt(GridPane::getRowIndex).max()
          .orElse(0);
      for (int i = 0; rows > 0 && i <= rows; i++) {
        RowConstraints r = new RowConstraints();
        r.setValignment(VPos.TOP);
        dgpExplanation.getRowConstraints().add(r);
      }
    } else {
      throw new IllegalArgumentException(String.format("Schema %s wird nicht unterstützt!", schema));
    }

    // Spacing and padding apply to whichever schema grid was built above.
    dgpExplanation.setVgap(10.0);
    dgpExplanation.setHgap(20.0);
    dgpExplanation.setPadding(new Insets(10.0));

    return dgpExplanation;
  }
}
