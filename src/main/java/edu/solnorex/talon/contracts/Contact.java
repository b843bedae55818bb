/*
 * Contact record read from JSON together with its phone numbers, plus a category that the client
 * assigns after reading.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * category carries no JSON name; the client sets it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Serializable {
	private static final long serialVersionUID = -3348680592925477440L;

	/**
	 * 0 when the key is missing.
	 */
	private long id;
	private String firstName;
	private String lastName;
	private String emailAddress;
	private String type;
	private String category;
	/**
	 * Null when the JSON lacks the key, so check for null before iterating.
	 */
	private PhoneNumber[] phoneNumbers;

	public Contact() { }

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

	@JsonProperty("EmailAddress")
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	@JsonProperty("Type")
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * The array is stored as given, so changes made through either reference show in both.
	 */
	@JsonProperty("PhoneNumbers")
	public void setPhoneNumbers(PhoneNumber[] phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public PhoneNumber[] getPhoneNumbers() {
		return phoneNumbers;
	}
}
