package com.apps.balli.mywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backs up the database file to GlobalConfig.ROOT/MyWallet/Backups on the SD card, and restores
 * one of the files there over the database file.
 */
public class BackupRestoreActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate creates the window.
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		
		if (GlobalConfig.settings.getInt("THEME", 0) == 1)
		{
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_restore);
		
		if (GlobalConfig.settings.getInt("THEME", 0) == 1)
		{
			LinearLayout backResLay = (LinearLayout) findViewById(R.id.back_resLay);
			backResLay.setBackgroundColor(Color.parseColor("#222222"));
		}
		
		Button backupBtn = (Button) findViewById(R.id.sdBackupBtn);
		Button restoreBtn = (Button) findViewById(R.id.sdRestoreBtn);
		
		backupBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isSDCardReady())
				{
					confirmBackup();
				}
			}
		});
		
		restoreBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isSDCardReady())
				{
					showBackupFiles();
				}
			}
		});
	}
	
	/**
	 * Says so when the SD card is not mounted. Otherwise points GlobalConfig.ROOT at it and makes
	 * the Backups folder, as HomeActivity does, since this screen may be reached without them.
	 */
	private boolean isSDCardReady()
	{
		if (!GlobalConfig.isExternalStorageReady())
		{
			Toast.makeText(this, getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
			return false;
		}
		GlobalConfig.ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
		getBackupFolder().mkdirs();
		return true;
	}
	
	private File getBackupFolder()
	{
		return new File(GlobalConfig.ROOT + "/" + GlobalConfig.DIRECTORY + "/" + GlobalConfig.BACKUP);
	}
	
	private void confirmBackup()
	{
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.backup_db))
		.setMessage(getString(R.string.make_sure_backup_db))
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				backupDB();
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.show();
	}
	
	private void backupDB()
	{
		// yyyyMMdd_HHmmss makes the names sort by date and time, so getAllBackupFiles lists the
		// newest first.
		String fileName = "MyWallet_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".db";
		File backupFile = new File(getBackupFolder(), fileName);
		try
		{
			GlobalConfig.copyDBFile(getDatabasePath(ExpensoDB.DATABASE_NAME), backupFile);
			GlobalConfig.keepNoOfBackupFiles();
			Toast.makeText(this, getString(R.string.file_created_save_to_sd) + ": " + backupFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void showBackupFiles()
	{
		final String[] backupFiles = GlobalConfig.getAllBackupFiles();
		if (backupFiles.length == 0)
		{
			Toast.makeText(this, getString(R.string.no_backup_files), Toast.LENGTH_SHORT).show();
			return;
		}
		
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.restore_db))
		.setItems(backupFiles, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				confirmRestore(backupFiles[which]);
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}
	
	private void confirmRestore(final String fileName)
	{
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.restore_db))
		.setMessage(getString(R.string.restore_db_info) + "\n\n" + fileName)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				restoreDB(fileName);
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.show();
	}
	
	private void restoreDB(String fileName)
	{
		try
		{
			GlobalConfig.copyDBFile(new File(getBackupFolder(), fileName), getDatabasePath(ExpensoDB.DATABASE_NAME));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		
		// Each screen opens its own ExpensoDB in onCreate and keeps it until onDestroy, so the
		// screens below this one still hold the old data. Clearing them and starting HomeActivity
		// again makes it open the restored file. SUCCESS skips the passcode, as after
		// PasswordActivity, since the user is already in the app.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("SUCCESS", true);
		startActivity(intent);
		finish();
	}
}
