/*
 * Shows a form for adding or editing one income or expense entry, which may also be a bill with a
 * reminder or a recurring schedule. onCreate reads intent extras to pick the mode: add or update,
 * income or expense, bill or template. Category, account, note and payee pickers run as child
 * activities and return through onActivityResult. The dates come from managed DatePicker dialogs,
 * and the amount comes from CalcDialogFragment through onDataPass. The save and edit handlers read
 * the shared fields (selectedDate, selectedEndDate, cycleVal, freqPos, weekDayVal, monthNum,
 * monthWeekDay) and write through ExpensoDB, either directly or through two chained AsyncTasks for
 * recurring entries. The repeat panel's views exist only after doRepeatFunction has run.
 */
package com.apps.balli.mywallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.balli.mywallet.CalcDialogFragment.OnDataPass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

@SuppressLint("NewApi")
public class AddTransaction extends FragmentActivity implements OnClickListener, OnDataPass{

	/**
	 * Passed to showDialog and switched on in onCreateDialog; the GET_*_REQUEST codes below route
	 * child-activity results in onActivityResult.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int GET_CATEGORY_REQUEST = 1;
	private static final int GET_ACC_REQUEST = 2;
	private static final int GET_NOTE_REQUEST = 3;
	private static final int GET_PAYEE_REQUEST = 4;
	private static final int END_DATE_DIALOG_ID = 6;
	private AdView mAdView;
	/**
	 * Progress dialog shared by the two recurring-insert tasks: each creates it only when it is
	 * null, and batchInsertionAsync1 dismisses it and sets it back to null.
	 */
	private ProgressDialog p;
	/**
	 * Spinner positions for the monthly "nth weekday" option; they are stored together as
	 * "monthNum,monthWeekDay" in r_week_mon_val.
	 */
	int monthNum = 0, monthWeekDay = 0;
	/**
	 * End-date parts for the end DatePicker; the month is 0-based, like Calendar.MONTH.
	 */
	int mEndDay, mEndYear, mEndMonth;
	/**
	 * -1 means no category or account was chosen, and save refuses an account of -1.
	 * selectedRemindVal is the reminder spinner position minus one. freqPos is the 1-based repeat
	 * interval. cycleVal is the repeat spinner position, where 1 shows the weekday picker and 2
	 * shows the monthly options.
	 */
	int selectedCatId = -1, selectedAccId = -1, selectedRemindVal = -1, freqPos = 1, cycleVal = 0;
	/**
	 * Seven weekday tiles, filled by showWeekdayCircle. weekDayVal holds a 0/1 flag per tile at
	 * the same index, toggled through setWeekSelection.
	 */
	TextView[] weekDayTVArr;
	int[] weekDayVal;
	String[] reminderRepeatArr, payeeNameArr, weekFullStr;
	LinearLayout addTitleBar;
	RelativeLayout editTitleBar;
	TextView dateTV, weekTV, monthTV, categoryTV, accTV, currSymbolTV, amountTV;
	TextView endDateTV, endWeekTV, endMonthTV;
	EditText payeeET, noteEditText;
	LinearLayout catLay;
	Button freqBtn;
	Spinner numberSpinner, weekSpinner, repeatSpinner, remindSpinner;
	CheckBox repeatCheck, paidCheck;
	ImageButton catlistBtn;
	String r_week_mon_val, selectedAccName;
	/**
	 * mMonth is 0-based. isPaid defaults to 1, but a bill starts at 0 until the paid box is
	 * checked.
	 */
	int dateFormatValue, mYear, mMonth, mDay, isPaid = 1;
	RadioButton simpleRadio, complexRadio;
	String selectedDate, selectedEndDate, selectedNotifyDate;
	ExpensoDB mDbHelper;
	/**
	 * repeatFlag stays true until doRepeatFunction has built the repeat panel once. isRecSave is
	 * set by showDialogForEndDateLimit and read right after it to allow a recurring save.
	 */
	boolean repeatFlag = true, isRecSave;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded and the theme is applied before super.onCreate so the chosen
		// theme takes effect for this window; later code reads GlobalConfig.settings throughout.
		GlobalConfig.settings = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		if(GlobalConfig.settings.getInt("THEME", 0) == 1){
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		super.onCreate(savedInstanceState);

		// Template launches get a plain income or expense title; other launches also tell add from
		// edit using IS_UPDATE.
		if(getIntent().getBooleanExtra("FROM_TEMP", false)){
			if(getIntent().getIntExtra("IS_INCOME", 0)==1){
				setTitle(getString(R.string.income));
			}else{
				setTitle(getString(R.string.expenses));
			}
		}else{
			if(getIntent().getIntExtra("IS_INCOME", 0)==1){
				if(getIntent().getBooleanExtra("IS_UPDATE", false)){
					setTitle(getString(R.string.edit_income));
				}else{
					setTitle(getString(R.string.add_income));
				}
			}else{
				if(getIntent().getBooleanExtra("IS_UPDATE", false)){
					setTitle(getString(R.string.edit_exp));
				}else{
					setTitle(getString(R.string.add_exp));
				}
			}
		}
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The ad layout with its AdView is used only when the pro app is not installed; mAdView
		// stays null otherwise, which the lifecycle methods check.
		if(GlobalConfig.isProInstalled(AddTransaction.this)){
			setContentView(R.layout.add_transaction);
		}else{
			setContentView(R.layout.add_transaction_ad);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		// Opened here and closed in onDestroy; onResume reopens it if onDestroy has cleared it.
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();

		// Seeds the calculator and amount field with "0"; update mode overwrites it with the
		// stored amount before amountTV is filled.
		GlobalConfig.costVal = "0";
		dateFormatValue = GlobalConfig.settings.getInt("DateFormat", 0);
		weekFullStr = getResources().getStringArray(R.array.weekFullStr);

		addTitleBar = (LinearLayout) findViewById(R.id.addTitleBar);
		editTitleBar = (RelativeLayout) findViewById(R.id.editTitleBar);
		// Loads payee names into payeeNameArr off the UI thread behind a loading dialog.
		new getAllPayeestAsync().execute("");

		// The arrays are indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
		weekDayTVArr =new TextView[7];
		weekDayVal =new int[7];

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});		

