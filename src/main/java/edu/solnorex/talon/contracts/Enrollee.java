/*
 * Course member read from JSON, with a short display name built from the two name fields.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * courseId carries no JSON name; the client sets it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Enrollee implements Serializable {
	private static final long serialVersionUID = -2919558736453056940L;

	private long id;
	private String firstName;
	private String lastName;
	/**
	 * Kept as the text the server sends.
	 */
	private String role;
	private long courseId;

	public Enrollee() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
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

	@JsonProperty("Role")
	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCourseId() {
		return courseId;
	}

	/**
	 * First name and the initial of the last name, for example "Jane D.".
	 */
	public String getNameAbbreviated() {
		// Null names count as empty, and both names are trimmed first.
		String first = firstName == null ? "" : firstName.trim();
		String last = lastName == null ? "" : lastName.trim();

		// With no last name, only the first name is returned, with no trailing space.
		if (last.length() == 0)
			return first;

		// " Jane " and " doe" give "Jane d.", because the initial keeps its case; a missing first
		// name gives " D." with a leading space.
		return first + " " + last.charAt(0) + ".";
	}
}
