package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The bills calendar, its day list, adding on a day, and switching to the list and back. */
public class BillsCalendarTest extends AppTestCase
{
	@Test
	public void aBillShowsOnItsDayAndIsPaidFromTheCalendar()
	{
		Activity home = launch();
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DATE, 1);
		String tenth = ymd(month, 9);

		AddTransaction add = newBill(home, "25");
		pickDay(add, R.id.dateLay, tenth);
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());

		tap(home, R.id.billsTV);
		Activity calendar = next(home);
		assertTrue(calendar instanceof BillsCalendarActivity);
		// an unpaid bill is marked with a dot under the day's number
		assertEquals("10\n\u25CF", calendarDay(calendar, tenth).getText().toString());
		assertEquals("11", calendarDay(calendar, ymd(month, 10)).getText().toString());

		calendarDay(calendar, tenth).performClick();
		idle();
		tap(calendar, R.id.unpaidBtn);
		assertEquals(amounts(25), billsListed(calendar));
		tap(calendar, R.id.paidBtn);
		assertEquals(amounts(), billsListed(calendar));

		// a long tap on the 12th adds a bill dated the 12th
		calendarDay(calendar, ymd(month, 11)).performLongClick();
		idle();
		dialogItem(0);
		AddTransaction onTwelfth = next(calendar);
		assertEquals("12", text(onTwelfth, R.id.dateTV));
		assertEquals(GlobalConfig.getFormattedMonth(home, tenth.substring(0, 6), true), text(onTwelfth, R.id.monthTV));

		// the bill opens for editing and is marked paid there
		tap(calendar, R.id.unpaidBtn);
		entries(calendar).get(0).performClick();
		idle();
		AddTransaction edit = next(calendar);
		((CheckBox) edit.findViewById(R.id.paidCheck)).performClick();
		tap(edit, R.id.editBtn);
		assertTrue(edit.isFinishing());
		resume(calendar);
		assertEquals("10\n\u2713", calendarDay(calendar, tenth).getText().toString());
		tap(calendar, R.id.paidBtn);
		assertEquals(amounts(25), billsListed(calendar));

		// the list button and Home's bills tile follow the last one chosen
		tap(calendar, R.id.cal_list_Btn);
		assertTrue(calendar.isFinishing());
		Activity list = next(calendar);
		assertTrue(list instanceof BillsListActivity);
		tap(home, R.id.billsTV);
		assertTrue(next(home) instanceof BillsListActivity);
		tap(list, R.id.checkBtn);
		assertTrue(list.isFinishing());
		assertTrue(next(list) instanceof BillsCalendarActivity);
		tap(home, R.id.billsTV);
		assertTrue(next(home) instanceof BillsCalendarActivity);
	}

	private static List<String> billsListed(Activity calendar)
	{
		List<String> amounts = new ArrayList<>();
		for (View bill : entries(calendar))
		{
			amounts.add(text(bill, R.id.amount));
		}
		return amounts;
	}

	private static List<String> amounts(float... values)
	{
		List<String> amounts = new ArrayList<>();
		for (float v : values)
		{
			amounts.add(GlobalConfig.getThousandComma(v));
		}
		return amounts;
	}
}
