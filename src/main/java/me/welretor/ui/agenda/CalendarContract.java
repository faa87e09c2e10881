/*
 * Builds batches of calendar-provider operations for agenda items, for a caller to apply. The
 * insert batch has one entry per cursor row, mapping fixed cursor columns to event fields, and it
 * uses the event time zone from config. The delete batch has one entry per item id, addressed by
 * appending the id to the events URI. Without an event config the insert batch is empty.
 */
package me.welretor.ui.agenda;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.Admin;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringEscapeUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarContract {

  public static ArrayList<ContentProviderOperation> getCalendarEventInsertOperationBatch(
          Cursor agendaCursor, String calendarId) {
    // Without an event config the cursor is left untouched and the returned list is empty.
    final Admin admin = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    if (admin != null) {
      // Rows are read from the first one regardless of the cursor's current position.
      agendaCursor.moveToFirst();
      do {
        ContentValues cv = new ContentValues();
        cv.put(android.provider.CalendarContract.Events.DTSTART, agendaCursor.getLong(6));
        cv.put(android.provider.CalendarContract.Events.DTEND, agendaCursor.getLong(7));
        cv.put(android.provider.CalendarContract.Events.TITLE, agendaCursor.getString(UtilCursor.IAgendaQuery.NAME));
        // Entities are unescaped before tags are stripped, so escaped markup is removed too. For
        // example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "Hi".
        String noHtmlDescription = StringEscapeUtils.unescapeHtml4(agendaCursor.
                getString(4)).replaceAll("<.*?>", "");
        cv.put(android.provider.CalendarContract.Events.DESCRIPTION, noHtmlDescription);
        cv.put(android.provider.CalendarContract.Events.EVENT_LOCATION, agendaCursor.getString(8));
        cv.put(android.provider.CalendarContract.Events.CALENDAR_ID, calendarId);
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so the stored id is GMT in
        // that case.
        cv.put(android.provider.CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone(
                admin.getTimeZone()).getID());
        operations.add(ContentProviderOperation.newInsert(
                android.provider.CalendarContract.Events.CONTENT_URI).withValues(cv).build());
      }while (agendaCursor.moveToNext());
    }

    return operations;
  }

  public static ArrayList<ContentProviderOperation> getCalendarEventDeleteOperationBatch(String[] agendaItemIds, String calendarId) {
    ArrayList<ContentProviderOperation> deleteOperations = new ArrayList<ContentProviderOperation>();
    for (String itemId : agendaItemIds) {
      // Each delete targets one event row by appending the id as a path segment to the events
      // content URI.
      deleteOperations.add(ContentProviderOperation.newDelete(
              android.provider.CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(itemId).build()).build());
    }

    return deleteOperations;
  }

  /**
   * The index constants match the column order of PROJECTION, so cursor reads by these indices hit
   * the right columns.
   */
  public interface ICalendarQuery {
    String[] PROJECTION = {
            BaseColumns._ID,
            android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
    };

    int _ID = 0;
    int CALENDAR_DISPLAY_NAME = 1;
  }
}
