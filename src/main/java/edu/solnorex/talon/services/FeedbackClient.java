/*
 * Posts the user's feedback text to the student service as a JSON string body and returns the
 * empty response.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

public class FeedbackClient implements IFeedbackClient {

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<Void> postFeedback(String feedback) {

    final String url = "StudentService.svc/Feedback";

    // A String body is written as it is, not as JSON, so the text is made a JSON string here.
    // Non-ASCII characters are escaped because the text is sent without a charset.
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
    String body;
    try {
      body = mapper.writeValueAsString(feedback);
    } catch (IOException e) {
      // postFeedback declares no checked exception, so an IOException is wrapped in an unchecked
      // one.
      throw new IllegalStateException(e);
    }

    return servicesClient.requestPost(url, String.class, body, Void.class);
  }

}
