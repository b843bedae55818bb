/*
 * Turns each HTTP error answer that RestTemplate hands over into a ServiceException with the
 * status code and, for some codes, the message from a JSON error body. ServicesClient gives it the
 * current RestTemplate before each call so the body can be read with that template's converters,
 * and catches the exception to build its error response.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Error;
import edu.solnorex.talon.exceptions.ServiceException;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpMessageConverterExtractor;
import org.springframework.web.client.RestTemplate;

public class TalonResponseErrorHandler extends DefaultResponseErrorHandler {

    protected RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    private String getErrorMessage(ClientHttpResponse response) throws IOException {

        String message;
        MediaType jsonMediaType = new MediaType("application", "json");

        // Only a body whose content subtype is json is parsed; a null response or any other type
        // gives an empty message.
        if (response != null && response.getHeaders().getContentType() != null &&
                response.getHeaders().getContentType().getSubtype().equals(jsonMediaType.getSubtype())) {

            HttpMessageConverterExtractor<Error> errorExtractor = new HttpMessageConverterExtractor<>(
                    Error.class, restTemplate.getMessageConverters());
            Error error = errorExtractor.extractData(response);

            message = error.getMessage();
        } else {
            message = "";
        }

        return message;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {

        HttpStatus statusCode = response.getStatusCode();

        switch (statusCode) {
            case UNAUTHORIZED:
            case BAD_REQUEST:
            case FORBIDDEN:
            case NOT_FOUND:
            case INTERNAL_SERVER_ERROR:
            case SERVICE_UNAVAILABLE:
                throw new ServiceException(statusCode.value(), getErrorMessage(response));
            default:
                // Other codes, such as 409 or 502, keep their code but get an empty message,
                // because passing null skips the body.
                throw new ServiceException(statusCode.value(), getErrorMessage(null));
        }
    }
}
