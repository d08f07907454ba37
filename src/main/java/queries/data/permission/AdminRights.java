package queries.data.permission;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Repräsentiert eine Menge von Admin-Rollen
 */
public class AdminRights {

	/**
	 * A HashSet, so duplicates collapse and the iteration order, and with it the toString output,
	 * is unspecified.
	 */
	private Set<AdminRight> adminRights = new HashSet<>();


	/**
	 * Konstruktor
	 */
	public AdminRights(){}


	/**
	 * Konstruktor
	 * @param adminRights Admin-Rollen enthalten in dem Objekt
	 */
	public AdminRights(AdminRight... adminRights) {
		for (AdminRight adminRight : adminRights) {
			this.adminRights.add(adminRight);
		}
	}


	/**
	 * Konstruktor
	 * @param adminRights Admin-Rollen enthalten in dem Objekt
	 */
	public AdminRights(Set<AdminRight> adminRights) {
		this.adminRights.addAll(adminRights);
	}

	/**
	 * Fügt Admin-Rolle hinzu
	 * @param obejctClass Admin-Rolle die hinzugefügt werden soll
	 * @return true, wenn Admin-Rolle neu hinzugefügt wurde,
	 * 		   false sonst
	 */
	public boolean add(AdminRight obejctClass) {
		return adminRights.add(obejctClass);
	}


	/**
	 * Entfernt Admin-Rolle
	 * @param obejctClass Admin-Rolle die entfernt werden soll
	 * @return true, wenn Admin-Rolle vorhanden war,
	 * 		   false sonst
	 */
	public boolean remove(AdminRight obejctClass) {
		return adminRights.remove(obejctClass);
	}


	/**
	 * Test, ob Admin-Rolle enthalten ist.
	 * @param obejctClass Admin-Rolle, die getestet werden soll
	 * @return true, wenn Admin-Rolle enthalten ist,
	 * 		   false sonst
	 */
	public boolean contains(AdminRight obejctClass) {
		return adminRights.contains(obejctClass);
	}


	/**
	 * Reichert Menge mit weiteren Admin-Rollen an
	 * @param adminRights Admin-Rollen, die zur Menge hinzugefügt werden sollen
	 * @return veränderte Menge der Admin-Rollen
	 */
	public AdminRights merge(AdminRights adminRights) {
		// Mutates and returns this instance for chaining. The argument's set is only read, never
		// changed.
		this.adminRights.addAll(adminRights.adminRights);
		return this;
	}


	/**
	 * Getter Methode
	 * @return unveränderliche Menge der Admin-Rollen
	 */
	public Set<AdminRight> getAdminRightes() {
		// This is a read-only view, not a copy, so later add, remove or merge calls on this object
		// show through it.
		return Collections.unmodifiableSet(adminRights);
	}


	@Override
	public int hashCode() {
		// Equality and hash depend only on the contained rights. Mutating an instance while it is
		// a key in a hash-based collection breaks lookup.
		return adminRights.hashCode();
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return adminRights.equals(((AdminRights) obj).adminRights);
	}


	@Override
	public String toString() {
		return adminRights.toString();
	}


}
