/*
 * Holds the fields every question kind shares and lets Jackson pick the subclass from the "Kind"
 * property when a question list is read. Each subclass adds its choices or text and the stored
 * answer. The type is Serializable so a question list can be kept whole, and every subclass keeps
 * its own serialVersionUID.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * A question of an exam section. The kinds are told apart by the JSON property "Kind".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "Kind")
@JsonSubTypes({
		@JsonSubTypes.Type(value = ExamQuestionMultipleChoice.class, name = "MultipleChoice"),
		@JsonSubTypes.Type(value = ExamQuestionTrueFalse.class, name = "TrueFalse"),
		@JsonSubTypes.Type(value = ExamQuestionManyMultipleChoice.class, name = "ManyMultipleChoice"),
		@JsonSubTypes.Type(value = ExamQuestionShortEssay.class, name = "ShortEssay"),
		@JsonSubTypes.Type(value = ExamQuestionLongEssay.class, name = "LongEssay"),
		@JsonSubTypes.Type(value = ExamQuestionFillInTheBlank.class, name = "FillInTheBlank"),
		@JsonSubTypes.Type(value = ExamQuestionMatching.class, name = "Matching")
})
public abstract class ExamQuestionBase implements Serializable {
	private static final long serialVersionUID = -2529773515501232846L;

	private long id;
	// The sort key that ExamQuestions uses to arrange a section's questions. It need not match the
	// question's position in the JSON array.
	private int order;
	private String text;
	// A Double rather than a double, so a question whose JSON gives no points stays null instead
	// of reading as 0.
	private Double pointsPossible;

	public ExamQuestionBase() { }

	@JsonProperty("Id")
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@JsonProperty("Order")
	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	@JsonProperty("Text")
	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@JsonProperty("PointsPossible")
	public void setPointsPossible(Double pointsPossible) {
		this.pointsPossible = pointsPossible;
	}

	public Double getPointsPossible() {
		return pointsPossible;
	}
}
