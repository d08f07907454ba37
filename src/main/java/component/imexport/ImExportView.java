/*
 * Builds a tabbed JavaFX panel for moving model data between this client and the server: two
 * export tabs and an SK-XSD import tab built here, plus three CSV import tabs supplied by their
 * own views. Each export or import button turns the current list selection and form inputs into a
 * query and passes it to an ImExportHandler subclass, which sends it and writes status text into
 * that tab's ReportDisplay. The optional ConfigFile is shared by every tab to remember the last
 * directory used per action; when it is null, file dialogs open without a preset directory and
 * nothing is stored. Selecting a list-based tab refreshes its catalog so it shows current server
 * data.
 */
package component.imexport;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.ReportDisplay;
import component.vplanobject.VPlanObjectList;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TabPane.TabClosingPolicy;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import model.data.ClientMetaDataField;
import model.imexport.ImExportConstants;
import model.imexport.ImExportHandler;
import model.imexport.ImportHandler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import queries.base.Query;
import queries.base.ReportResult;
import queries.data.FileContainer;
import queries.data.ObjectClass;
import queries.spec.MetaRelation;
import queries.spec.SpecAM;
import queries.spec.SpecDO;
import queries.spec.SpecVPlanObject;
import queries.system.ExportQuery;
import queries.system.ExportResult.ExportXMLFile;
import queries.system.ImportQuery;
import queries.system.RelationQuery;

import sender.QuerySender;
import sender.QuerySenderException;

import util.ComponentUtils;
import util.ConfigFile;
import util.ConfigFile.ConfigKey;
import util.ControlUtils;
import util.DataUtils;
import util.MultiLineLabel;

public class ImExportView extends VBox {

	private static final Logger logger = LoggerFactory.getLogger(ImExportView.class);

	/**
	 * File name formats take positional arguments: 1 is the VPlan ID part, 2 the version, 3 the
	 * timestamp. For example, ID "A1" with version "1.X" gives "fimp_XSD_AM_A1_1.X_<stamp>.xsd".
	 */
	private final static String DEFAULT_XSD_EXPORT_FILE_NAME_FORMAT =
			"fimp_XSD_AM_%1$s_%2$s_%3$s.xsd";
	private final static String DEFAULT_KP_EXPORT_FILE_NAME_FORMAT =
			"fimp_KP_%1$s_%2$s_%3$s.xml";
	private final static String DEFAULT_ENCRYPTED_KP_EXPORT_FILE_NAME_FORMAT =
			"fimp_KP_%1$s_%2$s_%3$s.bin";
	/**
	 * A fixed-width year-first stamp, so exported file names sort chronologically as plain text.
	 */
	private final static DateTimeFormatter DEFAULT_EXPORT_FILE_NAME_DATE_FORMAT =
			DateTimeFormatter.ofPattern("uuuuMMdd_HHmmss");
	/**
	 * Default version is "1." followed by an eight-digit uuuuMMdd date; it is shown as prompt text
	 * and used whenever the version field is left empty.
	 */
	private final static String DEFAULT_XSD_EXPORT_VERSION_FORMAT = "1.%1$s";
	private final static DateTimeFormatter DEFAULT_XSD_EXPORT_VERSION_DATE_FORMAT =
			DateTimeFormatter.ofPattern("uuuuMMdd");
	private final static String DEFAULT_KP_EXPORT_VERSION_FORMAT = "1.%1$s";
	private final static DateTimeFormatter DEFAULT_KP_EXPORT_VERSION_DATE_FORMAT =
			DateTimeFormatter.ofPattern("uuuuMMdd");
	private final static ExtensionFilter XSD_FILES_EXTENSION_FILTER =
			new ExtensionFilter("XSD-Dateien", "*.xsd");
	private final static ExtensionFilter XML_FILE_EXTENSION_FILTER =
			new ExtensionFilter("XML-Dateien", "*.xml");
	private final static ExtensionFilter ENCRYPTED_XML_FILE_EXTENSION_FILTER =
			new ExtensionFilter("Verschlüsselte XML-Dateien", "*.bin");
	private final static ExtensionFilter DUAL_XML_FILE_EXTENSION_FILTER =
			new ExtensionFilter("XML-Dateien", "*.xml", "*.bin");
	private final static int IMEXPORT_QUERY_TIMEOUT = 5*60*1000;

