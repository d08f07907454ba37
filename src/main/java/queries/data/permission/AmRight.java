package queries.data.permission;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Repräsentiert eine Menge von AmRight-Rollen an einem Objekt
 */
public class AmRight {

	/**
	 * A HashSet, so duplicates collapse and the iteration order is unspecified.
	 */
	private Set<AmRightDefinition> definitions = new HashSet<>();


	/**
	 * Konstruktor
	 */
	public AmRight(){}


	/**
	 * Konstruktor
	 * @param definitions AmRight-Rollen enthalten in dem Objekt
	 */
	public AmRight(AmRightDefinition... definitions) {
		for (AmRightDefinition adminRight : definitions) {
			this.definitions.add(adminRight);
		}
	}


	/**
	 * Konstruktor
	 * @param definitions AmRight-Rollen enthalten in dem Objekt
	 */
	public AmRight(Set<AmRightDefinition> definitions) {
		this.definitions.addAll(definitions);
	}

	/**
	 * Fügt AmRightDefinition hinzu
	 * @param definition AmRightDefinition die hinzugefügt werden soll
	 * @return true, wenn AmRightDefinition neu hinzugefügt wurde,
	 * 		   false sonst
	 */
	public boolean add(AmRightDefinition definition) {
		return definitions.add(definition);
	}


	/**
	 * Entfernt AmRightDefinition
	 * @param definition AmRightDefinition die entfernt werden soll
	 * @return true, wenn AmRightDefinition vorhanden war,
	 * 		   false sonst
	 */
	public boolean remove(AmRightDefinition definition) {
		return definitions.remove(definition);
	}


	/**
	 * Test, ob AmRightDefinition enthalten ist.
	 * @param definition AmRightDefinition, die getestet werden soll
	 * @return true, wenn AmRightDefinition enthalten ist,
	 * 		   false sonst
	 */
	public boolean contains(AmRightDefinition definition) {
		return definitions.contains(definition);
	}


	/**
	 * Bildet die Schnittmenge zwischen den AmRight-Regeln des Objekts und den gegebenen.
	 * @param definitions AmRightDefinitions mit denen die Schnittmenge gebildet werden soll
	 * @return Schnittmenge von this und definitions
	 */
	public Sets.SetView<AmRightDefinition> intersection(Set<AmRightDefinition> definitions) {
		// Returns a live Guava view, not a copy: it reflects later changes to either set.
		return Sets.intersection(this.definitions, definitions);
	}


	/**
	 * Test, ob mindestens eine der AmRightDefinitions enthalten ist
	 * @param definitions AmRightDefinitions, die getestet werden sollen
	 * @return true, wenn eine der definitions enthalten ist,
	 * 		   false sonst
	 */
	public boolean containsOneOf(Set<AmRightDefinition> definitions) {
		// True if at least one given definition is held. An empty argument always gives false.
		return !intersection(definitions).isEmpty();
	}


	/**
	 * Getter Methode
	 * @return unveränderliche Menge der AmRightDefinitions
	 */
	public Set<AmRightDefinition> getAmRightDefinitions() {
		// This is a read-only view, so later add, remove or merge calls on this object show
		// through it.
		return Collections.unmodifiableSet(definitions);
	}


	@Override
	public int hashCode() {
		return definitions.hashCode();
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Equality and hash depend only on the contained definitions, so mutating an instance used
		// as a hash key breaks lookup.
		return definitions.equals(((AmRight) obj).definitions);
	}


	@Override
	public String toString() {
		return definitions.toString();
	}


	/**
	 * Reichert Menge mit weiteren AmRightDefinitions an.
	 * Nimmt nur eine Seiteneffekt vor und ändert das objekt
	 * @param amRight AmRightDefinitions, die zur Menge hinzugefügt werden sollen
	 * @return veränderte Menge der AmRightDefinitions
	 */
	public AmRight merge(AmRight amRight) {
		// A side effect only: this object grows, and the argument is left unchanged.
		definitions.addAll(amRight.definitions);
		return this;
	}


	@Override
	public AmRight clone() {
		// Builds a fresh set from the definitions, so add, remove or merge on the clone do not
		// affect this object.
		return new AmRight(definitions);
	}


}
