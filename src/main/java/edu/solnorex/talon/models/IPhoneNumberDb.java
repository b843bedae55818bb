package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.PhoneNumber;

public interface IPhoneNumberDb {
	/**
	 * Phone type labels as plain strings. Phone numbers are fetched by contact id and only removed
	 * all together.
	 */
	public static final String PHONE_TYPE_DIRECT = "Direct";
	public static final String PHONE_TYPE_HUNT = "Hunt";
	public static final String PHONE_TYPE_WORK = "Work";
	
	/**
	 * Removes all phone numbers from the database
	 */
	public void clear();
	
	/**
	 * Adds a phone number to the database
	 * @param phoneNumber
	 * @return
	 */
	public long addPhoneNumber(PhoneNumber phoneNumber);
	
	/**
	 * Fetches all phone numbers per contact id
	 * @param contactId
	 * @return
	 */
	public PhoneNumber[] fetchPerContactId(long contactId);
}