	/**
	 * Holds one tab per function; the tab order follows the order of the init calls in the
	 * constructor.
	 */
	private TabPane modes;

	/**
	 * May be null; every use below checks for null first and then skips directory presets and
	 * persistence.
	 */
	private ConfigFile config;

	/**
	 * Without a config, no directories are preselected or remembered between dialogs.
	 */
	public ImExportView() {
		this(null);
	}

	public ImExportView(ConfigFile config) {
		this.config = config;

		modes = new TabPane();
		modes.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
		VBox.setVgrow(modes, Priority.ALWAYS);
		getChildren().add(modes);

		// Call order fixes the tab order: XSD export, KP export, SK-XSD import, then the three CSV
		// imports.
		initExportXSD();
		initExportKP();

		initImportSKXSD();
		initImportLPlanCSV();
		initImportZPlanCSV();
		initImportKPlanCSV();

		// Runs after all tabs exist, so every tab added above gets the padding; each tab's content
		// must be a Region or this cast throws ClassCastException.
		modes.getTabs().forEach(tab -> ((Region)tab.getContent()).setPadding(new Insets(10.0)));

	}

	public ConfigFile getConfig() {
		return config;
	}

	/**
	 * Lists AMs; the OT list beneath follows the selected AM, and the export button writes an XSD
	 * for that AM under a user-chosen file name.
	 */
	private void initExportXSD() {
		var amCatalog = new VPlanObjectCatalog(ObjectClass.AM);
		var otCatalog = new ReferentialVPlanObjectCatalog(SpecAM.REL_USED_OT.grvSelf());

		var exportXSD = new VPlanObjectView(amCatalog, ObjectClass.AM, null, null);
		// Removing the context and new/delete boxes leaves the list for selection only, so objects
		// can't be created or deleted from this tab.
		exportXSD.getVPOList().getChildren().remove(exportXSD.getVPOList().getContextBox());
		exportXSD.getVPOList().getChildren().remove(exportXSD.getVPOList().getNewDeleteBox());
		var selectedAM = exportXSD.getViewModelCatalog()
				.selectedItemProperty();
		// Binding the OT catalog's parent reference to the selected AM's TABLE_ID makes the OT
		// list reload whenever the AM selection changes.
		otCatalog.parentRefProperty().bind(selectedAM.getProperty(SpecVPlanObject.TABLE_ID));

		var txaReport = new ReportDisplay();
		txaReport.setMinHeight(200.0);
		VBox.setVgrow(txaReport, Priority.SOMETIMES);

		var otList = new VPlanObjectList(otCatalog, ObjectClass.OT, null, null);
		otList.getChildren().remove(otList.getContextBox());
		otList.getChildren().remove(otList.getNewDeleteBox());
		VBox.setVgrow(otList, Priority.SOMETIMES);

		var lblVersion = new Label("Version");

		var txfVersion = new TextField();
		// The prompt date is computed once when the tab is built, so after midnight it still shows
		// the build day until the view is recreated.
		txfVersion.setPromptText(String.format(DEFAULT_XSD_EXPORT_VERSION_FORMAT,
				LocalDateTime.now().format(ImExportConstants.DEFAULT_XSD_EXPORT_VERSION_DATE_FORMAT)));

		var hbxVersion = new HBox(10.0, lblVersion, txfVersion);
		hbxVersion.setAlignment(Pos.CENTER_LEFT);

		var btnExport = new Button("Export");
		btnExport.setOnAction(event -> {
			txaReport.clear();

			File initialDirectory = null;

			// With no config or no usable stored directory, initialDirectory stays null and the
			// chooser uses its platform default.
			if (config != null)
				initialDirectory =
						DataUtils.getDirectoryOrNull(config.getProperty(ConfigKey.EXPORT_XSD_DIR));

			FileChooser fileChooser = new FileChooser();
			var extensionFilter = ImExportConstants.XSD_FILES_EXTENSION_FILTER;
			fileChooser.setInitialDirectory(initialDirectory);
			fileChooser.setTitle("Zielordner für Export");

			var amVPlanID = selectedAM.getVPlanID();
			// Only an empty field falls back to the prompt; text consisting of spaces is used
			// exactly as typed.
			var version = txfVersion.getText().isEmpty() ?
					txfVersion.getPromptText() : txfVersion.getText();
			var date =
					LocalDateTime.now().format(ImExportConstants.DEFAULT_EXPORT_FILE_NAME_DATE_FORMAT);

			String initFileName =
					String.format(DEFAULT_XSD_EXPORT_FILE_NAME_FORMAT, amVPlanID, version, date);

			fileChooser.setInitialFileName(initFileName);
			fileChooser.getExtensionFilters().add(extensionFilter);
			fileChooser.setSelectedExtensionFilter(extensionFilter);

			// Blocks until the dialog closes; null means the user cancelled, so nothing is stored
			// or sent.
			File targetFile = fileChooser.showSaveDialog(getScene().getWindow());
			fileChooser = null;

			if (targetFile == null)
				return;

			// The target's parent directory is remembered only after a file was actually chosen,
			// so a cancelled dialog keeps the previous value.
			if (config != null) {
				config.setProperty(ConfigKey.EXPORT_XSD_DIR,
						targetFile.getParentFile().getAbsolutePath());
				config.storeQuiet();
			}

			// The same resolved version goes into both the file name and the query, keeping the
			// two consistent.
			Query<ExportXMLFile> query =
					new ExportQuery.ExportOtXsd(selectedAM.getTID(), version);
			new ExportHandler(txaReport, query, targetFile).handle();
		});

		var hbxOTButtons = new HBox(10.0, ComponentUtils.getPaddingNode(), hbxVersion, btnExport);
		var vbxExportByAM = new VBox(10.0, otList, hbxOTButtons, new Separator(),
				new Label("Statusbericht:"), txaReport);

		exportXSD.addDetailsBox("Export XSD nach Objekttypen des Kommunikationsmodells (AM)",
				vbxExportByAM, false);

		var tabExportXSD = new Tab("Export XSD (AM)", exportXSD);
		modes.getSelectionModel().selectedItemProperty().addListener((obs, oldTab, newTab) -> {
			if (newTab == tabExportXSD)
				exportXSD.getViewModelCatalog().update();
		});
		modes.getTabs().add(tabExportXSD);
	}

