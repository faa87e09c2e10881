/*
 * Schedules and cancels AlarmManager alarms that wake AgendaAlarmReceiver ten minutes before
 * agenda items start. Each intent carries one of four actions. The bulk actions walk every row of
 * the user's agenda from the content provider, and the single actions work on the Item extra.
 * Every alarm is keyed by item id, so the PendingIntent rebuilt for cancelling matches the one
 * used when the alarm was set.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import me.welretor.StateManager;
import me.welretor.api.model.v2.Item;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

public class AgendaAlarmService extends IntentService {


    public static final String CREATE        = "CREATE";
    public static final String CREATE_SINGLE = "CREATESINGLE";
    public static final String CANCEL        = "CANCEL";
    public static final String CANCEL_SINGLE = "CANCELSINGLE";
    public static final String ITEM_EXTRA      = "BUSINESS";


    /**
     * 600000 ms is 10 minutes; an item starting at 14:00 gets an alarm at 13:50.
     */
    private static final long   TIME_BEFORE_NOTIFICATION = 600000;


    private AlarmManager mAlarmManager;

    public AgendaAlarmService() {
        super("AgendaAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fetched on every intent, before any execute method runs, because all of them use it.
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        String action = intent.getAction();
        Item item = null;
        if((intent.getExtras() != null) && (intent.getExtras().get(ITEM_EXTRA) != null)) {
            item = (Item) intent.getExtras().get(ITEM_EXTRA);
        }

        // A null or unrecognized action does nothing.
        if(CREATE.equals(action)) {
            executeCreate();
        } else if(CREATE_SINGLE.equals(action)) {
            executeCreateSingle(item);
        } else if(CANCEL.equals(action)) {
            executeCancel();
        } else if(CANCEL_SINGLE.equals(action)) {
            executeCancelSingle(item);
        }
    }

    private void executeCreate() {
        // A null cursor, from a failed query, leaves all alarms as they were.
        Cursor cursor = getAllAgendaItemsCursor();
        if( cursor != null ) {
            if(cursor.moveToFirst()) {
                do {
            		Item item = new Item(cursor,false);
                    setAlarmFromBusiness(item);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

    }

    private void executeCreateSingle(Item item) {
        setAlarmFromBusiness(item);
    }

    private void executeCancel() {
        Cursor cursor = getAllAgendaItemsCursor();
        if( cursor != null ) {
            if(cursor.moveToFirst()) {
                do {
                	Item item = new Item(cursor,false);
                    cancelAlarmFromBusiness(item);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    private void executeCancelSingle(Item item) {
        cancelAlarmFromBusiness(item);
    }

    private void setAlarmFromBusiness(Item item) {
        // Alarms are set only when the user has agenda notifications on and the item has a start
        // date, and items whose start has passed are skipped. If the start is less than ten
        // minutes away, the trigger time is already past and AlarmManager fires it right away.
        if(StateManager.isAgendaNotificationEnabled(getApplicationContext()) && businessIsValid(item)) {
            if(!DateUtils.isInPast(item.getStartDate())) {
                long startTime = item.getStartDate().getTime();
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime - TIME_BEFORE_NOTIFICATION, createPendingIntentFromBusiness(item));
            }
        }
    }

    private void cancelAlarmFromBusiness(Item item) {
        // The notification setting is not checked here, so alarms set earlier can still be cleared
        // after the user turns notifications off.
        if(businessIsValid(item)) {
            mAlarmManager.cancel(createPendingIntentFromBusiness(item));
        }
    }

    private Cursor getAllAgendaItemsCursor() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ItemTable.buildAllUserAgendaUri(), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
        } catch (Exception e) {
            // Query failures are logged and yield null, which both callers treat as having no
            // items.
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return cursor;
    }

    private PendingIntent createPendingIntentFromBusiness(Item item) {

        Intent intent = new Intent(this, AgendaAlarmReceiver.class);

        long startTime = item.getStartDate().getTime();

        // Extras are ignored when PendingIntents are compared, so using the item id as the action
        // keeps each item's alarm distinct and lets cancel find it.
        intent.setAction(item.getId());

        intent.putExtra(AgendaAlarmReceiver.ALARM_KEY_BUSINESS, item);
        intent.putExtra(AgendaAlarmReceiver.ALARM_KEY_TIME, startTime);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so rescheduling an
        // item updates the Item and time the receiver reads. The id must parse as an int.
        return PendingIntent.getBroadcast(this, Integer.parseInt(item.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private boolean businessIsValid(Item item) {
        return item != null && item.getStartDate() != null;
    }
}
