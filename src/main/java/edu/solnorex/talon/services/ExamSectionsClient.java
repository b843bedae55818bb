/*
 * Fetches an exam's sections and writes the requested exam id into every section before returning
 * the response, so each section says which exam it belongs to. The sections are not stored here;
 * the change is made on the objects inside the returned response.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.ExamSection;
import edu.solnorex.talon.contracts.ExamSectionsResponse;

public class ExamSectionsClient implements IExamSectionsClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<ExamSectionsResponse> fetchSections(long courseId, long examId) {

        final String url = "CourseService.svc/" + courseId + "/Exam/" + examId + "/Sections";

        ServiceResponse<ExamSectionsResponse> response = servicesClient.requestGet(url, ExamSectionsResponse.class);

        // The server does not repeat the exam id in each section, so it is set from the path.
        if (response.hasData()) {
            for (ExamSection section : response.getResponse().getExamSections()) {
                section.setExamId(examId);
            }
        }

        return response;
    }
}
