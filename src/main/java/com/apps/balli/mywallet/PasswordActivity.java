/*
 * Collects a four-digit passcode from an on-screen keypad, showing one digit in each of four
 * fields. The counter field holds the 1-based slot for the next digit, and the passcode field
 * holds the digits typed so far; digit buttons go through setValue and the back button undoes the
 * last digit. When the fourth digit arrives, one of two things happens. With the FROM_HOME extra,
 * the code is checked against the PASSCODE stored in the "myPref" preferences: a match opens
 * HomeActivity, and a miss shows an error and clears the entry. Without FROM_HOME, the code is
 * handed to ConfirmPasswordActivity.
 */
package com.apps.balli.mywallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PasswordActivity extends FragmentActivity implements View.OnClickListener {
	
	EditText passET1,passET2,passET3,passET4;
	/**
	 * Ranges from 1 to 5; 5 means all four fields are filled and no further digit is accepted.
	 */
	int counter=1;
	String passcode="";
	String confirmPasscode="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		// The theme is set before super.onCreate so that it applies to the views inflated
		// afterwards.
		if(GlobalConfig.settings.getInt("THEME", 0)==1)
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_setup);
		
		TextView titleTV=(TextView)findViewById(R.id.titleTV);
		
		if(getIntent().getBooleanExtra("FROM_HOME", false))
			titleTV.setText(getString(R.string.enter_your_passcode));
		
		// When this flag is set, the mismatch notice is shown from the start, before anything is
		// typed.
		if(getIntent().getBooleanExtra("PASSCODE_MISMATCH", false))
		{
			TextView mismatchTV=(TextView)findViewById(R.id.mismatchTV);
			mismatchTV.setVisibility(View.VISIBLE);
		}
			
		
		passET1=(EditText)findViewById(R.id.pass1);
		passET2=(EditText)findViewById(R.id.pass2);
		passET3=(EditText)findViewById(R.id.pass3);
		passET4=(EditText)findViewById(R.id.pass4);
		
		Button btn1=(Button)findViewById(R.id.btn1);
		Button btn2=(Button)findViewById(R.id.btn2);
		Button btn3=(Button)findViewById(R.id.btn3);
		Button btn4=(Button)findViewById(R.id.btn4);
		Button btn5=(Button)findViewById(R.id.btn5);
		Button btn6=(Button)findViewById(R.id.btn6);
		Button btn7=(Button)findViewById(R.id.btn7);
		Button btn8=(Button)findViewById(R.id.btn8);
		Button btn9=(Button)findViewById(R.id.btn9);
		Button btn0=(Button)findViewById(R.id.btn0);
		RelativeLayout btnBack=(RelativeLayout)findViewById(R.id.btnBack);
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		/************************Dark theme******************************/
		
		if(GlobalConfig.settings.getInt("THEME", 0)==1)
		{
			LinearLayout passLay=(LinearLayout)findViewById(R.id.passwordLay);
			passLay.setBackgroundColor(Color.parseColor("#222222"));
			titleTV.setTextColor(Color.WHITE);
			btn0.setTextColor(Color.WHITE);
			btn1.setTextColor(Color.WHITE);
			btn2.setTextColor(Color.WHITE);
			btn3.setTextColor(Color.WHITE);
			btn4.setTextColor(Color.WHITE);
			btn5.setTextColor(Color.WHITE);
			btn6.setTextColor(Color.WHITE);
			btn7.setTextColor(Color.WHITE);
			btn8.setTextColor(Color.WHITE);
			btn9.setTextColor(Color.WHITE);
			btn0.setBackgroundResource(R.drawable.passcode_button);
			btn1.setBackgroundResource(R.drawable.passcode_button);
			btn2.setBackgroundResource(R.drawable.passcode_button);
			btn3.setBackgroundResource(R.drawable.passcode_button);
			btn4.setBackgroundResource(R.drawable.passcode_button);
			btn5.setBackgroundResource(R.drawable.passcode_button);
			btn6.setBackgroundResource(R.drawable.passcode_button);
			btn7.setBackgroundResource(R.drawable.passcode_button);
			btn8.setBackgroundResource(R.drawable.passcode_button);
			btn9.setBackgroundResource(R.drawable.passcode_button);
			btnBack.setBackgroundResource(R.drawable.passcode_button);
			Button btnNone=(Button)findViewById(R.id.btnNone);
			btnNone.setBackgroundResource(R.drawable.passcode_button);
		}
	}
	
	/**
	 * Writes the digit into the slot given by counter, then advances counter and appends the
	 * digit; for example, pressing 3, 1, 4, 1 leaves passcode "3141" and counter 5, which triggers
	 * the check. Once counter is 5, later presses change nothing.
	 */
	private void setValue(int val)
	{
		switch (counter) {
		case 1:
			passET1.setText(""+val);
			break;
		case 2:
			passET2.setText(""+val);
			break;
		case 3:
			passET3.setText(""+val);
			break;
		case 4:
			passET4.setText(""+val);
			break;
			
		default:
			break;
		}
		if(counter<5)
		{
			counter++;
			passcode+=val;
			if(counter==5)
			{
				if(getIntent().getBooleanExtra("FROM_HOME", false))
				{
					// An empty stored value is the default when no passcode is saved, and no
					// four-digit entry can equal it.
					if(passcode.equals(GlobalConfig.settings.getString("PASSCODE", "")))
					{
						Intent intent=new Intent(PasswordActivity.this,HomeActivity.class);
						intent.putExtra("SUCCESS", true);
						startActivity(intent);
						finish();
					}
					else{
						TextView mismatchTV=(TextView)findViewById(R.id.mismatchTV);
						mismatchTV.setText(getString(R.string.wrong_passcode));
						mismatchTV.setVisibility(View.VISIBLE);
						// Clearing resets counter to 1 so the user can try again; without it,
						// counter would stay at 5 and all input would be ignored.
						resetAll();
					}
				}
				else{
					Intent intent=new Intent(PasswordActivity.this,ConfirmPasswordActivity.class);
					intent.putExtra("PASSCODE", passcode);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			setValue(1);
			break;
		case R.id.btn2:
			setValue(2);
			break;
		case R.id.btn3:
			setValue(3);
			break;
		case R.id.btn4:
			setValue(4);
			break;
		case R.id.btn5:
			setValue(5);
			break;
		case R.id.btn6:
			setValue(6);
			break;
		case R.id.btn7:
			setValue(7);
			break;
		case R.id.btn8:
			setValue(8);
			break;
		case R.id.btn9:
			setValue(9);
			break;
			
		case R.id.btn0:
			setValue(0);
			break;
		// Counter n points one past the last filled slot, so field n-1 is cleared; for example,
		// with counter 3 and passcode "12", passET2 is emptied, counter becomes 2 and passcode
		// becomes "1". At counter 1 nothing happens.
		case R.id.btnBack:
			switch (counter) {
			case 2:
				passET1.setText("");
				break;
			case 3:
				passET2.setText("");
				break;
			case 4:
				passET3.setText("");
				break;
			case 5:
				passET4.setText("");
				break;
			
			default:
				break;
			}
			
			if(counter>1)
			{
				counter--;
				if(passcode.length()>0)
				passcode=passcode.substring(0, passcode.length()-1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the screen to its starting state: four empty fields, an empty passcode and counter
	 * at 1.
	 */
	private void resetAll()
	{
		passET1.setText("");
		passET2.setText("");
		passET3.setText("");
		passET4.setText("");
		passcode="";
		counter=1;
	}

}
