/*
 * Holds a command string and its Parameter list, read from the "Command" and "Parameters" keys.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Status implements Serializable {
	private static final long serialVersionUID = -6477159623550353314L;

	/**
	 * Names three command values, but setCommand does not limit command to them, so a received
	 * command may match none.
	 */
	public static String CommandInformation = "Information";
	public static String CommandForceUpdate = "Force Update";
	public static String CommandOptionalUpdate = "Optional Update";

	private String command;
	/**
	 * Null when "Parameters" is absent, so callers must check before iterating.
	 */
	private Parameter[] parameters;

	@JsonProperty("Command")
	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	@JsonProperty("Parameters")
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	public Parameter[] getParameters() {
		return parameters;
	}
}
