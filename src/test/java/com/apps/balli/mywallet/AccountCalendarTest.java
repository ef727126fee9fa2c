package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.Calendar;

/** An account's month calendar, its day list with transfers, adding on a day, another account. */
public class AccountCalendarTest extends AppTestCase
{
	@Test
	public void aDayShowsTheAccountsIncomeExpenseAndTransfers()
	{
		Activity home = launch();
		String personal = home.getString(R.string.personal_expense);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DATE, 1);
		String fifth = ymd(month, 4);

		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		addAccount(accounts, "Bank", "0");
		// a transfer of 5 from the personal account to Bank on the 5th
		option(accounts, personal, 3);
		AccountTransfer transfer = next(accounts);
		tap(transfer, R.id.toAcclistBtn);
		Activity picker = next(transfer);
		accountRow(picker, "Bank").performClick();
		returnResult(picker, transfer);
		transfer.onDataPass("5");
		pickDay(transfer, R.id.dateLay, fifth);
		tap(transfer, R.id.saveBtn);
		assertTrue(transfer.isFinishing());

		accountRow(accounts, personal).findViewById(R.id.calBtn).performClick();
		idle();
		Activity calendar = next(accounts);
		assertEquals(personal, text(calendar, R.id.accNameTV));
		// a long tap on the 5th adds an expense of 7 and an income of 20 to this account on it
		addOnDay(calendar, fifth, 0, "7");
		addOnDay(calendar, fifth, 1, "20");
		assertEquals("5\n" + money(20) + "\n" + money(7), calendarDay(calendar, fifth).getText().toString());

		calendarDay(calendar, fifth).performClick();
		idle();
		String day = textsIn(calendar.findViewById(R.id.exp_row));
		assertTrue(day, day.contains(money(7)));
		assertTrue(day, day.contains(money(20)));
		assertTrue(day, day.contains(home.getString(R.string.trans_to) + " Bank\n" + money(5)));

		// the account name picks another account, whose calendar shows the transfer into it
		tap(calendar, R.id.accNameTV);
		picker = next(calendar);
		accountRow(picker, "Bank").performClick();
		returnResult(picker, calendar);
		assertEquals("Bank", text(calendar, R.id.accNameTV));
		assertEquals("5", calendarDay(calendar, fifth).getText().toString());
		calendarDay(calendar, fifth).performClick();
		idle();
		day = textsIn(calendar.findViewById(R.id.exp_row));
		assertEquals(home.getString(R.string.trans_from) + " " + personal + "\n" + money(5) + "\n", day);
	}

	/** Long-taps the day and saves an expense (0) or income (1) of the amount on it. */
	private void addOnDay(Activity calendar, String date, int item, String amount)
	{
		calendarDay(calendar, date).performLongClick();
		idle();
		dialogItem(item);
		AddTransaction add = next(calendar);
		assertEquals(date.substring(6), text(add, R.id.dateTV));
		add.onDataPass(amount);
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());
		resume(calendar);
	}
}