		categoryTV = (TextView) findViewById(R.id.categoryTV);
		catlistBtn = (ImageButton) findViewById(R.id.catlistBtn);
		setIconSize(catlistBtn);
		catLay = (LinearLayout) findViewById(R.id.catLay);
		// Opens the category chooser filtered by income or expense; the choice comes back under
		// GET_CATEGORY_REQUEST.
		catLay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent catIntent = new Intent(AddTransaction.this, CategoryList.class);
				catIntent.putExtra("FROM_TRANSACTION", true);
				catIntent.putExtra("SHOW_DIALOG_MODE", true);
				catIntent.putExtra("IS_INCOME", getIntent().getIntExtra("IS_INCOME", 0));
				startActivityForResult(catIntent, GET_CATEGORY_REQUEST);
			}
		});

		payeeET = (EditText) findViewById(R.id.payeeET);
		ImageButton payeelistBtn = (ImageButton) findViewById(R.id.morePayeeBtn);
		payeelistBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent payeeIntent = new Intent(AddTransaction.this, ManageNotes.class);
				payeeIntent.putExtra("SHOW_DIALOG_MODE", true);
				payeeIntent.putExtra("FROM_TRANSACTION", true);
				payeeIntent.putExtra("NOTE_PAYEE_PAYER", getIntent().getIntExtra("IS_INCOME", 0));
				startActivityForResult(payeeIntent, GET_PAYEE_REQUEST);
			}
		});

		LinearLayout acclistBtn = (LinearLayout) findViewById(R.id.acclistBtn);
		accTV = (TextView) findViewById(R.id.accountTV);
		// The account can be preset by the caller. The name falls back to the generic label, and
		// the caller's colour, when given, tints the account button with white text.
		selectedAccId = getIntent().getIntExtra("ACC_ID", -1);
		selectedAccName = getIntent().getStringExtra("ACC_NAME");
		if(selectedAccName == null){
			selectedAccName = getString(R.string.account);
		}
		accTV.setText(selectedAccName);
		if(getIntent().getStringExtra("ACC_COLOR") != null){
			acclistBtn.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("ACC_COLOR")));
			accTV.setTextColor(Color.WHITE);
		}else{
			if(GlobalConfig.settings.getInt("THEME", 0) == 1){
				acclistBtn.setBackgroundResource(R.drawable.button_selector_dark);
				accTV.setTextColor(Color.WHITE);
			}
		}
		acclistBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent accIntent = new Intent(AddTransaction.this, AccountActivity.class);
				accIntent.putExtra("FROM_TRANSACTION", true);
				accIntent.putExtra("SHOW_DIALOG_MODE", true);
				startActivityForResult(accIntent, GET_ACC_REQUEST);
			}
		});

		paidCheck = (CheckBox) findViewById(R.id.paidCheck);
		// Bills start unpaid; the paid checkbox listener keeps isPaid in step with the box
		// afterwards.
		if(getIntent().getIntExtra("isBILL", 0) == 1){
			isPaid = 0;
		}
		paidCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				if(checked){
					isPaid = 1;
				}else{
					isPaid = 0;
				}
			}
		});

		repeatCheck = (CheckBox) findViewById(R.id.repeatCheck);
		final LinearLayout repeatLay = (LinearLayout) findViewById(R.id.repeatLay);
		// The repeat panel is built lazily on the first check only; later toggles just show or
		// hide it.
		repeatCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				if(checked){
					repeatLay.setVisibility(View.VISIBLE);
					if(repeatFlag){
						doRepeatFunction(repeatLay);
					}
				}else{
					repeatLay.setVisibility(View.GONE);
				}
			}
		});

		remindSpinner = (Spinner) findViewById(R.id.remindSpinner);
		String[] reminderArr = getResources().getStringArray(R.array.show_notify_option);

		ArrayAdapter<String> typeAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, reminderArr);
		typeAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindSpinner.setAdapter(typeAdapter1);
		remindSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// The first spinner entry maps to -1 (no reminder), and position 3 maps to 2.
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				selectedRemindVal = pos-1;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Restores the stored reminder value; adding one inverts the mapping above, so -1 selects
		// position 0.
		selectedRemindVal = getIntent().getIntExtra("EXP_REMIND_VAL", -1);
		remindSpinner.setSelection(selectedRemindVal+1);

		// The start and end dates both default to today; end-date fields are only shown once the
		// repeat panel exists.
		Calendar c = Calendar.getInstance();
		mYear = mEndYear = c.get(Calendar.YEAR);	      	      	
		mMonth = mEndMonth = c.get(Calendar.MONTH);
		mDay = mEndDay = c.get(Calendar.DAY_OF_MONTH);

		dateTV = (TextView) findViewById(R.id.dateTV);
		weekTV = (TextView) findViewById(R.id.weekTV);
		monthTV = (TextView) findViewById(R.id.monthTV);
		// A non-empty LongTapDate extra replaces today as the start date.
		selectedDate = selectedEndDate = GlobalConfig.getCurrentDate();
		if(getIntent().getStringExtra("LongTapDate") != null && !getIntent().getStringExtra("LongTapDate").equals("")){
			selectedDate = getIntent().getStringExtra("LongTapDate");
		}

		setDate(false, selectedDate);

		RelativeLayout dateLay = (RelativeLayout) findViewById(R.id.dateLay);
		dateLay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		currSymbolTV = (TextView) findViewById(R.id.currSymbolTV);
		amountTV = (TextView) findViewById(R.id.amountTV);
		RelativeLayout amountLay = (RelativeLayout) findViewById(R.id.amountLay);
		// The current amount, or "0" when the field is blank, becomes the calculator's starting
		// value; the result comes back through onDataPass.
		amountLay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String val = amountTV.getText().toString().trim();
				if(val == null || val.equals("")){
					GlobalConfig.costVal = "0";
				}else{
					GlobalConfig.costVal = val;
				}
				DialogFragment dialog = CalcDialogFragment.newInstance(false);
				dialog.show(getSupportFragmentManager(), "CalcDialogFragment");
			}

		});		


		noteEditText = (EditText)findViewById(R.id.noteTV);
		ImageButton notelistBtn = (ImageButton)findViewById(R.id.moreNotesBtn); 
		notelistBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent noteIntent = new Intent(AddTransaction.this, ManageNotes.class);
				noteIntent.putExtra("SHOW_DIALOG_MODE", true);
				noteIntent.putExtra("FROM_TRANSACTION", true);
				noteIntent.putExtra("NOTE_PAYEE_PAYER", -1);
				startActivityForResult(noteIntent, GET_NOTE_REQUEST);
			}
		});

		Button deleteBtn = (Button)findViewById(R.id.deleteBtn); 
		deleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialogForDelete();
			}
		});

		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cleared on every press so a pattern left from an earlier attempt is never saved.
				r_week_mon_val = null;
				// The notification date is computed only for bills that have a reminder; otherwise
				// selectedNotifyDate keeps its previous value.
				if(getIntent().getIntExtra("isBILL", 0) == 1 && selectedRemindVal != -1){
					selectedNotifyDate = GlobalConfig.getNotifyDate(selectedRemindVal, selectedDate);
				}
				float amount = 0;
				int isRepeat = 0;
				boolean isWeekSelected = false;
				String costStr = amountTV.getText().toString().trim();
				String noteStr = noteEditText.getText().toString().trim();
				String payeeStr = payeeET.getText().toString().trim();

				if(repeatCheck != null && repeatCheck.isChecked()){
					isRepeat=1;
				}
				// Blank text leaves amount at 0, so the amount > 0 check below flags the field as
				// missing.
				if(costStr != null && !costStr.equals("")){
					amount=GlobalConfig.stringToFloat(costStr);
				}
				if(amount > 0){
					if(selectedAccId != -1){
						if(isRepeat == 1){
							// isRecSave is set synchronously before this returns. The dialog it
							// may show only informs the user and does not wait for input.
							showDialogForEndDateLimit();
							if(isRecSave){
								// Weekly: comma-separated flags for each weekday; monthly: "nth,weekday"
								if(cycleVal == 1){
									// Builds one flag per weekday; for example, Monday and
									// Wednesday selected gives "0,1,0,1,0,0,0". isWeekSelected
									// records whether any flag is 1.
									for (int i = 0; i < 7; i++) {
										if(i == 0){
											r_week_mon_val = weekDayVal[i]+"";
										}else{
											r_week_mon_val += ","+weekDayVal[i];
										}
										if(!isWeekSelected && weekDayVal[i] == 1){
											isWeekSelected = true;
										}
									}
								}else if(cycleVal == 2){
									// With the simple monthly option checked, r_week_mon_val stays
									// null.
									if(complexRadio.isChecked()){
										r_week_mon_val = monthNum+""+","+monthWeekDay;
									}
								}
								// A weekly schedule with no weekday picked is rejected with a
								// toast and nothing is written.
								if(cycleVal == 1 && !isWeekSelected){
									Toast.makeText(AddTransaction.this, getString(R.string.must_select_weekday), Toast.LENGTH_LONG).show();
								}else{
									// Writes the recurring record and then its occurrences in two
									// chained background tasks; the second task closes the screen.
									new batchInsertionAsync().execute(costStr, payeeStr, noteStr, r_week_mon_val);
								}
							}
						}else{
							// A non-recurring entry is inserted directly. The widget is refreshed
							// and the stored adCounter preference goes up by one before the screen
							// closes.
							mDbHelper.insertExpense(amount, selectedCatId, selectedAccId, payeeStr, selectedDate, getIntent().getIntExtra("IS_INCOME", 0), noteStr, isPaid, getIntent().getIntExtra("isBILL", 0), selectedRemindVal, selectedNotifyDate);
							GlobalConfig.runWidget(AddTransaction.this);
							SharedPreferences.Editor edit = GlobalConfig.settings.edit();
							edit.putInt("adCounter", (GlobalConfig.settings.getInt("adCounter", 0))+1);
							edit.commit();
							finish();
						}
					}else{
						// An account is required only when adding; the edit handler keeps whatever
						// account id it has.
						accTV.setError(getString(R.string.missing_input));
					}
				}else{
					amountTV.setError(getString(R.string.missing_input));
				}
			}
		});

		// Mirrors the save handler, but updates the row identified by the EXP_ID extra.
		Button editBtn = (Button)findViewById(R.id.editBtn); 
		editBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				r_week_mon_val = null;
				if(getIntent().getIntExtra("isBILL", 0) == 1 && selectedRemindVal != -1){
					selectedNotifyDate = GlobalConfig.getNotifyDate(selectedRemindVal, selectedDate);
				}

				float amount = 0;
				int isRepeat = 0;
				boolean isWeekSelected = false;
				String costStr = amountTV.getText().toString().trim();
				String noteStr = noteEditText.getText().toString().trim();
				String payeeStr = payeeET.getText().toString().trim();

				if(repeatCheck != null && repeatCheck.isChecked()){
					isRepeat=1;
				}
				if(costStr != null && !costStr.equals("")){
					amount=GlobalConfig.stringToFloat(costStr);
				}
				if(amount > 0){
					if(isRepeat == 1){
						showDialogForEndDateLimit();
						if(isRecSave){
							if(cycleVal == 1){
								for (int i = 0; i < 7; i++) {
									if(i == 0){
										r_week_mon_val = weekDayVal[i]+"";
									}else{
										r_week_mon_val += ","+weekDayVal[i];
									}
									if(!isWeekSelected && weekDayVal[i] == 1){
										isWeekSelected = true;
									}
								}
							}else if(cycleVal == 2){
								if(complexRadio.isChecked()){
									r_week_mon_val = monthNum+""+","+monthWeekDay;
								}
							}
							if(cycleVal == 1 && !isWeekSelected){
								Toast.makeText(AddTransaction.this, getString(R.string.must_select_weekday), Toast.LENGTH_LONG).show();
							}else{
								// The original schedule from the intent is compared below to
								// decide whether existing occurrences can simply be updated.
								String intentDate = getIntent().getStringExtra("EXP_DATE");
								String intentEndDate = getIntent().getStringExtra("EXP_END_DATE");
								int intentCycle = getIntent().getIntExtra("EXP_REPEAT_CYCLE", 0);
								int intentFreq = getIntent().getIntExtra("EXP_REPEAT_FREQ", 1);
								int intentRemindVal = getIntent().getIntExtra("EXP_REMIND_VAL", -1);
								String intentMonRecVal = getIntent().getStringExtra("R_EXP_WEEK_MON_VAL");

								// The recurring record itself is always rewritten with the new
								// values before its occurrences are touched.
								mDbHelper.update_R_Expense(getIntent().getStringExtra("EXP_ID"), amount, selectedCatId, selectedAccId, payeeStr, selectedDate, getIntent().getIntExtra("IS_INCOME", 0), noteStr, cycleVal, freqPos, selectedRemindVal, selectedEndDate, r_week_mon_val);

								// Unchanged schedule: update existing occurrences; otherwise regenerate them
								if(intentDate.equals(selectedDate) && intentEndDate.equals(selectedEndDate) && intentCycle == cycleVal && intentFreq == freqPos && intentRemindVal == selectedRemindVal && (intentMonRecVal == null ? r_week_mon_val == null : intentMonRecVal.equals(r_week_mon_val))){
									// Only the per-entry fields change, so existing occurrences
									// tied to this record id are updated in place.
									mDbHelper.batchUpdateExpenseByRecId(getIntent().getStringExtra("EXP_ID"), amount, payeeStr, selectedCatId, selectedAccId, getIntent().getIntExtra("IS_INCOME", 0), noteStr);
								}else{
									// The schedule changed, so every occurrence for this record id
									// is deleted and regenerated. The id is parsed from EXP_ID so
									// new rows stay linked to the same record.
									mDbHelper.batchDeleteExpenseByRecId(getIntent().getStringExtra("EXP_ID"));
                                    try
                                    {
                                        // Blocks the UI thread for half a second between the
                                        // delete and the reinsertion; an interrupt is only logged.
                                        Thread.sleep(500);
                                    }
                                    catch(InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
									// Weekly cycles use the weekday-flag generator; all other
									// cycles use batchInsertion, which also receives the monthly
									// nth and weekday values.
									if(cycleVal == 1){
										mDbHelper.weeklyBatchInsertion(amount, selectedCatId, selectedAccId, payeeStr, selectedDate, getIntent().getIntExtra("IS_INCOME", 0), noteStr, selectedRemindVal, selectedEndDate, Integer.parseInt(getIntent().getStringExtra("EXP_ID")), cycleVal, freqPos, r_week_mon_val);
									}else{
										mDbHelper.batchInsertion(amount, selectedCatId, selectedAccId, payeeStr, selectedDate, getIntent().getIntExtra("IS_INCOME", 0), noteStr, selectedRemindVal, selectedEndDate, Integer.parseInt(getIntent().getStringExtra("EXP_ID")), cycleVal, freqPos, r_week_mon_val, monthNum, monthWeekDay);
									}
								}
								// Reached only on a successful recurring edit; rejections above
								// leave the screen open.
								finish();
							}
						}
					}else{
						// A non-recurring edit updates the single row, including the paid state
						// and reminder, then refreshes the widget.
						mDbHelper.updateExpense(getIntent().getStringExtra("EXP_ID"), amount, selectedCatId, selectedAccId, payeeStr, selectedDate, getIntent().getIntExtra("IS_INCOME", 0), noteStr, isPaid, selectedRemindVal, selectedNotifyDate);
						GlobalConfig.runWidget(AddTransaction.this);
						finish();
					}
				}else{
					amountTV.setError(getString(R.string.missing_input));
				}
			}
		});

		// Update mode swaps title bars and fills every field from the caller's extras.
		if(getIntent().getBooleanExtra("IS_UPDATE", false)){
			editTitleBar.setVisibility(View.VISIBLE);
			addTitleBar.setVisibility(View.GONE);

			// Read back into amountTV near the end of onCreate.
			GlobalConfig.costVal = GlobalConfig.floatToString(getIntent().getFloatExtra("EXP_AMOUNT", 0));
			selectedDate = getIntent().getStringExtra("EXP_DATE");
			setDate(false, selectedDate);

			// cycleVal is set before the box is checked so the repeat panel shows the matching
			// weekday or monthly section. Both checkboxes are hidden, so a recurring entry stays
			// recurring when edited. freqBtn and repeatSpinner exist only after doRepeatFunction.
			if(getIntent().getIntExtra("EXP_IS_REPEAT", 0) == 1){
				cycleVal = getIntent().getIntExtra("EXP_REPEAT_CYCLE", 0);
				repeatCheck.setChecked(true);
				repeatCheck.setVisibility(View.GONE);
				paidCheck.setVisibility(View.GONE);
				doRepeatFunction(repeatLay);
				freqPos = getIntent().getIntExtra("EXP_REPEAT_FREQ", 1);
				freqBtn.setText(""+freqPos);
				// The spinner's listener rebuilds sections only when the position differs from
				// cycleVal, so this selection does not reset them.
				repeatSpinner.setSelection(cycleVal);

				selectedEndDate = getIntent().getStringExtra("EXP_END_DATE");
				r_week_mon_val = getIntent().getStringExtra("R_EXP_WEEK_MON_VAL");
				// The stored flags are replayed onto the tiles, which showWeekdayCircle left
				// cleared in update mode. For "0,1,0,1,0,0,0", tiles 1 and 3 are set: passing 0 to
				// setWeekSelection highlights a tile and returns 1.
				if(cycleVal ==  1 && r_week_mon_val != null){
					String val[] = r_week_mon_val.split(",");
					for (int i = 0; i < val.length; i++) {
						if(Integer.parseInt(val[i]) == 1){
							weekDayVal[i] = setWeekSelection(weekDayTVArr[i].getId(), 0);
						}
					}
				}else if(cycleVal ==  2 && r_week_mon_val != null){
					// A monthly "nth,weekday" pattern selects the complex radio, enables its
					// spinners and restores their positions.
					String val[] = r_week_mon_val.split(",");
					monthNum = Integer.parseInt(val[0]);
					monthWeekDay = Integer.parseInt(val[1]);

					numberSpinner.setClickable(true);	
					weekSpinner.setClickable(true);
					complexRadio.setChecked(true);
					simpleRadio.setChecked(false);
					numberSpinner.setSelection(monthNum);
					weekSpinner.setSelection(monthWeekDay);
				}
				// The stored end date feeds the end picker's start values; the month is converted
				// from 1-based to Calendar's 0-based form.
				mEndYear = Integer.parseInt(selectedEndDate.substring(0, 4));
				mEndMonth  = Integer.parseInt(selectedEndDate.substring(4, 6))-1;
				mEndDay = Integer.parseInt(selectedEndDate.substring(6));
				setDate(true, selectedEndDate);
			}else if(getIntent().getIntExtra("isBILL", 0) == 1){
				paidCheck.setVisibility(View.VISIBLE);
				if(getIntent().getIntExtra("isPAID", 0) == 1){
					paidCheck.setChecked(true);
				}
				if(getIntent().getIntExtra("IS_INCOME", 0)==1){
					paidCheck.setText(getString(R.string.receive));
				}
			}
			noteEditText.setText(getIntent().getStringExtra("EXP_NOTE"));
			selectedCatId = getIntent().getIntExtra("EXP_CAT_ID", -1);
			payeeET.setText(getIntent().getStringExtra("EXP_PAYEE_NAME"));
			categoryTV.setText(getIntent().getStringExtra("EXP_CAT_NAME"));
			// Category and account colours arrive as colour strings that Color.parseColor
			// understands.
			catLay.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("CAT_COLOR")));

			acclistBtn.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("ACC_COLOR")));
			accTV.setTextColor(Color.WHITE);

			// The category icon drawable is looked up by name, "caticon" followed by the icon id.
			catlistBtn.setBackgroundResource(getResources().getIdentifier("caticon"+getIntent().getIntExtra("CAT_ICON_ID", 0), "drawable", getPackageName()));
			setIconSize(catlistBtn);
		}else{
			editTitleBar.setVisibility(View.GONE);
			addTitleBar.setVisibility(View.VISIBLE);

			// In add mode the repeat option is offered only for bills.
			if(getIntent().getIntExtra("isBILL", 0) == 1){
				repeatCheck.setVisibility(View.VISIBLE);
			}
			
			// Unless launched for a specific account, the saved default account replaces the
			// intent account. Its colour is applied only when a default exists.
			if(!getIntent().getBooleanExtra("from_specific_acc", false)){
				selectedAccId = GlobalConfig.settings.getInt("DEFAULT_ACC_ID", -1);
				accTV.setText(GlobalConfig.settings.getString("DEFAULT_ACC_NAME", getString(R.string.account)));
				if(selectedAccId != -1){
					accTV.setTextColor(Color.WHITE);
					acclistBtn.setBackgroundColor(Color.parseColor(GlobalConfig.settings.getString("DEFAULT_ACC_COLOR", "#515151")));
				}
			}
			// Add mode opens the calculator at once so the amount is entered first. A restored
			// screen already has it.
			DialogFragment dialog = CalcDialogFragment.newInstance(false);
			if(savedInstanceState == null)
				dialog.show(getSupportFragmentManager(), "CalcDialogFragment");
		}
		currSymbolTV.setText(GlobalConfig.getCurrencySymbol());
		// Shows "0" in add mode, or the stored amount in edit mode.
		amountTV.setText(GlobalConfig.costVal);

		if(getIntent().getIntExtra("IS_INCOME", 0)==1){
			payeeET.setHint(getString(R.string.payer));
		}

		// Template entries carry no date, so the date row is hidden.
		if(getIntent().getBooleanExtra("FROM_TEMP", false)){
			dateLay.setVisibility(View.GONE);
		}
		
		// The dark theme recolours the fixed parts of the form; the repeat panel is recoloured in
		// doRepeatFunction.
		if(GlobalConfig.settings.getInt("THEME", 0) == 1){
			RelativeLayout listLay = (RelativeLayout) findViewById(R.id.addTransLay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			cancelBtn.setBackgroundColor(Color.BLACK);
			cancelBtn.setTextColor(Color.WHITE);
			saveBtn.setBackgroundColor(Color.BLACK);
			saveBtn.setTextColor(Color.WHITE);
			editTitleBar.setBackgroundColor(Color.BLACK);
			currSymbolTV.setTextColor(Color.WHITE);
			amountTV.setTextColor(Color.WHITE);
			dateLay.setBackgroundResource(R.drawable.button_selector_dark);
			weekTV.setTextColor(Color.WHITE);
			dateTV.setTextColor(Color.WHITE);
			monthTV.setTextColor(Color.WHITE);
			repeatCheck.setTextColor(Color.WHITE);

			TextView remindMeTxt = (TextView)findViewById(R.id.remindMeTxt);
			remindMeTxt.setTextColor(Color.WHITE);

			paidCheck.setTextColor(Color.WHITE);
			TextView edit = (TextView) findViewById(R.id.edit);
			edit.setTextColor(Color.WHITE);
			View v = (View) findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));

		}

		// The reminder row appears only for bills.
		TextView remindMeTxt = (TextView)findViewById(R.id.remindMeTxt);
		if(getIntent().getIntExtra("isBILL", 0) == 1){
			remindSpinner.setVisibility(View.VISIBLE);
			remindMeTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the repeat panel: it finds the panel's views, fills the cycle spinner and wires
	 * frequency and end-date controls. Save, edit and setDate(true, ...) depend on the fields it
	 * assigns.
	 */
	private void doRepeatFunction(LinearLayout repeatLay) {
		// Cleared first so later checks of the repeat box do not rebuild the panel.
		repeatFlag = false;
		simpleRadio = (RadioButton)findViewById(R.id.simpleRadio);
		complexRadio = (RadioButton)findViewById(R.id.complexRadio);
		numberSpinner = (Spinner) findViewById(R.id.N_spinner);
		weekSpinner = (Spinner) findViewById(R.id.weekDaySpinner);

		repeatSpinner = (Spinner) findViewById(R.id.repeatSpinner);
		reminderRepeatArr = getResources().getStringArray(R.array.recurring_reminder);

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, reminderRepeatArr);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatSpinner.setAdapter(typeAdapter);
		// Shows the section for the current cycleVal, which update mode has already set.
		showWeekdayCircle();
		showMonthRecOption();

		repeatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Re-selecting the current cycle keeps the weekday flags; a real change rebuilds
				// the sections.
				if(cycleVal != pos){
					cycleVal = pos;
					showWeekdayCircle();
					showMonthRecOption();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		freqBtn = (Button)findViewById(R.id.freqBtn); 
		freqBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Offers 50 choices with freqPos-1 checked. On OK the 0-based position is stored
				// and then incremented, so choosing position 2 sets freqPos to 3.
				new AlertDialog.Builder(AddTransaction.this)
				.setSingleChoiceItems(GlobalConfig.get50Numbers(), freqPos-1, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
						freqPos = selectedPosition;
						freqBtn.setText(GlobalConfig.get50Numbers()[selectedPosition]);
						freqPos++;
					}
				}).show();
			}
		});
		endDateTV = (TextView) findViewById(R.id.endDateTV);
		endWeekTV = (TextView) findViewById(R.id.endWeekTV);
		endMonthTV = (TextView) findViewById(R.id.endMonthTV);
		// Needs the end-date views found just above; it shows today in add mode.
		setDate(true, selectedEndDate);
		RelativeLayout endDateLay = (RelativeLayout) findViewById(R.id.endDateLay);
		endDateLay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG_ID);
			}
		});
		if(GlobalConfig.settings.getInt("THEME", 0) == 1){
			endDateLay.setBackgroundResource(R.drawable.button_selector_dark);
			endWeekTV.setTextColor(Color.WHITE);
			endDateTV.setTextColor(Color.WHITE);
			endMonthTV.setTextColor(Color.WHITE);
			repeatLay.setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * Rejects end dates too far after the start. The end date is moved back by the cycle's window
	 * and compared with the start. Comparing as integers works because the strings order by year,
	 * month, then day. If the shifted date is still later, isRecSave becomes false and a dialog
	 * explains the limit.
	 */
	private void showDialogForEndDateLimit() {
		isRecSave = true;
		String msg = getString(R.string.end_date_need_to_be);
		Calendar cal = Calendar.getInstance();
		cal.set(mEndYear, mEndMonth, mEndDay);
		// For example, with cycle 0 an end date seven months after the start moves back to one
		// month after the start, which is larger, so the save is refused. An end date five months
		// out passes.
		if(cycleVal == 0){
			cal.add(Calendar.MONTH, -6);
			msg += " < 6 "+getString(R.string.month);
		}else if(cycleVal == 1){
			cal.add(Calendar.YEAR, -4);
			msg += " < 4 "+getString(R.string.year);
		}else if(cycleVal == 2){
			cal.add(Calendar.YEAR, -10);
			msg += " < 10 "+getString(R.string.year);
		}else{
			cal.add(Calendar.YEAR, -50);
			msg += " < 50 "+getString(R.string.year);
		}
		String date = cal.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH)+1)+GlobalConfig.getDoubleDigitValue(cal.get(Calendar.DAY_OF_MONTH));
		if(Integer.parseInt(date) > Integer.parseInt(selectedDate)){
			isRecSave = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// reminderRepeatArr is filled by doRepeatFunction, which has always run when repeat is
			// checked.
			builder.setTitle(getString(R.string.rec_bills)+"-"+reminderRepeatArr[cycleVal])
			.setMessage(msg)
			.setCancelable(true)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@android.annotation.SuppressLint("NewApi")
	private void setIconSize(ImageButton img) {
		// The icon edge is 14% of the display width, using integer division; a 1080-pixel width
		// gives 151 pixels square.
		int btnWidth = GlobalConfig.getDisplayWidthPixel(AddTransaction.this)*14/100;
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(btnWidth, btnWidth);
		img.setLayoutParams(ll);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * Asks for confirmation before deleting. A recurring entry removes its record and every
	 * occurrence linked to the same id; a single entry removes one row and refreshes the widget.
	 * "No" closes the dialog without changes.
	 */
	private void showDialogForDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_confirmation))
		.setMessage(getString(R.string.make_sure_delete))
		.setCancelable(true)
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if(getIntent().getIntExtra("EXP_IS_REPEAT", 0) == 1){
					mDbHelper.delete_R_Expense(getIntent().getStringExtra("EXP_ID"));
					mDbHelper.batchDeleteExpenseByRecId(getIntent().getStringExtra("EXP_ID"));
				}else{
					mDbHelper.deleteExpense(getIntent().getStringExtra("EXP_ID"));
					GlobalConfig.runWidget(AddTransaction.this);
				}
				finish();
			}
		})
		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}	

	/**
	 * Managed dialogs are created once per id and reused, so later openings start from the
	 * picker's own last state.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this,
					mDateSetListener,
					mYear, mMonth, mDay);
		case END_DATE_DIALOG_ID:
			return new DatePickerDialog(this,
					mEndDateSetListener,
					mEndYear, mEndMonth, mEndDay);
		}
		return null;
	}

	/**
	 * Rebuilds selectedDate from the picked parts, converting the 0-based month back to 1-based
	 * before formatting.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			selectedDate = mYear+GlobalConfig.getDoubleDigitValue(mMonth+1)+GlobalConfig.getDoubleDigitValue(mDay);
			setDate(false, selectedDate);
		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			mEndYear = year;
			mEndMonth = monthOfYear;
			mEndDay = dayOfMonth;
			selectedEndDate = mEndYear+GlobalConfig.getDoubleDigitValue(mEndMonth+1)+GlobalConfig.getDoubleDigitValue(mEndDay);
			setDate(true, selectedEndDate);
		}
	};

	/**
	 * Parses year, month and day from the date string and shows the day, the weekday name and the
	 * formatted month. DAY_OF_WEEK runs from 1 to 7, so subtracting one indexes weekFullStr from
	 * 0. The end-date branch needs the views found in doRepeatFunction.
	 */
	private void setDate(boolean isEndDate, String date) {
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6))-1, Integer.parseInt(date.substring(6)));
		// The date dialogs open on the date shown.
		if(isEndDate){
			mEndYear = c.get(Calendar.YEAR);
			mEndMonth = c.get(Calendar.MONTH);
			mEndDay = c.get(Calendar.DAY_OF_MONTH);
			endDateTV.setText(date.substring(6));
			endWeekTV.setText(weekFullStr[c.get(Calendar.DAY_OF_WEEK)-1]);
			endMonthTV.setText(GlobalConfig.getFormattedMonth(this, date.substring(0, 6), true));
		}else{
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			dateTV.setText(date.substring(6));
			weekTV.setText(weekFullStr[c.get(Calendar.DAY_OF_WEEK)-1]);
			monthTV.setText(GlobalConfig.getFormattedMonth(this, date.substring(0, 6), true));
		}
	}

	/**
	 * Only RESULT_OK changes the form; a cancelled picker keeps the previous selection. The note
	 * and payee pickers both return their text under NOTES.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_CATEGORY_REQUEST:
			if (resultCode == RESULT_OK) {
				selectedCatId = data.getIntExtra("CAT_ID", -1);
				categoryTV.setText(data.getStringExtra("CAT_NAME"));
				catLay.setBackgroundColor(Color.parseColor(data.getStringExtra("CAT_COLOR")));
				catlistBtn.setBackgroundResource(getResources().getIdentifier("caticon"+data.getIntExtra("CAT_ICON_ID", 0), "drawable", getPackageName()));
				setIconSize(catlistBtn);
			}
			break;

		case GET_ACC_REQUEST:
			if (resultCode == RESULT_OK) {
				selectedAccId = data.getIntExtra("ACC_ID", -1);
				accTV.setText(data.getStringExtra("ACC_NAME"));
				accTV.setTextColor(Color.WHITE);

				LinearLayout acclistBtn = (LinearLayout) findViewById(R.id.acclistBtn);
				acclistBtn.setBackgroundColor(Color.parseColor(data.getStringExtra("ACC_COLOR")));
			}
			break;
		case GET_NOTE_REQUEST:
			if (resultCode == RESULT_OK) {
				noteEditText.setText(data.getStringExtra("NOTES"));
			}
			break;
		case GET_PAYEE_REQUEST:
			if (resultCode == RESULT_OK) {
				payeeET.setText(data.getStringExtra("NOTES"));
			}
			break;
		}
	}

	/**
	 * Runs on a background thread and copies the first column of each payee row. If no rows come
	 * back, it stores a one-element array so payeeNameArr is not null afterwards.
	 */
	private void getAllPayeesFromDB(){
		Cursor cursor = mDbHelper.fetchAllPayeesName(getIntent().getIntExtra("IS_INCOME", 0));
		int i=0;
		if(cursor != null && cursor.getCount()>0){
			payeeNameArr = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				payeeNameArr[i] = cursor.getString(0);
				i++;
			}
		}
		if(payeeNameArr == null){
			payeeNameArr = new String[1];
			payeeNameArr[0] = "";
		}
		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * Reopens the database when it was released and resumes the ad if one exists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		if(mDbHelper == null){
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
	}

	/**
	 * The ad is destroyed before super.onDestroy and the database closed after it; the helper is
	 * set to null so onResume can tell it was released.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
		if(mDbHelper != null){
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * The activity is the click listener only for the weekday tiles registered in
	 * showWeekdayCircle.
	 */
	public void onClick(View v) {
		weekSwitch(v.getId());
	}

	/**
	 * Matches the tile id to its index and flips that day's flag.
	 */
	private void weekSwitch(int id){
		switch(id){
		case R.id.weekday0:
			weekDayVal[0] = setWeekSelection(id, weekDayVal[0]);
			break;
		case R.id.weekday1:
			weekDayVal[1] = setWeekSelection(id, weekDayVal[1]);  
			break;
		case R.id.weekday2:
			weekDayVal[2] = setWeekSelection(id, weekDayVal[2]);  
			break;
		case R.id.weekday3:
			weekDayVal[3] = setWeekSelection(id, weekDayVal[3]);  
			break;
		case R.id.weekday4:
			weekDayVal[4] = setWeekSelection(id, weekDayVal[4]);  
			break;
		case R.id.weekday5:
			weekDayVal[5] = setWeekSelection(id, weekDayVal[5]);  
			break;
		case R.id.weekday6:
			weekDayVal[6] = setWeekSelection(id, weekDayVal[6]);  
			break;
		}
	}

	/**
	 * Toggles a tile. A 0 draws it selected and returns 1; anything else draws the theme's
	 * unselected style and returns 0. Passing 1 therefore forces a clear, and passing 0 forces a
	 * select.
	 */
	private int setWeekSelection(int id, int whichSelected){
		TextView tv = (TextView)findViewById(id);
		if(whichSelected == 0){
			tv.setBackgroundResource(R.drawable.week_selected);
			tv.setTextColor(Color.WHITE);
			whichSelected = 1;
		}else{
			if(GlobalConfig.settings.getInt("THEME", 0) == 1){
				tv.setBackgroundResource(R.drawable.week_normal_dark);
				tv.setTextColor(Color.WHITE);
			}else{
				tv.setBackgroundResource(R.drawable.week_normal);
				tv.setTextColor(Color.DKGRAY);
			}
			whichSelected = 0;
		}
		return whichSelected;
	}

	/**
	 * For the weekly cycle it binds all seven tiles and clears every flag. In add mode it then
	 * preselects today: a DAY_OF_WEEK of 2 selects index 1.
	 */
	private void showWeekdayCircle(){
		LinearLayout weekDayLay = (LinearLayout) findViewById(R.id.weekdayLay);
		if(cycleVal == 1){
			weekDayLay.setVisibility(View.VISIBLE);
			String[] weekArr = getResources().getStringArray(R.array.weekStr);
			for(int i=0; i<weekDayTVArr.length; i++){
				int id = getResources().getIdentifier("weekday"+i, "id", getPackageName());
				weekDayTVArr[i] = (TextView)findViewById(id);
				weekDayTVArr[i].setOnClickListener(this);
				weekDayTVArr[i].setText(weekArr[i]);
				weekDayVal[i] = setWeekSelection(id, 1);
			}
			if(!getIntent().getBooleanExtra("IS_UPDATE", false)){
				weekSwitch(weekDayTVArr[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1].getId());
			}
		}else{
			weekDayLay.setVisibility(View.GONE);
		}
	}

	/**
	 * For the monthly cycle it wires the two radios by hand, enabling the nth and weekday spinners
	 * only for the complex option, and fills both spinners.
	 */
	private void showMonthRecOption(){
		LinearLayout monRecLay = (LinearLayout) findViewById(R.id.monRecOption);
		if(cycleVal == 2){
			monRecLay.setVisibility(View.VISIBLE);
			simpleRadio.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					simpleRadio.setChecked(true);
					complexRadio.setChecked(false);
					numberSpinner.setClickable(false);	
					weekSpinner.setClickable(false);
				}
			});
			complexRadio.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					complexRadio.setChecked(true);
					simpleRadio.setChecked(false);
					numberSpinner.setClickable(true);	
					weekSpinner.setClickable(true);
				}
			});
			String[] nArr = getResources().getStringArray(R.array.number);
			ArrayAdapter<String> typeAdapter1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, nArr);
			typeAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			numberSpinner.setAdapter(typeAdapter1);
			// The selected position is stored as monthNum and read when saving and when generating
			// monthly occurrences.
			numberSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					if(monthNum != pos){
						monthNum = pos;
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			String[] weekArr = getResources().getStringArray(R.array.weekFullStr);
			ArrayAdapter<String> typeAdapter2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, weekArr);
			typeAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			weekSpinner.setAdapter(typeAdapter2);
			weekSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					monthWeekDay = pos;
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}else{
			monRecLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Pauses the ad before the activity pauses; mAdView is null in the pro layout.
	 */
	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	/**
	 * Receives the calculator result. Null or empty results are ignored, and the currency symbol
	 * is refreshed with the amount.
	 */
	@Override
	public void onDataPass(String data) {
		if(data != null && data.length() > 0 && amountTV!=null && currSymbolTV!=null){
			currSymbolTV.setText(GlobalConfig.getCurrencySymbol());
			amountTV.setText(data);
		}
	}

	/**
	 * First stage of a recurring save: inserts the recurring record on a background thread, then
	 * hands its id to the second stage. id stays -1 if the insert throws.
	 */
	class batchInsertionAsync extends AsyncTask<String, String, String> { 
		long id = -1;
		String amount = "", payeeStr = "", noteStr = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// Shows a progress dialog only if none is up; the second stage reuses it.
			if (p == null) {
				p = ProgressDialog.show(AddTransaction.this, "", "....",
						true);
				p.setCancelable(true);
			}
		}
		@Override
		protected String doInBackground(String... aurl) {
			try {
				amount = aurl[0];
				payeeStr = aurl[1];
				noteStr = aurl[2];
				id = mDbHelper.insert_R_Expense(GlobalConfig.stringToFloat(amount), selectedCatId, selectedAccId, payeeStr, selectedDate, getIntent().getIntExtra("IS_INCOME", 0), noteStr, aurl[3], cycleVal, freqPos, selectedRemindVal, selectedEndDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String unused) {
			// Passes the record id plus the entry values, all as strings, to the occurrence
			// generator.
			new batchInsertionAsync1().execute(id+"", amount, payeeStr, noteStr);
		}
	}


	/**
	 * Second stage: generates the occurrences linked to the record id in aurl[0]. It reads the
	 * schedule fields (cycleVal, freqPos, r_week_mon_val, monthNum, monthWeekDay) as they are when
	 * it runs.
	 */
	class batchInsertionAsync1 extends AsyncTask<String, String, String> { 

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			if (p == null) {
				p = ProgressDialog.show(AddTransaction.this, "", "....",
						true);
				p.setCancelable(true);
			}
		}
		@Override
		protected String doInBackground(String... aurl) {
			try {
				if(cycleVal == 1){
					mDbHelper.weeklyBatchInsertion(GlobalConfig.stringToFloat(aurl[1]), selectedCatId, selectedAccId, aurl[2], selectedDate, getIntent().getIntExtra("IS_INCOME", 0), aurl[3], selectedRemindVal, selectedEndDate, Integer.parseInt(aurl[0]), cycleVal, freqPos, r_week_mon_val);
				}else{
					mDbHelper.batchInsertion(GlobalConfig.stringToFloat(aurl[1]), selectedCatId, selectedAccId, aurl[2], selectedDate, getIntent().getIntExtra("IS_INCOME", 0), aurl[3], selectedRemindVal, selectedEndDate, Integer.parseInt(aurl[0]), cycleVal, freqPos, r_week_mon_val, monthNum, monthWeekDay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String unused) {
			// Dismissal errors are swallowed. The finally block always clears the shared dialog
			// and closes the screen.
			try {
				if (p != null && p.isShowing()) {
					p.dismiss();
				}
			} catch (IllegalArgumentException e) {
			}catch (Exception e) {
			} finally {
				p = null;
				finish();
			}
		}
	}

	/**
	 * Loads payee names behind its own progress dialog, which hides the outer p inside this class.
	 */
	class getAllPayeestAsync extends AsyncTask<String, String, String> { 
		private ProgressDialog p;
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			p = ProgressDialog.show(AddTransaction.this, "", getString(R.string.loading)+"....", true);
			p.setCancelable(true);
		}
		@Override
		protected String doInBackground(String... aurl) {
			try {
				getAllPayeesFromDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String unused) {
			if (p != null && p.isShowing()) {
				p.dismiss();
			}
		}
	}
}