	/**
	 * Like the XSD export, but for AS objects with multiple selection, so one file can cover
	 * several AS.
	 */
	private void initExportKP() {
		var asCatalog = new VPlanObjectCatalog(ObjectClass.AS);

		var txaReport = new ReportDisplay();
		txaReport.setMinHeight(200.0);
		VBox.setVgrow(txaReport, Priority.SOMETIMES);

		var exportKP = new VPlanObjectView(asCatalog, ObjectClass.AS, null, null);
		exportKP.getVPOList().getChildren().remove(exportKP.getVPOList().getContextBox());
		exportKP.getVPOList().getChildren().remove(exportKP.getVPOList().getNewDeleteBox());
		exportKP.getVPOList().getObjectTable().getSelectionModel()
				.setSelectionMode(SelectionMode.MULTIPLE);

		var cbxObfuscate = new CheckBox("XML-Datei verschlüsseln");

		var lblVersion = new Label("Version");

		var txfVersion = new TextField();
		txfVersion.setPromptText(String.format(DEFAULT_KP_EXPORT_VERSION_FORMAT,
				LocalDateTime.now().format(ImExportConstants.DEFAULT_KP_EXPORT_VERSION_DATE_FORMAT)));

		var hbxVersion = new HBox(10.0, lblVersion, txfVersion);
		hbxVersion.setAlignment(Pos.CENTER_LEFT);

		var btnExport = new Button("Export");
		btnExport.setOnAction(event -> {
			txaReport.clear();

			File initialDirectory = null;

			if (config != null)
				initialDirectory =
						DataUtils.getDirectoryOrNull(config.getProperty(ConfigKey.EXPORT_KP_DIR));

			// Read once per click and then drives the extension filter, the file name extension
			// and the query flag, so all three agree.
			var obfuscate = cbxObfuscate.isSelected();

			FileChooser fileChooser = new FileChooser();
			var extensionFilter = obfuscate ?
					ENCRYPTED_XML_FILE_EXTENSION_FILTER : XML_FILE_EXTENSION_FILTER;
			fileChooser.setInitialDirectory(initialDirectory);
			fileChooser.setTitle("Zielordner für Export");

			var selectedItems = ControlUtils.getSelectedItemValues(exportKP.getViewModelCatalog()
					.getControl());

			// IDs are joined in selection order; for example, IDs "A" and "B" give "A_B", and an
			// empty selection gives "", yielding "fimp_KP__<version>_<stamp>.xml".
			var asVPlanIDs = selectedItems.stream()
					.map(VPlanObjectProperty::getVPlanID)
					.collect(Collectors.joining("_"));
			var version = txfVersion.getText().isEmpty() ?
					txfVersion.getPromptText() : txfVersion.getText();

			var date =
					LocalDateTime.now().format(ImExportConstants.DEFAULT_EXPORT_FILE_NAME_DATE_FORMAT);

			String initFileName = String.format(
					obfuscate ? DEFAULT_ENCRYPTED_KP_EXPORT_FILE_NAME_FORMAT :
							DEFAULT_KP_EXPORT_FILE_NAME_FORMAT, asVPlanIDs, version, date);

			fileChooser.setInitialFileName(initFileName);
			fileChooser.getExtensionFilters().add(extensionFilter);
			fileChooser.setSelectedExtensionFilter(extensionFilter);

			File targetFile = fileChooser.showSaveDialog(getScene().getWindow());
			fileChooser = null;

			if (targetFile == null)
				return;

			if (config != null) {
				config.setProperty(ConfigKey.EXPORT_KP_DIR,
						targetFile.getParentFile().getAbsolutePath());
				config.storeQuiet();
			}

			// Sends the TIDs of the same selected items used for the file name, together with the
			// checkbox flag.
			Query<ExportXMLFile> query =
					new ExportQuery.ExportKP(selectedItems.stream()
							.map(VPlanObjectProperty::getTID)
							.collect(Collectors.toList()), obfuscate);
			new ExportHandler(txaReport, query, targetFile).handle();
		});

		var exportBox = new VBox(10.0,
				new HBox(10.0, cbxObfuscate, ComponentUtils.getPaddingNode(), hbxVersion, btnExport),
				new Separator(),
				new Label("Statusbericht:"), txaReport);

		exportKP.addDetailsBox("Export Konfigurationsportal", exportBox, false);

		var tabExportXSD = new Tab("Export Konfigurationsportal", exportKP);
		modes.getSelectionModel().selectedItemProperty().addListener((obs, oldTab, newTab) -> {
			if (newTab == tabExportXSD)
				exportKP.getViewModelCatalog().update();
		});
		modes.getTabs().add(tabExportXSD);
	}

