package queries.data;

/**
 * Enum used to indicate the conversion direction in a {@link NPANPlan}.
 */
public enum NPConversionDirection {
	/**
	 * Represents the conversion of a {@link NachrichtObject Nachricht} to an Akte.
	 */
	NachrichtToAkte, 
	/**
	 * Represents the conversion of an Akte to a {@link NachrichtObject Nachricht}.
	 */
	AkteToNachricht;	
}
