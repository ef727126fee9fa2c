/*
 * Sets a passcode through the Settings keypad screens and checks Home's locked start. enter() taps
 * keypad buttons digit by digit and returns the same screen, so a call can be chained into next().
 * Four digits on the first keypad lead to ConfirmPasswordActivity, and a matching second entry
 * ends setup and ticks the Settings checkbox. A differing confirmation opens a fresh keypad with a
 * mismatch message and leaves the setting off. launchLocked builds Home only through onCreate,
 * where Home finishes and starts the passcode screen, which stays open on a wrong code.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A passcode set up in Settings, and asked for at the next start. */
public class PasscodeTest extends AppTestCase
{
	@Test
	public void passcodeSetInSettingsIsAskedForAtTheNextStart()
	{
		Settings settings = openSettings(launch());
		String passcodeSetting = settings.getString(R.string.password_setup);
		tapSetting(settings, passcodeSetting);
		// next(settings) is the first keypad; after 1234 it starts the confirmation screen.
		ConfirmPasswordActivity confirm = next(enter(next(settings), "1234"));
		assertEquals(settings.getString(R.string.confirm_passcode), text(confirm, R.id.titleTV));
		enter(confirm, "1234");
		assertTrue(confirm.isFinishing());
		// Settings is resumed so the checkbox reflects the saved passcode.
		resume(settings);
		assertTrue(((CheckBoxPreference) setting(settings, passcodeSetting)).isChecked());

		Activity start = launchLocked();
		assertTrue(start.isFinishing());
		PasswordActivity asked = next(start);
		assertEquals(asked.getString(R.string.enter_your_passcode), text(asked, R.id.titleTV));
		enter(asked, "1111");
		// A wrong code shows the mismatch text and keeps the screen open for another try.
		assertEquals(View.VISIBLE, asked.findViewById(R.id.mismatchTV).getVisibility());
		assertEquals(asked.getString(R.string.wrong_passcode), text(asked, R.id.mismatchTV));
		assertFalse(asked.isFinishing());
		enter(asked, "1234");
		assertTrue(asked.isFinishing());
		HomeActivity home = next(asked);
		assertFalse(home.isFinishing());
		// Home, reached after the right code, has its expense tile filled in.
		assertEquals(GlobalConfig.getThousandComma(0), text(home, R.id.expTotal));
	}

	@Test
	public void aConfirmationThatDiffersSaysSoAndSetsNoPasscode()
	{
		Settings settings = openSettings(launch());
		String passcodeSetting = settings.getString(R.string.password_setup);
		tapSetting(settings, passcodeSetting);
		ConfirmPasswordActivity confirm = next(enter(next(settings), "1234"));
		enter(confirm, "4321");
		PasswordActivity again = next(confirm);
		assertEquals(View.VISIBLE, again.findViewById(R.id.mismatchTV).getVisibility());
		assertEquals(again.getString(R.string.passcode_mismatch), text(again, R.id.mismatchTV));

		// Backing out of the fresh keypad abandons setup, so no passcode is stored.
		again.onBackPressed();
		resume(settings);
		assertFalse(((CheckBoxPreference) setting(settings, passcodeSetting)).isChecked());
		// Home started normally does not finish, so no passcode is asked for.
		assertFalse(launch().isFinishing());
	}

	/**
	 * Launches the app as launch() does, but only through onCreate: Android runs nothing more of a
	 * screen that finishes there, as Home does when it asks for the passcode.
	 */
	private Activity launchLocked()
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only create() is run, because Home finishes during onCreate when a passcode is set.
		Activity home = Robolectric.buildActivity(HomeActivity.class, intent).create().get();
		idle();
		return home;
	}

	/** Taps the digits on the keypad. */
	private <T extends Activity> T enter(T keypad, String digits)
	{
		int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
		for (char digit : digits.toCharArray())
		{
			// digit - '0' turns a character into its button index, so '4' taps keys[4], btn4.
			tap(keypad, keys[digit - '0']);
		}
		return keypad;
	}
}