	/**
	 * Lets the user pick an SK and a set of XSD files. Depending on whether the SK already has
	 * data objects, it offers either a first import or a reload/update, each optionally simulated.
	 */
	private void initImportSKXSD() {

		// client-side flag telling whether the selected SK already has data objects
		ClientMetaDataField<Boolean> HAS_DATA_OBJECTS = () -> Boolean.class;

		// Overrides the detail fetch to ask the server, per selected SK, for data objects whose
		// parent is that SK, and stores the answer in HAS_DATA_OBJECTS. This flag drives which
		// import buttons are visible.
		var skCatalog = new VPlanObjectCatalog(ObjectClass.SK) {
			@Override
			protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element)
					throws QuerySenderException {
				var dataObjects = sender.sendQuery(
						new RelationQuery.List(SpecDO.REL_PARENT_SK, MetaRelation.Position.Other,
								element.getTID().intValue()));
				// True as soon as at least one data object exists; an empty result stores false.
				element.setField(HAS_DATA_OBJECTS, !dataObjects.getObjects().isEmpty());
				return element;
			}
		};

		var skXSDImport = new VPlanObjectView(skCatalog, ObjectClass.SK, null, null);
		skXSDImport.getVPOList().getChildren().remove(skXSDImport.getVPOList().getContextBox());
		skXSDImport.getVPOList().getChildren().remove(skXSDImport.getVPOList().getNewDeleteBox());

		DetailsGridPane grdImportDetails = new DetailsGridPane();
		ComponentUtils.setColumnConstraintsSize(grdImportDetails.getColumnConstraints().get(0),
				200.0);

		Label lblSourceFiles = new Label("Dateien für Import");
		GridPane.setColumnSpan(lblSourceFiles, 2);
		grdImportDetails.addRow(lblSourceFiles);

