/*
 * Serves as the wallet's home screen. It first sends the user to a password screen when one is
 * configured, then binds navigation tiles and, on every resume, recomputes the figures shown on
 * the home screen from the database. That recompute is two chained background tasks:
 * OnlyOneTimeAsync seeds defaults on first launch or loads budget figures, and its completion
 * starts RunAgainAsync, which loads monthly expense, income and the account balance. The float
 * total fields are written on background threads and read in the tasks' onPostExecute. Both tasks
 * share the progress dialog p. Click handlers store a pending Intent in the intent field, which
 * checkAdCounter or an interstitial's close callback later starts.
 */
package com.apps.balli.mywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class HomeActivity extends FragmentActivity
{
	/**
	 * Running totals filled by the fetch helpers inside doInBackground and only read after each
	 * task's onPostExecute, so they hold the results of the latest resume.
	 */
	float expTotal, incomeTotal, creditTotal, debitTotal, accountTotal, budgetTotal, spentBudgetTotal;
	float max;
	String startWeekD, endWeekD;
	String[] dateOptions = new String[3];
	/**
	 * One loading dialog shared by both tasks; because each onPreExecute creates it only when
	 * null, a single dialog stays up across the chained tasks.
	 */
	private ProgressDialog p;
	InterstitialAd mInterstitialAd;
	/**
	 * Pending navigation target set by the tile handlers; showNewActivity starts it either
	 * immediately or after an interstitial closes.
	 */
	Intent intent;
	/**
	 * Number of counted tile clicks allowed before an interstitial is tried; with the counter at
	 * 0..9 each click adds one and navigates, at 10 the ad path is taken.
	 */
	private static final int MAX_AD_COUNTER = 10;
	ExpensoDB mDbHelper;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		//SharedPreferences and default values
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		
		// The theme is applied before super.onCreate so the window is built with it.
		if (GlobalConfig.settings.getInt("THEME", 0) == 1)
		{
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		
		super.onCreate(savedInstanceState);
		
		// When a password is set and this launch did not arrive with SUCCESS=true, control moves
		// to the password screen and this instance finishes without inflating the layout or
		// opening the database.
		if (GlobalConfig.settings.getBoolean("IS_PASSWORD_SETUP", false) && !getIntent().getBooleanExtra("SUCCESS", false))
		{
			Intent intent = new Intent(HomeActivity.this, PasswordActivity.class);
			intent.putExtra("FROM_HOME", true);
			startActivity(intent);
			finish();
		}
		else
		{
			// The title feature has to be requested before setContentView or the window rejects
			// it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.home);
			
			//Create database object
			if (mDbHelper == null)
			{
				mDbHelper = new ExpensoDB(this);
				mDbHelper.open();
			}
			
			//create folders in SD Card
			createFoldersInSD();
		
			// create the mInterstitialAd and set it up if the pro version is not installed
			if (!GlobalConfig.isProInstalled(this))
			{
				// The ad is only created for non-pro installs, so mInterstitialAd stays null
				// otherwise and showInterstitial falls through to plain navigation.
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad));
				mInterstitialAd.setAdListener(new AdListener() 
				{
					@Override
					public void onAdClosed()
					{
						// A fresh ad is requested first so the next threshold has one ready, then
						// the navigation that was postponed while the ad showed is carried out.
						requestNewInterstitial();
						showNewActivity();
					}
				});
				
				requestNewInterstitial();
			}
			
			LinearLayout accBtn = (LinearLayout) findViewById(R.id.accLay);
			LinearLayout expenseBtn = (LinearLayout) findViewById(R.id.expLay);
			LinearLayout incomeBtn = (LinearLayout) findViewById(R.id.incLay);
			LinearLayout budgetBtn = (LinearLayout) findViewById(R.id.budgetLay);
			TextView statsBtn = (TextView) findViewById(R.id.overviewTV);
			TextView billsBtn = (TextView) findViewById(R.id.billsTV);
			billsBtn.setText(getString(R.string.bills) + " & " + getString(R.string.receipts));
			TextView reportBtn = (TextView) findViewById(R.id.reportsTV);
			TextView moreBtn = (TextView) findViewById(R.id.moreTV);
			ImageButton transferBtn = (ImageButton) findViewById(R.id.addTransferBtn);
			ImageButton addExpBtn = (ImageButton) findViewById(R.id.addExpBtn);
			ImageButton addIncomeBtn = (ImageButton) findViewById(R.id.addIncBtn);
			ImageButton addBillBtn = (ImageButton) findViewById(R.id.addBillsBtn);
			
			// Dark theme: every tile gets the dark selector background and the labels get a shadow
			// for contrast.
			if (GlobalConfig.settings.getInt("THEME", 0) == 1)
			{
				LinearLayout homeLay = (LinearLayout) findViewById(R.id.homeLay);
				homeLay.setBackgroundColor(Color.parseColor("#222222"));
				addExpBtn.setBackgroundResource(R.drawable.button_selector_dark);
				addIncomeBtn.setBackgroundResource(R.drawable.button_selector_dark);
				transferBtn.setBackgroundResource(R.drawable.button_selector_dark);
				addBillBtn.setBackgroundResource(R.drawable.button_selector_dark);
				incomeBtn.setBackgroundResource(R.drawable.button_selector_dark);
				expenseBtn.setBackgroundResource(R.drawable.button_selector_dark);
				accBtn.setBackgroundResource(R.drawable.button_selector_dark);
				budgetBtn.setBackgroundResource(R.drawable.button_selector_dark);
				billsBtn.setBackgroundResource(R.drawable.button_selector_dark);
				statsBtn.setBackgroundResource(R.drawable.button_selector_dark);
				reportBtn.setBackgroundResource(R.drawable.button_selector_dark);
				moreBtn.setBackgroundResource(R.drawable.button_selector_dark);
				
				setTextShadow();
			}
			
			//Show add bill options
			addBillBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					showDialogForAddBillOption();
				}
			});
			
			//Go to Add activity
			addExpBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					// The quick-add buttons start their screens directly and do not count toward
					// the ad counter, unlike the tile buttons below.
					Intent intent = new Intent(HomeActivity.this, AddTransaction.class);
					// IS_INCOME 0 opens the form for an expense, 1 for income, matching the type
					// flag used by the total queries.
					intent.putExtra("IS_INCOME", 0);
					startActivity(intent);
				}
			});
			
			//Go to Add activity
			addIncomeBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(HomeActivity.this, AddTransaction.class);
					intent.putExtra("IS_INCOME", 1);
					startActivity(intent);
				}
			});
			
			//Go to Account Transfer activity
			transferBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(HomeActivity.this, AccountTransfer.class);
					startActivity(intent);
				}
			});
			
			//Go to Bills activity
			billsBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					// The preference defaults to true, so the calendar view of bills is used
					// unless the list view has been chosen.
					if (GlobalConfig.settings.getBoolean("IS_CAL_OPEN", true))
					{
						intent = new Intent(HomeActivity.this, BillsCalendarActivity.class);
					}
					else
					{
						intent = new Intent(HomeActivity.this, BillsListActivity.class);
					}
					// The handler only records the target; checkAdCounter decides whether an ad
					// comes first.
					checkAdCounter();
				}
			});
			
			//Go to Accounts activity
			accBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					intent = new Intent(HomeActivity.this, AccountActivity.class);
					checkAdCounter();
				}
			});
			
			//Go to Expense activity
			expenseBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					intent = new Intent(HomeActivity.this, ListActivity.class);
					intent.putExtra("FROM_HOME", true);
					intent.putExtra("IS_INCOME", 0);
					checkAdCounter();
				}
			});
			
			//Go to Income activity
			incomeBtn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					intent = new Intent(HomeActivity.this, ListActivity.class);
					intent.putExtra("FROM_HOME", true);
					intent.putExtra("IS_INCOME", 1);
					checkAdCounter();
				}
			});
			
			//Go to Budget activity
			budgetBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					intent = new Intent(HomeActivity.this, BudgetActivity.class);
					checkAdCounter();
				}
			});
			
			//Go to Reports activity
			reportBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					intent = new Intent(HomeActivity.this, ReportActivity.class);
					checkAdCounter();
				}
			});
			
			//Go to Stats activity
			statsBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					intent = new Intent(HomeActivity.this, Statistics.class);
					checkAdCounter();
				}
			});
			
			//Go to More activity
			moreBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					intent = new Intent(HomeActivity.this, MoreActivity.class);
					checkAdCounter();
				}
			});
		}
	}
	
	public void setAnim (View view, int d)
	{
		// Slides the view horizontally from d pixels to the left of its place back to its place
		// over one second, then makes it visible so the animation plays.
		TranslateAnimation anim = new TranslateAnimation(-d, 0.0f, 0.0f, 0.0f);
		anim.setDuration(1000);
		view.setAnimation(anim);
		view.setVisibility(View.VISIBLE);
	}	
	
	@Override
	public void onDestroy()
	{
		//Close DB Connection
		super.onDestroy();
		// Clearing the helper after closing it lets a still-running task's onPostExecute detect
		// the destroyed activity and skip touching views.
		if (mDbHelper != null)
		{
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		//Open DB if null
		if (mDbHelper == null)
		{
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
		
		//Calulate the Totals Again
		new OnlyOneTimeAsync().execute("");
	}
	
	//Calculating Budget Total
	private void getTotalBudget()
	{
		Cursor cursor = mDbHelper.fetchBudgetTotal(1);
		// Reset first so a null or empty cursor leaves the budget at 0; otherwise the first column
		// of the first row is used.
		budgetTotal = 0;
		
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			budgetTotal = cursor.getFloat(0);
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}
	
	//Calculating Budget Spent Total
	private void getSpentBudget()
	{
		Cursor cursor = mDbHelper.fetchSpentBudgetTotal(1, GlobalConfig.getCurrentMonth());
		// Same pattern as the budget total, scoped to the current month.
		spentBudgetTotal = 0;
		
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			spentBudgetTotal = cursor.getFloat(0);
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}
	
	//Fetching Ledger Balance for amount spent and amount given
	private float fetchLedgerBalance()
	{
		Cursor cur;
		creditTotal = 0;
		debitTotal = 0;
		
		cur = mDbHelper.fetchHomeAccBalance();
		
		if (cur != null && cur.getCount() > 0)
		{
			while (cur.moveToNext())
			{
				// Each row carries an amount in column 0 and a type in column 1 (0 = debit, 1 =
				// credit); a later row with the same type replaces the earlier value rather than
				// adding to it.
				if (cur.getInt(1) == 0)
				{
					debitTotal = cur.getFloat(0);
				}
				else if (cur.getInt(1) == 1)
				{
					creditTotal = cur.getFloat(0);
				}
			}
		}
		
		if (cur != null)
		{
			cur.close();
		}
		
		// Net balance, e.g. credit 500 and debit 200 give 300; with no rows both stay 0 and the
		// result is 0.
		return creditTotal - debitTotal;
	}
	
	/*************    Calculating Total Method Starts    *************/
	private void fetchMonthTotal(String m)
	{
		Cursor cur = mDbHelper.fetchExpIncTotal(m);
		incomeTotal = 0; expTotal = 0;
				
		if (cur != null && cur.getCount() > 0)
		{
			while (cur.moveToNext())
			{
				// Column 1 flags expense (0) or income (1) and column 0 holds that type's total
				// for month m; unknown flags are ignored.
				if (cur.getInt(1) == 0)
				{
					expTotal = cur.getFloat(0);
				}
				else if (cur.getInt(1) == 1)
				{
					incomeTotal = cur.getFloat(0);
				}
			}
		}
		if (cur != null)
		{
			cur.close();
		}
	}
	/*************    Calculating Total Method Ends    *************/
	
	private void addDefaultValues()
	{
		Resources res = getResources();
		String[] expCArr = res.getStringArray(R.array.expenseCategoryNameArr);
		String[] expColorArr = res.getStringArray(R.array.expenseCategoryColorArr);
		String[] incomeCArr = res.getStringArray(R.array.incomeCategoryNameArr);
		String[] incomeColorArr = res.getStringArray(R.array.incomeCategoryColorArr);
		int[] expIconArr = res.getIntArray(R.array.expenseCategoryIconIdArr);
		int[] incomeIconArr = res.getIntArray(R.array.incomeCategoryIconIdArr);
		
		int i;
		// Name, colour and icon arrays are read by the same index, so the colour and icon arrays
		// must be at least as long as the name array or this throws.
		for (i = 0; i < expCArr.length; i++)
		{
			mDbHelper.insertCategory(expCArr[i], expColorArr[i], 0, expIconArr[i]);
		}
		
		for (i = 0; i < incomeCArr.length; i++)
		{
			mDbHelper.insertCategory(incomeCArr[i], incomeColorArr[i], 1, incomeIconArr[i]);
		}
		
		// Seeds a single account alongside the default categories.
		mDbHelper.insertAccount(getString(R.string.personal_expense), 0, 0, "#B3A2E0", 0, 0);
	}
	
	//Creates the MyWallet, Export and Backups folders in SD Card
	private void createFoldersInSD()
	{
		if (GlobalConfig.isExternalStorageReady())
		{
			File folder;
			// ROOT is set here as a side effect, before the directories are created.
			GlobalConfig.ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			try
			{
				folder = new File(GlobalConfig.ROOT, GlobalConfig.DIRECTORY);
	            if (!folder.exists())
	            {
	                    // mkdirs creates any missing parents of the app directory; the two later
	                    // folders use mkdir because their parent now exists.
	                    folder.mkdirs();
	            }
	            
	            folder = new File(folder, GlobalConfig.EXPORT);
	            if (!folder.exists())
	            {
	            		folder.mkdir();
	            }
	            
	            // getParent steps back out of EXPORT, so BACKUP is created beside EXPORT inside
	            // the app directory, not inside EXPORT.
	            folder = new File(folder.getParent(), GlobalConfig.BACKUP);
	            if (!folder.exists())
	            {
	            		folder.mkdir();
	            }
			}
			catch (Exception ex) { }
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The dialog is dismissed and dropped so the next onResume's task creates a fresh one for
		// the new window.
		if (p != null)
		{
			p.dismiss();
		}
		p = null;
	}
	
	class OnlyOneTimeAsync extends AsyncTask <String, String, String>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			
	    	if (p == null)
	    	{
	    		p = ProgressDialog.show(HomeActivity.this, "", getString(R.string.loading) + "....", true);
	 			p.setCancelable(true);
	    	}
		}
		
		@Override
		protected String doInBackground (String...urls)
		{
			try
			{
				// On first launch the flag is committed false, the daily alarm is set from the
				// stored or default hour and minute, and default categories and account are
				// inserted; budget figures are only loaded on later runs.
				if (GlobalConfig.settings.getBoolean("isFirstTime", true))
				{
					SharedPreferences.Editor edit = GlobalConfig.settings.edit();
					edit.putBoolean("isFirstTime", false);
					edit.commit();
					GlobalConfig.setAlarm(HomeActivity.this, GlobalConfig.settings.getInt("NotifyHour", GlobalConfig.DEFAULT_NOTIFY_HOUR), 
											GlobalConfig.settings.getInt("NotifyMinute", GlobalConfig.DEFAULT_NOTIFY_MIN)); //setAlarm only when the application opens and install first time
					
					addDefaultValues();
				}
				else
				{
					getSpentBudget();
					getTotalBudget();
				}
			}
			catch (Exception e)
			{
				// Errors are only printed; doInBackground still returns, so onPostExecute runs
				// with whatever totals were set.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... text)
		{
		}
		
		@Override
		protected void onPostExecute(final String message)
		{
			// onDestroy has cleared the helper: the window is gone, so nothing is shown.
			if (mDbHelper == null)
				return;
			// The flag is read again after doInBackground has run, so once it has been committed
			// false the display branch below is taken.
			if (GlobalConfig.settings.getBoolean("isFirstTime", true))
			{
				if (p != null && p.isShowing())
			    {
					p.dismiss();
			    }
			}
			else
			{
				// Starts the second task, which reuses the still-showing dialog p and dismisses it
				// when finished.
				new RunAgainAsync().execute("");
				
				TextView spentBudgetTV = (TextView) findViewById(R.id.spentTV);
				TextView limitBudgetTV = (TextView) findViewById(R.id.limitTV);
				spentBudgetTV.setText(GlobalConfig.getThousandComma(spentBudgetTotal));
				limitBudgetTV.setText(GlobalConfig.getThousandComma(budgetTotal));
				TextView budgetTV = (TextView) findViewById(R.id.budgetTV);
				float left = budgetTotal - spentBudgetTotal;
				String styledText;
				
				SeekBar seekbar = (SeekBar) findViewById(R.id.seek);
		    	// Bar height is 2% of the screen height with integer division, e.g. 1920 px gives
		    	// 3840 / 100 = 38 px.
		    	int seekH = (GlobalConfig.getDisplayHeightPixel(HomeActivity.this) * 2 / 100);
		    	
		    	android.view.ViewGroup.LayoutParams params = seekbar.getLayoutParams();
		    	params.height = seekH;
		    	
		    	// Consuming every touch makes the bar display-only so the user cannot drag the
		    	// progress.
		    	seekbar.setOnTouchListener(new View.OnTouchListener() 
		    	{
			         @Override
			         public boolean onTouch(View v, MotionEvent event)
			         {
			         	  return true;
			         }
		    	});
		    
		    	// A zero-size thumb hides the drag handle, leaving just the filled track.
		    	ShapeDrawable thumb = new ShapeDrawable(new RectShape());
				thumb.setIntrinsicHeight(0);
				thumb.setIntrinsicWidth(0);
				seekbar.setThumb(thumb);
				float per = 0;
				
				if (budgetTotal != 0)
				{
					// Percentage of the budget spent, e.g. 150 spent of 400 gives 37.5, shown as
					// 38 after rounding; a zero budget skips the division and leaves per at 0.
					per = spentBudgetTotal * 100 / budgetTotal;
					styledText = getString(R.string.budget) + ":" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
							"<big><font color='#FFFFFF'>" + GlobalConfig.getThousandComma(left) + "</font></big>" + " " + getString(R.string.left);
					budgetTV.setText(Html.fromHtml(styledText), BufferType.SPANNABLE);
				}
				else
				{
					budgetTV.setText(getString(R.string.budget));
				}
				// A small but nonzero share such as 0.4 would round to 0, so it is shown as 1 to
				// signal some spending.
				if (per > 0 && per < 1)
				{
					seekbar.setProgress(1);
				}
				else
				{
					seekbar.setProgress(Math.round(per));
				}
			}
		}
	}

	class RunAgainAsync extends AsyncTask <String, String, String>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			
	    	if (p == null)
	    	{
	    		p = ProgressDialog.show(HomeActivity.this, "", getString(R.string.loading) + "....", true);
	 			p.setCancelable(true);
	    	}
		}
		
		@Override
		protected String doInBackground (String...urls)
		{
			try
			{
				//Get expense & income monthly total
				fetchMonthTotal(GlobalConfig.getCurrentMonth());
				//Calculate account balance
				accountTotal = fetchLedgerBalance() + GlobalConfig.settings.getFloat(GlobalConfig.TRANS_INITIAL_BAL, 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... text)
		{
		}
		
		@Override
		protected void onPostExecute(final String message)
		{
			// Skips view updates once onDestroy has cleared the helper.
			if (mDbHelper == null)
				return;
			if (p != null && p.isShowing())
		    {
		    	p.dismiss();
		    }
			
			TextView expTotalTV = (TextView) findViewById(R.id.expTotal);
			expTotalTV.setText(GlobalConfig.getThousandComma(expTotal));
			TextView incomeTotalTV = (TextView) findViewById(R.id.incTotal);
			incomeTotalTV.setText(GlobalConfig.getThousandComma(incomeTotal));
			TextView accTotalTV = (TextView) findViewById(R.id.accTotal);
			accTotalTV.setText(GlobalConfig.getThousandComma(accountTotal));
		}
	}
	
	private void setTextShadow()
	{
		TextView incTV, incTotalTV, expTV, expTotalTV, accTV, accTotalTV, budgetTV, reportTV, statsTV, billsTV, moreTV;
		incTV = (TextView) findViewById(R.id.incTV);
		incTotalTV = (TextView) findViewById(R.id.incTotal);
		// Same shadow on each label: 0.6 radius, offset one pixel right and down, black.
		incTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		incTotalTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		expTV = (TextView) findViewById(R.id.expTV);
		expTotalTV = (TextView) findViewById(R.id.expTotal);
		expTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		expTotalTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		accTV = (TextView) findViewById(R.id.accTV);
		accTotalTV = (TextView) findViewById(R.id.accTotal);
		accTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		accTotalTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		budgetTV = (TextView) findViewById(R.id.budgetTV);
		budgetTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		reportTV = (TextView) findViewById(R.id.reportsTV);
		reportTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		statsTV = (TextView) findViewById(R.id.overviewTV);
		statsTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		billsTV = (TextView) findViewById(R.id.billsTV);
		billsTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
		moreTV = (TextView) findViewById(R.id.moreTV);
		moreTV.setShadowLayer(0.6f, 1f, 1f, Color.BLACK);
	}
	
	//Showing Dialog for Add Bill Option
	private void showDialogForAddBillOption()
	{
		String addMoneyBill = getString(R.string.add_exp) + ": " + getString(R.string.bills);
		String addIncomeBill = getString(R.string.add_income) + ": " + getString(R.string.receipts);
		// Dialog item index 0 is an expense bill, 1 an income receipt; both open the add form with
		// isBILL=1.
		String[] optionArr = { addMoneyBill, addIncomeBill };
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(HomeActivity.this);
		builder1.setCancelable(true)
       		   .setItems(optionArr, new DialogInterface.OnClickListener() {
 	       			public void onClick(DialogInterface dialog, int which)
 	       			{
 	       				switch (which)
 		    	       	{
 		    	       		case 0: 
 		    	       			Intent expIntent = new Intent(HomeActivity.this, AddTransaction.class);
 		    	       			expIntent.putExtra("IS_INCOME", 0);
 		    	       			expIntent.putExtra("isBILL", 1);
 		    	       			startActivity(expIntent);
 		    	       			break;
 		    	       		case 1: 
 		    	       			Intent incomeIntent = new Intent(HomeActivity.this, AddTransaction.class);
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
                 	public void onClick(DialogInterface dialog, int which) 
                   	{
                 		dialog.dismiss();
                 	}
       		   	})
       		   	.show();
	}
	
	//Requesting new interstitial ad
	private void requestNewInterstitial()
	{
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Only called when mInterstitialAd was created, i.e. on non-pro installs.
	    mInterstitialAd.loadAd(adRequest);
	}
	
	private void showInterstitial()
	{
		if (mInterstitialAd != null)
		{
		    if (mInterstitialAd.isLoaded()) 
		    {
		    	// Navigation is not started here; onAdClosed starts it after the ad is dismissed,
		    	// and the counter restarts at 0.
		    	mInterstitialAd.show();
		    	
		    	SharedPreferences.Editor edit = GlobalConfig.settings.edit();
				edit.putInt("adCounter", 0);
				edit.commit();
		    }
		    else
		    {
				// With no ad loaded the user navigates at once and the counter is not reset, so
				// the next counted click tries the ad again.
				showNewActivity();
		    }
		}
		else
		{
			showNewActivity();
		}
	}
	
	private void showNewActivity()
	{
		// With no pending target nothing starts.
		if (intent != null)
		{
			startActivity(intent);
		}
	}
	
	//Checking ad counter before showing advertisement
	private void checkAdCounter()
	{
		if (!GlobalConfig.isProInstalled(HomeActivity.this))
		{
			// Example: counter at 10 tries an interstitial; at 3 it becomes 4 and the screen opens
			// right away; pro installs always open directly.
			if (GlobalConfig.settings.getInt("adCounter", 0) >= MAX_AD_COUNTER)
			{
				showInterstitial();
			}
			else
			{
				SharedPreferences.Editor edit = GlobalConfig.settings.edit();
				edit.putInt("adCounter", GlobalConfig.settings.getInt("adCounter", 0) + 1);
				edit.commit();
				
				showNewActivity();
			}
		}
		else
		{
			showNewActivity();
		}
	}
}
