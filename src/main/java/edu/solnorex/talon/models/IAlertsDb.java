package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Alert;

import java.util.List;

/**
 * Storage for alerts. clear removes every alert, while setAcknowledged changes a single alert
 * chosen by its id.
 */
public interface IAlertsDb {	
	/**
	 * Clears all alerts from the database
	 */
	public void clear();
	
	/**
	 * Clears the alerts of one category ("alert" or "news") from the database
	 * @param category
	 */
	public void clear(String category);
	
	/**
	 * Adds an alert to the database
	 * @param alert
	 * @return
	 */
	public long addAlert(Alert alert);
	
	/**
	 * Fetches all unread alerts from the database
	 * @return
	 */
	public List<Alert> fetchUnreadAlerts();
	
	/**
	 * Fetches all news alerts from the database
	 * @return
	 */
	public List<Alert> fetchNews();
	
	/**
	 * Sets the acknowledged field on the alert to true
	 * @param id
	 */
	public void setAcknowledged(long id);
}
