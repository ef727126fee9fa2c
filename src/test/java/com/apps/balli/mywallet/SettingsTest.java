/*
 * Changes settings through the Settings screen and checks where each one shows. The theme and
 * currency are checked on a new home screen, the date format and first weekday in the budget week,
 * and a picked notification sound in the stored preferences and the summary. Settings are read
 * back through each preference's summary. List dialogs are answered by choose, which idles the
 * main looper so the change is applied before the next check.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Each setting changes what its screens show. */
public class SettingsTest extends AppTestCase
{
	@Test
	public void darkThemeAndACustomCurrencySymbolShowOnHomeAfterARestart()
	{
		Activity home = launch();
		addExpense(home, "1234.5", 0, 0);
		Settings settings = openSettings(home);
		tapSetting(settings, settings.getString(R.string.set_theme));
		choose(1);
		assertEquals(settings.getString(R.string.dark_theme), summary(settings, R.string.set_theme));
		// The new theme is checked on a second launch below, matching the restart the toast asks
		// for.
		assertEquals(settings.getString(R.string.restart_app), ShadowToast.getTextOfLatestToast());

		// Tapped before the manual currency setting; the euro sign checked at the end depends on
		// both taps.
		tapSetting(settings, settings.getString(R.string.use_phone_currency));
		tapSetting(settings, settings.getString(R.string.set_currency_manually));
		AlertDialog currencies = ShadowAlertDialog.getLatestAlertDialog();
		currencies.getListView().performItemClick(null, 1, 1); // EUR - Euro
		currencies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Activity restarted = launch();
		assertEquals(Color.parseColor("#222222"), ((ColorDrawable) restarted.findViewById(R.id.homeLay).getBackground()).getColor());
		// The amount 1234.5 gets a thousands comma and the chosen euro sign before it.
		assertEquals("€1,234.5", text(restarted, R.id.expTotal));
	}

	@Test
	public void dateFormatAndFirstDayOfWeekShowInTheBudgetWeek()
	{
		Activity home = launch();
		Settings settings = openSettings(home);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		tapSetting(settings, settings.getString(R.string.select_date_format));
		choose(4); // 2013-12-31
		assertEquals(format.format(Calendar.getInstance().getTime()), summary(settings, R.string.select_date_format));
		tapSetting(settings, settings.getString(R.string.first_day_of_week));
		choose(1);
		assertEquals("Monday", summary(settings, R.string.first_day_of_week));

		tap(home, R.id.budgetLay);
		Activity budgets = next(home);
		tap(budgets, R.id.weekTV);
		Calendar monday = Calendar.getInstance();
		// Steps back to the latest Monday, counting today, so the week runs from it to six days
		// later, matching a first day of Monday.
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
		{
			monday.add(Calendar.DATE, -1);
		}
		String start = format.format(monday.getTime());
		monday.add(Calendar.DATE, 6);
		assertEquals(start + " - " + format.format(monday.getTime()), text(budgets, R.id.month));
	}

	@Test
	public void aPickedSoundIsStoredAndShownAsTheSummary()
	{
		Activity home = launch();
		Settings settings = openSettings(home);
		tapSetting(settings, settings.getString(R.string.notify_sound));
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
				picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

		Uri chime = Uri.parse("content://media/internal/audio/media/Chime");
		// Robolectric's media player rejects a data source it has no media info for, so the chime
		// is registered before the result reaches the screen.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, chime), new ShadowMediaPlayer.MediaInfo());
		// Delivers the picked URI as the picker's result to the settings screen; the checks below
		// expect its URI and title to be stored.
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
		idle();
		String name = RingtoneManager.getRingtone(settings, chime).getTitle(settings);
		assertEquals(name, summary(settings, R.string.notify_sound));
		assertEquals(chime.toString(), GlobalConfig.settings.getString("NotificationSound", ""));
		assertEquals(name, GlobalConfig.settings.getString("NotificationName", ""));

		// A fresh Settings screen must read the stored sound back: its summary shows the name, and
		// the picker it opens starts from the chime rather than the default sound.
		Settings again = openSettings(home);
		assertEquals(name, summary(again, R.string.notify_sound));
		tapSetting(again, again.getString(R.string.notify_sound));
		assertEquals(chime, shadowOf(again).getNextStartedActivityForResult().intent
				.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
	}

	private static String summary(Settings settings, int title)
	{
		// String.valueOf turns a null summary into the text "null" instead of throwing.
		return String.valueOf(setting(settings, settings.getString(title)).getSummary());
	}

	/** Taps an item of the list dialog that the setting opened. */
	private static void choose(int item)
	{
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}
}
