package queries.data.permission;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Container für Rechte für eine AM
 */
public class PerAmRight {

	/**
	 * Keyed by AM id. The AmRight values are mutable and shared with whoever passed them in.
	 */
	private Map<String, AmRight> perAmRight = new HashMap<>();


	/**
	 * Konstruktor
	 */
	public PerAmRight(){}


	/**
	 * Konstruktor
	 * @param rights
	 */
	public PerAmRight(Map<String, AmRight> rights){
		setPerAmRight(rights);
	}


	/**
	 * Getter Methode
	 * @return Map mit AmID Rollen
	 */
	public Map<String, AmRight> getPerAmRight() {
		// This is a read-only view of the map, not a copy; the AmRight values inside can still be
		// mutated.
		return Collections.unmodifiableMap(perAmRight);
	}


	/**
	 * Setter Methode
	 * @param rights Map mit AmID Rollen
	 */
	public void setPerAmRight(Map<String, AmRight> rights) {
		// Replaces all entries. Later changes to the argument map do not show here, but the
		// AmRight objects are the same ones.
		perAmRight.clear();
		perAmRight.putAll(rights);
	}


	@Override
	public String toString() {
		return "PerAmRight [perAmRight=" + perAmRight + "]";
	}


	@Override
	public boolean equals(Object other) {
		// Uses instanceof, so subclass instances can compare equal and null gives false.
		if (!(other instanceof PerAmRight)) {
			return false;
		}
		final PerAmRight castOther = (PerAmRight) other;
		return Objects.equals(perAmRight, castOther.perAmRight);
	}


	@Override
	public int hashCode() {
		return Objects.hash(perAmRight);
	}


}
