/*
 * Registers route handlers on the shared StandInServer that read and change its JSON seed data in
 * place. Each handler first resolves course {c} through course(), which faults with 404 for an
 * unknown course and 403 for a non-enrollee; topic, post and exam lookups then walk down from that
 * course, through post trees recursively. Exam calls go in order: startAttempt issues a random
 * token, and questions, answer and complete require it. complete scores the answers against each
 * question's Key and writes Points into the grade item that gradebook later sums into
 * WeightedGrade. Date checks use the system clock.
 */
package edu.solnorex.talon.server;

import edu.solnorex.talon.server.StandInServer.Call;
import edu.solnorex.talon.server.StandInServer.Fault;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import static edu.solnorex.talon.server.StandInServer.iso;
import static edu.solnorex.talon.server.StandInServer.millis;
import static edu.solnorex.talon.server.StandInServer.text;

/**
 * Stands in for CourseService.svc: a course's announcements, units (hierarchy, assignments, exams,
 * guidance, week overviews, discussions), enrollees, gradebook, discussion posts with their counts and
 * read statuses, and quiz attempts. {c} is the course's LmsId; only the course's enrollees get answers.
 *
 * In the seed a course holds "Enrollees" (Id, Role, and for students LetterGradeCode and Grades), "Announcements"
 * and "Units" (Id 0 is the course home, "Common"); a unit holds Assignments, Exams (Sections of Questions, with
 * the right answer in "Key"), InstructorGuidance, WeekOverviews and Discussions (Id = thread id) with Topics,
 * whose "Posts" nest their replies under "Posts" and list who has read them in "ReadBy".
 */
class CourseService {
	private final StandInServer server;

	CourseService(StandInServer server) {
		this.server = server;
		String c = "CourseService.svc/*";
		String topic = c + "/Thread/*/Topic/*";
		String post = topic + "/Post/*";
		String exam = c + "/Exam/*";

		server.on("GET", c + "/Announcements", this::announcements);
		server.on("POST", c + "/Announcements", this::addAnnouncement);
		server.on("GET", c + "/Enrollees", this::enrollees);
		server.on("GET", c + "/Gradebook", this::gradebook);
		server.on("GET", c + "/Hierarchy", this::hierarchy);
		server.on("GET", c + "/Units/Common", call -> unitContent(call, 0));
		server.on("GET", c + "/Units/*", call -> unitContent(call, call.id(1)));
		server.on("GET", c + "/Assignments", this::assignments);
		server.on("GET", c + "/Discussions", this::discussions);

		server.on("GET", topic + "/ResponseCounts", this::topicCounts);
		server.on("GET", topic + "/Posts", call -> flatPosts(topic(call).path("Posts")));
		server.on("GET", topic + "/AllPosts", this::allPosts);
		server.on("POST", topic + "/Posts", call -> addPost(call, (ObjectNode) topic(call)));
		server.on("GET", post + "/Posts", call -> flatPosts(post(call).path("Posts")));
		server.on("POST", post + "/Posts", call -> addPost(call, post(call)));
		server.on("GET", post + "/ResponseCounts", this::postCounts);
		server.on("GET", post + "/ReadStatus", this::readStatus);
		server.on("PUT", post + "/ReadStatus", call -> markRead(call, post(call)));
		server.on("PUT", post + "/SubPost/*/ReadStatus", this::markSubPostRead);
		server.on("GET", post + "/Author", this::author);

		server.on("GET", exam + "/Attempts", this::latestAttempt);
		server.on("POST", exam + "/Attempts", this::startAttempt);
		server.on("GET", exam + "/Sections", this::sections);
		server.on("POST", exam + "/Attempt/*/Section/*/Questions", this::questions);
		server.on("PUT", exam + "/Attempt/*/Question/*", this::answer);
		server.on("POST", exam + "/Attempt/*/Complete", this::complete);
	}

	/****************************************************************************************************
	 * Course, units, people
	 ****************************************************************************************************/

	/** The course {c}, if the signed-in user is one of its enrollees. */
	private ObjectNode course(Call call) {
		for (JsonNode course : server.data.path("Courses")) {
			if (course.path("LmsId").asLong() == call.id(0)) {
				if (StandInServer.enrollment(course, call.personId()) == null) {
					throw new Fault(403, "You are not enrolled in this course");
				}
				return (ObjectNode) course;
			}
		}
		throw new Fault(404, "Course not found");
	}

