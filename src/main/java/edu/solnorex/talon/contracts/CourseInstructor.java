/*
 * Holds one course instructor or assistant as read from JSON: id, type, names, email, phone number
 * and extension. Unknown keys are skipped and annotated setters map capitalized keys onto the
 * fields; sectionId has no explicit key. The type constants name the two values the type field is
 * expected to hold, and getFullName joins the two name parts.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseInstructor implements Serializable {
	private static final long serialVersionUID = 6745081662005340526L;
	private long id;
	private long sectionId;
	private String type;
	private String firstName;
	private String lastName;
	private String emailAddress;
	private String phoneNumber;
	private String phoneExtension;
	/**
	 * Nothing in this class compares type against these constants; the match is exact text.
	 */
	public static final String TYPE_INSTRUCTOR = "Instructor";
	public static final String TYPE_TEACHING_ASSISTANT = "Teaching Assistant";

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * Without a JsonProperty, this is filled only by a key matching the bean name sectionId or by
	 * a direct call.
	 */
	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getSectionId() {
		return sectionId;
	}

	@JsonProperty("Type")
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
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

	@JsonProperty("EmailAddress")
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	@JsonProperty("PhoneNumber")
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	@JsonProperty("PhoneExtension")
	public void setPhoneExtension(String phoneExtension) {
		this.phoneExtension = phoneExtension;
	}

	public String getPhoneExtension() {
		return phoneExtension;
	}

	public String getFullName() {
		// Joins with one space; a null part is written as the text "null", so a missing last name
		// gives the first name followed by " null".
		return firstName + " " + lastName;
	}


}
