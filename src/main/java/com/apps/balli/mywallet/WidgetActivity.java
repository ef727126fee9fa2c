/*
 * Keeps a home-screen widget showing the current month's balance and three buttons: add income,
 * add expense and open the app. A broadcast with UPDATE_ACTION, or a system update, runs onUpdate.
 * onUpdate rebuilds every instance of this provider, attaches the button intents and calls
 * updateTextView. updateTextView calls fetchMonthTotal first, because that method fills the
 * monthInc, monthExp and monthBalance fields that the text then reads.
 */
package com.apps.balli.mywallet;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetActivity extends AppWidgetProvider {
	/**
	 * Compared with equals in onReceive, so a sender must use exactly this string.
	 */
	public static String UPDATE_ACTION = "com.apps.smartmoney_expensemanager.UPDATE";

	/**
	 * Written by fetchMonthTotal and read by updateTextView right after; they carry results
	 * between the two calls.
	 */
	float monthInc, monthExp, monthBalance;	
	ExpensoDB mDbHelper;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();

		// The custom update action rebuilds every widget, its buttons as well as its texts, as
		// onUpdate does; other broadcasts are left to the provider.
		if (action.equals(UPDATE_ACTION)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
			onUpdate(ctx, manager, manager.getAppWidgetIds(new ComponentName(ctx, WidgetActivity.class)));
		}	          
		super.onReceive(ctx, intent);
	}
	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { 
		// Stores the preference handle in the shared static field before any widget is built.
		GlobalConfig.settings = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);		
		ComponentName thisWidget = new ComponentName(context, WidgetActivity.class);
		// Uses every id of this provider rather than only the appWidgetIds passed in, so one call
		// refreshes all instances.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int widgetId : allWidgetIds) {			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			
		    Intent incomeIntent = new Intent(context, AddTransaction.class);
		    incomeIntent.putExtra("IS_INCOME", 1);
		    incomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // Both AddTransaction intents target the same class and extras are ignored when
		    // Android matches intents. Putting the intent's own URI in its data makes the two
		    // differ, so the shared request code 0 with FLAG_UPDATE_CURRENT does not let the
		    // expense intent overwrite the income one.
		    incomeIntent.setData(Uri.parse(incomeIntent.toUri(Intent.URI_INTENT_SCHEME)));
		    PendingIntent incomePendingIntent = PendingIntent.getActivity(context, 0, incomeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    remoteViews.setOnClickPendingIntent(R.id.addIncBtn, incomePendingIntent);
		    
		    Intent expenseIntent = new Intent(context, AddTransaction.class);		    
		    expenseIntent.putExtra("IS_INCOME", 0);			
		    expenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    expenseIntent.setData(Uri.parse(expenseIntent.toUri(Intent.URI_INTENT_SCHEME)));
		    PendingIntent expensePendingIntent = PendingIntent.getActivity(context, 0, expenseIntent, PendingIntent.FLAG_UPDATE_CURRENT);		    
		    remoteViews.setOnClickPendingIntent(R.id.addExpBtn, expensePendingIntent);
		    
		    Intent homeIntent = new Intent(context, HomeActivity.class);		    
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // This intent targets another class, so it stays distinct without a data URI.
		    PendingIntent homePendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);		    
		    remoteViews.setOnClickPendingIntent(R.id.appBtn, homePendingIntent);		    
		    
		    updateTextView(context,remoteViews);
		    appWidgetManager.updateAppWidget(widgetId, remoteViews);

		}
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	}		
	private void updateTextView(Context context,RemoteViews remoteViews) {		
		remoteViews.setViewVisibility(R.id.monthTV, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.appBtn, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.addExpBtn,View.VISIBLE);
		remoteViews.setViewVisibility(R.id.addIncBtn,View.VISIBLE);
		
		fetchMonthTotal(context);
		remoteViews.setTextViewText(R.id.monthTV, GlobalConfig.getFormattedMonth(context,GlobalConfig.getCurrentMonth(), true));
		remoteViews.setTextViewText(R.id.monthBalTV, GlobalConfig.getThousandComma(monthBalance));
	}
	
	/**
	 * Example: rows (500, type 0) and (1200, type 1) give monthExp 500, monthInc 1200 and
	 * monthBalance 700. With no rows, all three are 0.
	 */
	private void fetchMonthTotal(Context ctx) {
		//Fetch Month Total
		if(mDbHelper == null) {
			mDbHelper = new ExpensoDB(ctx);
		}
		mDbHelper.open();
		Cursor c = mDbHelper.fetchExpIncTotal(GlobalConfig.getCurrentMonth());
		// Reset first so that a type with no row counts as zero instead of keeping last refresh's
		// value.
		monthInc = 0;
		monthExp = 0;		
		if(c!=null && c.getCount() > 0) {
			while(c.moveToNext()) {
				// Column 0 is the amount and column 1 the type. A later row of the same type
				// replaces the earlier value rather than adding to it.
				if(c.getInt(1) == 0) {    //Expense
					monthExp = c.getFloat(0);
				} else if(c.getInt(1) == 1) { //income
					monthInc = c.getFloat(0);
				}
			}
		}
		monthBalance = monthInc - monthExp;
		if(c!=null) {
			c.close();
		}			
		//close db
		if(mDbHelper!=null) {
			mDbHelper.close();	    	
		}
	}
}
