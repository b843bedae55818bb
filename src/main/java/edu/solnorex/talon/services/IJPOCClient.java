/*
 * Unlike the other clients, it returns the parsed array itself rather than a ServiceResponse, and
 * it reports failure with an IOException.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Journal;

import java.io.IOException;

/**
 * Loads the JPOC journal issues from the configured JPOC address. Failures may be thrown.
 */
public interface IJPOCClient {
  Journal[] FetchAndPersist() throws IOException;
}
