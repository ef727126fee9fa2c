/*
 * Exercises budgets per category and period. expense saves an expense through the add-expense
 * screen. addBudget opens AddBudget from the list's header row, then picks a category, amount and
 * cycle tab, saves, and resumes the list. The first test checks spent, remaining and percent on
 * the month, week and year tabs and while paging months. The second edits a budget down to 100 and
 * then deletes it. pickCategory returns the name it tapped, so budgetRow can find a row by that
 * name, skipping the header.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Budgets per category and period, spent against each. */
public class BudgetTest extends AppTestCase
{
	@Test
	public void aMonthlyBudgetOf200With50SpentShows150LeftAnd25Percent()
	{
		Activity home = launch();
		String food = expense(home, 0, "50");

		tap(home, R.id.budgetLay);
		BudgetActivity budgets = next(home);
		assertTrue(texts(budgets).contains(budgets.getString(R.string.tap_add_budget)));
		// A 200 budget with 50 spent leaves 150, and 50 / 200 gives 25 percent.
		addBudget(budgets, 0, "200", R.id.monthTV);
		View row = budgetRow(budgets, food);
		assertEquals(money(200), text(row, R.id.budget));
		assertEquals(money(50), text(row, R.id.spent_budget));
		assertEquals(money(150), text(row, R.id.rem_budget));
		assertEquals(GlobalConfig.getPercentFormat(25), text(row, R.id.percent));
		// The summary line joins the spent amount, the percent and the budget total.
		assertEquals("(" + budgets.getString(R.string.spent) + " " + money(50) + ")  " + GlobalConfig.getPercentFormat(25)
				+ " / " + money(200), text(budgets, R.id.seek_per));

		// the week and the year tabs show only their own budgets
		tap(budgets, R.id.weekTV);
		assertTrue(texts(budgets).contains(budgets.getString(R.string.tap_add_budget)));
		// The same 50 expense counts against the weekly 70, leaving 20.
		addBudget(budgets, 0, "70", R.id.weekTV);
		assertEquals(1, budgetRows(budgets));
		assertEquals(money(20), text(budgetRow(budgets, food), R.id.rem_budget));
		tap(budgets, R.id.yearTV);
		// The category at row 2 has no spending, so the whole 1000 remains.
		String rent = addBudget(budgets, 2, "1000", R.id.yearTV);
		// Each tab lists only budgets of its own cycle, so there is one row each.
		assertEquals(1, budgetRows(budgets));
		assertEquals(money(1000), text(budgetRow(budgets, rent), R.id.rem_budget));
		// On the year tab the header shows just the year number.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(budgets, R.id.month));
		tap(budgets, R.id.monthTV);
		assertEquals(1, budgetRows(budgets));
		assertEquals(money(150), text(budgetRow(budgets, food), R.id.rem_budget));

		// the previous month spent nothing; the next one brings this month back
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		tap(budgets, R.id.prevBtn);
		// The label is built from the year and a two-digit month, e.g. month index 0 becomes "01".
		assertEquals(GlobalConfig.getFormattedMonth(budgets, last.get(Calendar.YEAR)
				+ GlobalConfig.getDoubleDigitValue(last.get(Calendar.MONTH) + 1), true), text(budgets, R.id.month));
		// Nothing was spent last month, so the full 200 remains at 0 percent.
		assertEquals(money(200), text(budgetRow(budgets, food), R.id.rem_budget));
		assertEquals(GlobalConfig.getPercentFormat(0), text(budgetRow(budgets, food), R.id.percent));
		tap(budgets, R.id.nextBtn);
		assertEquals(GlobalConfig.getFormattedMonth(budgets, GlobalConfig.getCurrentMonth(), true), text(budgets, R.id.month));
		assertEquals(money(150), text(budgetRow(budgets, food), R.id.rem_budget));
		// the month's fetch holds the monthly budget alone
		ExpensoDB db = new ExpensoDB(home).open();
		Cursor monthly = db.fetchBudgetRecord(1);
		assertEquals(1, monthly.getCount());
		monthly.close();
		db.close();
	}

