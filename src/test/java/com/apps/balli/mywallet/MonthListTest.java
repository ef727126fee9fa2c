package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The month's expenses from Home's expense tile, by date and by category. */
public class MonthListTest extends AppTestCase
{
	@Test
	public void monthsExpensesListByDateAndByCategoryAndThePreviousMonthIsEmpty()
	{
		Activity home = launch();
		// two days of this month: yesterday and today, or today and tomorrow on the 1st
		boolean first = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
		int earlier = first ? 0 : 1, later = first ? -1 : 0;
		addExpense(home, "10", 0, earlier);
		addExpense(home, "5", 0, later);
		addExpense(home, "20", 1, later);
		String[] categories = categoryNames(home);
		String today = GlobalConfig.getCurrentDate();
		String earlierDay = first ? today.substring(6) : dayOfMonth(-1), laterDay = first ? dayOfMonth(1) : today.substring(6);

		tap(home, R.id.expLay);
		ListActivity list = next(home);
		String month = GlobalConfig.getFormattedMonth(list, GlobalConfig.getCurrentMonth(), true);
		assertEquals(month + "  :  " + money(35), text(list, R.id.month));
		// newest day first, each with its sum
		assertEquals(Arrays.asList(laterDay + " " + money(25), earlierDay + " " + money(10)), headers(list));
		assertEquals(3, entries(list).size());

		tap(list, R.id.byCatBtn);
		assertEquals(Arrays.asList(categories[1] + " " + money(20), categories[0] + " " + money(15)), headers(list));
		assertEquals(categories[1], text(list, R.id.dateTV));
		assertEquals(3, entries(list).size());

		tap(list, R.id.expandBtn);
		for (View row : entries(list))
		{
			assertEquals(View.GONE, row.getVisibility());
		}
		assertEquals(2, headers(list).size());
		tap(list, R.id.expandBtn);
		for (View row : entries(list))
		{
			assertEquals(View.VISIBLE, row.getVisibility());
		}

		tap(list, R.id.prevBtn);
		Calendar previous = Calendar.getInstance();
		previous.add(Calendar.MONTH, -1);
		String previousMonth = previous.get(Calendar.YEAR) + GlobalConfig.getDoubleDigitValue(previous.get(Calendar.MONTH) + 1);
		assertEquals(GlobalConfig.getFormattedMonth(list, previousMonth, true) + "  :  " + money(0), text(list, R.id.month));
		assertEquals(0, entries(list).size());
		assertTrue(texts(list).contains(list.getString(R.string.no_records)));
		tap(list, R.id.nextBtn);
		assertEquals(3, entries(list).size());
	}

	/** The group headers: the group's name and its sum, top to bottom. */
	private static List<String> headers(Activity list)
	{
		List<String> headers = new ArrayList<>();
		ViewGroup rows = rows(list, R.id.exp_row);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			View row = rows.getChildAt(i);
			if (row.findViewById(R.id.totalTV) != null)
			{
				String name = text(row, R.id.dateTV);
				// a date header shows the day and its weekday; only the day is compared
				headers.add((name.matches("\\d\\d .*") ? name.substring(0, 2) : name) + " " + text(row, R.id.totalTV));
			}
		}
		return headers;
	}

	private static String dayOfMonth(int fromToday)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return GlobalConfig.getDoubleDigitValue(c.get(Calendar.DAY_OF_MONTH));
	}

	/** The expense categories in the order of the category list. */
	private static String[] categoryNames(Activity home)
	{
		ExpensoDB db = new ExpensoDB(home).open();
		Cursor c = db.fetchAllCategories(0);
		String[] names = new String[2];
		for (int i = 0; i < 2 && c.moveToNext(); i++)
		{
			names[i] = c.getString(c.getColumnIndexOrThrow("category_name"));
		}
		c.close();
		db.close();
		return names;
	}
}
