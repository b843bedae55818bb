/*
 * Roots the answer kinds. When writing, Jackson adds a "Kind" property beside each answer's own
 * fields; when reading, it picks the subclass from that property's value. The class has no fields,
 * and each subclass carries one answer value.
 */
package edu.solnorex.talon.contracts;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * The answer to one question, sent as it is. The kinds are told apart by the JSON property "Kind",
 * with the same names as the question kinds.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "Kind")
@JsonSubTypes({
		// A new answer kind needs both a subclass and an entry here, or its "Kind" cannot be
		// written or read.
		@JsonSubTypes.Type(value = ExamAnswerMultipleChoice.class, name = "MultipleChoice"),
		@JsonSubTypes.Type(value = ExamAnswerTrueFalse.class, name = "TrueFalse"),
		@JsonSubTypes.Type(value = ExamAnswerManyMultipleChoice.class, name = "ManyMultipleChoice"),
		@JsonSubTypes.Type(value = ExamAnswerShortEssay.class, name = "ShortEssay"),
		@JsonSubTypes.Type(value = ExamAnswerLongEssay.class, name = "LongEssay"),
		@JsonSubTypes.Type(value = ExamAnswerFillInTheBlank.class, name = "FillInTheBlank"),
		@JsonSubTypes.Type(value = ExamAnswerMatching.class, name = "Matching")
})
public abstract class ExamAnswerBase {
}
