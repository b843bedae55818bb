/*
 * Holds a section's questions, read from the "Questions" array into a list that the setter sorts
 * by each question's order. The screens can then walk it by index from 0 to getNumQuestions()
 * minus one.
 */
package edu.solnorex.talon.contracts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The questions of one exam section, kept in their order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamQuestions implements Serializable {
	private static final long serialVersionUID = 5204416231978331526L;

	/**
	 * Starts empty, so a body without "Questions" still gives a usable list.
	 */
	private ArrayList<ExamQuestionBase> orderedQuestions = new ArrayList<ExamQuestionBase>();

	public ExamQuestions() { }

	/**
	 * The questions are sorted by their order as they come in.
	 */
	@JsonProperty("Questions")
	public void setOrderedQuestions(List<ExamQuestionBase> questions) {
		// A fresh list is built on each call, so a second call replaces the questions rather than
		// appending, and a null array gives an empty list.
		orderedQuestions = new ArrayList<ExamQuestionBase>();
		if (questions != null)
			orderedQuestions.addAll(questions);

		// Collections.sort is stable, so questions with the same order keep their JSON order.
		// Orders 3, 1, 2 come out as 1, 2, 3.
		Collections.sort(orderedQuestions, new Comparator<ExamQuestionBase>() {
			public int compare(ExamQuestionBase lhs, ExamQuestionBase rhs) {
				return lhs.getOrder() - rhs.getOrder();
			}
		});
	}

	public List<ExamQuestionBase> getOrderedQuestions() {
		return orderedQuestions;
	}

	/**
	 * The number of questions in the list, so it always bounds the list's indexes.
	 */
	public int getNumQuestions() {
		return orderedQuestions.size();
	}
}
