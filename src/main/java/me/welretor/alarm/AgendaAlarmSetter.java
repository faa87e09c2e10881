/*
 * Handles any broadcast it is registered for by starting AgendaAlarmService with CREATE, which
 * rebuilds every agenda alarm, but only while a user is logged in.
 */
package me.welretor.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.StateManager;

public class AgendaAlarmSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(StateManager.isLoggedIn(context)) {
            Intent alarmSetter = new Intent(context, AgendaAlarmService.class);
            alarmSetter.setAction(AgendaAlarmService.CREATE);
            context.startService(alarmSetter);
        }
    }

}
