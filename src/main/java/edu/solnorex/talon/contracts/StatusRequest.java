package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonProperty;

public class StatusRequest {

	private String device;
	private String version;
	private String campusName;

	public StatusRequest() { }

	public void setDevice(String device) {
		this.device = device;
	}

	@JsonProperty("Device")
	public String getDevice() {
		return device;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@JsonProperty("Version")
	public String getVersion() {
		return version;
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}

	@JsonProperty("CampusName")
	public String getCampusName() {
		return campusName;
	}
}
