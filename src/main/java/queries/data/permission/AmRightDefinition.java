package queries.data.permission;

import com.google.common.collect.ImmutableSet;

/**
 * Enumeration für AmRight-Rollen
 */
public enum AmRightDefinition {

	/**
	 * AM berechtigter Lese und Schreibzugriff
	 */
	FB,

	/**
	 * AM berechtigter Lesezugriff
	 */
	FL(FB),

	/**
	 * AM berechtigter Lese und Schreibzugriff an Kommunikationsrelevanze
	 */
	KB,

	/**
	 * AM berechtigter Lesezugriff an Kommunikationsrelevanze
	 */
	KL(KB),

	/**
	 * CM berechtigter Lese und Schreibzugriff
	 */
	NB,

	/**
	 * CM berechtigter Lesezugriff
	 */
	NL(NB),

	/**
	 * Regel berechtigter Lese und Schreibzugriff
	 */
	RB,

	/**
	 * Regel berechtigter Lesezugriff
	 */
	RL(RB);


	/**
	 * The definitions that also satisfy this one. For example, FL has superset {FB}, and the four
	 * "B" constants have none.
	 */
	private final ImmutableSet<AmRightDefinition> superset;

	private AmRightDefinition(AmRightDefinition... superset) {
		this.superset = ImmutableSet.copyOf(superset);
	}

	public ImmutableSet<AmRightDefinition> getSuperset() {
		return superset;
	}

}