		ListView<FileContainer> lstSourceFiles = new ListView<>();
		// Cells are reused, so an empty cell must clear its text or it would keep showing a
		// previous file name.
		lstSourceFiles.setCellFactory(lstView -> new ListCell<FileContainer>() {
			@Override
			public void updateItem(FileContainer item, boolean empty) {
				super.updateItem(item, empty);
				if (empty)
					setText(null);
				else
					setText(item.getName());
			}
		});
		lstSourceFiles.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		GridPane.setVgrow(lstSourceFiles, Priority.ALWAYS);

		var btnAddFiles = new Button("Hinzufügen");
		btnAddFiles.setOnAction(event -> {
			File initialDirectory = null;

			if (config != null)
				initialDirectory =
						DataUtils.getDirectoryOrNull(config.getProperty(ConfigKey.IMPORT_SKXSD_DIR));

			FileChooser fileChooser = new FileChooser();
			var extensionFilter = ImExportConstants.XSD_FILES_EXTENSION_FILTER;
			fileChooser.setInitialDirectory(initialDirectory);
			fileChooser.setTitle("Quellordner für Import-Dateien");
			fileChooser.getExtensionFilters().add(extensionFilter);
			fileChooser.setSelectedExtensionFilter(extensionFilter);

			// Returns null on cancel; otherwise one or more files, which justifies reading index 0
			// below.
			var sourceFiles = fileChooser.showOpenMultipleDialog(getScene().getWindow());

			if (sourceFiles == null)
				return;

			// All files are read before any are added: if one read fails, an error dialog appears,
			// none of this batch is added, and the directory isn't stored.
			List<FileContainer> fileContainer = new ArrayList<>();
			byte[] xmlData = null;
			for (File f : sourceFiles) {
				try {
					xmlData = Files.readAllBytes(f.toPath());
					fileContainer.add(new FileContainer(f.getName(), xmlData));
				} catch (Exception e) {
					DialogHelper.dialog(AlertType.ERROR, "Fehler",
							"Fehler beim Lesen einer der Dateien mit den zu importierenden Daten!",
							getScene().getWindow());
					logger.error("Fehler beim Lesen der Datei mit den zu importierenden Daten: {}",
							e);
					return;
				}
			}

			// Appends without checking for duplicates, so picking the same file twice lists it
			// twice and sends it twice.
			lstSourceFiles.getItems().addAll(fileContainer);

			if (config != null) {
				// Only the first chosen file's directory is remembered; the open dialog returns
				// files from a single directory.
				config.setProperty(ConfigKey.IMPORT_SKXSD_DIR,
						sourceFiles.get(0).getParentFile().getAbsolutePath());
				config.storeQuiet();
			}
		});

		var btnRemoveFiles = new Button("Entfernen");
		btnRemoveFiles.disableProperty()
				.bind(lstSourceFiles.getSelectionModel().selectedItemProperty().isNull());
		// The selection is copied first because removing items changes the live selection list;
		// iterating it directly would skip items or fail.
		btnRemoveFiles.setOnAction(event -> new ArrayList<>(lstSourceFiles.getSelectionModel()
				.getSelectedItems()).forEach(fc -> lstSourceFiles.getItems().remove(fc)));

		var btnClearFileList = new Button("Liste leeren");
		// Passing the items list as a dependency makes the binding recompute on every add or
		// remove.
		btnClearFileList.disableProperty()
				.bind(Bindings.createBooleanBinding(() -> lstSourceFiles.getItems().isEmpty(),
						lstSourceFiles.getItems()));
		// Clearing reuses the remove handler by selecting everything and firing the remove button.
		btnClearFileList.setOnAction(event -> {
			lstSourceFiles.getSelectionModel().selectAll();
			btnRemoveFiles.fire();
		});

		var hbxSourceFileActions = new HBox(10.0, btnAddFiles, btnRemoveFiles, btnClearFileList);

		var vbxSourceFiles = new VBox(10.0, lstSourceFiles, hbxSourceFileActions);

		var cbxSimulate = new CheckBox();

