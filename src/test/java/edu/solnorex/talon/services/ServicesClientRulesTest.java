/*
 * Exercises ServicesClient against the server JobTestSupport sets up: conditional GETs with etags,
 * the throttle that answers a repeated path with a made-up 304, signing in again after a 401, and
 * the 503 when no server answers. Before each test, freshServer runs and a client is taken from
 * JobTestSupport's injector; most tests then sign in through JobTestSupport. Where a test needs a
 * different collaborator, it builds a ServicesClient by hand from the injector's instances and
 * swaps only the authenticate client or the config.
 */
package edu.solnorex.talon.services;

import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.inject.Injector;

import edu.solnorex.talon.JobTestSupport;
import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.PostReadStatus;
import edu.solnorex.talon.helpers.AuthenticationHandler;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.IEncryption;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.ISharedPreferencesWrapper;
import edu.solnorex.talon.models.ICacheMetadataDb;

/**
 * The rules of ServicesClient that every job rests on, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesClientRulesTest {

	private static final String READ_STATUS_7007 = "CourseService.svc/7401/Thread/6101/Topic/6111/Post/7007/ReadStatus";

	private Injector injector;
	private IServicesClient servicesClient;

	@Before
	public void setUp() {
		JobTestSupport.freshServer();
		injector = JobTestSupport.injector();
		servicesClient = injector.getInstance(IServicesClient.class);
	}

	@Test
	public void cachingGetSendsItsEtagAndTheServersNotModifiedComesBackAs304() {
		JobTestSupport.signIn(STUDENT, STUDENT_PASSWORD);

		// The trailing 0 lets the call past the throttle window, so the repeat below really
		// reaches the server.
		ServiceResponse<Course[]> first = servicesClient.requestCachingGet("StudentService.svc/Schedule", Course[].class, 0);
		assertEquals(200, first.getStatusCode());
		assertNotNull(first.getEtag());
		assertTrue(first.getResponse().length > 0);

		// The repeat sends the etag from the first answer, and the unchanged schedule comes back
		// as 304 with no body and isModified false.
		ServiceResponse<Course[]> second = servicesClient.requestCachingGet("StudentService.svc/Schedule", Course[].class, 0);
		assertEquals(304, second.getStatusCode());
		assertFalse(second.isModified());
		assertNull(second.getResponse());
	}

	@Test
	public void withinTheThrottleWindowTheSamePathIsNotAskedAgain() {
		JobTestSupport.signIn(STUDENT, STUDENT_PASSWORD);

		ServiceResponse<PostReadStatus> unread = servicesClient.requestCachingGet(READ_STATUS_7007, PostReadStatus.class);
		assertFalse(unread.getResponse().getReadStatus());

		// The server's answer changes, but inside the minute a made-up 304 comes back without a request.
		servicesClient.requestPut(READ_STATUS_7007, PostReadStatus[].class, null, Void.class);
		ServiceResponse<PostReadStatus> throttled = servicesClient.requestCachingGet(READ_STATUS_7007, PostReadStatus.class);
		assertEquals(304, throttled.getStatusCode());

		// Passing 0 skips the throttle; after the PUT the stored etag no longer matches, so a full
		// 200 brings the new read status true.
		ServiceResponse<PostReadStatus> asked = servicesClient.requestCachingGet(READ_STATUS_7007, PostReadStatus.class, 0);
		assertEquals(200, asked.getStatusCode());
		assertTrue(asked.getResponse().getReadStatus());
	}

	@Test
	public void a401SignsInAgainWithTheStoredCredentialsAndRepeatsTheCall() {
		JobTestSupport.signIn(STUDENT, STUDENT_PASSWORD);
		ISharedPreferencesWrapper preferences = injector.getInstance(ISharedPreferencesWrapper.class);
		// A stale token makes the next call get a 401. The client must then sign in with the
		// credentials signIn stored, save the new token and repeat the call.
		preferences.putString("Token", "stale");
		preferences.commit();

		ServiceResponse<Alert[]> response = servicesClient.requestGet("StudentService.svc/Alert", Alert[].class);
		assertEquals(200, response.getStatusCode());
		assertNotEquals("stale", preferences.getString("Token", null));

		// When the server refuses the stored credentials, the first 401 and its message come back.
		injector.getInstance(ISessionHandler.class).putStoredCredentials(STUDENT, "wrong");
		// Resetting the token forces another 401, and this time the sign-in itself fails.
		preferences.putString("Token", "stale");
		preferences.commit();
		response = servicesClient.requestGet("StudentService.svc/Alert", Alert[].class);
		assertEquals(401, response.getStatusCode());
		assertEquals("The token is missing or has expired", response.getErrorMessage());
	}

	@Test
	public void a401ToTheRepeatedCallComesBackWithoutSigningInAgain() {
		JobTestSupport.signIn(STUDENT, STUDENT_PASSWORD);
		final IAuthenticateClient authenticateClient = injector.getInstance(IAuthenticateClient.class);
		final int[] signIns = { 0 };
		// The sign-in succeeds, but the server keeps refusing the call, as for a user without the rights.
		IAuthenticateClient refused = request -> {
			assertEquals("signed in again after the repeated call's 401", 1, ++signIns[0]);
			ServiceResponse<Authenticate> answer = authenticateClient.fetch(request);
			answer.getResponse().setToken("refused");
			return answer;
		};
		ISharedPreferencesWrapper preferences = injector.getInstance(ISharedPreferencesWrapper.class);
		// Built from the injector's own collaborators, so only the authenticate client differs
		// from the injected one.
		ServicesClient client = new ServicesClient(injector.getInstance(IConfig.class), preferences,
				injector.getInstance(TalonResponseErrorHandler.class), refused,
				injector.getInstance(IEncryption.class), injector.getInstance(ICacheMetadataDb.class));
		preferences.putString("Token", "stale");
		preferences.commit();

		ServiceResponse<Alert[]> response = client.requestGet("StudentService.svc/Alert", Alert[].class);
		assertEquals(401, response.getStatusCode());
		assertEquals(1, signIns[0]);
	}

	@Test
	public void a401AfterAHandedOverSignInSignsInAgainWithItsSealedCredentials() {
		// Storing the credentials and reading them back gives them in the sealed form the handler
		// takes; removeSession runs before the handler signs in with them.
		ISessionHandler session = injector.getInstance(ISessionHandler.class);
		session.putStoredCredentials(STUDENT, STUDENT_PASSWORD);
		AuthenticateEncryptedRequest handedOver = session.getStoredCredentials();
		session.removeSession();
		// as LoginActivity signs in with the credentials the sibling app hands over
		final int[] outcome = { -1 };
		// The handler reports the outcome in arg1 of a message on the main looper; waitUntil holds
		// the test until that outcome is success.
		injector.getInstance(AuthenticationHandler.class).start(handedOver, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				outcome[0] = msg.arg1;
			}
		}, 1);
		JobTestSupport.waitUntil(() -> outcome[0] == AuthenticationHandler.AUTHENTICATION_HANDLER_SUCCESS);
		ISharedPreferencesWrapper preferences = injector.getInstance(ISharedPreferencesWrapper.class);
		preferences.putString("Token", "stale");
		preferences.commit();

		// The stale token has to be recovered with the credentials left by the handler's sign-in,
		// giving 200.
		ServiceResponse<Alert[]> response = servicesClient.requestGet("StudentService.svc/Alert", Alert[].class);
		assertEquals(200, response.getStatusCode());
	}

	@Test
	public void withNoServerACallAnswers503() {
		final IConfig config = injector.getInstance(IConfig.class);
		// The proxy forwards every IConfig method to the injected config except getServiceUrl,
		// which points at a local port the test expects nothing to answer.
		IConfig nowhere = (IConfig) Proxy.newProxyInstance(IConfig.class.getClassLoader(), new Class<?>[] { IConfig.class },
				(proxy, method, args) -> method.getName().equals("getServiceUrl") ? "http://127.0.0.1:9/" : method.invoke(config, args));
		ServicesClient offline = new ServicesClient(nowhere, injector.getInstance(ISharedPreferencesWrapper.class),
				injector.getInstance(TalonResponseErrorHandler.class), injector.getInstance(IAuthenticateClient.class),
				injector.getInstance(IEncryption.class), injector.getInstance(ICacheMetadataDb.class));

		// A failed connection comes back as a 503 response carrying this message rather than as an
		// exception.
		ServiceResponse<Course[]> response = offline.requestCachingGet("StudentService.svc/Schedule", Course[].class);
		assertEquals(503, response.getStatusCode());
		assertEquals("Server is unavailable", response.getErrorMessage());
	}
}
