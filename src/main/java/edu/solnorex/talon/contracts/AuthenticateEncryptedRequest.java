/*
 * Request body for signing in with a single credential string and the campus name, written under
 * the names on the getters.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Sign-in with sealed credentials instead of a user name and password.
 */
public class AuthenticateEncryptedRequest {

	/**
	 * Fields that are never set stay null.
	 */
	private String authorizationCredentials;
	private String campusName;

	public AuthenticateEncryptedRequest() { }

	public void setAuthorizationCredentials(String authorizationCredentials) {
		this.authorizationCredentials = authorizationCredentials;
	}

	@JsonProperty("AuthorizationCredentials")
	public String getAuthorizationCredentials() {
		return authorizationCredentials;
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}

	@JsonProperty("CampusName")
	public String getCampusName() {
		return campusName;
	}
}
