/*
 * Approved course read from JSON: each setter's annotation names the key it is filled from, and
 * unknown keys are skipped. Because it is Serializable, it can travel in intents and bundles.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApprovedCourse implements Serializable {
	/**
	 * Changing this makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 4925465153026649552L;

	private long id;
	private String code;
	private String name;
	private String description;

	public ApprovedCourse() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Code")
	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@JsonProperty("Name")
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
