/*
 * Static helpers for a wallet app: formatting money, percentages and dates, computing recurring
 * bill and reminder dates, managing backup files under ROOT/DIRECTORY/BACKUP, and scheduling a
 * daily reminder alarm. Dates travel as YYYYMMDD (or YYYYMM) strings: the first four characters
 * are read as the year, the next two as the month and the rest as the day. Results are rebuilt
 * with getDoubleDigitValue padding the month and day. Several methods read the shared static
 * settings field, so it must hold a SharedPreferences instance before they run. setAlarm and
 * cancelAlarm build identical PendingIntents so that one can undo the other.
 */
package com.apps.balli.mywallet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.apps.balli.mywallet.reminder.ReminderAlarmReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;

/**
 * Every member is static; the only mutable shared state is in the public static fields, which any
 * caller may reassign.
 */
public class GlobalConfig {
    public static final int DEFAULT_NOTIFY_HOUR = 9;
    public static final int DEFAULT_NOTIFY_MIN = 0;
    public final static String DIRECTORY = "MyWallet";
    public final static String BACKUP = "Backups";
    public final static String EXPORT = "Export";
    public final static String PREF = "myPref";
    /**
     * Read by getCurrencySymbol, getThousandComma, getNegativeFormat and getNumberOfBackupVal (and
     * so keepNoOfBackupFiles); it has to be assigned before those run, or they throw a
     * NullPointerException.
     */
    public static SharedPreferences settings;
    public static final String AD_COUNTER = "adCounter";
    public static final String APP_PAK_NAME = "com.apps.balli.mywallet";
    /**
     * Evaluates to "com.apps.balli.mywallet.pro", the package that isProInstalled checks.
     */
    public static final String APP_PAK_NAME_PAID = (APP_PAK_NAME + ".pro");
    /**
     * Request code shared by setAlarm and cancelAlarm so both resolve to the same PendingIntent.
     */
    private static final int ALARM_CODE = 0;
    public static String costVal = "";
    /**
     * Base path for the backup folder; the folder used is ROOT + "/MyWallet/Backups".
     */
    public static String ROOT = "root";
    public static String TRANS_INITIAL_BAL = "acc_bal";

    public static boolean isProInstalled(Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        // checkSignatures returns SIGNATURE_MATCH only when both packages are installed and signed
        // with matching certificates, so an absent pro package gives false.
        boolean ret = (pm.checkSignatures(context.getPackageName(), APP_PAK_NAME_PAID) == PackageManager.SIGNATURE_MATCH);
        result = ret;
        return result;
    }

    public static DisplayMetrics getDisplay(Context ctx) {
        // A new DisplayMetrics is filled on every call, so the width and height helpers each query
        // the display again.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getDisplayWidthPixel(Context ctx) {
        return getDisplay(ctx).widthPixels;
    }

    public static int getDisplayHeightPixel(Context ctx) {
        return getDisplay(ctx).heightPixels;
    }

