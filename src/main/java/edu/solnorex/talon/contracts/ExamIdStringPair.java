/*
 * Pairs an id with its display text, read from "Id" and "Text". The questions use it for their
 * choice and premise lists, and answers refer back to an entry by its id.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamIdStringPair implements Serializable {
	private static final long serialVersionUID = 2192638678080174468L;

	private long id;
	private String text;

	public ExamIdStringPair() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Text")
	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
