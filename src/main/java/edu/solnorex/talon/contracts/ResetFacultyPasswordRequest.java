/*
 * Carries what a faculty password reset sends: the username, the campus name, an alternate email
 * address and the new password, each written under its getter's name. It holds an alternate email
 * address where the student form holds the last four SSN digits and a birth date, and nothing here
 * checks the values.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ResetFacultyPasswordRequest {

	private String username;
	private String campusName;
	private String alternateEmailAddress;
	private String newPassword;

	public ResetFacultyPasswordRequest() { }

	public void setUsername(String username) {
		this.username = username;
	}

	@JsonProperty("Username")
	public String getUsername() {
		return username;
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}

	@JsonProperty("CampusName")
	public String getCampusName() {
		return campusName;
	}

	public void setAlternateEmailAddress(String alternateEmailAddress) {
		this.alternateEmailAddress = alternateEmailAddress;
	}

	@JsonProperty("AlternateEmailAddress")
	public String getAlternateEmailAddress() {
		return alternateEmailAddress;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@JsonProperty("NewPassword")
	public String getNewPassword() {
		return newPassword;
	}
}
