/*
 * Builds and runs a settings screen whose every entry reads and writes the shared preferences file
 * held in GlobalConfig.settings. onCreate loads that file, applies the saved theme, reads the
 * saved values it needs and then builds the whole preference tree in code through
 * createPreferenceHierarchy. Each entry either writes its value directly in a change listener or
 * opens a dialog or another activity, and the result comes back through a dialog callback,
 * onActivityResult or the time-set listener. onResume then brings the password and default-account
 * checkboxes back in line with what was actually stored while the user was away.
 */
package com.apps.balli.mywallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Currency;
import java.util.Locale;

public class Settings extends PreferenceActivity
{

	/**
	 * Request code for picking a default account; onActivityResult matches on it to tell that
	 * result from others.
	 */
	private static final int GET_ACC_REQUEST = 1;
	private static final int BUDGET_WEEKLY = 0;
	private static final int BUDGET_MONTHLY = 1;
	private static final int BUDGET_YEARLY = 2;
	/**
	 * Kept as fields, not locals, because onResume and onActivityResult update these checkboxes
	 * after the screen is built.
	 */
	CheckBoxPreference passwordSetupPref ;
	CheckBoxPreference defaultAccPref ;

	ExpensoDB mDbHelper;
	/**
	 * Indexed in step with the currency_option list shown in showDialogForCurrencyList, so
	 * position N in that list must have its symbol at position N here.
	 */
	String[] currencysymbolArr ; 
	String[] weekFullStr;
	String[] numberOfBackupArr;

	Preference iconShapePref;
	Preference colorThemePref ;
	Preference dayOfWeekPref;
	Preference datePref ;
	Preference keepNoOfBackupPref;
	/**
	 * Saved date format index, read once in onCreate and used only for the date preference's first
	 * summary.
	 */
	int dateFormatValue;
	
	Preference notifyTimePref;
	Preference notifySoundPref;
	
