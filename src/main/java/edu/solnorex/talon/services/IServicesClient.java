/*
 * Declares the HTTP calls the service clients are built on: a plain GET, a caching GET with an
 * optional throttle, POST and PUT with a request class and a response type, and a PUT that adds
 * one header. Each call returns a ServiceResponse wrapping the typed reply.
 */
package edu.solnorex.talon.services;

public interface IServicesClient {

  <T> ServiceResponse<T> requestGet(String url, Class<T> clazz);

  <T> ServiceResponse<T> requestCachingGet(String url, Class<T> clazz);

  <T> ServiceResponse<T> requestCachingGet(String url, Class<T> clazz, int throttleMinutes);

  <T, U> ServiceResponse<T> requestPost(String url, Class<U> requestClass, U objectToPost, Class<T> responseType);

  <T, U> ServiceResponse<T> requestPut(String url, Class<U> requestClass, U objectToPut, Class<T> responseType);

  <T, U> ServiceResponse<T> requestPut(String url, Class<U> requestClass, U objectToPut, Class<T> responseType,
                                       String headerName, String headerValue);
}
