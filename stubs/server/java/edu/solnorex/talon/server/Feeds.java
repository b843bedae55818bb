package edu.solnorex.talon.server;

import edu.solnorex.talon.server.StandInServer.Call;
import edu.solnorex.talon.server.StandInServer.Fault;
import edu.solnorex.talon.server.StandInServer.Reply;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.JsonNode;

import static edu.solnorex.talon.server.StandInServer.millis;
import static edu.solnorex.talon.server.StandInServer.text;

/**
 * Stands in for the university's news feed (rssFeedUrl = rss/feed.xml, RSS 2.0 from the seed's "News") and
 * the JPOC journal site (jpocUrl = jpoc/: journals.json, the seed's "Journals", and each article's PDF at
 * jpoc/{Month}/{File}, a one-page PDF made from the article's title and author).
 */
class Feeds {
	private final StandInServer server;

	Feeds(StandInServer server) {
		this.server = server;
		server.on("GET", "rss/feed.xml", this::rss);
		server.on("GET", "jpoc/journals.json", call -> server.data.path("Journals"));
		server.on("GET", "jpoc/*/*", this::article);
	}

	private Object rss(Call call) {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonNode news = server.data.path("News");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		element(xml, "title", text(news, "Title"));
		element(xml, "link", text(news, "Link"));
		element(xml, "description", text(news, "Description"));
		for (JsonNode item : news.path("Items")) {
			// items dated later than now are not out yet
			if (millis(text(item, "PubDate")) > System.currentTimeMillis()) {
				continue;
			}
			xml.append("<item>\n");
			element(xml, "title", text(item, "Title"));
			element(xml, "link", text(item, "Link"));
			element(xml, "guid", text(item, "Link"));
			element(xml, "description", text(item, "Description"));
			element(xml, "pubDate", rfc822.format(new Date(millis(text(item, "PubDate")))));
			xml.append("</item>\n");
		}
		xml.append("</channel>\n</rss>\n");
		return new Reply(200, "application/rss+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void element(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append('<').append(name).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(name).append(">\n");
		}
	}

	/** The PDF of an article that one of the journals lists. */
	private Object article(Call call) {
		for (JsonNode journal : server.data.path("Journals")) {
			for (JsonNode article : journal.path("Articles")) {
				String month = text(article, "Month") == null ? "" : text(article, "Month").replace("\t", "").trim();
				if (month.equals(call.arg(0)) && call.arg(1).equals(text(article, "File"))) {
					List<String> lines = new ArrayList<>();
					lines.add(text(journal, "Date"));
					lines.add(text(article, "Title"));
					lines.add("by " + text(article, "Author"));
					lines.add(text(article, "Category"));
					return new Reply(200, "application/pdf", pdf(lines));
				}
			}
		}
		throw new Fault(404, "No such article");
	}

	/** A one-page PDF showing the lines. */
	private static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 16 Tf 72 720 Td 22 TL\n");
		for (String line : lines) {
			text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		}
		text.append("ET\n");
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			"<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int start = out.size();
		write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}
}
