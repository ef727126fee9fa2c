/*
 * Tests of ads and the screen-change counter. In the free build the add-expense and transfer
 * screens show an AdView banner and still save. Ten More visits leave AD_COUNTER at 10, and the
 * next screen still opens. With installPro no banner appears, and opening a screen leaves the
 * counter as it was.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

/** Ads in the free version, none with the pro package installed. */
public class AdsTest extends AppTestCase
{
	@Test
	public void freeAddScreensOpenWithTheBannerAndSaveAsBefore()
	{
		Activity home = launch();
		tap(home, R.id.accLay);
		AccountActivity accounts = next(home);
		addAccount(accounts, "Wallet", "100");
		String personal = accounts.getString(R.string.personal_expense);

		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		assertTrue(add.findViewById(R.id.adView) instanceof AdView);
		// isShown needs the banner and all its parents visible, not just present in the layout.
		assertTrue(add.findViewById(R.id.adView).isShown());
		add.onDataPass("12");
		pickAccount(add, R.id.acclistBtn, "Wallet");
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());

		tap(home, R.id.addTransferBtn);
		AccountTransfer transfer = next(home);
		assertTrue(transfer.findViewById(R.id.adView) instanceof AdView);
		assertTrue(transfer.findViewById(R.id.adView).isShown());
		transfer.onDataPass("25");
		pickAccount(transfer, R.id.fromAcclistBtn, "Wallet");
		pickAccount(transfer, R.id.toAcclistBtn, personal);
		tap(transfer, R.id.saveBtn);
		assertTrue(transfer.isFinishing());

		resume(home);
		assertEquals(money(12), text(home, R.id.expTotal));
		resume(accounts);
		// Wallet's 100 less the 12 expense and the 25 transferred out is 63; the personal account
		// shows the 25 it received.
		assertEquals(money(63), amountOf(accounts, "Wallet"));
		assertEquals(money(25), amountOf(accounts, personal));
	}

	@Test
	public void afterTenScreenChangesTheInterstitialTurnStillOpensTheChosenScreen()
	{
		Activity home = launch();
		for (int i = 0; i < 10; i++)
		{
			tap(home, R.id.moreTV);
			assertTrue(next(home) instanceof MoreActivity);
		}
		// Each More opening added one to the counter kept in the shared settings.
		assertEquals(10, GlobalConfig.settings.getInt(GlobalConfig.AD_COUNTER, 0));
		tap(home, R.id.accLay);
		// At 10 the next change is the interstitial's turn; the tap must still reach
		// AccountActivity.
		assertTrue(next(home) instanceof AccountActivity);
	}

	@Test
	public void proVersionShowsNoAdsAndCountsNoScreenChanges()
	{
		installPro();
		Activity home = launch();
		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		assertNull(add.findViewById(R.id.adView));
		add.onDataPass("12");
		pickAccount(add, R.id.acclistBtn, add.getString(R.string.personal_expense));
		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());
		tap(home, R.id.addTransferBtn);
		assertNull(next(home).findViewById(R.id.adView));

		// Read after the earlier screens, so only the More tap is checked for counting nothing.
		int counted = GlobalConfig.settings.getInt(GlobalConfig.AD_COUNTER, 0);
		tap(home, R.id.moreTV);
		assertTrue(next(home) instanceof MoreActivity);
		assertEquals(counted, GlobalConfig.settings.getInt(GlobalConfig.AD_COUNTER, 0));
		resume(home);
		assertEquals(money(12), text(home, R.id.expTotal));
	}

	/** Picks an account in the account list that the button opens. */
	private void pickAccount(Activity screen, int button, String name)
	{
		// Tap, open the picker, click the named row, hand its result back.
		tap(screen, button);
		Activity picker = next(screen);
		accountRow(picker, name).performClick();
		returnResult(picker, screen);
	}
}
