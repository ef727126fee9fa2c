/*
 * Shows every wallet account with its computed balance and a grand total, and offers per-account
 * actions. On each resume, showAccountListAsync clears arrList and the totals, fetchAccounts
 * refills arrList from the database helper in the background, and onPostExecute calls
 * showAccountsList. That method rebuilds the rows through showAccountRow and runAccountArrayList.
 * Each active row adds to allAccTotal and allTransferAndInitialTotal as it is inflated, so the
 * totals are only complete once all rows are built. The helper is opened in onCreate, or again in
 * onResume if it was cleared, and closed in onDestroy.
 */
package com.apps.balli.mywallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AccountActivity extends Activity {
	/**
	 * Every account in cursor order; cleared in onPreExecute and refilled by fetchAccounts on each
	 * load.
	 */
	private ArrayList<AccountDataHolder> arrList;
	/**
	 * Closed subset of arrList, rebuilt on every showAccountRow call so that closed rows can be
	 * drawn after the active ones.
	 */
	private ArrayList<AccountDataHolder> closedAccList;
	ExpensoDB mDbHelper;
	LinearLayout rowLay;
	/**
	 * Running sums filled while rows are built; reset to zero in both showAccountRow and
	 * onPreExecute.
	 */
	float allAccTotal;
	float allTransferAndInitialTotal;
	/**
	 * Read from settings once in onCreate and passed to GlobalConfig.getNegativeFormat for every
	 * negative amount on this screen.
	 */
	int amountFormatType = 0;
	int flag = -1;
	
	AccountDataHolder accountDataHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Settings must be assigned before the theme choice below, and every later method reads
        // them through GlobalConfig.settings.
        GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
        // Only the presence of the extra matters, not its value; in dialog mode no theme is set
        // here.
        boolean fDialogMode = this.getIntent().hasExtra("SHOW_DIALOG_MODE");
        if(!fDialogMode){
			// THEME 1 selects the dark Holo theme and any other value the light one; setTheme has
			// to run before super.onCreate and setContentView to take effect.
			if(GlobalConfig.settings.getInt("THEME", 0)==1)
			{
				super.setTheme(android.R.style.Theme_Holo_NoActionBar); 
			}
			else
			{
				super.setTheme(android.R.style.Theme_Holo_Light_NoActionBar); 
			}
        }
        
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_list);
		if(mDbHelper ==null)
			mDbHelper = new ExpensoDB(this);
		mDbHelper.open();
		amountFormatType = GlobalConfig.settings.getInt("NegativeAmountFormat", 0);
		// Both lists start empty here; they are filled only by the async load that onResume starts
		// after onCreate.
		arrList = new ArrayList<AccountDataHolder>();
		closedAccList = new ArrayList<AccountDataHolder>();
		rowLay = (LinearLayout)findViewById(R.id.acc_row);
		
			
		TextView titleTV=(TextView)findViewById(R.id.allaccText);
		
		 Button addAccBtn=(Button)findViewById(R.id.add);
		 // Opens AddAccountPopup in create mode; the new account shows up through the reload in
		 // onResume when that screen returns.
		 addAccBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(AccountActivity.this,AddAccountPopup.class);
					intent.putExtra("ACC_UPDATE",false);
  	   				AccountActivity.this.startActivity(intent);

				}
				 
			 });
		
		// The dark theme recolors only the static header views here; each row is themed separately
		// in runAccountArrayList.
		if(GlobalConfig.settings.getInt("THEME", 0)==1)
		{
			RelativeLayout listLay =(RelativeLayout)findViewById(R.id.list_layout);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			
			RelativeLayout title =(RelativeLayout)findViewById(R.id.title);
			title.setBackgroundColor(Color.BLACK);
			
			View v=(View)findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
			
			TextView allAccTotalTV = (TextView)findViewById(R.id.allaccTotal);
			allAccTotalTV.setTextColor(Color.WHITE);
			
			titleTV.setTextColor(Color.WHITE);
		}
		
				
	} 

	
	/**
	 * Clears the rows, toggles the empty-list message, redraws the rows, and writes the header
	 * total; it runs on the UI thread after arrList is filled and after each checkbox toggle.
	 */
	private void showAccountsList()
	{
		if(rowLay !=null)
			rowLay.removeAllViews();
		TextView allAccTotalTV = (TextView)findViewById(R.id.allaccTotal);
		TextView tv = (TextView)findViewById(R.id.no_acc_tv);
		// With no accounts showAccountRow is skipped, so the totals keep the zero set in
		// onPreExecute.
		if(arrList==null || arrList.size()==0){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
			showAccountRow();
		}
		// When the screen is opened with ACC_FOR_CAL the total is hidden rather than formatted.
		if(getIntent().getBooleanExtra("ACC_FOR_CAL", false))
		{
			allAccTotalTV.setVisibility(View.GONE);
		}
		else if(allAccTotal<0){
			allAccTotalTV.setText(GlobalConfig.getNegativeFormat((GlobalConfig.getThousandComma(Math.abs(allAccTotal))), amountFormatType));
		}
		else
		{
			allAccTotalTV.setText(GlobalConfig.getThousandComma(Math.abs(allAccTotal)));
		}
		
		// commit writes synchronously; closed accounts add nothing to this sum because their rows
		// skip the totals.
		SharedPreferences.Editor edit=GlobalConfig.settings.edit();
		edit.putFloat(GlobalConfig.TRANS_INITIAL_BAL, allTransferAndInitialTotal);
		edit.commit();
	}
	/**
	 * Runs on the background thread and appends to arrList without clearing it, which relies on
	 * onPreExecute having emptied the list. Balance is initial plus income minus expense plus
	 * transfers in minus transfers out: initial 100, income 50, expense 30, in 20, out 10 gives
	 * 100 + 20 + 10 = 130.
	 */
	private void fetchAccounts()
	{
		Cursor cur =mDbHelper.fetchAccounts(-1); //-1 fetches all Accounts
		if(cur!=null && cur.getCount()>0)
		{
			while(cur.moveToNext())
			{
				AccountDataHolder data = new AccountDataHolder();
				data.setAccountId(cur.getInt(cur.getColumnIndexOrThrow("acc_id")));
				data.setAccountName(cur.getString(cur.getColumnIndexOrThrow("acc_name")));
				data.setAccountInitialBalance(cur.getFloat(cur.getColumnIndexOrThrow("acc_initial")));
				data.setAccountOrder(cur.getInt(cur.getColumnIndexOrThrow("acc_order")));
				data.setAccountIsClosed(cur.getInt(cur.getColumnIndexOrThrow("acc_is_closed")));
				data.setAccColor(cur.getString(cur.getColumnIndexOrThrow("acc_color")));
				data.setAccIsCredit(cur.getInt(cur.getColumnIndexOrThrow("acc_is_credit")));
				data.setAccMinBal(cur.getFloat(cur.getColumnIndexOrThrow("acc_min_limit")));
				// isFrom false sums transfers arriving at this account and isFrom true sums those
				// leaving it, so the difference is positive when more came in than went out.
				data.setTransferBalance(fetchFromToTransferBalance(data.getAccountId(), false)
						- fetchFromToTransferBalance(data.getAccountId(), true));
				data.setAccountBalance(data.getAccountInitialBalance()+fetchLedgerBalance(data.getAccountId())+data.getTransferBalance());
				arrList.add(data);
			
			}
				
		}
		if(cur!=null) //close cursor if its open
			cur.close();
	}
	/**
	 * Each cursor row carries a sum in column 0 and a type in column 1; types other than 0 and 1
	 * are ignored, and if a type appears twice the last row wins. No rows gives 0.
	 */
	private float fetchLedgerBalance(int accId)
	{
		Cursor cur =mDbHelper.fetchLedgerBalance(accId, null);
		float expense = 0, income= 0;
		if(cur!=null && cur.getCount()>0)
		{
			while(cur.moveToNext())
			{
				if(cur.getInt(1)==0) //is expense
					expense = cur.getFloat(0);
				else if(cur.getInt(1)==1) //is income
					income = cur.getFloat(0);
			}
		}
		if(cur!=null) //close cursor if its open
			cur.close();
		return income-expense;
	}
	
	/**
	 * Keeps column 0 of the last row read; a null or empty cursor yields 0.
	 */
	private float fetchFromToTransferBalance(int accId, boolean isFrom)
	{
		Cursor cur =mDbHelper.fetchSumFromToTransfer(accId, isFrom, null, null);
		float sum=0;
		if(cur!=null && cur.getCount()>0)
		{
			while(cur.moveToNext())
			{
				sum = cur.getFloat(0);
			}
				
		}
		if(cur!=null) //close cursor if its open
			cur.close();
		return sum;
	}
	
	/**
	 * Builds the row for entry i of the list passed in, which is either arrList or closedAccList,
	 * since the parameter hides the field. Active rows also get click listeners and add their
	 * amounts to the running totals.
	 */
	private void runAccountArrayList(LayoutInflater inflater,ArrayList<AccountDataHolder> arrList, int i) {
		final View listrowView = inflater.inflate(R.layout.account_row, null);
		final TextView accName = (TextView)listrowView.findViewById(R.id.accName);
		final TextView accountBal = (TextView)listrowView.findViewById(R.id.amount);
		final CheckBox checkBtn = (CheckBox)listrowView.findViewById(R.id.checkBtn);
		final ImageButton accOptionBtn = (ImageButton)listrowView.findViewById(R.id.accountOptionBtn);
		final ImageButton calBtn=(ImageButton)listrowView.findViewById(R.id.calBtn);
		calBtn.setVisibility(View.VISIBLE);
		if(GlobalConfig.settings.getInt("THEME", 0)==1){
			calBtn.setImageResource(R.drawable.ic_action_go_to_today_light);
			accOptionBtn.setImageResource(R.drawable.account_option_light);
		}
		if(arrList.get(i).getAccIsCredit()==1 && arrList.get(i).getAccMinBal() >0){
			RelativeLayout creditSeekLay = (RelativeLayout)listrowView.findViewById(R.id.creditLimitLay);
			TextView spentTV = (TextView)listrowView.findViewById(R.id.spentTV);
			TextView limitTV = (TextView)listrowView.findViewById(R.id.limitTV);
			SeekBar seekbar = (SeekBar)listrowView.findViewById(R.id.seek);
			creditSeekLay.setVisibility(View.VISIBLE);
			// Remaining credit is the limit plus the balance, capped at the limit: with limit
			// 1000, balance -300 gives 700, while balance +200 gives 1200, capped to 1000.
			float remainingCredit = arrList.get(i).getAccMinBal() + arrList.get(i).getAccountBalance();
			if(remainingCredit > arrList.get(i).getAccMinBal()){ remainingCredit = arrList.get(i).getAccMinBal();} ;
			spentTV.setText(GlobalConfig.getThousandComma(remainingCredit)); 
			limitTV.setText(GlobalConfig.getThousandComma(arrList.get(i).getAccMinBal()));
			
			// Percent of the limit in use, from the absolute balance: balance -300 with limit 1000
			// gives 30. Overspending pushes this above 100, which getColorVal gives its own band.
			float progress = 0;
			try{
				progress = ((Math.abs(arrList.get(i).getAccountBalance())/arrList.get(i).getAccMinBal())*100);
			}catch(Exception e){}
			
			// A zero-size thumb hides the handle, and the touch listener below consumes every
			// touch, so the bar is display-only.
			ShapeDrawable thumb = new ShapeDrawable(new RectShape());
			thumb.setIntrinsicHeight(0);
		    thumb.setIntrinsicWidth(0);
		    seekbar.setThumb(thumb);
		    setProgressBarColor(seekbar, Color.parseColor(getColorVal(Math.round(progress)))); 
			seekbar.setOnTouchListener(new OnTouchListener()
			{
			    @SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent motionEvent)
			    {
			         return true;
			    }
			});
			
			// Bar height is 2% of the display height with integer division, for example 1920 px
			// gives 3840 / 100 = 38 px.
			int seekbarHeight = (GlobalConfig.getDisplayHeightPixel(this)*2)/100;
			seekbar.getLayoutParams().height = seekbarHeight;
			// Progress is set only for a negative balance; a non-negative balance leaves the bar
			// at its layout default.
			if(arrList.get(i).getAccountBalance()<0)
				seekbar.setProgress(Math.round(progress));
		}
	
		
		// In FROM_TRANSACTION picker mode only the name stays visible; an active row still
		// responds to a click by returning its account.
		if(getIntent().getBooleanExtra("FROM_TRANSACTION", false)){
			accOptionBtn.setVisibility(View.GONE);
			accountBal.setVisibility(View.GONE);
			checkBtn.setVisibility(View.GONE);
			calBtn.setVisibility(View.GONE);
		}
		// Closed rows start unchecked, struck through, grey in the light theme and without
		// listeners, and they are left out of the totals.
		if((arrList.get(i).getAccountIsClosed()==1)){
			checkBtn.setChecked(false);
			accName.setPaintFlags(accName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			accountBal.setPaintFlags(accountBal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			if(GlobalConfig.settings.getInt("THEME", 0)==0)
			{	
				listrowView.setBackgroundColor(Color.parseColor("#E5E5E5"));
			}
			accOptionBtn.setOnClickListener(null);
			listrowView.setOnClickListener(null);
			calBtn.setOnClickListener(null);
		}else {
			checkBtn.setChecked(true);
			accName.setPaintFlags(accName.getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
			accountBal.setPaintFlags(accountBal.getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
			//dot options listener
			clickAccOptionBtn(accOptionBtn,listrowView);
		
			clickListRow(listrowView);
			clickCalRow(calBtn,listrowView);
			allAccTotal += arrList.get(i).getAccountBalance();
			allTransferAndInitialTotal += arrList.get(i).getTransferBalance() //+ve or -ve
											+ arrList.get(i).getAccountInitialBalance();
			
		}
		// A toggle writes the closed flag to the database and to the holder, then redraws the
		// whole list from arrList in memory without refetching. The redraw recomputes the totals
		// and moves the row between the active and closed groups.
		checkBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					accName.setPaintFlags(accName.getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
					accountBal.setPaintFlags(accountBal.getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
					listrowView.setBackgroundColor(Color.WHITE);
					
					clickAccOptionBtn(accOptionBtn,listrowView);
					clickListRow(listrowView);
					AccountDataHolder data = (AccountDataHolder)checkBtn.getTag();
					data.setAccountIsClosed(0);
					mDbHelper.setAccountClosedOrNot(data.getAccountId(), 0);
					showAccountsList();
				}else{
					accName.setPaintFlags(accName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					accountBal.setPaintFlags(accountBal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if(GlobalConfig.settings.getInt("THEME", 0)==0)
					{
						listrowView.setBackgroundColor(Color.parseColor("#E5E5E5"));
					}
					accOptionBtn.setOnClickListener(null);
					listrowView.setOnClickListener(null);
					calBtn.setOnClickListener(null);
					AccountDataHolder data = (AccountDataHolder)checkBtn.getTag();
					data.setAccountIsClosed(1);
					mDbHelper.setAccountClosedOrNot(data.getAccountId(), 1);
					showAccountsList();
					
				}
				
			}
		});
		
		accName.setText(arrList.get(i).getAccountName());
		float bal= arrList.get(i).getAccountBalance();
		// Zero counts as non-negative and is shown in green.
		if(bal>=0)
		{
			accountBal.setTextColor(Color.parseColor("#007F00"));
			accountBal.setText(GlobalConfig.getThousandComma(bal));
		}else {
			accountBal.setText(GlobalConfig.getNegativeFormat((GlobalConfig.getThousandComma(Math.abs(bal))), amountFormatType));
			accountBal.setTextColor(Color.RED);
		}
		
		// Tags let the listeners look up the holder at click time rather than capturing the loop
		// index.
		listrowView.setTag(arrList.get(i));
		checkBtn.setTag(arrList.get(i));
		
		rowLay.addView(listrowView);
		
		// One-pixel divider added after every row; its color is replaced in the dark theme below.
		View hRow = new View(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		hRow.setLayoutParams(params);
		hRow.setPadding(5, 5, 5, 5);
		hRow.setBackgroundColor(Color.parseColor("#e7e7e7"));
		rowLay.addView(hRow);
		if(GlobalConfig.settings.getInt("THEME", 0)==1)
		{
			accName.setTextColor(Color.WHITE);
			hRow.setBackgroundColor(Color.parseColor("#444444"));
		}
			
	}
	
	/**
	 * Resets the totals and draws active accounts in list order, then closed ones after them
	 * unless HIDE_CLOSED_ACCOUNT is set. Closed accounts are still collected when hidden.
	 */
	private void showAccountRow() {
		allAccTotal=0;
		allTransferAndInitialTotal = 0;
		//create a layout inflater
		LayoutInflater inflater=LayoutInflater.from(this);
		int i;
		// Cleared here because this method runs again after each checkbox toggle; keeping old
		// entries would repeat closed rows.
		if(closedAccList!=null)
			closedAccList.clear();
		if(arrList!=null && arrList.size()>0){
			for(i=0;i<arrList.size();i++)
			{
		
				if((arrList.get(i).getAccountIsClosed()==1)){
						closedAccList.add(arrList.get(i));
				}
				
				else
					runAccountArrayList(inflater,arrList,i);
				
			}
		}	
		if(!GlobalConfig.settings.getBoolean("HIDE_CLOSED_ACCOUNT", false)
				&& closedAccList!=null && closedAccList.size()>0){
			for(i=0;i<closedAccList.size();i++)
			{
				runAccountArrayList(inflater,closedAccList,i);
			}
		}
	}
	/**
	 * The holder is read from the row tag when the button is clicked, not when the listener is
	 * set.
	 */
	private void clickAccOptionBtn(ImageButton accOptionBtn, final View listrowView) {
		accOptionBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountDataHolder data = (AccountDataHolder)listrowView.getTag();
				showDialogForAccountOption(data);
			}
		});
	}
	/**
	 * In FROM_TRANSACTION mode the row returns id, name and color as the result and finishes this
	 * screen; otherwise it opens ListActivity with the balance details as well.
	 */
	private void clickListRow(final View listrowView) {
		listrowView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountDataHolder data=(AccountDataHolder)listrowView.getTag();
				Intent intent=new Intent();
				intent.putExtra("ACC_ID", data.getAccountId());
				intent.putExtra("ACC_NAME", data.getAccountName());
				intent.putExtra("ACC_COLOR", data.getAccColor());
				if(getIntent().getBooleanExtra("FROM_TRANSACTION", false)){
					setResult(RESULT_OK,intent);
					finish();
				} else {
					intent.setClass(AccountActivity.this, ListActivity.class);
					intent.putExtra("ACC_BAL", data.getAccountInitialBalance());
					intent.putExtra("ACC_CURRENT_BAL", data.getAccountBalance());
					intent.putExtra("ACC_MIN_BAL", data.getAccMinBal());
					intent.putExtra("ACC_IS_CREDIT", data.getAccIsCredit());
					AccountActivity.this.startActivity(intent);
				}
			}
		});
	}
	/**
	 * Opens the calendar view for this account, passing its initial balance rather than the
	 * current one.
	 */
	private void clickCalRow(ImageButton calBtn, final View listrowView) {
		calBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountDataHolder data=(AccountDataHolder)listrowView.getTag();
				Intent intent=new Intent(AccountActivity.this,AccCalendarActivity.class);
				intent.putExtra("ACC_ID", data.getAccountId());
				intent.putExtra("ACC_NAME", data.getAccountName());
				intent.putExtra("ACC_COLOR", data.getAccColor());
				intent.putExtra("ACC_BAL", data.getAccountInitialBalance());
	   			
	   			AccountActivity.this.startActivity(intent);
			}
			
		});
	}
	/**
	 * Reloads on every resume, so changes made in any screen started from here appear on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A delete started from this list leaves no ledger to close.
		AddAccountPopup.isAccDelete = false;
		// onDestroy may have cleared the helper, so it is recreated and opened before the load
		// uses it.
		if(mDbHelper==null){
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
		new showAccountListAsync().execute(""); //reload accounts
	}
	/**
	 * One account row's data; accountIsClosed and accIsCredit are used as 0/1 flags throughout
	 * this class.
	 */
	private class AccountDataHolder {
		
		/**accountBalance = initial balance + ledger balance + transfer balance from or to using this acc
		 * transferBalance = temp var keep track of transfer balance from or to using this acc
		 * 
		 */
		int accountId, accountOrder, accountIsClosed, accIsCredit;
		String accountName, accColor;
		float accountInitialBalance, accountBalance, transferBalance, accMinBal;
		
		public float getAccMinBal() {
			return accMinBal;
		}
		public void setAccMinBal(float accMinBal) {
			this.accMinBal = accMinBal;
		}
		public int getAccIsCredit() {
			return accIsCredit;
		}
		public void setAccIsCredit(int accIsCredit) {
			this.accIsCredit = accIsCredit;
		}
		public String getAccColor() {
			return accColor;
		}
		public void setAccColor(String accColor) {
			this.accColor = accColor;
		}
		public float getTransferBalance() {
			return transferBalance;
		}
		public void setTransferBalance(float transferBalance) {
			this.transferBalance = transferBalance;
		}
		public int getAccountIsClosed() {
			return accountIsClosed;
		}
		public void setAccountIsClosed(int accountIsClosed) {
			this.accountIsClosed = accountIsClosed;
		}
		public int getAccountOrder() {
			return accountOrder;
		}
		public void setAccountOrder(int accountOrder) {
			this.accountOrder = accountOrder;
		}
		public float getAccountBalance() {
			return accountBalance;
		}
		public void setAccountBalance(float accountBalance) {
			this.accountBalance = accountBalance;
		}
		public int getAccountId() {
			return accountId;
		}
		public void setAccountId(int accountId) {
			this.accountId = accountId;
		}
		public String getAccountName() {
			return accountName;
		}
		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}
		public float getAccountInitialBalance() {
			return accountInitialBalance;
		}
		public void setAccountInitialBalance(float accountInitialBalance) {
			this.accountInitialBalance = accountInitialBalance;
		}
	}
	
	
	 private void showDialogForAccountOption(final AccountDataHolder data) {
			
		
		// Menu positions map directly to the switch cases below, so reordering this array changes
		// which action each entry runs.
		final String[] menuArr=new String[]{
				getString(R.string.add_exp),
				getString(R.string.add_income),
				getString(R.string.edit)+"/"+getString(R.string.delete_acc),
				getString(R.string.trans_to),
				getString(R.string.trans_from),
				getString(R.string.move_pos)
				
		};
		
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle(data.getAccountName());
		builder1.setCancelable(true)
		.setItems(menuArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				switch(which)
				{
				
					case 0: //add expense
						Intent expIntent = new Intent(AccountActivity.this,AddTransaction.class);
		    	   		// IS_INCOME 0 marks an expense, and case 1 sends 1 for income.
		    	   		expIntent.putExtra("IS_INCOME",0); //Expense
		    	   		expIntent.putExtra("ACC_ID",data.getAccountId());
		    	   		expIntent.putExtra("ACC_NAME",data.getAccountName());
		    	   		expIntent.putExtra("ACC_COLOR",data.getAccColor());
		    	   		expIntent.putExtra("from_specific_acc", true);
		    	   		AccountActivity.this.startActivity(expIntent);
		    	    
						break;
						
					case 1: //add income
						
						Intent incomeIntent = new Intent(AccountActivity.this,AddTransaction.class);
		    	   		incomeIntent.putExtra("IS_INCOME",1); //Income
		    	   		incomeIntent.putExtra("ACC_ID",data.getAccountId());
		    	   		incomeIntent.putExtra("ACC_NAME",data.getAccountName());
		    	   		incomeIntent.putExtra("ACC_COLOR",data.getAccColor());
		    	   		incomeIntent.putExtra("from_specific_acc", true);
		    	   		AccountActivity.this.startActivity(incomeIntent);
					
						break;
					case 2: //edit
						
						Intent editIntent = new Intent(AccountActivity.this,AddAccountPopup.class);
		    	   		editIntent.putExtra("ACC_ID",data.getAccountId());
		    	   		editIntent.putExtra("ACC_NAME",data.getAccountName());
		    	   		editIntent.putExtra("ACC_BAL",data.getAccountInitialBalance());
		    	   		editIntent.putExtra("ACC_CURRENT_BAL",data.getAccountBalance());
		    	   		editIntent.putExtra("ACC_MIN_BAL",data.getAccMinBal());
		    	   		editIntent.putExtra("ACC_IS_CREDIT",data.getAccIsCredit());
		    	   		editIntent.putExtra("ACC_COLOR",data.getAccColor());
		    	   		editIntent.putExtra("ACC_UPDATE",true);
		    	   		AccountActivity.this.startActivity(editIntent);
						break;
					case 3: //transfer from this account to other account
						// Case 3 sends this account as the TRANS_FROM source and case 4 as the
						// TRANS_TO target.
						Intent transferTo = new Intent(AccountActivity.this,AccountTransfer.class);
		    	   		transferTo.putExtra("TRANS_FROM_ACC_ID",data.getAccountId());
		    	   		transferTo.putExtra("TRANS_FROM_ACC_NAME",data.getAccountName());
		    	   		transferTo.putExtra("ACC_COLOR",data.getAccColor());
		    	   		AccountActivity.this.startActivity(transferTo);
						break;
					case 4: //transfer from other account to this account
						Intent transferFrom = new Intent(AccountActivity.this,AccountTransfer.class);
						transferFrom.putExtra("TRANS_TO_ACC_ID",data.getAccountId());
						transferFrom.putExtra("TRANS_TO_ACC_NAME",data.getAccountName());
						transferFrom.putExtra("ACC_COLOR",data.getAccColor());
						AccountActivity.this.startActivity(transferFrom);
						break;
					case 5: //move position
						// Fills the movePos arrays with the other active accounts; a null or empty
						// array means there is nothing to swap with.
						getActiveAccountsForSwapPos(data.getAccountId()); 
						if(movePosAccArr==null||movePosAccArr.length==0){
							Toast.makeText(AccountActivity.this, getString(R.string.atleast_2_active_acc), Toast.LENGTH_SHORT).show();
							break;
						}
				        new AlertDialog.Builder(AccountActivity.this)
				            .setTitle(getString(R.string.swap_with))
				            .setSingleChoiceItems(movePosAccArr, -1, null)
				            .setCancelable(true)
				            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    // The checked position is -1 when nothing was picked, so OK
				                    // without a choice changes nothing.
				                    int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				                    if(pos < 0) //nothing selected
				                    	return;
				                    // Swaps the two order values: if this account has order 2 and
				                    // the picked one has 5, this becomes 5 and the other 2. Both
				                    // writes finish before the reload.
				                    mDbHelper.updateAccountOrder(data.getAccountId(), movePosAccOrder[pos]);
				                    mDbHelper.updateAccountOrder(movePosAccId[pos], data.getAccountOrder());
				                    new showAccountListAsync().execute("");
				                }
				            })
				            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				                     dialog.dismiss();
				                }
				            })
				            .show();
						break;
					
					
				}
				
			}
		})
		
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			       dialog.dismiss();
			   }
		}).show();
		
		
	}
	/**
	 * Parallel arrays where index j describes the same account: display name, id and order value.
	 */
	String[] movePosAccArr;
	int[] movePosAccId;
	int[] movePosAccOrder;
	/**
	 * Sizes the arrays as active accounts minus the one being moved. For example, five accounts
	 * with one closed give 3 slots. The menu is reachable only from active rows, so the excluded
	 * account is always one of the active ones.
	 */
	private void getActiveAccountsForSwapPos(int accId) {
		if(arrList!=null && arrList.size()>0){
			int j=0, size=0;
			if(closedAccList!=null && closedAccList.size()>0){
				size = (arrList.size()-closedAccList.size()) -1;
			}else { //no closed accounts
				size = arrList.size() -1;
			}
			
			// When no other active account exists the name array is set to null, which the caller
			// checks before showing the swap dialog.
			if(size >0){
				movePosAccArr = new String[size];
				movePosAccId = new int[size];
				movePosAccOrder = new int[size];
			}else{
				movePosAccArr = null;
			}
			for(int i=0; i<arrList.size(); i++){
				if(arrList.get(i).getAccountId()!=accId){
					if(arrList.get(i).getAccountIsClosed()==0){
						movePosAccArr[j] = arrList.get(i).getAccountName();
						movePosAccId[j] = arrList.get(i).getAccountId();
						movePosAccOrder[j] = arrList.get(i).getAccountOrder();
						j++;
					}
				}
			}
		}
	}
	/**
	 * Closing and clearing the helper here is what makes a late onPostExecute return early.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    if(mDbHelper!=null)
	    {
	        mDbHelper.close();
	        mDbHelper = null;
	    }
	}

	 
	/**
	 * Tints only the progress layer with SRC_IN and keeps the background layer; the casts require
	 * the bar's progress drawable to be a LayerDrawable whose progress layer is a ClipDrawable.
	 */
	private void setProgressBarColor(SeekBar seekBar, int newColor)
    {
        LayerDrawable layers = (LayerDrawable) seekBar.getProgressDrawable();  
        
        ClipDrawable progressLayer = (ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress);
        progressLayer.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
    }
	  
	  
	  
	 /**
	  * Maps a percentage to bands of 20: for example 30 falls in the second band and 130 in the
	  * band above 100.
	  */
	 private String getColorVal(int progress)
	    {
	        String colorVal = "#";
	        if(progress <= 20) {
	            colorVal += "FFF6B2";
	        } else if(progress <= 40) {
	            colorVal += "FFF391";
	        } else if(progress <= 60) {
	            colorVal += "FFC266";
	        } else if(progress <= 80) {
	            colorVal += "FF9900";
	        } else if(progress <= 100) {
	            colorVal += "FF6600";
	        } else {
	            colorVal += "F03030";
	        }
	         
	        return colorVal;
	    }
	  
	  
	  /**
	   * onPreExecute runs on the UI thread before the fetch, doInBackground fills arrList, and
	   * onPostExecute draws the list; the String type parameters carry nothing that is used.
	   */
	  class showAccountListAsync extends AsyncTask<String, String, String> 
		{
			
			private ProgressDialog p;
		     @Override
		     protected void onPreExecute() {
		        super.onPreExecute();
		        //for displaying Progress bar
		        p = ProgressDialog.show(
		        		AccountActivity.this,
		        		"", 
		        		getString(R.string.loading)+"....", 
		        		true);  
		        // Cancelling only dismisses the dialog; the load continues and still draws the
		        // list.
		        p.setCancelable(true);
		        // Clearing the list and totals here, before the background fetch starts, is what
		        // fetchAccounts relies on since it only appends.
		        allAccTotal=0;
		        allTransferAndInitialTotal = 0;
		        if(arrList!=null){
		        	arrList.clear();
		        }
		     }
		     @Override
		     protected String doInBackground(String... aurl) {
		         try
		         {
		        	 fetchAccounts(); //this to load Data in the arraylist
					
		         }catch(Exception e)
		         {
		        	 // A failed fetch is only printed, and whatever accounts were added before the
		        	 // failure are still drawn.
		        	 e.printStackTrace();
		         } 
		         return null;  
		     }
		    
		     @Override
		     protected void onPostExecute(String unused) {
				  
		         // onDestroy has cleared the helper: the window is gone, so nothing is shown.
		         if(mDbHelper==null)
		        	 return;
		         //close the progress bar dialog  
		         if(p!=null && p.isShowing()){
		             // Dismissed before drawing so the dialog does not stay over the rebuilt rows.
		             p.dismiss();  
		             p = null;
		         }
		         showAccountsList();
		         
		     }
		}
	  
}
