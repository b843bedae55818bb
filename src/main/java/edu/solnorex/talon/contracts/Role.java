/*
 * Holds a single role string read from the JSON key "Role".
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Role implements Serializable {
	private static final long serialVersionUID = -8824011355966888738L;

	/**
	 * Names two role values, but setRole accepts any string, including ones that match neither
	 * constant.
	 */
	public static final String ROLE_STUDENT = "student";
	public static final String ROLE_FACULTY = "faculty";

	private String role;

	@JsonProperty("Role")
	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
