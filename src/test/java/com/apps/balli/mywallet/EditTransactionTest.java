/*
 * Follows one expense through its account's ledger: it is added three days back, opened from the
 * accounts list, changed from 10 to 15, saved again through the date dialog, and then deleted.
 * After each editor finishes, the ledger is resumed so it reloads its entries, and Home is resumed
 * at the end so its expense tile drops back to 0.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** An expense is edited and deleted from its account's ledger. */
public class EditTransactionTest extends AppTestCase
{
	@Test
	public void expenseEditedInItsLedgerShowsTheNewAmountAndDeletedIsGone()
	{
		Activity home = launch();
		// The last argument 3 puts the expense on the date that is later checked as ymd(today,
		// -3).
		addExpense(home, "10", 0, 3);
		tap(home, R.id.accLay);
		Activity accounts = next(home);
		accountRow(accounts, home.getString(R.string.personal_expense)).performClick();
		idle();
		ListActivity ledger = next(accounts);
		assertEquals(1, entries(ledger).size());
		assertEquals(money(10), text(entries(ledger).get(0), R.id.amount));

		entries(ledger).get(0).performClick();
		AddTransaction edit = next(ledger);
		assertEquals("10", text(edit, R.id.amountTV));
		// onDataPass sets the amount directly, and editBtn saves it over the same entry, so the
		// ledger still has one row.
		edit.onDataPass("15");
		tap(edit, R.id.editBtn);
		assertTrue(edit.isFinishing());
		resume(ledger);
		assertEquals(1, entries(ledger).size());
		assertEquals(money(15), text(entries(ledger).get(0), R.id.amount));

		// the date dialog opens on the entry's date, so OK keeps it
		entries(ledger).get(0).performClick();
		AddTransaction redate = next(ledger);
		tap(redate, R.id.dateLay);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		tap(redate, R.id.editBtn);
		resume(ledger);
		// Each ledger row carries its ExpenseDataHolder as its tag; OK in the dialog left expDate
		// unchanged.
		assertEquals(ymd(Calendar.getInstance(), -3), ((ExpenseDataHolder) entries(ledger).get(0).getTag()).expDate);

		entries(ledger).get(0).performClick();
		AddTransaction delete = next(ledger);
		tap(delete, R.id.deleteBtn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.make_sure_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(delete.isFinishing());
		resume(ledger);
		// Home is resumed after the delete so its expense tile drops back to 0.
		assertEquals(0, entries(ledger).size());
		resume(home);
		assertEquals(money(0), text(home, R.id.expTotal));
	}
}
