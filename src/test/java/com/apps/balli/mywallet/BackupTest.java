/*
 * Drives the backup screen under Robolectric. One test keeps a single backup, backs up twice, adds
 * an expense and restores, then checks that Home restarts without the later expense. The other
 * test reports external storage as removed and checks that both buttons only toast. Both reach
 * their screens through moreRow, and yes confirms the latest dialog.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Backup and restore of the database on the SD card. */
public class BackupTest extends AppTestCase
{
	@Test
	public void restoringTheOneBackupKeptDropsTheExpenseAddedSince() throws Exception
	{
		Activity home = launch();
		PreferenceActivity settings = moreRow(home, 0);
		// The dialog's first item reads "1", so picking it keeps one backup and the second backup
		// must replace the first.
		tapSetting(settings, settings.getString(R.string.keep_no_of_backup));
		ShadowAlertDialog keep = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", keep.getItems()[0]);
		keep.clickOnItem(0);
		idle();

		addExpense(home, "10", 0, 0);
		Activity backup = moreRow(home, 1);
		File folder = new File(Environment.getExternalStorageDirectory(), "MyWallet/Backups");
		tap(backup, R.id.sdBackupBtn);
		yes();
		assertEquals(1, folder.list().length);
		Thread.sleep(1100); // backups are named by the second
		tap(backup, R.id.sdBackupBtn);
		yes();
		String[] kept = folder.list();
		// Without the one-second pause both backups could share a name, and a count of one would
		// prove nothing about pruning.
		assertEquals(1, kept.length);
		// The toast ends with the absolute path of the one file left in the folder.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(new File(folder, kept[0]).getAbsolutePath()));

		addExpense(home, "25", 0, 0);
		resume(home);
		// Before the restore the total is 10 + 25 = 35.
		assertEquals(money(35), text(home, R.id.expTotal));

		tap(backup, R.id.sdRestoreBtn);
		ShadowAlertDialog files = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The restore dialog lists the same file names as the folder, in the same order.
		assertArrayEquals(kept, files.getItems());
		files.clickOnItem(0);
		idle();
		yes();
		// A confirmed restore closes the backup screen and starts Home again, showing only the 10
		// saved before the backup.
		assertTrue(backup.isFinishing());
		Activity restarted = next(backup);
		assertTrue(restarted instanceof HomeActivity);
		assertEquals(money(10), text(restarted, R.id.expTotal));
	}

	@Test
	public void withTheSdCardRemovedTheScreenSaysSo()
	{
		Activity home = launch();
		Activity backup = moreRow(home, 1);
		// Storage is unmounted only after the screen opens, so the check under test happens when a
		// button is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(backup, R.id.sdBackupBtn);
		assertEquals(backup.getString(R.string.sdcard_not_mounted), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(backup, R.id.sdRestoreBtn);
		assertEquals(backup.getString(R.string.sdcard_not_mounted), ShadowToast.getTextOfLatestToast());
		// An unchanged latest dialog shows that neither tap opened a picker or a confirmation.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(backup.isFinishing());
	}

	/** Opens the More screen's row. */
	private <T extends Activity> T moreRow(Activity home, int row)
	{
		tap(home, R.id.moreTV);
		Activity more = next(home);
		// Rows are taken at even child indexes, so row 1 is child 2.
		rows(more, R.id.cat_row).getChildAt(2 * row).performClick();
		idle();
		return next(more);
	}

	private static void yes()
	{
		// Precondition: the dialog just shown is the confirmation to accept.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
