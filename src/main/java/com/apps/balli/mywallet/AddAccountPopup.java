/*
 * Screen for adding a new wallet account or editing an existing one, with the mode chosen by the
 * ACC_UPDATE intent extra. onCreate applies the theme, opens the ExpensoDB helper, wires the
 * listeners, and in edit mode fills the fields from intent extras. Tapping the opening-balance or
 * limit row puts its current text in GlobalConfig.costVal and opens CalcDialogFragment, and
 * onDataPass writes the result back to whichever row isClickOpenBal names. The ok button inserts
 * an account, the edit button updates the account given by ACC_ID, and delete asks first and then
 * removes the account and its records. The helper opened in onCreate is closed in onDestroy.
 */
package com.apps.balli.mywallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AddAccountPopup extends FragmentActivity implements CalcDialogFragment.OnDataPass {

	ExpensoDB mDbHelper;
	TextView amountOpeningTV;
	TextView amountLimitTV;
	/**
	 * True when the opening-balance row was tapped last and false for the limit row; onDataPass
	 * reads it to decide which field gets the calculator result.
	 */
	boolean isClickOpenBal = true;
	/**
	 * Kept as a "#RRGGBB" string, parsed for the swatch and passed as-is to the database.
	 */
	String selectedColor = "#F40000";
	View fillColorView;
	/**
	 * Static, so it outlives this activity instance: it is reset in onCreate and set to true only
	 * after a confirmed delete, and can be read after finish().
	 */
	public static boolean isAccDelete = false;
	LinearLayout addTitleBar;
	RelativeLayout editTitleBar;
	TextView currSymbolOpeningTV;
	TextView currSymbolLimitTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded first because setTheme has to run before super.onCreate and
		// setContentView to take effect.
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		if (GlobalConfig.settings.getInt("THEME", 0) == 1){
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(this.getIntent().getBooleanExtra("ACC_UPDATE", false)){
			setTitle(getString(R.string.edit_acc));
		}
		else{
			setTitle(getString(R.string.add_account));
		}
		setContentView(R.layout.add_account);

		// costVal is a shared static, so it is reset to clear any value left by another screen.
		GlobalConfig.costVal = "0";

		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();
		// Cleared here because the static flag keeps its value from earlier instances.
		isAccDelete = false;

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		Button okBtn = (Button) findViewById(R.id.okBtn);
		final EditText nameEditText = (EditText) findViewById(R.id.name);
		Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
		
		addTitleBar = (LinearLayout) findViewById(R.id.addTitleBar);
		editTitleBar = (RelativeLayout) findViewById(R.id.editTitleBar);

		fillColorView = (View) findViewById(R.id.fillColorView);
		fillColorView.setBackgroundColor(Color.parseColor(selectedColor)); 
		
		currSymbolOpeningTV = (TextView) findViewById(R.id.currSymbolOpeningTV);
		currSymbolOpeningTV.setText(GlobalConfig.getCurrencySymbol());

		amountOpeningTV = (TextView) findViewById(R.id.amountOpeningTV);
		RelativeLayout amountOpeningLay = (RelativeLayout) findViewById(R.id.amountOpeningLay);
		amountOpeningLay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Hands the row's current text to the calculator through GlobalConfig.costVal,
				// falling back to "0" when the field is blank.
				final String val = amountOpeningTV.getText().toString().trim();
				if(val != null && !val.equals(""))
				{
					GlobalConfig.costVal = val;
				}
				else{
					GlobalConfig.costVal = "0";
				}
				// Set before the dialog opens so that onDataPass routes the result to the
				// opening-balance field.
				isClickOpenBal = true;
				DialogFragment dialog = CalcDialogFragment.newInstance(true);
				dialog.show(getSupportFragmentManager(), "CalcDialogFragment");
			}
		});    

		currSymbolLimitTV = (TextView) findViewById(R.id.currSymbolLimitTV);
		currSymbolLimitTV.setText(GlobalConfig.getCurrencySymbol());

		amountLimitTV = (TextView) findViewById(R.id.amountLimitTV);		
		RelativeLayout amountLimitLay = (RelativeLayout) findViewById(R.id.amountLimitLay);
		amountLimitLay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {				
				final String val = amountLimitTV.getText().toString().trim();
				if(val != null && !val.equals(""))
				{
					GlobalConfig.costVal = val;
				}
				else{
					GlobalConfig.costVal = "0";
				}
				// False routes the calculator result to the limit field.
				isClickOpenBal = false;
				DialogFragment dialog = CalcDialogFragment.newInstance(true);
				dialog.show(getSupportFragmentManager(), "CalcDialogFragment");
			}
		});   

		cancelBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// ACC_ID falls back to -1 when the extra is absent.
				showDialogForAccDel(getIntent().getIntExtra("ACC_ID", -1) , getIntent().getStringExtra("ACC_NAME"));
			}
		});
		
		fillColorView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				com.apps.balli.mywallet.colorpicker.ColorPickerDialog dialog = new com.apps.balli.mywallet.colorpicker.ColorPickerDialog(AddAccountPopup.this, Color.parseColor(selectedColor), new com.apps.balli.mywallet.colorpicker.ColorPickerDialog.OnColorPickerListener() {
					@Override
					public void onOk(com.apps.balli.mywallet.colorpicker.ColorPickerDialog dialog, int color) {
						// Masking off the alpha byte leaves exactly six hex digits, e.g.
						// 0xFF12AB34 becomes "#12AB34", which Color.parseColor reads as opaque.
						selectedColor = String.format("#%06X", 0xFFFFFF & color);
						fillColorView.setBackgroundColor(Color.parseColor(selectedColor)); 
					}

					@Override
					public void onCancel(com.apps.balli.mywallet.colorpicker.ColorPickerDialog dialog){
						// cancel was selected by the user
					}
				});

				dialog.show();
			}
		});
		
		final CheckBox isCreditChk = (CheckBox) findViewById(R.id.isCreditChk);
		// The box is checked before the listener is attached, so this does not fire the label
		// change; in edit mode the credit labels are set further down.
		if(this.getIntent().getIntExtra("ACC_IS_CREDIT", 0) == 1){
			isCreditChk.setChecked(true);
		}
		isCreditChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle swaps all three labels between the credit and the regular wording;
				// stored values do not change until ok or edit is pressed.
				final TextView currTV = (TextView) findViewById(R.id.currTV);
				final TextView openingTV = (TextView) findViewById(R.id.openingTV);
				final TextView minTV = (TextView) findViewById(R.id.minTV);
				if (isChecked) {					
					currTV.setText(getString(R.string.credit_current_balance));
					openingTV.setText(getString(R.string.credit_opening_balance));
					minTV.setText(getString(R.string.credit_min_balance));
				}									
				else {					
					currTV.setText(getString(R.string.current_balance));
					openingTV.setText(getString(R.string.opening_balance));
					minTV.setText(getString(R.string.min_balance));
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				String openingAmtStr = amountOpeningTV.getText().toString().trim();				
				String limitAmtStr = amountLimitTV.getText().toString().trim();
				String accountNameStr = nameEditText.getText().toString().trim();
				if(accountNameStr != null && !accountNameStr.equals(""))
				{
					// Blank amounts become "0" before parsing, so stringToFloat always gets text.
					if(openingAmtStr == null || openingAmtStr.equals("") ) openingAmtStr = "0";
					if(limitAmtStr == null || limitAmtStr.equals("")) limitAmtStr  = "0";
					
					int isCreditAcc = 0;
					float amt = GlobalConfig.stringToFloat(openingAmtStr);
					if(isCreditChk.isChecked()){
						isCreditAcc = 1;
						// Credit accounts keep the opening balance negated, e.g. 500 entered is
						// stored as -500; edit mode negates it back for display.
						amt = (-amt);
					}
					// The next order number is the stored counter plus one, and the counter is
					// then saved as accOrder + 1, e.g. counter 0 gives order 1 and saves 2, so the
					// next add gets order 3.
					int accOrder = GlobalConfig.settings.getInt("ACCOUNT_ORDER_NO", 0) + 1;
					mDbHelper.insertAccount(accountNameStr, amt, accOrder, selectedColor, isCreditAcc, GlobalConfig.stringToFloat(limitAmtStr));
					
					SharedPreferences.Editor editor = GlobalConfig.settings.edit();
					editor.putInt("ACCOUNT_ORDER_NO", accOrder + 1);
					// commit() writes synchronously, so the counter is saved before the activity
					// finishes.
					editor.commit();
					finish();
				}
				else{
					// With an empty name nothing is saved, and the activity stays open with the
					// error shown on the field.
					nameEditText.setError(getString(R.string.missing_input));
				}
			}});

		final Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				String openingAmtStr = amountOpeningTV.getText().toString().trim();
				String limitAmtStr = amountLimitTV.getText().toString().trim();
				String accountNameStr = nameEditText.getText().toString().trim();
				if(accountNameStr != null && !accountNameStr.equals(""))
				{
					if(openingAmtStr == null || openingAmtStr.equals("") ) openingAmtStr = "0";
					if(limitAmtStr == null || limitAmtStr.equals("")) limitAmtStr  = "0";
					int isCreditAcc = 0;
					float amt = GlobalConfig.stringToFloat(openingAmtStr);
					if(isCreditChk.isChecked()){
						isCreditAcc = 1;
						amt = (-amt);
					}
					
					// Updates the row given by ACC_ID, or -1 when the extra is absent; the account
					// order number is not changed here.
					mDbHelper.updateAccount(AddAccountPopup.this.getIntent().getIntExtra("ACC_ID", -1), accountNameStr, 
							amt, selectedColor, isCreditAcc, GlobalConfig.stringToFloat(limitAmtStr) );


					finish();
				}
				else{
					nameEditText.setError(getString(R.string.missing_input));
				}
			}});

		// Edit mode switches the title bar, relabels ok, shows delete and prefills every field
		// from the intent extras.
		if(this.getIntent().getBooleanExtra("ACC_UPDATE", false)){
			editTitleBar.setVisibility(View.VISIBLE);
			addTitleBar.setVisibility(View.GONE);			
			okBtn.setText(getString(R.string.edit));
			nameEditText.setText(this.getIntent().getStringExtra("ACC_NAME"));
			TextView amountCurrentTV = (TextView) findViewById(R.id.amountCurrentTV);
			amountCurrentTV.setText(GlobalConfig.getThousandComma(this.getIntent().getFloatExtra("ACC_CURRENT_BAL", 0.0f)));			
			amountLimitTV.setText(GlobalConfig.floatToStringInitBal(this.getIntent().getFloatExtra("ACC_MIN_BAL", 0.0f)));
			deleteBtn.setVisibility(View.VISIBLE);
			// ACC_COLOR must be a string Color.parseColor accepts, otherwise the next line throws.
			selectedColor = this.getIntent().getStringExtra("ACC_COLOR");
			fillColorView.setBackgroundColor(Color.parseColor(selectedColor)); 
			if(this.getIntent().getIntExtra("ACC_IS_CREDIT", 0) == 1){
				final TextView currTV = (TextView) findViewById(R.id.currTV);
				final TextView openingTV = (TextView) findViewById(R.id.openingTV);
				final TextView minTV = (TextView) findViewById(R.id.minTV);
				currTV.setText(getString(R.string.credit_current_balance));
				openingTV.setText(getString(R.string.credit_opening_balance));
				minTV.setText(getString(R.string.credit_min_balance));
				// The stored credit balance is negative, so it is negated back here to show the
				// positive amount the user typed.
				amountOpeningTV.setText(GlobalConfig.floatToStringInitBal(-this.getIntent().getFloatExtra("ACC_BAL", 0.0f)));
			}
			else
			{
				amountOpeningTV.setText(GlobalConfig.floatToStringInitBal(this.getIntent().getFloatExtra("ACC_BAL", 0.0f)));
			}
		}
		else{
			// Add mode shows the add title bar and starts all amount fields at zero.
			editTitleBar.setVisibility(View.GONE);
			addTitleBar.setVisibility(View.VISIBLE);			
			TextView amountCurrentTV = (TextView) findViewById(R.id.amountCurrentTV);
			amountCurrentTV.setText(GlobalConfig.getThousandComma(0.0f));			
			amountOpeningTV.setText("0");
			amountLimitTV.setText("0");
		}
		
		// The dark theme needs the views recoloured by hand because the layout's colours suit the
		// light theme.
		if (GlobalConfig.settings.getInt("THEME", 0) == 1){			
			LinearLayout listLay = (LinearLayout)findViewById(R.id.view);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			editTitleBar.setBackgroundColor(Color.BLACK);
			okBtn.setBackgroundColor(Color.BLACK);
			cancelBtn.setBackgroundColor(Color.BLACK);
			okBtn.setTextColor(Color.WHITE);
			cancelBtn.setTextColor(Color.WHITE);			
			View v = (View)findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
			currSymbolOpeningTV.setTextColor(Color.WHITE);
			amountOpeningTV.setTextColor(Color.WHITE);
			currSymbolLimitTV.setTextColor(Color.WHITE);
			amountLimitTV.setTextColor(Color.WHITE);
			amountLimitLay.setBackgroundResource(R.drawable.button_selector_dark);
			amountOpeningLay.setBackgroundResource(R.drawable.button_selector_dark);
			isCreditChk.setTextColor(Color.WHITE);
			TextView edit = (TextView)findViewById(R.id.edit);
			edit.setTextColor(Color.WHITE);
		}
	}
	/**
	 * Shows a confirmation with the account name in the title. OK deletes the account row and then
	 * its records, sets isAccDelete and finishes this activity; cancel only dismisses.
	 */
	private void  showDialogForAccDel(final int accId , String accName) {
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.delete_confirmation) + " " + accName);    
	    builder.setMessage(getString(R.string.account_trans_deleted));
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.dismiss();      
	        	mDbHelper.deleteAccount(accId);
        		mDbHelper.deleteRecordsByAccDel(accId);
        		isAccDelete = true;
	        	AddAccountPopup.this.finish();	        	
	        }
	    });
	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();                
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Closes the helper opened in onCreate, and nulls it so a second call does not close it again.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	
	@Override
	public void onDataPass(String data) {
		if(data != null && data.length() > 0 )
		{
			if(isClickOpenBal )	{
				if(amountOpeningTV != null && currSymbolOpeningTV != null)
				{
					currSymbolOpeningTV.setText(GlobalConfig.getCurrencySymbol());
					amountOpeningTV.setText(data);
				}
			}			
			else
			{
				if(amountLimitTV != null && currSymbolLimitTV != null)
				{
					currSymbolLimitTV.setText(GlobalConfig.getCurrencySymbol());
					amountLimitTV.setText(data);
				}
			}
		}
		
	}
	
}
