package sender;

/**
 * View used by the QuerySender to display messages.
 *
 */
public interface QuerySenderView {

	/**
	 * Displays the given message.
	 * @param message	The given message.
	 * @param type	The type of the given message that is to be displayed.
	 */
	public void displayMessage(String message, MessageType type);

	/**
	 * StdQuerySenderView maps each constant to a prefix, so a new constant needs a case there.
	 */
	public static enum MessageType {
		error, warning, indication
	}

}
