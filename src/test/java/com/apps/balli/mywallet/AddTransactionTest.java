/*
 * Tests of the add-transaction screen opened from Home's add-expense button. One enters a full
 * expense through the calculator and the category, account, note and date pickers, then reads it
 * back from the database and Home's total. Others check the calculator's order of operations,
 * backspace, clear and cancel, and that saves are refused for a zero or missing amount or a
 * missing account. calculate and calcText reach the calculator fragment by its tag.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** An expense entered through the calculator and the pickers, saved and shown on Home. */
public class AddTransactionTest extends AppTestCase
{
	@Test
	public void expenseByCalculatorAndPickersIsSavedAndShownOnHome()
	{
		Activity home = launch();

		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		// 12 + 3 = gives 15, and Done hands it to amountTV.
		calculate(add, R.id.btnOne, R.id.btnTwo, R.id.btnPlus, R.id.btnThree, R.id.btnEqual, R.id.btnDone);
		assertEquals("15", text(add, R.id.amountTV));

		tap(add, R.id.catLay);
		Activity categories = next(add);
		// The first category row's name is read before it is clicked, so the test holds for
		// whichever category comes first.
		View row = rows(categories, R.id.cat_row).getChildAt(0);
		String category = ((TextView) row.findViewById(R.id.text)).getText().toString();
		row.performClick();
		returnResult(categories, add);
		assertEquals(category, text(add, R.id.categoryTV));

		tap(add, R.id.acclistBtn);
		Activity accounts = next(add);
		rows(accounts, R.id.acc_row).getChildAt(0).performClick();
		returnResult(accounts, add);
		// Row 0 of the account list is the personal account.
		assertEquals(add.getString(R.string.personal_expense), text(add, R.id.accountTV));

		((EditText) add.findViewById(R.id.payeeET)).setText("Grocer");

		// a note is added in the note picker and picked from it
		tap(add, R.id.moreNotesBtn);
		Activity notes = next(add);
		((EditText) notes.findViewById(R.id.noteET)).setText("weekly shop");
		tap(notes, R.id.addNoteBtn);
		rows(notes, R.id.cat_row).getChildAt(0).performClick();
		returnResult(notes, add);
		assertEquals("weekly shop", text(add, R.id.noteTV));

		// another day of this month
		String date = GlobalConfig.getCurrentMonth() + (GlobalConfig.getCurrentDate().endsWith("01") ? "02" : "01");
		pickDay(add, R.id.dateLay, date);
		// The screen shows only the day part, the last two digits.
		assertEquals(date.substring(6), text(add, R.id.dateTV));

		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());

		ExpensoDB db = new ExpensoDB(home).open();
		Cursor saved = db.fetchMonthlyRecords(GlobalConfig.getCurrentMonth(), 0, false);
		assertTrue(saved.moveToFirst());
		// Delta 0: the amount must be stored as exactly 15.
		assertEquals(15f, saved.getFloat(saved.getColumnIndexOrThrow("exp_amount")), 0);
		assertEquals(category, saved.getString(saved.getColumnIndexOrThrow("category_name")));
		assertEquals("Grocer", saved.getString(saved.getColumnIndexOrThrow("exp_payee_name")));
		assertEquals("weekly shop", saved.getString(saved.getColumnIndexOrThrow("exp_note")));
		assertEquals(date, saved.getString(saved.getColumnIndexOrThrow("exp_date")));
		saved.close();
		db.close();
		resume(home);
		assertEquals(money(15), text(home, R.id.expTotal));

