package edu.solnorex.talon.exceptions;

/**
 * An error answer of the services, with its HTTP status code and message. Unchecked, so it can
 * leave the REST template's error handler.
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 6931702450328824105L;

	private int statusCode;

	public ServiceException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
