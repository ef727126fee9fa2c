package com.apps.balli.mywallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts the app as the launcher does and follows it from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@Before
	public void setUpDevice()
	{
		// AsyncTasks run at once, their results are posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Launches the manifest's MAIN/LAUNCHER activity. */
	protected Activity launch()
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(intent);
	}

	/** Starts the activity the intent names, as the system would, and lets it settle. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent)
	{
		try
		{
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(controller.get(), controller);
			idle();
			T activity = controller.get();
			return activity;
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Opens the screen that the given one started last. */
	protected <T extends Activity> T next(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
		{
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		}
		return open(intent);
	}

	/** Comes back to a screen, as after the one above it closed. */
	protected void resume(Activity activity)
	{
		controllers.get(activity).pause().stop().restart().start().resume();
		idle();
	}

	/** Holds the background work of the AsyncTasks started from now on; run the list to finish it. */
	protected static List<Runnable> holdBackgroundWork()
	{
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Taps the view with the given id and lets the screen settle. */
	protected void tap(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	/** Hands the result of a finished picker back to the screen that started it for one. */
	protected void returnResult(Activity picker, Activity from)
	{
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** The rows that a list screen shows in the given container. */
	protected static ViewGroup rows(Activity activity, int id)
	{
		return (ViewGroup) activity.findViewById(id);
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text that the screen shows, one a line. */
	protected static String texts(Activity activity)
	{
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The entry of a settings screen that shows the given title. */
	protected static Preference setting(PreferenceActivity screen, String title)
	{
		ListAdapter list = screen.getListView().getAdapter();
		for (int i = 0; i < list.getCount(); i++)
		{
			Object item = list.getItem(i);
			if (item instanceof Preference
					&& title.equals(String.valueOf(((Preference) item).getTitle())))
			{
				return (Preference) item;
			}
		}
		throw new AssertionError("no setting " + title);
	}

	/** Taps the entry of a settings screen that shows the given title, as a user would. */
	protected static void tapSetting(PreferenceActivity screen, String title)
	{
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (list.getAdapter().getItem(i) == setting(screen, title))
			{
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
	}

	/**
	 * Saves an expense through Home's add-expense screen: the amount as the calculator hands it on,
	 * the expense category in row catRow of the category list, the first account, and the day
	 * daysAgo days before today, picked in the date dialog.
	 */
	protected void addExpense(Activity home, String amount, int catRow, int daysAgo)
	{
		tap(home, R.id.addExpBtn);
		AddTransaction add = next(home);
		add.onDataPass(amount);
		tap(add, R.id.catLay);
		Activity categories = next(add);
		rows(categories, R.id.cat_row).getChildAt(2 * catRow).performClick();
		returnResult(categories, add);
		tap(add, R.id.acclistBtn);
		Activity accounts = next(add);
		rows(accounts, R.id.acc_row).getChildAt(0).performClick();
		returnResult(accounts, add);
		if (daysAgo != 0)
		{
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -daysAgo);
			tap(add, R.id.dateLay);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		tap(add, R.id.saveBtn);
		if (!add.isFinishing())
		{
			throw new AssertionError("expense of " + amount + " not saved");
		}
	}

	/**
	 * Makes the pro package installed and signed with this app's key, so that
	 * GlobalConfig.isProInstalled answers true; only test code does this.
	 */
	protected static void installPro()
	{
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Signature[] key = {new Signature("0a0b0c")};
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = key;
		PackageInfo pro = new PackageInfo();
		pro.packageName = GlobalConfig.APP_PAK_NAME_PAID;
		pro.signatures = key;
		shadowOf(pm).installPackage(pro);
	}

	/** An amount as the lists show it. */
	protected static String money(float amount)
	{
		return GlobalConfig.getThousandComma(amount);
	}

	/** The text of a view in a row. */
	protected static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row of the account list that shows the account's name. */
	protected static View accountRow(Activity accounts, String name)
	{
		ViewGroup rows = rows(accounts, R.id.acc_row);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			TextView accName = rows.getChildAt(i).findViewById(R.id.accName);
			if (accName != null && name.equals(accName.getText().toString()))
			{
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no account row " + name);
	}

	/** The balance that the account list shows for the account. */
	protected static String amountOf(Activity accounts, String name)
	{
		return text(accountRow(accounts, name), R.id.amount);
	}

	/** Adds an account with the list's add button; the calculator hands on its opening balance. */
	protected void addAccount(AccountActivity accounts, String name, String opening)
	{
		tap(accounts, R.id.add);
		AddAccountPopup popup = next(accounts);
		((EditText) popup.findViewById(R.id.name)).setText(name);
		popup.onDataPass(opening);
		tap(popup, R.id.okBtn);
		resume(accounts);
	}

	/** Picks an entry of an account's options menu in the account list. */
	protected static void option(Activity accounts, String name, int item)
	{
		accountRow(accounts, name).findViewById(R.id.accountOptionBtn).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** The rows of records and transfers that a ledger or a calendar's day list shows. */
	protected static List<View> entries(Activity ledger)
	{
		List<View> entries = new ArrayList<>();
		ViewGroup rows = rows(ledger, R.id.exp_row);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			if (rows.getChildAt(i).getTag() instanceof ExpenseDataHolder)
			{
				entries.add(rows.getChildAt(i));
			}
		}
		return entries;
	}

	/** Clicks the given item of the list dialog on show. */
	protected static void dialogItem(int which)
	{
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	/** Taps the view that opens a date dialog and sets the date there (yyyyMMdd). */
	protected void pickDay(Activity screen, int id, String date)
	{
		tap(screen, id);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The date days days after the given one, as yyyyMMdd. */
	protected static String ymd(Calendar from, int days)
	{
		Calendar d = (Calendar) from.clone();
		d.add(Calendar.DATE, days);
		return String.format("%04d%02d%02d", d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1, d.get(Calendar.DATE));
	}

	/** Selects a spinner's entry as a user would. */
	protected static void spinTo(Activity screen, int id, int position)
	{
		((Spinner) screen.findViewById(id)).setSelection(position);
		idle();
	}

	/** Every text shown within the view, one a line. */
	protected static String textsIn(View view)
	{
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/** The day cell of a calendar screen's month grid for the date (yyyyMMdd). */
	protected static TextView calendarDay(Activity calendar, String date)
	{
		ViewGroup grid = rows(calendar, R.id.calendar_view);
		for (int r = 0; r < grid.getChildCount(); r++)
		{
			ViewGroup week = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < week.getChildCount(); c++)
			{
				if (date.equals(week.getChildAt(c).getTag()))
				{
					return (TextView) week.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no day " + date);
	}

	/** Opens Settings, the first entry of Home's More menu. */
	protected Settings openSettings(Activity home)
	{
		tap(home, R.id.moreTV);
		Activity more = next(home);
		rows(more, R.id.cat_row).getChildAt(0).performClick();
		return next(more);
	}

	/** Opens a new expense bill from Home's add-bill button, with its amount and the first account. */
	protected AddTransaction newBill(Activity home, String amount)
	{
		tap(home, R.id.addBillsBtn);
		dialogItem(0);
		AddTransaction add = next(home);
		add.onDataPass(amount);
		tap(add, R.id.acclistBtn);
		Activity accounts = next(add);
		rows(accounts, R.id.acc_row).getChildAt(0).performClick();
		returnResult(accounts, add);
		return add;
	}

	/** Saves the add screen with the amount that the calculator hands on and the first account. */
	protected void save(AddTransaction add, String amount)
	{
		add.onDataPass(amount);
		tap(add, R.id.acclistBtn);
		Activity accounts = next(add);
		rows(accounts, R.id.acc_row).getChildAt(0).performClick();
		returnResult(accounts, add);
		tap(add, R.id.saveBtn);
		if (!add.isFinishing())
		{
			throw new AssertionError("not saved: " + amount);
		}
	}
}
