/*
 * Checks each row of the More menu. Rows sit at even child indexes of the cat_row container, so
 * child counts are halved: 9 rows normally, and 8 after installPro(), when the remove-ads row is
 * left out. openRow clicks row n at child 2n and returns the screen it starts. The last rows start
 * no app screen but an ACTION_VIEW intent, whose data string storePage returns.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** The More menu. */
public class MoreTest extends AppTestCase
{
	@Test
	public void eachRowOpensItsScreen()
	{
		Activity more = openMore();
		// Nine rows means 18 children, with one extra child after each row.
		assertEquals(9, rows(more, R.id.cat_row).getChildCount() / 2);

		// Row 0 opens Settings, which has the passcode setup entry.
		Settings settings = openRow(more, 0);
		assertNotNull(setting(settings, settings.getString(R.string.password_setup)));
		assertTrue(openRow(more, 1).findViewById(R.id.sdBackupBtn).isShown());
		assertEquals(more.getString(R.string.notes), text(openRow(more, 2), R.id.title));
		Activity expenseCategories = openRow(more, 3);
		assertEquals(more.getString(R.string.exp_categories), text(expenseCategories, R.id.title));
		assertTrue(texts(expenseCategories).contains(more.getResources().getStringArray(R.array.expenseCategoryNameArr)[0]));
		Activity incomeCategories = openRow(more, 4);
		assertEquals(more.getString(R.string.income_categories), text(incomeCategories, R.id.title));
		assertTrue(texts(incomeCategories).contains(more.getResources().getStringArray(R.array.incomeCategoryNameArr)[0]));
		assertEquals(more.getString(R.string.payee), text(openRow(more, 5), R.id.title));
		assertEquals(more.getString(R.string.payer), text(openRow(more, 6), R.id.title));

		assertEquals(more.getString(R.string.rate_now), rowText(more, 7));
		// Rate now opens the store page of this app's own package.
		assertEquals("https://play.google.com/store/apps/details?id=com.apps.balli.mywallet", storePage(more, 7));
		assertEquals(more.getString(R.string.remove_ads), rowText(more, 8));
		// Remove ads opens a different store page from Rate now.
		assertEquals("https://play.google.com/store/apps/details?id=com.apps.balli.mywallet.pro", storePage(more, 8));
	}

	@Test
	public void removeAdsIsLeftOffWhenTheProVersionIsInstalled()
	{
		installPro();
		Activity more = openMore();
		// Only eight rows remain here, and Rate now stays at row 7.
		assertEquals(8, rows(more, R.id.cat_row).getChildCount() / 2);
		assertEquals(more.getString(R.string.rate_now), rowText(more, 7));
		assertFalse(texts(more).contains(more.getString(R.string.remove_ads)));
	}

	private Activity openMore()
	{
		Activity home = launch();
		tap(home, R.id.moreTV);
		return next(home);
	}

	private static String rowText(Activity more, int row)
	{
		// Row n is the child at 2n, the same mapping as openRow and storePage.
		return ((android.widget.TextView) rows(more, R.id.cat_row).getChildAt(2 * row).findViewById(R.id.text)).getText().toString();
	}

	private <T extends Activity> T openRow(Activity more, int row)
	{
		rows(more, R.id.cat_row).getChildAt(2 * row).performClick();
		return next(more);
	}

	private static String storePage(Activity more, int row)
	{
		rows(more, R.id.cat_row).getChildAt(2 * row).performClick();
		// The click starts no activity of the app; it records the view intent that storePage then
		// reads.
		Intent page = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		return page.getDataString();
	}
}
