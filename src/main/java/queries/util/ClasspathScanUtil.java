package queries.util;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.util.List;

/**
 * Helfer für Scanvorgänge auf dem Klassenpfad.
 *
 */
public class ClasspathScanUtil {

	/**
	 * Lädt alle Klassen, die den angegebenen Typ implementieren.
	 *
	 * Nur angegebene Packages werden gescannt.
	 *
	 * @param type           Typ, dessen implementierende Klassen gesucht werden
	 * @param packageNames   Namen der zu scannenden Packages (mit Unterpackages)
	 * @param <T>            der gesuchte Typ
	 * @return Liste der gefundenen Klassen
	 */
	public static <T> List<Class<T>> findSubtypesOf(final Class<T> type, final String... packageNames) {
		// loadClasses runs inside the try so the classes are loaded before the scan result is
		// closed. Packages are given without wildcards, and subpackages are scanned too.
		try (final ScanResult scanResult = new ClassGraph().whitelistPackages(packageNames).scan()) {
			return scanResult.getClassesImplementing(type.getName()).loadClasses(type);
		}
	}

}
