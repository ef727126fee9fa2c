/*
 * Screen for recording, editing or deleting a transfer of an amount from one account to another,
 * stored through ExpensoDB. onCreate reads the launching intent (IS_UPDATE, TRANS_* ids, names,
 * amount, date, note and colour extras) and fills the form. The account and note pickers start
 * other activities whose answers come back in onActivityResult. The amount is typed in
 * CalcDialogFragment, which starts from GlobalConfig.costVal and returns its text through
 * onDataPass. Save and edit both check the amount and the two account ids before writing, and the
 * database helper lives from onCreate (or onResume) until onDestroy.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Implements OnDataPass so the calculator dialog can hand the typed amount back to this activity.
 */
public class AccountTransfer extends FragmentActivity  implements CalcDialogFragment.OnDataPass {
	/**
	 * Id for the legacy managed-dialog calls showDialog and onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 0;
	TextView dateTV,weekTV,monthTV;
	/**
	 * Request codes let onActivityResult tell which picker is answering.
	 */
	private static final int GET_FROM_ACC_REQUEST = 1;
	private static final int GET_TO_ACC_REQUEST = 2;
	private static final int GET_NOTE_REQUEST = 3;
	/**
	 * mYear, mMonth and mDay seed the date picker; mMonth is zero-based like Calendar.MONTH.
	 */
	int mYear, mMonth, mDay,dateFormatValue;
	private AdView mAdView;
	EditText noteEditText;
	String[] weekFullStr;
	/**
	 * selectedDate is kept as eight digits: a four-digit year, a two-digit month from 01 to 12 and
	 * a two-digit day, the form setDate parses.
	 */
	String selectedDate,selectedFromAccName,selectedToAccName;
	TextView fromAccTV,toAccTV,currSymbolTV,amountTV;
	ExpensoDB mDbHelper;
	/**
	 * -1 means no account chosen yet; save and edit refuse to write while either id is -1.
	 */
	int fromAccId=-1;
	int toAccId=-1;
	LinearLayout addTitleBar;
	RelativeLayout editTitleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate because setTheme only takes effect when
		// called before the activity builds its window; theme value 1 selects the dark Holo style.
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		int theme = GlobalConfig.settings.getInt("THEME",0);
		if (theme==1) {
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);

		}

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		boolean	isUpdate= getIntent().getBooleanExtra("IS_UPDATE", false);
		if(isUpdate)
			setTitle(getString(R.string.edit_transfer));
		else
			setTitle(getString(R.string.add_transfer));
		// Only the ad layout has an AdView, so mAdView stays null otherwise, which is why the
		// lifecycle methods check it.
		if(GlobalConfig.isProInstalled(this)){

			setContentView(R.layout.account_transfer);
		}else{
			setContentView(R.layout.account_transfer_ad);

			mAdView= (AdView) findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder()
			.build();
			mAdView.loadAd(adRequest);
		}		
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();		

		// Resets the shared calculator value so a figure left by an earlier screen does not show
		// up here.
		GlobalConfig.costVal="0";	
		dateFormatValue = GlobalConfig.settings.getInt("DateFormat",0);

		weekFullStr=getResources().getStringArray(R.array.weekFullStr);

		addTitleBar=(LinearLayout)findViewById(R.id.addTitleBar);
		editTitleBar=(RelativeLayout)findViewById(R.id.editTitleBar);
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}); 	

		LinearLayout fromAcclistBtn = (LinearLayout)findViewById(R.id.fromAcclistBtn);
		fromAccTV=(TextView) findViewById(R.id.fromAccTV);
		// A caller may preselect the source and target accounts; without these extras the ids stay
		// -1.
		fromAccId = getIntent().getIntExtra("TRANS_FROM_ACC_ID",-1);
		selectedFromAccName = getIntent().getStringExtra("TRANS_FROM_ACC_NAME");

		fromAcclistBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent fromAccIntent = new Intent(AccountTransfer.this, AccountActivity.class);
				fromAccIntent.putExtra("FROM_TRANSACTION", true);
				fromAccIntent.putExtra("SHOW_DIALOG_MODE", true);
				startActivityForResult(fromAccIntent,GET_FROM_ACC_REQUEST);
			}
		});

		LinearLayout toAcclistBtn = (LinearLayout)findViewById(R.id.toAcclistBtn);
		toAccTV=(TextView) findViewById(R.id.toAccTV);

		toAccId = getIntent().getIntExtra("TRANS_TO_ACC_ID",-1);
		selectedToAccName = getIntent().getStringExtra("TRANS_TO_ACC_NAME");

		toAcclistBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toAccIntent = new Intent(AccountTransfer.this, AccountActivity.class);
				toAccIntent.putExtra("FROM_TRANSACTION", true);
				toAccIntent.putExtra("SHOW_DIALOG_MODE", true);
				startActivityForResult(toAccIntent,GET_TO_ACC_REQUEST);
			}
		});   
		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		dateTV = (TextView) findViewById(R.id.dateTV);
		weekTV = (TextView) findViewById(R.id.weekTV);
		monthTV = (TextView) findViewById(R.id.monthTV);
		// setDate slices this string by position, so getCurrentDate has to return the eight-digit
		// form.
		selectedDate=GlobalConfig.getCurrentDate();
		setDate();
		RelativeLayout dateLay = (RelativeLayout)findViewById(R.id.dateLay);
		dateLay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		currSymbolTV=(TextView)findViewById(R.id.currSymbolTV);
		amountTV=(TextView)findViewById(R.id.amountTV);
		RelativeLayout amountLay = (RelativeLayout)findViewById(R.id.amountLay);
		amountLay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hands the amount shown now to the calculator through costVal, so reopening it
				// continues from that figure; blank text starts it at "0".
				String val = amountTV.getText().toString().trim();
				if(val!=null && !val.equals("")){
					GlobalConfig.costVal=val;
				}
				else{
					GlobalConfig.costVal="0";
				}				
				DialogFragment dialog = CalcDialogFragment.newInstance(false);
				dialog.show(getSupportFragmentManager(), "CalcDialogFragment");
			}
		});	
		noteEditText=(EditText) findViewById(R.id.noteTV);

		ImageButton notelistBtn = (ImageButton)findViewById(R.id.moreNotesBtn);
		notelistBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent noteIntent = new Intent(AccountTransfer.this, ManageNotes.class);
				noteIntent.putExtra("FROM_TRANSACTION", true);
				noteIntent.putExtra("SHOW_DIALOG_MODE", true);
				startActivityForResult(noteIntent,GET_NOTE_REQUEST);
			}
		}); 

		Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogForDelete();
			}
		}); 
		// Checks run in order and only the first failure is flagged: a non-positive or empty
		// amount, then a missing source, a missing target, then identical accounts. For example,
		// an amount of 0 marks amountTV even when no account is chosen.
		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				float amount=0;
				String costStr = amountTV.getText().toString().trim();
				String noteStr = noteEditText.getText().toString().trim();
				if(costStr!=null && !costStr.equals("")){
					amount=GlobalConfig.stringToFloat(costStr);
				}
				if(amount>0){
					if(fromAccId==-1){
						fromAccTV.setError(getString(R.string.missing_input));
					}else if(toAccId==-1){
						toAccTV.setError(getString(R.string.missing_input));
					}else if(fromAccId==toAccId){
						Toast.makeText(AccountTransfer.this, getString(R.string.both_acc_not_same), 
								Toast.LENGTH_SHORT).show();
					}else{	
						mDbHelper.insertTransfer(GlobalConfig.stringToFloat(costStr),
								fromAccId,toAccId, selectedDate,noteStr);	
						SharedPreferences.Editor editor = GlobalConfig.settings.edit();

						// Counts saved transfers in preferences; commit writes synchronously, so
						// the new count is stored before finish closes the screen.
						editor.putInt("adCounter", GlobalConfig.settings.getInt("adCounter", 0)+1);
						editor.commit();
						finish();
					}

				}else{
					amountTV.setError(getString(R.string.missing_input));
				}
			} 
		});	

		// Same checks as save, but it rewrites the row named by the TRANS_ID extra and leaves
		// adCounter alone.
		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				float amount=0;
				String costStr = amountTV.getText().toString().trim();
				String noteStr = noteEditText.getText().toString().trim();
				if(costStr!=null && !costStr.equals("")){
					amount=GlobalConfig.stringToFloat(costStr);
				}
				if(amount>0){
					if(fromAccId==-1){
						fromAccTV.setError(getString(R.string.missing_input));
					}else if(toAccId==-1){
						toAccTV.setError(getString(R.string.missing_input));
					}else if(fromAccId==toAccId){
						Toast.makeText(AccountTransfer.this, getString(R.string.both_acc_not_same), 
								Toast.LENGTH_SHORT).show();
					}else{ 
						String id = getIntent().getStringExtra("TRANS_ID");
						mDbHelper.updateTransfer(id,GlobalConfig.stringToFloat(costStr),
								fromAccId,toAccId, selectedDate,noteStr);	
						finish();
					}

				}else{
					amountTV.setError(getString(R.string.missing_input));
				}
			}
		}); 
		// Recolours the views for the dark theme chosen in onCreate.
		if(GlobalConfig.settings.getInt("THEME",0)==1){
			RelativeLayout listLay=(RelativeLayout)findViewById(R.id.accTransferLay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			cancelBtn.setBackgroundColor(Color.BLACK);
			cancelBtn.setTextColor(Color.WHITE);
			saveBtn.setBackgroundColor(Color.BLACK);
			saveBtn.setTextColor(Color.WHITE);
			editTitleBar.setBackgroundColor(Color.BLACK);			
			currSymbolTV.setTextColor(Color.WHITE);
			amountTV.setTextColor(Color.WHITE);
			fromAcclistBtn.setBackgroundResource(R.drawable.button_selector_dark);
			fromAccTV.setTextColor(Color.WHITE);
			toAcclistBtn.setBackgroundResource(R.drawable.button_selector_dark);
			toAccTV.setTextColor(Color.WHITE);
			dateLay.setBackgroundResource(R.drawable.button_selector_dark);

			weekTV.setTextColor(Color.WHITE);
			dateTV.setTextColor(Color.WHITE);
			monthTV.setTextColor(Color.WHITE);			
			TextView edit =(TextView) findViewById(R.id.edit);
			edit.setTextColor(Color.WHITE);			
			View v =(View) findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
		}

		// In edit mode the stored amount goes into costVal, which amountTV shows at the end of
		// onCreate. The account buttons take the colour strings passed by the caller.
		isUpdate = getIntent().getBooleanExtra("IS_UPDATE", false);
		if(isUpdate){
			editTitleBar.setVisibility(View.VISIBLE);
			addTitleBar.setVisibility(View.GONE);	
			GlobalConfig.costVal=GlobalConfig.floatToString(getIntent().getFloatExtra("TRANS_AMOUNT",0));
			selectedDate = getIntent().getStringExtra("TRANS_DATE");
			setDate();
			noteEditText.setText(getIntent().getStringExtra("TRANS_NOTE"));
			fromAccId = getIntent().getIntExtra("TRANS_FROM_ACC_ID",-1);
			toAccId = getIntent().getIntExtra("TRANS_TO_ACC_ID",-1);
			fromAccTV.setText(getIntent().getStringExtra("TRANS_FROM_ACC_NAME"));
			toAccTV.setText(getIntent().getStringExtra("TRANS_TO_ACC_NAME"));	

			fromAccTV.setTextColor(Color.WHITE);
			toAccTV.setTextColor(Color.WHITE);

			fromAcclistBtn.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("FROM_ACC_COLOR")));
			toAcclistBtn.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("TO_ACC_COLOR")));
		}else {
			// In add mode preselected accounts are shown only when a name was passed; both buttons
			// take their colour from the single ACC_COLOR extra.
			if(selectedFromAccName!=null && !selectedFromAccName.equals("")){

				fromAccTV.setText(selectedFromAccName);
				fromAccTV.setTextColor(Color.WHITE);
				fromAcclistBtn.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("ACC_COLOR")));
			}
			if(selectedToAccName!=null && !selectedToAccName.equals("")){

				toAccTV.setText(selectedToAccName);
				toAccTV.setTextColor(Color.WHITE);
				toAcclistBtn.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("ACC_COLOR")));
			}

			editTitleBar.setVisibility(View.GONE);
			addTitleBar.setVisibility(View.VISIBLE);
			// A new transfer opens the calculator at once, starting from "0". A restored screen
			// already has it.
			DialogFragment dialog = CalcDialogFragment.newInstance(false);
			if(savedInstanceState == null)
				dialog.show(getSupportFragmentManager(), "CalcDialogFragment");
		}
		// Runs after both branches, so amountTV shows either "0" or the amount being edited.
		currSymbolTV.setText(GlobalConfig.getCurrencySymbol());
		amountTV.setText(GlobalConfig.costVal);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// DatePicker months are zero-based, so one is added before padding. The result must
			// keep the eight-digit layout, because setDate parses it by character position.
			selectedDate = mYear + GlobalConfig.getDoubleDigitValue(mMonth + 1)+""+GlobalConfig.getDoubleDigitValue(mDay);
			setDate();
		}
	};
	/**
	 * Parses characters 0–4 as the year, 4–6 as the month (minus one for Calendar) and 6 onward as
	 * the day. It then sets a Calendar to find the weekday. DAY_OF_WEEK runs from 1 for Sunday to
	 * 7, so weekFullStr needs seven names starting with Sunday. For example, a date falling on a
	 * Tuesday gives DAY_OF_WEEK 3 and index 2.
	 */
	private void setDate(){
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(selectedDate.substring(0, 4)),
				Integer.parseInt(selectedDate.substring(4, 6))-1,Integer.parseInt(selectedDate.substring(6)));
		// The day is shown as stored, so a single-digit day keeps its leading zero.
		dateTV.setText(selectedDate.substring(6));
		weekTV.setText(weekFullStr[cal.get(Calendar.DAY_OF_WEEK)-1]);
		monthTV.setText(GlobalConfig.getFormattedMonth(this,selectedDate.substring(0, 6),true));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes anything, so backing out of a picker keeps the earlier choice. A
		// reply without ACC_ID sets the id to -1, which save and edit then reject.
		switch(requestCode) {
		case GET_FROM_ACC_REQUEST:

			if (resultCode == Activity.RESULT_OK) {
				fromAccId=data.getIntExtra("ACC_ID",-1);
				fromAccTV.setText(data.getStringExtra("ACC_NAME"));
				fromAccTV.setTextColor(Color.WHITE);
				// The button is looked up again because onCreate kept it only in a local variable.
				LinearLayout fromAcclistBtn = (LinearLayout)findViewById(R.id.fromAcclistBtn);

				fromAcclistBtn.setBackgroundColor(Color.parseColor(data.getStringExtra("ACC_COLOR")));

			}
			break;
		case GET_TO_ACC_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				toAccId=data.getIntExtra("ACC_ID",-1);
				toAccTV.setText(data.getStringExtra("ACC_NAME"));
				toAccTV.setTextColor(Color.WHITE);

				LinearLayout toAcclistBtn = (LinearLayout)findViewById(R.id.toAcclistBtn);

				toAcclistBtn.setBackgroundColor(Color.parseColor(data.getStringExtra("ACC_COLOR")));
			}
			break;
		case GET_NOTE_REQUEST:

			if (resultCode == Activity.RESULT_OK) {
				noteEditText.setText(data.getStringExtra("NOTES"));
			}
			break;

		}			
	}  
	/**
	 * Confirms before deleting the transfer named by the TRANS_ID extra; the negative button does
	 * nothing beyond closing the dialog.
	 */
	private void showDialogForDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_confirmation))
		.setMessage(getString(R.string.make_sure_delete))
		.setCancelable(true)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mDbHelper.deleteTransfer(getIntent().getStringExtra("TRANS_ID"));
				finish();
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		final AlertDialog alert = builder.create();
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}	
	@Override
	public void onPause() {
		// mAdView is null with the ad-free layout, so the banner is paused only when it exists.
		if(mAdView!=null)
			mAdView.pause();

		super.onPause();
	}	
	@Override
	public void onResume() {
		super.onResume();
		if(mAdView!=null)
			mAdView.resume();
		// onDestroy sets the helper to null after closing it; this reopens it if the field is null
		// when the activity resumes.
		if(mDbHelper==null){
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
	}
	@Override
	public void onDestroy() {
		if(mAdView != null)
			mAdView.destroy();
		super.onDestroy();
		// The helper is closed and cleared so that a later onResume on a null field opens a fresh
		// one.
		if(mDbHelper != null){
			mDbHelper.close();
			mDbHelper=null;
		}
	}

	@Override
	public void onDataPass(String data) {
		// Null or empty text is ignored, keeping the last amount. The view check covers a call
		// that arrives before onCreate has bound the views.
		if(data!=null && data.length()>0){
			if(amountTV!=null && currSymbolTV!=null){
				// The currency symbol is refreshed alongside the amount so both stay in step with
				// GlobalConfig.
				currSymbolTV.setText(GlobalConfig.getCurrencySymbol());
				amountTV.setText(data); 
			}
		}

	}
}
