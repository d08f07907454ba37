package queries.data.permission;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

/**
 * Repräsentiert eine benötigtes Recht
 */
public class PermissionRequirement {

	/**
	 * Admin Recht
	 */
	public final Optional<AdminRight> adminRight;

	/**
	 * Abhängigkeitsmodellregeln
	 */
	public final ImmutableSet<AmRightDefinition> amRights;

	/**
	 * Konstruktor
	 * @param adminRight
	 * @param amRights
	 */
	public PermissionRequirement(AdminRight adminRight, Iterable<AmRightDefinition> amRights) {

		// A null admin right means no admin right is required.
		this.adminRight = Optional.ofNullable(adminRight);
		// Copies the rules: duplicates are dropped and null elements throw.
		this.amRights = ImmutableSet.copyOf(amRights);
	}

}
