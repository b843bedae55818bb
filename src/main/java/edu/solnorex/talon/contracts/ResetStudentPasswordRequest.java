/*
 * Carries what a student password reset sends: the username, the campus name, the last four digits
 * of the social security number, a birth date and the new password, each written under its
 * getter's name. All five are plain strings passed through as they were set, with no checks here.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class ResetStudentPasswordRequest {

	private String username;
	private String campusName;
	/**
	 * A String, so any leading zeros in the four digits are kept.
	 */
	private String socialSecurityNumberLastFour;
	/**
	 * A raw string, in whatever format the caller supplies.
	 */
	private String dateOfBirth;
	private String newPassword;

	public ResetStudentPasswordRequest() { }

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

	public void setSocialSecurityNumberLastFour(String socialSecurityNumberLastFour) {
		this.socialSecurityNumberLastFour = socialSecurityNumberLastFour;
	}

	@JsonProperty("SocialSecurityNumberLastFour")
	public String getSocialSecurityNumberLastFour() {
		return socialSecurityNumberLastFour;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	@JsonProperty("DateOfBirth")
	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@JsonProperty("NewPassword")
	public String getNewPassword() {
		return newPassword;
	}
}