    public static String getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR) + "";
    }

    // YYYYMM
    public static String getCurrentMonth() {
        // Calendar.MONTH is zero-based, so 1 is added before padding: month index 2 becomes "03",
        // appended to the four-digit year.
        return GlobalConfig.getCurrentYear() + getDoubleDigitValue(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    // YYYYMMDD
    public static String getCurrentDate() {
        // Appends the padded day of month, giving an eight-character YYYYMMDD string.
        return getCurrentMonth() + getDoubleDigitValue(Calendar.getInstance().get(Calendar.DATE));
    }

    public static String getCurrencySymbol() {
        String symbol = "";
        // A CurrencyIndex of -1, or no stored value, means the default locale's currency; any
        // other index switches to the stored custom symbol, which falls back to "".
        if (settings.getInt("CurrencyIndex", -1) == -1) {
            Currency curr = Currency.getInstance(Locale.getDefault());
            symbol = curr.getSymbol();
        } else {
            symbol = settings.getString("CustomCurrencySymbol", "");
        }
        return symbol;
    }

    public static String getThousandComma(float val) {
        String valStr;
        // The locale path lets NumberFormat place the symbol; the custom path always prefixes the
        // symbol to a plain grouped number, e.g. "Rs" and 1234.5 give "Rs1,234.5" in a US locale.
        if (settings.getInt("CurrencyIndex", -1) == -1)
            valStr = NumberFormat.getCurrencyInstance().format(val);
        else
            valStr = settings.getString("CustomCurrencySymbol", "") + NumberFormat.getInstance().format(val);

        return valStr;
    }

    public static String getPercentFormat(float val) {
        String valStr;
        NumberFormat percentForm = NumberFormat.getPercentInstance();
        // The argument is a percent value, and the percent formatter multiplies by 100 itself, so
        // it is divided first: 25 becomes 0.25 and prints as "25%" in a US locale.
        valStr = percentForm.format(val / 100.0f);
        return valStr;
    }

    public static String getDoubleDigitValue(int val) {
        String valStr;
        // Only values below 10 get a leading zero, so 7 gives "07" and 12 stays "12".
        if (val < 10)
            valStr = "0" + val;
        else
            valStr = "" + val;
        return valStr;
    }

    public static String getNotifyDate(int val, String date) {
        String notifyDate;
        Calendar c = Calendar.getInstance();
        // The Calendar keeps the current time of day; only the date fields are set and later read.
        c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
        // Subtracts val days; Calendar carries across month and year ends, so day 01 minus 1 lands
        // on the last day of the previous month.
        c.add(Calendar.DATE, -val);
        notifyDate = c.get(Calendar.YEAR) + "" + GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH) + 1) + "" + GlobalConfig.getDoubleDigitValue(c.get(Calendar.DATE));
        return notifyDate;
    }

    public static String getFormattedMonth(Context context, String val, boolean withYear) {
        String year = val.substring(0, 4);
        String month = val.substring(4, 6);
        String temp = null;
        String[] monthStr;
        // The month array is indexed from 0, so month "01" selects entry 0.
        monthStr = context.getResources().getStringArray(R.array.monthStr);
        if (withYear)
            temp = monthStr[Integer.parseInt(month) - 1] + ", " + year;
        else
            temp = monthStr[Integer.parseInt(month) - 1];
        return temp;
    }

    public static String getNegativeFormat(String val, int formatType) {
        String ret = val;
        // Compares against the formatted zero amount so a zero value never gets a negative marker;
        // type 0 wraps in parentheses, 1 prefixes "-", 2 appends "-", and any other type falls
        // back to parentheses.
        if (!val.equals(GlobalConfig.getThousandComma(0)))
            switch (formatType) {
                case 0:
                    ret = "(" + val + ")";
                    break;
                case 1:
                    ret = "-" + val;
                    break;
                case 2:
                    ret = val + "-";
                    break;
                default:
                    ret = "(" + val + ")";
            }
        return ret;
    }

    public static boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED (readable and writable) counts as ready; a read-only mount returns
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        else
            return false;
    }

    public static String getNextBillDate(String date, int cycle, int freq) {
        String nextBillDate;
        Calendar c = Calendar.getInstance();
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6));
        c.set(year, month - 1, day);
        // Cycle 0 adds freq days, 1 adds freq weeks as freq*7 days, 2 adds months and 3 adds
        // years; any other cycle returns the input date unchanged. Adding a month to day 31 lands
        // on the last day of a shorter month.
        switch (cycle) {
            case 0:
                c.add(Calendar.DATE, freq);
                break;
            case 1:
                c.add(Calendar.DATE, (freq * 7));
                break;
            case 2:
                c.add(Calendar.MONTH, freq);
                break;
            case 3:
                c.add(Calendar.YEAR, freq);
                break;
        }
        nextBillDate = c.get(Calendar.YEAR) + "" + GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH) + 1) + "" + GlobalConfig.getDoubleDigitValue(c.get(Calendar.DATE));
        return nextBillDate;
    }

    public static String getFreqStr(Context ctx, int freq, int cycle) {
        String str = "";
        // A frequency of 1 uses the single-word label; larger values build "every N unit". A cycle
        // outside 0 to 3 returns "".
        switch (cycle) {
            case 0:
                if (freq == 1)
                    str = ctx.getResources().getString(R.string.everyday);
                else
                    str = ctx.getResources().getString(R.string.every) + " " + freq + " " + ctx.getResources().getString(R.string.day);
                break;
            case 1:
                if (freq == 1)
                    str = ctx.getResources().getString(R.string.weekly);
                else
                    str = ctx.getResources().getString(R.string.every) + " " + freq + " " + ctx.getResources().getString(R.string.week);
                break;
            case 2:
                if (freq == 1)
                    str = ctx.getResources().getString(R.string.monthly);
                else
                    str = ctx.getResources().getString(R.string.every) + " " + freq + " " + ctx.getResources().getString(R.string.month);
                break;
            case 3:
                if (freq == 1)
                    str = ctx.getResources().getString(R.string.yearly);
                else
                    str = ctx.getResources().getString(R.string.every) + " " + freq + " " + ctx.getResources().getString(R.string.year);
        }
        return str;
    }

    public static float stringToFloat(String s) {
        NumberFormat nf;
        float f = 0;
        // No locale specified, use default
        nf = NumberFormat.getInstance(Locale.getDefault());
        try {
            // NumberFormat.parse reads the leading number and ignores trailing text; when no
            // number can be read, the ParseException is printed and 0 is returned.
            f = nf.parse(s).floatValue();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return f;
    }

    public static String floatToString(Float f) {
        String txt;
        // Math.abs drops the sign here, unlike floatToStringInitBal; the default format keeps at
        // most three fraction digits, so 1234.5 gives "1,234.5" before separator removal and
        // "1234.5" after, in a US locale.
        txt = NumberFormat.getInstance().format(Math.abs(f));
        return removeGroupSeperator(txt);
    }

    public static String floatToStringInitBal(Float f) {
        String txt;
        // Keeps the sign, so -50 gives "-50".
        txt = NumberFormat.getInstance().format(f);
        return removeGroupSeperator(txt);
    }

    private static String removeGroupSeperator(String txt) {
        // The default-locale symbols match the locale used by NumberFormat.getInstance() in the
        // callers, so the separator removed is the one that was inserted.
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        char comma = sym.getGroupingSeparator();
        //Removes group separator
        if (txt != null && txt.contains("" + comma)) {
            // replace strips every occurrence, so "1,234,567" becomes "1234567".
            txt = txt.replace("" + comma, "");
        }
        return txt;
    }

    public static String[] get50Numbers() {
        // Entry i holds the text of i + 1, giving "1" through "50".
        String numbers[] = new String[50];
        for (int i = 0; i < 50; i++) {
            numbers[i] = (i + 1) + "";
        }
        return numbers;
    }

    public static void copyDBFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies the whole source file from offset 0. The channels opened are closed even if
            // the destination cannot be opened or the transfer throws.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public static String[] getAllBackupFiles() {
        // mkdir creates only the last folder level, so the parent folders must already exist for
        // this to succeed.
        File backupFolder = new File(ROOT + "/" + DIRECTORY + "/" + BACKUP);
        if (!backupFolder.exists()) {
            backupFolder.mkdir();
        }
        File[] list = backupFolder.listFiles();
        String backupFileArr[] = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            backupFileArr[i] = list[i].getName();
        }
        // Sorts the names in reverse string order, e.g. "b.db" before "a.db".
        Arrays.sort(backupFileArr, Collections.reverseOrder());
        return backupFileArr;
    }

    /* Keeps backup files as per user settings and deletes other extra files.
    * Calling method for setting - 0 --> 1 file, 1 --> 3 files, 2 --> 5 files, 3 --> 10 files, 4 --> 20 files, 5 --> Unlimited.
    * */
    public static void keepNoOfBackupFiles() {
        File backupFolder = new File(ROOT + "/" + DIRECTORY + "/" + BACKUP);
        File[] files = backupFolder.listFiles();

        //Sort by date modified. Latest date first.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.lastModified() > f2.lastModified() ? -1 : (f1.lastModified() < f2.lastModified() ? 1 : 0);
            }
        });
        // -1 means unlimited, so nothing is deleted.
        int val = getNumberOfBackupVal();
        if (val == -1)
            return;
        // Deletes every file from index val onward; with val set to 5 and eight files, the three
        // oldest go, and with fewer files than val nothing is deleted.
        for (int i = val; i < files.length; i++) {
            files[i].delete();
        }
    }

    public static int getNumberOfBackupVal() {
        // The stored value is a choice index, not a count; the default index 2 means 5 files, and
        // an unknown index also means 5.
        int val = settings.getInt("NumberOfBackupToKeep", 2);
        switch (val) {
            case 0:
                val = 1;
                break;
            case 1:
                val = 3;
                break;
            case 2:
                val = 5;
                break;
            case 3:
                val = 10;
                break;
            case 4:
                val = 20;
                break;
            case 5:
                val = -1;
                break;
            default:
                val = 5;
        }
        return val;
    }

    public static String getSelectedDateFormat(Context ctx, String date, int formatVal) {
        String dateStr = null;
        // The parts stay strings so zero padding survives; with month "03" and day "07", format 2
        // gives "07/03/" plus the year, and any unknown format falls back to format 1.
        String mYear = date.substring(0, 4);
        String mMon = date.substring(4, 6);
        String mDay = date.substring(6);
        switch (formatVal) {
            case 0:
                String[] monthStr = null;
                monthStr = ctx.getResources().getStringArray(R.array.monthStr);
                dateStr = monthStr[Integer.parseInt(mMon) - 1] + " " + mDay + ", " + mYear;
                break;
            case 1:
                dateStr = mMon + "/" + mDay + "/" + mYear;
                break;
            case 2:
                dateStr = mDay + "/" + mMon + "/" + mYear;
                break;
            case 3:
                dateStr = mYear + "/" + mMon + "/" + mDay;
                break;
            case 4:
                dateStr = mYear + "-" + mMon + "-" + mDay;
                break;
            case 5:
                String[] monthStr1 = null;
                monthStr1 = ctx.getResources().getStringArray(R.array.monthStr);
                dateStr = monthStr1[Integer.parseInt(mMon) - 1] + "-" + mDay + "-" + mYear;
                break;
            case 6:
                dateStr = mMon + "-" + mDay + "-" + mYear;
                break;
            case 7:
                dateStr = mDay + "-" + mMon + "-" + mYear;
                break;
            case 8:
                dateStr = mMon + "." + mDay + "." + mYear;
                break;
            case 9:
                dateStr = mDay + "." + mMon + "." + mYear;
                break;
            case 10:
                dateStr = mYear + "." + mMon + "." + mDay;
                break;
            default:
                dateStr = mMon + "/" + mDay + "/" + mYear;
        }
        return dateStr;
    }

    public static void setAlarm(Context context, int notifyHour, int notifyMinute) {
        Calendar c = Calendar.getInstance();
        // Only the time of day changes; the date stays today, or tomorrow once that time has passed
        // today. The alarm then repeats every day.
        c.set(Calendar.HOUR_OF_DAY, notifyHour);
        c.set(Calendar.MINUTE, notifyMinute);
        // Seconds are zeroed, but milliseconds keep the value of the current time.
        c.set(Calendar.SECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis())
            c.add(Calendar.DATE, 1);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ReminderAlarmReceiver.class);
        // The same request code and receiver intent are used in cancelAlarm, so both resolve to
        // the same PendingIntent. FLAG_UPDATE_CURRENT reuses it, and calling setAlarm again
        // replaces the earlier schedule.
        PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm repeats at INTERVAL_DAY
        // after the first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

    }

    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ReminderAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager matches by request code and intent equality, so this cancels what setAlarm
        // scheduled.
        am.cancel(pi);
    }

    public static int getNDayOfMonth(int dayweek, int nthweek, String date, int monValueCounter) {
        Calendar c = Calendar.getInstance();
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6)) - 1;
        // Starts at the first day of the month, then shifts by monValueCounter months, which may
        // be negative.
        c.set(year, month, 1);
        c.add(Calendar.MONTH, monValueCounter);
        // Calendar numbers Sunday as 1, so dayweek 0 means Sunday; the loop walks forward to the
        // first matching weekday, at most six steps.
        while (!(c.get(Calendar.DAY_OF_WEEK) == (dayweek + 1))) {
            c.add(Calendar.DATE, 1);
        }
        // nthweek 1 to 3 adds one to three weeks to the first occurrence; 0 or any other value
        // keeps the first. If the first matching Monday falls on day 6, nthweek 2 gives day 20.
        switch (nthweek) {
            case 1:
                c.add(Calendar.DATE, 7);
                break;
            case 2:
                c.add(Calendar.DATE, 14);
                break;
            case 3:
                c.add(Calendar.DATE, 21);
                break;

        }
        // Returns the date as an int in YYYYMMDD form.
        return Integer.parseInt(c.get(Calendar.YEAR) + "" + GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH) + 1) + GlobalConfig.getDoubleDigitValue(c.get(Calendar.DATE)));
    }

    public static int getLastWeekdayOfMonth(int dayweek, String date, int monValueCounter) {
        Calendar c = Calendar.getInstance();
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6)) - 1;
        c.set(year, month, 1);
        // Moves to the first day of the month after the target month.
        c.add(Calendar.MONTH, monValueCounter + 1);
        while (!(c.get(Calendar.DAY_OF_WEEK) == (dayweek + 1))) {
            c.add(Calendar.DATE, 1);
        }
        // Steps back a week from the first matching weekday of the following month, landing on the
        // last such weekday of the target month: if that month's first Monday is day 3, the result
        // is the target month's last Monday.
        c.add(Calendar.DATE, -7);
        return Integer.parseInt(c.get(Calendar.YEAR) + "" + GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH) + 1) + GlobalConfig.getDoubleDigitValue(c.get(Calendar.DATE)));
    }

    // First date on or after startDate that falls on the selected weekday
    public static int getDateFromWeekday(int selectedWeekdayVal, String startDate) {
        Calendar c = Calendar.getInstance();
        int year = Integer.parseInt(startDate.substring(0, 4));
        int month = Integer.parseInt(startDate.substring(4, 6)) - 1;
        int date = Integer.parseInt(startDate.substring(6));
        c.set(year, month, date);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        // Days forward to the chosen weekday, in the range 0 to 6: starting on Thursday (5) with
        // Monday selected (1, i.e. Calendar 2) gives (7 - 5 + 2) % 7 = 4, and a start already on
        // that weekday gives 0.
        int days = (7 - weekday + (selectedWeekdayVal + 1)) % 7;
        c.add(Calendar.DATE, days);
        return Integer.parseInt(c.get(Calendar.YEAR) + "" + GlobalConfig.getDoubleDigitValue(c.get(Calendar.MONTH) + 1) + GlobalConfig.getDoubleDigitValue(c.get(Calendar.DATE)));
    }

    public static void runWidget(Context ctx) {
        // Explicit broadcast to the WidgetActivity class carrying its UPDATE_ACTION action.
        Intent updateWidgetIntent = new Intent(ctx, WidgetActivity.class);
        updateWidgetIntent.setAction(WidgetActivity.UPDATE_ACTION);
        ctx.sendBroadcast(updateWidgetIntent);
    }
}
