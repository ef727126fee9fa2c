/*
 * Posts one notification per bill reminder the database returns for today's date. Each
 * notification plays a sound, and tapping it opens NotificationActivity with the reminder's
 * details. onHandleIntent holds a shared partial wake lock, loads preferences, opens the database
 * and, if notifications are enabled, runs getNotifyData. getNotifyData builds each label from
 * category and payee and calls sendNotification with an id that grows by one per reminder. The
 * database close and the lock release sit in finally, so both happen even if the work throws. The
 * wake lock is static and reference-counted, so every acquireLock needs a matching releaseLock.
 */
package com.apps.balli.mywallet.reminder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import com.apps.balli.mywallet.ExpensoDB;
import com.apps.balli.mywallet.GlobalConfig;
import com.apps.balli.mywallet.NotificationActivity;
import com.apps.balli.mywallet.R;

import java.io.IOException;

public class ReminderService extends IntentService {

	ExpensoDB mDbHelper;
	/**
	 * Static, so every instance and both lock helpers share the one lock created lazily in
	 * getLock.
	 */
	private static PowerManager.WakeLock lock = null;
	NotificationManager mNM;	
	boolean isNotifyOn;
	
	public ReminderService() {
		super("ReminderService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// Acquired before any work and balanced by the release in finally.
		acquireLock(this);	
		// Ids run 1, 2, 3 for three reminders. Each run restarts at 1, so a later run replaces
		// earlier notifications with the same id.
		int notifyId = 1;
		try {
			GlobalConfig.settings = getSharedPreferences("myPref", Context.MODE_PRIVATE);			
			// Defaults to on when the preference was never saved.
			isNotifyOn = GlobalConfig.settings.getBoolean("IS_Notification_ON", true); 
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
			if(isNotifyOn) {
				getNotifyData(this,notifyId);
			}
		} finally {
			if(mDbHelper!=null) {
				mDbHelper.close();
			}
			releaseLock(this);
		}
	}

	private void sendNotification(Context context,int notifyId, String catName,int logo,String dueDate, float amount,String expID, int isIncome) {
		// A time-based request code keeps each notification's PendingIntent distinct, so
		// FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras. The two-second pause in
		// getNotifyData keeps the codes apart.
		int requestID = (int) System.currentTimeMillis();
		Intent notificationIntent = new Intent(context, NotificationActivity.class);
		notificationIntent.putExtra("EXP_ID", expID);
		notificationIntent.putExtra("EXP_IS_INCOME", isIncome);
		notificationIntent.putExtra("EXP_AMOUNT", amount);
		notificationIntent.putExtra("EXP_CAT", catName);		
		// A reminder due today shows the today string. Other dates use the DateFormat preference,
		// with 0 as the default.
		if(dueDate.equals(GlobalConfig.getCurrentDate())) {
			dueDate = getString(R.string.today);
		} else {			
			dueDate = GlobalConfig.getSelectedDateFormat(context, dueDate, GlobalConfig.settings.getInt("DateFormat", 0));
		}
		notificationIntent.putExtra("EXP_DATE", dueDate);
		// If NotificationActivity is already on top, it receives this intent instead of a second
		// copy starting.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestID,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);		
		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(logo, "", System.currentTimeMillis());		
		// Auto-cancel removes it when tapped. Insistent repeats its sound until it is cancelled or
		// the notification shade is opened.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;		
		// The sound is played separately through MediaPlayer rather than set on the notification.
		playNotification(context);
		notification.setLatestEventInfo(context, catName, GlobalConfig.getThousandComma(amount)+" "+getResources().getString(R.string.due_on) +" "+dueDate, contentIntent);
		mNM.notify(notifyId, notification);
	}

	//get upcoming bill reminders
	private int getNotifyData(Context context, int notifyId) {
		Cursor c = mDbHelper.fetchUpcomingBillReminderRecords(GlobalConfig.getCurrentDate());
		if(c!=null && c.getCount() > 0) {
			while(c.moveToNext()) {
				try {
					// Pauses two seconds before each reminder, which spaces the sounds and keeps
					// the time-based request codes apart.
					Thread.sleep(2000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}				

				String catName 	= c.getString(c.getColumnIndexOrThrow("category_name"));
				String payeeName 	= c.getString(c.getColumnIndexOrThrow("exp_payee_name"));
				// An empty or null category becomes the uncategorized string, and a payee is
				// appended after a colon, e.g. "Rent:Landlord".
				if(catName == null || catName.equals("")) {
					catName = getResources().getString(R.string.uncategorized); 			
				}
				if(payeeName!=null && !payeeName.equals("")){
					catName+=":" + payeeName;				
				}			

				sendNotification(context, notifyId, catName, android.R.drawable.ic_lock_idle_alarm, c.getString(c.getColumnIndexOrThrow("exp_date")), 
						c.getFloat(c.getColumnIndexOrThrow("exp_amount")), 
						c.getString(c.getColumnIndexOrThrow("exp_id")),
						c.getInt(c.getColumnIndexOrThrow("exp_is_debit")));
				notifyId++;
			}
		}
		if(c!=null) {
			c.close();
		}
		return notifyId;
	}	

	private void playNotification(Context context) {
		// Uses the system default notification sound unless the preference holds a non-empty URI
		// string.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if(!GlobalConfig.settings.getString("NotificationSound", "").equals("")) {
			notification = Uri.parse(GlobalConfig.settings.getString("NotificationSound", ""));
		}
		MediaPlayer mMediaPlayer = new MediaPlayer();	
		try {
			mMediaPlayer.setDataSource(context, notification);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mMediaPlayer.prepare();			
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself on completion; if setup throws, the catch
					// below releases it.
					mp.release();
				}
			});		
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mMediaPlayer.release();
		} catch (SecurityException e) {			
			e.printStackTrace();
			mMediaPlayer.release();
		} catch (IllegalStateException e) {			
			e.printStackTrace();
			mMediaPlayer.release();
		} catch (IOException e) {			
			e.printStackTrace();
			mMediaPlayer.release();
		}		
	}
	
	/**
	 * Synchronized so that two first calls at once cannot create two locks.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context) {
	    if (lock == null) {
	      PowerManager mgr=(PowerManager)context.getSystemService(Context.POWER_SERVICE);

	      lock=mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
	      // Reference-counted: the CPU stays held until releases match acquires. A release beyond
	      // that count throws.
	      lock.setReferenceCounted(true);
	    }

	    return(lock);
	}

	public static void acquireLock(Context context) {
		getLock(context).acquire();
	}

	public static void releaseLock(Context context) {
		getLock(context).release();
	}
}
