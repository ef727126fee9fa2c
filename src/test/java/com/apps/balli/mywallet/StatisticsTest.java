/*
 * Exercises the statistics screen. Expenses are added on the home screen, the screen is opened,
 * and its seven daily columns and its monthly rows are read from the cat_row container. assertDays
 * walks the columns from today backwards, checking amount, weekday and bar height. month picks a
 * month row, and pickAccount answers the account dialog by title to filter both charts.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Statistics, the last 7 days and the last six months, by account. */
public class StatisticsTest extends AppTestCase
{
	@Test
	public void expensesOnTwoOfTheLastSevenDaysShowAsTwoBarsWithTheirAmounts()
	{
		Activity home = launch();
		addExpense(home, "12", 0, 0);
		addExpense(home, "20", 0, 2);
		tap(home, R.id.accLay);
		addAccount((AccountActivity) next(home), "Wallet", "0");

		tap(home, R.id.overviewTV);
		Statistics stats = next(home);
		assertEquals(stats.getString(R.string.stats), text(stats, R.id.title));
		int screen = GlobalConfig.getDisplayHeightPixel(stats);
		// today first; the tallest bar is a quarter of the screen
		float[] amounts = {12, 0, 20, 0, 0, 0, 0};
		// Bars scale to the largest amount: 20 takes 25 percent of the screen height, and 12 takes
		// 12/20 of that, 15 percent, using integer division; an 800-pixel screen gives 200 and
		// 120.
		int[] heights = {screen * 15 / 100, 0, screen * 25 / 100, 0, 0, 0, 0};
		assertDays(stats, amounts, heights);
		// this month first; the expense of two days ago may fall in the month before
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DATE, -2);
		// On the 1st or 2nd of a month, two days ago falls in the month before, so the 20 moves to
		// the second row and this month holds only 12.
		boolean sameMonth = twoDaysAgo.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
		assertEquals(money(sameMonth ? 32 : 12), text(month(stats, 0), R.id.expTV));
		assertEquals(money(sameMonth ? 0 : 20), text(month(stats, 1), R.id.expTV));
		assertEquals(money(0), text(month(stats, 0), R.id.incTV));

		pickAccount(stats, "Wallet");
		assertEquals("Wallet", text(stats, R.id.accountBtn));
		// The new Wallet account has no expenses, so every day and bar is zero; picking the
		// personal account again must bring back the first figures.
		assertDays(stats, new float[7], new int[7]);
		assertEquals(money(0), text(month(stats, 0), R.id.expTV));
		pickAccount(stats, stats.getString(R.string.personal_expense));
		assertDays(stats, amounts, heights);
	}

	@Test
	public void aTouchBeforeTheDailyChartIsDrawnIsIgnored()
	{
		Activity home = launch();
		addExpense(home, "12", 0, 0);
		List<Runnable> held = holdBackgroundWork();
		tap(home, R.id.overviewTV);
		Statistics stats = next(home);
		// Background work is held back and the latest dialog is cancelled, so the touch below
		// arrives before the daily chart has its data; the held tasks then run, and today's 12
		// must still show.
		ShadowDialog.getLatestDialog().cancel();
		stats.findViewById(R.id.categoryList).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		held.forEach(Runnable::run);
		idle();
		assertEquals(money(12), text(((ViewGroup) ((HorizontalScrollView) rows(stats, R.id.cat_row).getChildAt(1)).getChildAt(0)).getChildAt(0), R.id.dailySumTV));
	}

	private void pickAccount(Activity stats, String name)
	{
		tap(stats, R.id.accountBtn);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The item is found by title, so the order of accounts in the dialog does not matter.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(name));
		idle();
	}

	/** Checks each day's amount, the weekday under it and the height of its bar. */
	private static void assertDays(Activity stats, float[] amounts, int[] heights)
	{
		String[] weekdays = stats.getResources().getStringArray(R.array.weekStr);
		ViewGroup days = (ViewGroup) ((HorizontalScrollView) rows(stats, R.id.cat_row).getChildAt(1)).getChildAt(0);
		assertEquals(7, days.getChildCount());
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 7; i++)
		{
			View column = days.getChildAt(i);
			assertEquals(money(amounts[i]), text(column, R.id.dailySumTV));
			// weekStr is indexed by DAY_OF_WEEK - 1, so the array runs from Sunday.
			assertEquals(weekdays[day.get(Calendar.DAY_OF_WEEK) - 1], text(column, R.id.dailyDateTV));
			assertEquals("day " + i, heights[i], column.findViewById(R.id.dailyView).getLayoutParams().height);
			day.add(Calendar.DATE, -1);
		}
	}

	/** The row of the monthly chart for the month that many months back. */
	private static View month(Activity stats, int back)
	{
		// Child 3 of cat_row holds the monthly rows, with this month at index 0.
		return ((ViewGroup) rows(stats, R.id.cat_row).getChildAt(3)).getChildAt(back);
	}
}
