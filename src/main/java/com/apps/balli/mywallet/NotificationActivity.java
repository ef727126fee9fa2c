/*
 * Shows a due reminder for one transaction. Its category, amount, date, id and income flag arrive
 * as intent extras, and the screen offers three actions. Paid marks the transaction through
 * ExpensoDB.doPaid, Cancel only closes, and Open reads the full row in openTrans and starts
 * AddTransaction in update mode. The database helper is opened in onCreate and closed and cleared
 * in onDestroy; every button ends with finish().
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class NotificationActivity extends Activity{

	ExpensoDB mDbHelper;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		// Only the dark setting overrides the theme; any other value leaves the activity's
		// declared theme in place.
		if (GlobalConfig.settings.getInt("THEME", 0) == 1) 
	    	super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.notify_screen);
	    
	    if (mDbHelper == null) {
	    	mDbHelper = new ExpensoDB(this);	
		}
		mDbHelper.open();
	    
	    TextView catTv = (TextView)findViewById(R.id.catTV);
	    TextView tv = (TextView)findViewById(R.id.text);
	     
	    TextView paidBtn = (TextView)findViewById(R.id.paidBtn);
	    TextView cancelBtn = (TextView)findViewById(R.id.cancelBtn);
	    TextView openBtn = (TextView)findViewById(R.id.goBtn);
	   
	    final String catName = getIntent().getStringExtra("EXP_CAT");
	    // A missing amount shows as 0, and getStringExtra gives null for a missing key.
	    final float amount = getIntent().getFloatExtra("EXP_AMOUNT", 0);
	    final String date = getIntent().getStringExtra("EXP_DATE");
	    final String expId = getIntent().getStringExtra("EXP_ID");
	    final int isIncome = getIntent().getIntExtra("EXP_IS_INCOME", 0);
	    	 		
	    String styledText;
	    // When isIncome is 1 the action is relabeled receive and the amount gets the income color.
	    // Any other value keeps the paid label and the expense color.
	    if (isIncome == 1) {
			paidBtn.setText(getString(R.string.receive));
		    styledText = 
		     "<big><font color='#05A15D'>" + GlobalConfig.getThousandComma(amount) + "</font></big>";   // '#05A15D' is the color of the text 	
	    }
	    else {
		    styledText = 
			    "<big><font color='#FF3300'>" + GlobalConfig.getThousandComma(amount) + "</font></big>";   // '#FF3300' is the color of the text	
	    }
	    
	    // &nbsp; keeps the amount, the label and the date from wrapping apart. Example: "1,200 due
	    // on 2024-05-01".
	    styledText = styledText + "&nbsp;" + getString(R.string.due_on) + "&nbsp;" + date; 
	    
    	catTv.setText(catName);
	    tv.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
	     
	    paidBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The toast appears only when doPaid reports success, and the screen closes either
				// way. The toast reads paid for expenses and receive for income.
				if (mDbHelper.doPaid(expId)) {
					if (isIncome == 0)
					 Toast.makeText(NotificationActivity.this, 
							 getString(R.string.paid), Toast.LENGTH_SHORT).show();
					else
						 Toast.makeText(NotificationActivity.this, 
								 getString(R.string.receive), Toast.LENGTH_SHORT).show();
				}
			 	finish();
			} 
	    });
	     
	    cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			} 
	    });
	    
	    openBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// openTrans starts AddTransaction before this screen finishes. If the id has no
				// row, nothing starts and the reminder just closes.
				openTrans(expId);
				finish();
			}
	    });
	    
	}
	
	/**
	 * Copies the stored transaction into the extras AddTransaction reads when editing, flagged as
	 * a bill (isBILL 1) opened from the bills calendar. A category id of -1 means uncategorized:
	 * it gets a fixed name, a fixed color and icon 0 in place of the joined category columns.
	 */
	private void openTrans(String id) {
		Cursor c = mDbHelper.getTransactionById(id);
		
		Intent intent = new Intent();
		
		if (c != null && c.getCount() > 0) {
			
			c.moveToFirst();
		    
			intent.setClass(NotificationActivity.this, AddTransaction.class);
		    intent.putExtra("IS_UPDATE", true);
		    		    
		    intent.putExtra("EXP_ID", id);
		    intent.putExtra("EXP_AMOUNT", c.getFloat(c.getColumnIndexOrThrow("exp_amount")));
		     
		    int catId = c.getInt(c.getColumnIndexOrThrow("exp_cat"));
		    if (catId == -1) {
		    	intent.putExtra("EXP_CAT_NAME", getString(R.string.uncategorized));
		    	intent.putExtra("CAT_COLOR", "#515151");
		    	intent.putExtra("CAT_ICON_ID", 0);
		    }
		    else {
			    intent.putExtra("EXP_CAT_NAME", c.getString(c.getColumnIndexOrThrow("category_name")));
			    intent.putExtra("CAT_COLOR", c.getString(c.getColumnIndexOrThrow("category_color")));
			    intent.putExtra("CAT_ICON_ID", c.getInt(c.getColumnIndexOrThrow("category_icon")));
		    }
		    intent.putExtra("EXP_CAT_ID", catId);
		    intent.putExtra("isBILL", 1);
		     
		    intent.putExtra("isPAID", c.getInt(c.getColumnIndexOrThrow("exp_is_paid")));
    	    intent.putExtra("frombillsCal", true);
    	    
    	    intent.putExtra("EXP_REMIND_VAL", c.getInt(c.getColumnIndexOrThrow("exp_remind_val")));
    	    int accId = c.getInt(c.getColumnIndexOrThrow("exp_acc_id")); 
    	    intent.putExtra("ACC_ID", accId);
    	    // Name and color come from two separate lookups of the same account id.
    	    intent.putExtra("ACC_NAME", getAccountName_COLOR(accId, false));
    	    intent.putExtra("ACC_COLOR", getAccountName_COLOR(accId, true));
        
    	    intent.putExtra("EXP_PAYEE_NAME", c.getString(c.getColumnIndexOrThrow("exp_payee_name")));
    	    intent.putExtra("EXP_DATE", c.getString(c.getColumnIndexOrThrow("exp_date")));
    	    intent.putExtra("EXP_NOTE", c.getString(c.getColumnIndexOrThrow("exp_note")));
    	    
    	    // The value of the exp_is_debit column is passed on under the IS_INCOME key.
    	    intent.putExtra("IS_INCOME", c.getInt(c.getColumnIndexOrThrow("exp_is_debit")));
    	    
		    startActivity(intent);
		    
		    
	    }
	    if (c != null)
		  c.close();
	}
	
	/**
	 * Returns the account's acc_color when isGetColor is true and its acc_name otherwise. When no
	 * row matches, the defaults stand: the uncategorized string for a name and a fixed color for a
	 * color. For example, an id with no account row yields the uncategorized label as its name.
	 */
	private String getAccountName_COLOR(int id, boolean isGetColor) {
		String val;
		val = getString(R.string.uncategorized);
		if (isGetColor) val = "#F40000";
		
		Cursor c = mDbHelper.getAccountNameById(""+id);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();	
			if (isGetColor)
				val = c.getString(c.getColumnIndexOrThrow("acc_color"));
			else
				val = c.getString(c.getColumnIndexOrThrow("acc_name"));
		}
		if (c != null)
		    c.close();
		return val;
	}
	
	@Override 
    public void onDestroy() {
    	super.onDestroy();    	
    	if (mDbHelper != null) {
    		mDbHelper.close();
    		mDbHelper = null;
    	}
	}
}
