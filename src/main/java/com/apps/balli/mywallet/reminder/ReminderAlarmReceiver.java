package com.apps.balli.mywallet.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily alarm that GlobalConfig.setAlarm schedules and cancelAlarm cancels. It only
 * starts ReminderService, which takes and releases its own wake lock.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(context, ReminderService.class));
	}
}