	/**
	 * Notification hour and minute, loaded in onCreate and then the source for the time picker's
	 * start value and the time summary; the time-set listener overwrites them.
	 */
	int mHour;
	int mMinute;
	
		
	/**
	 * Dialog id passed to showDialog by the notification time entry and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 1100;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	// The static settings object must be loaded before anything else, because the theme check,
    	// every value read in onCreate and every listener built below go through
    	// GlobalConfig.settings.
    	GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
    	
    	// The theme has to be set before super.onCreate so that the activity is created with it; a
    	// stored value of 1 selects the dark Holo theme, and any other value keeps the default.
    	if(GlobalConfig.settings.getInt("THEME", 0) == 1)
   	 		setTheme(android.R.style.Theme_Holo_NoActionBar);
    	
		super.onCreate(savedInstanceState);
		
		// Only creates the helper when none exists; onDestroy closes it and sets the field back to
		// null.
		if(mDbHelper == null)
	        mDbHelper =new ExpensoDB(Settings.this);
		mDbHelper.open();
		
		dateFormatValue = GlobalConfig.settings.getInt("DateFormat", 0);
		currencysymbolArr = getResources().getStringArray(R.array.currency_symbol_arr);
		weekFullStr = getResources().getStringArray(R.array.weekFullStr);
		numberOfBackupArr = getResources().getStringArray(R.array.numberOfBackupToKeep);
		
		// With nothing saved yet the notification time defaults to 9:00.
		mHour = GlobalConfig.settings.getInt("NotifyHour", GlobalConfig.DEFAULT_NOTIFY_HOUR);
        mMinute = GlobalConfig.settings.getInt("NotifyMinute", GlobalConfig.DEFAULT_NOTIFY_MIN);
		
		
		// Runs last, after the arrays and the notification time are loaded, because building the
		// tree reads weekFullStr, mHour, mMinute and dateFormatValue for the summaries.
		setPreferenceScreen(createPreferenceHierarchy());
	}

	/**
	 * Creates five categories in screen order (general, defaults, notification, export, currency)
	 * plus a backup category, and sets each entry's first checked state or summary from the stored
	 * values. Most entries attach their own listeners where they are made; the currency listeners
	 * are attached at the end, once both currency preferences exist.
	 */
	private PreferenceScreen createPreferenceHierarchy()
	{
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		{
			PreferenceCategory generalCat = new PreferenceCategory(this);
			generalCat.setTitle(getString(R.string.gen_settings));
			root.addPreference(generalCat);
			{
				passwordSetupPref = new CheckBoxPreference(this);
				passwordSetupPref.setKey("kpassSetup");
				passwordSetupPref.setTitle(getString(R.string.password_setup));
				generalCat.addPreference(passwordSetupPref);
				if(GlobalConfig.settings.getBoolean("IS_PASSWORD_SETUP", false))
					passwordSetupPref.setChecked(true);
				else
					passwordSetupPref.setChecked(false);
				// Checking the box stores the flag and opens PasswordActivity; unchecking removes
				// the stored passcode. The flag written here is only provisional: when the user
				// comes back, onResume resets both the box and IS_PASSWORD_SETUP from whether a
				// non-empty PASSCODE exists, so backing out of PasswordActivity without a code
				// leaves the box unchecked.
				passwordSetupPref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange( Preference preference, Object newValue)
						{
							SharedPreferences.Editor edit = GlobalConfig.settings.edit();
							edit.putBoolean("IS_PASSWORD_SETUP", Boolean.parseBoolean(newValue.toString()));				
							if(Boolean.parseBoolean(newValue.toString()))
							{								
								// startActivity returns at once, so the commit below still runs
								// before PasswordActivity shows.
								startActivity(new Intent(Settings.this, PasswordActivity.class));									
							}
							else
							{								
								if(GlobalConfig.settings.contains("PASSCODE"))
									edit.remove("PASSCODE");										
							}
							edit.commit();
							return true;
						}
						});
				/*(Color theme)*/
				colorThemePref = new Preference(this);
				colorThemePref.setKey("kTheme");
				colorThemePref.setTitle(getString(R.string.set_theme));			
				// Summary follows the stored theme: 0 is light, 1 is dark, and any other value
				// shows the color label, although the theme dialog only ever stores 0 or 1.
				if(GlobalConfig.settings.getInt("THEME", 0) == 0)
					colorThemePref.setSummary(getString(R.string.light_theme));
				else if(GlobalConfig.settings.getInt("THEME", 0) == 1)
					colorThemePref.setSummary(getString(R.string.dark_theme));
				else
					colorThemePref.setSummary(getString(R.string.color));
				
				generalCat.addPreference(colorThemePref);
				colorThemePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						showDialogForColorTheme();
						return true;
					}
				});
				
				/*(icon shape)*/
				iconShapePref = new Preference(this);
				iconShapePref.setKey("kIconShape");
				iconShapePref.setTitle(getString(R.string.select_icon_shape));
				// A missing value counts as circle, matching the default used wherever the flag is
				// read here.
				if(GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true))
					iconShapePref.setSummary(getString(R.string.circle));
				else
					iconShapePref.setSummary(getString(R.string.square));
				
				generalCat.addPreference(iconShapePref);
				iconShapePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						showDialogForIconShape();
						return true;
					}
				});
				
				/*(First day of week)*/
				dayOfWeekPref = new Preference(this);
				dayOfWeekPref.setKey("kDayOfWeekPref");
				dayOfWeekPref.setTitle(getString(R.string.first_day_of_week));
				// The stored day is an index into weekFullStr (default 0, the array's first
				// entry), so it has to stay within that array's bounds or this lookup throws.
				dayOfWeekPref.setSummary(weekFullStr[GlobalConfig.settings.getInt("firstDayOfWeek", 0)]);
				generalCat.addPreference(dayOfWeekPref);
				dayOfWeekPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						showDialogForDayOfWeek();
						return true;
					}
				});
					
				/*hide closed account*/
				CheckBoxPreference closedAccPref = new CheckBoxPreference(this);
				closedAccPref.setKey("kClosedAcc");
				closedAccPref.setTitle(getString(R.string.hide_closed_accounts));
				generalCat.addPreference(closedAccPref);
				if(GlobalConfig.settings.getBoolean("HIDE_CLOSED_ACCOUNT", false))
					closedAccPref.setChecked(true);
				else
					closedAccPref.setChecked(false);			
				closedAccPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange( Preference preference, Object newValue)
					{
						SharedPreferences.Editor edit = GlobalConfig.settings.edit();
						edit.putBoolean("HIDE_CLOSED_ACCOUNT", Boolean.parseBoolean(newValue.toString()));
						edit.commit();
						return true;
					}
			    });
				
				
								
			}
				/*Defaults*/
				PreferenceCategory defaultCat = new PreferenceCategory(this);
				defaultCat.setTitle(getString(R.string.defaults));
				root.addPreference(defaultCat);
				{
					/*Default account*/
					defaultAccPref = new CheckBoxPreference(this);
					defaultAccPref.setKey("kDefaultAccPref");
					defaultAccPref.setTitle(getString(R.string.default_acc));
					// Shows the saved account name, or the "select account" text when no name has
					// been stored yet.
					defaultAccPref.setSummary(GlobalConfig.settings.getString("DEFAULT_ACC_NAME", getString(R.string.select_acc)));
					defaultCat.addPreference(defaultAccPref);
					if(GlobalConfig.settings.getBoolean("IS_ACC_SETUP", false))
						defaultAccPref.setChecked(true);
					else
						defaultAccPref.setChecked(false);
					// Checking the box stores the flag and asks AccountActivity for an account
					// through startActivityForResult; the chosen id, name and color are written in
					// onActivityResult. Unchecking clears the default by storing an id of -1,
					// which is the value onResume treats as "no default account".
					defaultAccPref
						.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

							@Override
							public boolean onPreferenceChange( Preference preference, Object newValue)
							{
								SharedPreferences.Editor edit = GlobalConfig.settings.edit();
								edit.putBoolean("IS_ACC_SETUP", Boolean.parseBoolean(newValue.toString()));				
								if(Boolean.parseBoolean(newValue.toString()))
								{								
									Intent accIntent = new Intent(Settings.this, AccountActivity.class);
									accIntent.putExtra("FROM_TRANSACTION", true);
									accIntent.putExtra("SHOW_DIALOG_MODE", true);
									startActivityForResult(accIntent, GET_ACC_REQUEST );																	
								}
								else
								{
									edit.putInt("DEFAULT_ACC_ID", -1);
									edit.putString("DEFAULT_ACC_NAME", getString(R.string.account));
									defaultAccPref.setSummary(getString(R.string.select_acc));
								}
									
								edit.commit();
								return true;
							}
							});
					
				}
				/*Notification*/
				PreferenceCategory notificationCat = new PreferenceCategory(this);
				notificationCat.setTitle(getString(R.string.notification));
				root.addPreference(notificationCat);
				{
					CheckBoxPreference notiONOFFPref = new CheckBoxPreference(this);
					notiONOFFPref.setKey("kNoti");
					notiONOFFPref.setTitle(getString(R.string.show_notification));					
					notiONOFFPref.setChecked(GlobalConfig.settings.getBoolean("IS_Notification_ON", true));
					notificationCat.addPreference(notiONOFFPref);
					// This listener refers to notifySoundPref and notifyTimePref, which are
					// assigned a few lines further down; it is safe because it can only run on a
					// user click, after the whole tree is built.
					notiONOFFPref
						.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

							@Override
							public boolean onPreferenceChange( Preference preference, Object newValue)
							{
								SharedPreferences.Editor edit = GlobalConfig.settings.edit();
								edit.putBoolean("IS_Notification_ON", Boolean.parseBoolean(newValue.toString()));				
								edit.commit();
								// Turning notifications off greys out the time and sound entries,
								// and turning them on enables them again.
								if(Boolean.parseBoolean(newValue.toString()))
								{								
									notifySoundPref.setEnabled(true);
									notifyTimePref.setEnabled(true);																	
								}
								else
								{
									notifySoundPref.setEnabled(false);
									notifyTimePref.setEnabled(false);
								}								
								return true;
							}
							});
					/*Notification Time*/
					notifyTimePref = new Preference(this);
					notifyTimePref.setKey("knotifySound");
					notifyTimePref.setTitle(getString(R.string.notify_time));	
					// Summary is hour and minute joined by a colon, each formatted through
					// GlobalConfig.getDoubleDigitValue; the time-set listener rebuilds it the same
					// way.
					notifyTimePref.setSummary(GlobalConfig.getDoubleDigitValue(mHour)+":"+GlobalConfig.getDoubleDigitValue(mMinute));
					notifyTimePref.setEnabled(notiONOFFPref.isChecked());
					
					
					notificationCat.addPreference(notifyTimePref);
					notifyTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							// Goes through the activity's managed dialogs: onCreateDialog builds
							// the time picker the first time this id is shown, and the activity
							// reuses that same dialog on later calls.
							showDialog(TIME_DIALOG_ID);							
							return true;
						}
					});
					
					/*Notification Sound*/
					notifySoundPref = new Preference(this);
					notifySoundPref.setKey("knotifySound");
					notifySoundPref.setTitle(getString(R.string.notify_sound));	
					notifySoundPref.setSummary(GlobalConfig.settings.getString("NotificationName", ""));
					notifySoundPref.setEnabled(notiONOFFPref.isChecked());
					
					
					notificationCat.addPreference(notifySoundPref);
					notifySoundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							// Opens the system ringtone picker for notification sounds, with the
							// saved sound marked as current; when no sound has been saved, the
							// platform's default notification sound is marked instead.
							String notificationSound = GlobalConfig.settings.getString("NotificationSound", "");
							
							Uri uri = null;
		    				if(!notificationSound.equals(""))
		    					uri = Uri.parse(notificationSound);
		    				else
		    					uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    				
							Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.notify_sound));
					        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
					        
					        startActivityForResult(intent, 5);
							
							return true;
						}
					});
					
		
					
				}
				
				
				/*Export*/
				PreferenceCategory exportCat = new PreferenceCategory(this);
				exportCat.setTitle(getString(R.string.export));
				root.addPreference(exportCat);
				{
					Preference exportPref = new Preference(this);
					exportPref.setKey("kExport");
					exportPref.setTitle(getString(R.string.export));
					exportPref.setSummary(getString(R.string.export_summary));
					exportCat.addPreference(exportPref);
					exportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							startActivity(new Intent(Settings.this, ExportPopup.class));
							return true;
						}
					});
					
					/*select date format*/				
					datePref = new Preference(this);
					datePref.setKey("kDateFormat");
					datePref.setTitle(getString(R.string.select_date_format));
					// Summary shows today's date in the stored format, so the user sees an example
					// rather than an index.
					datePref.setSummary(GlobalConfig.getSelectedDateFormat(this, GlobalConfig.getCurrentDate(), dateFormatValue));
					exportCat.addPreference(datePref);
					datePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							showDialogForDateFormat();
							return true;
						}
					});
				}
				
				/*Currency setup*/
				PreferenceCategory currCat = new PreferenceCategory(this);
				currCat.setTitle(getResources().getString(R.string.currency));	
				root.addPreference(currCat);
					
					// Uses the currency of the device's default locale only to show its code in
					// the checkbox summary.
					Currency currency = Currency.getInstance(Locale.getDefault());
					
					/*Default currency*/
					CheckBoxPreference defaultCurrPref = new CheckBoxPreference(this);
					defaultCurrPref.setKey("kDefaultCurrency");
					defaultCurrPref.setTitle(getResources().getString(R.string.use_phone_currency));
					defaultCurrPref.setSummary(getResources().getString(R.string.use_phone_default_currency)+" "+currency.getCurrencyCode());
					currCat.addPreference(defaultCurrPref);
					// A CurrencyIndex of -1 means "use the phone's currency"; the box starts
					// checked in that case, and the manual picker below starts disabled.
					if(GlobalConfig.settings.getInt("CurrencyIndex", -1) == -1)
						defaultCurrPref.setChecked(true);				
					else
						defaultCurrPref.setChecked(false);
					
					/*preset currency*/
					final Preference currencyPref = new Preference(this);
					currencyPref.setKey("kCurrency");
					currencyPref.setTitle(getResources().getString(R.string.set_currency_manually));
					currencyPref.setSummary(getResources().getString(R.string.set_currency_manually_summary));
					currCat.addPreference(currencyPref);
					if(GlobalConfig.settings.getInt("CurrencyIndex", -1) == -1){
						currencyPref.setEnabled(false);
					}
					else{
						currencyPref.setEnabled(true);
					}
					
					
				
			/*Backup Restore*/
				PreferenceCategory backupRestoreCat = new PreferenceCategory(this);
				backupRestoreCat.setTitle(getString(R.string.backup_restore));
				root.addPreference(backupRestoreCat);
			{	
				// getNumberOfBackupVal turns the stored setting into a count; -1 is shown as
				// unlimited and any other value is shown as a number after the summary text.
				int val = GlobalConfig.getNumberOfBackupVal();
				keepNoOfBackupPref = new Preference(this);
				keepNoOfBackupPref.setKey("kNoOfBackup");
				keepNoOfBackupPref.setTitle(getString(R.string.keep_no_of_backup));
				if(val == -1)
					keepNoOfBackupPref.setSummary(getString(R.string.unlimited)); 
				else
					keepNoOfBackupPref.setSummary(getString(R.string.keep_no_of_backup_summary)+" : "+val);
				
				backupRestoreCat.addPreference(keepNoOfBackupPref);
				keepNoOfBackupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						showDialogForNumberOfBackup();
						return true;
					}
				});
				
				
				
		    	
			}
			
			// Checking the box resets the index to -1 and clears the custom symbol. Unchecking
			// stores nothing; it only enables the manual picker, so until a currency is actually
			// picked the stored index stays -1 and the box comes back checked the next time the
			// screen is built.
			defaultCurrPref
			.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange( Preference preference, Object newValue)				
				{
					if(Boolean.parseBoolean(newValue.toString()))
					{
						SharedPreferences.Editor edit = GlobalConfig.settings.edit();
						edit.putInt("CurrencyIndex", -1);
						edit.putString("CustomCurrencySymbol", "");
						edit.commit();	
					}					
					currencyPref.setEnabled(!Boolean.parseBoolean(newValue.toString()));
					return true;
				}
				});
			currencyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					showDialogForCurrencyList();
					return true;
				}
			});
			
			
		}
		return root;
	}
	
	/**
	 * Only the notification time id produces a dialog; any other id returns null. The picker opens
	 * at mHour:mMinute in 12-hour mode, since the last argument is is24HourView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
		    case TIME_DIALOG_ID:
		        // time picker starts at the saved notification time
		        dialog = new TimePickerDialog(this,
		                mTimeSetListener, mHour, mMinute, false);
		        break;
	    }
	    return dialog;
	}
	
	/**
	 * The saved CurrencyIndex is passed as the preselected row, so -1 opens the list with nothing
	 * selected. The choice is stored only on OK, as both the index and the symbol at that same
	 * position in currencysymbolArr.
	 */
	private void showDialogForCurrencyList()
    {
		String currencyCodeArr[] = getResources().getStringArray(R.array.currency_option);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(currencyCodeArr, GlobalConfig.settings.getInt("CurrencyIndex", -1), null)
		       .setCancelable(true)
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   // Reads the checked row from the dialog's list, because the item listener
		        	   // passed above is null and the selection is only known here.
		        	   int val = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
		        	   // nothing selected
		        	   if(val < 0)
		        		   return;
        			   
		               SharedPreferences.Editor edit = GlobalConfig.settings.edit();
        			   edit.putInt("CurrencyIndex", val);
        			   edit.putString("CustomCurrencySymbol", currencysymbolArr[val]);
        			   edit.commit();
		           }
		       })
		       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	/**
	 * A tap on a day stores its position as firstDayOfWeek and updates the summary at once; the
	 * list closes on tap, so there is no OK button.
	 */
	private void showDialogForDayOfWeek()
    {

		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setCancelable(true)
		.setItems(weekFullStr, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {					        	
		        
				dayOfWeekPref.setSummary(weekFullStr[id]);
				SharedPreferences.Editor edit = GlobalConfig.settings.edit();
				edit.putInt("firstDayOfWeek", id);
				edit.commit();
		    }
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	private void showDialogForDateFormat()
    {

		// The position of each sample format is what gets stored as DateFormat and passed to
		// getSelectedDateFormat, so reordering this list changes what every stored value means.
		String dateFormatOption [] = {
				getString(R.string.dec)+" 31, 2013",
				"12/31/2013",
				"31/12/2013",
				"2013/12/31",
				"2013-12-31", 
				getString(R.string.dec)+"-31-2013",
				"12-31-2013",
				"31-12-2013",
				"12.31.2013",
				"31.12.2013",
				"2013.12.31",};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle(getString(R.string.select_date_format))
		.setCancelable(true)
		.setItems(dateFormatOption, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int id) 
		    {					        	
		    	SharedPreferences.Editor edit = GlobalConfig.settings.edit();
		    	
		    	edit.putInt("DateFormat", id);
		    	edit.commit();
		    	
		    	// Rebuilds the summary from the id just chosen rather than from dateFormatValue,
		    	// which still holds the value loaded in onCreate.
		    	datePref.setSummary(GlobalConfig.getSelectedDateFormat(Settings.this, GlobalConfig.getCurrentDate(), id));
		    	
		    }
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	private void showDialogForIconShape()
    {

		String option [] = {
				getString(R.string.circle),
				getString(R.string.square),
				};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle(getString(R.string.select_icon_shape))
		.setCancelable(true)
		.setItems(option, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int id) 
		    {					        	
		    	SharedPreferences.Editor edit = GlobalConfig.settings.edit();
		    	// Position 0 is circle and any other position is square, so the boolean stored
		    	// here follows the order of the option array above.
		    	if(id == 0)
		    	{
		    		edit.putBoolean("ICON_SHAPE_CIRCLE", true);
		    		iconShapePref.setSummary(getString(R.string.circle));
		    	}
		    	else
		    	{
		    		edit.putBoolean("ICON_SHAPE_CIRCLE", false);
		    		iconShapePref.setSummary(getString(R.string.square));
		    	}
		    	edit.commit();		    	
		    	
		    	
		    }
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	/**
	 * Stores the chosen position as THEME (0 light, 1 dark), matching the values onCreate checks.
	 * The new theme is not applied to this screen, since setTheme runs only before super.onCreate;
	 * the toast asks the user to restart instead.
	 */
	private void showDialogForColorTheme()
    {

		final String option [] = {
				getString(R.string.light_theme),
				getString(R.string.dark_theme),
				};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle(getString(R.string.set_theme))
		.setCancelable(true)
		.setItems(option, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int id) 
		    {					        	
		    	SharedPreferences.Editor edit = GlobalConfig.settings.edit();		    	
	    		edit.putInt("THEME", id);	    	
		    	edit.commit();
		    	
		    	colorThemePref.setSummary(option[id]);
		    	Toast.makeText(Settings.this, getString(R.string.restart_app),Toast.LENGTH_SHORT).show();
		    }
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    }
		
	
	/**
	 * Stores the tapped position, not a count, as NumberOfBackupToKeep. The summary is then
	 * rebuilt from getNumberOfBackupVal after the commit, so it reflects the value just written.
	 */
	private void showDialogForNumberOfBackup()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setItems(numberOfBackupArr, new DialogInterface.OnClickListener() { 			
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				SharedPreferences.Editor edit = GlobalConfig.settings.edit();
				edit.putInt("NumberOfBackupToKeep", id);				
				edit.commit();	
				
				int numberOfFile = GlobalConfig.getNumberOfBackupVal();
				if(numberOfFile == -1)
					keepNoOfBackupPref.setSummary(getString(R.string.unlimited));
				else
					keepNoOfBackupPref.setSummary(getString(R.string.keep_no_of_backup_summary)+" : "+numberOfFile);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	 /**
	  * Runs when the picker's time is confirmed. It updates the fields, the summary and the stored
	  * hour and minute, then cancels the current alarm and sets a new one for the new time.
	  * Because the managed dialog is reused, the picker reopens at whatever time was last set in
	  * it.
	  */
	 private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			  
	            new TimePickerDialog.OnTimeSetListener() {
	                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                    
	                	mHour = hourOfDay;
	                    mMinute = minute;	                    
	                    
	                    notifyTimePref.setSummary(GlobalConfig.getDoubleDigitValue(mHour)+":"+GlobalConfig.getDoubleDigitValue(mMinute));
	                    
	                    SharedPreferences.Editor edit = GlobalConfig.settings.edit();
	                    edit.putInt("NotifyHour", mHour);
	                    edit.putInt("NotifyMinute", mMinute);
	                    edit.commit();
	                    
	                    GlobalConfig.cancelAlarm(Settings.this);
	    				GlobalConfig.setAlarm(Settings.this, mHour, mMinute);
	                }
	            };
	
	protected void moveToCursor()
	{
		
	}
	

	@Override
	public void onDestroy()
	{
		// Closes the database helper opened in onCreate and nulls the field, so a new helper is
		// created the next time onCreate runs.
		super.onDestroy();	

		if (mDbHelper != null)
		{
			mDbHelper.close();
			mDbHelper = null;
		}	
	}
	
	/**
	 * Runs on first show and on every return from PasswordActivity or AccountActivity, and
	 * overrides the flags the checkbox listeners wrote. For example, if a default account is
	 * requested but the picker is cancelled, DEFAULT_ACC_ID is still -1, so the box is unchecked
	 * here and IS_ACC_SETUP is stored as false.
	 */
	public void onResume() {
		super.onResume();
		// A password counts as set only when PASSCODE exists and is not empty, and the stored flag
		// is rewritten to match in both cases.
		if(GlobalConfig.settings.contains("PASSCODE") && !GlobalConfig.settings.getString("PASSCODE", "").equals(""))
	  	{
	  		passwordSetupPref.setChecked(true);
	  		SharedPreferences.Editor edit = GlobalConfig.settings.edit();
	  		edit.putBoolean("IS_PASSWORD_SETUP", true);				
	  		edit.commit();
	  	}
		else
		{
	  		passwordSetupPref.setChecked(false);
			SharedPreferences.Editor edit = GlobalConfig.settings.edit();
			edit.putBoolean("IS_PASSWORD_SETUP", false);				
			edit.commit();
		}
		
		if(GlobalConfig.settings.getInt("DEFAULT_ACC_ID", -1) == -1)
		{
	  		defaultAccPref.setChecked(false);
	  		defaultAccPref.setSummary(getString(R.string.select_acc));	  	
	  		SharedPreferences.Editor edit = GlobalConfig.settings.edit();
	  		edit.putBoolean("IS_ACC_SETUP", false);				
	  		edit.commit();
		}
		else{
			defaultAccPref.setChecked(true);
			SharedPreferences.Editor edit = GlobalConfig.settings.edit();
			edit.putBoolean("IS_ACC_SETUP", true);				
			edit.commit();
		}
			
	}
	
	/**
	 * The platform calls this before onResume on return, so the id stored here is already present
	 * when onResume decides the default-account checkbox.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
       switch(requestCode)
       {        
       
           case GET_ACC_REQUEST:
               if(resultCode == RESULT_OK)
               {            	   
            	   SharedPreferences.Editor edit = GlobalConfig.settings.edit();      		
              		// If the result carries no ACC_ID, -1 is stored, and onResume then treats the
              		// default account as unset.
              		edit.putInt("DEFAULT_ACC_ID", data.getIntExtra("ACC_ID", -1));
              		edit.putString("DEFAULT_ACC_NAME", data.getStringExtra("ACC_NAME"));
              		edit.putString("DEFAULT_ACC_COLOR", data.getStringExtra("ACC_COLOR"));              	
              		edit.commit();
	            	defaultAccPref.setSummary(data.getStringExtra("ACC_NAME"));
              }
              break;
           case 5:
               Uri soundUri = (resultCode == RESULT_OK) ? (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : null;
               if(soundUri != null)
               {
                   String soundName = RingtoneManager.getRingtone(this, soundUri).getTitle(this);
                   GlobalConfig.settings.edit().putString("NotificationSound", soundUri.toString()).putString("NotificationName", soundName).commit();
                   notifySoundPref.setSummary(soundName);
               }
               break;
           
           
       }
    }
}
