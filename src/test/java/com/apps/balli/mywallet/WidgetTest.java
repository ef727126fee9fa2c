package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget shows the month's balance, is refreshed after each save, and its buttons open the app. */
public class WidgetTest extends AppTestCase
{
	@Test
	public void widgetShowsTheMonthsBalanceAndItsButtonsOpenTheApp()
	{
		Activity home = launch();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(home));
		// the host builds the widget anew from each update it gets, as a launcher may
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int widget = widgets.createWidget(WidgetActivity.class, R.layout.widget_layout);
		assertEquals(money(0), balance(widgets, widget));

		AddTransaction income = tapWidget(widgets, widget, R.id.addIncBtn);
		assertEquals(home.getString(R.string.payer), ((TextView) income.findViewById(R.id.payeeET)).getHint().toString());
		save(income, "100");
		assertEquals(money(100), balance(widgets, widget));

		AddTransaction expense = tapWidget(widgets, widget, R.id.addExpBtn);
		assertEquals(0, expense.getIntent().getIntExtra("IS_INCOME", -1));
		save(expense, "40");
		assertEquals(money(60), balance(widgets, widget));

		assertTrue(tapWidget(widgets, widget, R.id.appBtn) instanceof HomeActivity);
	}

	private static String balance(ShadowAppWidgetManager widgets, int widget)
	{
		return ((TextView) widgets.getViewFor(widget).findViewById(R.id.monthBalTV)).getText().toString();
	}

	/** Taps a button of the widget and opens the screen it starts. */
	private <T extends Activity> T tapWidget(ShadowAppWidgetManager widgets, int widget, int button)
	{
		widgets.getViewFor(widget).findViewById(button).performClick();
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null)
		{
			throw new AssertionError("the widget's button started nothing");
		}
		return open(started);
	}
}
