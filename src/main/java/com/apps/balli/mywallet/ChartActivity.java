/*
 * Shows a report screen that draws one of seven reports, either as a pie chart or as a list of
 * horizontal bars, for a chosen date range and account. onCreate reads the report kind from the
 * launching intent and the saved chart-type preference, wires the buttons, sets the first range
 * and starts getDataFromDBAsync. Every change of range, account or chart type takes the same path:
 * the date or selection fields are updated, the task runs one fetch method off the UI thread to
 * fill shared array fields, and its onPostExecute draws those arrays and updates the total and
 * daily average. The account list is loaded once, on the first tap of the account button, by a
 * separate task.
 */
package com.apps.balli.mywallet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.balli.mywallet.chart.ChartGraphicalView;

import java.util.Calendar;
import java.util.HashMap;

import org.achartengine.GraphicalView;

public class ChartActivity extends FragmentActivity {
	/**
	 * Opened in onCreate, then closed and set to null in onDestroy; both async tasks check it for
	 * null before touching the views.
	 */
	ExpensoDB mDbHelper;
	ScrollView line_chart_scroll;
	LinearLayout pie_chart, line_chart;
	Button accountBtn, cycleBtn;
	TextView titleTV, monthTV, customStartTV, customEndTV;
	// for cat report
	String[] monthName = null; // used for last six month report
	/**
	 * monthName and monthSum are parallel arrays, one entry per bar or slice. fetchPayvsRecReport
	 * also fills them, with "expenses" and "income" labels instead of months.
	 */
	float[] monthSum = null; // used for last six month report
	/**
	 * catName, catColor, catId and catAmountSum are parallel arrays filled by fetchCatReport, one
	 * entry per cursor row. A catId of -1 marks a row with no category or no payee or payer name.
	 */
	String[] catName = null;
	String[] catColor = null;
	int[] catId = null;
	float[] catAmountSum = null;
	// for pie chart
	GraphicalView mChartView;

