package edu.solnorex.talon.services;

import com.google.inject.Inject;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.exceptions.NewsReadingException;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.models.IAlertsDb;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

/**
 * Reads the RSS feed at the configured URL and stores each entry as a "news" alert.
 */
public class NewsClient implements INewsClient {

  @Inject
  protected IAlertsDb alertsStorage;

  @Inject
  protected IConfig config;

  @Override
  public void FetchAndPersist() throws NewsReadingException {
    // Any exception, from a malformed URL to a parse failure, is replaced by a
    // NewsReadingException that does not carry the cause. The reader is closed either way.
    XmlReader reader = null;
    try {
      URL feedUrl = new URL(config.getRssFeedUrl());

      reader = new XmlReader(feedUrl);

      SyndFeed feed = new SyndFeedInput().build(reader);
      // A feed that was read replaces the stored news, so each entry shows once.
      alertsStorage.clear("news");
      // The feed returns a raw list, hence the cast to SyndEntry.
      for (Iterator<?> i = feed.getEntries().iterator(); i.hasNext();) {

        SyndEntry entry = (SyndEntry) i.next();

        Alert news = new Alert();
        news.setCategory("news");
        news.setStatusId(1);
        news.setSubject(entry.getTitle());
        news.setUrl(entry.getUri());
        news.setMessage(entry.getDescription().getValue());

        alertsStorage.addAlert(news);
      }

      reader.close();

    } catch (Exception e) {
      throw new NewsReadingException();
    } finally {
      try {
        if (reader != null) reader.close();
      } catch (IOException e) {
      }
    }

  }
}
