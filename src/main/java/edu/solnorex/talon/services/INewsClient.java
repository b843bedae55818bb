/*
 * Declares one fetch call that reports failure as a NewsReadingException.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.exceptions.NewsReadingException;

public interface INewsClient {
  void FetchAndPersist() throws NewsReadingException;
}
