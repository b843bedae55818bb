/*
 * Article record filled from JSON by the annotated setters, skipping keys it does not know.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One JPOC article. The PDF lies at the JPOC url + month + "/" + file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Articles implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -4922487915906152242L;

	private String category;
	private String title;
	private String author;
	/**
	 * Stored exactly as the server sends it, and joined with file unchanged.
	 */
	private String month;
	/**
	 * A key missing from the JSON leaves its field null.
	 */
	private String file;

	public Articles() { }

	@JsonProperty("Category")
	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("Author")
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	@JsonProperty("Month")
	public void setMonth(String month) {
		this.month = month;
	}

	public String getMonth() {
		return month;
	}

	@JsonProperty("File")
	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}
}
