/*
 * Holds one journal read from JSON: a date, the category titles and the articles, each null when
 * absent. Being Serializable, keeping it whole needs Articles to be Serializable too.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Journal implements Serializable {
	private static final long serialVersionUID = 8540509511809545685L;

	/**
	 * Kept as the string the JSON gives; nothing here parses it.
	 */
	private String date;
	private String[] categoryTitles;
	private Articles[] articles;

	public Journal() { }

	@JsonProperty("Date")
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	@JsonProperty("CategoryTitles")
	public void setCategoryTitles(String[] categoryTitles) {
		this.categoryTitles = categoryTitles;
	}

	public String[] getCategoryTitles() {
		return categoryTitles;
	}

	@JsonProperty("Articles")
	public void setArticles(Articles[] articles) {
		this.articles = articles;
	}

	public Articles[] getArticles() {
		return articles;
	}
}
