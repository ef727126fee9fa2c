package com.apps.balli.mywallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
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
}