		// a second one, 7.5 × 2 on the calculator, is saved as 15 too
		tap(home, R.id.addExpBtn);
		add = next(home);
		// 7 . 5 × 2 also gives 15, so the Home total reaches 30.
		calculate(add, R.id.btnSeven, R.id.btnDecimal, R.id.btnFive, R.id.btnMultiply, R.id.btnTwo, R.id.btnDone);
		assertEquals("15", text(add, R.id.amountTV));
		tap(add, R.id.acclistBtn);
		accounts = next(add);
		rows(accounts, R.id.acc_row).getChildAt(0).performClick();
		returnResult(accounts, add);
		tap(add, R.id.saveBtn);
		resume(home);
		assertEquals(money(30), text(home, R.id.expTotal));
	}

	@Test
	public void calculatorWorksLeftToRightAndCancelHandsNothingOn()
	{
		Activity home = launch();
		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		// Left to right: 2 + 3 is 5, times 4 is 20, not the 14 of operator precedence.
		calculate(add, R.id.btnTwo, R.id.btnPlus, R.id.btnThree, R.id.btnMultiply, R.id.btnFour, R.id.btnEqual);
		assertEquals("20", calcText(add));
		// a second operator replaces the first
		calculate(add, R.id.btnMinus, R.id.btnPlus, R.id.btnFive, R.id.btnEqual);
		assertEquals("25", calcText(add));
		// Digits after a result start a new entry rather than extending 25; backspace then cuts
		// 123 to 12.
		calculate(add, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnBS);
		assertEquals("12", calcText(add));
		calculate(add, R.id.btnClear);
		assertEquals("0", calcText(add));
		calculate(add, R.id.btnNine, R.id.btnDivide, R.id.btnFour, R.id.btnDone);
		// 9 ÷ 4 hands on 2.25, so results keep their decimals.
		assertEquals("2.25", text(add, R.id.amountTV));

		// opened again on the amount shown; cancel leaves it
		tap(add, R.id.amountLay);
		assertEquals("2.25", calcText(add));
		// Cancel drops the 7 typed, leaving amountTV as it was.
		calculate(add, R.id.btnSeven, R.id.btnCancel);
		assertEquals("2.25", text(add, R.id.amountTV));
	}

	@Test
	public void dividingByZeroHandsOnNoInfiniteAmount()
	{
		Activity home = launch();
		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		calculate(add, R.id.btnNine, R.id.btnDivide, R.id.btnZero, R.id.btnEqual, R.id.btnDone);
		// Dividing by zero hands on 0, and saving a 0 amount is refused like a missing one.
		assertEquals("0", text(add, R.id.amountTV));
		tap(add, R.id.saveBtn);
		assertEquals(add.getString(R.string.missing_input), ((TextView) add.findViewById(R.id.amountTV)).getError().toString());
	}

	@Test
	public void saveRefusesAMissingAmountOrAccount()
	{
		Activity home = launch();
		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		tap(add, R.id.saveBtn);
		assertEquals(add.getString(R.string.missing_input), ((TextView) add.findViewById(R.id.amountTV)).getError().toString());
		// onDataPass gives the screen an amount as the calculator's Done would, without its keys.
		add.onDataPass("8");
		tap(add, R.id.saveBtn);
		assertEquals(add.getString(R.string.missing_input), ((TextView) add.findViewById(R.id.accountTV)).getError().toString());
		assertTrue(!add.isFinishing());
		ExpensoDB db = new ExpensoDB(home).open();
		Cursor saved = db.fetchMonthlyRecords(GlobalConfig.getCurrentMonth(), 0, false);
		// Neither refused save wrote a record for this month.
		assertEquals(0, saved.getCount());
		saved.close();
		db.close();
	}

	private static String calcText(AddTransaction add)
	{
		DialogFragment calc = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("CalcDialogFragment");
		return ((TextView) calc.getView().findViewById(R.id.txtInput)).getText().toString();
	}

	/** Taps the keys of the calculator that the screen shows. */
	private static void calculate(AddTransaction add, int... keys)
	{
		DialogFragment calc = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("CalcDialogFragment");
		for (int key : keys)
		{
			calc.getView().findViewById(key).performClick();
		}
		// One drain of the main looper after all keys, so what the keys posted has run before the
		// caller checks.
		idle();
	}
}
