/*
 * Builds a menu of seven report names and opens ChartActivity for the tapped one, passing its
 * index as the "ChartOption" extra and a display title as "Title". showListRow fills the list in
 * onCreate. Each row carries its index as a tag, which the click listener reads back to choose the
 * option and title. A THEME value of 1 in the "myPref" preferences switches to a dark Holo theme
 * before the window is created and recolours the views. The ExpensoDB helper is opened in onCreate
 * and closed in onDestroy.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReportActivity extends Activity {
	LinearLayout rowLay;
	String[] reportArrStr;
	ExpensoDB mDbHelper;
	/**
	 * Both are written by a row's click listener just before they are put into the Intent extras.
	 */
	int chartOption;
	String titleStr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// The theme has to be chosen before super.onCreate and setContentView, or the inflated
    	// views would keep the default theme.
    	GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		if(GlobalConfig.settings.getInt("THEME", 0) == 1)
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		mDbHelper= new ExpensoDB(this);
		mDbHelper.open();
		rowLay = (LinearLayout)findViewById(R.id.rowLay);
		
		// The order matters: index i becomes row i's tag, and the click switch maps tags 0 to 6 to
		// chart options with the same number.
		reportArrStr = new String[7];
		reportArrStr[0] = getString(R.string.exp_categories);
		reportArrStr[1] = getString(R.string.income_categories);
		reportArrStr[2] = getString(R.string.payee);
		reportArrStr[3] = getString(R.string.payer);
		reportArrStr[4] = getString(R.string.expenses_vs_income);
		reportArrStr[5] = getString(R.string.expenses);
		reportArrStr[6] = getString(R.string.income);
	
	    if(GlobalConfig.settings.getInt("THEME", 0) == 1){			
			RelativeLayout reportLay = (RelativeLayout) findViewById(R.id.reportLay);
			reportLay.setBackgroundColor(Color.parseColor("#222222"));
			TextView title = (TextView)findViewById(R.id.title);
			title.setBackgroundColor(Color.BLACK);
			title.setTextColor(Color.WHITE);
			View v = findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
	    }
		if(reportArrStr!=null)
			showListRow();
		
	}

	private void showListRow()
	{
		// Clearing first means a repeated call rebuilds the list instead of appending a second
		// copy.
		rowLay.removeAllViews();
		for(int i = 0; i < reportArrStr.length; i++)
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			final View listrowView = inflater.inflate(R.layout.category_row, null);

			TextView reportNameTV = (TextView)listrowView.findViewById(R.id.text);
			View colorView = listrowView.findViewById(R.id.colorView);
			colorView.setVisibility(View.GONE);
			reportNameTV.setText(reportArrStr[i]);
		
			reportNameTV.setTextColor(Color.DKGRAY);
			reportNameTV.setPadding(0, 10, 0, 10);
			
			listrowView.setTag(Integer.valueOf(i));
			rowLay.addView(listrowView);

			// The heading goes right after row 4 and before that row's divider, so it sits above
			// rows 5 and 6, whose titles also carry the last-six-month prefix.
			if(i == 4) 
				addHeaderRow(getString(R.string.last_six_month));

			View hRow = new View(this);
			// A full-width line one pixel high separates each row from the next.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			hRow.setLayoutParams(params);
			hRow.setPadding(15, 5, 15, 5);
			hRow.setBackgroundColor(Color.LTGRAY);
			rowLay.addView(hRow);
	
			if(GlobalConfig.settings.getInt("THEME", 0) == 1){
				reportNameTV.setTextColor(Color.WHITE);
				hRow.setBackgroundColor(Color.parseColor("#444444"));
			}
			listrowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					switch ((Integer)listrowView.getTag()) 
					{
					case 0: 
						chartOption = 0;
						titleStr = getString(R.string.exp_categories);
						break;
					case 1: 
						chartOption = 1;
						titleStr = getString(R.string.income_categories);
						break;
					case 2: 
						chartOption = 2;
						titleStr = getString(R.string.payee);
						break;
					case 3: 
						chartOption = 3;
						titleStr = getString(R.string.payer);
						break;
					case 4: 
						chartOption = 4;
						titleStr = getString(R.string.expenses_vs_income);
						break;
					case 5: 
						chartOption = 5;
						titleStr = getString(R.string.last_six_month)+"-"+getString(R.string.expenses);
						break;
					case 6: 
						chartOption = 6;
						titleStr = getString(R.string.last_six_month)+"-"+getString(R.string.income);
						break;
					}
					Intent intent = new Intent(ReportActivity.this, ChartActivity.class);
					intent.putExtra("ChartOption", chartOption);
					intent.putExtra("Title", titleStr);
					startActivity(intent);				
				}
			});
		}
	}
	private void addHeaderRow(String str)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(this);
		tv.setText(str);
		tv.setTextSize(20);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setBackgroundColor(Color.parseColor("#CECECE"));
		tv.setPadding(5, 5, 5, 5);
		rowLay.addView(tv, params);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the helper after closing means this method closes it at most once.
		if(mDbHelper!=null)
		{
			mDbHelper.close();
			mDbHelper = null;
		}
	} 
}
