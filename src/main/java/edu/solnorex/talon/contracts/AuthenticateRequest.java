/*
 * Adds a username and a password to the inherited fields, so its JSON can carry all four names.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Sign-in with a user name and password.
 */
public class AuthenticateRequest extends AuthenticateEncryptedRequest {

	private String username;
	private String password;

	public AuthenticateRequest() { }

	public void setUsername(String username) {
		this.username = username;
	}

	@JsonProperty("Username")
	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@JsonProperty("Password")
	public String getPassword() {
		return password;
	}
}
