/*
 * Tests of the accounts screens, driven through AppTestCase's helpers. They cover balances and a
 * ledger after an expense, moving a checked ledger row to another account, a negative opening
 * balance, hiding a closed account, and reordering and deleting an account with its records. Each
 * test starts at launch(), reaches each screen with tap and next, and uses resume for coming back
 * to a screen.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Accounts, their balances and ledgers. */
public class AccountsTest extends AppTestCase
{
	@Test
	public void ledgerShowsRunningBalanceAndACheckedRowMovesToTheOtherAccount()
	{
		Activity home = launch();
		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		String personal = accounts.getString(R.string.personal_expense);
		addAccount(accounts, "Wallet", "100");
		assertEquals(money(100), amountOf(accounts, "Wallet"));

		option(accounts, "Wallet", 0); // add expense
		AddTransaction add = next(accounts);
		add.onDataPass("30");
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());
		resume(accounts);
		// Opening 100 minus the 30 expense: both the row and the all-accounts total show 70.
		assertEquals(money(70), amountOf(accounts, "Wallet"));
		assertEquals(money(70), text(accounts, R.id.allaccTotal));

		accountRow(accounts, "Wallet").performClick();
		ListActivity ledger = next(accounts);
		assertEquals("Wallet", text(ledger, R.id.account_name));
		List<View> entries = entries(ledger);
		assertEquals(1, entries.size());
		assertEquals(money(30), text(entries.get(0), R.id.amount));
		assertEquals(money(70), text(entries.get(0), R.id.cumm_amount));
		// The ledger row shows the amount and the running balance after it, and the month start
		// balance is the opening 100.
		assertTrue(texts(ledger).contains(ledger.getString(R.string.month_start_balance) + "\n" + money(100)));

		// a row checked and then cancelled is no longer selected
		tap(ledger, R.id.checkBtn);
		entries(ledger).get(0).findViewById(R.id.chkBox).performClick();
		// byCatBtn in check mode cancels it; on entering again the earlier tick is gone, so
		// byDateBtn only toasts no_items_selected.
		tap(ledger, R.id.byCatBtn);
		tap(ledger, R.id.checkBtn);
		tap(ledger, R.id.byDateBtn);
		assertEquals(ledger.getString(R.string.no_items_selected), ShadowToast.getTextOfLatestToast());
		// Leaves check mode before the real selection below.
		tap(ledger, R.id.byCatBtn);

