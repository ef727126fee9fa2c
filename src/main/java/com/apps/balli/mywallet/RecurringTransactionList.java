/*
 * Shows every recurring transaction from ExpensoDB as a list of rows built by hand inside
 * listRowLay. On each resume, showListAsync fills recExpArrList from the database on a background
 * thread and then rebuilds the rows on the UI thread. The add button offers a choice between an
 * expense bill and an income receipt, and opens AddTransaction with IS_INCOME and isBILL set to
 * match. Tapping a row reopens AddTransaction in update mode, with every stored field passed as an
 * extra. The database helper is opened in onCreate, reopened in onResume if it is null, and closed
 * in onDestroy.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class RecurringTransactionList extends Activity {

	/**
	 * The side length of each row's square category icon is 14% of the display width, using
	 * integer division; for example, a 1080 px display gives 1080*14/100 = 151 px.
	 */
	int btnWidth;
	int dateFormatValue;
	LinearLayout listRowLay;
	ExpensoDB mDbHelper;
	/**
	 * Filled by the background task and read by onPostExecute and the row builder; each reload
	 * replaces its contents.
	 */
	private ArrayList<ExpenseDataHolder> recExpArrList;
	String[] weekStrArr ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GlobalConfig.settings=getSharedPreferences("myPref", MODE_PRIVATE);
		if(GlobalConfig.settings.getInt("THEME", 0)==1)
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);
		
		// The theme is applied before super.onCreate so that the inflated layout uses it.
		btnWidth=(GlobalConfig.getDisplayWidthPixel(RecurringTransactionList.this)*14)/100;
	
		dateFormatValue = GlobalConfig.settings.getInt("DateFormat", 0);
		
		mDbHelper=new ExpensoDB(this);
		mDbHelper.open();
		weekStrArr =getResources().getStringArray(R.array.weekStr);
		
		recExpArrList=new ArrayList<ExpenseDataHolder>();
		
		listRowLay=(LinearLayout)findViewById(R.id.cat_row);
		TextView titleText=(TextView) findViewById(R.id.title);
		titleText.setText(getString(R.string.rec_bills));
		
		ImageButton addBtn=(ImageButton)findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogForAddBillOption();
			}
		});

		
		
		
		/***************Dark theme*********************/
		
		if(GlobalConfig.settings.getInt("THEME", 0)==1)
		{
			RelativeLayout listLay=(RelativeLayout)findViewById(R.id.catListLay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			RelativeLayout titleLay=(RelativeLayout)findViewById(R.id.titleLay);
			titleLay.setBackgroundColor(Color.BLACK);
			TextView title=(TextView)findViewById(R.id.title);
			title.setTextColor(Color.WHITE);
			View v=(View)findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
		}
		
	}
	
	private void showDialogForAddBillOption() {
		String[] optionArr={
				getString(R.string.add_exp)+": "+getString(R.string.bills),
				getString(R.string.add_income)+": "+getString(R.string.receipts)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setItems(optionArr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Position 0 is the expense entry and position 1 the income entry, in the same
				// order as optionArr; both launches mark the new entry as a bill with isBILL 1.
				switch (which) {
				case 0:
					Intent expIntent=new Intent(RecurringTransactionList.this,AddTransaction.class);
					expIntent.putExtra("IS_INCOME", 0);
					expIntent.putExtra("isBILL", 1);
					startActivity(expIntent);
					break;
				case 1:
					Intent incomeIntent=new Intent(RecurringTransactionList.this,AddTransaction.class);
					incomeIntent.putExtra("IS_INCOME", 1);
					incomeIntent.putExtra("isBILL", 1);
					startActivity(incomeIntent);
					break;

				default:
					break;
				}
				
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).show();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(mDbHelper==null)
		{
			mDbHelper=new ExpensoDB(RecurringTransactionList.this);
			mDbHelper.open();
		}
		
		/* Show the list of recurring transactions */
		// The list is reloaded on every resume, so edits made in AddTransaction show up when the
		// user returns.
		new showListAsync().execute("");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mDbHelper!=null)
		mDbHelper.close();
	}
	
	/**
	 * Clears the list first so that repeated reloads do not pile up duplicate rows, then builds
	 * one holder per cursor row. The cursor is closed whether or not it had rows.
	 */
	private void getAllRecExpFromDB()
	{
		recExpArrList.clear();
		Cursor recExpCur=mDbHelper.fetchAllRecExpenses();
		if(recExpCur!=null&&recExpCur.getCount()>0)
		{
			while(recExpCur.moveToNext())
			{
				ExpenseDataHolder data=new ExpenseDataHolder();
				String catName =recExpCur.getString(recExpCur.getColumnIndexOrThrow("category_name"));
				int catId=recExpCur.getInt(recExpCur.getColumnIndexOrThrow("r_exp_cat"));
				// A missing or empty category name becomes the localized "uncategorized" label
				// with category id -1. The row builder and the row click handler both test for -1
				// to use the grey colour and icon 0 in place of the category's own.
				if(catName==null || catName.equals(""))
					{
						catName = getString(R.string.uncategorized);
						catId=-1;
					}
				data.setExpId(recExpCur.getString(recExpCur.getColumnIndexOrThrow("r_exp_id")));
				data.setExpCatId(catId);
				data.setExpCatName(catName);
				data.setExpCatColor(recExpCur.getString(recExpCur.getColumnIndexOrThrow("category_color")));
				data.setCatIconId(recExpCur.getInt(recExpCur.getColumnIndexOrThrow("category_icon")));
				data.setExpAccId(recExpCur.getInt(recExpCur.getColumnIndexOrThrow("r_exp_acc_id")));
				data.setExpPayeeName(recExpCur.getString(recExpCur.getColumnIndexOrThrow("r_exp_payee_name")));
				data.setExpDate(recExpCur.getString(recExpCur.getColumnIndexOrThrow("r_exp_date")));
				data.setExpAmount(recExpCur.getFloat(recExpCur.getColumnIndexOrThrow("r_exp_amount")));
				data.setExpNote(recExpCur.getString(recExpCur.getColumnIndexOrThrow("r_exp_note")));
				data.setIsIncome(recExpCur.getInt(recExpCur.getColumnIndexOrThrow("r_exp_is_debit")));
				data.setExpEndDate(recExpCur.getString(recExpCur.getColumnIndexOrThrow("r_exp_end_date")));	
				data.setExpRepeatFreq(recExpCur.getInt(recExpCur.getColumnIndexOrThrow("r_exp_freq")));
				data.setExpRepeatCycle(recExpCur.getInt(recExpCur.getColumnIndexOrThrow("r_exp_cycle")));
				data.setExpRemindMeVal(recExpCur.getInt(recExpCur.getColumnIndexOrThrow("r_exp_remind_val")));
				data.setrExpMonVal(recExpCur.getString(recExpCur.getColumnIndexOrThrow("r_exp_week_month")));
				recExpArrList.add(data);
			}
		}
		if(recExpCur!=null)
			recExpCur.close();
	}
	
	/**
	 * Inflates one expense_row view per list entry, fills it in, and appends it to listRowLay. The
	 * single Calendar instance is reused for every date conversion.
	 */
	private void getListRow()
	{
		LayoutInflater inflator = LayoutInflater.from(RecurringTransactionList.this);
	    Calendar c = Calendar.getInstance();

		for(int i=0;i<recExpArrList.size();i++)
		{
			final View listrowView=inflator.inflate(R.layout.expense_row, null);
			TextView payeeTV=(TextView)listrowView.findViewById(R.id.payee);
			TextView catTV=(TextView)listrowView.findViewById(R.id.category);
			ImageButton catIcon=(ImageButton)listrowView.findViewById(R.id.colorView);
			TextView noteTV=(TextView)listrowView.findViewById(R.id.note);
			TextView amountTV=(TextView)listrowView.findViewById(R.id.amount);
			
			TextView freqTV=(TextView)listrowView.findViewById(R.id.cumm_amount);
			
			/****************Dark theme**********************/
			if(GlobalConfig.settings.getInt("THEME", 0)==1)
			{
				payeeTV.setTextColor(Color.WHITE);
				View llView=(View)listrowView.findViewById(R.id.ll);
				llView.setBackgroundColor(Color.parseColor("#444444"));
			}
			
			freqTV.setVisibility(View.VISIBLE);
			// This row field is reused to show the repeat frequency text, which is made from the
			// entry's frequency and cycle values.
			freqTV.setText(GlobalConfig.getFreqStr(RecurringTransactionList.this,recExpArrList.get(i).getExpRepeatFreq(),recExpArrList.get(i).getExpRepeatCycle()));
			amountTV.setText(GlobalConfig.getThousandComma(recExpArrList.get(i).getExpAmount()));
			// With a payee, the row reads "payee : category"; otherwise it shows only the category
			// name.
			if(recExpArrList.get(i).getExpPayeeName()!=null && !recExpArrList.get(i).getExpPayeeName().equals(""))
			payeeTV.setText(recExpArrList.get(i).getExpPayeeName()+" : "+recExpArrList.get(i).getExpCatName());
			else
				payeeTV.setText(recExpArrList.get(i).getExpCatName());
			
			noteTV.setText(recExpArrList.get(i).getExpNote());

			// An isIncome value of 0 marks an expense and shows the amount in red; any other value
			// shows it in green.
			if(recExpArrList.get(i).getIsIncome()==0)
				amountTV.setTextColor(Color.parseColor("#f55050"));
			else
				amountTV.setTextColor(Color.parseColor("#007700"));
							
			String date=recExpArrList.get(i).getExpDate();
			String endDate = recExpArrList.get(i).getExpEndDate();
			
			// Dates are stored as yyyyMMdd strings. Characters 0-4 give the year, 4-6 the month,
			// minus 1 because Calendar months start at 0, and the rest the day. The start-to-end
			// range is shown only when both dates are present.
			if(date!=null && !date.equals("") &&  endDate!=null && !endDate.equals(""))
			{
				c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6))-1, Integer.parseInt(date.substring(6)));
				// DAY_OF_WEEK runs from 1 to 7, so week-1 is a 0-based index into weekStrArr.
				int week=c.get(Calendar.DAY_OF_WEEK);
				c.set(Integer.parseInt(endDate.substring(0, 4)), Integer.parseInt(endDate.substring(4, 6))-1, Integer.parseInt(endDate.substring(6)));
				int endWeek=c.get(Calendar.DAY_OF_WEEK);
				catTV.setTextSize(12);
    			catTV.setText(weekStrArr[week-1] +", "+ GlobalConfig.getSelectedDateFormat(this, date, dateFormatValue) + " - "
    					+ weekStrArr[endWeek-1] +", "+ GlobalConfig.getSelectedDateFormat(this, endDate, dateFormatValue));

			}
			
			
			if(recExpArrList.get(i).getExpCatId()==-1)
			{
			    if(GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true))
		        {
			    	catIcon.setBackgroundResource(R.drawable.circle_bg);
		    		// The background was just replaced with circle_bg, and the cast relies on that
		    		// drawable loading as a GradientDrawable so it can be tinted.
		    		GradientDrawable bgShape = (GradientDrawable)catIcon.getBackground();
		    		bgShape.setColor(Color.parseColor("#515151"));
		        }
		        else{
		        	catIcon.setBackgroundColor(Color.parseColor("#515151"));
		        }
			}
			else{
				if(GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true))
		        {
					catIcon.setBackgroundResource(R.drawable.circle_bg);
		    		GradientDrawable bgShape = (GradientDrawable)catIcon.getBackground();
		    		bgShape.setColor(Color.parseColor(recExpArrList.get(i).getExpCatColor()));
		        }
		        else{
		        	catIcon.setBackgroundColor(Color.parseColor(recExpArrList.get(i).getExpCatColor()));
		        }
			}
			// The icon drawable is looked up by the name "caticon" plus the stored icon id.
			catIcon.setImageResource(getResources().getIdentifier("caticon"+recExpArrList.get(i).getCatIconId(), "drawable", getPackageName()));
			catIcon.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnWidth));
	    	 catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// The holder is stored on the view so the click handler can read back the entry this
			// row shows.
			listrowView.setTag(recExpArrList.get(i));
			listrowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ExpenseDataHolder data=(ExpenseDataHolder)listrowView.getTag();
					Intent intent=new Intent(RecurringTransactionList.this,AddTransaction.class);
					intent.putExtra("IS_UPDATE", true);
					intent.putExtra("EXP_ID", data.getExpId());
					intent.putExtra("EXP_AMOUNT", data.getExpAmount());
					if(data.getExpCatId()==-1)
					{
						intent.putExtra("EXP_CAT_NAME", getString(R.string.uncategorized));
						intent.putExtra("CAT_COLOR", "#515151");
						intent.putExtra("CAT_ICON_ID", 0);
					}
					else{
						intent.putExtra("EXP_CAT_NAME", data.getExpCatName());
						intent.putExtra("CAT_COLOR", data.getExpCatColor());
						intent.putExtra("CAT_ICON_ID", data.getCatIconId());
					}
					
					// An ACC_COLOR extra passed to this activity overrides the colour looked up
					// from the entry's account.
					if(getIntent().getStringExtra("ACC_COLOR")==null)
						intent.putExtra("ACC_COLOR", getAccountName_COLOR(data.getExpAccId(), true));
					else
						intent.putExtra("ACC_COLOR", getIntent().getStringExtra("ACC_COLOR"));
					
					intent.putExtra("EXP_CAT_ID", data.getExpCatId());
					intent.putExtra("ACC_ID", data.getExpAccId());
					intent.putExtra("ACC_NAME", getAccountName_COLOR(data.getExpAccId(), false));
					intent.putExtra("EXP_PAYEE_NAME", data.getExpPayeeName());
					intent.putExtra("EXP_DATE", data.getExpDate());
					intent.putExtra("EXP_NOTE", data.getExpNote());
					intent.putExtra("IS_INCOME", data.getIsIncome());
					intent.putExtra("EXP_IS_REPEAT",1);
					intent.putExtra("isBILL", 1);
					intent.putExtra("EXP_END_DATE", data.getExpEndDate());
					intent.putExtra("EXP_REPEAT_FREQ",data.getExpRepeatFreq());
					intent.putExtra("EXP_REPEAT_CYCLE",data.getExpRepeatCycle());
					intent.putExtra("EXP_REMIND_VAL",data.getExpRemindMeVal());
					intent.putExtra("R_EXP_WEEK_MON_VAL",data.getrExpMonVal());
					startActivity(intent);
				}
			});
			listRowLay.addView(listrowView);
		}
	}
	
	/**
	 * Returns the colour or the name of the account with the given id from the first matching row.
	 * When no row is found, it falls back to "#F40000" for the colour, or the "uncategorized"
	 * label for the name.
	 */
	private String getAccountName_COLOR(int id,boolean isGetColor)
	{
		String val=getString(R.string.uncategorized);;
		if(isGetColor)
			val="#F40000";
		
		Cursor c=mDbHelper.getAccountNameById(""+id);
		if(c!=null && c.getCount()>0)
		{
			c.moveToFirst();
			if(isGetColor)
				val=c.getString(c.getColumnIndexOrThrow("acc_color"));
			else
				val=c.getString(c.getColumnIndexOrThrow("acc_name"));
		}
		if(c!=null)
			c.close();
		return val;
	}
	
	/**
	 * Loads recExpArrList off the UI thread while a cancelable progress dialog is shown, then
	 * redraws the list when loading finishes.
	 */
	class showListAsync extends AsyncTask<String,String ,String>
	{
		private ProgressDialog p;

	       
		protected void onPreExecute() {
			super.onPreExecute();
			p = ProgressDialog.show(RecurringTransactionList.this, "", getString(R.string.loading)+"....", true);
        	p.setCancelable(true);
		}


		protected String doInBackground(String... aurl) {

			// Any exception while reading is printed and swallowed, so the list keeps whatever was
			// added before the failure and onPostExecute still runs.
			try{
				/* Load all recurring transactions from the database into recExpArrList */
				getAllRecExpFromDB();
		       
			}catch (Exception e) {  e.printStackTrace();
			}
			return null;
		}


		protected void onProgressUpdate(String... progress) {
		}


		protected void onPostExecute(String unused) {
			
			// Old rows are removed before redrawing; without this, each resume would add a second
			// copy of the list.
			listRowLay.removeAllViews();
			if(p.isShowing())
				p.dismiss();
			
			// An empty result shows a grey "no records" message in place of rows.
			if(recExpArrList!=null && recExpArrList.size()>0)
				getListRow();
			else
			{
				TextView tv=new TextView(RecurringTransactionList.this);
				tv.setText(getString(R.string.no_records));
            	tv.setTextColor(Color.LTGRAY);
            	tv.setPadding(10, 10, 10, 10);
            	tv.setTextSize(18);
            	listRowLay.addView(tv);
			}
		}
	  }
}
