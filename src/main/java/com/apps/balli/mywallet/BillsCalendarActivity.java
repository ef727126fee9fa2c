package com.apps.balli.mywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Month calendar of bills and receipts. Each day cell marks unpaid bills with a red dot and paid
 * ones with a blue tick; a tap lists the day's bills below the grid, a long tap adds a bill on
 * that day. AccCalendarActivity reuses the grid and the list for one account, overriding
 * setUpTitleBar, getDayMark, fillDayList and the add options.
 */
public class BillsCalendarActivity extends Activity {
	ExpensoDB mDbHelper;
	// First day of the month on show. selectedDate is the tapped day as yyyyMMdd.
	Calendar cal;
	String selectedDate;
	// Bills filter of the day list: 0 all, 1 paid, 2 unpaid, as fetchCalRecordsByDate takes it.
	int paidUnpaidVal = 0;
	int btnWidth;
	int rowCount;
	boolean isDark;
	LinearLayout listRowLay;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme can only be applied before the activity creates its views.
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		isDark = GlobalConfig.settings.getInt("THEME", 0)==1;
		if (isDark)
		{
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_view);
		btnWidth=(GlobalConfig.getDisplayWidthPixel(this) * 14)/100;
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();
		listRowLay=(LinearLayout)findViewById(R.id.exp_row);

		cal=Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		selectedDate=GlobalConfig.getCurrentDate();

