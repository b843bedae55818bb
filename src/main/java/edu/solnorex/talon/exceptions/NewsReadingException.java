package edu.solnorex.talon.exceptions;

import java.io.Serializable;

/**
 * This exception is thrown when a particular news item is not able to be
 * properly read.
 */
public class NewsReadingException extends Exception implements Serializable {
	/**
	 * A fixed value keeps the serialized form compatible across builds.
	 */
	private static final long serialVersionUID = -4057605062449761089L;
}
