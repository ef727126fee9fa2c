package com.apps.balli.mywallet;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

/**
 * Month calendar of one account, opened from an account row with ACC_ID, ACC_NAME and ACC_COLOR.
 * Each day shows its paid income in green and its paid expense in red; a tap lists the day's
 * records and transfers, a long tap adds an expense or income to this account on that day. A tap
 * on the account name picks another account. The grid and the list come from
 * BillsCalendarActivity.
 */
public class AccCalendarActivity extends BillsCalendarActivity {
	/**
	 * Request code for the account picker, matched in onActivityResult.
	 */
	static final int GET_ACC_REQUEST = 1;
	int accId;
	String accName, accColor;

	@Override
	protected void setUpTitleBar()
	{
		findViewById(R.id.cal_list_Btn).setVisibility(View.GONE);
		findViewById(R.id.recBillListBtn).setVisibility(View.GONE);
		findViewById(R.id.addBillBtn).setVisibility(View.GONE);
		findViewById(R.id.allBtn).setVisibility(View.GONE);
		findViewById(R.id.paidBtn).setVisibility(View.GONE);
		findViewById(R.id.unpaidBtn).setVisibility(View.GONE);
		showAccount(getIntent().getIntExtra("ACC_ID", -1), getIntent().getStringExtra("ACC_NAME"), getIntent().getStringExtra("ACC_COLOR"));
		findViewById(R.id.accNameTV).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent accIntent=new Intent(AccCalendarActivity.this, AccountActivity.class);
				accIntent.putExtra("FROM_TRANSACTION", true);
				accIntent.putExtra("SHOW_DIALOG_MODE", true);
				accIntent.putExtra("ACC_FOR_CAL", true);
				startActivityForResult(accIntent, GET_ACC_REQUEST);
			}
		});
	}

	/**
	 * Shows the account's name on its colour in the title, as AddTransaction shows an account.
	 */
	private void showAccount(int id, String name, String color)
	{
		accId=id;
		accName=name;
		accColor=color;
		TextView accNameTV=(TextView)findViewById(R.id.accNameTV);
		accNameTV.setText(accName);
		if (accColor!=null)
		{
			accNameTV.setBackgroundColor(Color.parseColor(accColor));
			accNameTV.setTextColor(Color.WHITE);
		}
	}

	/**
	 * The picked account replaces the shown one, and the grid and the list are reloaded for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode==GET_ACC_REQUEST && resultCode==RESULT_OK)
		{
			showAccount(data.getIntExtra("ACC_ID", -1), data.getStringExtra("ACC_NAME"), data.getStringExtra("ACC_COLOR"));
			refresh();
		}
	}

	/**
	 * The day's paid income (green) and expense (red), each on its own line, or null when the
	 * account has none that day. The query gives one row per exp_is_debit value.
	 */
	@Override
	protected CharSequence getDayMark(String date)
	{
		float income=0, expense=0;
		Cursor cursor=mDbHelper.fetchExpIncDailyTotal(date, accId);
		while (cursor!=null && cursor.moveToNext())
		{
			if (cursor.getInt(1)==1)
				income=cursor.getFloat(0);
			else
				expense=cursor.getFloat(0);
		}
		if (cursor!=null)
			cursor.close();
		SpannableStringBuilder mark=new SpannableStringBuilder();
		if (income!=0)
			appendColored(mark, GlobalConfig.getThousandComma(income), Color.parseColor("#007F00"));
		if (income!=0 && expense!=0)
			mark.append("\n");
		if (expense!=0)
			appendColored(mark, GlobalConfig.getThousandComma(expense), Color.RED);
		return mark.length()>0 ? mark : null;
	}

	/**
	 * The account's records of the day, then its transfers: out of it in red with the target's
	 * name, into it in green with the source's name.
	 */
	@Override
	protected void fillDayList(String date)
	{
		addRecordRows(mDbHelper.fetchCalRecordsByDate(date, accId, false, 0), false);
		Cursor cursor=mDbHelper.fetchTransferRecordOnTapDate(date, accId);
		while (cursor!=null && cursor.moveToNext())
		{
			int fromId=cursor.getInt(cursor.getColumnIndexOrThrow("trans_from_id"));
			int toId=cursor.getInt(cursor.getColumnIndexOrThrow("trans_to_id"));
			float amount=cursor.getFloat(cursor.getColumnIndexOrThrow("trans_amount"));
			String note=cursor.getString(cursor.getColumnIndexOrThrow("trans_note"));
			if (fromId==accId)
				addRow(getString(R.string.trans_to)+" "+getAccountName_COLOR(toId, false), note, amount, Color.RED, "#D13D29", 33);
			else
				addRow(getString(R.string.trans_from)+" "+getAccountName_COLOR(fromId, false), note, amount, Color.parseColor("#007F00"), "#007F00", 33);
		}
		if (cursor!=null)
			cursor.close();
	}

	@Override
	protected String[] getAddOptions()
	{
		return new String[]{getString(R.string.add_exp), getString(R.string.add_income)};
	}

	/**
	 * Presets this account, as AccountActivity's add expense / add income options do.
	 */
	@Override
	protected void putAddExtras(Intent intent)
	{
		intent.putExtra("ACC_ID", accId);
		intent.putExtra("ACC_NAME", accName);
		intent.putExtra("ACC_COLOR", accColor);
		intent.putExtra("from_specific_acc", true);
	}
}
