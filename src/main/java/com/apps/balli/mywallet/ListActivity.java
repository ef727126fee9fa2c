/*
 * Shows one month of money records in two modes picked by the FROM_HOME extra: all expenses or all
 * income for that month, or one account's expenses, income and transfers with a running balance.
 * Each load runs showListAsync, which empties the shared lists, fills expArrList from the database
 * on a worker thread, builds group totals and running balances in getDateTotalAfterSort, and then
 * has getListRow draw the rows newest first under group headers. The prev and next buttons shift
 * cal by a month and reload. In account mode a selection mode collects checked ids into two lists
 * for a bulk delete or move through two dialogs.
 */
package com.apps.balli.mywallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * The activity keeps one open ExpensoDB helper from onCreate until onDestroy. The first list load
 * happens in onResume, which also reloads the list whenever a child screen returns.
 */
public class ListActivity extends FragmentActivity {
    RelativeLayout monthLay;
    Spinner moveAccSpinner;
    /**
     * Balance before the first row of the selected month. doInBackground sets it to the net of
     * earlier transfers. getDateTotalAfterSort then adds the ledger balance and ACC_BAL and stores
     * the sum back, which is the value setMonthStartingBalRow shows.
     */
    float monthStartingBalance;
    /**
     * Side length in pixels of each row icon: 14 percent of the display width by integer math, so
     * a 1080 pixel wide screen gives 1080 * 14 / 100 = 151.
     */
    int btnWidth;
    Calendar cal;
    ExpensoDB mDbHelper;
    /**
     * One entry per fetched record or transfer for the selected month. The entries are in fetch
     * order and, in account mode, are then sorted ascending by their yyyyMMdd date string.
     */
    ArrayList<ExpenseDataHolder> expArrList;
    /**
     * One entry per run of adjacent rows with the same group key, in the same ascending order as
     * expArrList. getHeaderRow reads it backwards through headerIndex.
     */
    ArrayList<DateGroupDataHolder> dateGroupArrList;
    /**
     * Ids of the rows checked in selection mode, with expense rows and transfer rows kept apart
     * because each kind goes to its own database call. The checkbox listener never adds the same
     * id twice.
     */
    ArrayList<String> checkExpArr, checkTransferArr;
    LinearLayout listRowLay, bottomLay;
    /**
     * Index into dateGroupArrList of the next header to draw. getListRow starts it at the last
     * group, and each getHeaderRow call steps it down by one.
     */
    int headerIndex;
    /**
     * A value of -1 means no account. selectedAccId stays -1 in home mode, and moveAccId stays -1
     * until the move spinner reports a selection.
     */
    int selectedAccId = -1, moveAccId = -1;
    /**
     * selectedMonth is the year followed by the month, built by getMonth. Other code slices it
     * into four year characters and the month, and appends 01 or 31 to it to form day bounds.
     */
    String selectedAccName, selectedMonth;
    /**
     * When false, every record row is hidden and only the group headers stay visible.
     */
    boolean isExpand = true;
    /**
     * Chooses the group key: the category id when true, the record date when false.
     */
    boolean isByCat = false;
    /**
     * Parallel arrays filled by getAllAccountsFromDB. The move spinner shows accNameArr, and
     * spinner position pos maps to accIdArr[pos].
     */
    int[] accIdArr = null;
    String[] accNameArr = null;
    /**
     * True while account mode shows row checkboxes and the bottom bar works as Option and Cancel.
     */
    boolean isCheckedBtn = false;
    /**
     * Sum of the non-transfer amounts drawn by getListRow. It is reset to zero only in
     * onPreExecute and is shown next to the month in home mode.
     */
    float totalAmount;
    String[] weekStrArr;
    int dateFormatValue;
    int firstDayOfWeek;

    /**
     * Holds one transfer's ids, account names, date, note and amount behind plain getters and
     * setters.
     */
    class TransferDataHolder {
        String transId;
        String transFromAccName;
        String transToAccName;
        String transDate;
        String transNote;
        int transToAccId;
        int transFromAccId;
        float transAmount;

        public String getTransId() {
            return transId;
        }

        public void setTransId(String transId) {
            this.transId = transId;
        }

        public String getTransDate() {
            return transDate;
        }

        public void setTransDate(String transDate) {
            this.transDate = transDate;
        }

        public String getTransNote() {
            return transNote;
        }

        public void setTransNote(String transNote) {
            this.transNote = transNote;
        }

        public String getTransToAccName() {
            return transToAccName;
        }

        public void setTransToAccName(String transToAccName) {
            this.transToAccName = transToAccName;
        }

        public String getTransFromAccName() {
            return transFromAccName;
        }

        public void setTransFromAccName(String transFromAccName) {
            this.transFromAccName = transFromAccName;
        }

        public int getTransToAccId() {
            return transToAccId;
        }

        public void setTransToAccId(int transToAccId) {
            this.transToAccId = transToAccId;
        }

        public int getTransFromAccId() {
            return transFromAccId;
        }

        public void setTransFromAccId(int transFromAccId) {
            this.transFromAccId = transFromAccId;
        }

        public float getTransAmount() {
            return transAmount;
        }

        public void setTransAmount(float transAmount) {
            this.transAmount = transAmount;
        }

    }

    /**
     * One group's key, either a yyyyMMdd date or a category id as text, and the sum of its row
     * amounts. getDateTotalAfterSort fills these in ascending order.
     */
    class DateGroupDataHolder {
        float dateTotal;
        String groupDate;

        public float getDateTotal() {
            return dateTotal;
        }

        public void setDateTotal(float dateTotal) {
            this.dateTotal = dateTotal;
        }

        public String getGroupDate() {
            return groupDate;
        }

