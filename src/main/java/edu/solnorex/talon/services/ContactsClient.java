/*
 * Downloads contacts and stores each one under the "advisor" category, replacing whatever was
 * stored before.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.models.IContactsDb;

public class ContactsClient implements IContactsClient {

  @Inject
  protected IContactsDb contactsDb;

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<Contact[]> FetchAndPersist() {
    final String url = "StudentService.svc/Contact";

    ServiceResponse<Contact[]> response = servicesClient.requestGet(url, Contact[].class);

    // The clear runs before the data check, so an error or empty reply leaves no contacts stored.
    contactsDb.clear();
    if (response.hasData()) {
      for (Contact contact : response.getResponse()) {
        contact.setCategory("advisor");
        contactsDb.addContact(contact);
      }
    }

    return response;
  }

}
