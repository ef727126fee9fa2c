/*
 * Shows one month's bills and receipts as a list split into colored sections, with buttons to
 * change month, add a bill or receipt, and open the recurring and calendar screens. onCreate reads
 * the theme preference, opens the database helper and sets the starting month. onResume and the
 * previous/next buttons each start showListAsync. That task clears expArrList, fills it from the
 * database on a background thread through getAllExpFromDB, then rebuilds listRowLay on the UI
 * thread through getListRow. The month lives in the shared Calendar cal and the string
 * selectedMonth, and getMonth must update both before each refresh runs.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class BillsListActivity extends Activity {
	/**
	 * Opened in onCreate and closed and set to null in onDestroy; onPostExecute treats null as the
	 * sign that the activity is gone, and onResume reopens it when null.
	 */
	ExpensoDB mDbHelper ;
	/**
	 * Filled by the background thread and read on the UI thread; onPreExecute empties it before
	 * each load so repeated refreshes do not duplicate rows.
	 */
	private ArrayList<ExpenseDataHolder> expArrList;
	LinearLayout listRowLay;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to index 0.
	 */
	String[] weekStrArr;
	/**
	 * Four-digit year followed by the value getDoubleDigitValue returns for the one-based month;
	 * it is the key passed to fetchAllExpenses.
	 */
	String selectedMonth;
	/**
	 * Kept for the life of the activity so that previous/next move relative to the month currently
	 * shown.
	 */
	Calendar cal;
	/**
	 * Category icon side, 14 percent of display width with integer division, e.g. 1080 * 14 / 100
	 * = 151 pixels.
	 */
	int btnWidth;
	int dateFormatValue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GlobalConfig.settings  = getSharedPreferences("myPref", MODE_PRIVATE);
		if (GlobalConfig.settings.getInt("THEME", 0)==1) {
			// The theme has to be applied before super.onCreate and setContentView so the inflated
			// views pick it up.
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list);
		btnWidth=(GlobalConfig.getDisplayWidthPixel(this) * 14)/100;
		cal=Calendar.getInstance();
		dateFormatValue=GlobalConfig.settings.getInt("DateFormat", 0);
		
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();

		weekStrArr=getResources().getStringArray(R.array.weekStr);
		expArrList=new ArrayList<ExpenseDataHolder>();
		listRowLay=(LinearLayout)findViewById(R.id.exp_row);
		// Writes IS_CAL_OPEN as false; commit writes synchronously before the screen continues.
		SharedPreferences.Editor editor=GlobalConfig.settings.edit();
		editor.putBoolean("IS_CAL_OPEN", false);
		editor.commit();
		// A shift of zero only fills selectedMonth from the current month without moving cal.
		getMonth(0);
		TextView titleTV=(TextView)findViewById(R.id.account_name);
		titleTV.setText(getString(R.string.bills)+" & "+getString(R.string.receipts));
		Button prevBtn=(Button)findViewById(R.id.prevBtn);
		Button nextBtn=(Button)findViewById(R.id.nextBtn);
		prevBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Calendar.add carries across years, so stepping back from January lands on
				// December of the previous year.
				getMonth(-1);
				new showListAsync().execute("");
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMonth(1);
				new showListAsync().execute("");
			}
		});

		ImageButton addBillBtn=(ImageButton)findViewById(R.id.addBtn);
		addBillBtn.setImageResource(android.R.drawable.ic_menu_add);
		addBillBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogForAddBillOption();
			}
		});
		ImageButton recListBtn=(ImageButton)findViewById(R.id.expandBtn);
		recListBtn.setImageResource(R.drawable.reclist_icon);
		recListBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BillsListActivity.this,RecurringTransactionList.class);
                startActivity(intent);
				
			}
		});
		ImageButton calListBtn=(ImageButton)findViewById(R.id.checkBtn);
		calListBtn.setVisibility(View.VISIBLE);
		calListBtn.setImageResource(android.R.drawable.ic_menu_my_calendar);
		calListBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() removes this list from the back stack, so the calendar screen takes its
				// place instead of stacking on top.
				Intent intent=new Intent(BillsListActivity.this,BillsCalendarActivity.class);
                startActivity(intent);
                finish();
			}
		});
		// Dark theme: recolors the static layout parts here, while getListRow recolors each row as
		// it builds it.
		if (GlobalConfig.settings.getInt("THEME", 0)==1) {
			RelativeLayout listLay=(RelativeLayout)findViewById(R.id.ledger_view);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			RelativeLayout titleBarLay=(RelativeLayout)findViewById(R.id.title);
			RelativeLayout monthLay=(RelativeLayout)findViewById(R.id.monthLay);
			titleBarLay.setBackgroundColor(Color.BLACK);
	    	View v=(View)findViewById(R.id.v);
	    	v.setBackgroundColor(Color.parseColor("#63baea"));
	    	titleTV.setTextColor(Color.WHITE);
	    	monthLay.setBackgroundColor(Color.parseColor("#191919"));
	    	TextView monthTV=(TextView)findViewById(R.id.month);
	    	monthTV.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Item 0 opens AddTransaction as an expense (IS_INCOME 0) and item 1 as income (IS_INCOME 1);
	 * both pass isBILL 1.
	 */
	private void showDialogForAddBillOption(){
		final String [] optionArr={getString(R.string.add_exp)+": "+getString(R.string.bills),getString(R.string.add_income)+": "+getString(R.string.receipts)};

		AlertDialog.Builder builder1 = new AlertDialog.Builder(BillsListActivity.this);
		builder1.setCancelable(true)
		.setItems(optionArr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					Intent expIntent=new Intent(BillsListActivity.this,AddTransaction.class);
					expIntent.putExtra("IS_INCOME", 0);
					expIntent.putExtra("isBILL", 1);
					startActivity(expIntent);
					break;
				case 1:
					Intent incomeIntent=new Intent(BillsListActivity.this,AddTransaction.class);
					incomeIntent.putExtra("IS_INCOME", 1);
					incomeIntent.putExtra("isBILL", 1);
					startActivity(incomeIntent);
					break;
				default:
					break;
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder1.show();
	}
	
	private void getMonth(int monthVal){
		// Calendar.MONTH is zero-based, which is why one is added before formatting.
		cal.add(Calendar.MONTH, monthVal);
		selectedMonth=""+cal.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the helper if it was cleared, so the load below has a connection to query.
		if (mDbHelper == null) {
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
		// Reloads on every resume so bills added or edited in AddTransaction appear on return.
		new showListAsync().execute("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	class showListAsync extends AsyncTask <String, String, String> {
		private ProgressDialog p;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable, so onPostExecute checks whether it is still showing before dismissing
			// it.
			p = ProgressDialog.show(BillsListActivity.this, "", "..............",true);
			p.setCancelable(true);
			if(expArrList!=null)
				expArrList.clear();
		} 

		@Override
		protected String doInBackground(String... aurl) {
			try {
				// Any exception is printed and swallowed, so the list may be partial or empty and
				// the empty-state text is then shown.
				getAllExpFromDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void onProgressUpdate(String... progress) { 
        } 

		@Override
		protected void onPostExecute(String unused) {
			// onDestroy has cleared the helper: the window is gone, so nothing is shown.
			if(mDbHelper == null)
				return;
			// Clears rows and headers from the previous load before the new ones are added.
			listRowLay.removeAllViews();
			if (p != null && p.isShowing()) {
				p.dismiss();
				p=null;
			}
			TextView monthTV=(TextView)BillsListActivity.this.findViewById(R.id.month);
			monthTV.setText(GlobalConfig.getFormattedMonth(BillsListActivity.this, selectedMonth,true));
			if(expArrList!=null && expArrList.size()>0)
				getListRow();	
			else{
				TextView tv=new TextView(BillsListActivity.this);
				tv.setText(getString(R.string.no_records));
				tv.setTextColor(Color.LTGRAY);
				tv.setPadding(10, 10, 10, 10);
				tv.setTextSize(18);
				listRowLay.addView(tv);
			}				

		}
	}

	/**
	 * Converts each cursor row into an ExpenseDataHolder. A null or empty category name becomes
	 * the uncategorized label with id -1, the marker that getListRow and the row click handler
	 * test to use fixed gray styling.
	 */
	private void getAllExpFromDB(){
		Cursor cursor =mDbHelper.fetchAllExpenses(selectedMonth);
		if(cursor!=null && cursor.getCount()>0){
			while(cursor.moveToNext()){
				ExpenseDataHolder data=new ExpenseDataHolder();
				String catName=cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
				int catId=cursor.getInt(cursor.getColumnIndexOrThrow("exp_cat"));
				if(catName==null || catName.equals("")){
					catName=getString(R.string.uncategorized);
					catId=-1;
				}
				data.setExpId(cursor.getString(cursor.getColumnIndexOrThrow("exp_id")));
				data.setExpCatId(catId);
				data.setExpCatName(catName);
				data.setExpDate(cursor.getString(cursor.getColumnIndexOrThrow("exp_date")));
				data.setExpAmount(cursor.getFloat(cursor.getColumnIndexOrThrow("exp_amount")));
				data.setIsIncome(cursor.getInt(cursor.getColumnIndexOrThrow("exp_is_debit")));
				data.setExpAccId(cursor.getInt(cursor.getColumnIndexOrThrow("exp_acc_id")));
				data.setExpPayeeName(cursor.getString(cursor.getColumnIndexOrThrow("exp_payee_name")));
				data.setExpNote(cursor.getString(cursor.getColumnIndexOrThrow("exp_note")));
				data.setExpCatColor(cursor.getString(cursor.getColumnIndexOrThrow("category_color")));
				data.setCatIconId(cursor.getInt(cursor.getColumnIndexOrThrow("category_icon")));
				data.setIsPaid(cursor.getInt(cursor.getColumnIndexOrThrow("exp_is_paid")));
				data.setExpRemindMeVal(cursor.getInt(cursor.getColumnIndexOrThrow("exp_remind_val")));
				expArrList.add(data);
			}	
		}
		// Closed whether or not it had rows; a null cursor simply leaves expArrList empty.
		if(cursor!=null)
		cursor.close();
	}
	
	/**
	 * Inflates one row per expArrList entry in the order the query returned them. The four flags
	 * each let a section header (Overdue, Upcoming, Paid, Today) be inserted once, directly above
	 * the first row that qualifies for it, so grouping depends on that row order.
	 */
	private void getListRow(){
		LayoutInflater inflater = LayoutInflater.from(this);
		Calendar c=Calendar.getInstance();
		boolean overdueFlag=true,upcomingFlag=true,paidFlag=true,todayFlag=true;
		for( int i=0;i<expArrList.size();i++){
			 final View listrowView = inflater.inflate(R.layout.expense_row, null);
			 TextView dateTV=(TextView)listrowView.findViewById(R.id.payee);
			 TextView catTV=(TextView)listrowView.findViewById(R.id.category);
			 ImageButton catIcon=(ImageButton)listrowView.findViewById(R.id.colorView);
			 TextView noteTV=(TextView)listrowView.findViewById(R.id.note);
			 TextView amountTV=(TextView)listrowView.findViewById(R.id.amount);
             View ll=(View)listrowView.findViewById(R.id.ll);
             ll.setVisibility(View.GONE);
             LinearLayout row=(LinearLayout)listrowView.findViewById(R.id.row);
             
			 String date=expArrList.get(i).getExpDate();
			 if(date!=null && !date.equals("")){
				 // The stored date is read as yyyyMMdd: characters 0-3 give the year, 4-5 the
				 // month minus one for the zero-based Calendar, and 6 onward the day.
				 c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4,6))-1, Integer.parseInt(date.substring(6)));
				 int week=c.get(Calendar.DAY_OF_WEEK);
				 dateTV.setTextSize(16);
				 dateTV.setText(weekStrArr[week-1]+", "+GlobalConfig.getDoubleDigitValue(Integer.parseInt(date.substring(6))));
			 }
			 // A zero flag is drawn red as an expense; any other value is drawn green as income.
			 if(expArrList.get(i).getIsIncome()==0)
			 amountTV.setTextColor(Color.RED);
			 else
				 amountTV.setTextColor(Color.parseColor("#007F00"));

			 if(expArrList.get(i).getExpPayeeName()!=null && !expArrList.get(i).getExpPayeeName().equals(""))
				 catTV.setText(expArrList.get(i).getExpPayeeName()+" : "+expArrList.get(i).getExpCatName());	
			 else
			 catTV.setText(expArrList.get(i).getExpCatName());
			 // Uncategorized rows get a fixed gray background, drawn as a circle or a square
			 // according to ICON_SHAPE_CIRCLE, which defaults to circle.
			 if(expArrList.get(i).getExpCatId()==-1){ // Uncategorized
					 if(GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true)){
						 catIcon.setBackgroundResource(R.drawable.circle_bg);
						 GradientDrawable bgShape = (GradientDrawable)catIcon.getBackground();		           
						 bgShape.setColor(Color.parseColor("#515151"));
					 }
					 else{
						 catIcon.setBackgroundColor(Color.parseColor("#515151"));	
					 }
			 }
			 else{
				 if(GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true)){
					 catIcon.setBackgroundResource(R.drawable.circle_bg);
					 GradientDrawable bgShape = (GradientDrawable)catIcon.getBackground();		           
					 bgShape.setColor(Color.parseColor(expArrList.get(i).getExpCatColor()));
				 }
				 else{
					 catIcon.setBackgroundColor(Color.parseColor(expArrList.get(i).getExpCatColor()));
				 }
			 }
			 // The icon drawable is looked up by the name "caticon" plus the icon id;
			 // getIdentifier returns 0 when no such drawable exists.
			 catIcon.setImageResource(getResources().getIdentifier("caticon"+expArrList.get(i).getCatIconId(), "drawable", getPackageName()));
			 catIcon.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnWidth));
			 catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 if(expArrList.get(i).getExpNote().equals(""))
				 noteTV.setVisibility(View.GONE);
			 else
				 noteTV.setText(expArrList.get(i).getExpNote());
			 amountTV.setText(GlobalConfig.getThousandComma(expArrList.get(i).getExpAmount()));

			 // Dates compare as yyyyMMdd integers, so numeric order equals calendar order. An
			 // unpaid earlier date means Overdue, an unpaid later one Upcoming, any paid row Paid,
			 // and an unpaid date equal to today Today. A row whose header was already used
			 // matches no branch and gets none.
			 if(Integer.parseInt(GlobalConfig.getCurrentDate())>Integer.parseInt(date) && overdueFlag && expArrList.get(i).getIsPaid()==0){
				 overdueFlag=false;
				 textHeader(getString(R.string.overdue), "#D13D29");
			 }
			 else if(Integer.parseInt(GlobalConfig.getCurrentDate())<Integer.parseInt(date) && upcomingFlag && expArrList.get(i).getIsPaid()==0){
				 upcomingFlag=false;
				 textHeader(getString(R.string.upcoming), "#009A57");
			 }
			 else if(expArrList.get(i).getIsPaid()==1 && paidFlag){
				 paidFlag=false;
				 textHeader(getString(R.string.paid), "#4485F5");
			 }
			 else if((GlobalConfig.getCurrentDate().compareTo(date))==0 && todayFlag && expArrList.get(i).getIsPaid()==0){
				 todayFlag=false;
				 textHeader(getString(R.string.today), "#FFB201");
			 }
			 if (GlobalConfig.settings.getInt("THEME", 0)==1) {
					dateTV.setTextColor(Color.WHITE);
					catTV.setTextColor(Color.WHITE);
					noteTV.setTextColor(Color.GRAY);
					// Even and odd indexes alternate background shades so adjacent rows are
					// distinguishable.
					if(i%2==0)
						row.setBackgroundColor(Color.BLACK);
					else{
						row.setBackgroundColor(Color.parseColor("#222222"));
					}
				}
				else{
					if(i%2==0)
						row.setBackgroundColor(Color.WHITE);
					else
						row.setBackgroundColor(Color.parseColor("#f2f2f2"));
				}
				
			 // The click handler reads the data back from this tag rather than from the loop
			 // index.
			 listrowView.setTag(expArrList.get(i));
			 listRowLay.addView(listrowView);
			 listrowView.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
		        		ExpenseDataHolder data=(ExpenseDataHolder)listrowView.getTag();
		                Intent intent=new Intent(BillsListActivity.this, AddTransaction.class);
		                intent.putExtra("IS_UPDATE", true);
		                intent.putExtra("EXP_ID", data.getExpId());
		                intent.putExtra("EXP_AMOUNT", data.getExpAmount());
		                // Uncategorized rows send the fixed label, the gray color used in the
		                // list, and icon id 0 instead of the row's own category values.
		                if(data.getExpCatId()==-1){ // Uncategorized
		                	intent.putExtra("EXP_CAT_NAME",getString(R.string.uncategorized));
		                	intent.putExtra("CAT_COLOR","#515151");
		                	intent.putExtra("CAT_ICON_ID",0);
		                }
		                else{
		                	intent.putExtra("EXP_CAT_NAME", data.getExpCatName());
		                	intent.putExtra("CAT_COLOR", data.getExpCatColor());
		                	intent.putExtra("CAT_ICON_ID", data.getCatIconId());
		                }
		                intent.putExtra("EXP_CAT_ID", data.getExpCatId());
		                intent.putExtra("isBILL", 1);
		                intent.putExtra("isPAID", data.getIsPaid());
		                intent.putExtra("frombillsCal", true);
		                intent.putExtra("EXP_REMIND_VAL", data.getExpRemindMeVal());
		                intent.putExtra("ACC_ID", data.getExpAccId());
		                // Two separate queries run on each click, one for the account name and one
		                // for its color.
		                intent.putExtra("ACC_NAME", getAccountName_COLOR(data.getExpAccId(),false));
		                intent.putExtra("ACC_COLOR", getAccountName_COLOR(data.getExpAccId(),true));
		                intent.putExtra("EXP_PAYEE_NAME", data.getExpPayeeName());
		                intent.putExtra("EXP_DATE", data.getExpDate());
		                intent.putExtra("EXP_NOTE", data.getExpNote());
		                intent.putExtra("IS_INCOME", data.getIsIncome());
		                startActivity(intent);
		        	}
			  });
		}
    }
	
    /**
     * Returns either the account name or its color, depending on isGetColor. When no account row
     * is found it falls back to the uncategorized label for the name or "#F40000" for the color.
     */
    private String getAccountName_COLOR(int id,boolean isGetColor){
    	String val=getString(R.string.uncategorized);
    	if(isGetColor)
    		val="#F40000";
		Cursor c=mDbHelper.getAccountNameById(""+id);
		if(c!=null && c.getCount()>0){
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
	 * Appends a full-width, centered, white-text header to listRowLay; bgColor must be a string
	 * that Color.parseColor accepts, or it throws IllegalArgumentException.
	 */
	private void textHeader(String val,String bgColor){
		TextView headerTV=new TextView(this);
		headerTV.setText(val);
		headerTV.setTextColor(Color.WHITE);
		headerTV.setTextSize(16);
		headerTV.setBackgroundColor(Color.parseColor(bgColor));
		headerTV.setPadding(2, 2, 2, 2);
		headerTV.setGravity(Gravity.CENTER);
		listRowLay.addView(headerTV);
	}
}
