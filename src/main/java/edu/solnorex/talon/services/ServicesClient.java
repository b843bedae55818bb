/*
 * Performs the HTTP calls of the service clients through Spring's RestTemplate and turns each
 * outcome into a ServiceResponse rather than an exception. Each request method builds JSON
 * headers, adds the stored token for StudentService and CourseService paths, and hands off to
 * exchange. On a 401, exchange signs in again with the saved credentials and repeats the call
 * once. The caching GET keeps one metadata row per path holding the last ETag and update time. A
 * call within the throttle window returns a 304 without any request; otherwise the ETag is sent as
 * If-None-Match and the row is refreshed after success.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateRequest;
import edu.solnorex.talon.contracts.CacheMetadata;
import edu.solnorex.talon.exceptions.ServiceException;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.IEncryption;
import edu.solnorex.talon.helpers.ISharedPreferencesWrapper;
import edu.solnorex.talon.models.ICacheMetadataDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import roboguice.util.Ln;

public class ServicesClient implements IServicesClient {

    private IConfig config;
    private ISharedPreferencesWrapper preferences;
    private TalonResponseErrorHandler errorHandler;
    private IAuthenticateClient authenticateClient;
    private IEncryption encryption;
    private ICacheMetadataDb cacheMetadataDb;

    @Inject
    public ServicesClient(IConfig config,
                          ISharedPreferencesWrapper preferences,
                          TalonResponseErrorHandler errorHandler,
                          IAuthenticateClient authenticateClient,
                          IEncryption encryption,
                          ICacheMetadataDb cacheMetadataDb) {

        this.config = config;
        this.preferences = preferences;
        this.errorHandler = errorHandler;
        this.authenticateClient = authenticateClient;
        this.encryption = encryption;
        this.cacheMetadataDb = cacheMetadataDb;
    }

    @Override
    public <T> ServiceResponse<T> requestGet(String path, Class<T> responseType) {

        // An uncached GET sends no ETag and never reads or writes cache metadata.
        HttpHeaders requestHeaders = getHeaders(isAuthRequired(path));
        TalonHttpEntity<?> requestEntity = new TalonHttpEntity<Object>(requestHeaders);

        return exchange(path, HttpMethod.GET, requestEntity, responseType, true);
    }

    @Override
    public <T> ServiceResponse<T> requestCachingGet(String path, Class<T> responseType) {

        // The default window is one minute, so a path updated less than a minute ago is not asked
        // again.
        return requestCachingGet(path, responseType, 1);
    }

    @Override
    public <T> ServiceResponse<T> requestCachingGet(String path, Class<T> responseType, int throttleMinutes) {

        CacheMetadata cacheMetadata = cacheMetadataDb.fetchCacheMetadata(path);
        ServiceResponse<T> response;
        HttpHeaders requestHeaders;

        if (cacheMetadata != null) {

            // The 304 made here has no body and no ETag, so callers treat it as unmodified and
            // keep their stored data.
            if (isThrottled(cacheMetadata, throttleMinutes)) {

                Ln.v("Service call throttled " + path);

                response = new ServiceResponse<>();
                response.setStatusCode(HttpStatus.NOT_MODIFIED.value());

                return response;
            }

            // With the ETag sent, the server may answer 304, which callers handle the same way as
            // a throttled call.
            requestHeaders = getHeaders(isAuthRequired(path), cacheMetadata.getEtag());
        } else {
            requestHeaders = getHeaders(isAuthRequired(path));
        }

        TalonHttpEntity<?> requestEntity = new TalonHttpEntity<Object>(requestHeaders);

        response = exchange(path, HttpMethod.GET, requestEntity, responseType, true);

        // This runs after every exchange, errors included, but updateCacheDb ignores errors, so a
        // failed call keeps the old ETag and time.
        updateCacheDb(path, cacheMetadata, response);

        return response;
    }

    @Override
    public <T, U> ServiceResponse<T> requestPost(String path, Class<U> requestType, U request, Class<T> responseType) {

        HttpHeaders requestHeaders = getHeaders(isAuthRequired(path));
        TalonHttpEntity<U> requestEntity = new TalonHttpEntity<U>(request, requestHeaders);

        return exchange(path, HttpMethod.POST, requestEntity, responseType, true);
    }

    @Override
    public <T, U> ServiceResponse<T> requestPut(String path, Class<U> requestType, U request, Class<T> responseType) {

        HttpHeaders requestHeaders = getHeaders(isAuthRequired(path));
        TalonHttpEntity<U> requestEntity = new TalonHttpEntity<U>(request, requestHeaders);

        return exchange(path, HttpMethod.PUT, requestEntity, responseType, true);
    }

    @Override
    public <T, U> ServiceResponse<T> requestPut(String path, Class<U> requestType, U request, Class<T> responseType,
                                                String headerName, String headerValue) {

        // A PUT with one header more than the usual ones, such as an exam token.
        HttpHeaders requestHeaders = getHeaders(isAuthRequired(path));
        // set replaces any value that getHeaders put under the same name.
        requestHeaders.set(headerName, headerValue);
        TalonHttpEntity<U> requestEntity = new TalonHttpEntity<U>(request, requestHeaders);

        return exchange(path, HttpMethod.PUT, requestEntity, responseType, true);
    }

    private <T, U> ServiceResponse<T> exchange(String path, HttpMethod method, TalonHttpEntity<U> requestEntity,
                                               Class<T> responseType, boolean reauthenticate) {

        ServiceResponse<T> serviceResponse = new ServiceResponse<>();
        // The base URL from config is put in front of the relative path with no separator added.
        String url = config.getServiceUrl() + path;
        // A new RestTemplate is built for each call, with its default message converters.
        RestTemplate restTemplate = new RestTemplate(true);
        // The handler needs this template's converters to read a JSON error body, so it is given
        // the template before the call and cleared afterwards.
        errorHandler.setRestTemplate(restTemplate);
        restTemplate.setErrorHandler(errorHandler);

        try {

            Ln.v("Service call to " + method + " " + url);

            ResponseEntity<T> responseEntity = restTemplate.exchange(url, method, requestEntity, responseType);
            // Non-error statuses, 304 included, reach this point, and a 304 has no body, so the
            // response stays null.
            serviceResponse.setStatusCode(responseEntity.getStatusCode().value());
            serviceResponse.setResponse(responseEntity.getBody());
            // getETag gives null when the header is missing, and updateCacheDb then stores nothing
            // for a fresh answer.
            serviceResponse.setEtag(responseEntity.getHeaders().getETag());

            Ln.v("Returned status " + serviceResponse.getStatusCode() + " with content length " +
                    responseEntity.getHeaders().getContentLength());
        } catch (ServiceException serviceException) {

            Ln.v("Service error " + serviceException.getStatusCode() + " with message " + serviceException.getMessage());

            // On 401 the stored credentials are used to get a new token. The token is saved and
            // set on the same entity before the request is repeated, once.
            if (reauthenticate && serviceException.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {

                AuthenticateRequest authenticateRequest = new AuthenticateRequest();
                // The user id and the decrypted password come from shared preferences, as empty
                // strings when they are missing.
                authenticateRequest.setUsername(preferences.getString("UserId", ""));
                authenticateRequest.setPassword(encryption.decrypt(preferences.getString("Password", "")));
                authenticateRequest.setCampusName(config.getCampusName());
                // A handed-over sign-in keeps no password, only its sealed credentials.
                if (authenticateRequest.getPassword().length() == 0) {
                    authenticateRequest.setAuthorizationCredentials(preferences.getString("AuthorizationCredentials", ""));
                }

                Ln.v("Reauth");

                ServiceResponse<Authenticate> reauthResponse = authenticateClient.fetch(authenticateRequest);

                // If signing in again fails, the original 401 is returned, not the sign-in error.
                if (!reauthResponse.isError()) {

                    preferences.putString("Token", reauthResponse.getResponse().getToken());
                    preferences.commit();

                    // The entity keeps its own changeable copy of the headers, so the new token
                    // set here replaces the old one in the repeated call.
                    requestEntity.setHeader("X-Authorization", reauthResponse.getResponse().getToken());

                    Ln.v("Recalling service");

                    // The retry runs through this same method without reauthenticating, so another
                    // 401 comes back as it is.
                    serviceResponse = exchange(path, method, requestEntity, responseType, false);

                    // This branch returns before the clearing at the end of the method, so the
                    // handler is cleared here as well.
                    errorHandler.setRestTemplate(null);

                    return serviceResponse;
                }
            }

            // Any other ServiceException becomes an error response carrying the handler's status
            // and message.
            serviceResponse.setStatusCode(serviceException.getStatusCode());
            serviceResponse.setErrorMessage(serviceException.getMessage());
        } catch (ResourceAccessException resourceAccessException) {

            Ln.v("Service client error with message " + resourceAccessException.getMessage());

            // Failures to reach the server, such as no connection or a timeout, are reported as
            // 503 with a fixed message.
            serviceResponse.setStatusCode(HttpStatus.SERVICE_UNAVAILABLE.value());
            serviceResponse.setErrorMessage("Server is unavailable");
        }

        errorHandler.setRestTemplate(null);

        return serviceResponse;
    }

    private Boolean isAuthRequired(String path) {

        Boolean authRequired = false;

        // Only these two prefixes send the token, so AuthenticateService and TalonService calls go
        // without it.
        if (path.startsWith("StudentService") || path.startsWith("CourseService"))
            authRequired = true;

        return authRequired;
    }

    private HttpHeaders getHeaders(Boolean authRequired, String etag) {

        MediaType jsonMediaType = new MediaType("application", "json");

        List<MediaType> acceptableMediaTypes = new ArrayList<>();
        acceptableMediaTypes.add(jsonMediaType);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAccept(acceptableMediaTypes);
        requestHeaders.setContentType(jsonMediaType);
        requestHeaders.set("X-ApiVersion", config.getApiVersion());

        if (authRequired) {
            // The token is read again on every call, so a token saved by a fresh sign-in is used
            // by the next request.
            String token = preferences.getString("Token", null);
            requestHeaders.set("X-Authorization", token);
        }

        if (etag != null) {
            // If-None-Match lets the server answer 304 when the resource still has this ETag.
            requestHeaders.set("If-None-Match", etag);
        }

        return requestHeaders;
    }

    private HttpHeaders getHeaders(Boolean authRequired) {

        return getHeaders(authRequired, null);
    }

    @SuppressWarnings("ResourceType")
    private boolean isThrottled(CacheMetadata cacheMetadata, int throttleMinutes) {

        Calendar c = Calendar.getInstance();
        // With a window of 1, a row updated 30 seconds ago is later than the cut-off one minute
        // back and so is throttled. A window of 0 moves the cut-off to now, so only a row stamped
        // in the future is throttled.
        c.add(Calendar.MINUTE, (0 - throttleMinutes));

        Date throttledMinutesAgo = c.getTime();
        return cacheMetadata.getUpdated().after(throttledMinutesAgo);
    }

    private <T> void updateCacheDb(String path, CacheMetadata cacheMetadata, ServiceResponse<T> response) {

        if (!response.isError()) {

            // On a 304 the ETag still holds, so only the time is refreshed, which restarts the
            // throttle window.
            if (response.getStatusCode() == HttpStatus.NOT_MODIFIED.value()) {

                cacheMetadata.setUpdated(Calendar.getInstance().getTime());

                cacheMetadataDb.updateCacheMetadata(cacheMetadata);
            } else if (response.getEtag() != null) {

                if (cacheMetadata == null) {

                    CacheMetadata newCacheMetadata = new CacheMetadata();
                    newCacheMetadata.setKey(path);
                    newCacheMetadata.setEtag(response.getEtag());
                    newCacheMetadata.setUpdated(Calendar.getInstance().getTime());

                    cacheMetadataDb.addCacheMetadata(newCacheMetadata);
                } else {

                    cacheMetadata.setEtag(response.getEtag());
                    cacheMetadata.setUpdated(Calendar.getInstance().getTime());

                    cacheMetadataDb.updateCacheMetadata(cacheMetadata);
                }
            }
        }
    }

}