	@Test
	public void aBudgetIsEditedAndDeleted()
	{
		Activity home = launch();
		String food = expense(home, 0, "50");
		tap(home, R.id.budgetLay);
		BudgetActivity budgets = next(home);
		addBudget(budgets, 0, "200", R.id.monthTV);

		budgetRow(budgets, food).performClick();
		AddBudget edit = next(budgets);
		assertEquals(food, text(edit, R.id.categoryTV));
		assertEquals("200", text(edit, R.id.amountTV));
		// Lowering the budget to 100 with 50 spent leaves 50 at 50 percent.
		edit.onDataPass("100");
		tap(edit, R.id.editBtn);
		assertTrue(edit.isFinishing());
		resume(budgets);
		assertEquals(money(50), text(budgetRow(budgets, food), R.id.rem_budget));
		assertEquals(GlobalConfig.getPercentFormat(50), text(budgetRow(budgets, food), R.id.percent));

		budgetRow(budgets, food).performClick();
		AddBudget delete = next(budgets);
		tap(delete, R.id.deleteBtn);
		// Deleting needs the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(delete.isFinishing());
		resume(budgets);
		assertEquals(0, budgetRows(budgets));
		// With no budgets left, the list shows the add prompt again.
		assertTrue(texts(budgets).contains(budgets.getString(R.string.tap_add_budget)));
	}

	/** Saves an expense of this day in the category at the given row of the list; returns its name. */
	private String expense(Activity home, int categoryRow, String amount)
	{
		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		add.onDataPass(amount);
		String category = pickCategory(add, R.id.catLay, categoryRow);
		tap(add, R.id.acclistBtn);
		Activity accounts = next(add);
		// The expense goes to the first account in the account list.
		rows(accounts, R.id.acc_row).getChildAt(0).performClick();
		returnResult(accounts, add);
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());
		return category;
	}

	/** Adds a budget from the list's first row, on the given cycle; returns its category's name. */
	private String addBudget(BudgetActivity budgets, int categoryRow, String amount, int cycle)
	{
		// Child 0, the header row, opens AddBudget.
		rows(budgets, R.id.acc_row).getChildAt(0).performClick();
		AddBudget add = next(budgets);
		String category = pickCategory(add, R.id.catLay, categoryRow);
		add.onDataPass(amount);
		// cycle is the view id of AddBudget's week, month or year tab, which sets the budget's
		// period.
		tap(add, cycle);
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());
		// Resuming makes the list reload and show the new budget.
		resume(budgets);
		return category;
	}

	private String pickCategory(Activity screen, int button, int categoryRow)
	{
		tap(screen, button);
		Activity categories = next(screen);
		// Categories sit at even child indexes, so row n is child 2n.
		View row = rows(categories, R.id.cat_row).getChildAt(2 * categoryRow);
		String name = ((TextView) row.findViewById(R.id.text)).getText().toString();
		row.performClick();
		// The picked category is handed back to the calling screen as its result.
		returnResult(categories, screen);
		return name;
	}

	/** The row of the budget on the category, below the list's header row. */
	private static View budgetRow(Activity budgets, String category)
	{
		ViewGroup rows = rows(budgets, R.id.acc_row);
		// Starts at 1 to skip the header row.
		for (int i = 1; i < rows.getChildCount(); i++)
		{
			if (category.equals(text(rows.getChildAt(i), R.id.category_name)))
			{
				return rows.getChildAt(i);
			}
		}
		// Fails the test when no row shows that category.
		throw new AssertionError("no budget on " + category);
	}

	private static int budgetRows(Activity budgets)
	{
		int count = 0;
		ViewGroup rows = rows(budgets, R.id.acc_row);
		for (int i = 1; i < rows.getChildCount(); i++)
		{
			// Children without a category_name view are not counted, so a list with no budgets
			// counts zero.
			count += rows.getChildAt(i).findViewById(R.id.category_name) != null ? 1 : 0;
		}
		return count;
	}
}
