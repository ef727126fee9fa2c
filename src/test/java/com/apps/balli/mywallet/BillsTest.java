package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Bills that repeat, the recurring list, and editing a recurring bill. */
public class BillsTest extends AppTestCase
{
	@Test
	public void recurringBillsMakeTheirUnpaidBillsAndAnEditChangesThem()
	{
		Activity home = launch();
		Calendar month = firstOfThisMonth();
		// monthly on the 1st, from the 1st of this month to the 1st of the month after next
		AddTransaction add = recurringBill(home, "20", 2, ymd(month, 0), ymd(months(month, 2), 0));
		spinTo(add, R.id.remindSpinner, 1);
		save(add);
		// weekly on Monday and Thursday, from a Monday to the Sunday 13 days later
		Calendar monday = months(month, 1);
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
		{
			monday.add(Calendar.DATE, 1);
		}
		add = recurringBill(home, "15", 1, ymd(monday, 0), ymd(monday, 13));
		weekdays(add, Calendar.MONDAY, Calendar.THURSDAY);
		save(add);

		List<String> monthly = Arrays.asList(ymd(month, 0), ymd(months(month, 1), 0), ymd(months(month, 2), 0));
		assertEquals(monthly, unpaidBills(20, month));
		List<String> weekly = Arrays.asList(ymd(monday, 0), ymd(monday, 3), ymd(monday, 7), ymd(monday, 10));
		assertEquals(weekly, unpaidBills(15, month));
		// the bill of the 1st is reminded of on that day; the weekly ones have no reminder
		ExpensoDB db = new ExpensoDB(home).open();
		Cursor reminded = db.fetchUpcomingBillReminderRecords(ymd(month, 0));
		assertTrue(reminded.moveToFirst());
		assertEquals(ymd(month, 0), reminded.getString(reminded.getColumnIndexOrThrow("exp_date")));
		assertEquals(20, reminded.getFloat(reminded.getColumnIndexOrThrow("exp_amount")), 0);
		assertEquals(1, reminded.getCount());
		reminded.close();
		db.close();

		// Home's bills tile opens the calendar, whose button lists the recurring bills
		tap(home, R.id.billsTV);
		Activity calendar = next(home);
		tap(calendar, R.id.recBillListBtn);
		Activity recurring = next(calendar);
		ViewGroup list = rows(recurring, R.id.cat_row);
		assertEquals(2, list.getChildCount());
		String shown = texts(recurring);
		assertTrue(shown, shown.contains(money(20) + "\n" + home.getString(R.string.monthly)));
		assertTrue(shown, shown.contains(money(15) + "\n" + home.getString(R.string.weekly)));

		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (textsIn(list.getChildAt(i)).contains(home.getString(R.string.monthly)))
			{
				list.getChildAt(i).performClick();
			}
		}
		AddTransaction edit = next(recurring);
		edit.onDataPass("25");
		tap(edit, R.id.editBtn);
		assertTrue(edit.isFinishing());
		assertEquals(monthly, unpaidBills(25, month));
		assertEquals(0, unpaidBills(20, month).size());
		assertEquals(weekly, unpaidBills(15, month));
	}

	@Test
	public void seriesStopAtTheirEndDateAndAWeekNeedsADay()
	{
		Activity home = launch();
		Calendar month = firstOfThisMonth();
		// monthly on the 2nd Tuesday, up to the 1st of the month after next: two bills
		AddTransaction add = recurringBill(home, "30", 2, ymd(month, 0), ymd(months(month, 2), 0));
		tap(add, R.id.complexRadio);
		spinTo(add, R.id.N_spinner, 1);
		spinTo(add, R.id.weekDaySpinner, Calendar.TUESDAY - 1);
		save(add);
		assertEquals(Arrays.asList(nthWeekday(month, 2, Calendar.TUESDAY), nthWeekday(months(month, 1), 2, Calendar.TUESDAY)),
				unpaidBills(30, month));

		// every 2 days from the 1st to the 7th
		add = recurringBill(home, "40", 0, ymd(month, 0), ymd(month, 6));
		tap(add, R.id.freqBtn);
		AlertDialog freq = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(freq).clickOnItem(1);
		freq.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		save(add);
		assertEquals(Arrays.asList(ymd(month, 0), ymd(month, 2), ymd(month, 4), ymd(month, 6)), unpaidBills(40, month));

		// weekly on Monday and Saturday, from a Monday to the Friday: the Monday only
		Calendar monday = months(month, 1);
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
		{
			monday.add(Calendar.DATE, 1);
		}
		add = recurringBill(home, "45", 1, ymd(monday, 0), ymd(monday, 4));
		weekdays(add, Calendar.MONDAY, Calendar.SATURDAY);
		save(add);
		assertEquals(Arrays.asList(ymd(monday, 0)), unpaidBills(45, month));

		// weekly with no weekday chosen is refused
		add = recurringBill(home, "50", 1, ymd(month, 0), ymd(month, 6));
		weekdays(add);
		tap(add, R.id.saveBtn);
		assertFalse(add.isFinishing());
		assertEquals(home.getString(R.string.must_select_weekday), ShadowToast.getTextOfLatestToast());
		assertEquals(0, unpaidBills(50, month).size());
	}

	@Test
	public void monthlyDatesCountFromTheSeriesStart()
	{
		Activity home = launch();
		// monthly on the 31st: a short month clamps only its own date
		save(recurringBill(home, "60", 2, "20270131", "20270531"));
		assertEquals(Arrays.asList("20270131", "20270228", "20270331", "20270430", "20270531"), unpaidBills(60, day("20270101")));
	}

	@Test
	public void nthWeekdayKeepsEveryNAndNoBillBeforeTheStart()
	{
		Activity home = launch();
		// the 2nd Tuesday, every 2 months
		save(nthTuesday(home, "70", "20270105", "20270630", 2));
		assertEquals(Arrays.asList("20270112", "20270309", "20270511"), unpaidBills(70, day("20270101")));
		// the start month's 2nd Tuesday, the 12th, is before the start
		save(nthTuesday(home, "80", "20270120", "20270430", 1));
		assertEquals(Arrays.asList("20270209", "20270309", "20270413"), unpaidBills(80, day("20270101")));
		save(nthTuesday(home, "90", "20270120", "20270601", 2));
		assertEquals(Arrays.asList("20270209", "20270413"), unpaidBills(90, day("20270101")));
	}

	/** A monthly bill on the 2nd Tuesday, every given number of months. */
	private AddTransaction nthTuesday(Activity home, String amount, String start, String end, int every)
	{
		AddTransaction add = recurringBill(home, amount, 2, start, end);
		tap(add, R.id.complexRadio);
		spinTo(add, R.id.N_spinner, 1);
		spinTo(add, R.id.weekDaySpinner, Calendar.TUESDAY - 1);
		tap(add, R.id.freqBtn);
		AlertDialog freq = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(freq).clickOnItem(every - 1);
		freq.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return add;
	}

	private static Calendar day(String date)
	{
		Calendar day = Calendar.getInstance();
		day.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
		return day;
	}

	/**
	 * Opens an expense bill from Home's add-bill button with its amount and the first account, and
	 * sets it to repeat by cycle (0 daily, 1 weekly, 2 monthly) from start to end (yyyyMMdd).
	 */
	private AddTransaction recurringBill(Activity home, String amount, int cycle, String start, String end)
	{
		AddTransaction add = newBill(home, amount);
		((CheckBox) add.findViewById(R.id.repeatCheck)).performClick();
		idle();
		spinTo(add, R.id.repeatSpinner, cycle);
		pickDay(add, R.id.dateLay, start);
		pickDay(add, R.id.endDateLay, end);
		return add;
	}

	/** Taps the weekday tiles so that exactly the given Calendar weekdays are chosen. */
	private void weekdays(AddTransaction add, Integer... weekdays)
	{
		// today's weekday comes chosen; tile n is Calendar weekday n + 1
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		for (int weekday = Calendar.SUNDAY; weekday <= Calendar.SATURDAY; weekday++)
		{
			if ((weekday == today) != Arrays.asList(weekdays).contains(weekday))
			{
				tap(add, add.getResources().getIdentifier("weekday" + (weekday - 1), "id", add.getPackageName()));
			}
		}
	}

	private void save(AddTransaction add)
	{
		tap(add, R.id.saveBtn);
		assertTrue("bill not saved", add.isFinishing());
	}

	/** The dates of the unpaid bills of the given amount in the 200 days from the given day. */
	private static List<String> unpaidBills(float amount, Calendar from)
	{
		ExpensoDB db = new ExpensoDB(RuntimeEnvironment.getApplication()).open();
		List<String> dates = new ArrayList<>();
		for (int i = 0; i < 200; i++)
		{
			Cursor c = db.fetchCalRecordsByDate(ymd(from, i), -1, true, 2);
			while (c.moveToNext())
			{
				if (c.getFloat(c.getColumnIndexOrThrow("exp_amount")) == amount)
				{
					dates.add(c.getString(c.getColumnIndexOrThrow("exp_date")));
				}
			}
			c.close();
		}
		db.close();
		return dates;
	}

	private static Calendar firstOfThisMonth()
	{
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DATE, 1);
		return month;
	}

	private static Calendar months(Calendar c, int months)
	{
		Calendar m = (Calendar) c.clone();
		m.add(Calendar.MONTH, months);
		return m;
	}

	/** The n-th given weekday of the month that starts on first, as yyyyMMdd. */
	private static String nthWeekday(Calendar first, int n, int weekday)
	{
		Calendar d = (Calendar) first.clone();
		while (d.get(Calendar.DAY_OF_WEEK) != weekday)
		{
			d.add(Calendar.DATE, 1);
		}
		return ymd(d, 7 * (n - 1));
	}
}
