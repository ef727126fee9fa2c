/*
 * Runs transfers through the AccountTransfer screen and checks the account balances, the account
 * ledger and the database. Amounts are entered with onDataPass. Each side's account is chosen
 * through pick, which opens the account list and returns its result. After a screen finishes, the
 * one beneath is resumed so it reloads before its figures are read.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Transfers between two accounts. */
public class TransferTest extends AppTestCase
{
	@Test
	public void aTransferOf25ChangesBothBalances()
	{
		Activity home = launch();
		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		String personal = accounts.getString(R.string.personal_expense);
		addAccount(accounts, "Wallet", "100");

		tap(home, R.id.addTransferBtn);
		AccountTransfer transfer = next(home);
		transfer.onDataPass("25");
		pick(transfer, R.id.fromAcclistBtn, "Wallet");
		pick(transfer, R.id.toAcclistBtn, personal);
		assertEquals("Wallet", text(transfer, R.id.fromAccTV));
		assertEquals(personal, text(transfer, R.id.toAccTV));
		tap(transfer, R.id.saveBtn);
		assertTrue(transfer.isFinishing());

		// Resumed so the account list reloads: 25 has left Wallet's 100 and reached the personal
		// account, and the total of 100 is unchanged.
		resume(accounts);
		assertEquals(money(75), amountOf(accounts, "Wallet"));
		assertEquals(money(25), amountOf(accounts, personal));
		assertEquals(money(100), text(accounts, R.id.allaccTotal));
	}

	@Test
	public void theSameAccountOnBothSidesIsRefused()
	{
		Activity home = launch();
		tap(home, R.id.addTransferBtn);
		AccountTransfer transfer = next(home);
		String personal = transfer.getString(R.string.personal_expense);
		transfer.onDataPass("25");
		pick(transfer, R.id.fromAcclistBtn, personal);
		pick(transfer, R.id.toAcclistBtn, personal);
		tap(transfer, R.id.saveBtn);
		assertEquals(transfer.getString(R.string.both_acc_not_same), ShadowToast.getTextOfLatestToast());
		// The refused transfer keeps the screen open and, as checked below, stores nothing.
		assertFalse(transfer.isFinishing());
		ExpensoDB db = new ExpensoDB(home).open();
		Cursor account = db.fetchAccounts(-1);
		account.moveToFirst();
		// The eight-digit bounds span every date key the query compares, so any saved transfer of
		// the first account would be counted.
		Cursor saved = db.fetchTransferRecordByDate("00000000", "99999999", account.getInt(account.getColumnIndexOrThrow("acc_id")));
		account.close();
		assertEquals(0, saved.getCount());
		saved.close();
		db.close();
	}

	@Test
	public void aTransferIsEditedAndDeletedFromTheLedger()
	{
		Activity home = launch();
		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		String personal = accounts.getString(R.string.personal_expense);
		addAccount(accounts, "Wallet", "100");

		// Option 3 of Wallet's menu opens a transfer with Wallet already on the from side.
		option(accounts, "Wallet", 3); // transfer to
		AccountTransfer transfer = next(accounts);
		assertEquals("Wallet", text(transfer, R.id.fromAccTV));
		transfer.onDataPass("25");
		pick(transfer, R.id.toAcclistBtn, personal);
		tap(transfer, R.id.saveBtn);
		assertTrue(transfer.isFinishing());

		resume(accounts);
		accountRow(accounts, "Wallet").performClick();
		ListActivity ledger = next(accounts);
		List<View> entries = entries(ledger);
		assertEquals(1, entries.size());
		assertEquals(ledger.getString(R.string.trans_to) + " " + personal, text(entries.get(0), R.id.payee));
		assertEquals(money(25), text(entries.get(0), R.id.amount));
		// The running balance after the entry is 100 less 25.
		assertEquals(money(75), text(entries.get(0), R.id.cumm_amount));

		entries.get(0).performClick();
		AccountTransfer edit = next(ledger);
		assertEquals("25", text(edit, R.id.amountTV));
		edit.onDataPass("40");
		tap(edit, R.id.editBtn);
		assertTrue(edit.isFinishing());
		resume(ledger);
		entries = entries(ledger);
		assertEquals(money(40), text(entries.get(0), R.id.amount));
		// Editing to 40 replaces the 25 rather than adding to it, so the running balance is 100 -
		// 40 = 60.
		assertEquals(money(60), text(entries.get(0), R.id.cumm_amount));

		entries.get(0).performClick();
		AccountTransfer delete = next(ledger);
		tap(delete, R.id.deleteBtn);
		// Deleting asks for confirmation; the positive button confirms it, and idle runs the work
		// it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(delete.isFinishing());
		resume(ledger);
		assertEquals(0, entries(ledger).size());
		resume(accounts);
		// With the transfer gone, both balances return to where they started.
		assertEquals(money(100), amountOf(accounts, "Wallet"));
		assertEquals(money(0), amountOf(accounts, personal));
	}

	/** Picks an account for one side of the transfer in the account list it opens. */
	private void pick(AccountTransfer transfer, int side, String name)
	{
		tap(transfer, side);
		Activity picker = next(transfer);
		accountRow(picker, name).performClick();
		// The picker's result is handed back to the transfer screen, which then shows the chosen
		// name on that side.
		returnResult(picker, transfer);
	}
}