		GridPane.setColumnSpan(vbxSourceFiles, 2);
		grdImportDetails.addRow(vbxSourceFiles);
		grdImportDetails.addRow(new MultiLineLabel("Simulation\n(Änderungen nur anzeigen)"),
				cbxSimulate);
		VBox.setVgrow(grdImportDetails, Priority.SOMETIMES);

		var txaReport = new ReportDisplay();
		VBox.setVgrow(txaReport, Priority.SOMETIMES);
		txaReport.setMinHeight(200.0);

		// One binding shared by the first-import button and the reload/update box disables both
		// while no files are listed.
		var fileListEmptyBinding =
				Bindings.createBooleanBinding(() -> lstSourceFiles.getItems().isEmpty(),
						lstSourceFiles.getItems());

		var selectedSK = skXSDImport.getViewModelCatalog()
				.selectedItemProperty();

		var btnInitialXSDImport = new Button("Erster Import von XSD-Dateien");
		btnInitialXSDImport.disableProperty().bind(fileListEmptyBinding);
		btnInitialXSDImport.setOnAction(event -> {
			// The query gets the current file list, the selected SK's TID, Import mode and the
			// simulation flag read at click time.
			Query<ReportResult> query =
					new ImportQuery.ImportSkXsd(lstSourceFiles.getItems(), selectedSK.getTID(),
							ImportQuery.ImportSkXsd.Mode.Import, cbxSimulate.isSelected());
			new ImportHandler(txaReport, query).handle();
		});

		var btnReloadXSD = new Button("Reload XSDs");
		btnReloadXSD.setOnAction(event -> {
			var btConfirm = DialogHelper.dialog(AlertType.CONFIRMATION, "Hinweis",
					"Beim XSD-Reload sind folgende Hinweise zu beachten:\n\n- Der XSD-Reload ist nicht abwärtskompatibel.\n\n- Vorhandene Objekte (nach Namen) bleiben erhalten und Eigenschaften werden geändert.\n\n- Nicht vorhandene Objekte werden hinzugefügt.\n\nSoll der XSD-Reload durchgeführt werden?",
					getScene().getWindow());
			// Proceeds only on OK; closing the dialog or choosing another button aborts without
			// sending anything.
			if (!btConfirm.filter(bt -> bt == ButtonType.OK).isPresent())
				return;

			Query<ReportResult> query =
					new ImportQuery.ImportSkXsd(lstSourceFiles.getItems(), selectedSK.getTID(),
							ImportQuery.ImportSkXsd.Mode.Reload, cbxSimulate.isSelected());
			new ImportHandler(txaReport, query).handle();
		});

		var btnUpdateXSD = new Button("Update XSDs");
		btnUpdateXSD.setOnAction(event -> {
			// Each piece already ends in "\n" and join adds another, so the notes appear separated
			// by blank lines.
			var btConfirm = DialogHelper.dialog(AlertType.CONFIRMATION, "Hinweis", String.join("\n",
					"Beim XSD-Update sind folgende Hinweise zu beachten:\n",
					"- Das XSD-Update ist nicht abwärtskompatibel.\n",
					"- Vorhandene Objekte (nach Namen und Eigenschaften) bleiben erhalten.\n",
					"- Nicht vorhandene Objekte werden hinzugefügt.\n",
					"Soll das XSD-Update durchgeführt werden?"), getScene().getWindow());
			if (!btConfirm.filter(bt -> bt == ButtonType.OK).isPresent())
				return;

			Query<ReportResult> query =
					new ImportQuery.ImportSkXsd(lstSourceFiles.getItems(), selectedSK.getTID(),
							ImportQuery.ImportSkXsd.Mode.Update, cbxSimulate.isSelected());
			new ImportHandler(txaReport, query).handle();
		});

		var hbxNonInitialImportActions = new HBox(10.0, btnReloadXSD, btnUpdateXSD);
		hbxNonInitialImportActions.disableProperty().bind(fileListEmptyBinding);

		// Both action areas occupy the same spot; the visibility bindings below show exactly one
		// at a time.
		var stpImportActions = new StackPane(btnInitialXSDImport, hbxNonInitialImportActions);
		stpImportActions.setAlignment(Pos.CENTER_LEFT);

