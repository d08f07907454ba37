/*
 * Holds the shared date formats and file-chooser filters for import and export, so that file
 * names, version stamps and file type choices all come from one place.
 */
package model.imexport;

import java.time.format.DateTimeFormatter;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Konstanten für Im- und Export.
 */
public final class ImExportConstants {

	/**
	 * Year, month and day, then hour, minute and second after an underscore, so that exported file
	 * names sort in time order.
	 */
	public static final DateTimeFormatter DEFAULT_EXPORT_FILE_NAME_DATE_FORMAT =
			DateTimeFormatter.ofPattern("uuuuMMdd_HHmmss");
	public static final DateTimeFormatter DEFAULT_XSD_EXPORT_VERSION_DATE_FORMAT =
			DateTimeFormatter.ofPattern("uuuuMMdd");
	public static final DateTimeFormatter DEFAULT_KP_EXPORT_VERSION_DATE_FORMAT =
			DateTimeFormatter.ofPattern("uuuuMMdd");
	public static final ExtensionFilter XSD_FILES_EXTENSION_FILTER =
			new ExtensionFilter("XSD-Dateien", "*.xsd");
	public static final ExtensionFilter CSV_FILE_EXTENSION_FILTER =
			new ExtensionFilter("CSV-Dateien", "*.csv");

	private ImExportConstants() {
	}
}
