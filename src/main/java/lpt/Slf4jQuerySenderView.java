/*
 * Forwards query-sender messages to SLF4J, mapping error, warning and indication to the error,
 * warn and info log levels.
 */
package lpt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sender.QuerySenderView;

public class Slf4jQuerySenderView implements QuerySenderView {

	private static final Logger logger = LoggerFactory.getLogger(Slf4jQuerySenderView.class);

	@Override
	public void displayMessage(String message, MessageType type) {
		switch (type) {
			case error:
				logger.error(message);
				break;
			case warning:
				logger.warn(message);
				break;
			case indication:
				logger.info(message);
				break;
			// Any other message type is dropped without logging.
			default:
				// no message
				break;
		}
	}

}