        public void setGroupDate(String groupDate) {
            this.groupDate = groupDate;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set Theme option
        GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
        // The theme must be applied before super.onCreate and setContentView so that the inflated
        // views pick it up. A THEME value of 1 selects the Holo theme without an action bar; any
        // other value keeps the default theme.
        if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
            super.setTheme(android.R.style.Theme_Holo_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the platform rejects
        // window features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove application
        // title bar
        setContentView(R.layout.list);
        cal = Calendar.getInstance();
        btnWidth = (GlobalConfig.getDisplayWidthPixel(this) * 14 / 100);
        dateFormatValue = GlobalConfig.settings.getInt("DateFormat", 0);
        mDbHelper = new ExpensoDB(this);
        // The helper stays open for the life of the activity. onDestroy closes it and sets it to
        // null, and onPostExecute and onResume both check for that null.
        mDbHelper.open();
        weekStrArr = getResources().getStringArray(R.array.weekFullStr);
        expArrList = new ArrayList<ExpenseDataHolder>();
        dateGroupArrList = new ArrayList<DateGroupDataHolder>();
        checkExpArr = new ArrayList<String>();
        checkTransferArr = new ArrayList<String>();
        listRowLay = (LinearLayout) findViewById(R.id.exp_row);
        bottomLay = (LinearLayout) findViewById(R.id.bottom_lay);
        TextView titleName = (TextView) findViewById(R.id.account_name);
        ImageButton addBtn = (ImageButton) findViewById(R.id.addBtn);
        final RelativeLayout titleBarLay = (RelativeLayout) findViewById(R.id.title);
        monthLay = (RelativeLayout) findViewById(R.id.monthLay);
        final TextView byDateBtn = (TextView) findViewById(R.id.byDateBtn);
        final TextView byCatBtn = (TextView) findViewById(R.id.byCatBtn);
        // Home mode is chosen by the FROM_HOME extra. An IS_INCOME value of 0 lists expenses and
        // any other value lists income. Both branches set the same bar colors, so only the title
        // differs.
        if (getIntent().getBooleanExtra("FROM_HOME", false)) {
            if (getIntent().getIntExtra("IS_INCOME", 0) == 0) {
                // it's for Expense
                titleName.setText(getString(R.string.expenses));
                titleBarLay.setBackgroundColor(Color.parseColor("#E5E5E5"));
                monthLay.setBackgroundColor(Color.parseColor("#CECECE"));
            } else {
                // it's for Income
                titleName.setText(getString(R.string.income));
                titleBarLay.setBackgroundColor(Color.parseColor("#E5E5E5"));
                monthLay.setBackgroundColor(Color.parseColor("#CECECE"));
            }
            // In home mode the add button creates a new transaction. In account mode it keeps its
            // layout image and opens the account editor instead.
            addBtn.setImageResource(android.R.drawable.ic_menu_add);
            // on home view, show bottom bar always
            bottomLay.setVisibility(View.VISIBLE);
        } else {
            // Account mode reads the account from the launch extras. With no ACC_NAME the title
            // falls back to a select-account prompt, and selectedAccId can still be -1.
            selectedAccId = getIntent().getIntExtra("ACC_ID", -1);
            selectedAccName = getIntent().getStringExtra("ACC_NAME");
            if (selectedAccName == null) {
                selectedAccName = getString(R.string.select_acc);
            }
            titleName.setText(selectedAccName);
            ImageButton checkBtn = (ImageButton) findViewById(R.id.checkBtn);
            checkBtn.setVisibility(View.VISIBLE);
            // The check button toggles selection mode. Entering the mode relabels the two bottom
            // buttons as option and cancel, which their own listeners honor through isCheckedBtn.
            // Leaving the mode only hides the bar. In both cases the rows are rebuilt so that the
            // checkboxes appear or vanish.
            checkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCheckedBtn) {
                        isCheckedBtn = false;
                        bottomLay.setVisibility(View.GONE);
                    } else {
                        isCheckedBtn = true;
                        bottomLay.setVisibility(View.VISIBLE);
                        byDateBtn.setTextSize(20);
                        byCatBtn.setTextSize(20);
                        byDateBtn.setText(getString(R.string.option));
                        byDateBtn.setBackgroundColor(Color
                                .parseColor("#63baea"));
                        byDateBtn.setTextColor(Color.WHITE);
                        byCatBtn.setText(getString(android.R.string.cancel));
                        byCatBtn.setBackgroundColor(Color.BLACK);
                        byCatBtn.setTextColor(Color.WHITE);
                    }
                    getListRow();
                }
            });
        }
        // getMonth(0) only formats the current month into selectedMonth. No list load starts here,
        // because onResume runs right after onCreate and starts it.
        getMonth(0);
        Button prevBtn = (Button) findViewById(R.id.prevBtn);
        Button nextBtn = (Button) findViewById(R.id.nextBtn);
        // Prev and next move cal by one month, which Calendar carries across year ends, and then
        // reload that month from the database.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMonth(-1);
                new showListAsync().execute("");
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMonth(1);
                new showListAsync().execute("");
            }
        });
        // Show By Date button click
        byDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode, this button switches from the category view to the date
                // view and reloads, because the groups depend on isByCat. Every other case,
                // including selection mode, treats the button as Options, and the dialog opens
                // only when at least one expense or transfer id is checked.
                if (isByCat && !isCheckedBtn) {
                    if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
                        byDateBtn.setBackgroundColor(Color.parseColor("#323232"));
                        byCatBtn.setBackgroundColor(Color.parseColor("#191919"));
                    } else {
                        byDateBtn.setBackgroundColor(Color.parseColor("#CECECE"));
                        byCatBtn.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    }
                    byDateBtn.setTextSize(20);
                    byCatBtn.setTextSize(16);
                    isByCat = false;
                    new showListAsync().execute("");
                } else {
                    if (checkExpArr.size() > 0 || checkTransferArr.size() > 0) {
                        showDialogForCheckOptions();
                    } else {
                        Toast.makeText(ListActivity.this,
                                getString(R.string.no_items_selected),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Show By Category button click
        byCatBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // In selection mode this button is Cancel. It leaves the mode and clears the checked
                // id lists, so no row checked before is deleted or moved later.
                if (!isByCat && !isCheckedBtn) {
                    if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
                        byDateBtn.setBackgroundColor(Color.parseColor("#191919"));
                        byCatBtn.setBackgroundColor(Color.parseColor("#323232"));
                    } else {
                        byDateBtn.setBackgroundColor(Color.parseColor("#E5E5E5"));
                        byCatBtn.setBackgroundColor(Color.parseColor("#CECECE"));
                    }
                    byDateBtn.setTextSize(16);
                    byCatBtn.setTextSize(20);
                    // isByCat is set before the reload so that doInBackground and getListRow both
                    // build category groups.
                    isByCat = true;
                    new showListAsync().execute("");
                } else {
                    isCheckedBtn = false;
                    checkExpArr.clear();
                    checkTransferArr.clear();
                    bottomLay.setVisibility(View.GONE);
                    getListRow();
                }
            }
        });
        final ImageButton expandBtn = (ImageButton) findViewById(R.id.expandBtn);
        // Toggling expand only redraws from the lists already loaded, with no database read. With
        // no records the placeholder text is drawn directly, because getListRow would draw nothing
        // in home mode or only the starting balance row in account mode.
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                if (expArrList != null && expArrList.size() == 0) {
                    listRowLay.removeAllViews();
                    TextView tv = new TextView(ListActivity.this);
                    tv.setText(getString(R.string.no_records));
                    tv.setTextSize(18);
                    tv.setTextColor(Color.parseColor("#6F6F6F"));
                    listRowLay.addView(tv);
                } else {
                    getListRow();
                }
                if (isExpand) {
                    expandBtn.setImageResource(R.drawable.collapse);
                } else {
                    expandBtn.setImageResource(R.drawable.expand);
                }
            }
        });
        // Home mode opens AddTransaction with the current IS_INCOME value. Account mode opens
        // AddAccountPopup with ACC_UPDATE set, so that screen edits the existing account.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("FROM_HOME", false)) {
                    Intent intent = new Intent(ListActivity.this,
                            AddTransaction.class);
                    intent.putExtra("IS_INCOME", getIntent().getIntExtra("IS_INCOME", 0));
                    startActivity(intent);
                } else {
                    Intent editIntent = new Intent(ListActivity.this,
                            AddAccountPopup.class);
                    editIntent.putExtra("ACC_ID", selectedAccId);
                    editIntent.putExtra("ACC_NAME", selectedAccName);
                    // The account values forwarded here come straight from this activity's own
                    // launch extras, defaulting to zero or null when absent. The edit screen
                    // therefore receives what the caller passed, not a fresh read from the
                    // database.
                    editIntent.putExtra("ACC_CURRENT_BAL", getIntent().getFloatExtra("ACC_CURRENT_BAL", 0.0f));
                    editIntent.putExtra("ACC_MIN_BAL", getIntent().getFloatExtra("ACC_MIN_BAL", 0.0f));
                    editIntent.putExtra("ACC_IS_CREDIT", getIntent().getIntExtra("ACC_IS_CREDIT", 0));
                    editIntent.putExtra("ACC_COLOR", getIntent().getStringExtra("ACC_COLOR"));
                    editIntent.putExtra("ACC_TYPE", getIntent().getStringExtra("ACC_TYPE"));
                    editIntent.putExtra("ACC_BAL", getIntent().getFloatExtra("ACC_BAL", 0.0f));
                    editIntent.putExtra("ACC_UPDATE", true);
                    startActivity(editIntent);
                }
            }
        });
        // Theme setting
        if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
            // The theme colors are applied last so they replace the colors set above for the title
            // bar, month bar and bottom buttons.
            RelativeLayout listLay = (RelativeLayout) findViewById(R.id.ledger_view);
            listLay.setBackgroundColor(Color.parseColor("#222222"));
            titleBarLay.setBackgroundColor(Color.BLACK);
            findViewById(R.id.v).setVisibility(View.GONE);
            titleName.setTextColor(Color.WHITE);
            monthLay.setBackgroundColor(Color.parseColor("#191919"));
            byDateBtn.setTextColor(Color.WHITE);
            byCatBtn.setTextColor(Color.WHITE);
            TextView monthTV = (TextView) findViewById(R.id.month);
            monthTV.setTextColor(Color.WHITE);
            byDateBtn.setBackgroundColor(Color.parseColor("#323232"));
            byCatBtn.setBackgroundColor(Color.parseColor("#191919"));
        }
    }

    /**
     * Appends one group header and a one-pixel divider to listRowLay. In date mode the key is a
     * yyyyMMdd string: characters 0 to 4 are the year, 4 to 6 the month (minus one for Calendar),
     * and the rest the day. DAY_OF_WEEK runs from 1 to 7, so weekStrArr[weekPos - 1] gives the
     * weekday name. The total comes from dateGroupArrList[headerIndex] in home mode or from
     * cummAmount otherwise. headerIndex is decremented last, so calls must visit the groups in
     * reverse order.
     */
    private void getHeaderRow(String date, float cummAmount) {
        Calendar c = Calendar.getInstance();
        View listrowView = LayoutInflater.from(this).inflate(
                R.layout.list_group_header, null);
        TextView dateTV = (TextView) listrowView.findViewById(R.id.dateTV);
        TextView totalTV = (TextView) listrowView.findViewById(R.id.totalTV);
        if (isByCat) {
            dateTV.setText(date);
        } else {
            c.set(Integer.parseInt(date.substring(0, 4)), Integer
                    .parseInt(date.substring(4, 6)) - 1, Integer
                    .parseInt(date.substring(6)));
            int weekPos = c.get(Calendar.DAY_OF_WEEK);
            dateTV.setText(Html.fromHtml(GlobalConfig.getDoubleDigitValue(Integer
                    .parseInt(date.substring(6)))
                    + " "
                    + "<small><small>"
                    + weekStrArr[weekPos - 1]
                    + "</small></small>"));
        }
        if (getIntent().getBooleanExtra("FROM_HOME", false)) {
            totalTV.setText(GlobalConfig.getThousandComma(dateGroupArrList.get(headerIndex)
                    .getDateTotal()));
        } else {
            totalTV.setText(GlobalConfig.getThousandComma(cummAmount));
        }
        listRowLay.addView(listrowView);
        View hRow = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        hRow.setLayoutParams(params);
        hRow.setPadding(5, 0, 5, 0);
        hRow.setBackgroundColor(Color.parseColor("#CCCCCC"));
        listRowLay.addView(hRow);
        if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
            listrowView.setBackgroundColor(Color.BLACK);
            // The header gets a black background at alpha 20 out of 255, which gives only a faint
            // tint over the list background.
            listrowView.getBackground().setAlpha(20);
            hRow.setBackgroundColor(Color.parseColor("#333333"));
        }
        headerIndex--;
    }

    /**
     * Appends the month's records to expArrList without clearing it, because onPreExecute does the
     * clearing. Home mode asks for all records of the chosen type, passing isByCat to the helper.
     * Account mode asks for the account's records between selectedMonth plus 01 and selectedMonth
     * plus 31. Each column is read by name, so a missing column throws IllegalArgumentException,
     * which doInBackground catches.
     */
    private void fetchAllRecordsByAccount() {
        Cursor cursor;
        if (getIntent().getBooleanExtra("FROM_HOME", false)) {
            cursor = mDbHelper.fetchMonthlyRecords(selectedMonth, getIntent()
                    .getIntExtra("IS_INCOME", 0), isByCat);
        } else {
            cursor = mDbHelper.fetchAllRecordsByAcc(selectedAccId, selectedMonth + "01", selectedMonth + "31");
        }
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ExpenseDataHolder data = new ExpenseDataHolder();
                data.setExpId(cursor.getString(cursor
                        .getColumnIndexOrThrow("exp_id")));
                data.setExpCatId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("exp_cat")));
                data.setExpCatName(cursor.getString(cursor
                        .getColumnIndexOrThrow("category_name")));
                data.setExpDate(cursor.getString(cursor
                        .getColumnIndexOrThrow("exp_date")));
                data.setExpAmount(cursor.getFloat(cursor
                        .getColumnIndexOrThrow("exp_amount")));
                // exp_is_debit is stored as isIncome. Later code treats 0 as an expense, which is
                // subtracted and shown red, and any other value as income.
                data.setIsIncome(cursor.getInt(cursor
                        .getColumnIndexOrThrow("exp_is_debit")));
                data.setExpAccId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("exp_acc_id")));
                data.setExpPayeeName(cursor.getString(cursor
                        .getColumnIndexOrThrow("exp_payee_name")));
                data.setExpNote(cursor.getString(cursor
                        .getColumnIndexOrThrow("exp_note")));
                data.setExpCatColor(cursor.getString(cursor
                        .getColumnIndexOrThrow("category_color")));
                data.setCatIconId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("category_icon")));
                // Marking the row as a non-transfer sends it down the expense and income paths in
                // both the balance math and the row drawing.
                data.setTransfer(false);
                expArrList.add(data);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /*
     * Fetch transfer data with expense type data
     */
    private void fetchTransferRecord(String month) {
        // Transfers reuse ExpenseDataHolder: expCatId holds the sending account from
        // trans_from_id, and expAccId holds the receiving account from trans_to_id. Later code
        // compares expCatId with the ACC_ID extra to tell outgoing from incoming, so these two
        // fields must not be swapped. Category, payee and color stay unset for these rows.
        Cursor cursor = mDbHelper.fetchTransferRecordByDate(month + "01",
                month + "31", getIntent().getIntExtra("ACC_ID", -1));
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ExpenseDataHolder data = new ExpenseDataHolder();
                data.setExpId(cursor.getString(cursor
                        .getColumnIndexOrThrow("trans_id")));
                data.setExpDate(cursor.getString(cursor
                        .getColumnIndexOrThrow("trans_date")));
                data.setExpCatId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("trans_from_id")));
                data.setExpAccId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("trans_to_id")));
                data.setExpAmount(cursor.getFloat(cursor
                        .getColumnIndexOrThrow("trans_amount")));
                data.setExpNote(cursor.getString(cursor
                        .getColumnIndexOrThrow("trans_note")));
                data.setTransfer(true);
                expArrList.add(data);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads rows of amount and flag from the helper. Flag 0 sets the expense total, flag 1 sets
     * the income total, and other flags are ignored; a repeated flag keeps the later row because
     * values are assigned, not added. The result is income minus expense, so expense 200 and
     * income 500 give 300, and no rows give 0.
     */
    private float fetchLedgerBalance(int accId, String month) {
        Cursor cur = mDbHelper.fetchLedgerBalance(accId, month);
        float expenseTotal = 0, incomeTotal = 0;
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                if (cur.getInt(1) == 0) {
                    expenseTotal = cur.getFloat(0);
                } else if (cur.getInt(1) == 1) {
                    incomeTotal = cur.getFloat(0);
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
        return incomeTotal - expenseTotal;
    }

    /**
     * Sorts by the yyyyMMdd date string, whose fixed width makes text order the same as date
     * order. Collections.sort is stable, so rows on the same day keep their fetch order, with
     * records before transfers because records are appended first.
     */
    private void sortListByDate() {
        Collections.sort(expArrList, new Comparator<ExpenseDataHolder>() {
            @Override
            public int compare(ExpenseDataHolder data1, ExpenseDataHolder data2) {
                return data1.getExpDate().compareTo(data2.getExpDate());
            }
        });
    }

    /**
     * Walks expArrList once, in its current order, to give every row its running balance and to
     * split the list into groups of adjacent rows with the same key. Only adjacent equal keys
     * merge, so a key that appears in two separate runs yields two groups. Group totals add each
     * row's amount as stored, without the sign used for the balance.
     */
    private void getDateTotalAfterSort() {
        DateGroupDataHolder dateGroupData;
        String groupDateVal = "";
        float groupDateTotal = 0;
        // The starting balance is what fetchLedgerBalance returns for the account and month, plus
        // the ACC_BAL extra, plus the transfer net already held in monthStartingBalance. For
        // example, 300 plus 1000 plus -50 gives 1250. Saving it back lets the starting balance row
        // show the balance before any row of the month.
        float cummAmount = fetchLedgerBalance(getIntent().getIntExtra("ACC_ID", -1), selectedMonth) + getIntent().getFloatExtra("ACC_BAL", 0) + monthStartingBalance;
        int counter = 0;
        monthStartingBalance = cummAmount;
        for (int i = 0; i < expArrList.size(); i++) {
            // check if row is transfer or not
            if (expArrList.get(i).isTransfer()) {
                // A transfer sent from this account lowers the balance, and one sent to it raises
                // it. Other rows subtract when isIncome is 0 and add otherwise, so from 1250 an
                // expense of 30 and then an income of 50 give 1220 and then 1270.
                if (expArrList.get(i).getExpCatId() == getIntent().getIntExtra("ACC_ID", -1)) {
                    cummAmount -= expArrList.get(i).getExpAmount();
                } else {
                    cummAmount += expArrList.get(i).getExpAmount();
                }
            } else {
                // for Non-Transfer data
                if (expArrList.get(i).getIsIncome() == 0) {
                    cummAmount -= expArrList.get(i).getExpAmount();
                } else {
                    cummAmount += expArrList.get(i).getExpAmount();
                }
            }
            expArrList.get(i).setExpCummAmount(cummAmount);
            // On the first row the key is seeded from that same row. The first row therefore
            // always takes the else branch below and starts the group total from 0.
            if (counter == 0) {
                if (isByCat) {
                    groupDateVal = "" + expArrList.get(i).getExpCatId();
                } else {
                    groupDateVal = expArrList.get(i).getExpDate();
                }
            }
            String compareDate = expArrList.get(i).getExpDate();
            if (isByCat) {
                compareDate = "" + expArrList.get(i).getExpCatId();
            }
            // A key change closes the previous group with its total and starts a new one from the
            // current row's amount. With keys A(10), A(5), B(7), the third row stores A with 15
            // and starts B at 7.
            if (!groupDateVal.equals(compareDate)) {
                dateGroupData = new DateGroupDataHolder();
                dateGroupData.setGroupDate(groupDateVal);
                dateGroupData.setDateTotal(groupDateTotal);
                dateGroupArrList.add(dateGroupData);
                if (isByCat) {
                    groupDateVal = "" + expArrList.get(i).getExpCatId();
                } else {
                    groupDateVal = expArrList.get(i).getExpDate();
                }
                groupDateTotal = expArrList.get(i).getExpAmount();
            } else {
                groupDateTotal += expArrList.get(i).getExpAmount();
            }
            // for last date
            if ((expArrList.size() - 1) == counter) {
                dateGroupData = new DateGroupDataHolder();
                dateGroupData.setGroupDate(groupDateVal);
                dateGroupData.setDateTotal(groupDateTotal);
                dateGroupArrList.add(dateGroupData);
            }
            counter++;
        }
    }

    /**
     * Returns column 0 of the last row the helper gives for the account up to day 31 of lastMon,
     * with isFrom choosing which side of the transfer is summed. No rows give 0, and the null last
     * argument is passed through unchanged.
     */
    private float fetchFromToTransferBalance(int accId, boolean isFrom,
                                             String lastMon) {
        Cursor cur = mDbHelper.fetchSumFromToTransfer(accId, isFrom, lastMon + "31", null);
        float sum = 0;
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                sum = cur.getFloat(0);
            }
        }
        if (cur != null) {
            cur.close();
        }
        return sum;
    }

    /*
     * Set Account initial row based on month
     */
    private void setMonthStartingBalRow() {
        // Appends the starting balance row after all the dated rows, so it sits at the bottom
        // below the oldest day. It reuses the expense row layout with the category, note and
        // running balance hidden. A negative balance turns the amount red, and the icon background
        // is then colored only when circle icons are on; otherwise the layout's own background
        // stays.
        View listrowView = LayoutInflater.from(this).inflate(
                R.layout.expense_row, null);
        TextView payeeTV = (TextView) listrowView.findViewById(R.id.payee);
        TextView amountTV = (TextView) listrowView.findViewById(R.id.amount);
        ImageButton catIcon = (ImageButton) listrowView
                .findViewById(R.id.colorView);
        TextView catTV = (TextView) listrowView.findViewById(R.id.category);
        TextView noteTV = (TextView) listrowView.findViewById(R.id.note);
        TextView cummAmountTV = (TextView) listrowView
                .findViewById(R.id.cumm_amount);
        catTV.setVisibility(View.GONE);
        noteTV.setVisibility(View.GONE);
        cummAmountTV.setVisibility(View.GONE);
        if (monthStartingBalance < 0) {
            amountTV.setTextColor(Color.RED);
            if (GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true)) {
                catIcon.setBackgroundResource(R.drawable.circle_bg);
                GradientDrawable bgShape = (GradientDrawable) catIcon
                        .getBackground();
                bgShape.setColor(Color.parseColor("#007F00"));
            }
        } else {
            if (GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true)) {
                catIcon.setBackgroundResource(R.drawable.circle_bg);
                GradientDrawable bgShape = (GradientDrawable) catIcon
                        .getBackground();
                bgShape.setColor(Color.parseColor("#007F00"));
            } else {
                catIcon.setBackgroundColor(Color.parseColor("#007F00"));
            }
            amountTV.setTextColor(Color.parseColor("#007F00"));
        }
        // getIdentifier looks the drawable up by name at run time and returns 0 when no such
        // resource exists.
        catIcon.setImageResource(getResources().getIdentifier("caticon48",
                "drawable", getPackageName()));
        catIcon.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
                btnWidth));
        catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        amountTV
                .setText(GlobalConfig.getThousandComma(monthStartingBalance));
        // A non-zero ACC_IS_CREDIT labels the value as a credit opening balance instead of a month
        // start balance.
        if (getIntent().getIntExtra("ACC_IS_CREDIT", 0) == 0) {
            payeeTV.setText(getString(R.string.month_start_balance));
        } else {
            payeeTV.setText(getString(R.string.credit_opening_balance));
        }
        if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
            payeeTV.setTextColor(Color.GRAY);
            View hl = listrowView.findViewById(R.id.ll);
            hl.setBackgroundColor(Color.parseColor("#444444"));
        }
        listRowLay.addView(listrowView);
    }

    /**
     * Rebuilds every view in listRowLay from expArrList and dateGroupArrList without a database
     * read. It walks expArrList from the end, so in account mode rows run newest day first, and it
     * draws a header whenever the group key changes. That header's balance is the running balance
     * of the first row met, which is the last row of that day in ascending order, so it shows the
     * balance at the end of the day.
     */
    @SuppressLint("SimpleDateFormat")
    private void getListRow() {
        if (listRowLay != null) {
            listRowLay.removeAllViews();
        }
        String groupDateVal = "";
        headerIndex = dateGroupArrList.size() - 1;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = expArrList.size() - 1; i >= 0; i--) {
            String compareDate;
            if (isByCat) {
                compareDate = "" + expArrList.get(i).getExpCatId();
            } else {
                compareDate = expArrList.get(i).getExpDate();
            }
            if (!groupDateVal.equals(compareDate)) {
                if (isByCat) {
                    // Category id -1 marks uncategorized records, which have no category name to
                    // show.
                    if (compareDate.equals("-1")) {
                        getHeaderRow(getString(R.string.uncategorized),
                                expArrList.get(i).getExpCummAmount());
                    } else {
                        getHeaderRow(expArrList.get(i).getExpCatName(),
                                expArrList.get(i).getExpCummAmount());
                    }
                } else {
                    getHeaderRow(compareDate, expArrList.get(i)
                            .getExpCummAmount());
                }
                groupDateVal = compareDate;
            }
            final View listrowView = inflater.inflate(R.layout.expense_row,
                    null);
            TextView payeeTV = (TextView) listrowView.findViewById(R.id.payee);
            TextView catTV = (TextView) listrowView.findViewById(R.id.category);
            ImageButton catIcon = (ImageButton) listrowView
                    .findViewById(R.id.colorView);
            TextView noteTV = (TextView) listrowView.findViewById(R.id.note);
            TextView amountTV = (TextView) listrowView.findViewById(R.id.amount);
            TextView cummAmountTV = (TextView) listrowView
                    .findViewById(R.id.cumm_amount);
            // Each checkbox carries its row's holder as its tag. Checking a box adds the row id to
            // the transfer or expense list, at most once, and unchecking removes it.
            final CheckBox check = (CheckBox) listrowView.findViewById(R.id.chkBox);
            if (isCheckedBtn) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
            check.setTag(expArrList.get(i));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    ExpenseDataHolder data = (ExpenseDataHolder) check.getTag();
                    if (buttonView.isChecked()) {
                        if (data.isTransfer()) {
                            if (!checkTransferArr.contains(data.getExpId())) {
                                checkTransferArr.add(data.getExpId());
                            }
                        } else {
                            if (!checkExpArr.contains(data.getExpId())) {
                                checkExpArr.add(data.getExpId());
                            }
                        }
                    } else {
                        if (data.isTransfer()) {
                            checkTransferArr.remove(data.getExpId());
                        } else {
                            checkExpArr.remove(data.getExpId());
                        }
                    }
                }
            });
            // Only account mode shows each row's running balance.
            if (!getIntent().getBooleanExtra("FROM_HOME", false)) {
                cummAmountTV.setVisibility(View.VISIBLE);
                cummAmountTV.setText(GlobalConfig
                        .getThousandComma(expArrList.get(i).getExpCummAmount()));
            }
            // if row is transfer type then
            if (expArrList.get(i).isTransfer()) {
                catTV.setVisibility(View.GONE);
                // A transfer sent from this account shows as "to" the receiving account, with the
                // amount in red. Any other transfer shows as "from" the sending account, with the
                // color used for income. Each name costs one database lookup through
                // getAccountName_COLOR. The outgoing branch sets the circle shape but leaves its
                // color as the drawable defines it.
                if (expArrList.get(i).getExpCatId() == getIntent().getIntExtra("ACC_ID", -1)) {
                    amountTV.setTextColor(Color.RED);
                    payeeTV.setText(getString(R.string.trans_to)
                            + " "
                            + getAccountName_COLOR(
                            expArrList.get(i).getExpAccId(), false));
                    if (GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE",
                            true)) {
                        catIcon.setBackgroundResource(R.drawable.circle_bg);
                    }
                } else {
                    amountTV.setTextColor(Color.parseColor("#007F00"));
                    payeeTV.setText(getString(R.string.trans_from)
                            + " "
                            + getAccountName_COLOR(
                            expArrList.get(i).getExpCatId(), false));
                    if (GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE",
                            true)) {
                        catIcon.setBackgroundResource(R.drawable.circle_bg);
                        GradientDrawable bgShape = (GradientDrawable) catIcon
                                .getBackground();
                        bgShape.setColor(Color.parseColor("#007F00"));
                    } else {
                        catIcon.setBackgroundColor(Color.parseColor("#007F00"));
                    }
                }
                catIcon.setImageResource(getResources().getIdentifier(
                        "caticon33", "drawable", getPackageName()));
                catIcon.setLayoutParams(new LinearLayout.LayoutParams(
                        btnWidth, btnWidth));
                catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Expense rows, where isIncome is 0, show red amounts, and all other rows use the
                // income color. A null or empty payee hides the payee line.
                if (expArrList.get(i).getIsIncome() == 0) {
                    amountTV.setTextColor(Color.RED);
                } else {
                    amountTV.setTextColor(Color.parseColor("#007F00"));
                }
                if (expArrList.get(i).getExpPayeeName() == null || expArrList.get(i).getExpPayeeName().equals("")) {
                    payeeTV.setVisibility(View.GONE);
                }
                // In category view the group header already names the category, so the category
                // line shows the day of the month and the weekday name instead. Both are read from
                // the yyyyMMdd date the same way getHeaderRow reads them.
                if (isByCat) {
                    catTV.setText(Html
                            .fromHtml(GlobalConfig.getDoubleDigitValue(Integer
                                    .parseInt(expArrList.get(i).getExpDate()
                                            .substring(6)))
                                    + " "
                                    + "<small><small>"
                                    + weekStrArr[getWeekDay(expArrList.get(i)
                                    .getExpDate()) - 1]
                                    + "</small></small>"));
                } else {
                    if (expArrList.get(i).getExpCatId() == -1) {
                        catTV.setText(getString(R.string.uncategorized));
                    } else {
                        catTV.setText(expArrList.get(i).getExpCatName());
                    }
                }
                if (expArrList.get(i).getExpCatId() == -1) {
                    if (GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE",
                            true)) {
                        catIcon.setBackgroundResource(R.drawable.circle_bg);
                        GradientDrawable bgShape = (GradientDrawable) catIcon
                                .getBackground();
                        bgShape.setColor(Color.parseColor("#515151"));
                    } else {
                        catIcon.setBackgroundColor(Color.parseColor("#515151"));
                    }
                } else {
                    if (GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE",
                            true)) {
                        catIcon.setBackgroundResource(R.drawable.circle_bg);
                        GradientDrawable bgShape = (GradientDrawable) catIcon
                                .getBackground();
                        // parseColor throws IllegalArgumentException on a string it cannot parse,
                        // so every category color must be a valid color string.
                        bgShape.setColor(Color.parseColor(expArrList.get(i)
                                .getExpCatColor()));
                    } else {
                        catIcon.setBackgroundColor(Color.parseColor(expArrList
                                .get(i).getExpCatColor()));
                    }
                }
                // The icon drawable is found by the name caticon plus the row's icon id. An id
                // without a matching drawable gives resource 0.
                catIcon.setImageResource(getResources().getIdentifier(
                        "caticon" + expArrList.get(i).getCatIconId(),
                        "drawable", getPackageName()));
                catIcon.setLayoutParams(new LinearLayout.LayoutParams(
                        btnWidth, btnWidth));
                catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                payeeTV.setText(expArrList.get(i).getExpPayeeName());
                // Calculate total amount
                this.totalAmount += expArrList.get(i).getExpAmount();
            }
            if (expArrList.get(i).getExpNote().equals("")) {
                noteTV.setVisibility(View.GONE);
            } else {
                noteTV.setText(expArrList.get(i).getExpNote());
            }

            amountTV.setText(GlobalConfig
                    .getThousandComma(expArrList.get(i).getExpAmount()));
            listrowView.setTag(expArrList.get(i));
            // Collapsed mode hides the row with GONE so it takes no space, while the headers stay
            // visible.
            if (!isExpand) {
                listrowView.setVisibility(View.GONE);
            }
            listRowLay.addView(listrowView);
            if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
                payeeTV.setTextColor(Color.WHITE);
                catTV.setTextColor(Color.WHITE);
                noteTV.setTextColor(Color.GRAY);
                View hl = listrowView.findViewById(R.id.ll);
                hl.setBackgroundColor(Color.parseColor("#444444"));
            }
            // Tapping a row opens the matching editor in update mode. Transfers go to
            // AccountTransfer with both account names and colors looked up. Other rows go to
            // AddTransaction with their category fields, using fixed values for uncategorized
            // rows. The account color comes from this activity's ACC_COLOR extra when present, and
            // otherwise from a lookup of the row's account.
            listrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpenseDataHolder data = (ExpenseDataHolder) listrowView.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("IS_UPDATE", true);
                    if (data.isTransfer) {
                        intent.setClass(ListActivity.this,
                                AccountTransfer.class);
                        intent.putExtra("TRANS_ID", data.getExpId());
                        intent.putExtra("TRANS_AMOUNT", data.getExpAmount());
                        intent.putExtra("TRANS_FROM_ACC_ID", data.getExpCatId());
                        intent.putExtra("TRANS_TO_ACC_ID", data.getExpAccId());
                        intent.putExtra("TRANS_FROM_ACC_NAME",
                                getAccountName_COLOR(data.getExpCatId(), false));
                        intent.putExtra("TRANS_TO_ACC_NAME",
                                getAccountName_COLOR(data.getExpAccId(), false));
                        intent.putExtra("TRANS_DATE", data.getExpDate());
                        intent.putExtra("TRANS_NOTE", data.getExpNote());
                        intent.putExtra("FROM_ACC_COLOR",
                                getAccountName_COLOR(data.getExpCatId(), true));
                        intent.putExtra("TO_ACC_COLOR",
                                getAccountName_COLOR(data.getExpAccId(), true));
                        startActivity(intent);
                    } else {
                        intent.setClass(ListActivity.this, AddTransaction.class);
                        intent.putExtra("EXP_ID", data.getExpId());
                        intent.putExtra("EXP_AMOUNT", data.getExpAmount());
                        if (data.getExpCatId() == -1) {
                            intent.putExtra("EXP_CAT_NAME",
                                    getString(R.string.uncategorized));
                            intent.putExtra("CAT_COLOR", "#515151");
                            intent.putExtra("CAT_ICON_ID", 0);
                        } else {
                            intent.putExtra("EXP_CAT_NAME",
                                    data.getExpCatName());
                            intent.putExtra("CAT_COLOR", data.getExpCatColor());
                            intent.putExtra("CAT_ICON_ID", data.getCatIconId());
                        }
                        if (getIntent().getStringExtra("ACC_COLOR") == null) {
                            intent.putExtra("ACC_COLOR", getAccountName_COLOR(
                                    data.getExpAccId(), true));
                        } else {
                            intent.putExtra("ACC_COLOR", getIntent()
                                    .getStringExtra("ACC_COLOR"));
                        }
                        intent.putExtra("EXP_CAT_ID", data.getExpCatId());
                        intent.putExtra("ACC_ID", data.getExpAccId());
                        intent.putExtra("ACC_NAME", getAccountName_COLOR(data.getExpAccId(), false));
                        intent.putExtra("EXP_PAYEE_NAME", data.getExpPayeeName());
                        intent.putExtra("EXP_DATE", data.getExpDate());
                        intent.putExtra("EXP_NOTE", data.getExpNote());
                        intent.putExtra("IS_INCOME", data.getIsIncome());
                        startActivity(intent);
                    }
                }
            });
        }
        // set month starting balance row for account view
        if (!getIntent().getBooleanExtra("FROM_HOME", false)) {
            setMonthStartingBalRow();
        }
    }

    /*
     * Returns day of week
     */
    private int getWeekDay(String date) {
        // Returns Calendar.DAY_OF_WEEK, from 1 to 7, for a yyyyMMdd string, and callers subtract
        // one to index weekStrArr. The current time of day stays set on the calendar but does not
        // change the weekday.
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date
                .substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Returns the account's acc_color when isGetColor is true, and its acc_name otherwise, from
     * the first row the helper returns for the id. With no row it returns a fixed fallback color,
     * or the uncategorized text when a name was asked for. Each call opens and closes its own
     * cursor.
     */
    private String getAccountName_COLOR(final int id, boolean isGetColor) {
        String val = getString(R.string.uncategorized);
        if (isGetColor) {
            val = "#F40000";
        }
        Cursor c = mDbHelper.getAccountNameById("" + id);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            if (isGetColor) {
                val = c.getString(c.getColumnIndexOrThrow("acc_color"));
            } else {
                val = c.getString(c.getColumnIndexOrThrow("acc_name"));
            }
        }
        if (c != null) {
            c.close();
        }
        return val;
    }

    @SuppressLint("SimpleDateFormat")
    private void getMonth(int monthVal) {
        // Moves cal by monthVal months, where a negative value goes back, and writes the year
        // followed by the month into selectedMonth. Calendar.MONTH counts from 0, hence the + 1.
        // cal keeps today's day of month, and Calendar.add clamps it to a shorter month's length,
        // which does not change the year or month written.
        cal.add(Calendar.MONTH, monthVal);
        selectedMonth = cal.get(Calendar.YEAR)
                + GlobalConfig.getDoubleDigitValue(cal.get(Calendar.MONTH) + 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the static isAccDelete flag is set, it is cleared and the activity closes without
        // loading. Otherwise the list reloads, which also refreshes it after an editor screen
        // returns.
        if (AddAccountPopup.isAccDelete) {
            AddAccountPopup.isAccDelete = false;
            finish();
        } else {
            // Recreates the helper if it was cleared, so that the background load has an open
            // database.
            if (mDbHelper == null) {
                mDbHelper = new ExpensoDB(this);
                mDbHelper.open();
            }
            new showListAsync().execute("");
        }
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void showDialogForCheckOptions() {
        // Option index 0 is delete and 1 is move, and the index is passed on to showConfirmation
        // as its action code. Moving is refused while any transfer is checked, because the move
        // call below only receives expense ids.
        final String[] options = {getString(R.string.delete),
                getString(R.string.move)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (checkTransferArr != null && checkTransferArr.size() > 0 && id == 1) {
                    Toast.makeText(ListActivity.this,
                            getString(R.string.trans_not_move),
                            Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmation(options[id], id);
                }
            }
        }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showConfirmation(String msg, final int whatdo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // For a move, the account arrays are reloaded and a spinner is added to the dialog, and
        // moveAccId follows the spinner through the parallel arrays. When the arrays are null or
        // empty, the spinner gets no adapter and moveAccId keeps its last value, which starts at
        // -1.
        if (whatdo == 1) {
            getAllAccountsFromDB();
            moveAccSpinner = new Spinner(this);
            if (accNameArr != null && accNameArr.length > 0) {
                ArrayAdapter<String> accAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accNameArr);
                accAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                moveAccSpinner.setAdapter(accAdapter);
                moveAccSpinner
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int pos, long id) {
                                moveAccId = accIdArr[pos];
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
            }
            builder.setView(moveAccSpinner);
        }
        builder.setMessage(msg + "?").setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Case 0 deletes: expense ids go to doCheckOptions with account -1 and
                        // mode 0, and transfer ids go to doCheckOptionsTransfer. Case 1 passes the
                        // expense ids with moveAccId and mode 1. In both cases selection mode then
                        // ends and the list reloads, and onPreExecute empties both id lists.
                        switch (whatdo) {
                            case 0:
                                mDbHelper.doCheckOptions(
                                        getRowIds(checkExpArr), -1, 0);
                                mDbHelper
                                        .doCheckOptionsTransfer(getRowIds(checkTransferArr));
                                break;
                            case 1:
                                mDbHelper.doCheckOptions(
                                        getRowIds(checkExpArr), moveAccId, 1);
                                break;

                            default:
                                break;
                        }
                        isCheckedBtn = false;
                        bottomLay.setVisibility(View.GONE);
                        new showListAsync().execute("");
                    }
                }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills accIdArr and accNameArr in cursor order from fetchAccounts(selectedAccId). Both arrays
     * are sized to the row count, so index i matches in each. With no rows, both arrays keep their
     * previous contents.
     */
    private void getAllAccountsFromDB() {
        int i = 0;
        Cursor cur = mDbHelper.fetchAccounts(selectedAccId);
        if (cur != null && cur.getCount() > 0) {
            accIdArr = new int[cur.getCount()];
            accNameArr = new String[cur.getCount()];
            while (cur.moveToNext()) {
                accIdArr[i] = cur.getInt(cur
                        .getColumnIndexOrThrow("acc_id"));
                accNameArr[i] = cur.getString(cur
                        .getColumnIndexOrThrow("acc_name"));
                i++;
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Joins the ids with commas and no spaces, in list order, so ids 3 and 7 give 3,7. With no ids
     * there is nothing to join.
     */
    private String getRowIds(ArrayList<String> arr) {
        String rowIds = "";
        for (int i = 0; i < arr.size(); i++) {
            if (i == 0) {
                rowIds = arr.get(i);
            } else {
                rowIds += "," + arr.get(i);
            }
        }
        return rowIds;
    }

    /**
     * Performs one list load. onPreExecute runs on the UI thread: it shows a cancelable progress
     * dialog and empties the record lists, the id lists, the running total and the drawn rows.
     * doInBackground then fills the lists on a worker thread, and onPostExecute draws them on the
     * UI thread.
     */
    class showListAsync extends AsyncTask<String, String, String> {
        private ProgressDialog p;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            p = ProgressDialog.show(ListActivity.this, "",
                    getString(R.string.loading) + "....", true);
            p.setCancelable(true);
            totalAmount = 0;
            if (expArrList != null) {
                expArrList.clear();
            }
            if (dateGroupArrList != null) {
                dateGroupArrList.clear();
            }
            if (checkExpArr != null) {
                checkExpArr.clear();
            }
            if (checkTransferArr != null) {
                checkTransferArr.clear();
            }
            if (listRowLay != null) {
                listRowLay.removeAllViews();
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Any exception during the fetch is printed and swallowed. onPostExecute still runs
            // and draws whatever the lists hold at that point.
            try {
                // fetch expense records
                fetchAllRecordsByAccount();
                // fetch transfer records for list
                if (!getIntent().getBooleanExtra("FROM_HOME", false)) {
                    // Account mode merges the transfers into the records and sorts by date before
                    // the balances are computed, because the running balance depends on row order.
                    // Home mode keeps the helper's order.
                    fetchTransferRecord(selectedMonth);
                    sortListByDate();
                    Calendar c = Calendar.getInstance();
                    // Steps back one month from selectedMonth to get lastMon, the yyyyMM of the
                    // previous month. Calendar rolls the year over, so the month before the first
                    // month of a year falls in the prior year. The day is set to the 1st first,
                    // so today's 31st does not roll a shorter month into the next.
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.YEAR,
                            Integer.parseInt(selectedMonth.substring(0, 4)));
                    c.set(Calendar.MONTH,
                            Integer.parseInt(selectedMonth.substring(4)) - 1);
                    c.add(Calendar.MONTH, -1);
                    String lastMon = c.get(Calendar.YEAR)
                            + GlobalConfig.getDoubleDigitValue(c
                            .get(Calendar.MONTH) + 1);
                    // calculate month starting balance for Transfer
                    monthStartingBalance = fetchFromToTransferBalance(getIntent().getIntExtra("ACC_ID", -1), false, lastMon) - fetchFromToTransferBalance(getIntent().getIntExtra("ACC_ID", -1), true, lastMon);
                }
                // In account mode, the transfer net just stored in monthStartingBalance feeds the
                // starting balance computed here. That net is the isFrom false sum minus the
                // isFrom true sum through the end of lastMon.
                getDateTotalAfterSort();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String unused) {
            // onDestroy has cleared the helper: the window is gone, so nothing is shown.
            if (mDbHelper == null)
                return;
            // The dialog is dismissed only if it is still showing, because it is cancelable and
            // the user may already have closed it.
            if (p != null && p.isShowing()) {
                p.dismiss();
                p = null;
            }
            // An empty result draws placeholder text instead of rows, so in account mode an empty
            // month shows no starting balance row.
            if (expArrList != null && expArrList.size() > 0) {
                getListRow();
            } else {
                TextView tv = new TextView(ListActivity.this);
                tv.setText(getString(R.string.no_records));
                tv.setTextSize(18);
                tv.setPadding(10, 10, 0, 0);
                tv.setTextColor(Color.parseColor("#6F6F6F"));
                listRowLay.addView(tv);
            }
            monthLay.setVisibility(View.VISIBLE);
            TextView monthTV = (TextView) findViewById(R.id.month);
            // Home mode appends the month's total of non-transfer amounts, which getListRow has
            // just summed into totalAmount.
            if (getIntent().getBooleanExtra("FROM_HOME", false)) {
                monthTV.setText(GlobalConfig.getFormattedMonth(ListActivity.this, selectedMonth, true) + "  :  " + GlobalConfig.getThousandComma(totalAmount));
            } else {
                monthTV.setText(GlobalConfig.getFormattedMonth(ListActivity.this, selectedMonth, true));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the helper and setting it to null lets onPostExecute and onResume tell that the
        // database is no longer open.
        super.onDestroy();
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }
}
