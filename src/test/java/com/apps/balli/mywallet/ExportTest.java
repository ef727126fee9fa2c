/*
 * Exercises the CSV export reached through Settings. The first test adds two expenses today,
 * selects the personal account and this month, and then checks the one file written under
 * MyWallet/Export in external storage: its header row and two expense rows, and a chooser that
 * wraps an ACTION_SEND of that file as text/csv. The second test removes the storage and expects a
 * toast instead. openExport finds the Export preference in the settings list by identity and
 * clicks its position.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.Spinner;

import au.com.bytecode.opencsv.CSVReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Export an account's records of a period to a CSV file on the SD card, offered by e-mail. */
public class ExportTest extends AppTestCase
{
	@Test
	public void thisMonthOfAnAccountGoesToACsvFileThatIsOfferedByEmail() throws Exception
	{
		Activity home = launch();
		addExpense(home, "12.5", 0, 0);
		addExpense(home, "30", 1, 0);

		ExportPopup export = openExport(home);
		String account = export.getString(R.string.personal_expense);
		Spinner accounts = (Spinner) export.findViewById(R.id.acc_spinner);
		// Selects the spinner item whose text equals the account name; the loop does not stop at a
		// match.
		for (int i = 0; i < accounts.getCount(); i++)
		{
			if (account.equals(accounts.getItemAtPosition(i)))
			{
				accounts.setSelection(i);
			}
		}
		((Spinner) export.findViewById(R.id.date_spinner)).setSelection(0); // this month
		// Idling lets the spinners' selection listeners run before Export reads them.
		idle();
		tap(export, R.id.export);
		assertTrue(export.isFinishing());

		File[] files = new File(Environment.getExternalStorageDirectory(), "MyWallet/Export").listFiles();
		assertEquals(1, files.length);
		// Spaces in the account name become underscores and another underscore follows, so an
		// account called "a b" gives a name starting "a_b_".
		assertTrue(files[0].getName(), files[0].getName().startsWith(account.replace(" ", "_") + "_"));
		List<String[]> rows;
		try (CSVReader reader = new CSVReader(new FileReader(files[0])))
		{
			rows = reader.readAll();
		}
		// One header row plus the two expense rows.
		assertEquals(3, rows.size());
		assertArrayEquals(new String[] {export.getString(R.string.date),
				export.getString(R.string.payee) + "/" + export.getString(R.string.payer),
				export.getString(R.string.category), export.getString(R.string.notes),
				export.getString(R.string.expenses), export.getString(R.string.income)}, rows.get(0));
		// two expense rows of the same day, in either order, with no income
		assertEquals(new HashSet<>(Arrays.asList("12.5", "30.0")), new HashSet<>(Arrays.asList(rows.get(1)[4], rows.get(2)[4])));
		// The income cells are joined, so an empty result means both of them are empty.
		assertEquals("", rows.get(1)[5] + rows.get(2)[5]);

		Intent chooser = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/csv", email.getType());
		assertEquals(Uri.fromFile(files[0]), email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void withTheSdCardRemovedTheExportSaysSo()
	{
		Activity home = launch();
		// Storage is marked removed before the export screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// the export's background part runs on a worker thread, as the host runs it
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread worker = new Thread(task);
			worker.start();
			try
			{
				worker.join();
			}
			catch (InterruptedException e)
			{
				// An interrupted join fails the test instead of being ignored.
				throw new AssertionError(e);
			}
		});
		ExportPopup export = openExport(home);
		tap(export, R.id.export);
		assertTrue(export.isFinishing());
		assertEquals(export.getString(R.string.sdcard_not_mounted), ShadowToast.getTextOfLatestToast());
	}

	/** Settings, then its Export entry. */
	private ExportPopup openExport(Activity home)
	{
		PreferenceActivity settings = openSettings(home);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// The preference is matched by identity, and the click goes to its adapter position
			// with no view.
			if (list.getAdapter().getItem(i) == settings.findPreference("kExport"))
			{
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
			}
		}
		// Idling lets the click start the Export screen before next() takes it.
		idle();
		return next(settings);
	}
}
