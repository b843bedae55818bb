/*
 * Declares one call that fetches contacts and returns them typed.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Contact;

public interface IContactsClient {
  ServiceResponse<Contact[]> FetchAndPersist();
}
