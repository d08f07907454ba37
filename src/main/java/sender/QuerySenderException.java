package sender;

import java.util.Optional;

import queries.base.Result;

/**
 * Contains an error prompt.
 *
 */
public class QuerySenderException extends Exception {

	private static final long serialVersionUID = 1L;
	private Result result;

	public QuerySenderException() {
		this("Fehler beim Absenden einer Query.", null, null);
	}

	public QuerySenderException(final Throwable cause) {
		// super(null, cause) keeps the message null instead of taking the text of the cause.
		this(null, null, cause);
	}

	public QuerySenderException(final String error) {
		this(error, null, null);
	}

	public QuerySenderException(final String error, final Throwable cause) {
		this(error, null, cause);
	}

	public QuerySenderException(final Result res) {
		this(null, res, null);
	}

	public QuerySenderException(final Result res, final Throwable cause) {
		this(null, res, cause);
	}

	public QuerySenderException(final String error, final Result res) {
		this(error, res, null);
	}

	public QuerySenderException(final String error, final Result res, final Throwable cause) {
		super(error, cause);
		this.result = res;
	}

	/**
	 * Returns the result that caused the exception.
	 * @return (optional) the result that caused this exception <br>
	 * 		or an empty optional.
	 */
	public Optional<Result> getResult() {
		// This is empty for every constructor that is not given a Result.
		return Optional.ofNullable(this.result);
	}

}