	private boolean isInstructor(Call call, JsonNode course) {
		return "Instructor".equals(text(StandInServer.enrollment(course, call.personId()), "Role"));
	}

	private Object announcements(Call call) {
		long now = System.currentTimeMillis();
		ArrayNode out = server.mapper.createArrayNode();
		for (JsonNode announcement : course(call).path("Announcements")) {
			String end = text(announcement, "EndDisplayDate");
			if (millis(text(announcement, "StartDisplayDate")) <= now && (end == null || millis(end) > now)) {
				out.add(server.pick(announcement, "Id", "Title", "Body", "Author", "StartDisplayDate", "EndDisplayDate"));
			}
		}
		return out;
	}

	private Object addAnnouncement(Call call) {
		ObjectNode course = course(call);
		if (!isInstructor(call, course)) {
			throw new Fault(403, "Only the course's instructors post announcements");
		}
		String title = call.field("Title");
		String body = call.field("Body");
		if (title == null || title.trim().isEmpty() || body == null || body.trim().isEmpty()) {
			throw new Fault(400, "A title and a body are required");
		}
		ArrayNode announcements = course.has("Announcements") ? (ArrayNode) course.get("Announcements") : course.putArray("Announcements");
		ObjectNode announcement = announcements.addObject();
		announcement.put("Id", server.newId());
		announcement.put("Title", title);
		announcement.put("Body", body);
		announcement.put("Author", call.user.path("FirstName").asText() + " " + call.user.path("LastName").asText());
		announcement.put("StartDisplayDate", iso(System.currentTimeMillis()));
		announcement.putNull("EndDisplayDate");
		return server.pick(announcement, "Id", "Title", "Body", "Author", "StartDisplayDate", "EndDisplayDate");
	}

	private Object enrollees(Call call) {
		ArrayNode out = server.mapper.createArrayNode();
		for (JsonNode enrollee : course(call).path("Enrollees")) {
			ObjectNode person = server.pick(server.person(enrollee.path("Id").asLong()), "Id", "FirstName", "LastName");
			person.put("Role", text(enrollee, "Role"));
			out.add(person);
		}
		return out;
	}

	/** The signed-in student's grades; the weighted grade is the percentage of the points of the graded items. */
	private Object gradebook(Call call) {
		JsonNode grades = StandInServer.enrollment(course(call), call.personId()).path("Grades");
		double points = 0;
		double possible = 0;
		ArrayNode out = server.mapper.createArrayNode();
		for (JsonNode grade : grades) {
			if (grade.has("Points") && !grade.get("Points").isNull()) {
				points += grade.get("Points").asDouble();
				possible += grade.path("PointsPossible").asDouble();
			}
			out.add(server.pick(grade, "Id", "Title", "ParentItemId", "ParentItemTitle", "ThreadId", "ThreadTitle",
					"PointsPossible", "Points", "Comments"));
		}
		ObjectNode gradebook = server.mapper.createObjectNode();
		gradebook.put("WeightedGrade", possible > 0 ? Math.round(points * 1000 / possible) / 10.0 : 0);
		gradebook.put("Grades", out);
		return gradebook;
	}

	/** The course's units (the course home, Id 0, is not one of them) and the one whose dates hold today. */
	private Object hierarchy(Call call) {
		long now = System.currentTimeMillis();
		ObjectNode hierarchy = server.mapper.createObjectNode();
		ArrayNode units = hierarchy.putArray("Units");
		long current = 0;
		for (JsonNode unit : course(call).path("Units")) {
			if (unit.path("Id").asLong() == 0) {
				continue;
			}
			units.add(server.pick(unit, "Id", "Name"));
			// the first unit until the course starts, then the latest one begun
			if (current == 0 || millis(text(unit, "StartDate")) <= now) {
				current = unit.path("Id").asLong();
			}
		}
		hierarchy.putObject("CurrentUnit").put("CurrentUnitId", current);
		return hierarchy;
	}

	private JsonNode unit(JsonNode course, long unitId) {
		for (JsonNode unit : course.path("Units")) {
			if (unit.path("Id").asLong() == unitId) {
				return unit;
			}
		}
		// every course has a common unit; a course whose seed gives it none has an empty one
		if (unitId == 0) {
			return server.mapper.createObjectNode();
		}
		throw new Fault(404, "Unit not found");
	}

