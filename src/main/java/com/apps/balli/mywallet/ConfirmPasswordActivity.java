/*
 * Second step of passcode setup: the user re-enters four digits on an on-screen keypad. Each key
 * press goes through onClick to setValue, which fills the next field and appends the digit. The
 * counter and confirmPasscode fields carry the position and digits between presses, and back
 * undoes the last one. On the fourth digit, the entry is compared with the PASSCODE extra; a match
 * is saved to preferences and the screen closes, while a mismatch reopens PasswordActivity flagged
 * with PASSCODE_MISMATCH.
 */
package com.apps.balli.mywallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConfirmPasswordActivity extends FragmentActivity implements OnClickListener {

	EditText passET1, passET2, passET3, passET4;
	/**
	 * One-based position of the next digit; 5 means all four have been entered.
	 */
	int counter = 1;
	/**
	 * Holds the digits typed so far, in order.
	 */
	String confirmPasscode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalConfig.settings = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		
		// Only the dark theme is applied; otherwise the activity's declared theme stays.
		if(GlobalConfig.settings.getInt("THEME", 0) == 1)
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.password_setup);
		
		TextView titleTV = (TextView)findViewById(R.id.titleTV);
		titleTV.setText(getString(R.string.confirm_passcode));
		
		passET1 = (EditText)findViewById(R.id.pass1);
		passET2 = (EditText)findViewById(R.id.pass2);
		passET3 = (EditText)findViewById(R.id.pass3);
		passET4 = (EditText)findViewById(R.id.pass4);
		
		Button btn1 = (Button)findViewById(R.id.btn1);
		Button btn2 = (Button)findViewById(R.id.btn2);
		Button btn3 = (Button)findViewById(R.id.btn3);
		Button btn4 = (Button)findViewById(R.id.btn4);
		Button btn5 = (Button)findViewById(R.id.btn5);
		Button btn6 = (Button)findViewById(R.id.btn6);
		Button btn7 = (Button)findViewById(R.id.btn7);
		Button btn8 = (Button)findViewById(R.id.btn8);
		Button btn9 = (Button)findViewById(R.id.btn9);
		Button btn0 = (Button)findViewById(R.id.btn0);
		
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		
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
		
		if(GlobalConfig.settings.getInt("THEME", 0) == 1) {
			LinearLayout passLay = (LinearLayout) findViewById(R.id.passwordLay);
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
			
			Button btnNone = (Button) findViewById(R.id.btnNone);
			btnNone.setBackgroundResource(R.drawable.passcode_button);
		}

	}
	
	/**
	 * E.g. pressing 3, 1, 4, 1 fills the four fields, leaves counter at 5 and confirmPasscode at
	 * "3141", which triggers the comparison.
	 */
	private void setValue(int val) {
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
		}
		
		// Once counter is 5, further presses neither fill a field nor add a digit.
		if(counter < 5) {
			counter++;
			confirmPasscode = confirmPasscode+val;
			
			if(counter==5) {
				// A missing PASSCODE extra gives null, which never equals the entry, so it takes
				// the mismatch path.
				if(confirmPasscode.equals(getIntent().getStringExtra("PASSCODE"))) {
					SharedPreferences.Editor edit = GlobalConfig.settings.edit();
					edit.putString("PASSCODE", confirmPasscode);
					// commit writes synchronously, so the passcode is stored before the activity
					// finishes.
					edit.commit();
					
					finish();
				} else {
					
					Intent passwordIntent = new Intent(this, PasswordActivity.class);
					passwordIntent.putExtra("PASSCODE_MISMATCH" ,true);
					startActivity(passwordIntent);
					
					finish();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn0:
			setValue(0);
			break;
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
		// The last filled field is at counter - 1, e.g. counter 3 clears the second field; at
		// counter 1 nothing is cleared.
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
			}
			if(counter>1) {
				counter--;
				// The length check keeps substring from being called on an empty string.
				if(confirmPasscode.length()>0)
					confirmPasscode = confirmPasscode.substring(0, confirmPasscode.length()-1);
			}
			
			break;
		}
	}

}
