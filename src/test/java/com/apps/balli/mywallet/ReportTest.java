/*
 * Drives the report screens end to end. Each test launches the home screen, adds expenses through
 * shared helpers, opens the expense-category chart with openExpenseCategories, and checks its
 * texts or its drawn pixels. The pie test lays the chart out at a fixed size and samples the
 * bitmap with pixel, whose geometry depends on SIZE. The bar test compares the row texts from
 * barTexts with category names read from the database in list order.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Reports, the charts of expenses and income. */
public class ReportTest extends AppTestCase
{
	/**
	 * Height of the pie view in pixels. Its width is twice this, so the pie's centre is at (SIZE,
	 * SIZE / 2), which pixel relies on.
	 */
	private static final int SIZE = 400;

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void expenseCategoriesOfTheMonthShowAsPieSlicesInTheirColours()
	{
		Activity home = launch();
		addExpense(home, "30", 0, 0);
		addExpense(home, "10", 1, 0);
		ChartActivity chart = openExpenseCategories(home);
		assertEquals(chart.getString(R.string.total) + ": " + GlobalConfig.getThousandComma(40), text(chart, R.id.totalTV));

		View pie = ((ViewGroup) chart.findViewById(R.id.pie_chart)).getChildAt(0);
		// twice as wide as high, so the labels beside the pie leave its radius at 0.3 of the height
		pie.measure(View.MeasureSpec.makeMeasureSpec(2 * SIZE, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
		pie.layout(0, 0, 2 * SIZE, SIZE);
		Bitmap bitmap = Bitmap.createBitmap(2 * SIZE, SIZE, Bitmap.Config.ARGB_8888);
		pie.draw(new Canvas(bitmap));

		// slices go clockwise from three o'clock: 30 of 40 takes 0 to 270 degrees, 10 the rest
		int[] colours = categoryColours(chart);
		// The sampled angles stay at least five degrees from the slice edges at 0 and 270, so
		// antialiased borders never decide the colour.
		for (int degrees : new int[] {5, 90, 180, 265})
		{
			assertEquals("at " + degrees, colours[0], pixel(bitmap, degrees));
		}
		for (int degrees : new int[] {275, 315, 355})
		{
			assertEquals("at " + degrees, colours[1], pixel(bitmap, degrees));
		}
	}

	@Test
	public void barChartByDayListsTheDaysCategories()
	{
		Activity home = launch();
		addExpense(home, "30", 0, 0);
		addExpense(home, "10", 1, 1);
		ChartActivity chart = openExpenseCategories(home);
		tap(chart, R.id.bar);
		tap(chart, R.id.cycleBtn);
		// Item 0 of the cycle dialog shows one day per page, starting with today, so only the 30
		// added today appears, at 100 percent of the day.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		idle();
		String[] names = categoryNames(chart);
		assertEquals(names[0] + " " + GlobalConfig.getThousandComma(30) + " (" + GlobalConfig.getPercentFormat(100) + ")\n",
				barTexts(chart));

		// One page back is yesterday, which holds only the 10 of the second category; a further
		// page back has no expenses and shows the single no-records row.
		tap(chart, R.id.prevBtn);
		assertEquals(names[1] + " " + GlobalConfig.getThousandComma(10) + " (" + GlobalConfig.getPercentFormat(100) + ")\n",
				barTexts(chart));
		tap(chart, R.id.prevBtn);
		assertEquals(chart.getString(R.string.no_records) + "\n", barTexts(chart));
	}

	@Test
	public void theWeeklyReportShowsTheWeekThatHoldsToday()
	{
		Activity home = launch();
		// the week starts on tomorrow's weekday, so it began six days ago
		Settings settings = openSettings(home);
		tapSetting(settings, settings.getString(R.string.first_day_of_week));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today's number mod 7 is
		// tomorrow's zero-based index in a Sunday-first list; on a Saturday, 7 % 7 gives 0, which
		// is Sunday.
		dialogItem(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7);
		addExpense(home, "7", 0, 6);
		addExpense(home, "11", 0, 0);
		ChartActivity chart = openExpenseCategories(home);
		tap(chart, R.id.cycleBtn);
		dialogItem(1);
		Calendar today = Calendar.getInstance();
		// Both expenses, 7 six days ago and 11 today, fall in this week, giving the total of 18;
		// one page back is the seven days before it.
		assertEquals(day(chart, today, -6) + " - " + day(chart, today, 0), text(chart, R.id.month));
		assertEquals(chart.getString(R.string.total) + ": " + GlobalConfig.getThousandComma(18), text(chart, R.id.totalTV));
		tap(chart, R.id.prevBtn);
		assertEquals(day(chart, today, -13) + " - " + day(chart, today, -7), text(chart, R.id.month));
	}

	private static String day(Activity activity, Calendar from, int days)
	{
		// Formats the day that lies the given number of days from the given one, negative for the
		// past, in the date format the settings chose.
		return GlobalConfig.getSelectedDateFormat(activity, ymd(from, days), 0);
	}

	private ChartActivity openExpenseCategories(Activity home)
	{
		tap(home, R.id.reportsTV);
		Activity reports = next(home);
		// The first report row is expected to open the expense-category chart, and the title check
		// fails at once if it does not.
		rows(reports, R.id.rowLay).getChildAt(0).performClick();
		ChartActivity chart = next(reports);
		assertEquals(chart.getString(R.string.exp_categories), text(chart, R.id.title));
		return chart;
	}

	/** The colour of the pie at the given angle, halfway out to the rim. */
	private static int pixel(Bitmap bitmap, int degrees)
	{
		double radians = Math.toRadians(degrees);
		// Half of 0.3 of the height, so 60 pixels for a SIZE of 400. At 90 degrees the sample is
		// (400, 260), below the centre, because the y axis points down.
		double radius = SIZE * 0.3 / 2;
		return bitmap.getPixel((int) Math.round(SIZE + radius * Math.cos(radians)),
				(int) Math.round(SIZE / 2 + radius * Math.sin(radians)));
	}

	/** The colours of the first two expense categories, in the order the category list shows. */
	private static int[] categoryColours(Activity activity)
	{
		ExpensoDB db = new ExpensoDB(activity).open();
		Cursor categories = db.fetchAllCategories(0);
		int[] colours = new int[2];
		// Reads at most two rows; with fewer categories the remaining entries stay 0.
		for (int i = 0; i < 2 && categories.moveToNext(); i++)
		{
			colours[i] = Color.parseColor(categories.getString(categories.getColumnIndexOrThrow("category_color")));
		}
		categories.close();
		db.close();
		return colours;
	}

	private static String[] categoryNames(Activity activity)
	{
		ExpensoDB db = new ExpensoDB(activity).open();
		Cursor categories = db.fetchAllCategories(0);
		String[] names = new String[2];
		for (int i = 0; i < 2 && categories.moveToNext(); i++)
		{
			names[i] = categories.getString(categories.getColumnIndexOrThrow("category_name"));
		}
		categories.close();
		db.close();
		return names;
	}

	private static String barTexts(Activity activity)
	{
		StringBuilder out = new StringBuilder();
		ViewGroup rows = rows(activity, R.id.line_chart);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			View row = rows.getChildAt(i);
			View name = row.findViewById(R.id.catName);
			// A row without a catName child is read as a TextView itself, as the no-records row
			// is; each text ends with a newline.
			out.append(((android.widget.TextView) (name != null ? name : row)).getText()).append('\n');
		}
		return out.toString();
	}
}