		// check the row, Option, Move, to the other account
		tap(ledger, R.id.checkBtn);
		CheckBox check = entries(ledger).get(0).findViewById(R.id.chkBox);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
		tap(ledger, R.id.byDateBtn);
		// Item 1 of the options list is Move, which opens a confirm dialog choosing the target
		// account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's views have no known ids, so the first Spinner found under its window is
		// taken as the target; the test expects it preset to the personal account, the only other
		// one.
		Spinner target = find(confirm.getWindow().getDecorView(), Spinner.class).get(0);
		assertEquals(personal, target.getSelectedItem());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, entries(ledger).size());
		assertTrue(texts(ledger).contains(ledger.getString(R.string.no_records)));

		resume(accounts);
		// With the 30 moved off, Wallet is back to 100 and the personal account shows minus 30 in
		// the app's negative format.
		assertEquals(money(100), amountOf(accounts, "Wallet"));
		assertEquals(GlobalConfig.getNegativeFormat(money(30), 0), amountOf(accounts, personal));
	}

	@Test
	public void openingBalanceEnteredAsMinus50OnTheCalculatorIsKeptNegative()
	{
		Activity home = launch();
		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		tap(accounts, R.id.add);
		AddAccountPopup popup = next(accounts);
		((EditText) popup.findViewById(R.id.name)).setText("Card");
		tap(popup, R.id.amountOpeningLay);
		// The calculator is a fragment on the popup, found by its tag, so next() does not reach
		// it.
		DialogFragment calc = (DialogFragment) popup.getSupportFragmentManager().findFragmentByTag("CalcDialogFragment");
		assertEquals(View.VISIBLE, calc.getView().findViewById(R.id.negBalBtn).getVisibility());
		// The sign key after 5 and 0 turns the whole entry negative, and Done hands -50 to the
		// popup.
		for (int key : new int[]{R.id.btnFive, R.id.btnZero, R.id.negBalBtn, R.id.btnDone})
		{
			calc.getView().findViewById(key).performClick();
		}
		idle();
		assertEquals("-50", text(popup, R.id.amountOpeningTV));
		tap(popup, R.id.okBtn);
		resume(accounts);
		assertEquals(GlobalConfig.getNegativeFormat(money(50), 0), amountOf(accounts, "Card"));
	}

	@Test
	public void aClosedAccountIsHiddenWhenHideClosedAccountsIsOn()
	{
		Activity home = launch();
		// The setting is switched on first, through the Settings screen as a user would.
		PreferenceActivity settings = openSettings(home);
		tapSetting(settings, settings.getString(R.string.hide_closed_accounts));

		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		addAccount(accounts, "Wallet", "100");
		String personal = accounts.getString(R.string.personal_expense);
		assertTrue(names(accounts).contains(personal));
		((CheckBox) accountRow(accounts, personal).findViewById(R.id.checkBtn)).performClick();
		idle();
		assertEquals(List.of("Wallet"), names(accounts));
		resume(accounts);
		assertEquals(List.of("Wallet"), names(accounts));
		assertEquals(money(100), text(accounts, R.id.allaccTotal));
	}

	@Test
	public void anAccountMovesPositionAndIsDeletedWithItsRecords()
	{
		Activity home = launch();
		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		String personal = accounts.getString(R.string.personal_expense);
		addAccount(accounts, "Wallet", "100");
		assertEquals(List.of(personal, "Wallet"), names(accounts));

		// Option 5 opens a list; choosing its item 0 and confirming puts Wallet ahead of the
		// personal account.
		option(accounts, "Wallet", 5); // move position
		AlertDialog swap = ShadowAlertDialog.getLatestAlertDialog();
		swap.getListView().performItemClick(null, 0, 0);
		swap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("Wallet", personal), names(accounts));

		option(accounts, "Wallet", 0);
		AddTransaction add = next(accounts);
		add.onDataPass("30");
		tap(add, R.id.saveBtn);

		option(accounts, "Wallet", 2); // edit / delete
		AddAccountPopup edit = next(accounts);
		// The edit popup shows the opening balance, not the 70 left after the expense.
		assertEquals("100", text(edit, R.id.amountOpeningTV));
		tap(edit, R.id.deleteBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		resume(accounts);
		assertEquals(List.of(personal), names(accounts));
		ExpensoDB db = new ExpensoDB(home).open();
		// Read straight from the database: deleting Wallet took its 30 expense with it, so the
		// month holds no records.
		Cursor left = db.fetchMonthlyRecords(GlobalConfig.getCurrentMonth(), 0, false);
		assertEquals(0, left.getCount());
		left.close();
		db.close();

		// the next ledger stays open; a delete from a ledger's edit button closes that ledger
		accountRow(accounts, personal).performClick();
		idle();
		ListActivity ledger = next(accounts);
		assertFalse(ledger.isFinishing());
		tap(ledger, R.id.addBtn);
		AddAccountPopup fromLedger = next(ledger);
		tap(fromLedger, R.id.deleteBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		resume(ledger);
		// By the time the ledger is resumed after the delete, it is finishing.
		assertTrue(ledger.isFinishing());
	}

	/**
	 * Account names in list order; children without an accName view are skipped.
	 */
	private static List<String> names(Activity accounts)
	{
		List<String> names = new ArrayList<>();
		ViewGroup rows = rows(accounts, R.id.acc_row);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			TextView accName = rows.getChildAt(i).findViewById(R.id.accName);
			if (accName != null)
			{
				names.add(accName.getText().toString());
			}
		}
		return names;
	}

	/**
	 * Depth-first, the root before its children, collecting every view of the type.
	 */
	private static <T extends View> List<T> find(View root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
		{
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
