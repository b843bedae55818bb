package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Addresses of outside services handed over at sign-in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdPartyTokens implements Serializable {
	private static final long serialVersionUID = 3278232383506904365L;

	private String libraryUrl;

	public ThirdPartyTokens() { }

	@JsonProperty("LibraryUrl")
	public void setLibraryUrl(String libraryUrl) {
		this.libraryUrl = libraryUrl;
	}

	public String getLibraryUrl() {
		return libraryUrl;
	}
}
