package queries.base;

import java.io.Serializable;

public class Result implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defines the different outcomes for a {@link Query}
	 */
	public enum Status {
		/**
		 * The {@link Query} was executed successfully
		 */
		Successful,
		/**
		 * The default fail-value which is applied when no other outcome was recognized
		 */
		Failed,
		/**
		 * The {@link Query} was executed, but the {@code Executor} had insufficient rights
		 */
		Denied, 
		Unknown,
		/**
		 * Is used as the default value of a new result
		 */
		Execute
	}
	
	/**
	 * Contains all possible errors that might occur during a query call
	 */
	public enum Error {
		
		/**
		 * Marks that no error has occured
		 */
		EMPTY, 
		/**
		 * Indicates that an internal server error occured
		 */
		INTERNAL_SERVER_ERROR, 
		/**
		 * Indicates that the {@link Query} contained a validation error
		 */
		VALIDATION_ERROR, 
		/**
		 * Signalizes that an {@link Exception} was thrown and the actual error message is stored in the message-field
		 */
		SEE_MESSAGE_FOR_DETAILS, 
		/**
		 * Signalizes that the error is included in the returned {@link Result}
		 */
		SEE_RESULT_FOR_DETAILS
	}

	/**
	 * Protected so subclasses can assign it directly; the no-argument constructor sets it to
	 * Execute.
	 */
	protected Status status;
	
	private String message = null;

	/**
	 * Error and message are independent of status, so a Failed result can still carry EMPTY and a
	 * null message.
	 */
	private Error error = Error.EMPTY;

	public Result() {
		this.status = Status.Execute;
	}
	
	/**
	 * Creates a new result with the {@link Status} {@code status}
	 * @param status
	 */
	public Result(Status status) {
		// No null check: a null status is stored, and wasSuccessful then returns false.
		this.status = status;
	}

	/**
	 * Sets the {@link Status} of this result to {@code status}
	 * @param status
	 * @return this
	 */
	public Result setStatus(Status status) {
		// The setters return Result, not the subclass, so chained calls on a subclass lose its
		// static type.
		this.status = status;
		return this;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public String getMessage() {
		return message;
	}

	public Error getError() {
		return error;
	}

	public Result setMessage(String message) {
		this.message = message;
		return this;
	}

	public Result setError(Error error) {
		this.error = error;
		return this;
	}

	/**
	 * Returns true if the status of this result is {@code Status.Successful}
	 * @return status == Status.Succesful
	 */
	public boolean wasSuccessful() {
		return status == Status.Successful;
	}
}
