/*
 * Keeps the stored calendar in step with the student service. It asks for the calendar with
 * requestCachingGet and, on a changed answer that is not an error, clears every stored item and
 * adds the new ones. The table is cleared before the data check, so a changed answer with no data
 * leaves the calendar empty.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.CalendarItem;
import edu.solnorex.talon.models.ICalendarItemsDb;

public class CalendarClient implements ICalendarClient {

  @Inject
  protected IServicesClient servicesClient;

  @Inject
  protected ICalendarItemsDb calendarItemsDb;

  @Override
  public ServiceResponse<?> FetchAndPersist() {

    final String url = "StudentService.svc/Calendar";

    ServiceResponse<CalendarItem[]> response = servicesClient.requestCachingGet(url, CalendarItem[].class);

    // The calendar is replaced only by a changed answer; after a 304 or an error the screen shows
    // what is stored.
    if (response.isModified() && !response.isError()) {
      calendarItemsDb.clear();
      if (response.hasData()) {
        for (CalendarItem item : response.getResponse()) {
          calendarItemsDb.addCalendarItem(item);
        }
      }
    }

    return response;
  }

}
