package queries.util;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;

/**
 * Hilfsmethoden für Objektbeziehungen.
 *
 */
public class RelationUtils {

	/**
	 * Prüft, ob die angegebenen Beziehungen einen Beziehungspfad beschreiben.
	 *
	 * @param relations  Beziehungen
	 * @return true, wenn ein konsistenter Beziehungspfad vorliegt <br> sonst false
	 * @throws NullPointerException  wenn relations null ist
	 */
	public static final boolean isRelationPath(final GeneralRelationView... relations) {
		// A null array makes Arrays.asList throw a NullPointerException, so null fails before the
		// list check.
		return isRelationPath(Arrays.asList(relations));
	}

	/**
	 * Prüft, ob die angegebenen Beziehungen einen Beziehungspfad beschreiben.
	 *
	 * @param relations  Sequence von Beziehungen
	 * @return true, wenn ein konsistenter Beziehungspfad vorliegt <br> sonst false
	 * @throws NullPointerException  wenn relations oder nur eines ihrer Items null ist
	 */
	public static final boolean isRelationPath(final List<GeneralRelationView> relations) {
		// Passing null for both ends turns off the start and end checks, so only the gap-free
		// chaining is tested.
		return isRelationPath(relations, null, null);
	}

	/**
	 * Prüft, ob die angegebenen Beziehungen einen Beziehungspfad vom angegebenen Start zum angegebenen Ende beschreiben.
	 *
	 * @param start      Start-ObjectClass (kann null sein)
	 * @param end        Ende-ObjectClass (kann null sein)
	 * @param relations  Beziehungen
	 * @return true, wenn ein konsistenter Beziehungspfad zwischen start und end vorliegt <br> sonst false
	 * @throws NullPointerException  wenn relations null ist
	 */
	public static final boolean isRelationPath(final ObjectClass start, final ObjectClass end, final GeneralRelationView... relations) {
		return isRelationPath(Arrays.asList(relations), start, end);
	}

	/**
	 * Prüft, ob die angegebenen Beziehungen einen Beziehungspfad vom angegebenen Start zum angegebenen Ende beschreiben.
	 *
	 * Wenn start == null dann wird nicht überprüft, ob relations mit der Start-ObjectClass beginnt.<br>
	 * Wenn end == null dann wird nicht überprüft, ob relations mit der End-ObjectClass endet.<br>
	 * Gibt es in relations keine Kette von Beziehungen, die das angegebene Start- und Ende-Objekt verbinden, dann wird false zurückgegeben.<br>
	 * Dies läuft auf dasselbe hinaus wie: <i>RelationUtils.isRelationPath(relations)</i>) && <i>relations.get(0).getObjectClass() == start</i> && <i>relations.get(relations.size() - 1).getPartnerObjectClass() == end</i>)
	 *
	 * @param relations  Sequence von Beziehungen
	 * @param start      Start-ObjectClass (kann null sein)
	 * @param end        Ende-ObjectClass (kann null sein)
	 * @return true, wenn diese Beziehungen zwischen den ObjectClasses start und end eine klare Kette von Beziehungen darstellen <br> sonst false
	 * @throws NullPointerException  wenn relations null oder eines der Items null ist
	 */
	public static final boolean isRelationPath(final List<GeneralRelationView> relations, final ObjectClass start, final ObjectClass end) {
		// An empty list is never a path, even when start and end are both null.
		if (Objects.requireNonNull(relations).isEmpty()) {  // Kann nie einen Beziehungspfad bilden.
			return false;
		}

		// Konsistenz prüfen und gleichzeitig die OC des letzen Partners bestimmen.
		ObjectClass currentObjectClass = relations.get(0).getObjectClass();

		// ObjectClasses are compared by reference, not with equals, here and in the loop below.
		if (start != null && start != currentObjectClass) {  // Es wurde eine Start-OC erwartet, aber die angegebene Kette von Beziehungen passt nicht damit zusammen.
			return false;
		}

		// The first pass compares relation 0 with its own class and always succeeds. A null item
		// throws here. Example: A→B, B→C passes, but A→B, C→D fails at the second item.
		for (final GeneralRelationView relation : relations) {
			// Kette von Beziehungen muss konsistent sein und ohne Lücke auskommen.
			if (currentObjectClass != relation.getObjectClass()) {
				return false;
			}
			// After the loop this holds the partner class of the last relation, which is what end
			// is compared to.
			currentObjectClass = relation.getPartnerObjectClass();
		}

		if (end != null && end != currentObjectClass) {  // Es wurde eine End-OC erwartet, aber die angegebene Kette von Beziehungen passt nicht damit zusammen.
			return false;
		}

		return true;  // Bis hierher waren die Beziehungen konsistent.
	}

}
