/*
 * Checks what the first launch sets up and how Home totals the month. The test reads the seeded
 * categories and account directly from ExpensoDB and checks that an alarm is scheduled. It then
 * saves an expense of 12.5 and an income of 100, and resumes Home so its tiles reload; the account
 * tile shows 100 − 12.5 = 87.5.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;

/** The Home dashboard, and what the first run sets up. */
public class DashboardTest extends AppTestCase
{
	@Test
	public void firstRunSeedsDefaultsAndHomeShowsTheMonthsTotals()
	{
		Activity home = launch();
		assertTrue(home instanceof HomeActivity);

		ExpensoDB db = new ExpensoDB(home).open();
		Cursor categories = db.fetchAllCategories(0);
		assertEquals(home.getResources().getStringArray(R.array.expenseCategoryNameArr).length, categories.getCount());
		categories.close();
		// Column 1 of the first account row holds the account's name.
		Cursor accounts = db.fetchAccounts(-1);
		assertTrue(accounts.moveToFirst());
		assertEquals(home.getString(R.string.personal_expense), accounts.getString(1));
		accounts.close();
		db.close();
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		save(home, R.id.addExpBtn, "12.5");
		save(home, R.id.addIncBtn, "100");
		resume(home);
		assertEquals(GlobalConfig.getThousandComma(12.5f), text(home, R.id.expTotal));
		assertEquals(GlobalConfig.getThousandComma(100), text(home, R.id.incTotal));
		assertEquals(GlobalConfig.getThousandComma(87.5f), text(home, R.id.accTotal));
	}

	/**
	 * Taps the given add button and saves the amount in the AddTransaction screen it opens.
	 */
	private void save(Activity home, int button, String amount)
	{
		tap(home, button);
		save((AddTransaction) next(home), amount);
	}
}