		// The weekday labels start at the firstDayOfWeek setting, 0 being Sunday as in weekStr.
		String[] weekStrArr=getResources().getStringArray(R.array.weekStr);
		int firstDayOfWeek=GlobalConfig.settings.getInt("firstDayOfWeek", 0);
		LinearLayout dayNames=(LinearLayout)findViewById(R.id.day_names);
		for (int i=0;i<7;i++)
		{
			TextView tv=new TextView(this);
			tv.setText(weekStrArr[(firstDayOfWeek+i)%7]);
			tv.setGravity(Gravity.CENTER);
			if (isDark)
				tv.setTextColor(Color.WHITE);
			dayNames.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		findViewById(R.id.prevBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				changeMonth(-1);
			}
		});
		findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				changeMonth(1);
			}
		});
		if (isDark)
		{
			findViewById(R.id.cal_layout).setBackgroundColor(Color.parseColor("#222222"));
			findViewById(R.id.title).setBackgroundColor(Color.BLACK);
			((TextView)findViewById(R.id.accNameTV)).setTextColor(Color.WHITE);
			findViewById(R.id.monthLay).setBackgroundColor(Color.parseColor("#191919"));
			((TextView)findViewById(R.id.month)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.currDate)).setTextColor(Color.WHITE);
		}
		setUpTitleBar();
	}

	/**
	 * Bills only: stores IS_CAL_OPEN, so Home's bills tile opens the calendar until the list is
	 * chosen, and wires the list, recurring-bills, add and all / paid / unpaid buttons.
	 */
	protected void setUpTitleBar()
	{
		SharedPreferences.Editor editor=GlobalConfig.settings.edit();
		editor.putBoolean("IS_CAL_OPEN", true);
		editor.commit();
		((TextView)findViewById(R.id.accNameTV)).setText(getString(R.string.bills)+" & "+getString(R.string.receipts));
		findViewById(R.id.cal_list_Btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(BillsCalendarActivity.this, BillsListActivity.class));
				// The list and the calendar replace each other and do not stack.
				finish();
			}
		});
		findViewById(R.id.recBillListBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(BillsCalendarActivity.this, RecurringTransactionList.class));
			}
		});
		findViewById(R.id.addBillBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				showDialogForAddOption(null);
			}
		});
		final int[] filterBtnIds={R.id.allBtn, R.id.paidBtn, R.id.unpaidBtn};
		for (int i=0;i<filterBtnIds.length;i++)
		{
			final int filter=i;
			findViewById(filterBtnIds[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					paidUnpaidVal=filter;
					// The chosen filter is shown in bold.
					for (int j=0;j<filterBtnIds.length;j++)
						((Button)findViewById(filterBtnIds[j])).setTypeface(null, j==filter ? Typeface.BOLD : Typeface.NORMAL);
					showDayList();
				}
			});
		}
		((Button)findViewById(R.id.allBtn)).setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Moves the grid by monthVal months. The tapped day becomes today in the current month and
	 * the 1st in any other.
	 */
	private void changeMonth(int monthVal)
	{
		cal.add(Calendar.MONTH, monthVal);
		selectedDate=getDateStr(cal);
		if (selectedDate.substring(0, 6).equals(GlobalConfig.getCurrentMonth()))
			selectedDate=GlobalConfig.getCurrentDate();
		refresh();
	}

	private String getDateStr(Calendar c)
	{
		return ""+c.get(Calendar.YEAR)+GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH)+1)+GlobalConfig.getDoubleDigitValue(c.get(Calendar.DATE));
	}

	/**
	 * Rebuilds the six rows of seven day cells and the tapped day's list. The grid starts on the
	 * firstDayOfWeek on or before the 1st, so days of the months around are shown greyed. Each
	 * cell's tag is its date as yyyyMMdd.
	 */
	protected void refresh()
	{
		String month=getDateStr(cal).substring(0, 6);
		((TextView)findViewById(R.id.month)).setText(GlobalConfig.getFormattedMonth(this, month, true));
		String today=GlobalConfig.getCurrentDate();
		int firstDayOfWeek=GlobalConfig.settings.getInt("firstDayOfWeek", 0);
		Calendar c=(Calendar)cal.clone();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the 1st falls (DAY_OF_WEEK-1-firstDayOfWeek)
		// mod 7 cells into the first row.
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK)-1-firstDayOfWeek+7)%7));
		LinearLayout calView=(LinearLayout)findViewById(R.id.calendar_view);
		calView.removeAllViews();
		for (int row=0;row<6;row++)
		{
			LinearLayout rowLay=new LinearLayout(this);
			for (int col=0;col<7;col++)
			{
				String date=getDateStr(c);
				TextView cell=new TextView(this);
				SpannableStringBuilder text=new SpannableStringBuilder(""+c.get(Calendar.DATE));
				CharSequence mark=getDayMark(date);
				if (mark!=null)
					text.append("\n").append(mark);
				cell.setText(text);
				cell.setGravity(Gravity.CENTER_HORIZONTAL);
				cell.setMinHeight(GlobalConfig.getDisplayWidthPixel(this)/9);
				if (!date.startsWith(month))
					cell.setTextColor(Color.GRAY);
				else if (isDark)
					cell.setTextColor(Color.WHITE);
				else
					cell.setTextColor(Color.BLACK);
				// The tapped day is blue and today amber; other cells take the theme's colour.
				if (date.equals(selectedDate))
					cell.setBackgroundColor(Color.parseColor(isDark ? "#1F4A66" : "#BFE3F7"));
				else if (date.equals(today))
					cell.setBackgroundColor(Color.parseColor(isDark ? "#5A4A1A" : "#FFE0A0"));
				else
					cell.setBackgroundColor(isDark ? Color.parseColor("#222222") : Color.WHITE);
				cell.setTag(date);
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						selectedDate=(String)v.getTag();
						refresh();
					}
				});
				cell.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v)
					{
						showDialogForAddOption((String)v.getTag());
						return true;
					}
				});
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.setMargins(1, 1, 1, 1);
				rowLay.addView(cell, params);
				c.add(Calendar.DATE, 1);
			}
			calView.addView(rowLay);
		}
		showDayList();
	}

	/**
	 * The mark under a day's number: a red dot when an unpaid bill falls on it, a blue tick when
	 * a paid one does, or null when there is none.
	 */
	protected CharSequence getDayMark(String date)
	{
		boolean hasUnpaid=false, hasPaid=false;
		Cursor cursor=mDbHelper.fetchCalRecordsByDate(date, -1, true, 0);
		while (cursor!=null && cursor.moveToNext())
		{
			if (cursor.getInt(cursor.getColumnIndexOrThrow("exp_is_paid"))==1)
				hasPaid=true;
			else
				hasUnpaid=true;
		}
		if (cursor!=null)
			cursor.close();
		SpannableStringBuilder mark=new SpannableStringBuilder();
		if (hasUnpaid)
			appendColored(mark, "\u25CF", Color.parseColor("#D13D29"));
		if (hasPaid)
			appendColored(mark, "\u2713", Color.parseColor("#4485F5"));
		return mark.length()>0 ? mark : null;
	}

	protected void appendColored(SpannableStringBuilder sb, String text, int color)
	{
		int start=sb.length();
		sb.append(text);
		sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Shows the tapped date and lists its rows, or the no-records label when there are none.
	 */
	protected void showDayList()
	{
		((TextView)findViewById(R.id.currDate)).setText(GlobalConfig.getSelectedDateFormat(this, selectedDate, GlobalConfig.settings.getInt("DateFormat", 0)));
		listRowLay.removeAllViews();
		rowCount=0;
		fillDayList(selectedDate);
		if (rowCount==0)
		{
			TextView tv=new TextView(this);
			tv.setText(getString(R.string.no_records));
			tv.setTextColor(Color.LTGRAY);
			tv.setPadding(10, 10, 10, 10);
			tv.setTextSize(18);
			listRowLay.addView(tv);
		}
	}

	protected void fillDayList(String date)
	{
		addRecordRows(mDbHelper.fetchCalRecordsByDate(date, -1, true, paidUnpaidVal), true);
	}

	/**
	 * Adds one row per record of the cursor and closes it. For bills a coloured header as in
	 * BillsListActivity (overdue, upcoming, today, paid) goes before each group, and a tap opens
	 * the bill in AddTransaction with the extras BillsListActivity sends.
	 */
	protected void addRecordRows(Cursor cursor, boolean isBill)
	{
		String lastHeader="";
		String today=GlobalConfig.getCurrentDate();
		while (cursor!=null && cursor.moveToNext())
		{
			ExpenseDataHolder data=new ExpenseDataHolder();
			String catName=cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
			int catId=cursor.getInt(cursor.getColumnIndexOrThrow("exp_cat"));
			String catColor=cursor.getString(cursor.getColumnIndexOrThrow("category_color"));
			// A missing category is shown as uncategorized, in grey.
			if (catName==null || catName.equals(""))
			{
				catName=getString(R.string.uncategorized);
				catId=-1;
				catColor="#515151";
			}
			data.setExpId(cursor.getString(cursor.getColumnIndexOrThrow("exp_id")));
			data.setExpCatId(catId);
			data.setExpCatName(catName);
			data.setExpCatColor(catColor);
			data.setExpDate(cursor.getString(cursor.getColumnIndexOrThrow("exp_date")));
			data.setExpAmount(cursor.getFloat(cursor.getColumnIndexOrThrow("exp_amount")));
			data.setIsIncome(cursor.getInt(cursor.getColumnIndexOrThrow("exp_is_debit")));
			data.setExpAccId(cursor.getInt(cursor.getColumnIndexOrThrow("exp_acc_id")));
			data.setExpPayeeName(cursor.getString(cursor.getColumnIndexOrThrow("exp_payee_name")));
			data.setExpNote(cursor.getString(cursor.getColumnIndexOrThrow("exp_note")));
			data.setCatIconId(cursor.getInt(cursor.getColumnIndexOrThrow("category_icon")));
			data.setIsPaid(cursor.getInt(cursor.getColumnIndexOrThrow("exp_is_paid")));
			data.setExpRemindMeVal(cursor.getInt(cursor.getColumnIndexOrThrow("exp_remind_val")));
			if (isBill)
			{
				String header=getString(R.string.paid), headerColor="#4485F5";
				if (data.getIsPaid()==0 && today.compareTo(data.getExpDate())>0)
				{
					header=getString(R.string.overdue);
					headerColor="#D13D29";
				}
				else if (data.getIsPaid()==0 && today.compareTo(data.getExpDate())<0)
				{
					header=getString(R.string.upcoming);
					headerColor="#009A57";
				}
				else if (data.getIsPaid()==0)
				{
					header=getString(R.string.today);
					headerColor="#FFB201";
				}
				if (!header.equals(lastHeader))
					textHeader(header, headerColor);
				lastHeader=header;
			}
			String text=data.getExpCatName();
			if (data.getExpPayeeName()!=null && !data.getExpPayeeName().equals(""))
				text=data.getExpPayeeName()+" : "+text;
			View listrowView=addRow(text, data.getExpNote(), data.getExpAmount(), data.getIsIncome()==0 ? Color.RED : Color.parseColor("#007F00"), catColor, data.getCatIconId());
			if (isBill)
			{
				listrowView.setTag(data);
				listrowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						editBill((ExpenseDataHolder)v.getTag());
					}
				});
			}
		}
		if (cursor!=null)
			cursor.close();
	}

	/**
	 * Adds one expense_row to the list, alternating the row colours, and returns it.
	 */
	protected View addRow(String text, String note, float amount, int amountColor, String iconColor, int iconId)
	{
		View listrowView=LayoutInflater.from(this).inflate(R.layout.expense_row, null);
		TextView catTV=(TextView)listrowView.findViewById(R.id.category);
		TextView noteTV=(TextView)listrowView.findViewById(R.id.note);
		TextView amountTV=(TextView)listrowView.findViewById(R.id.amount);
		ImageButton catIcon=(ImageButton)listrowView.findViewById(R.id.colorView);
		LinearLayout row=(LinearLayout)listrowView.findViewById(R.id.row);
		// The day is shown above the list, so the date line of the row is not used.
		listrowView.findViewById(R.id.payee).setVisibility(View.GONE);
		listrowView.findViewById(R.id.ll).setVisibility(View.GONE);
		catTV.setTextSize(16);
		catTV.setText(text);
		if (note==null || note.equals(""))
			noteTV.setVisibility(View.GONE);
		else
			noteTV.setText(note);
		amountTV.setText(GlobalConfig.getThousandComma(amount));
		amountTV.setTextColor(amountColor);
		if (GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true))
		{
			catIcon.setBackgroundResource(R.drawable.circle_bg);
			((GradientDrawable)catIcon.getBackground()).setColor(Color.parseColor(iconColor));
		}
		else
		{
			catIcon.setBackgroundColor(Color.parseColor(iconColor));
		}
		catIcon.setImageResource(getResources().getIdentifier("caticon"+iconId, "drawable", getPackageName()));
		catIcon.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnWidth));
		catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (isDark)
		{
			catTV.setTextColor(Color.WHITE);
			noteTV.setTextColor(Color.GRAY);
			row.setBackgroundColor(rowCount%2==0 ? Color.BLACK : Color.parseColor("#222222"));
		}
		else
		{
			row.setBackgroundColor(rowCount%2==0 ? Color.WHITE : Color.parseColor("#f2f2f2"));
		}
		rowCount++;
		listRowLay.addView(listrowView);
		return listrowView;
	}

	private void textHeader(String val, String bgColor)
	{
		TextView headerTV=new TextView(this);
		headerTV.setText(val);
		headerTV.setTextColor(Color.WHITE);
		headerTV.setTextSize(16);
		headerTV.setBackgroundColor(Color.parseColor(bgColor));
		headerTV.setPadding(2, 2, 2, 2);
		headerTV.setGravity(Gravity.CENTER);
		listRowLay.addView(headerTV);
	}

	private void editBill(ExpenseDataHolder data)
	{
		Intent intent=new Intent(this, AddTransaction.class);
		intent.putExtra("IS_UPDATE", true);
		intent.putExtra("EXP_ID", data.getExpId());
		intent.putExtra("EXP_AMOUNT", data.getExpAmount());
		if (data.getExpCatId()==-1) { // Uncategorized
			intent.putExtra("EXP_CAT_NAME", getString(R.string.uncategorized));
			intent.putExtra("CAT_COLOR", "#515151");
			intent.putExtra("CAT_ICON_ID", 0);
		}
		else
		{
			intent.putExtra("EXP_CAT_NAME", data.getExpCatName());
			intent.putExtra("CAT_COLOR", data.getExpCatColor());
			intent.putExtra("CAT_ICON_ID", data.getCatIconId());
		}
		intent.putExtra("EXP_CAT_ID", data.getExpCatId());
		intent.putExtra("isBILL", 1);
		intent.putExtra("isPAID", data.getIsPaid());
		intent.putExtra("frombillsCal", true);
		intent.putExtra("EXP_REMIND_VAL", data.getExpRemindMeVal());
		intent.putExtra("ACC_ID", data.getExpAccId());
		intent.putExtra("ACC_NAME", getAccountName_COLOR(data.getExpAccId(), false));
		intent.putExtra("ACC_COLOR", getAccountName_COLOR(data.getExpAccId(), true));
		intent.putExtra("EXP_PAYEE_NAME", data.getExpPayeeName());
		intent.putExtra("EXP_DATE", data.getExpDate());
		intent.putExtra("EXP_NOTE", data.getExpNote());
		intent.putExtra("IS_INCOME", data.getIsIncome());
		startActivity(intent);
	}

	/**
	 * Returns the account's color when isGetColor is true, and its name otherwise, falling back
	 * to "#F40000" or the uncategorized label when the account is not found.
	 */
	protected String getAccountName_COLOR(int id, boolean isGetColor)
	{
		String val=isGetColor ? "#F40000" : getString(R.string.uncategorized);
		Cursor c=mDbHelper.getAccountNameById(""+id);
		if (c!=null && c.moveToFirst())
			val=c.getString(c.getColumnIndexOrThrow(isGetColor ? "acc_color" : "acc_name"));
		if (c!=null)
			c.close();
		return val;
	}

	/** Items of the add dialog; item n opens AddTransaction with IS_INCOME n. */
	protected String[] getAddOptions()
	{
		return new String[]{getString(R.string.add_exp)+": "+getString(R.string.bills), getString(R.string.add_income)+": "+getString(R.string.receipts)};
	}

	/** Marks the new entry as a bill. */
	protected void putAddExtras(Intent intent)
	{
		intent.putExtra("isBILL", 1);
	}

	/**
	 * Offers add expense / add income. longTapDate (yyyyMMdd), when not null, becomes the new
	 * entry's date.
	 */
	protected void showDialogForAddOption(final String longTapDate)
	{
		new AlertDialog.Builder(this)
		.setCancelable(true)
		.setItems(getAddOptions(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent=new Intent(BillsCalendarActivity.this, AddTransaction.class);
				intent.putExtra("IS_INCOME", which);
				putAddExtras(intent);
				if (longTapDate!=null)
					intent.putExtra("LongTapDate", longTapDate);
				startActivity(intent);
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		})
		.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mDbHelper == null)
		{
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
		// Reloads on every resume, so bills added or edited in AddTransaction show on return.
		refresh();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mDbHelper != null)
		{
			mDbHelper.close();
			mDbHelper = null;
		}
	}
}
