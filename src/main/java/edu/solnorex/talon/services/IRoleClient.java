/*
 * Declares one call that fetches a Role for a given user name.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Role;

public interface IRoleClient {

  ServiceResponse<Role> fetch(String userName);

}
