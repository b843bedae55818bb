package edu.solnorex.talon.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

/**
 * Stands in for the Talon services host: AuthenticateService.svc, TalonService.svc and StudentService.svc
 * here, CourseService.svc in CourseService, the news feed and the JPOC journal in Feeds. It listens on
 * 127.0.0.1:18080, takes its data from stubs/server/seed.json and keeps them in memory; reset() starts
 * afresh from the seed. Tokens are checked on StudentService and CourseService paths (401 when missing or
 * stale), every GET carries an ETag and an If-None-Match that matches it is answered 304.
 *
 * Dates in the seed are written "@-17d" or "@+3d 23:59" (days from today, UTC, and a time of day) and are
 * turned into "yyyy-MM-dd HH:mm:ss'Z'" on loading, so current courses stay current on any day.
 */
public class StandInServer {
	public static final int PORT = 18080;

	/** A token not used for this long is stale. */
	static final long TOKEN_LIFETIME = 60L * 60 * 1000;

	private static final Pattern SEED_DATE = Pattern.compile("@([+-]?\\d+)d(?: (\\d{1,2}):(\\d{2}))?");

	private static StandInServer started;

	final ObjectMapper mapper = new ObjectMapper();
	private final File seedFile;
	private final PrivateKey key;
	private final List<Route> routes = new ArrayList<>();

	/** The whole state: the seed as loaded, changed by what the app sends. */
	ObjectNode data;
	private Map<String, Session> sessions;
	private long lastId;

