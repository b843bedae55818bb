package edu.solnorex.talon.services;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

public class TalonHttpEntity<T> extends HttpEntity<T> {

    /**
     * The only copy setHeader changes; the base class keeps its own headers untouched.
     */
    private final HttpHeaders myHeaders = new HttpHeaders();

    // HttpEntity does not allow modifying headers after construction, so
    // we are duplicating the headers and marking them as being able to be changed

    public TalonHttpEntity(MultiValueMap<String, String> headers) {

        super(headers);
        myHeaders.putAll(headers);
    }

    public TalonHttpEntity(T request, MultiValueMap<String, String> headers) {

        super(request, headers);
        myHeaders.putAll(headers);
    }

    public void setHeader(String headerName, String headerValue) {

        myHeaders.set(headerName, headerValue);
    }

    @Override
    public HttpHeaders getHeaders() {

        return myHeaders;
    }
}
