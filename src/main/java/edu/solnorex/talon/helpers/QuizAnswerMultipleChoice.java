/*
 * Holds the index and id of the chosen multiple-choice answer; -1 in either field means nothing
 * has been selected.
 */
package edu.solnorex.talon.helpers;

public class QuizAnswerMultipleChoice {
	
	private int selectedAnswerIndex = -1;
	private int selectedAnswerId = -1;
	
	public int getSelectedAnswerIndex() {
		return selectedAnswerIndex;
	}
	public void setSelectedAnswerIndex(int index) {
		selectedAnswerIndex = index;
	}
	public int getSelectedAnswerId() {
		return selectedAnswerId;
	}
	public void setSelectedAnswerId(int id) {
		selectedAnswerId = id;
	}
	
}
