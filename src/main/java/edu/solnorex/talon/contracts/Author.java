/*
 * Author of a post, filled from JSON through the annotated setters. Unknown keys are skipped, and
 * missing ones leave the id at 0 and the names null.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Author implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -4952942182830805074L;

	private long authorId;
	private String firstName;
	private String lastName;

	public Author() { }

	@JsonProperty("AuthorId")
	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public long getAuthorId() {
		return authorId;
	}

	@JsonProperty("FirstName")
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	@JsonProperty("LastName")
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}
}
