/*
 * Downloads and parses the journal list in one step: the configured address is joined with
 * journals.json, and Jackson reads the array straight from that URL.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Journal;
import edu.solnorex.talon.helpers.IConfig;

import java.io.IOException;
import java.net.URL;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads the journal list, journals.json, next to the PDFs at the JPOC address. Nothing is stored:
 * the list goes straight to the screen.
 */
public class JPOCClient implements IJPOCClient {

  @Inject
  protected IConfig config;

  @Override
  public Journal[] FetchAndPersist() throws IOException {
    // The address is joined as plain strings, so getJPOCUrl must end with a slash: a base ending
    // in /jpoc/ reads /jpoc/journals.json. A malformed address throws MalformedURLException, which
    // is an IOException and so leaves through the declared throws.
    URL journalsUrl = new URL(config.getJPOCUrl() + "journals.json");

    return new ObjectMapper().readValue(journalsUrl, Journal[].class);
  }

}
