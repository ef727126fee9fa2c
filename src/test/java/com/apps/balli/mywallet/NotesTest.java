/*
 * Checks that entries kept on the ManageNotes screens of More come back as choices when a
 * transaction is entered. Payees, More row 5, are added, listed newest first and one is deleted;
 * the rest are then picked from AddTransaction's payee list into its payee field. An income opens
 * the separate payer list instead, which is empty. Notes, More row 2, are picked the same way into
 * a transfer, with returnResult carrying the picked row back to the screen that asked.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Payees kept in More are offered in AddTransaction's payee list. */
public class NotesTest extends AppTestCase
{
	@Test
	public void payeeAddedInMoreIsPickedIntoAnExpense()
	{
		Activity home = launch();
		tap(home, R.id.moreTV);
		Activity more = next(home);
		// the rows are: settings, backup, notes, expense and income categories, payees, payers, ...
		rows(more, R.id.cat_row).getChildAt(2 * 5).performClick();
		ManageNotes payees = next(more);
		assertEquals(home.getString(R.string.payee), text(payees, R.id.title));
		add(payees, "Grocer");
		add(payees, "Baker");
		// Baker was added last and is listed above Grocer.
		assertEquals(Arrays.asList("Baker", "Grocer"), notes(payees));
		// Child 0 is the top row, Baker, so Grocer alone remains; idling lets the delete finish
		// first.
		rows(payees, R.id.cat_row).getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		idle();
		assertEquals(Arrays.asList("Grocer"), notes(payees));

		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		tap(add, R.id.morePayeeBtn);
		ManageNotes picker = next(add);
		// The picker opened from an expense lists the same payees that were kept in More.
		assertEquals(Arrays.asList("Grocer"), notes(picker));
		// Clicking a row picks it and ends the picker; returnResult then hands the choice to the
		// editor.
		rows(picker, R.id.cat_row).getChildAt(0).performClick();
		returnResult(picker, add);
		assertEquals("Grocer", text(add, R.id.payeeET));

		// an income is offered payers, not payees
		tap(home, R.id.addIncBtn);
		AddTransaction income = next(home);
		tap(income, R.id.morePayeeBtn);
		ManageNotes payers = next(income);
		assertEquals(home.getString(R.string.payer), text(payers, R.id.title));
		// Payers and payees are kept apart, so the payee added above does not appear here.
		assertEquals(Arrays.asList(), notes(payers));
	}

	@Test
	public void noteAddedInMoreIsPickedIntoATransfer()
	{
		Activity home = launch();
		tap(home, R.id.moreTV);
		Activity more = next(home);
		// Child 4 is More row 2, the notes list.
		rows(more, R.id.cat_row).getChildAt(2 * 2).performClick();
		ManageNotes notes = next(more);
		assertEquals(home.getString(R.string.notes), text(notes, R.id.title));
		add(notes, "rent");

		tap(home, R.id.addTransferBtn);
		AccountTransfer transfer = next(home);
		tap(transfer, R.id.moreNotesBtn);
		ManageNotes picker = next(transfer);
		assertEquals(Arrays.asList("rent"), notes(picker));
		rows(picker, R.id.cat_row).getChildAt(0).performClick();
		returnResult(picker, transfer);
		assertEquals("rent", text(transfer, R.id.noteTV));
	}

	private void add(ManageNotes screen, String text)
	{
		((EditText) screen.findViewById(R.id.noteET)).setText(text);
		// Adds whatever text is in the note field when the add button is tapped.
		tap(screen, R.id.addNoteBtn);
	}

	/** The texts of the listed entries, top to bottom. */
	private static List<String> notes(Activity screen)
	{
		List<String> notes = new ArrayList<>();
		ViewGroup rows = rows(screen, R.id.cat_row);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			View row = rows.getChildAt(i);
			// Only children with a text view count as entries.
			if (row.findViewById(R.id.text) != null)
			{
				notes.add(text(row, R.id.text));
			}
		}
		return notes;
	}
}