	/**
	 * Reset to zero in getDataFromDBAsync.onPreExecute and summed by the fetch methods, so it
	 * always covers only the latest fetch.
	 */
	float totalAmount;
	// this is used for cycle date report
	// 0=day, 1=week, 2=month, 3=year, 4=custom
	int reportCycle = 2;
	/**
	 * Holds the position in the calendar for the prev and next buttons. In the weekly cycle it
	 * points to the day after the week that is shown, because getNextPrevDate moves it past the
	 * week.
	 */
	Calendar cal;
	// -1 means all accounts are selected
	int selectedAccId = -1;
	// chart type: true=pie chart, false=bar chart
	boolean isPieChart = true;
	int chartOption; // 0-6 pie chart, 7-13 bar chart
	// field for account
	private int[] accountIdArr;
	/**
	 * Parallel to accountIdArr. Slot 0 is the "all accounts" entry with id -1, and it stays null
	 * until getAllAccountsFromDB has run.
	 */
	private String[] accountNameArr;
	// for first time access
	boolean isFirstTime = true;
	/**
	 * Screen size in pixels; bar widths are a percentage of the width and bar heights are 3% of
	 * the height.
	 */
	int displayWidthInPixel, displayHeightInPixel;
	// String for custom start date and end date
	String startDate, endDate;
	// int custom no of days
	int customNoOfDays = 7;
	private static final int START_DATE_DIALOG_ID = 100;
    private static final int END_DATE_DIALOG_ID = 200;
    /**
     * Custom-range picker values, with the month zero-based as in Calendar. They are set in
     * showCycleDialog and by the date listeners, and read by onCreateDialog and getCustomNoOfDays.
     */
    int mStartYear;
    int mStartMonth;
    int mStartDate;
    int mEndYear;
    int mEndMonth;
    int mEndDate;
    // date format int
 	int dateFormatValue;
 	private static final int CYCLE_DAY=0;
 	private static final int CYCLE_WEEK=1;
 	private static final int CYCLE_MONTH=2;
 	private static final int CYCLE_YEAR=3;
 	private static final int CYCLE_CUSTOM=4;
 	int prefFirstDayOfWeek;
 	private static final int LINE_PAYABLE=7;
 	private static final int LINE_RECEIVABLE=8;
 	private static final int LINE_PAYEE=9;
 	private static final int LINE_PAYER=10;
 	private static final int LINE_PAY_VS_REC=11;
 	private static final int LINE_LAST_SIX_MONTH_EXP=12;
 	private static final int LINE_LAST_SIX_MONTH_INCOME=13;
    public static String incomeValues, expenseValues;
 	public static final int PIE_PAYABLE=0;
	public static final int PIE_RECEIVABLE=1;
	public static final int PIE_PAYEE=2;
	public static final int PIE_PAYER=3;
	public static final int PIE_PAY_VS_REC=4;
	public static final int PIE_LAST_SIX_MONTH_EXP=5;
	public static final int PIE_LAST_SIX_MONTH_INCOME=6;
 	// int i
 	int i;
 	// bar colors
 	final int[] expenseBarColorArr={Color.parseColor("#AF0000"),Color.parseColor("#C30000"),Color.parseColor("#FF2B2B"),
 			Color.parseColor("#FF6D6D"),Color.parseColor("#FF9393"),Color.parseColor("#DB6666")};
 	/**
 	 * Both palettes hold six colours and are indexed by bar position, so showLastSixMonthBarChart
 	 * can colour at most six rows.
 	 */
 	final int incomeBarColorArr[]={Color.parseColor("#3A6629"),Color.parseColor("#308014"),
 			Color.parseColor("#55AE3A"),Color.parseColor("#C5E3BF"),Color.parseColor("#54998A"),Color.parseColor("#668014")};
 	HashMap<String, Float> map;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// setting up the theme
		GlobalConfig.settings=this.getSharedPreferences("myPref", MODE_PRIVATE);
		if(GlobalConfig.settings.getInt("THEME", 0)==1)
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.chart);
    	displayWidthInPixel = GlobalConfig.getDisplayWidthPixel(this);
		displayHeightInPixel = GlobalConfig.getDisplayHeightPixel(this);
		isPieChart=GlobalConfig.settings.getBoolean("isPieChart",true);
		// getting the date format value
	  	dateFormatValue=GlobalConfig.settings.getInt("DateFormat", 0);
	  	// getting the first day of week
	  	prefFirstDayOfWeek=GlobalConfig.settings.getInt("firstDayOfWeek", 0);
	  	// opening db
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();
        cal = Calendar.getInstance();
        pie_chart=(LinearLayout) findViewById(R.id.pie_chart);
        line_chart=(LinearLayout) findViewById(R.id.line_chart);
        line_chart_scroll=(ScrollView) findViewById(R.id.line_chart_scroll);
        accountBtn=(Button) findViewById(R.id.accountBtn);
        cycleBtn=(Button) findViewById(R.id.cycleBtn);
        // The raw report kind, 0 to 6. The six-month check below must use this raw value, because
        // bar mode adds 7 to it afterwards.
        chartOption=getIntent().getIntExtra("ChartOption",0);
        // hide the cycle option
        if(chartOption==PIE_LAST_SIX_MONTH_EXP || chartOption==PIE_LAST_SIX_MONTH_INCOME){
        	cycleBtn.setVisibility(View.GONE);
        	RelativeLayout monthLay=(RelativeLayout) findViewById(R.id.monthLay);
        	monthLay.setVisibility(View.GONE);
        }
        // In bar mode each report maps to its LINE_ constant, e.g. PIE_PAYEE 2 becomes LINE_PAYEE
        // 9.
        if(!isPieChart)
        	chartOption=chartOption+7;
        titleTV=(TextView) findViewById(R.id.title);
        titleTV.setText(getIntent().getStringExtra("Title"));
        accountBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The first tap loads the accounts in the background, and that task's
            	// onPostExecute opens the dialog. Later taps reuse the cached arrays.
            	if(isFirstTime){
            		new getActiveAccAsync().execute("");
            		isFirstTime=false;
            	}
            	else
            		showAccountDialog();
            }
        });
        cycleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showCycleDialog();
            }
        });
        // custom date text view
        TextView showCutomReportBtn=(TextView) findViewById(R.id.doneTV);
        RelativeLayout customStartDateLay=(RelativeLayout) findViewById(R.id.startDateLay);
        RelativeLayout customEndDateLay=(RelativeLayout) findViewById(R.id.endDateLay);
        // Picking custom dates does not reload anything by itself; this button runs the query with
        // the current startDate and endDate.
        showCutomReportBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	new getDataFromDBAsync().execute("");

            }
        });
        customStartDateLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showDialog(START_DATE_DIALOG_ID);

            }
        });
        customEndDateLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showDialog(END_DATE_DIALOG_ID);

            }
        });
        ImageButton barChartBtn=(ImageButton) findViewById(R.id.bar);
        ImageButton pieChartBtn=(ImageButton) findViewById(R.id.pie);
        barChartBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Acts only when the chart type really changes. chartOption is read again from the
            	// intent before adding 7, so the offset is never added twice.
            	if(isPieChart){
	            	isPieChart=false;
	        		SharedPreferences.Editor prefEditor = GlobalConfig.settings.edit();
	                prefEditor.putBoolean("isPieChart", isPieChart);
	                prefEditor.commit();
	                chartOption=getIntent().getIntExtra("ChartOption",0);
	                chartOption=chartOption+7;
	                new getDataFromDBAsync().execute("");
            	}
            }
        });
        pieChartBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(!isPieChart){
	            	isPieChart=true;
	        		SharedPreferences.Editor prefEditor = GlobalConfig.settings.edit();
	                prefEditor.putBoolean("isPieChart", isPieChart);
	                prefEditor.commit();
	                chartOption=getIntent().getIntExtra("ChartOption",0);
	                new getDataFromDBAsync().execute("");
            	}
            }
        });
        Button prevBtn=(Button) findViewById(R.id.prevBtn);
        Button nextBtn=(Button) findViewById(R.id.nextBtn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// In the weekly cycle, cal already points to the start of the next week. Going
            	// back 14 days reaches the start of the previous week, and getNextPrevDate ignores
            	// its argument for weeks.
            	if(reportCycle==CYCLE_WEEK){
            		cal.add(Calendar.DATE, -14);
            		getNextPrevDate(-2);
            	}
            	else
            		getNextPrevDate(-1);
            	new getDataFromDBAsync().execute("");

            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// For weeks the argument is ignored: cal already sits at the start of the next
            	// week, so the range is simply built from there.
            	if(reportCycle==CYCLE_WEEK)
            		getNextPrevDate(-2);
            	else
            		getNextPrevDate(1);
            	new getDataFromDBAsync().execute("");
            }
        });
        monthTV=(TextView) findViewById(R.id.month);
      // theme setup
		if(GlobalConfig.settings.getInt("THEME", 0)==1){
			RelativeLayout listLay=(RelativeLayout) findViewById(R.id.lay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			RelativeLayout titleBar=(RelativeLayout) findViewById(R.id.titlebar);
			titleBar.setBackgroundColor(Color.BLACK);
			
			View v=(View) findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
			
			RelativeLayout monthLay=(RelativeLayout) findViewById(R.id.monthLay);
			monthLay.setBackgroundColor(Color.parseColor("#191919"));
			
			accountBtn.setBackgroundResource(R.drawable.button_selector_dark);
			accountBtn.setTextColor(Color.WHITE);
			cycleBtn.setTextColor(Color.WHITE);
			cycleBtn.setBackgroundResource(R.drawable.button_selector_dark);
			titleTV.setTextColor(Color.WHITE);
			monthTV.setTextColor(Color.WHITE);
			barChartBtn.setImageResource(R.drawable.bar_white);
			RelativeLayout totalLay=(RelativeLayout) findViewById(R.id.totalLay);
			totalLay.setBackgroundColor(Color.BLACK);
			totalLay.getBackground().setAlpha(20);
		}
		//============end=theme=========================
		getNextPrevDate(0);
		new getDataFromDBAsync().execute("");
    }
    /**
     * Sets startDate and endDate as yyyyMMdd strings for the current cycle and updates the label,
     * moving cal by val units of the cycle first. There is no branch for the custom cycle, whose
     * dates are set by the picker listeners.
     */
    private void getNextPrevDate(int val){
    	switch(reportCycle){
    	case CYCLE_DAY:
    		cal.add(Calendar.DATE, val);
    		// Month is zero-based in Calendar, so 1 is added and the value padded, e.g. index 2
    		// becomes "03".
    		String selectedDate=cal.get(Calendar.YEAR)+""+
    		GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1)+
    		GlobalConfig.getDoubleDigitValue(cal.get(Calendar.DATE));
    		endDate=selectedDate;
    		startDate=selectedDate;
    		monthTV.setText(GlobalConfig.getSelectedDateFormat(ChartActivity.this, selectedDate, dateFormatValue));
    		break;
    	// The week starts at cal's current date and ends six days later; val is not used in this
    	// branch.
    	case CYCLE_WEEK:
    		startDate=cal.get(Calendar.YEAR)+""+
    		GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1)+
    		GlobalConfig.getDoubleDigitValue(cal.get(Calendar.DATE));
    		cal.add(Calendar.DATE, 6);
    		endDate=cal.get(Calendar.YEAR)+""+
    		GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1)+
    		GlobalConfig.getDoubleDigitValue(cal.get(Calendar.DATE));
    		// One more day puts cal on the first day of the following week, which both the next
    		// and prev handlers rely on.
    		cal.add(Calendar.DATE, 1);
    		monthTV.setText(GlobalConfig.getSelectedDateFormat(ChartActivity.this, startDate, dateFormatValue)+
            		" - "+GlobalConfig.getSelectedDateFormat(ChartActivity.this, endDate, dateFormatValue));
    		break;
    	case CYCLE_MONTH:
    		cal.add(Calendar.MONTH, val);
    		String selectedMonth=cal.get(Calendar.YEAR)+""+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1);
    		startDate=selectedMonth+"01";
    		// The end always uses day 31. As a yyyyMMdd value this is at or above the last real
    		// day of any month, so the whole month is covered.
    		endDate=selectedMonth+"31";
    		monthTV.setText(GlobalConfig.getFormattedMonth(ChartActivity.this, selectedMonth, true));
    		break;
    	case CYCLE_YEAR:
    		cal.add(Calendar.YEAR, val);
    		startDate=cal.get(Calendar.YEAR)+""+"01"+"01";
    		endDate=cal.get(Calendar.YEAR)+""+"12"+"31";
    		monthTV.setText(cal.get(Calendar.YEAR)+"");
    		break;
    	}
    	
    }
  	/**
  	 * Loads monthly totals, as yyyyMM and amount per row, for the current month and the five
  	 * before it. Type 0 asks for expenses and 1 for income. Rows are also added to totalAmount.
  	 */
  	private void fetchLastSixMonthData(){
		// initiating the variable
		monthName=null;
    	monthSum=null;
		
		String endMonth=GlobalConfig.getCurrentMonth();
		Calendar c=Calendar.getInstance();
		c.add(Calendar.MONTH, -5);
		// Five months back from now gives a six-month window that includes the current month.
		String startMonth=c.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH)+1);
		Cursor cursor=null;
		if(chartOption==PIE_LAST_SIX_MONTH_EXP || chartOption==LINE_LAST_SIX_MONTH_EXP)
			cursor=mDbHelper.fetchLastSixMonthData(0, startMonth, endMonth,selectedAccId);
		else if(chartOption==PIE_LAST_SIX_MONTH_INCOME || chartOption==LINE_LAST_SIX_MONTH_INCOME)
			cursor=mDbHelper.fetchLastSixMonthData(1, startMonth, endMonth,selectedAccId);
		if(cursor != null && cursor.getCount()>0){
			// The arrays are fixed at six entries, so this relies on the query returning at most
			// one row per month. Slots with no row stay null and are skipped when the bars are
			// drawn.
			monthName=new String[6];
			monthSum=new float[6];
			int i=0;
			while(cursor.moveToNext()){
				monthName[i]=cursor.getString(0);
				monthSum[i]=cursor.getFloat(1);
				totalAmount+=monthSum[i];
				i++;
			}
		}
		if(cursor!=null)
			cursor.close();
	
  	}
  	/**
  	 * Fills monthName and monthSum with one row per transaction type in the range. Unlike the
  	 * other fetches it does not add to totalAmount, because the total bar is hidden for this
  	 * report.
  	 */
  	private void fetchPayvsRecReport(){
  		// initiating the variable
  		monthName=null;
    	monthSum=null;
		Cursor cursor=mDbHelper.fetchPayVSRecReport(startDate, endDate,selectedAccId);
		if(cursor != null && cursor.getCount()>0){
			monthName=new String[cursor.getCount()];
			monthSum=new float[cursor.getCount()];
			int i=0;
			while(cursor.moveToNext()){
				// Column 0 is the type: 0 is labelled as expenses and any other value as income.
				if(cursor.getInt(0)==0)
					monthName[i]=getString(R.string.expenses);
				else
					monthName[i]=getString(R.string.income);
				monthSum[i]=cursor.getFloat(1);
				i++;
			}
		}
		if(cursor!=null)
			cursor.close();

  	}
  	// fetch category or payee/payer report
  	private void fetchCatReport(){
  		// initiating the variable
  		catName=null;
    	catColor=null;
    	catId=null;
    	catAmountSum=null;
    	Cursor cursor=null;
    	// Category reports take the name from column 0. Payee and payer reports set this to false
    	// and take it from column 4 instead.
    	boolean isCategory=true;
    	// The first argument selects the type, 0 for the payable or payee side and 1 for the
    	// receivable or payer side. The last argument selects grouping by category instead of by
    	// name.
    	if(chartOption==PIE_PAYABLE || chartOption==LINE_PAYABLE){
    		cursor=mDbHelper.fetchMonthlyCategoryReport(0,startDate,endDate,selectedAccId,
        				true);
    	}
    	else if(chartOption==PIE_RECEIVABLE || chartOption==LINE_RECEIVABLE){
    		cursor=mDbHelper.fetchMonthlyCategoryReport(1,startDate,endDate,selectedAccId,
    				true);
    	}
    	else if(chartOption==PIE_PAYEE || chartOption==LINE_PAYEE){
    		isCategory=false;
    		cursor=mDbHelper.fetchMonthlyCategoryReport(0,startDate,endDate,selectedAccId,
    				false);
    	}
    	else if(chartOption==PIE_PAYER || chartOption==LINE_PAYER){
    		isCategory=false;
    		cursor=mDbHelper.fetchMonthlyCategoryReport(1,startDate,endDate,selectedAccId,
    				false);
    	}
    	if(cursor != null && cursor.getCount()>0){

    		catName=new String[cursor.getCount()];
    		catColor=new String[cursor.getCount()];
    		catId=new int[cursor.getCount()];
    		catAmountSum=new float[cursor.getCount()];
    		int i=0;
    		// Column layout: 1 is the colour string, 2 the id, 3 the summed amount and 4 the payee
    		// or payer name.
    		while(cursor.moveToNext()){
    			catColor[i]=cursor.getString(1);
    			catId[i]=cursor.getInt(2);
    			catAmountSum[i]=cursor.getFloat(3);
    			totalAmount+=catAmountSum[i];
    			if(isCategory){
	    			catName[i]=cursor.getString(0);
	    			// A null category becomes the uncategorized label with id -1. The bar chart
	    			// then draws it in grey instead of parsing catColor, which may be missing for
	    			// that row.
	    			if(catName[i]==null){
	    				catName[i]=getString(R.string.uncategorized);
	    				catId[i]=-1;
	    			}
    			}
    			else{
    				catName[i]=cursor.getString(4);
    				if(catName[i]==null||catName[i].equals("")){
	    				catName[i]=getString(R.string.na);
	    				catId[i]=-1;
	    			}
    			}
    			i++;
    		}
    	}
    	if(cursor!=null)
    		cursor.close();
  	}
  	@Override
    protected void onResume() {
        super.onResume();
    }

	/**
	 * Replaces the previous pie view with a new one. The four category-style reports pass the cat
	 * arrays, and the other three pass the chart option together with the month arrays.
	 */
	private void showChartLayout(){

		if(mChartView!=null)
			pie_chart.removeView(mChartView);
		if(chartOption==PIE_PAYABLE || chartOption==PIE_RECEIVABLE || 
    		chartOption==PIE_PAYEE || chartOption==PIE_PAYER){
    		mChartView=new ChartGraphicalView().showPieChart(ChartActivity.this,catName,catColor,catId,catAmountSum);
    	}
    	else if(chartOption==PIE_PAY_VS_REC || chartOption==PIE_LAST_SIX_MONTH_EXP || chartOption==PIE_LAST_SIX_MONTH_INCOME){
    		mChartView=new ChartGraphicalView().showPieChart(ChartActivity.this,chartOption,monthName,monthSum);
    	}
		pie_chart.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }
	/**
	 * Draws one row per category, each with a bar and a label of the form "name amount (percent)",
	 * or a "no records" text when the fetch returned nothing.
	 */
	private void showBarChart(){
			float max=0;
			pie_chart.removeAllViews();
			line_chart.removeAllViews();
		if(catName!=null){
			float total=0;
			for(int i=0;i<catName.length;i++){
				// Percentages use absolute amounts, so every share is non-negative and they add up
				// to 100.
				total+=Math.abs(catAmountSum[i]);
			}

			for (int counter=0;counter<catName.length;counter++){
				View listrowView = LayoutInflater.from(this).inflate(R.layout.overview_cat_row,null);
				TextView catNameTV = (TextView)listrowView.findViewById(R.id.catName);
				View colorView = (View) listrowView.findViewById(R.id.colorView);
				float per=0;
				if(total!=0)
					per=Math.abs(catAmountSum[counter])*100/total;
				// Rows marked with id -1 use a fixed grey for both the bar and the text.
				if(catId[counter]==-1){
					colorView.setBackgroundColor(Color.parseColor("#515151"));
					catNameTV.setTextColor(Color.parseColor("#515151"));
					catNameTV.setText(catName[counter]+" "+GlobalConfig.getThousandComma(catAmountSum[counter])+" ("
							+GlobalConfig.getPercentFormat(per)+")");
				}else{
					colorView.setBackgroundColor(Color.parseColor(catColor[counter]));
					catNameTV.setTextColor(Color.parseColor(catColor[counter]));
					catNameTV.setText(catName[counter]+" "+GlobalConfig.getThousandComma(catAmountSum[counter])+" ("
							+GlobalConfig.getPercentFormat(per)+")");
				}

				// max is the first row's amount, so every bar is scaled against the first row,
				// which gets val 90.
				if(counter==0)
					max=catAmountSum[counter];
				// val is a percentage of the screen width, e.g. with max 200, an amount of 50
				// gives (int)22.5 = 22, so the bar is 22% of the display width.
				int val=(int)(catAmountSum[counter]*90/max);
				int height=displayHeightInPixel*3/100;
				colorView.getLayoutParams().width = getColorWidth(val);
				colorView.getLayoutParams().height = height;
				setAnim(colorView, val);
				line_chart.addView(listrowView);
			}
		}
		else{
			TextView tv=new TextView(this);
			tv.setText(getString(R.string.no_records));
			tv.setPadding(10, 10, 0, 0);
			tv.setTextColor(Color.parseColor("#6f6f6f"));
			tv.setTextSize(24);
			line_chart.addView(tv);
		}

	}
	/**
	 * Slides the view in from the left, starting width+100 pixels to the left of its place, over
	 * 500 ms.
	 */
	public void setAnim(View v, int width){
		TranslateAnimation anim = new TranslateAnimation(-(width+100), 0, 0, 0);
		anim.setDuration(500);
		v.setAnimation(anim);
		v.setVisibility(View.VISIBLE);
	}
	/**
	 * Draws the six-month and paid-versus-received bars. Unlike showBarChart it scales against the
	 * true largest amount.
	 */
	private void showLastSixMonthBarChart(){
		float max=0;
		pie_chart.removeAllViews();
		line_chart.removeAllViews();
	if(monthName!=null){
		float total=0;
		// The first entry seeds max, and later entries replace it only if larger.
		for(int i=0;i<monthName.length;i++){
			total+=Math.abs(monthSum[i]);
			if(i==0)
				max=monthSum[i];
			else if(max<monthSum[i])
				max=monthSum[i];
		}
		for (int counter=0;counter<monthName.length;counter++){
			// Skips month slots that the six-month fetch left empty.
			if(monthName[counter]!=null){
				View listrowView = LayoutInflater.from(this).inflate(R.layout.overview_cat_row,null);
				TextView catNameTV = (TextView)listrowView.findViewById(R.id.catName);
				View colorView = (View) listrowView.findViewById(R.id.colorView);
				float per=0;
				if(total!=0)
					per=Math.abs(monthSum[counter])*100/total;
				// The expense palette is used for the six-month expense report and for the
				// expenses row of paid versus received. All other rows use the income palette.
				if(chartOption==LINE_LAST_SIX_MONTH_EXP || monthName[counter].equals(getString(R.string.expenses))){
					colorView.setBackgroundColor(expenseBarColorArr[counter]);
					catNameTV.setTextColor(expenseBarColorArr[counter]);
				}
				else{
					colorView.setBackgroundColor(incomeBarColorArr[counter]);
					catNameTV.setTextColor(incomeBarColorArr[counter]);
				}
				String nameStr;
				// Paid-versus-received labels are already display text. Six-month labels are
				// yyyyMM values that need to be formatted as month names.
				if(chartOption==LINE_PAY_VS_REC)
					nameStr=monthName[counter];
				else
					nameStr=GlobalConfig.getFormattedMonth(ChartActivity.this, monthName[counter], true);

				nameStr=nameStr+"  "+GlobalConfig.getThousandComma(monthSum[counter])+" ("
						+GlobalConfig.getPercentFormat(per)+")";
				catNameTV.setText(nameStr);

				// The largest month gets val 90; e.g. 300 against a max of 600 gives 45.
				int val=(int)(monthSum[counter]*90/max);
				colorView.getLayoutParams().width = getColorWidth(val);
				colorView.getLayoutParams().height = displayHeightInPixel*3/100;
				setAnim(colorView, val);
				line_chart.addView(listrowView);
			}
		}
	}
	else{
		TextView tv=new TextView(this);
		tv.setText(getString(R.string.no_records));
		tv.setPadding(10, 10, 0, 0);
		tv.setTextColor(Color.parseColor("#6f6f6f"));
		tv.setTextSize(24);
		line_chart.addView(tv);
	}

	}
	/**
	 * Converts a percentage to pixels, e.g. 45 on a 1080-pixel-wide screen gives 1080*45/100 =
	 * 486.
	 */
	private int getColorWidth(int val){
	    return displayWidthInPixel*val/100;
	}
  	/**
  	 * Shows the cached account list, or a toast when no accounts were loaded. Choosing an account
  	 * stores its id, labels the button with it and reloads the data.
  	 */
  	private void showAccountDialog(){
  		if(accountNameArr!=null && accountNameArr.length>0){
	  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	    	builder.setItems(accountNameArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Choosing the account that is already selected does not start another query.
				if(selectedAccId!=accountIdArr[id]){
					selectedAccId=accountIdArr[id];
					accountBtn.setText(accountNameArr[id]);
					new getDataFromDBAsync().execute("");
				}
	    	}
	    	})
	           .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	               }
                });
	    	AlertDialog alert = builder.create();
	    	alert.show();
  		}
  		else
  			Toast.makeText(this, getString(R.string.no_account_info), Toast.LENGTH_SHORT).show();
  	}
  	// get all accounts for the account dialog
  	private void getAllAccountsFromDB(){
  		// Runs on the background thread of getActiveAccAsync and only fills the two arrays; the
  		// dialog is opened afterwards on the UI thread.
  		Cursor c=mDbHelper.fetchAccounts(-1);
  		if(c!=null && c.getCount()>0){
  			// One extra slot holds the leading "all accounts" entry with id -1, which matches the
  			// default selectedAccId. With no rows both arrays stay null.
  			accountIdArr=new int[c.getCount()+1];
  			accountNameArr=new String[c.getCount()+1];
  			int i=0;
  			accountIdArr[i]=-1;
  			accountNameArr[i]=getString(R.string.all_acc);
  			i++;
  			while(c.moveToNext()){
  				accountIdArr[i]=c.getInt(c.getColumnIndexOrThrow("acc_id"));
  				accountNameArr[i]=c.getString(c.getColumnIndexOrThrow("acc_name"));
  				i++;
  			}
  		}
  		if(c!=null)
  			c.close();
  	}
  	// show report cycle dialog
  	private void showCycleDialog(){
  		
  		// The position of each option equals its CYCLE_ constant, so the chosen index is stored
  		// directly as reportCycle.
  		final  String[] cycleOptions={getString(R.string.everyday),getString(R.string.weekly),getString(R.string.monthly)
  			,getString(R.string.yearly),getString(R.string.custom_date_range)};
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    	builder.setItems(cycleOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Choosing the current cycle again does nothing. Any other choice resets cal to
				// today, hides the custom-date row, shows the month row and reloads the data.
				if(reportCycle!=id){
					LinearLayout customLay=(LinearLayout) findViewById(R.id.customDateLay);
						customLay.setVisibility(View.GONE);
					RelativeLayout monthLay=(RelativeLayout) findViewById(R.id.monthLay);
						monthLay.setVisibility(View.VISIBLE);
					cycleBtn.setText(cycleOptions[id]);
					reportCycle=id;
					switch(reportCycle){
					case CYCLE_DAY:
						cal = Calendar.getInstance();
						getNextPrevDate(0);
						break;
					case CYCLE_WEEK:
						cal = Calendar.getInstance();
						// Moves back to the first day of the week. DAY_OF_WEEK runs from 1 for
						// Sunday to 7, so a preference of 0 starts weeks on Sunday. For example, a
						// Wednesday (4) with preference 1 gives (4-1-1+7)%7 = 2, which steps back
						// to Monday.
						cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK)-1-prefFirstDayOfWeek+7)%7));
						// For weeks the argument is ignored, so this just builds the week that
						// starts at the aligned date.
						getNextPrevDate(-2);
						break;
					case CYCLE_MONTH:
			        	cal = Calendar.getInstance();
			        	getNextPrevDate(0);
						break;
					case CYCLE_YEAR:
						cal = Calendar.getInstance();
						getNextPrevDate(0);
						break;
					case CYCLE_CUSTOM:
						 customStartTV=(TextView) findViewById(R.id.startDateTV);
				         customEndTV=(TextView) findViewById(R.id.endDateTV);
							customLay.setVisibility(View.VISIBLE);
							monthLay.setVisibility(View.GONE);
							// The default custom range is today and the six days before it, seven
							// days inclusive, matching customNoOfDays' starting value.
							cal = Calendar.getInstance();
				        	//========for custom date range
				        	mEndYear=cal.get(Calendar.YEAR);
				     		mEndMonth = cal.get(Calendar.MONTH);
				     		mEndDate = cal.get(Calendar.DAY_OF_MONTH);
				     		cal.add(Calendar.DATE, -6);
				     		mStartYear=cal.get(Calendar.YEAR);
				     		mStartMonth = cal.get(Calendar.MONTH);
				     		mStartDate = cal.get(Calendar.DAY_OF_MONTH);
				     		startDate=mStartYear+""+
				     		GlobalConfig.getDoubleDigitValue(mStartMonth+1)+
				     		GlobalConfig.getDoubleDigitValue(mStartDate);
				     		endDate=mEndYear+""+
				     		GlobalConfig.getDoubleDigitValue(mEndMonth+1)+
				    		GlobalConfig.getDoubleDigitValue(mEndDate);
				     		customStartTV.setText(GlobalConfig.getSelectedDateFormat(ChartActivity.this, startDate, dateFormatValue));
				     		customEndTV.setText(GlobalConfig.getSelectedDateFormat(ChartActivity.this, endDate, dateFormatValue));
			     	//===========complete===============
				}
				// Runs after any cycle change, including the custom one, so its default seven-day
				// range is shown at once.
				new getDataFromDBAsync().execute("");
				}
	    	}
	    	})
	           .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	               }
               });
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    }
  	
  	/**
  	 * Activity-managed dialogs are created on their first showDialog call and reused after that,
  	 * so each picker opens at the date stored when it was first created.
  	 */
  	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case START_DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                            mStartDateSetListener,
                            mStartYear, mStartMonth, mStartDate);
            case END_DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                            mEndDateSetListener,
                            mEndYear, mEndMonth, mEndDate);
        }
        return null;
    }
  
   
    //date listener
    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
            	// Dates are compared as yyyyMMdd integers, which sort in calendar order, e.g. 20 <
            	// 21 on the same month. A start after the current end is rejected with a toast and
            	// nothing changes.
            	int pickedStart=Integer.parseInt(year+
                		GlobalConfig.getDoubleDigitValue(monthOfYear+1)+
                		GlobalConfig.getDoubleDigitValue(dayOfMonth));
                int currentEnd=Integer.parseInt(endDate);
                if(pickedStart>currentEnd){
                	Toast.makeText(ChartActivity.this, getString(R.string.invalid_start_date), Toast.LENGTH_SHORT).show();
                }
                else{
		            // Only the stored values and the label change; the chart reloads when the done
		            // button is tapped.
		            mStartYear = year;
		            mStartMonth = monthOfYear;
		            mStartDate = dayOfMonth;
		            // saving string
		            startDate=year+""+
		    		GlobalConfig.getDoubleDigitValue(monthOfYear+1)+
		    		GlobalConfig.getDoubleDigitValue(dayOfMonth);
		            customStartTV.setText(GlobalConfig.getSelectedDateFormat(ChartActivity.this, startDate, dateFormatValue));
	                 
                }
    }
   };
   private DatePickerDialog.OnDateSetListener mEndDateSetListener =
           new DatePickerDialog.OnDateSetListener() {
           public void onDateSet(DatePicker view, int year,
                                 int monthOfYear, int dayOfMonth) {
           	// An end before the current start is rejected the same way, so startDate never goes
           	// past endDate.
           	int pickedEnd=Integer.parseInt(year+
               		GlobalConfig.getDoubleDigitValue(monthOfYear+1)+
               		GlobalConfig.getDoubleDigitValue(dayOfMonth));
           	int currentStart=Integer.parseInt(startDate);
           	// checks if end date is smaller than start date
           	if(pickedEnd<currentStart){
           		Toast.makeText(ChartActivity.this, getString(R.string.invalid_end_date), Toast.LENGTH_SHORT).show();
           	}else{
	            mEndYear = year;
	            mEndMonth = monthOfYear;
	            mEndDate = dayOfMonth;
	            // saving string
	            endDate=year+""+
	    		GlobalConfig.getDoubleDigitValue(monthOfYear+1)+
	    		GlobalConfig.getDoubleDigitValue(dayOfMonth);
	            customEndTV.setText(GlobalConfig.getSelectedDateFormat(ChartActivity.this, endDate, dateFormatValue));
           	}
           }
  };
  	/**
  	 * Shows a cancelable progress dialog, loads the accounts in the background, then dismisses it
  	 * and opens the account dialog. Exceptions are printed and swallowed, so a failed load leads
  	 * to the "no account" toast.
  	 */
  	class getActiveAccAsync extends AsyncTask<String, String, String> {
  		private ProgressDialog p;
  		@Override
	    protected void onPreExecute() {
  		    super.onPreExecute();
  		    p = ProgressDialog.show(ChartActivity.this, "", getString(R.string.loading)+"....", true);
  		    p.setCancelable(true);
  		    
	    }
  		@Override
  		protected String doInBackground(String... urls) {
  			try{
  				getAllAccountsFromDB();
  			}
  			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
  		}
  		@Override
       	protected void onProgressUpdate(String... progress) {
  		}
  		@Override
  		protected void onPostExecute(String unused) {
  			// onDestroy has cleared the helper: the window is gone, so nothing is shown.
  			if(mDbHelper == null)
  				return;
  			if(p!=null && p.isShowing()){
				p.dismiss();
				p=null;
			}
  			 showAccountDialog();
  		}
  	}
  	/**
  	 * The single reload path: it resets the total, runs the fetch for chartOption in the
  	 * background and draws the result on the UI thread. The fetch methods write the activity's
  	 * shared array fields, which onPostExecute then reads.
  	 */
  	class getDataFromDBAsync extends AsyncTask<String, String, String> {
  		private ProgressDialog p;
  		@Override
	    protected void onPreExecute() {
  		    super.onPreExecute();
  		    p = ProgressDialog.show(ChartActivity.this, "", getString(R.string.loading)+"....", true);
  		    p.setCancelable(true);
  		    // The fetch methods add to totalAmount, so it must be zeroed before each run to avoid
  		    // carrying over the previous total.
  		    totalAmount=0;
	    }
  		@Override
  		protected String doInBackground(String... urls) {
  			try{
  				// Each fetch clears its arrays first. If a query throws, the exception is
  				// swallowed and the arrays stay null, so the drawing code shows "no records" or an
  				// empty chart.
  				switch(chartOption){
				case PIE_PAYABLE:
				case PIE_RECEIVABLE:
				case PIE_PAYEE:
				case PIE_PAYER:
				case LINE_PAYABLE:
				case LINE_RECEIVABLE:
				case LINE_PAYEE:
				case LINE_PAYER:
					fetchCatReport();
					break;
				case PIE_PAY_VS_REC:
				case LINE_PAY_VS_REC:
					fetchPayvsRecReport();
					break;
				case PIE_LAST_SIX_MONTH_EXP:
				case PIE_LAST_SIX_MONTH_INCOME:
				case LINE_LAST_SIX_MONTH_EXP:
				case LINE_LAST_SIX_MONTH_INCOME:
					fetchLastSixMonthData();
					break;
				}
  			}
  			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
  		}
  		@Override
       	protected void onProgressUpdate(String... progress) {
  		}
  		@Override
  		protected void onPostExecute(String unused) {
  			// onDestroy has cleared the helper: the window is gone, so nothing is shown.
  			if(mDbHelper == null)
  				return;
  			if(p!=null && p.isShowing()){
				p.dismiss();
				p=null;
			}
  			// show pie or bar chart
  			switch(chartOption){
			case PIE_PAYABLE:
			case PIE_RECEIVABLE:
			case PIE_PAYEE:
			case PIE_PAYER:
			case PIE_PAY_VS_REC:
			case PIE_LAST_SIX_MONTH_EXP:
			case PIE_LAST_SIX_MONTH_INCOME:
				pie_chart.setVisibility(View.VISIBLE);
				line_chart.setVisibility(View.GONE);
				line_chart_scroll.setVisibility(View.GONE);
				showChartLayout();
				break;
			case LINE_PAYABLE:
			case LINE_RECEIVABLE:
			case LINE_PAYEE:
			case LINE_PAYER:
				pie_chart.setVisibility(View.GONE);
				line_chart.setVisibility(View.VISIBLE);
				line_chart_scroll.setVisibility(View.VISIBLE);
				showBarChart();
				break;
			case LINE_PAY_VS_REC:
			case LINE_LAST_SIX_MONTH_EXP:
			case LINE_LAST_SIX_MONTH_INCOME:
				pie_chart.setVisibility(View.GONE);
				line_chart.setVisibility(View.VISIBLE);
				line_chart_scroll.setVisibility(View.VISIBLE);
				showLastSixMonthBarChart();
				break;
			}
  			RelativeLayout totalLay=(RelativeLayout) findViewById(R.id.totalLay);
  			// The six-month and paid-versus-received reports hide the total bar; only the
  			// category-style reports show a total and a daily average.
  			if(chartOption==PIE_PAY_VS_REC || chartOption==PIE_LAST_SIX_MONTH_EXP || chartOption==PIE_LAST_SIX_MONTH_INCOME 
  					|| chartOption==LINE_PAY_VS_REC || chartOption==LINE_LAST_SIX_MONTH_EXP || chartOption==LINE_LAST_SIX_MONTH_INCOME)
  				totalLay.setVisibility(View.GONE);
  			else{
	  			// setting up total and average
	  			if(reportCycle==CYCLE_CUSTOM)
	  				getCustomNoOfDays();
	            // For the custom cycle the day count is recomputed from the picked dates first,
	            // because setTotalAndAverage divides by it.
	            setTotalAndAverage();
	            totalLay.setVisibility(View.VISIBLE);
  			}
  		}
  	}
  	/**
  	 * The average is per day: the day cycle uses the total itself, the week cycle divides by 7,
  	 * and month and year divide by the number of days in cal's month or year. For example, 3100
  	 * over a 31-day month gives 100.
  	 */
  	private void setTotalAndAverage(){
  		TextView totalAmtTV=(TextView) findViewById(R.id.totalTV);
		TextView avgAmtTV=(TextView) findViewById(R.id.avgTV);
		float avgAmt=0;
		switch(reportCycle){
		case CYCLE_DAY:
			avgAmt=totalAmount;
			break;
		case CYCLE_WEEK:
			avgAmt=totalAmount/7;
			break;
		case CYCLE_MONTH:
			// In the monthly and yearly cycles cal stays inside the shown period, so its actual
			// maximum is that period's length.
			avgAmt=totalAmount/cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			break;
		case CYCLE_YEAR:
			avgAmt=totalAmount/cal.getActualMaximum(Calendar.DAY_OF_YEAR);
			break;
		case CYCLE_CUSTOM:
			avgAmt=totalAmount/Math.abs(customNoOfDays);
			break;
		}
		
		totalAmtTV.setText(getString(R.string.total)+": "+GlobalConfig.getThousandComma(totalAmount));
		avgAmtTV.setText(getString(R.string.avg)+": "+GlobalConfig.getThousandComma(avgAmt));

  	}
  	/**
  	 * Only year, month and day are set, so both calendars keep the current time of day and their
  	 * difference is a whole number of days apart from clock shifts.
  	 */
  	private void getCustomNoOfDays(){
  		Calendar startCal=Calendar.getInstance();
  		Calendar endCal=Calendar.getInstance();
  		startCal.set(mStartYear, mStartMonth, mStartDate);
  		endCal.set(mEndYear, mEndMonth, mEndDate);
  		// The whole-day difference between the two dates, rounded so a 23-hour day still counts.
  		// Adding 1 below makes the count inclusive, e.g. the 1st to the 7th gives 6+1 = 7 days.
  		customNoOfDays=(int) Math.round((endCal.getTimeInMillis()-startCal.getTimeInMillis())/(1000*60*60*24.0));
  		customNoOfDays+=1;
  	}
}