	public StandInServer(File seedFile) throws Exception {
		this.seedFile = seedFile;
		String keyText = new String(Files.readAllBytes(new File(seedFile.getParentFile(), "authorization-key.txt").toPath()),
				StandardCharsets.US_ASCII);
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keyText.trim())));

		on("POST", "AuthenticateService.svc/Authenticate", this::authenticate);
		on("GET", "AuthenticateService.svc/Role/*", this::role);
		on("POST", "AuthenticateService.svc/ResetStudentPassword", this::resetStudentPassword);
		on("POST", "AuthenticateService.svc/ResetFacultyPassword", this::resetFacultyPassword);
		on("POST", "TalonService.svc/Status", this::status);
		on("GET", "StudentService.svc/Notification", this::notification);
		on("PUT", "StudentService.svc/Notification/*", this::delayNotification);
		on("GET", "StudentService.svc/Alert", this::alerts);
		on("PUT", "StudentService.svc/Alert/*/Acknowledge", this::acknowledgeAlert);
		on("GET", "StudentService.svc/Schedule", this::schedule);
		on("GET", "StudentService.svc/Contact", this::contacts);
		on("GET", "StudentService.svc/Calendar", this::calendar);
		on("POST", "StudentService.svc/Feedback", this::feedback);
		new CourseService(this);
		new Feeds(this);

		reset();
	}

	/**
	 * Starts the server on 127.0.0.1:18080 the first time it is called in this JVM and returns it; later
	 * calls return the same server. The seed is read from stubs/server/seed.json under the working directory.
	 */
	public static synchronized StandInServer startOnce() {
		if (started == null) {
			try {
				StandInServer server = new StandInServer(new File("stubs/server/seed.json"));
				// started from a daemon thread, the server's own threads are daemons and the test JVM can end
				Exception[] failure = new Exception[1];
				Thread starter = new Thread(() -> {
					try {
						server.start(PORT);
					} catch (IOException e) {
						failure[0] = e;
					}
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
				if (failure[0] != null) {
					throw failure[0];
				}
				started = server;
			} catch (Exception e) {
				throw new IllegalStateException("The stand-in server did not start", e);
			}
		}
		return started;
	}

	/**
	 * Drops every change and every token, and loads the seed afresh.
	 */
	public synchronized void reset() {
		try {
			data = (ObjectNode) mapper.readTree(seedFile);
		} catch (IOException e) {
			throw new IllegalStateException("Unreadable seed " + seedFile, e);
		}
		shiftDates(data);
		sessions = new HashMap<>();
		lastId = 900000;
	}

	/** The state as it is now, for a test to change (for instance to add a status message). */
	public synchronized ObjectNode data() {
		return data;
	}

	public void start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * By hand, from the project directory: java -cp ... edu.solnorex.talon.server.StandInServer [seed.json]
	 */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server/seed.json"));
		server.start(PORT);
		System.out.println("Talon stand-in server on http://127.0.0.1:" + PORT + "/ (Ctrl-C ends it)");
	}

	/****************************************************************************************************
	 * HTTP
	 ****************************************************************************************************/

	interface Handler {
		/** A JsonNode is answered 200 as JSON, a Reply as it is, null with 204. */
		Object answer(Call call) throws Exception;
	}

	private static final class Route {
		final String method;
		final String[] pattern;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern.split("/");
			this.handler = handler;
		}
	}

	static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** Ends a call with an error status and {"Message": ...}. */
	static final class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fault(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static final class Call {
		final List<String> args = new ArrayList<>();
		final Headers headers;
		final JsonNode body;
		/** The signed-in user, on StudentService and CourseService paths. */
		ObjectNode user;

		Call(Headers headers, JsonNode body) {
			this.headers = headers;
			this.body = body;
		}

		String arg(int i) {
			return args.get(i);
		}

		long id(int i) {
			try {
				return Long.parseLong(args.get(i));
			} catch (NumberFormatException e) {
				throw new Fault(404, "Not found: " + args.get(i));
			}
		}

		String field(String name) {
			return body == null ? null : text(body, name);
		}

		long personId() {
			return user.path("Id").asLong();
		}
	}

	private static final class Session {
		final String userId;
		long lastUsed;

		Session(String userId) {
			this.userId = userId;
			this.lastUsed = System.currentTimeMillis();
		}
	}

	void on(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, handler));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		Reply reply;
		try {
			byte[] in = exchange.getRequestBody().readAllBytes();
			synchronized (this) {
				reply = dispatch(method, exchange.getRequestURI().getRawPath(), exchange.getRequestHeaders(), in);
			}
		} catch (Fault fault) {
			reply = error(fault.status, fault.getMessage());
		} catch (Exception e) {
			reply = error(500, String.valueOf(e));
		}

		Headers out = exchange.getResponseHeaders();
		if ("GET".equals(method) && reply.status == 200) {
			String etag = etag(reply.body);
			out.set("ETag", etag);
			if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				reply = new Reply(304, null, new byte[0]);
			}
		}
		if (reply.contentType != null) {
			out.set("Content-Type", reply.contentType);
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply.body);
			}
		}
		exchange.close();
	}

	private Reply dispatch(String method, String rawPath, Headers headers, byte[] in) throws Exception {
		String[] segments = rawPath.replaceAll("^/+", "").split("/");
		for (int i = 0; i < segments.length; i++) {
			segments[i] = URLDecoder.decode(segments[i], StandardCharsets.UTF_8);
		}

		boolean pathKnown = false;
		for (Route route : routes) {
			if (route.pattern.length != segments.length) {
				continue;
			}
			List<String> args = new ArrayList<>();
			boolean match = true;
			for (int i = 0; i < segments.length && match; i++) {
				if (route.pattern[i].equals("*")) {
					args.add(segments[i]);
				} else {
					match = route.pattern[i].equalsIgnoreCase(segments[i]);
				}
			}
			if (!match) {
				continue;
			}
			pathKnown = true;
			if (!route.method.equals(method)) {
				continue;
			}

			JsonNode body = null;
			if (in.length > 0) {
				try {
					body = mapper.readTree(in);
				} catch (IOException e) {
					throw new Fault(400, "The body is not JSON");
				}
			}
			Call call = new Call(headers, body);
			call.args.addAll(args);
			if (route.pattern[0].startsWith("StudentService") || route.pattern[0].startsWith("CourseService")) {
				call.user = signedIn(headers.getFirst("X-Authorization"));
			}
			return toReply(route.handler.answer(call));
		}
		throw new Fault(pathKnown ? 405 : 404, "No such service: " + method + " " + rawPath);
	}

	private Reply toReply(Object answer) throws IOException {
		if (answer == null) {
			return new Reply(204, null, new byte[0]);
		}
		if (answer instanceof Reply) {
			return (Reply) answer;
		}
		return new Reply(200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
	}

	private Reply error(int status, String message) {
		ObjectNode error = mapper.createObjectNode();
		error.put("Message", message);
		try {
			return new Reply(status, "application/json; charset=utf-8", mapper.writeValueAsBytes(error));
		} catch (IOException e) {
			return new Reply(status, null, new byte[0]);
		}
	}

	private static String etag(byte[] body) {
		try {
			StringBuilder sb = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
				sb.append(String.format("%02x", b));
			}
			return sb.append('"').toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/****************************************************************************************************
	 * Users and tokens
	 ****************************************************************************************************/

	private ObjectNode signedIn(String token) {
		Session session = token == null ? null : sessions.get(token);
		long now = System.currentTimeMillis();
		if (session == null || now - session.lastUsed > TOKEN_LIFETIME) {
			if (session != null) {
				sessions.remove(token);
			}
			throw new Fault(401, "The token is missing or has expired");
		}
		session.lastUsed = now;
		return user(session.userId);
	}

	ObjectNode user(String userId) {
		for (JsonNode user : data.path("Users")) {
			if (userId != null && user.path("UserId").asText().equalsIgnoreCase(userId.trim())) {
				return (ObjectNode) user;
			}
		}
		return null;
	}

	/** A user or one of the other people of the seed, by person id. */
	ObjectNode person(long id) {
		for (String list : new String[] { "Users", "People" }) {
			for (JsonNode person : data.path(list)) {
				if (person.path("Id").asLong() == id) {
					return (ObjectNode) person;
				}
			}
		}
		return null;
	}

	private Object authenticate(Call call) throws Exception {
		String userId = call.field("Username");
		String password = call.field("Password");
		String credentials = call.field("AuthorizationCredentials");
		if (credentials != null && !credentials.isEmpty()) {
			String plain = decryptCredentials(credentials);
			int newline = plain == null ? -1 : plain.indexOf('\n');
			if (newline < 0) {
				throw new Fault(403, "The user id or password is incorrect");
			}
			userId = plain.substring(0, newline);
			password = plain.substring(newline + 1);
		}

		ObjectNode user = user(userId);
		if (user == null || password == null || !password.equals(user.path("Password").asText())) {
			throw new Fault(403, "The user id or password is incorrect");
		}

		String token = UUID.randomUUID().toString();
		sessions.put(token, new Session(user.path("UserId").asText()));

		ObjectNode profile = pick(user, "Id", "FirstName", "LastName", "Role", "LmsId", "EmailAddress", "GraduationDate",
				"GradePointAverage", "Program", "Major", "Biography", "Credits", "ThirdPartyTokens");
		profile.put("Username", user.path("UserId").asText());
		profile.put("Token", token);
		profile.put("ApprovedCourses", user.has("ApprovedCourses") ? user.get("ApprovedCourses") : mapper.createArrayNode());
		return profile;
	}

	private String decryptCredentials(String hex) {
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Object role(Call call) {
		ObjectNode user = user(call.arg(0));
		if (user == null) {
			throw new Fault(404, "User not found");
		}
		return pick(user, "Role");
	}

	private Object resetStudentPassword(Call call) {
		ObjectNode user = resetUser(call, "student");
		String dateOfBirth = call.field("DateOfBirth");
		if (!user.path("SocialSecurityNumberLastFour").asText().equals(call.field("SocialSecurityNumberLastFour"))
				|| !sameDay(user.path("DateOfBirth").asText(), dateOfBirth)) {
			throw new Fault(403, "The information given does not match our records");
		}
		return changePassword(user, call.field("NewPassword"));
	}

	private Object resetFacultyPassword(Call call) {
		ObjectNode user = resetUser(call, "faculty");
		String email = call.field("AlternateEmailAddress");
		if (email == null || !email.trim().equalsIgnoreCase(user.path("AlternateEmailAddress").asText())) {
			throw new Fault(403, "The information given does not match our records");
		}
		return changePassword(user, call.field("NewPassword"));
	}

	private ObjectNode resetUser(Call call, String role) {
		ObjectNode user = user(call.field("Username"));
		if (user == null) {
			throw new Fault(404, "User not found");
		}
		if (!role.equals(user.path("Role").asText())) {
			throw new Fault(403, "This reset is not for this user");
		}
		return user;
	}

	private Object changePassword(ObjectNode user, String newPassword) {
		if (newPassword == null || newPassword.isEmpty()) {
			throw new Fault(400, "A new password is required");
		}
		user.put("Password", newPassword);
		// the old password's tokens end with it
		sessions.values().removeIf(s -> s.userId.equalsIgnoreCase(user.path("UserId").asText()));
		return null;
	}

	/** Dates of birth as the app sends them: MM/dd/yyyy. */
	private static boolean sameDay(String expected, String given) {
		if (given == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		format.setLenient(false);
		try {
			return format.parse(expected.trim()).equals(format.parse(given.trim()));
		} catch (ParseException e) {
			return false;
		}
	}

	/****************************************************************************************************
	 * TalonService and StudentService
	 ****************************************************************************************************/

	/** The status messages for the app's device and version: those whose MaxVersion the version does not pass. */
	private Object status(Call call) {
		String device = call.field("Device");
		String version = call.field("Version");
		ArrayNode statuses = mapper.createArrayNode();
		for (JsonNode status : data.path("StatusMessages")) {
			String forDevice = text(status, "Device");
			String maxVersion = text(status, "MaxVersion");
			if (forDevice != null && !forDevice.equalsIgnoreCase(device)) {
				continue;
			}
			if (maxVersion != null && (version == null || compareVersions(version, maxVersion) > 0)) {
				continue;
			}
			statuses.add(pick(status, "Command", "Parameters"));
		}
		return statuses;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseIntOr(x[i]) : 0;
			int q = i < y.length ? parseIntOr(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int parseIntOr(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The user's survey, unless it is put off (NextAttempt later than now) or done. */
	private Object notification(Call call) {
		JsonNode notification = call.user.get("Notification");
		if (notification == null || notification.isNull()
				|| millis(text(notification, "NextAttempt")) > System.currentTimeMillis()) {
			return null;
		}
		return pick(notification, "Id", "Message", "Url", "NextAttemptHours");
	}

	private Object delayNotification(Call call) {
		JsonNode found = call.user.get("Notification");
		if (found == null || !found.isObject() || found.path("Id").asLong() != call.id(0)) {
			throw new Fault(404, "Notification not found");
		}
		ObjectNode notification = (ObjectNode) found;
		if (!"DELAY".equalsIgnoreCase(call.field("Status"))) {
			throw new Fault(400, "Only DELAY is a status");
		}
		long hours = call.body.get("NextAttemptHours").asLong();
		notification.put("NextAttempt", iso(System.currentTimeMillis() + hours * 3600 * 1000));
		return null;
	}

	private Object alerts(Call call) {
		ArrayNode alerts = mapper.createArrayNode();
		for (JsonNode alert : call.user.path("Alerts")) {
			if (millis(text(alert, "PostDate")) <= System.currentTimeMillis()) {
				alerts.add(pick(alert, "Id", "Subject", "Message", "StatusId", "PostDate", "StatusDate", "url"));
			}
		}
		return alerts;
	}

	private Object acknowledgeAlert(Call call) {
		for (JsonNode alert : call.user.path("Alerts")) {
			if (alert.path("Id").asLong() == call.id(0)) {
				((ObjectNode) alert).put("StatusId", 2);
				((ObjectNode) alert).put("StatusDate", iso(System.currentTimeMillis()));
				return null;
			}
		}
		throw new Fault(404, "Alert not found");
	}

	/** The user's courses, as student or instructor, each in its category for today. */
	private Object schedule(Call call) {
		ArrayNode courses = mapper.createArrayNode();
		for (JsonNode course : data.path("Courses")) {
			JsonNode enrollment = enrollment(course, call.personId());
			if (enrollment == null) {
				continue;
			}
			ObjectNode out = pick(course, "Id", "Code", "Name", "LmsId", "LmsTypeId", "Description", "SectionId", "Section",
					"Status", "StartDate", "EndDate", "ExpectedEndDate");
			out.put("Category", category(course));
			if (enrollment.has("LetterGradeCode")) {
				out.put("LetterGradeCode", enrollment.get("LetterGradeCode"));
			}
			ArrayNode instructors = out.putArray("CourseInstructors");
			for (JsonNode enrollee : course.path("Enrollees")) {
				if ("Instructor".equals(text(enrollee, "Role"))) {
					ObjectNode person = person(enrollee.path("Id").asLong());
					ObjectNode instructor = pick(person, "Id", "FirstName", "LastName", "EmailAddress", "PhoneNumber", "PhoneExtension");
					instructor.put("Type", text(enrollee, "Type"));
					instructors.add(instructor);
				}
			}
			courses.add(out);
		}
		return courses;
	}

	static String category(JsonNode course) {
		long now = System.currentTimeMillis();
		String end = text(course, "EndDate") != null ? text(course, "EndDate") : text(course, "ExpectedEndDate");
		if (millis(text(course, "StartDate")) > now) {
			return "future";
		}
		if (end != null && millis(end) < now) {
			return "previous";
		}
		return "current";
	}

	/** The person's entry in the course's Enrollees, or null. */
	static JsonNode enrollment(JsonNode course, long personId) {
		for (JsonNode enrollee : course.path("Enrollees")) {
			if (enrollee.path("Id").asLong() == personId) {
				return enrollee;
			}
		}
		return null;
	}

	private Object contacts(Call call) {
		ArrayNode contacts = mapper.createArrayNode();
		for (JsonNode contact : call.user.path("Contacts")) {
			ObjectNode out = pick(contact, "Id", "FirstName", "LastName", "EmailAddress", "Type");
			out.put("PhoneNumbers", contact.has("PhoneNumbers") ? contact.get("PhoneNumbers") : mapper.createArrayNode());
			contacts.add(out);
		}
		return contacts;
	}

	/**
	 * The dates of the user's courses: each course's start and end, and the due dates of its assignments,
	 * exams and discussion topics.
	 */
	private Object calendar(Call call) {
		ArrayNode items = mapper.createArrayNode();
		for (JsonNode course : data.path("Courses")) {
			if (enrollment(course, call.personId()) == null) {
				continue;
			}
			long lmsId = course.path("LmsId").asLong();
			String name = text(course, "Name");
			calendarItem(items, lmsId, "COURSE", "START", lmsId, name, text(course, "StartDate"));
			calendarItem(items, lmsId, "COURSE", "END", lmsId, name, text(course, "EndDate"));
			for (JsonNode unit : course.path("Units")) {
				for (JsonNode assignment : unit.path("Assignments")) {
					calendarItem(items, lmsId, "ASSIGNMENT", "END", assignment.path("Id").asLong(), text(assignment, "AssignmentTitle"),
							text(assignment.path("Schedule"), "DueDate"));
				}
				for (JsonNode exam : unit.path("Exams")) {
					calendarItem(items, lmsId, "EXAM", "END", exam.path("Id").asLong(), text(exam, "Title"),
							text(exam.path("Schedule"), "DueDate"));
				}
				for (JsonNode discussion : unit.path("Discussions")) {
					for (JsonNode topic : discussion.path("Topics")) {
						calendarItem(items, lmsId, "DISCUSSION", "END", discussion.path("Id").asLong(), text(topic, "TopicTitle"),
								text(topic.path("Schedule"), "DueDate"));
					}
				}
			}
		}
		return items;
	}

	private void calendarItem(ArrayNode items, long courseId, String itemType, String dateType, long itemId, String title, String date) {
		if (date == null) {
			return;
		}
		ObjectNode item = items.addObject();
		item.put("CourseId", courseId);
		item.put("ItemType", itemType);
		item.put("DateType", dateType);
		item.put("ItemId", itemId);
		item.put("Title", title);
		item.put("DateUnix", millis(date));
	}

	/** The body is the text as a JSON string; it is kept with the user. */
	private Object feedback(Call call) {
		if (call.body == null || !call.body.isTextual() || call.body.getTextValue().trim().isEmpty()) {
			throw new Fault(400, "The feedback is empty");
		}
		ArrayNode kept = call.user.has("Feedback") ? (ArrayNode) call.user.get("Feedback") : call.user.putArray("Feedback");
		ObjectNode entry = kept.addObject();
		entry.put("Text", call.body.getTextValue());
		entry.put("Date", iso(System.currentTimeMillis()));
		return null;
	}

	/****************************************************************************************************
	 * Helpers
	 ****************************************************************************************************/

	long newId() {
		return ++lastId;
	}

	/** The named fields of source that are present, copied into a new object. */
	ObjectNode pick(JsonNode source, String... fields) {
		ObjectNode out = mapper.createObjectNode();
		for (String field : fields) {
			if (source != null && source.has(field)) {
				out.put(field, source.get(field));
			}
		}
		return out;
	}

	/** The field as text, or null when it is missing or null. */
	static String text(JsonNode node, String field) {
		JsonNode value = node == null ? null : node.get(field);
		return value == null || value.isNull() ? null : value.asText();
	}

	private static SimpleDateFormat isoFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	static String iso(long millis) {
		return isoFormat().format(new Date(millis));
	}

	/** Milliseconds of an ISO date; 0 for none. */
	static long millis(String iso) {
		if (iso == null) {
			return 0;
		}
		try {
			return isoFormat().parse(iso).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Replaces every "@<days>d[ HH:mm]" string of the seed with that date. */
	private void shiftDates(JsonNode node) {
		if (node.isObject()) {
			Iterator<Map.Entry<String, JsonNode>> fields = node.getFields();
			List<String> names = new ArrayList<>();
			while (fields.hasNext()) {
				names.add(fields.next().getKey());
			}
			for (String name : names) {
				JsonNode value = node.get(name);
				if (value.isTextual()) {
					String date = seedDate(value.getTextValue());
					if (date != null) {
						((ObjectNode) node).put(name, date);
					}
				} else {
					shiftDates(value);
				}
			}
		} else if (node.isArray()) {
			for (int i = 0; i < node.size(); i++) {
				JsonNode value = node.get(i);
				if (value.isTextual()) {
					String date = seedDate(value.getTextValue());
					if (date != null) {
						((ArrayNode) node).set(i, TextNode.valueOf(date));
					}
				} else {
					shiftDates(value);
				}
			}
		}
	}

	private static String seedDate(String text) {
		Matcher m = SEED_DATE.matcher(text);
		if (!m.matches()) {
			return null;
		}
		long day = 24L * 3600 * 1000;
		long today = System.currentTimeMillis() / day * day;
		long time = m.group(2) == null ? 0 : (Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 60 * 1000;
		return iso(today + Long.parseLong(m.group(1).replace("+", "")) * day + time);
	}
}
