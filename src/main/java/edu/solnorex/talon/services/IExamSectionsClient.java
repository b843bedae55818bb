/*
 * Only courseId and examId are needed; all sections come in one ExamSectionsResponse.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.ExamSectionsResponse;

/**
 * The sections of one exam, each stamped with the exam's id.
 */
public interface IExamSectionsClient {

    ServiceResponse<ExamSectionsResponse> fetchSections(long courseId, long examId);
}
