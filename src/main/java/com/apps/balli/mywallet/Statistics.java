/*
 * Shows two bar charts for one account or for all accounts: a horizontally scrolling chart of one
 * sum per day over the last seven days, and a chart of expense and income per month over the last
 * six months with each month's balance. getDataFromDBAsync builds the date keys and fills the sum
 * arrays on a background thread, then draws both charts on the UI thread, so those arrays are
 * state shared between the two phases. The account button loads the account list once through
 * getActiveAccAsync and then offers it in a dialog; choosing a different account reloads
 * everything with the new selectedAccId.
 */
package com.apps.balli.mywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Statistics extends FragmentActivity {
	ExpensoDB mDbHelper;
	LinearLayout rowLay;

	/**
	 * Six entries each, index 0 for the current month and index 5 for five months back; monthName
	 * holds the keys the database rows are matched against.
	 */
	String[] monthName = null;
	float[] monthExpSum = null;
	float[] monthIncSum = null;

	String[] dailyDate = null;
	String[] dailyWeekDay = null;
	float[] dailySum = null;
	int selectedAccId = -1;         // for all account
	Button accBtn;
	/**
	 * Only the first tap loads accounts; the flag is cleared as soon as the task starts, so later
	 * taps, including one made before loading ends, go straight to showAccountDialog.
	 */
	boolean isFirstTime = true;
	/**
	 * Parallel arrays: position 0 is the all-accounts entry with id -1, the rest come from the
	 * accounts cursor in its order; both stay null until getAllAccountsFromDB finds at least one
	 * account.
	 */
	private String[] accountNameArr;
	private int[] accountIdArr;
	/**
	 * Assigned when the daily chart is drawn; read by the outer scroll view's touch listener.
	 */
	HorizontalScrollView childScroll;

	public void onCreate(Bundle savedInstanceState) {
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		if(GlobalConfig.settings.getInt("THEME", 0) == 1)
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_list);
		rowLay = (LinearLayout)findViewById(R.id.cat_row);

		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(getString(R.string.stats));
		ImageButton addBtn = (ImageButton)findViewById(R.id.addBtn);
		addBtn.setVisibility(View.GONE);

		RelativeLayout listLay = (RelativeLayout)findViewById(R.id.catListLay);
		listLay.setBackgroundColor(Color.parseColor("#F1F1F1"));
		
		ScrollView parentScroll = (ScrollView)findViewById(R.id.categoryList);
		// Any touch on the outer scroll view lets the ancestors of the daily chart intercept
		// touches again, undoing the claim the chart's own listener makes, so vertical scrolling
		// resumes after a horizontal drag. Returning false leaves normal scrolling to run.
		parentScroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)	{
				if(childScroll != null)
					childScroll.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});		
		
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();

		accBtn = (Button)findViewById(R.id.accountBtn);
		accBtn.setVisibility(View.VISIBLE);
		accBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isFirstTime)
				{
					new getActiveAccAsync().execute("");
					isFirstTime = false;
				}
				else
				{
					showAccountDialog();
				}
			}
		});

		if(GlobalConfig.settings.getInt("THEME", 0) == 1)
		{
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			((RelativeLayout)findViewById(R.id.titleLay)).setBackgroundColor(Color.BLACK);
			titleText.setTextColor(Color.WHITE);
			accBtn.setTextColor(Color.WHITE);
			accBtn.setBackgroundResource(R.drawable.button_selector_dark);
			View v = findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
		}
		
		new getDataFromDBAsync().execute("");
	}	

	private void setMonthValues()
	{
		int monthCount = 6;
		monthName = new String[monthCount];
		monthExpSum = new float[monthCount];
		monthIncSum = new float[monthCount];

		Calendar c = Calendar.getInstance();
		for(int i=0;i<monthCount;i++)
		{
			monthExpSum[i] = 0;
			monthIncSum[i] = 0;
			// The key is the year followed by the 1-based month through
			// GlobalConfig.getDoubleDigitValue; stepping back with Calendar.add rolls the year, so
			// a run in March gives months 3, 2, 1, then 12, 11 and 10 of the year before.
			monthName[i] = c.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH)+1);
			c.add(Calendar.MONTH, -1);
		}
	}
	private void fetchLastSixMonthData(int isIncome)
	{
		int column_index_month = 0;
		int column_index_sum = 1;

		// The range runs from the oldest key, at the last index, to the newest, at index 0,
		// limited to the selected account.
		Cursor cursor = mDbHelper.fetchLastSixMonthData(isIncome, monthName[monthName.length-1], monthName[0], selectedAccId);
		if(cursor != null && cursor.getCount() > 0)
		{
			while (cursor.moveToNext())
			{
				for(int j =0;j<monthName.length;j++)
				{
					// Each row's month key is compared with the six keys; a row matching none is
					// skipped, and a month with no row keeps its 0.
					if(cursor.getString(column_index_month).compareTo(monthName[j])==0 )
					{ 
						// isIncome 0 fills the expense sums, any other value the income sums.
						if(isIncome == 0)    //for loss
							monthExpSum[j] = cursor.getFloat(column_index_sum);
						else
							monthIncSum[j] = cursor.getFloat(column_index_sum);
						break;
					}
				}
			}
		}
		if (cursor != null)
			cursor.close();
	}
	

	/**
	 * Starts from the first element rather than 0, so the result is the true maximum even if all
	 * values are negative; an empty array gives 0.
	 */
	private float getMaxVal(float[] monthSum)
	{
		float maxVal = 0;
		for(int i =0;i<monthSum.length;i++)
		{
			if(i==0)  maxVal = monthSum[i];
			else
			{
				if(maxVal<monthSum[i])
					maxVal = monthSum[i];
			}
		}
		return maxVal;
	}
	private void showLastSixMonthBarChart()
	{
		int displayWidthInPixel = GlobalConfig.getDisplayWidthPixel(this);

		int height = (GlobalConfig.getDisplayHeightPixel(this)*8)/100;

		LinearLayout monthlyPerformLay = new LinearLayout(this);
		LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		monthlyPerformLay.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);

		TextView tv = new TextView(this);
		tv.setText(getString(R.string.monthly_performance));
		tv.setPadding(0, 0, 0, 10);
		tv.setTextColor(Color.DKGRAY);
		tv.setTextSize(20);
		rowLay.addView(tv, params);

		if(monthName!=null)
		{
			float max = 0;
			float val;
			float expMax = getMaxVal(monthExpSum);
			float incMax = getMaxVal(monthIncSum);

			// One maximum for both series puts expense and income bars on the same scale.
			if(incMax>expMax)
				max = incMax;
			else
				max = expMax;

			for(int counter =0;counter<monthName.length;counter++)
			{
				if(monthName[counter]!=null)
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					View listrowView = inflater.inflate(R.layout.monthly_statistics, null);

					TextView balTV = (TextView)listrowView.findViewById(R.id.balTV);
					balTV.getLayoutParams().width = getColorWidth(displayWidthInPixel, 20);
					balTV.setGravity(Gravity.CENTER);
					balTV.setText(GlobalConfig.getFormattedMonth(this, monthName[counter], false)+"\n"+
							GlobalConfig.getThousandComma(monthIncSum[counter]-monthExpSum[counter]));

					TextView expTV = (TextView)listrowView.findViewById(R.id.expTV);
					TextView incTV = (TextView)listrowView.findViewById(R.id.incTV);
					expTV.setText(GlobalConfig.getThousandComma(monthExpSum[counter]));
					incTV.setText(GlobalConfig.getThousandComma(monthIncSum[counter]));
					
					View expColorView = listrowView.findViewById(R.id.expColorView);
					View incColorView = listrowView.findViewById(R.id.incColorView);
					expColorView.setBackgroundColor(Color.parseColor("#F03030"));
					incColorView.setBackgroundColor(Color.parseColor("#55E069"));

					// The largest sum of either series gets a bar 35% of the display width wide
					// and the others scale to it: with a 1000 px display, a maximum of 2000 and an
					// expense of 1000, val is 17.5, cast to 17, giving 170 px.
					val = (monthExpSum[counter]*35)/max;
					expColorView.getLayoutParams().width = getColorWidth(displayWidthInPixel, (int)val);
					expColorView.getLayoutParams().height = height;

					val = (monthIncSum[counter]*35)/max;
					incColorView.getLayoutParams().width = getColorWidth(displayWidthInPixel, (int)val);
					incColorView.getLayoutParams().height = height;

					monthlyPerformLay.addView(listrowView, myLayoutParams);
					
					if(GlobalConfig.settings.getInt("THEME", 0) == 1)
						balTV.setTextColor(Color.WHITE);
				}
			}
		}
		rowLay.addView(monthlyPerformLay);
		if(GlobalConfig.settings.getInt("THEME", 0) == 1)
		{
			monthlyPerformLay.setBackgroundColor(Color.parseColor("#444444"));
			tv.setTextColor(Color.WHITE);
		}
		else
			monthlyPerformLay.setBackgroundResource(R.drawable.button_selector_white);
	}

	private void setDailyValues()
	{
		int dayCount =7;
		dailyDate = new String[dayCount];
		dailyWeekDay = new String[dayCount];
		dailySum = new float[dayCount];

		String[] weekArr = getResources().getStringArray(R.array.weekStr);
		Calendar c = Calendar.getInstance();
		for(int i=0;i<dayCount;i++)
		{
			dailySum[i] = 0;
			// DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives a 0-based index into
			// weekArr.
			dailyWeekDay[i] = weekArr[c.get(Calendar.DAY_OF_WEEK)-1];
			dailyDate[i] = c.get(Calendar.YEAR)+
					GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH)+1)+
					GlobalConfig.getDoubleDigitValue(c.get(Calendar.DAY_OF_MONTH));

			c.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	//last 7days = 6days back 
	private void fetchLastSevenDaysData()
	{
		int column_index_date = 0;
		int column_index_sum = 1;

		// The query covers the oldest day key, at the last index, to today's key at index 0.
		Cursor cursor = mDbHelper.fetchLast7DaysData(dailyDate[dailyDate.length-1], dailyDate[0], selectedAccId);
		if(cursor != null && cursor.getCount() > 0)
		{
			while (cursor.moveToNext())
			{
				for(int j =0;j<dailyDate.length;j++)
				{
					if(cursor.getString(column_index_date).compareTo(dailyDate[j])==0 )
					{ 
						dailySum[j] = cursor.getFloat(column_index_sum);
						break;
					}
				}
			}
		}
		if (cursor != null)
			cursor.close();
	}

	private void showLast7DaysBarChart()
	{
		int val;
		int displayWidthInPixel = GlobalConfig.getDisplayWidthPixel(this);
		// Seven columns of 20% each add up to 140% of the display width, which is why the chart
		// sits in a horizontal scroll view.
		int width = (displayWidthInPixel*20)/100;  // 20%
		int height;
		int displayHeightInPixel = GlobalConfig.getDisplayHeightPixel(this);

		LinearLayout dailyPerformLay = new LinearLayout(this);
		LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dailyPerformLay.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(this);
		tv.setText(getString(R.string.daily_performance));
		tv.setPadding(0, 0, 0, 10);
		tv.setTextColor(Color.DKGRAY);
		tv.setTextSize(20);
		rowLay.addView(tv);

		if(dailyDate!=null)
		{
			float max = getMaxVal(dailySum);
			for(int counter =0;counter<dailyDate.length;counter++)
			{
				if(dailyDate[counter]!=null)
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					View listrowView = inflater.inflate(R.layout.daily_statistics, null);

					TextView sumTV = (TextView)listrowView.findViewById(R.id.dailySumTV);
					TextView dateTV = (TextView)listrowView.findViewById(R.id.dailyDateTV);
					
					sumTV.setText(GlobalConfig.getThousandComma(dailySum[counter]));
					dateTV.setText(dailyWeekDay[counter]);
					sumTV.getLayoutParams().width = width;
					dateTV.getLayoutParams().width = width;

					View barView = listrowView.findViewById(R.id.dailyView);
					barView.setBackgroundColor(Color.parseColor("#F03030"));

					// Bar height is sum*25/max percent of the display height, so the largest day
					// reaches 25%: with a 2000 px display, a maximum of 400 and a day of 100, val
					// is 6 (6.25 truncated) and the bar is 120 px.
					val = (int)((dailySum[counter]*25)/max);
					barView.getLayoutParams().width = width;
					height = getColorHeight(displayHeightInPixel, val);
					barView.getLayoutParams().height = height;

					dailyPerformLay.addView(listrowView, myLayoutParams);
					
					if(GlobalConfig.settings.getInt("THEME", 0) == 1)
					{
						dateTV.setTextColor(Color.WHITE);
						sumTV.setTextColor(Color.WHITE);
					}
				}
			}
		}

		// A new scroll view replaces the field on each draw, so the outer listener always refers
		// to the chart currently shown.
		childScroll = new HorizontalScrollView(this);
		childScroll.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		childScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		childScroll.addView(dailyPerformLay);
		childScroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				// Claims the gesture for this scroll view so the vertical ScrollView does not take
				// over a horizontal drag.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		rowLay.addView(childScroll);

		if(GlobalConfig.settings.getInt("THEME", 0) == 1)
		{
			dailyPerformLay.setBackgroundColor(Color.parseColor("#444444"));
			tv.setTextColor(Color.WHITE);
		}
		else
			dailyPerformLay.setBackgroundResource(R.drawable.button_selector_white);
	}
	/**
	 * Integer percentage of a pixel size; the division truncates, so 1080 px at 17 gives 183, not
	 * 183.6.
	 */
	private int getColorWidth(int displayWidthInPixel, int val)
	{
		return (displayWidthInPixel*val)/100;
	}
	private int getColorHeight(int displayHeightInPixel, int val)
	{
		return (displayHeightInPixel*val)/100;
	}
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field is the signal the tasks' onPostExecute methods check before touching
		// the window.
		if(mDbHelper!=null)
		{
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	private void showAccountDialog()
	{
		// Null or empty arrays, as left when no account was found or loading has not finished,
		// produce a toast instead of the dialog.
		if(accountNameArr!=null && accountNameArr.length>0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(accountNameArr, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					// Picking the account already selected does nothing; any other choice updates
					// the button label and reloads both charts.
					if(selectedAccId!=accountIdArr[id])
					{
						selectedAccId = accountIdArr[id];
						accBtn.setText(accountNameArr[id]);
						new getDataFromDBAsync().execute("");
					}
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
			Toast.makeText(this, getString(R.string.no_account_info), Toast.LENGTH_SHORT).show();
	}
	private void getAllAccountsFromDB()
	{
		Cursor c = mDbHelper.fetchAccounts(-1);                 
		if (c != null && c.getCount()>0)
		{
			// One slot more than the cursor's rows, for the all-accounts entry at position 0; with
			// no rows the arrays keep their previous values.
			accountIdArr = new int[c.getCount()+1];
			accountNameArr = new String[c.getCount()+1];
			int i = 0;
			accountIdArr[i] = -1;
			accountNameArr[i] = getString(R.string.all_acc);
			i++;
			while(c.moveToNext())
			{
				accountIdArr[i] = c.getInt(c.getColumnIndexOrThrow("acc_id"));
				accountNameArr[i] = c.getString(c.getColumnIndexOrThrow("acc_name"));
				i++;
			}
		}
		if(c!=null)
			c.close();
	}
	class getActiveAccAsync extends AsyncTask<String, String, String>
	{
		private ProgressDialog p;

		protected void onPreExecute() {
			super.onPreExecute();
			p = ProgressDialog.show(Statistics.this, "", getString(R.string.loading)+"....", true);
			p.setCancelable(true);
		}
		protected String doInBackground(String... aurl) {

			// A failure is only logged; onPostExecute still runs and opens the picker with
			// whatever the arrays hold.
			try {
				getAllAccountsFromDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {   
		}

		protected void onPostExecute(String unused) {
			// onDestroy has cleared the helper: the window is gone, so nothing is shown.
			if(mDbHelper == null)
				return;
			if (p != null && p.isShowing()) {
				p.dismiss();
				p = null;
			}
			showAccountDialog();
		}
	}
	class getDataFromDBAsync extends AsyncTask<String, String, String>
	{
		private ProgressDialog p;

		protected void onPreExecute() {
			super.onPreExecute();
			p = ProgressDialog.show(Statistics.this, "", getString(R.string.loading)+"....", true);
			p.setCancelable(true);
			// Removing the old charts first keeps a reload from stacking new charts under the
			// previous ones.
			if(rowLay!=null)
				rowLay.removeAllViews();
		}
		protected String doInBackground(String... aurl) {

			try {
				// Each key builder must run before its fetch, which reads the first and last keys;
				// setMonthValues resets both month series before the expense pass and the income
				// pass fill them.
				setDailyValues();
				fetchLastSevenDaysData();
				setMonthValues();
				fetchLastSixMonthData(0);
				fetchLastSixMonthData(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {   
		}

		protected void onPostExecute(String unused) {
			// onDestroy has cleared the helper: the window is gone, so nothing is shown.
			if(mDbHelper == null)
				return;
			if (p != null && p.isShowing()) {
				p.dismiss();
				p = null;
			}
			// Both charts are appended to rowLay in this order, so the daily chart appears above
			// the monthly one.
			showLast7DaysBarChart();
			showLastSixMonthBarChart();
		}
	}
}
