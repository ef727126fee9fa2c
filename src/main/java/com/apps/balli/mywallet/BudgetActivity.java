/*
 * Shows a category budget screen for a chosen week, month or year. Each category gets a colored
 * bar of spent against budget, and a header bar shows the totals. A translucent "today" shadow
 * marks how much of the current period has passed. onResume or a tab or arrow click first sets the
 * period fields through getWeek or getMonth, then starts showBudgetAsync. That task clears the
 * rows and resets the totals, then runs fetchBudgetRecord off the UI thread to fill budgetArrList,
 * and finally builds the rows. The shared fields cal, budgetCycle, the period strings, showLay and
 * shadowWidth must be set before the task runs, because fetchBudgetRecord and the row builders
 * read them.
 */
package com.apps.balli.mywallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class BudgetActivity extends FragmentActivity {

	int amountFormatType;
	ArrayList<BudgetDataHolder> budgetArrList;
	ExpensoDB mDbHelper;
	private LinearLayout rowLay;
	int dateFormatValue,prefFirstDayOfWeek;
	Calendar cal;

	SeekBar seekbar;
	TextView spentPerTV;
	/**
	 * Zeroed in showBudgetAsync.onPreExecute, summed in fetchBudgetRecord and shown on the header
	 * bar by showBudgetRow.
	 */
	float totalSpent, totalBudget;
	TextView weekCycleTV, monthCycleTV, yearCycleTV, monthTV;
	/**
	 * Also passed to ExpensoDB.fetchBudgetRecord, and chooses which spent-sum query
	 * fetchBudgetRecord runs.
	 */
	int budgetCycle = 1; // 0 Means week, 1 Means Month, 2 Means Year 
	/**
	 * selectedMonth is the year followed by the two-digit month, and selectedY is the year. startD
	 * and endD are year, month and day joined the same way, and they are compared as strings with
	 * GlobalConfig.getCurrentDate().
	 */
	String selectedMonth, selectedY, startD, endD; 
	LinearLayout todayLay;
	/**
	 * True when the period shown contains today. It decides whether the shadow and the "today"
	 * label are shown.
	 */
	boolean showLay= true;
	TextView todayTV;
	/**
	 * Width in pixels of the elapsed part of the period. setAnim uses it for its start offset and
	 * setFirstRow uses it for the label margin.
	 */
	int shadowWidth;
	int displayWidthInPixel;
	/**
	 * Holds the header total bar. It is hidden when there are no budgets.
	 */
	RelativeLayout seekLay;

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The preferences are loaded before super.onCreate so that the dark Holo theme can be
		// applied before any view is inflated.
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		
		if (GlobalConfig.settings.getInt("THEME", 0 ) == 1) {
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);

		}
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature to be called before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_list);
		displayWidthInPixel = GlobalConfig.getDisplayWidthPixel(this);

		// The shared account_list layout is reused. Its month bar, cycle tabs and total bar are
		// made visible, and the total text and add button are hidden.
		RelativeLayout monthLay = (RelativeLayout) findViewById(R.id.monthLay);
		monthLay.setVisibility(View.VISIBLE);

		
		TextView titleTV = (TextView) findViewById(R.id.allaccText);
		spentPerTV = (TextView) findViewById(R.id.seek_per);
		spentPerTV.setTextColor(Color.DKGRAY);

		weekCycleTV = (TextView) findViewById(R.id.weekTV);
		monthCycleTV = (TextView) findViewById(R.id.monthTV);
		yearCycleTV = (TextView) findViewById(R.id.yearTV);
		monthTV = (TextView) findViewById(R.id.month);
		todayLay = (LinearLayout) findViewById(R.id.todayFillLay);
		// Alpha runs from 0 to 255, so 50 gives a faint overlay. The dark theme lowers it further
		// to 20.
		todayLay.getBackground().setAlpha(50);
		if (GlobalConfig.settings.getInt("THEME", 0 ) == 1) {
			RelativeLayout listLay = (RelativeLayout) findViewById(R.id.list_layout);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.title);
			titleLay.setBackgroundColor(Color.BLACK);
			View v = findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));

			monthLay.setBackgroundColor(Color.parseColor("#191919"));
			weekCycleTV.setTextColor(Color.WHITE);
			monthCycleTV.setTextColor(Color.WHITE);
			yearCycleTV.setTextColor(Color.WHITE);

			weekCycleTV.setBackgroundColor(Color.parseColor("#191919"));
			monthCycleTV.setBackgroundColor(Color.parseColor("#323232"));
			yearCycleTV.setBackgroundColor(Color.parseColor("#191919"));
			titleTV.setTextColor(Color.WHITE);
			spentPerTV.setTextColor(Color.WHITE);
			monthTV.setTextColor(Color.WHITE);
			todayLay.getBackground().setAlpha(20);
			

		}

		// The helper is closed and nulled in onDestroy. onResume reopens it if it is null.
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();
		budgetArrList = new ArrayList<BudgetDataHolder>();

		amountFormatType = GlobalConfig.settings.getInt("NegativeAmountFormat", 0 );
		dateFormatValue= GlobalConfig.settings.getInt("DateFormat", 0 );
		prefFirstDayOfWeek = GlobalConfig.settings.getInt("firstDayOfWeek", 0);

		// cal starts at today. Because budgetCycle starts at 1, the first onResume calls
		// getMonth(0) and shows the current month.
		cal = Calendar.getInstance();

		rowLay = (LinearLayout) findViewById(R.id.acc_row);

		titleTV.setText(getString(R.string.budget));
		((TextView) findViewById(R.id.allaccTotal)).setVisibility(View.GONE);
		((Button) findViewById(R.id.add)).setVisibility(View.GONE);

		((LinearLayout) findViewById(R.id.budgetCycleLay)).setVisibility(View.VISIBLE);

		// The week tab resets cal to today and moves it back to the first day of the week. getWeek
		// then sets startD and endD and leaves cal on the first day of the following week.
		weekCycleTV.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(budgetCycle != 0){
					budgetCycle = 0;
					setBudgetCycleTxtSize();
					cal= Calendar.getInstance();
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so this moves cal back to the
					// preferred first day of the week. For example, on a Wednesday (4) with
					// prefFirstDayOfWeek 0, cal moves back (4-1-0+7)%7 = 3 days, to Sunday. With
					// prefFirstDayOfWeek 1 it lands on Monday, and on a Sunday 6 days back.
					cal.add(Calendar.DATE,-((cal.get(Calendar.DAY_OF_WEEK )-1-prefFirstDayOfWeek+7)%7));
					getWeek();
					new showBudgetAsync().execute("");

				}

			}
		});
		// The month and year tabs both reset cal to today and call getMonth(0), which shows the
		// current month or year depending on budgetCycle.
		monthCycleTV.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(budgetCycle != 1){
					budgetCycle = 1;
					setBudgetCycleTxtSize();
					cal= Calendar.getInstance();
					getMonth(0);
					new showBudgetAsync().execute("");

				}

			}
		});
		yearCycleTV.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(budgetCycle != 2){
					budgetCycle = 2;
					setBudgetCycleTxtSize();
					cal= Calendar.getInstance();
					getMonth(0);
					new showBudgetAsync().execute("");

				}

			}
		});

		seekLay = (RelativeLayout) findViewById(R.id.seek_lay);
		seekLay.setVisibility(View.VISIBLE);
		seekbar = (SeekBar) findViewById(R.id.seek);
		// The bar is 2% of the screen height, so a 1920 px display gives 38 px.
		int seekbarHeight = GlobalConfig.getDisplayHeightPixel(this)*2/100;
		seekbar.getLayoutParams().height = seekbarHeight;

		// Every touch is consumed, so the bar can't be dragged and only displays a value.
		seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// A zero-size thumb hides the drag handle.
		ShapeDrawable thumb = new ShapeDrawable(new RectShape());
		thumb.setIntrinsicHeight(0);
		thumb.setIntrinsicWidth(0);
		seekbar.setThumb(thumb);

		Button prevBtn = (Button) findViewById(R.id.prevBtn);
		Button nextBtn = (Button) findViewById(R.id.nextBtn);
		// getWeek leaves cal one day past the week shown, so going back 14 days reaches the
		// previous week's start. For example, with days 8–14 shown, cal is on 15 and 15 − 14 = 1,
		// so days 1–7 are shown.
		prevBtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				if(budgetCycle == 0){
					cal.add(Calendar.DATE, -14);
					getWeek();
				}else{
					getMonth(-1);
				}
				new showBudgetAsync().execute("");

			}
		});

		// cal already rests on the next week's first day, so getWeek can be called directly.
		nextBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(budgetCycle == 0){
					getWeek();
				}else{
					getMonth(1);					
				}
				new showBudgetAsync().execute("");

			}
		});

	}

	/**
	 * Marks the selected cycle tab with a larger text size (20 instead of 16) and a darker
	 * background that depends on the theme.
	 */
	private void setBudgetCycleTxtSize() {
		switch(budgetCycle){
		case 0:
			weekCycleTV.setTextSize(20);
			monthCycleTV.setTextSize(16);
			yearCycleTV.setTextSize(16);

			if (GlobalConfig.settings.getInt("THEME", 0 ) == 1) {
				weekCycleTV.setBackgroundColor(Color.parseColor("#323232"));
				monthCycleTV.setBackgroundColor(Color.parseColor("#191919"));
				yearCycleTV.setBackgroundColor(Color.parseColor("#191919"));
			}else{
				weekCycleTV.setBackgroundColor(Color.parseColor("#CECECE"));
				monthCycleTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				yearCycleTV.setBackgroundColor(Color.parseColor("#E5E5E5"));

			}
			break;
		case 1:
			weekCycleTV.setTextSize(16);
			monthCycleTV.setTextSize(20);
			yearCycleTV.setTextSize(16);

			if (GlobalConfig.settings.getInt("THEME", 0 ) == 1) {
				weekCycleTV.setBackgroundColor(Color.parseColor("#191919"));
				monthCycleTV.setBackgroundColor(Color.parseColor("#323232"));
				yearCycleTV.setBackgroundColor(Color.parseColor("#191919"));
			}else{
				weekCycleTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				monthCycleTV.setBackgroundColor(Color.parseColor("#CECECE"));
				yearCycleTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
			}
			break;
		case 2:
			weekCycleTV.setTextSize(16);
			monthCycleTV.setTextSize(16);
			yearCycleTV.setTextSize(20);

			if (GlobalConfig.settings.getInt("THEME", 0 ) == 1) {
				weekCycleTV.setBackgroundColor(Color.parseColor("#191919"));
				monthCycleTV.setBackgroundColor(Color.parseColor("#191919"));
				yearCycleTV.setBackgroundColor(Color.parseColor("#323232"));
			}else{
				weekCycleTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				monthCycleTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				yearCycleTV.setBackgroundColor(Color.parseColor("#CECECE"));
			}
			break;
		}

	}

	/**
	 * Treats cal as the first day of the week. c copies that date but keeps the current time of
	 * day from getInstance, so its distance to now is a whole number of days. For example, with
	 * the week starting Sunday and today a Wednesday, elapsedDays is 3 and getShadowLay(4, 7)
	 * fills 57% of the width.
	 */
	private void getWeek(){
		showLay=false;
		Calendar c = Calendar.getInstance();    
		c.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		startD=cal.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.DATE));
		// cal is advanced 6 days for the end date and then 1 more, so it rests on the first day of
		// the next week. The prev, next and onResume handlers all rely on this.
		cal.add(Calendar.DATE , 6);
		endD=cal.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.DATE));
		cal.add(Calendar.DATE , 1);

		// The comparison is a string comparison. It works because all three values use the same
		// fixed digit layout.
		if(GlobalConfig.getCurrentDate().compareTo(startD)>=0 && GlobalConfig.getCurrentDate().compareTo(endD)<=0){
			showLay=true;
		}	
		monthTV.setText(GlobalConfig.getSelectedDateFormat(this, startD,dateFormatValue )+" - "+GlobalConfig.getSelectedDateFormat(this, endD,dateFormatValue ));
		if(showLay){
			long diffInMillisec = (Calendar.getInstance().getTimeInMillis() - c.getTimeInMillis());
			int elapsedDays = (int)(diffInMillisec / (1000*60*60*24));
			getShadowLay(elapsedDays+1, 7);
		}
	}
	/**
	 * offset moves cal by that many months (cycle 1) or years (cycle 2). The label is always
	 * updated, but the shadow is sized only when the new period is the current one.
	 */
	private void getMonth(int offset){
		showLay=false;
		// currDate and maxDays are read from cal before it is shifted by offset. They describe the
		// month cal held on entry.
		int currDate = cal.get(Calendar.DAY_OF_MONTH);
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if(budgetCycle == 1 ){
			cal.add(Calendar.MONTH, offset);
			// equals against GlobalConfig.getCurrentMonth() requires both strings to use the same
			// year-and-month form.
			selectedMonth = cal.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1);
			if(GlobalConfig.getCurrentMonth().equals(selectedMonth)){
				showLay = true;
				// The current month's length is taken after the shift. For example, day 12 of a
				// 30-day month gives getShadowLay(12, 30), which is 40%.
				maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			monthTV.setText(GlobalConfig.getFormattedMonth(this, selectedMonth,true));
		}else if(budgetCycle == 2 ){
			cal.add(Calendar.YEAR, offset);
			selectedY = cal.get(Calendar.YEAR)+"";
			if((cal.get(Calendar.YEAR)+"").compareTo(GlobalConfig.getCurrentYear())==0){
				showLay = true;
				// yearly progress is measured in days of the year
				currDate = cal.get(Calendar.DAY_OF_YEAR);
				maxDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
			monthTV.setText(selectedY);
		}

		// The shadow width is only recalculated for the current period. For any other period
		// shadowWidth keeps its previous value.
		if(showLay){
			getShadowLay(currDate,maxDays);
		}
	}

	/**
	 * curr*100/max is an int division done before the value is stored in the float, so per is a
	 * whole percent: 4*100/7 gives 57. The cast applies before the division by 100, so 1080 px ×
	 * 57 gives 61560/100 = 615. A max of 0 leaves the width at 0.
	 */
	private void getShadowLay(int curr, int max){
		float per=0;
		if(max>0){
			per=curr*100/max;
		}
		shadowWidth = (int) (displayWidthInPixel *per)/100;
		todayLay.getLayoutParams().width=shadowWidth;
	}

	/**
	 * Slides the shadow in from the left, starting shadowWidth+100 px off its final place, over
	 * one second, and makes it visible.
	 */
	public void setAnim(LinearLayout today){
		TranslateAnimation anim = new TranslateAnimation(-(shadowWidth+100), 0, 0, 0);
		anim.setDuration(1000);
		today.setAnimation(anim);
		today.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the header row from the same budget_row layout as the data rows, with italic labels.
	 * Its bar and percent are hidden. Tapping it opens AddBudget with no extras, which is the
	 * new-budget path.
	 */
	private void setFirstRow(){
		View listrowView = LayoutInflater.from(this).inflate(R.layout.budget_row, null);
		final TextView categoryNameTV = (TextView) listrowView.findViewById(R.id.category_name);
		final TextView budgetAmountTV = (TextView) listrowView.findViewById(R.id.budget);
		final TextView spentBudgetTV = (TextView) listrowView.findViewById(R.id.spent_budget);
		final TextView remBudgetTV = (TextView) listrowView.findViewById(R.id.rem_budget);
		final SeekBar seekbar= (SeekBar) listrowView.findViewById(R.id.seek);
		final TextView progressTV = (TextView) listrowView.findViewById(R.id.percent);

		seekbar.setVisibility(View.GONE);
		progressTV.setVisibility(View.GONE);

		// Kept in a field so that onPostExecute can hide the label when there are no budgets.
		todayTV = (TextView) listrowView.findViewById(R.id.todayTV);
		if(showLay){
			todayTV.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) todayTV.getLayoutParams();
		// This aligns the "today" label with the right edge of the shadow. It relies on shadowWidth
		// having been set by getWeek/getMonth before this row is built.
		params.setMargins(shadowWidth-20, 0, 20, 0);
		todayTV.setLayoutParams(params);
		

		if (GlobalConfig.settings.getInt("THEME", 0 ) == 1) {
			listrowView.setBackgroundColor(Color.parseColor("#323232"));
			todayTV.setBackgroundColor(Color.parseColor("#222222"));
		}else{
			listrowView.setBackgroundColor(Color.parseColor("#DCEBF9"));
		}

		categoryNameTV.setText(getString(R.string.category));
		budgetAmountTV.setText(getString(R.string.budget));
		spentBudgetTV.setText(getString(R.string.spent));
		remBudgetTV.setText(getString(R.string.remaining_budget));
		
		budgetAmountTV.setTypeface(null, Typeface.ITALIC);
		categoryNameTV.setTypeface(null, Typeface.ITALIC);
		spentBudgetTV.setTypeface(null, Typeface.ITALIC);
		remBudgetTV.setTypeface(null, Typeface.ITALIC);
		

		budgetAmountTV.setTextColor(Color.parseColor("#3276b8"));
		categoryNameTV.setTextColor(Color.parseColor("#3276b8"));
		spentBudgetTV.setTextColor(Color.parseColor("#3276b8"));
		remBudgetTV.setTextColor(Color.parseColor("#3276b8"));
		todayTV.setTextColor(Color.parseColor("#3276b8"));

		budgetAmountTV.setTextSize(13);
		categoryNameTV.setTextSize(13);
		budgetAmountTV.setTextSize(13);
		spentBudgetTV.setTextSize(13);
		remBudgetTV.setTextSize(13);

		rowLay.addView(listrowView);

		listrowView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(BudgetActivity.this, AddBudget.class));
				
			}
		});

	}
	
	
	/**
	 * Adds one row per holder, each with its own bar tinted in the category color. It then writes
	 * the totals text and sets the header bar. Inside the loop the local seekbar hides the field,
	 * and after the loop the field, which is the total bar, is used.
	 */
	private void showBudgetRow() {
		int seekHeight = GlobalConfig.getDisplayHeightPixel(this)*2/100;
		for (int i = 0; i < budgetArrList.size(); i++) {
			final View listrowView = LayoutInflater.from(this).inflate(R.layout.budget_row, null);
			final TextView categoryNameTV = (TextView) listrowView.findViewById(R.id.category_name);
			final TextView budgetAmountTV = (TextView) listrowView.findViewById(R.id.budget);
			final TextView spentBudgetTV = (TextView) listrowView.findViewById(R.id.spent_budget);
			final TextView remBudgetTV = (TextView) listrowView.findViewById(R.id.rem_budget);
			final SeekBar seekbar= (SeekBar) listrowView.findViewById(R.id.seek);
			final TextView progressTV = (TextView) listrowView.findViewById(R.id.percent);

			if (GlobalConfig.settings.getInt("THEME", 0 ) == 1) {
				categoryNameTV.setTextColor(Color.WHITE);
				budgetAmountTV.setTextColor(Color.WHITE);
				spentBudgetTV.setTextColor(Color.WHITE);
			}
			float progress=0;
			categoryNameTV.setText(budgetArrList.get(i).getBudgetCatName());
			budgetAmountTV.setText(GlobalConfig.getThousandComma(budgetArrList.get(i).getBudgetAmount()));
			spentBudgetTV.setText(GlobalConfig.getThousandComma(budgetArrList.get(i).getBudgetSpentAmount()));

			// A remaining amount of zero or more is shown in green, and an overspent, negative
			// amount in red.
			if(budgetArrList.get(i).getBudgetRemainingAmount()>=0){
				remBudgetTV.setTextColor(Color.parseColor("#00611c"));
			}else{
				remBudgetTV.setTextColor(Color.RED);
			}
			remBudgetTV.setText(GlobalConfig.getThousandComma(budgetArrList.get(i).getBudgetRemainingAmount()));
		
			try{
				// A float division. For example, 150 spent of a 200 budget gives 75, and the bar
				// is set to the rounded value.
				progress = (budgetArrList.get(i).getBudgetSpentAmount()/budgetArrList.get(i).getBudgetAmount())*100;
			}catch(Exception e){
			}

			ShapeDrawable thumb = new ShapeDrawable(new RectShape());
			thumb.setIntrinsicHeight(0);
			thumb.setIntrinsicWidth(0);
			seekbar.setThumb(thumb);
			// Color.parseColor needs a color string. fetchBudgetRecord only adds holders whose
			// category color is non-null.
			setProgressBarColor(seekbar,Color.parseColor(budgetArrList.get(i).getBudgetCatColor()));
			seekbar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});


			seekbar.getLayoutParams().height = seekHeight;
			seekbar.setProgress(Math.round(progress));
			progressTV.setText(GlobalConfig.getPercentFormat(progress));

			// The holder is stored as the tag and read back on click. Its fields go to AddBudget
			// as extras, with IS_UPDATE true.
			listrowView.setTag(budgetArrList.get(i));
			listrowView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					BudgetDataHolder data = (BudgetDataHolder) listrowView.getTag();
					Intent intent = new Intent(BudgetActivity.this, AddBudget.class);
					intent.putExtra("IS_UPDATE", true);
					intent.putExtra("BUDGET_ID", data.getBudgetId());
					intent.putExtra("BUDGET_AMOUNT", data.getBudgetAmount());
					intent.putExtra("BUDGET_CAT_ID", data.getBudgetCatId());
					intent.putExtra("BUDGET_CAT_NAME", data.getBudgetCatName());
					intent.putExtra("BUDGET_CYCLE", data.getBudgetCycle());
					intent.putExtra("CAT_COLOR",data.getBudgetCatColor());
					intent.putExtra("CAT_ICON_ID", data.getBudgetIconId());
					startActivity(intent);
				}
			});


			rowLay.addView(listrowView);
		}
		// With no total budget, per stays 0 and only the spent amount is shown.
		float per =0;
		if(totalBudget!=0){
			per= (totalSpent*100) /totalBudget;
		}

		if(totalBudget==0){
			spentPerTV.setText("("+getResources().getString(R.string.spent)+" "+ GlobalConfig.getThousandComma(totalSpent)+")");
		}else{
			spentPerTV.setText("("+getResources().getString(R.string.spent)+" "+ GlobalConfig.getThousandComma(totalSpent)+")  "+GlobalConfig.getPercentFormat(per)+" / "+GlobalConfig.getThousandComma(totalBudget));				
		}

		// A share between 0 and 1 would round to 0. Forcing 1 keeps a small sliver visible, so
		// 0.4% shows as 1.
		if(per>0 && per<1){
			seekbar.setProgress(1);
		}else{
			seekbar.setProgress(Math.round(per));
		}
	}

	/**
	 * Assumes the progress drawable is a LayerDrawable whose android.R.id.progress layer is a
	 * ClipDrawable, otherwise the casts throw. SRC_IN paints that layer's shape in newColor.
	 */
	private void setProgressBarColor(SeekBar seekBar, int newColor) {
		LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
		ClipDrawable progressLayer = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
		progressLayer.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
	}


	
	/**
	 * Runs on the background thread. For each budget row of the current cycle with a non-null
	 * category color, it sums spending for the period shown: startD to endD for a week,
	 * selectedMonth for a month, or the year's months 01 to 12. Rows without a color are skipped
	 * and left out of the totals.
	 */
	private void fetchBudgetRecord() {
		if (budgetArrList != null)
			budgetArrList.clear();


		Cursor cursor = mDbHelper.fetchBudgetRecord(budgetCycle);
		if (cursor != null && cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				BudgetDataHolder data = new BudgetDataHolder();
				data.setBudgetId(cursor.getString(cursor.getColumnIndexOrThrow("budget_id")));
				data.setBudgetCatName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
				data.setBudgetCatColor(cursor.getString(cursor.getColumnIndexOrThrow("category_color")));
				data.setBudgetIconId(cursor.getInt(cursor.getColumnIndexOrThrow("category_icon")));
				data.setBudgetCatId(cursor.getInt(cursor.getColumnIndexOrThrow("budget_cat_id")));
				data.setBudgetCycle(cursor.getInt(cursor.getColumnIndexOrThrow("budget_cycle")));
				
				if(data.getBudgetCatColor()!=null){
					float budgetAmount = cursor.getFloat(cursor.getColumnIndexOrThrow("budget_amount"));
					data.setBudgetAmount(budgetAmount);
					
					Cursor expSumC =null;
					switch(budgetCycle){
					case 0:
						expSumC = mDbHelper.fetchCategorySumByBudgetWeek(startD,endD,data.getBudgetCatId());
						break;
					case 1:
						expSumC = mDbHelper.fetchCategorySumByBudgetMonth(selectedMonth,data.getBudgetCatId());
						break;
					case 2:
						expSumC = mDbHelper.fetchCategorySumByBudgetYear(selectedY+"01", selectedY+"12"  ,data.getBudgetCatId());
						break;
					}


					float budgetSpent=0;
					// The sum is read from the first column of the first row. With no rows the
					// spent amount is 0.
					if(expSumC!=null && expSumC.getCount()>0){
						expSumC.moveToFirst();
						budgetSpent = expSumC.getFloat(0);	
					}
					if(expSumC!=null){
						expSumC.close();
					}
					data.setBudgetSpentAmount(budgetSpent);
					data.setBudgetRemainingAmount(budgetAmount-budgetSpent);

					// The totals are not reset here, so they add up only because onPreExecute
					// zeroes them before each run.
					totalBudget+=budgetAmount;
					totalSpent+=budgetSpent;
					budgetArrList.add(data);

				}
			}
		}
		if(cursor!=null){
			cursor.close();
		}

	}

	/**
	 * Nulling the helper tells any task still running, through onPostExecute, that the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * Also runs after returning from AddBudget, so added or edited budgets are reloaded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mDbHelper==null){
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}

		// An offset of 0 keeps the period currently shown and only recalculates the label and the
		// shadow. getWeek left cal a week on, so it steps back to the week shown.
		if(budgetCycle == 0){
			cal.add(Calendar.DATE, -7);
			getWeek();
		}else
			getMonth(0);
		new showBudgetAsync().execute("");

	}

	/**
	 * Holds one budget row's database values. The remaining amount is budget minus spent, as
	 * computed in fetchBudgetRecord.
	 */
	private class BudgetDataHolder{

		int budgetCycle;
		int budgetIconId;
		String budgetCatColor;
		String budgetId;
		String budgetCatName;
		int budgetCatId;
		float budgetAmount;
		float budgetSpentAmount;
		float budgetRemainingAmount;


		public int getBudgetCycle() {
			return budgetCycle;
		}
		public void setBudgetCycle(int budgetCycle) {
			this.budgetCycle = budgetCycle;
		}
		public int getBudgetIconId() {
			return budgetIconId;
		}
		public void setBudgetIconId(int budgetIconId) {
			this.budgetIconId = budgetIconId;
		}
		public String getBudgetCatColor() {
			return budgetCatColor;
		}
		public void setBudgetCatColor(String budgetCatColor) {
			this.budgetCatColor = budgetCatColor;
		}
		public String getBudgetId() {
			return budgetId;
		}
		public void setBudgetId(String budgetId) {
			this.budgetId = budgetId;
		}
		public String getBudgetCatName() {
			return budgetCatName;
		}
		public void setBudgetCatName(String budgetCatName) {
			this.budgetCatName = budgetCatName;
		}
		public int getBudgetCatId() {
			return budgetCatId;
		}
		public void setBudgetCatId(int budgetCatId) {
			this.budgetCatId = budgetCatId;
		}
		public float getBudgetAmount() {
			return budgetAmount;
		}
		public void setBudgetAmount(float budgetAmount) {
			this.budgetAmount = budgetAmount;
		}
		public float getBudgetSpentAmount() {
			return budgetSpentAmount;
		}
		public void setBudgetSpentAmount(float budgetSpentAmount) {
			this.budgetSpentAmount = budgetSpentAmount;
		}
		public float getBudgetRemainingAmount() {
			return budgetRemainingAmount;
		}
		public void setBudgetRemainingAmount(float budgetRemainingAmount) {
			this.budgetRemainingAmount = budgetRemainingAmount;
		}

	}
	/**
	 * Each refresh creates a new task. onPreExecute and onPostExecute run on the UI thread, and
	 * only the database reading runs in doInBackground.
	 */
	class showBudgetAsync extends AsyncTask<String, String, String> {
		private ProgressDialog p;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// setCancelable(true) lets the user dismiss the dialog while loading.
			p = ProgressDialog.show(BudgetActivity.this, "", getString(R.string.loading)+ "....", true);
			p.setCancelable(true);
			totalSpent = totalBudget =0;
			if(rowLay!=null){
				rowLay.removeAllViews();
			}
		}

		@Override
		protected String doInBackground(String...aurl) {
			try{
				// Exceptions are printed and swallowed, so onPostExecute still builds the screen
				// from whatever the list holds.
				fetchBudgetRecord();
			}catch(Exception e){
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
			if (p != null && p.isShowing()) {
				p.dismiss();
				p=null;
			}
			setFirstRow();
			// With budgets, the rows are added and the shadow either slides in or is hidden. With
			// none, a hint is shown and the shadow, the "today" label and the total bar are
			// hidden.
			if(budgetArrList!=null && budgetArrList.size()>0 ) {
			
				showBudgetRow();
				if(showLay){
					setAnim(todayLay);
				}else{
					todayLay.setVisibility(View.GONE);
				}
				seekLay.setVisibility(View.VISIBLE);

			}else{
				TextView tv = new TextView(BudgetActivity.this);
				tv.setText(getString(R.string.tap_add_budget));
				tv.setTextSize(18);
				tv.setPadding(10, 10, 0, 0);
				tv.setTextColor(Color.parseColor("#6F6F6F"));
				rowLay.addView(tv);		
				if(todayLay!=null){
					todayLay.setVisibility(View.GONE);
				}
				if(todayTV!=null){
					todayTV.setVisibility(View.GONE);
				}
				if(seekLay!=null){
					seekLay.setVisibility(View.GONE);
				}
			}


		}
	}



}