	private Object unitContent(Call call, long unitId) {
		JsonNode unit = unit(course(call), unitId);
		ObjectNode out = server.mapper.createObjectNode();
		ArrayNode assignments = out.putArray("Assignments");
		for (JsonNode assignment : unit.path("Assignments")) {
			assignments.add(server.pick(assignment, "Id", "AssignmentTitle", "Assignment", "Schedule"));
		}
		ArrayNode exams = out.putArray("Exams");
		for (JsonNode exam : unit.path("Exams")) {
			exams.add(server.pick(exam, "Id", "Title", "Description", "Schedule", "Retakeable"));
		}
		ArrayNode guidance = out.putArray("InstructorGuidance");
		for (JsonNode g : unit.path("InstructorGuidance")) {
			guidance.add(server.pick(g, "InstructorGuidance"));
		}
		ArrayNode overviews = out.putArray("WeekOverviews");
		for (JsonNode w : unit.path("WeekOverviews")) {
			overviews.add(server.pick(w, "Text"));
		}
		ArrayNode discussions = out.putArray("Discussions");
		for (JsonNode discussion : unit.path("Discussions")) {
			discussions.add(discussion(discussion));
		}
		return out;
	}

	private ObjectNode discussion(JsonNode discussion) {
		ObjectNode d = server.pick(discussion, "Id", "Title");
		ArrayNode topics = d.putArray("Topics");
		for (JsonNode topic : discussion.path("Topics")) {
			ObjectNode t = server.pick(topic, "TopicId", "TopicTitle", "Body", "Schedule");
			t.put("ThreadId", discussion.path("Id").asLong());
			t.put("ThreadTitle", text(discussion, "Title"));
			topics.add(t);
		}
		return d;
	}

	private Object assignments(Call call) {
		ArrayNode out = server.mapper.createArrayNode();
		for (JsonNode unit : course(call).path("Units")) {
			for (JsonNode assignment : unit.path("Assignments")) {
				out.add(server.pick(assignment, "Id", "AssignmentTitle", "Assignment", "Schedule"));
			}
		}
		return out;
	}

	private Object discussions(Call call) {
		ArrayNode out = server.mapper.createArrayNode();
		for (JsonNode unit : course(call).path("Units")) {
			for (JsonNode discussion : unit.path("Discussions")) {
				out.add(discussion(discussion));
			}
		}
		return out;
	}

	/****************************************************************************************************
	 * Discussions
	 ****************************************************************************************************/

	/** Topic {tp} of thread {t} of the course. */
	private JsonNode topic(Call call) {
		for (JsonNode unit : course(call).path("Units")) {
			for (JsonNode discussion : unit.path("Discussions")) {
				if (discussion.path("Id").asLong() == call.id(1)) {
					for (JsonNode topic : discussion.path("Topics")) {
						if (topic.path("TopicId").asLong() == call.id(2)) {
							return topic;
						}
					}
				}
			}
		}
		throw new Fault(404, "Topic not found");
	}

	/** Post {p} of the topic. */
	private ObjectNode post(Call call) {
		ObjectNode post = find(topic(call).path("Posts"), call.id(3));
		if (post == null) {
			throw new Fault(404, "Post not found");
		}
		return post;
	}