		// isNotEqualTo(TRUE) shows the first-import button when the flag is false or not yet set
		// (null), and switches to reload/update only once the detail query reports data objects.
		btnInitialXSDImport.visibleProperty()
				.bind(selectedSK.getProperty(HAS_DATA_OBJECTS).isNotEqualTo(Boolean.TRUE));
		hbxNonInitialImportActions.visibleProperty().bind(btnInitialXSDImport.visibleProperty().not());

		GridPane.setColumnSpan(stpImportActions, 2);
		grdImportDetails.addRow(stpImportActions);

		var vbxImportSKXSDOptions = new VBox(10.0);
		vbxImportSKXSDOptions.getChildren().add(grdImportDetails);
		vbxImportSKXSDOptions.getChildren().add(new Separator());
		vbxImportSKXSDOptions.getChildren().add(new Label("Statusbericht:"));
		vbxImportSKXSDOptions.getChildren().add(txaReport);
		vbxImportSKXSDOptions.disableProperty().bind(selectedSK.containsNullProperty());

		skXSDImport.addDetailsBox("Import SK-XSD", vbxImportSKXSDOptions, true);

		var tabImportSKXSD = new Tab("Import SK-XSD", skXSDImport);
		modes.getSelectionModel().selectedItemProperty().addListener((obs, oldTab, newTab) -> {
			if (newTab == tabImportSKXSD)
				skXSDImport.getViewModelCatalog().update();
		});
		modes.getTabs().add(tabImportSKXSD);
	}

	/**
	 * A factory signature for building a report query from raw XML bytes and four boolean options,
	 * the last one being simulation.
	 */
	@FunctionalInterface
	private interface ImportQueryCreator { // NOPMD
		public Query<ReportResult> createQuery(byte[] xmlData, boolean isSK, boolean isLVZ,
				boolean isG, boolean isSimulation);
	}

	/**
	 * The CSV import tabs implement all of their own behaviour; this view only passes in the
	 * shared config and null.
	 */
	private void initImportLPlanCSV() {
		var tabImportLPlanCSV =
				new Tab("Import L/LRE", new LPlanCSVImport(config, null));
		modes.getTabs().add(tabImportLPlanCSV);
	}


	private void initImportZPlanCSV() {
		var tabImportZPlanCSV =
				new Tab("Import O/G", new ZPlanCSVImport(config, null));
		modes.getTabs().add(tabImportZPlanCSV);
	}


	private void initImportKPlanCSV() {
		var tabImportKPlanCSV =
				new Tab("Import ZP3/FP1IO", new KPlanCSVImport(config, null));
		modes.getTabs().add(tabImportKPlanCSV);
	}

	/**
	 * Reuses ImExportHandler's behaviour unchanged and only supplies its own dialog title.
	 */
	private class DeleteObsoleteObjectsHandler extends ImExportHandler<ReportResult> {

		public DeleteObsoleteObjectsHandler(ReportDisplay report, Query<ReportResult> query) {
			super(report, query);
		}

		@Override
		public String getDialogTitle() {
			return "Datenbereinigung";
		}

	}

	/**
	 * Extends the shared send-and-report flow: once the server reports success, it writes the
	 * returned bytes to the chosen file.
	 */
	private class ExportHandler extends ImExportHandler<ExportXMLFile> {

		private File targetFile;

		public ExportHandler(ReportDisplay report, Query<ExportXMLFile> query, File targetFile) {
			super(report, query);
			// Fails fast at construction; the click handlers return before building a handler when
			// the save dialog was cancelled.
			this.targetFile = Objects.requireNonNull(targetFile);
		}

		@Override
		public String getDialogTitle() {
			return "Export";
		}

		/**
		 * Success requires three things: the base check passes, the result carries non-null data,
		 * and the write succeeds. Null data returns false without setting an error message; a
		 * write failure sets one and logs it.
		 */
		@Override
		protected boolean isSuccess() {
			if (super.isSuccess()) {
				var xmlContent = getResult().getXmlData();
				if (xmlContent != null) {
					try {
						// Guava's Files.write replaces the target file's contents with the
						// exported bytes.
						com.google.common.io.Files.write(xmlContent, targetFile);
						return true;
					} catch (Exception e) {
						setError("Fehler beim Schreiben der Datei mit den exportierten Daten!");
						logger.error(
								"Fehler beim Schreiben der Datei mit den exportierten Daten: {}", e);
					}
				}
			}
			return false;
		}
	}

}
