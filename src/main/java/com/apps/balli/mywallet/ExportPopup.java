/*
 * Lets the user pick one account and a date range, then writes that account's records in the range
 * to a CSV file on external storage and offers the file as a mail attachment through a chooser.
 * onCreate loads the accounts into parallel id and name arrays, and then showExportPopup wires up
 * the spinners and buttons. The spinner listeners and date-picker callbacks keep startDate,
 * endDate and the selected account in fields. The ExportFileAs task later reads those fields on a
 * worker thread, builds the file name, writes the rows, hands the file to sendEmail and finishes
 * the activity.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

public class ExportPopup extends Activity {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; each id picks which listener and
	 * which stored date the picker gets.
	 */
	private static final int FROM_DATE_DIALOG_ID = 1;
	private static final int TO_DATE_DIALOG_ID = 2;
    ExpensoDB mDbHelper;
    int[] accIdArr;
    String[] accNameArr;
	TextView fromDate, toDate;
	/**
	 * Picker values in Calendar form: the month is zero-based, so one is added before formatting
	 * into startDate or endDate.
	 */
	int mFromYear, mFromMonth, mFromDate, mToYear, mToMonth, mToDate;
	/**
	 * Range bounds as digit strings of year, month and day joined, or a month prefix plus 01 and
	 * 31; both are empty when All is chosen. The picker callbacks parse them with Integer.parseInt
	 * to compare them.
	 */
	private String startDate, endDate;
	/**
	 * Stays -1 until a spinner selection or the intent's ACC_ID sets it; it is passed unchanged to
	 * fetchAllRecordsByAcc.
	 */
	int selectedAccId = -1;
	/**
	 * selectedAccSpinnerPos indexes accNameArr and selectedDateSpinnerPos indexes
	 * getDateSpinnerArr when getCsvFileTitle builds the name.
	 */
	int selectedAccSpinnerPos, selectedDateSpinnerPos;
	int dateFormatValue;
	
    @Override
    public void onCreate(Bundle icicle) {
        // The preferences are read before super.onCreate so the theme can be set before any view
        // is created.
        GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);

        if(GlobalConfig.settings.getInt("THEME",0)==1)
        	super.setTheme(android.R.style.Theme_Holo_NoActionBar);

        super.onCreate(icicle);

        // The platform requires requestWindowFeature to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.export_popup);

        mDbHelper = new ExpensoDB(this);
		mDbHelper.open();
		
		dateFormatValue = GlobalConfig.settings.getInt("DateFormat", 0);
		
        // Accounts load before showExportPopup because the account spinner and the Export check
        // both read accNameArr.
        getAllAccountsFromDB();
        showExportPopup();	
    }
    
    private void showExportPopup(){
    	
    	RelativeLayout mExportLay = null;
    	final RelativeLayout mFromLay, mToLay;
    	Button mExport, mCancel;
    	
    	final LinearLayout mLayout;
    	final Spinner mDateSpinner;
    	final Spinner mAccSpinner;
    	
    	mFromLay = (RelativeLayout) findViewById(R.id.fromlay);
    	mToLay = (RelativeLayout) findViewById(R.id.tolay);
		fromDate = (TextView) findViewById(R.id.fromDate);	
		toDate = (TextView) findViewById(R.id.toDate);	
		mExport = (Button)findViewById(R.id.export);
		mCancel = (Button)findViewById(R.id.cancel);
		mDateSpinner = (Spinner)findViewById(R.id.date_spinner);
		mAccSpinner = (Spinner)findViewById(R.id.acc_spinner);
		mLayout = (LinearLayout) findViewById(R.id.lay);
		mExportLay = (RelativeLayout) findViewById(R.id.exportLay);
		
		if(GlobalConfig.settings.getInt("THEME",0)==1) {
			mExportLay.setBackgroundColor(Color.parseColor("#333333"));
			mDateSpinner.setBackgroundResource(R.drawable.button_selector_dark);
			mAccSpinner.setBackgroundResource(R.drawable.button_selector_dark);
			mFromLay.setBackgroundResource(R.drawable.button_selector_dark);
			mToLay.setBackgroundResource(R.drawable.button_selector_dark);
		}
		
		// Tapping either date row opens the matching picker through the managed-dialog ids.
		mFromLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog(FROM_DATE_DIALOG_ID);
			}
		});
		
		mToLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog(TO_DATE_DIALOG_ID);
			}
		});
			
			
    	//export button action
    	mExport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // accNameArr stays null when the database returned no accounts, so this blocks an
				 // export that getCsvFileTitle could not name.
				 if (accNameArr==null ||  accNameArr.length==0) {
		        	 Toast.makeText(ExportPopup.this, getString(R.string.select_acc), Toast.LENGTH_SHORT).show();

		         } else {
		        	 // ExportFileAs ignores the string argument and reads the activity's fields
		        	 // instead.
		        	 new ExportFileAs().execute("");
				}
			}
		});
    	
    	//cancel button popup action
    	mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		}); 
    	
    	// Stays -1 when there are no accounts; in that case the account spinner gets no adapter.
    	int spinnerPosition = -1;
    	if(accNameArr!=null && accNameArr.length>0){
    		
        	ArrayAdapter<String> accAdapter = new ArrayAdapter(this,  android.R.layout.simple_spinner_item, accNameArr);
            accAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mAccSpinner.setAdapter(accAdapter);
            
            //spinner item selection
            mAccSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

    			public void onItemSelected(AdapterView<?> parent, View view,
    					int pos, long id) {
    				// accIdArr and accNameArr are filled together in getAllAccountsFromDB, so a
    				// spinner position maps straight to the matching id.
    				selectedAccId = accIdArr[pos];
    				selectedAccSpinnerPos = pos;
    			}

    			public void onNothingSelected(AdapterView<?> parent) {
    			}
    		});
			
    		// Preselect the account passed in the intent; getPosition returns -1 when the name is
    		// not in the list, and then the first account is selected.
    		spinnerPosition = accAdapter.getPosition(getIntent().getStringExtra("ACC_NAME"));

    		//set the default according to value
    		mAccSpinner.setSelection(Math.max(spinnerPosition, 0));	
    		// The intent's id is written after setSelection, and the item listener also writes
    		// selectedAccId whenever it reports a selection, so whichever runs last decides the
    		// exported account. With no ACC_ID extra, this sets -1.
    		selectedAccId = getIntent().getIntExtra("ACC_ID", -1);
    	}
    	
    	// The order of the labels must match the cases in the listener below, and
    	// selectedDateSpinnerPos reuses these positions to pick the label for the file name.
    	ArrayAdapter<String> dateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getDateSpinnerArr());
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDateSpinner.setAdapter(dateAdapter);
        
        //spinner item selection
        mDateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				switch (pos) {
				case 0: //Current Month
					selectedDateSpinnerPos = 0;
					// Appending 01 and 31 to the month prefix gives bounds that no day of that
					// month falls outside, whatever the month's length.
					startDate = "" + GlobalConfig.getCurrentMonth()+"01";
					endDate = "" + GlobalConfig.getCurrentMonth()+"31";
					mLayout.setVisibility(View.GONE);
					break;
				case 1: //Previous Month
					selectedDateSpinnerPos = 1;
					startDate = ("" + getPreMonth())+"01";
					endDate = ("" + getPreMonth()) + "31";
					mLayout.setVisibility(View.GONE);
					break;
				case 2: //All
					selectedDateSpinnerPos = 2;
					// Empty bounds stand for the whole history.
					startDate = "";
					endDate = "";
					mLayout.setVisibility(View.GONE);
					break;
				case 3: //Custom Date
					selectedDateSpinnerPos = 3;
					// The custom range starts at one month back and ends today, and the picker
					// rows become visible.
					setDefaultDate();
					mLayout.setVisibility(View.VISIBLE);
					break;	
				default:
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

    }
    
    private void setDefaultDate() {
		// get the current date
    	Calendar c = Calendar.getInstance();
		mToYear = c.get(Calendar.YEAR);
		mToMonth = c.get(Calendar.MONTH);
		mToDate = c.get(Calendar.DAY_OF_MONTH);
    	// Calendar.add clamps the day when the earlier month is shorter and rolls the year back in
    	// January; day 31 in a month that follows a 30-day month becomes day 30.
    	c.add(Calendar.MONTH, (-1));
		mFromYear = c.get(Calendar.YEAR);
		mFromMonth = c.get(Calendar.MONTH);
		mFromDate = c.get(Calendar.DAY_OF_MONTH);
		
		// The month index is zero-based, so index 2 becomes 03 before joining; the strings feed
		// both the labels and the query.
		startDate = "" + mFromYear + GlobalConfig.getDoubleDigitValue(mFromMonth + 1)+ GlobalConfig.getDoubleDigitValue(mFromDate);
		endDate = "" + mToYear + GlobalConfig.getDoubleDigitValue(mToMonth + 1)+ GlobalConfig.getDoubleDigitValue(mToDate);
		
		//display the current date	
		fromDate.setText(GlobalConfig.getSelectedDateFormat(this, startDate, dateFormatValue));
		toDate.setText(GlobalConfig.getSelectedDateFormat(this, endDate, dateFormatValue));
    }
    
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			// The picked date is turned into the same digit form as endDate so the two compare as
			// integers. Because year, month and day each have a fixed width, a larger number is a
			// later date.
			int checkStartDate = Integer.parseInt(""
					+ year
					+ GlobalConfig.getDoubleDigitValue(monthOfYear + 1)
					+ GlobalConfig.getDoubleDigitValue(dayOfMonth));
			
			// A start after the current end is ignored without notice, which keeps startDate no
			// later than endDate.
			if(checkStartDate<=Integer.parseInt(endDate)) {
				
				mFromYear = year;
				mFromMonth = monthOfYear;
				mFromDate = dayOfMonth;
				
				startDate = "" + mFromYear
						+ GlobalConfig.getDoubleDigitValue(mFromMonth + 1)
						+ GlobalConfig.getDoubleDigitValue(mFromDate);
				fromDate.setText(GlobalConfig.getSelectedDateFormat(ExportPopup.this, startDate, dateFormatValue));
			}	
		}
	};

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			int checkEndDate = Integer.parseInt(""
					+ year
					+ GlobalConfig.getDoubleDigitValue(monthOfYear + 1)
					+ GlobalConfig.getDoubleDigitValue(dayOfMonth));
			
			// Mirrors the start check: an end before startDate leaves the previous end in place.
			if(checkEndDate>=Integer.parseInt(startDate)) {
				
				mToYear = year;
				mToMonth = monthOfYear;
				mToDate = dayOfMonth;
				
				endDate = "" + mToYear
						+ GlobalConfig.getDoubleDigitValue(mToMonth + 1)
						+ GlobalConfig.getDoubleDigitValue(mToDate);
				toDate.setText(GlobalConfig.getSelectedDateFormat(ExportPopup.this, endDate, dateFormatValue));
			}
		}
	};

	/**
	 * showDialog calls this the first time an id is shown and reuses that dialog afterwards; the
	 * picker opens at the stored date for its side.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dia = null;
		switch (id) {
		case FROM_DATE_DIALOG_ID:
			dia = new DatePickerDialog(this, mFromDateSetListener, mFromYear,
					mFromMonth, mFromDate);
			break;
		case TO_DATE_DIALOG_ID:
			dia = new DatePickerDialog(this, mToDateSetListener, mToYear,
					mToMonth, mToDate);
			break;
		default:
			break;
		}
		return dia;
	}

   /**
    * Generates the file title for CSV
    */
   private String getCsvFileTitle() {
       String[] dateArr = getDateSpinnerArr();
       String csvFileName = ""
           + accNameArr[selectedAccSpinnerPos] + "_"
           + dateArr[selectedDateSpinnerPos] + ".csv";
       
       // Slashes, dashes and spaces become underscores and commas are dropped, in that order:
       // "Home, Joint_All.csv" turns into "Home,_Joint_All.csv" and then "Home_Joint_All.csv".
       if (csvFileName.contains("/"))
           csvFileName = csvFileName.replaceAll("/", "_");
       if (csvFileName.contains("-"))
           csvFileName = csvFileName.replaceAll("-", "_");
     if(csvFileName.contains(" "))
  	   csvFileName = csvFileName.replaceAll(" ", "_");
       if (csvFileName.contains(","))
           csvFileName = csvFileName.replaceAll(",", "");

       return csvFileName;
   }

    //export DB to CSV sheet
     private void exportDBToCSV(String csvFileName) throws IOException {
    	 
        if(GlobalConfig.isExternalStorageReady()) {
        	
        	// The path joins GlobalConfig's ROOT, DIRECTORY and EXPORT with the name; FileWriter
        	// truncates an existing file of the same name.
        	String fileStr = "" + GlobalConfig.ROOT + "/" + GlobalConfig.DIRECTORY + "/" + GlobalConfig.EXPORT + "/" + csvFileName; 	
        	CSVWriter csvWrite = null;
        	try {
        		// If the file cannot be opened, for instance when the export folder does not
        		// exist, the method returns without writing or mailing, and the task still
        		// finishes the activity.
        		csvWrite = new CSVWriter(new FileWriter(fileStr), getCsvSeparator());
			} catch (IOException e) {
				return;
			}

            try {
                
        		File file = null;
        		file = new File(fileStr) ;

        		// The FileWriter above has already created the file, so this check passes whenever
        		// the writer opened.
        		if(file.exists()){
        			
        			Cursor mDbCursor = mDbHelper.fetchAllRecordsByAcc(selectedAccId, startDate, endDate);
        			if(mDbCursor!=null && mDbCursor.getCount()>0){
        				   	
        				Resources res = getResources();
                		// The header is written only when the cursor has rows; with no records the
                		// file stays empty but is still closed and offered for mailing.
                		String CSVColName[] = {       		
                				res.getString(R.string.date),
            					res.getString(R.string.payee) + "/" + res.getString(R.string.payer),
            					res.getString(R.string.category),
            					res.getString(R.string.notes),
            					res.getString(R.string.expenses),
            					res.getString(R.string.income)  
                				};
                		csvWrite.writeNext(CSVColName);
		
                		while (mDbCursor.moveToNext()) {
                			   // Six cells match the six header columns; the amount lands in one
                			   // of the last two and the other stays null.
                			   String arrValues[] = new String[6];
                			   String tempStr = mDbCursor.getString(mDbCursor.getColumnIndexOrThrow("exp_date"));
                			   tempStr = GlobalConfig.getSelectedDateFormat(this, tempStr, dateFormatValue);
                			  			   
                			   arrValues[0] = tempStr;
                			   arrValues[1] = mDbCursor.getString(mDbCursor.getColumnIndexOrThrow("exp_payee_name"));

        					   String catName = mDbCursor.getString(
		                            mDbCursor.getColumnIndexOrThrow("category_name"));
 		                 	   // A null category name is written as the localized uncategorized
 		                 	   // label.
 		                 	   if(catName==null){
 		                 		  catName = getString(R.string.uncategorized);
 		                 	   }
        					   arrValues[2] = catName;
        					   arrValues[3] = mDbCursor.getString(mDbCursor.getColumnIndexOrThrow("exp_note"));
        					  
                			   // An exp_is_debit of 0 puts the amount under Expenses and any other
                			   // value under Income; string concatenation formats the float with
                			   // Java's fixed rules, not the locale's.
                			   if (mDbCursor.getInt(mDbCursor.getColumnIndexOrThrow("exp_is_debit"))==0) {
                				   arrValues[4] = "" + mDbCursor.getFloat(mDbCursor.getColumnIndexOrThrow("exp_amount"));
                				   
                			   } else {
                				   arrValues[5] = "" + mDbCursor.getFloat(mDbCursor.getColumnIndexOrThrow("exp_amount"));
                				   
                			   }
                			   csvWrite.writeNext(arrValues);
                		}
        			}
        			if(mDbCursor!=null)
        				mDbCursor.close();
        		}
        		// Closing flushes the rows to the file before it is handed to the mail app.
        		csvWrite.close();
        		sendEmail(file);
        		
            } catch (IOException e) {
            }
        }
        else
            // ExportFileAs runs this on its worker thread, where no Toast can be made.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ExportPopup.this, getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
                }
            });
     }
     
     private void sendEmail(File file) {
     	// ACTION_SEND leaves the recipient for the user to fill in and, unlike a mailto compose
     	// intent, hands the mail app the attachment.
     	Intent emailIntent = new Intent(Intent.ACTION_SEND);
     	emailIntent.setType("text/csv");
         
         // The subject holds the app name and the file's full path, since a File's string form is
         // its path.
         emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + file);
         // the attachment
         emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(file));
        
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
         
     }

	 @Override
     protected void onDestroy() {
         super.onDestroy();
         // The helper opened in onCreate is closed here; ExportFileAs also uses it on its worker
         // thread before calling finish.
         if(mDbHelper!=null)
        	 mDbHelper.close();
     }
	 
	
	/**
	 * Runs the export off the UI thread. onPreExecute shows an indeterminate progress dialog,
	 * doInBackground names and writes the file, and onPostExecute dismisses the dialog and closes
	 * the popup.
	 */
	class ExportFileAs extends AsyncTask<String, String, String> {
   
	private ProgressDialog p;
	String csvFileName;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			p = ProgressDialog.show(ExportPopup.this, "", getString(R.string.loading) + "....", true);
			// Cancelling only dismisses the dialog; nothing here stops the task.
			p.setCancelable(true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// Exceptions from naming or writing are printed and swallowed, so onPostExecute
				// still runs with a null result.
				csvFileName = getCsvFileTitle();
				// exportDBToCSV runs on this task's background thread; its Toast is posted to the
				// UI thread.
				exportDBToCSV(csvFileName);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (p != null && p.isShowing()) {
				p.dismiss();
				p = null;
			}
			// The activity finishes after every export attempt, whether or not a file was written.
			finish();
		}
   }
	

	/**
	 * The labels are rebuilt on each call, so they reflect the month at that moment;
	 * getCsvFileTitle calls this again rather than reading the adapter.
	 */
	private String[] getDateSpinnerArr() {			
		return new String[] {
				GlobalConfig.getFormattedMonth(this, GlobalConfig.getCurrentMonth(), true),
				GlobalConfig.getFormattedMonth(this, getPreMonth(), true),
				getResources().getString(R.string.all),
				getResources().getString(R.string.custom_date_range)
				};
	}
	
	/**
	 * Returns the year followed by the two-digit month of the previous month; in January the year
	 * drops by one and the month is 12.
	 */
	private String getPreMonth(){
		// get the previous month
    	Calendar c = Calendar.getInstance();
    	c.add(Calendar.MONTH, (-1));
		int preMonthYear = c.get(Calendar.YEAR);
		int preMonth = c.get(Calendar.MONTH);
		return "" + preMonthYear + GlobalConfig.getDoubleDigitValue(preMonth+1);
	}
	
	private void getAllAccountsFromDB() {
	    
	    int i=0;
	    
	    Cursor cur = mDbHelper.fetchAccounts(-1);
	    if(cur!=null && cur.getCount()>0){
	        
	        // The arrays are sized from getCount, so the index i stays within bounds; they remain
	        // null when the cursor is null or empty.
	        accIdArr = new int[cur.getCount()];
	        accNameArr = new String[cur.getCount()];
	                
    	    while(cur.moveToNext()){
    	        
            	accIdArr[i] = cur.getInt(
                        cur.getColumnIndexOrThrow("acc_id"));
            	accNameArr[i] = cur.getString(
                        cur.getColumnIndexOrThrow("acc_name"));
            	i++;
    	    }
	    }
	    
	    if(cur!=null)
		    cur.close();
	}
	
	/**
	 * Comma is the default separator; it becomes a semicolon only when the default locale's
	 * decimal separator is ';'.
	 */
	private char getCsvSeparator(){
		
		char sep = ',';
		DecimalFormatSymbols custom = new DecimalFormatSymbols();
		if(custom.getDecimalSeparator()==';')
			sep = ';';
		return sep;  
	}

}
