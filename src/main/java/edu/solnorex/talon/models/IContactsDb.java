package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Contact;

import java.util.List;

/**
 * Contacts have no per-item delete. clear is the only removal, and single lookups go by contact
 * id.
 */
public interface IContactsDb {
	/**
	 * Removes all contacts from the database
	 */
	public void clear();
	
	/**
	 * Adds a contact to the database
	 * @param contact
	 * @return
	 */
	public long addContact(Contact contact);
	
	/**
	 * Fetches a contact from the database
	 * @param contactId
	 * @return
	 */
	public Contact fetchContact(long contactId);
	
	/**
	 * Fetches all contacts from the database
	 * @return
	 */
	public List<Contact> fetchAll();
}