	private static ObjectNode find(JsonNode posts, long id) {
		for (JsonNode post : posts) {
			if (post.path("Id").asLong() == id) {
				return (ObjectNode) post;
			}
			ObjectNode found = find(post.path("Posts"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Every post in the tree, replies included. */
	private static List<JsonNode> all(JsonNode posts) {
		List<JsonNode> out = new ArrayList<>();
		for (JsonNode post : posts) {
			out.add(post);
			out.addAll(all(post.path("Posts")));
		}
		return out;
	}

	/** One's own posts count as read. */
	private static boolean isRead(JsonNode post, long personId) {
		if (post.path("AuthorId").asLong() == personId) {
			return true;
		}
		for (JsonNode reader : post.path("ReadBy")) {
			if (reader.asLong() == personId) {
				return true;
			}
		}
		return false;
	}

	private ObjectNode counts(String idName, long id, List<JsonNode> posts, long personId) {
		int unread = 0;
		int personal = 0;
		for (JsonNode post : posts) {
			if (!isRead(post, personId)) {
				unread++;
			}
			if (post.path("AuthorId").asLong() == personId) {
				personal++;
			}
		}
		ObjectNode counts = server.mapper.createObjectNode();
		counts.put(idName, id);
		counts.put("Total", posts.size());
		counts.put("Unread", unread);
		counts.put("Personal", personal);
		return counts;
	}

	private Object topicCounts(Call call) {
		return counts("TopicId", call.id(2), all(topic(call).path("Posts")), call.personId());
	}

	/** The replies under the post, at any depth. */
	private Object postCounts(Call call) {
		return counts("Id", call.id(3), all(post(call).path("Posts")), call.personId());
	}

	private ObjectNode postOut(JsonNode post) {
		return server.pick(post, "Id", "AuthorId", "PostDate", "Title", "Body");
	}

	private Object flatPosts(JsonNode posts) {
		ArrayNode out = server.mapper.createArrayNode();
		for (JsonNode post : posts) {
			out.add(postOut(post));
		}
		return out;
	}

	private ArrayNode tree(JsonNode posts) {
		ArrayNode out = server.mapper.createArrayNode();
		for (JsonNode post : posts) {
			ObjectNode p = postOut(post);
			p.put("Posts", tree(post.path("Posts")));
			out.add(p);
		}
		return out;
	}

	private Object allPosts(Call call) {
		return tree(topic(call).path("Posts"));
	}

	/** A new post under the topic or the post, by the signed-in user; answered with the new post first. */
	private Object addPost(Call call, ObjectNode parent) {
		String title = call.field("Title");
		String body = call.field("Body");
		if (title == null || title.trim().isEmpty() || body == null || body.trim().isEmpty()) {
			throw new Fault(400, "A title and a body are required");
		}
		ArrayNode posts = parent.has("Posts") ? (ArrayNode) parent.get("Posts") : parent.putArray("Posts");
		ObjectNode post = posts.addObject();
		post.put("Id", server.newId());
		post.put("AuthorId", call.personId());
		post.put("PostDate", iso(System.currentTimeMillis()));
		post.put("Title", title);
		post.put("Body", body);
		post.putArray("ReadBy");
		post.putArray("Posts");
		ArrayNode out = server.mapper.createArrayNode();
		out.add(postOut(post));
		return out;
	}

	private Object readStatus(Call call) {
		ObjectNode status = server.mapper.createObjectNode();
		status.put("Id", call.id(3));
		status.put("ReadStatus", isRead(post(call), call.personId()));
		return status;
	}

	private Object markRead(Call call, ObjectNode post) {
		if (!isRead(post, call.personId())) {
			ArrayNode readers = post.has("ReadBy") ? (ArrayNode) post.get("ReadBy") : post.putArray("ReadBy");
			readers.add(call.personId());
		}
		return null;
	}

	/** Marks reply {s} of thread root {p} read. */
	private Object markSubPostRead(Call call) {
		ObjectNode reply = find(post(call).path("Posts"), call.id(4));
		if (reply == null) {
			throw new Fault(404, "Reply not found in this thread");
		}
		return markRead(call, reply);
	}

	private Object author(Call call) {
		long authorId = post(call).path("AuthorId").asLong();
		ObjectNode author = server.pick(server.person(authorId), "FirstName", "LastName");
		author.put("AuthorId", authorId);
		return author;
	}

	/****************************************************************************************************
	 * Exams. The user's attempts are kept in the user's "Attempts": Id, ExamId, ExamToken, Start, End and
	 * Answers (question id -> answer, as the question's "Answer").
	 ****************************************************************************************************/

	private ObjectNode exam(Call call) {
		for (JsonNode unit : course(call).path("Units")) {
			for (JsonNode exam : unit.path("Exams")) {
				if (exam.path("Id").asLong() == call.id(1)) {
					return (ObjectNode) exam;
				}
			}
		}
		throw new Fault(404, "Exam not found");
	}

	private ArrayNode attempts(Call call) {
		return call.user.has("Attempts") ? (ArrayNode) call.user.get("Attempts") : call.user.putArray("Attempts");
	}

	private ObjectNode latest(Call call, long examId) {
		ObjectNode latest = null;
		for (JsonNode attempt : attempts(call)) {
			if (attempt.path("ExamId").asLong() == examId) {
				latest = (ObjectNode) attempt;
			}
		}
		return latest;
	}

	/** An unfinished attempt whose time limit has run out. */
	private static boolean isExpired(JsonNode attempt, JsonNode exam) {
		long limit = exam.path("TimeLimitMinutes").asLong();
		return text(attempt, "End") == null && limit > 0
				&& System.currentTimeMillis() > millis(text(attempt, "Start")) + limit * 60 * 1000;
	}

	private ObjectNode attemptResponse(JsonNode attempt, JsonNode exam) {
		ObjectNode response = server.mapper.createObjectNode();
		if (attempt != null) {
			ObjectNode out = response.putObject("Attempt");
			out.put("Id", attempt.path("Id").asLong());
			out.put("ExamToken", text(attempt, "ExamToken"));
			out.put("Start", text(attempt, "Start"));
			out.put("End", text(attempt, "End"));
			out.put("Expired", isExpired(attempt, exam));
			out.put("Completed", text(attempt, "End") != null);
		}
		return response;
	}

	private Object latestAttempt(Call call) {
		ObjectNode exam = exam(call);
		return attemptResponse(latest(call, exam.path("Id").asLong()), exam);
	}

	/** Resumes the open attempt, or starts one if the exam allows it. */
	private Object startAttempt(Call call) {
		ObjectNode exam = exam(call);
		String password = call.field("ExamPassword");
		if (!(text(exam, "Password") == null ? "" : text(exam, "Password")).equals(password == null ? "" : password)) {
			throw new Fault(403, "The exam password is incorrect");
		}
		ObjectNode latest = latest(call, exam.path("Id").asLong());
		if (latest != null && text(latest, "End") == null && !isExpired(latest, exam)) {
			return attemptResponse(latest, exam);
		}
		if (latest != null && !exam.path("Retakeable").asBoolean()) {
			throw new Fault(403, "This exam cannot be taken again");
		}
		ObjectNode attempt = attempts(call).addObject();
		attempt.put("Id", server.newId());
		attempt.put("ExamId", exam.path("Id").asLong());
		attempt.put("ExamToken", UUID.randomUUID().toString());
		attempt.put("Start", iso(System.currentTimeMillis()));
		attempt.putNull("End");
		attempt.putObject("Answers");
		return attemptResponse(attempt, exam);
	}

	private Object sections(Call call) {
		ObjectNode response = server.mapper.createObjectNode();
		ArrayNode sections = response.putArray("ExamSections");
		for (JsonNode section : exam(call).path("Sections")) {
			sections.add(server.pick(section, "Id"));
		}
		return response;
	}

	/** Attempt {a} of the signed-in user for the exam, if the token is its token. */
	private ObjectNode attempt(Call call, JsonNode exam, String token) {
		for (JsonNode attempt : attempts(call)) {
			if (attempt.path("Id").asLong() == call.id(2) && attempt.path("ExamId").asLong() == exam.path("Id").asLong()) {
				if (token == null || !token.equals(text(attempt, "ExamToken"))) {
					throw new Fault(403, "The exam token is not this attempt's");
				}
				return (ObjectNode) attempt;
			}
		}
		throw new Fault(404, "Attempt not found");
	}

	/** The section's questions, in order, each with the answer saved in this attempt. */
	private Object questions(Call call) {
		ObjectNode exam = exam(call);
		ObjectNode attempt = attempt(call, exam, call.field("ExamToken"));
		for (JsonNode section : exam.path("Sections")) {
			if (section.path("Id").asLong() == call.id(3)) {
				ObjectNode response = server.mapper.createObjectNode();
				ArrayNode questions = response.putObject("Questions").putArray("Questions");
				int order = 0;
				for (JsonNode question : section.path("Questions")) {
					ObjectNode q = server.pick(question, "Kind", "Id", "Text", "PointsPossible", "Choices", "Premises");
					q.put("Order", order++);
					JsonNode saved = attempt.path("Answers").get(question.path("Id").asText());
					q.put("Answer", saved == null ? server.mapper.getNodeFactory().nullNode() : saved);
					questions.add(q);
				}
				return response;
			}
		}
		throw new Fault(404, "Section not found");
	}

	private JsonNode question(JsonNode exam, long id) {
		for (JsonNode section : exam.path("Sections")) {
			for (JsonNode question : section.path("Questions")) {
				if (question.path("Id").asLong() == id) {
					return question;
				}
			}
		}
		throw new Fault(404, "Question not found");
	}

	/** Saves an answer of the question's kind into an open attempt (token in X-ExamToken). */
	private Object answer(Call call) {
		ObjectNode exam = exam(call);
		ObjectNode attempt = attempt(call, exam, call.headers.getFirst("X-ExamToken"));
		if (text(attempt, "End") != null || isExpired(attempt, exam)) {
			throw new Fault(403, "This attempt is closed");
		}
		JsonNode question = question(exam, call.id(3));
		String kind = text(question, "Kind");
		if (call.body == null || !kind.equals(call.field("Kind"))) {
			throw new Fault(400, "The answer is not of the question's kind (" + kind + ")");
		}
		JsonNode answer;
		switch (kind) {
			case "MultipleChoice":
			case "TrueFalse":
				answer = call.body.get(kind + "Answer");
				ArrayNode chosen = server.mapper.createArrayNode();
				if (answer != null) {
					chosen.add(answer);
				}
				checkChoices(question, chosen);
				break;
			case "ManyMultipleChoice":
				answer = call.body.get("ManyMultipleChoiceAnswer");
				checkChoices(question, answer);
				break;
			case "ShortEssay":
				answer = call.body.get("ShortAnswer");
				break;
			case "LongEssay":
				answer = call.body.get("EssayAnswer");
				break;
			case "FillInTheBlank":
				answer = call.body.get("FillInTheBlankAnswer");
				break;
			default:
				answer = call.body.get("MatchingAnswer");
				if (answer == null || !answer.isArray()) {
					throw new Fault(400, "No matching answer");
				}
				for (JsonNode pair : answer) {
					if (!has(question.path("Premises"), pair.path("PremiseId").asLong())
							|| !has(question.path("Choices"), pair.path("ChoiceId").asLong())) {
						throw new Fault(400, "No such premise or choice");
					}
				}
		}
		if (answer == null || answer.isNull()) {
			throw new Fault(400, "No answer");
		}
		((ObjectNode) attempt.get("Answers")).put(question.path("Id").asText(), answer);
		return null;
	}

	private static void checkChoices(JsonNode question, JsonNode ids) {
		if (ids == null || !ids.isArray()) {
			throw new Fault(400, "No answer");
		}
		for (JsonNode id : ids) {
			if (!has(question.path("Choices"), id.asLong())) {
				throw new Fault(400, "No such choice: " + id.asText());
			}
		}
	}

	private static boolean has(JsonNode pairs, long id) {
		for (JsonNode pair : pairs) {
			if (pair.path("Id").asLong() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ends the attempt and scores the answers against the keys (essays score nothing until the instructor
	 * grades them); the score goes to the exam's gradebook item (GradeId).
	 */
	private Object complete(Call call) {
		ObjectNode exam = exam(call);
		ObjectNode attempt = attempt(call, exam, call.field("ExamToken"));
		if (text(attempt, "End") != null) {
			return attemptResponse(attempt, exam);
		}
		long end = System.currentTimeMillis();
		long limit = exam.path("TimeLimitMinutes").asLong();
		if (limit > 0) {
			end = Math.min(end, millis(text(attempt, "Start")) + limit * 60 * 1000);
		}
		attempt.put("End", iso(end));

		double score = 0;
		JsonNode answers = attempt.path("Answers");
		for (JsonNode section : exam.path("Sections")) {
			for (JsonNode question : section.path("Questions")) {
				JsonNode answer = answers.get(question.path("Id").asText());
				if (answer != null && question.has("Key") && sameAnswer(question.get("Key"), answer)) {
					score += question.path("PointsPossible").asDouble();
				}
			}
		}

		String gradeId = text(exam, "GradeId");
		if (gradeId != null) {
			for (JsonNode grade : StandInServer.enrollment(course(call), call.personId()).path("Grades")) {
				if (gradeId.equals(text(grade, "Id"))) {
					((ObjectNode) grade).put("Points", score);
				}
			}
		}
		return attemptResponse(attempt, exam);
	}

	/** Choice sets and matchings compare without order, texts without case or outer spaces. */
	private static boolean sameAnswer(JsonNode key, JsonNode answer) {
		if (key.isTextual()) {
			return answer.isTextual() && key.getTextValue().trim().equalsIgnoreCase(answer.getTextValue().trim());
		}
		if (key.isArray()) {
			return answer.isArray() && set(key).equals(set(answer));
		}
		return key.asLong() == answer.asLong();
	}

	private static Set<String> set(JsonNode array) {
		Set<String> out = new HashSet<>();
		for (JsonNode element : array) {
			out.add(element.isObject() ? element.path("PremiseId").asLong() + ":" + element.path("ChoiceId").asLong() : element.asText());
		}
		return out;
	}
}
