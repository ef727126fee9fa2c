package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The daily alarm reminds of the bills due, and a reminder marks its bill paid. */
public class ReminderTest extends AppTestCase
{
	@Test
	public void theAlarmPostsTheBillsReminderWhichMarksItPaid() throws Exception
	{
		Activity home = launch();
		AddTransaction add = newBill(home, "40");
		tap(add, R.id.catLay);
		Activity categories = next(add);
		rows(categories, R.id.cat_row).getChildAt(0).performClick();
		returnResult(categories, add);
		String category = text(add, R.id.categoryTV);
		// remind on the day; the bill is due today
		spinTo(add, R.id.remindSpinner, 1);
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());

		List<Notification> posted = fireAlarm(home);
		assertEquals(1, posted.size());
		Notification reminder = posted.get(0);
		assertEquals(category, String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(money(40) + " " + home.getString(R.string.due_on) + " " + home.getString(R.string.today),
				String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TEXT)));

		Activity notice = open(shadowOf(reminder.contentIntent).getSavedIntent());
		assertTrue(notice instanceof NotificationActivity);
		assertEquals(category, text(notice, R.id.catTV));
		assertEquals(money(0), text(home, R.id.expTotal));
		tap(notice, R.id.paidBtn);
		assertTrue(notice.isFinishing());
		// the bill is paid, so it counts in the month's expenses
		resume(home);
		assertEquals(money(40), text(home, R.id.expTotal));
	}

	@Test
	public void onlyUnpaidBillsWhoseReminderDayHasComeAreReminded() throws Exception
	{
		Activity home = launch();
		Calendar today = Calendar.getInstance();
		bill(home, "50", ymd(today, 2), 3); // due in 2 days, reminded 2 days before
		bill(home, "60", ymd(today, 2), 2); // due in 2 days, reminded 1 day before
		bill(home, "70", ymd(today, 0), 0); // due today, no reminder
		bill(home, "80", ymd(today, -1), 1); // overdue, reminded on the day
		List<String> amounts = new ArrayList<>();
		for (Notification reminder : fireAlarm(home))
		{
			amounts.add(String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TEXT)).split(" ")[0]);
		}
		amounts.sort(null);
		assertEquals(Arrays.asList(money(50), money(80)), amounts);
	}

	@Test
	public void aReminderTimeThatHasPassedTodayIsSetForTomorrow()
	{
		Activity home = launch();
		Settings settings = openSettings(home);
		tapSetting(settings, settings.getString(R.string.notify_time));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(0, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		assertEquals(ymd(Calendar.getInstance(), 1) + " 00:00",
				new SimpleDateFormat("yyyyMMdd HH:mm").format(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime));
	}

	private void bill(Activity home, String amount, String due, int reminder)
	{
		AddTransaction add = newBill(home, amount);
		pickDay(add, R.id.dateLay, due);
		spinTo(add, R.id.remindSpinner, reminder);
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());
	}

	/**
	 * Fires the daily alarm that Home's first run scheduled: its PendingIntent reaches the receiver,
	 * and the service it starts runs as the system runs an IntentService. Returns the notifications.
	 */
	private List<Notification> fireAlarm(Activity home) throws Exception
	{
		// the default notification sound is there to play
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo());
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
				.create().startCommand(0, 1);
		// onHandleIntent runs on the service's own thread
		for (Looper looper : ShadowLooper.getAllLoopers())
		{
			shadowOf(looper).idle();
		}
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(notifications).getAllNotifications();
	}
}
