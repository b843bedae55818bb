/*
 * Carries the outcome of one service call: the HTTP status, the decoded body, an error message and
 * the ETag. The checks depend on the status alone, and a status never set stays 0, which counts as
 * an error.
 */
package edu.solnorex.talon.services;

public class ServiceResponse<T> {

    private int statusCode;
    private T response;
    private String errorMessage;
    private String etag;

    public void setResponse(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }

    public Boolean isModified() {

        // 304 is returned when call is cached using Etags
        return statusCode == 304 ? false : true;
    }

    public Boolean hasData() {

        // A 204, or a missing body as after any error or a throttled call, reports no data.
        return statusCode == 204 ? false : response == null ? false : true;
    }

    public Boolean isError() {

        // Only 200, 201, 202, 204 and 304 count as success, so any other code, such as 203 or 0,
        // is an error.
        return statusCode != 200 && statusCode != 201 && statusCode != 202 && statusCode != 204 &&
                statusCode != 304 ? true : false;
    }

    public Boolean isClientError() {

        return statusCode >= 400 && statusCode <= 499 ? true : false;
    }

    public Boolean isServerError() {

        return statusCode >= 500 && statusCode <= 599 ? true : false;
    }

}
