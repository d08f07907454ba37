package sender;

/**
 * The default view that simply prints a line to the console.
 *
 */
public class StdQuerySenderView implements QuerySenderView {

	@Override
	public void displayMessage(final String message, final MessageType type) {
		String output;
		switch (type) {
		case error:
			output = "Fehler: ";
			break;
		case indication:
			output = "Info: ";
			break;
		case warning:
			output = "Warnung: ";
			break;
		default:
			// A null type already throws a NullPointerException at the switch.
			throw new IllegalArgumentException("MessageType ungültig.");
		}
		// A null message prints only the prefix.
		System.out.println(output.concat(message != null ? message : ""));
	}

}
