/*
 * Keeps the accounts, categories, one-off and repeating transactions, transfers, budgets and saved
 * notes of a personal ledger in one SQLite database, and runs every read and write on it. A caller
 * constructs the object with a Context, calls open() to get the writable database held in mDb,
 * uses the insert, update, delete and Cursor-returning query methods, then calls close(). Where
 * clauses and raw queries are built as SQL text from the column constants and the caller's values,
 * and each returned Cursor is left for the caller to iterate and close. Repeating entries live in
 * the recurring table. The batch methods expand one of them into unpaid bill rows in the
 * transaction table, each tagged with the series id, so that later series-wide updates and deletes
 * can find those rows. Every sum over the transaction table counts only rows whose paid flag is 1,
 * so generated bills affect totals only after doPaid marks them.
 */
package com.apps.balli.mywallet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * Every method except the constructor, open() and close() goes through mDb, which stays null until
 * open() runs, so open() must come first.
 */
public class ExpensoDB {
	public static final String EXPENSE_ID = "exp_id";
	public static final String EXPENSE_AMOUNT = "exp_amount";
	public static final String EXPENSE_CATEGORY_ID = "exp_cat";
	public static final String EXPENSE_ACCOUNT_ID = "exp_acc_id";
	public static final String EXPENSE_DATE = "exp_date";
	/**
	 * Holds the first six characters of the transaction date. insertExpense, updateExpense and
	 * both batch inserts derive it, so the monthly queries can match or range over it without
	 * parsing dates.
	 */
	public static final String EXPENSE_MONTH = "exp_month";
	public static final String EXPENSE_IS_INCOME = "exp_is_debit";
	public static final String EXPENSE_NOTE = "exp_note";
	public static final String EXPENSE_PAYEE_NAME = "exp_payee_name";
	public static final String EXPENSE_IS_PAID = "exp_is_paid";
	/**
	 * Is -1 by default for rows entered one at a time. The batch inserts set it to the recurring
	 * row's id, and the batch update and delete select on it.
	 */
	public static final String EXPENSE_REC_ID = "exp_rec_id";
	public static final String EXPENSE_IS_BILL = "exp_is_bill";
	public static final String EXPENSE_REMIND_VAL = "exp_remind_val";
	/**
	 * Is written as an empty string when the reminder value is -1, so a reminder query comparing
	 * it with a date skips those rows together with the remind_val filter.
	 */
	public static final String EXPENSE_NOTIFY_DATE = "exp_notify_date";
	
	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_NAME = "category_name";
	public static final String CATEGORY_COLOR = "category_color";
	public static final String CATEGORY_IS_INCOME = "category_is_inc";
	public static final String CATEGORY_ICON_ID = "category_icon";
	
	public static final String R_EXPENSE_ID = "r_exp_id";
	public static final String R_EXPENSE_AMOUNT = "r_exp_amount";
	public static final String R_EXPENSE_CATEGORY_ID = "r_exp_cat";
	public static final String R_EXPENSE_ACCOUNT_ID = "r_exp_acc_id";
	public static final String R_EXPENSE_DATE = "r_exp_date";
	public static final String R_EXPENSE_IS_INCOME = "r_exp_is_debit";
	public static final String R_EXPENSE_NOTE = "r_exp_note";
	public static final String R_EXPENSE_PAYEE_NAME = "r_exp_payee_name";
	public static final String R_EXPENSE_FREQ = "r_exp_freq";
	public static final String R_EXPENSE_CYCLE = "r_exp_cycle";
	public static final String R_EXPENSE_REMIND_VAL = "r_exp_remind_val";
	public static final String R_EXPENSE_WEEK_MONTH = "r_exp_week_month";
	public static final String R_EXPENSE_END_DATE = "r_exp_end_date";
	
	public static final String ACCOUNT_ID = "acc_id";
	public static final String ACCOUNT_NAME = "acc_name";
	public static final String ACCOUNT_INITIAL = "acc_initial";
	public static final String ACCOUNT_ORDER = "acc_order";
	public static final String ACCOUNT_IS_CLOSED = "acc_is_closed";
	public static final String ACCOUNT_COLOR = "acc_color";
	public static final String ACCOUNT_IS_CREDIT = "acc_is_credit";
	public static final String ACCOUNT_MIN_LIMIT = "acc_min_limit";
	
	public static final String TRANSFER_ID = "trans_id";
	public static final String TRANSFER_FROM_ID = "trans_from_id";
	public static final String TRANSFER_TO_ID = "trans_to_id";
	public static final String TRANSFER_AMOUNT = "trans_amount";
	public static final String TRANSFER_DATE = "trans_date";
	public static final String TRANSFER_NOTE = "trans_note";
	
	public static final String BUDGET_ID = "budget_id";
	public static final String BUDGET_CAT_ID = "budget_cat_id";
	public static final String BUDGET_AMOUNT = "budget_amount";
	public static final String BUDGET_CYCLE = "budget_cycle";
	
	public static final String NOTE_ID = "notey_id";
	public static final String NOTE_TEXT = "note_text";
	public static final String NOTE_PAYEE_PAYER = "note_payee_payer";
	
	/**
	 * onCreate runs only when no database file exists yet. A change to the schema strings
	 * therefore reaches existing installs only if this number rises and onUpgrade does the
	 * migration, which it currently leaves empty.
	 */
	private static final int DATABASE_VERSION = 1;
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	/**
	 * Is assigned by open() and used by every query and write. After close() it points at a closed
	 * database.
	 */
	private SQLiteDatabase mDb;
	public static final String DATABASE_NAME = "ExpensoDB";

	private static final String TRANSACTION_TABLE = "tbl_trans";
	private static final String R_TRANSACTION_TABLE = "tbl_r_trans";
	private static final String CATEGORY_TABLE = "tbl_cat";
	private static final String NOTES_TABLE = "tbl_notes";
	private static final String ACCOUNT_TABLE = "tbl_account";
	private static final String TRANSFER_TABLE = "tbl_transfer";
	private static final String BUDGET_TABLE = "tbl_budget";
	
	/**
	 * Amount columns are float, and dates and months are stored as text. Every range filter below
	 * therefore compares strings, and that ordering matches date order only when all values have
	 * the same fixed-width digit form.
	 */
	private static final String DATABASE_EXPENSE_TABLE = "create table " +
			TRANSACTION_TABLE + "(" +
			EXPENSE_ID + " integer primary key autoincrement," +
			EXPENSE_AMOUNT + " float," +
			EXPENSE_CATEGORY_ID + " integer," +
			EXPENSE_ACCOUNT_ID + " integer," +
			EXPENSE_PAYEE_NAME + " text," +
			EXPENSE_DATE + " text," +
			EXPENSE_MONTH + " text," +
			EXPENSE_IS_INCOME + " integer default 0," +
			EXPENSE_NOTE + " text," +
			EXPENSE_IS_PAID + " integer default 1," +
			EXPENSE_IS_BILL + " integer default 0," +
			EXPENSE_REMIND_VAL + " integer default -1," +
			EXPENSE_NOTIFY_DATE + " text default null," +
			EXPENSE_REC_ID + " integer default -1" +
			")";
			
	private static final String DATABASE_CATEGORY_TABLE = "create table " + 
			CATEGORY_TABLE + "(" +
			CATEGORY_ID + " integer primary key autoincrement," + 
			CATEGORY_NAME + " text," + 
			CATEGORY_COLOR + " text," +
			CATEGORY_IS_INCOME + " integer," +
			CATEGORY_ICON_ID + " integer" +
			")";
	
	/**
	 * Holds the template for a repeating transaction. Its generated occurrences are separate rows
	 * in the transaction table that link back through exp_rec_id.
	 */
	private static final String DATABASE_R_EXPENSE_TABLE = "create table " + 
			R_TRANSACTION_TABLE + "(" +
			R_EXPENSE_ID + " integer primary key autoincrement," + 
			R_EXPENSE_AMOUNT + " float," + 
			R_EXPENSE_CATEGORY_ID + " integer," + 
			R_EXPENSE_ACCOUNT_ID + " integer," + 
			R_EXPENSE_PAYEE_NAME + " text," + 
			R_EXPENSE_DATE + " text," + 
			R_EXPENSE_IS_INCOME + " integer default 0," + 
			R_EXPENSE_NOTE + " text," +
			R_EXPENSE_REMIND_VAL + " integer default -1," +
			R_EXPENSE_WEEK_MONTH + " text default null," +
			R_EXPENSE_END_DATE + " text," +
			R_EXPENSE_FREQ + " integer," +
			R_EXPENSE_CYCLE + " integer" +
			")";
	
	private static final String DATABASE_NOTES_TABLE = "create table " +
			NOTES_TABLE + "(" +
			NOTE_ID + " integer primary key autoincrement," + 
			NOTE_TEXT + " text," + 
			NOTE_PAYEE_PAYER + " integer default -1" +
			")";
	
	private static final String DATABASE_ACCOUNT_TABLE = "create table " +
			ACCOUNT_TABLE + "(" +
			ACCOUNT_ID + " integer primary key autoincrement," + 
			ACCOUNT_NAME + " text," +
			ACCOUNT_INITIAL + " float," +
			ACCOUNT_ORDER + " integer," +
			ACCOUNT_IS_CLOSED + " integer default 0," +
			ACCOUNT_COLOR + " text," +
			ACCOUNT_IS_CREDIT + " integer default 0," +
			ACCOUNT_MIN_LIMIT + " float" +
			")";
	
	private static final String DATABASE_ACCOUNT_TRANSFER_TABLE = "create table " +
			TRANSFER_TABLE + "(" +
			TRANSFER_ID + " integer primary key autoincrement," + 
			TRANSFER_FROM_ID + " integer," +
			TRANSFER_TO_ID + " integer," +
			TRANSFER_AMOUNT + " float," +
			TRANSFER_DATE + " text," +
			TRANSFER_NOTE + " text" +
			")";
	
	private static final String DATABASE_BUDGET_TABLE = "create table " +
			BUDGET_TABLE + "(" + 
			BUDGET_ID + " integer primary key autoincrement," +
			BUDGET_CAT_ID + " integer," +
			BUDGET_AMOUNT + " float," +
			BUDGET_CYCLE + " integer default 1" +
			")";
	
	/**
	 * Calls getWritableDatabase on first use, which creates the file and triggers onCreate. Later
	 * opens reuse the existing tables.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		/**
		 * Creates all seven tables in one pass with no foreign keys. Links between them, such as a
		 * transaction's category or account id, are plain integers that the joins below resolve.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_ACCOUNT_TABLE);
			db.execSQL(DATABASE_EXPENSE_TABLE);
			db.execSQL(DATABASE_R_EXPENSE_TABLE);
			db.execSQL(DATABASE_CATEGORY_TABLE);
			db.execSQL(DATABASE_NOTES_TABLE);
			db.execSQL(DATABASE_ACCOUNT_TRANSFER_TABLE);
			db.execSQL(DATABASE_BUDGET_TABLE);
		}
		/**
		 * Does nothing when DATABASE_VERSION rises, so tables in an existing file keep their old
		 * columns.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ExpensoDB(Context ctx) {
		this.mCtx = ctx;
	}
	/**
	 * Builds a new helper on every call. A second open() without close() leaves the earlier helper
	 * unclosed. SQLException propagates to the caller if the database cannot be opened.
	 */
	public ExpensoDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
    }

	/**
	 * Closes the database through the helper. mDb must not be used again until open() is called.
	 */
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Returns the new budget_id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertBudget(int catId, float amount, int budgetCycle) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(BUDGET_CAT_ID, catId);
		initialValues.put(BUDGET_AMOUNT, amount);
		initialValues.put(BUDGET_CYCLE, budgetCycle);
		return mDb.insert(BUDGET_TABLE, null, initialValues);
	}
	
	/**
	 * Matches on budget_id, not the category. It returns true when at least one row changed, and
	 * false for an unknown id.
	 */
	public boolean updateBudget(String id, int catId, float amount, int budgetCycle) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(BUDGET_CAT_ID, catId);
		initialValues.put(BUDGET_AMOUNT, amount);
		initialValues.put(BUDGET_CYCLE, budgetCycle);
		int length = mDb.update(BUDGET_TABLE, initialValues, BUDGET_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	/**
	 * This overload takes a String and deletes by budget_id. The int overload below deletes every
	 * budget of a category, so the argument type alone decides which column is matched.
	 */
	public boolean deleteBudget(String id) {
		int length = mDb.delete(BUDGET_TABLE, BUDGET_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	/**
	 * Removes all budgets, of any cycle, attached to the given category id.
	 */
	public boolean deleteBudget(int catid) {
		int length = mDb.delete(BUDGET_TABLE, BUDGET_CAT_ID + "='" + catid + "'", null);
		return length > 0;
	}
	
	/**
	 * Only budgets of the given cycle are returned. A budget whose category is gone carries NULL
	 * category columns and sorts first by the NULL name.
	 */
	public Cursor fetchBudgetRecord(int budgetCycle) {
		// SELECT * over the join returns the budget columns followed by the category columns.
		String query = "SELECT * FROM " + BUDGET_TABLE + " AS budget " 
		+ "LEFT JOIN " + CATEGORY_TABLE + " AS cat ON budget." + BUDGET_CAT_ID 
		+ " = cat." + CATEGORY_ID 
		+ " WHERE budget." + BUDGET_CYCLE + " ="+budgetCycle+" " 
		+ "ORDER BY cat." + CATEGORY_NAME + " ASC";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * Sums paid, non-income amounts of one category between two inclusive bounds compared as text.
	 * With no matching rows, SQLite still returns one row whose SUM is NULL.
	 */
	public Cursor fetchCategorySumByBudgetWeek(String startDate, String endDate, int catId) {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT 
		+ ") FROM " + TRANSACTION_TABLE 
		+ " WHERE " + EXPENSE_IS_INCOME + "=0 AND " 
		+ EXPENSE_CATEGORY_ID + "=" + catId + " AND " 
		+ EXPENSE_DATE + ">='" + startDate + "' AND " 
		+ EXPENSE_DATE + "<='" + endDate + "'"
		+ " AND " + EXPENSE_IS_PAID + "=1";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * Uses the same filters as the week variant but matches a single month key instead of a date
	 * range.
	 */
	public Cursor fetchCategorySumByBudgetMonth(String month, int catId) {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT
		+ ") FROM " + TRANSACTION_TABLE 
		+ " WHERE " + EXPENSE_IS_INCOME + "=0 AND " 
		+ EXPENSE_CATEGORY_ID + "=" + catId + " AND " 
		+ EXPENSE_MONTH + "='" + month + "'"
		+ " AND " + EXPENSE_IS_PAID + "=1";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * Both month bounds are inclusive. For example, bounds 111101 and 111112 cover twelve month
	 * keys sharing the first four characters.
	 */
	public Cursor fetchCategorySumByBudgetYear(String startMon, String endMon, int catId) {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT 
		+ ") FROM " + TRANSACTION_TABLE 
		+ " WHERE " + EXPENSE_IS_INCOME + "=0 AND " 
		+ EXPENSE_CATEGORY_ID + "=" + catId + " AND " 
		+ EXPENSE_MONTH + ">='" + startMon + "' AND " 
		+ EXPENSE_MONTH + "<='" + endMon + "'"
		+ " AND " + EXPENSE_IS_PAID + "=1";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * The WHERE clause on budget.cycle drops transactions whose category has no budget of that
	 * cycle. A transaction is added once for each matching budget row of its category, and the
	 * income flag is not filtered, so income rows in budgeted categories count too.
	 */
	public Cursor fetchSpentBudgetTotal(int budgetCycle, String month) {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT + ")" 
		+ " FROM " + TRANSACTION_TABLE + " AS trans "
		+ "LEFT JOIN " + BUDGET_TABLE + 
		" AS budget ON budget." + BUDGET_CAT_ID + " = trans." + EXPENSE_CATEGORY_ID 
		+ " WHERE trans." + EXPENSE_MONTH + " ='" + month + "'"
		+ " AND budget." + BUDGET_CYCLE + " ="+budgetCycle
		+ " AND trans." + EXPENSE_IS_PAID + "=1";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * Adds up the planned amounts for one cycle. The result is NULL when that cycle has no
	 * budgets.
	 */
	public Cursor fetchBudgetTotal(int cycle) {
		String query = "SELECT SUM(" + BUDGET_AMOUNT + ") FROM " + BUDGET_TABLE + " WHERE " + BUDGET_CYCLE + "=" + cycle;
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * The order number is stored as given, and nothing here checks it against the orders of other
	 * accounts.
	 */
	public long insertAccount(String accName, float accInitialAmount, int accOrderNo, String accColor, int isCreditAcc, float minAccBal) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACCOUNT_NAME, accName);
		initialValues.put(ACCOUNT_INITIAL, accInitialAmount);
		initialValues.put(ACCOUNT_ORDER, accOrderNo);
		initialValues.put(ACCOUNT_COLOR, accColor);
		initialValues.put(ACCOUNT_IS_CREDIT, isCreditAcc);
		initialValues.put(ACCOUNT_MIN_LIMIT, minAccBal);
		return mDb.insert(ACCOUNT_TABLE, null, initialValues);
	}
	
	/**
	 * Leaves the order and closed flag untouched; those change only through updateAccountOrder and
	 * setAccountClosedOrNot.
	 */
	public boolean updateAccount(int accId, String accName, float accInitialAmount, String accColor, int isCreditAcc, float minAccBal) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACCOUNT_NAME, accName);
		initialValues.put(ACCOUNT_INITIAL, accInitialAmount);
		initialValues.put(ACCOUNT_COLOR, accColor);
		initialValues.put(ACCOUNT_IS_CREDIT, isCreditAcc);
		initialValues.put(ACCOUNT_MIN_LIMIT, minAccBal);
		int length = mDb.update(ACCOUNT_TABLE, initialValues, ACCOUNT_ID + "='" + accId + "'", null);
		return length > 0;
	}
	
	public boolean updateAccountOrder(int accId, int accOrder) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACCOUNT_ORDER, accOrder);
		int length = mDb.update(ACCOUNT_TABLE, initialValues, ACCOUNT_ID + "='" + accId + "'", null);
		return length > 0;
	}
	
	public boolean setAccountClosedOrNot(int accId, int isClosed) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACCOUNT_IS_CLOSED, isClosed);
		int length = mDb.update(ACCOUNT_TABLE, initialValues, ACCOUNT_ID + "='" + accId + "'", null);
		return length > 0;
	}
	
	/**
	 * Excludes one account id. Passing a value that no autoincrement id can take, such as -1,
	 * returns every account, sorted by the stored order.
	 */
	public Cursor fetchAccounts(int exceptAccId) {
		String query = "SELECT * FROM " + ACCOUNT_TABLE + " WHERE " + ACCOUNT_ID + "!=" + exceptAccId +
				 " ORDER BY " + ACCOUNT_ORDER + " ASC";
		return mDb.rawQuery(query, null);	
	}

	/**
	 * Returns every column of the account row with that id, so the Cursor holds zero or one row.
	 */
	public Cursor getAccountNameById(String id) {
		return mDb.query(ACCOUNT_TABLE, null, ACCOUNT_ID + "='" + id + "'", null, null, null, null);
	}
	
	/**
	 * Removes only the account row. Its transactions go through deleteRecordsByAccDel, and
	 * transfers naming the account are not touched by either method.
	 */
	public boolean deleteAccount(int id) {
		int length = mDb.delete(ACCOUNT_TABLE, ACCOUNT_ID + "=" + id, null);
		return length > 0;
	}
	
	/**
	 * Returns up to two rows, one per income-flag value, each with the sum of that flag's paid
	 * amounts for the account, so the caller has to tell the rows apart by the second column.
	 */
	public Cursor fetchLedgerBalance(int accId, String month) {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT + ")," + 
			EXPENSE_IS_INCOME + " FROM " + TRANSACTION_TABLE +
				" WHERE " + EXPENSE_ACCOUNT_ID + "=" + accId + " AND " + EXPENSE_IS_PAID + "=1";
		// A non-null month keeps only months strictly before it, which gives the balance carried
		// into that month. A null month sums all history.
		if(month != null)
			query += " AND " + EXPENSE_MONTH + "<'" + month + "'";
		query += " GROUP BY " + EXPENSE_IS_INCOME;
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * The WHERE clause on acc_is_closed also drops transactions whose account id matches no
	 * account, because the joined column is then NULL and NULL=0 is not true.
	 */
	public Cursor fetchHomeAccBalance() {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT + ")," + 
				EXPENSE_IS_INCOME + " FROM " + TRANSACTION_TABLE + " AS exp" +
				" LEFT JOIN " + ACCOUNT_TABLE + " AS acc ON exp." + EXPENSE_ACCOUNT_ID + " = acc." + ACCOUNT_ID +
					" WHERE " + ACCOUNT_IS_CLOSED + "=0 AND exp." + EXPENSE_IS_PAID + "=1 GROUP BY " + EXPENSE_IS_INCOME;	
		return mDb.rawQuery(query, null);	
	}

	/**
	 * Deletes paid and unpaid rows of the account alike, including generated bill rows.
	 */
	public void deleteRecordsByAccDel(int accId) {
		String query = EXPENSE_ACCOUNT_ID + "=" + accId; 
		mDb.delete(TRANSACTION_TABLE, query, null);
	}
	
	/**
	 * Returns the new trans_id, or -1 on failure. Nothing here checks that the from and to
	 * accounts differ.
	 */
	public long insertTransfer(float amount, int accFromId, int accToId, String date, String note) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TRANSFER_AMOUNT, amount);
		initialValues.put(TRANSFER_FROM_ID, accFromId);
		initialValues.put(TRANSFER_TO_ID, accToId);
		initialValues.put(TRANSFER_DATE, date);
		initialValues.put(TRANSFER_NOTE, note);
		return mDb.insert(TRANSFER_TABLE, null, initialValues);
	}
	
	public boolean updateTransfer(String id, float amount, int accFromId, int accToId, String date, String note) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TRANSFER_AMOUNT, amount);
		initialValues.put(TRANSFER_FROM_ID, accFromId);
		initialValues.put(TRANSFER_TO_ID, accToId);
		initialValues.put(TRANSFER_DATE, date);
		initialValues.put(TRANSFER_NOTE, note);
		int length = mDb.update(TRANSFER_TABLE, initialValues, TRANSFER_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	public boolean deleteTransfer(String id) {
		int length = mDb.delete(TRANSFER_TABLE, TRANSFER_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	/**
	 * Both date bounds are inclusive. A transfer is returned when the account is on either side,
	 * so one Cursor mixes outgoing and incoming rows.
	 */
	public Cursor fetchTransferRecordByDate(String startDate, String endDate, int accId) {
		return mDb.query(TRANSFER_TABLE, null, 
				"(" + TRANSFER_DATE + ">='" + startDate + "' AND " + 
				TRANSFER_DATE + "<='" + endDate + "') AND " +
				"(" + TRANSFER_FROM_ID + "=" + accId + 
				" OR " + TRANSFER_TO_ID + "=" + accId + ")", 
				null, null, null, null);
	}
	
	/**
	 * isFrom picks the column the account must appear in. onDate narrows the result to one exact
	 * date and endD to dates up to and including endD; when both are null the sum covers all time.
	 * With no rows, the single result row holds NULL.
	 */
	public Cursor fetchSumFromToTransfer(int accId, boolean isFrom, String endD, String onDate) {
		String query = "SELECT SUM(" + TRANSFER_AMOUNT + ") FROM " + TRANSFER_TABLE + " WHERE ";
		if(isFrom)
			query += TRANSFER_FROM_ID + "=" + accId;
		else
			query += TRANSFER_TO_ID + "=" + accId;
		if(onDate != null)
			query += " AND " + TRANSFER_DATE + "='" + onDate + "'";
		if(endD != null)
			query += " AND " + TRANSFER_DATE + "<='" + endD + "'";
		return mDb.rawQuery(query, null);	
	}
	
	/**
	 * The week/month value is the eighth argument here but the last argument of update_R_Expense,
	 * so the two methods take it in different positions.
	 */
	public long insert_R_Expense(float r_amount, int r_catId, int r_accId, String r_payee_name,
				String r_date, int r_isIncome, String r_note, String r_week_mon_val, int r_cycle, int r_freq, int remindMeVal, String end_date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(R_EXPENSE_AMOUNT, r_amount);
		initialValues.put(R_EXPENSE_CATEGORY_ID, r_catId);
		initialValues.put(R_EXPENSE_ACCOUNT_ID, r_accId);
		initialValues.put(R_EXPENSE_PAYEE_NAME, r_payee_name);
		initialValues.put(R_EXPENSE_DATE, r_date);
		initialValues.put(R_EXPENSE_IS_INCOME, r_isIncome);
		initialValues.put(R_EXPENSE_NOTE, r_note);
		initialValues.put(R_EXPENSE_CYCLE, r_cycle);
		initialValues.put(R_EXPENSE_WEEK_MONTH, r_week_mon_val);
		initialValues.put(R_EXPENSE_FREQ, r_freq);
		initialValues.put(R_EXPENSE_REMIND_VAL, remindMeVal);
		initialValues.put(R_EXPENSE_END_DATE, end_date);
		return mDb.insert(R_TRANSACTION_TABLE, null, initialValues);
	}
	
	/**
	 * Matches on r_exp_id. Occurrences already generated in the transaction table are not changed;
	 * batchUpdateExpenseByRecId handles those.
	 */
	public boolean update_R_Expense(String rowId, float r_amount, int r_catId, int r_accId, String r_payeeName, 
				String r_date, int r_isIncome, String r_note, int r_cycle, int r_freq, int remindMeVal, String end_date, String r_week_month_val) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(R_EXPENSE_AMOUNT, r_amount);
		initialValues.put(R_EXPENSE_CATEGORY_ID, r_catId);
		initialValues.put(R_EXPENSE_ACCOUNT_ID, r_accId);
		initialValues.put(R_EXPENSE_PAYEE_NAME, r_payeeName);
		initialValues.put(R_EXPENSE_DATE, r_date);
		initialValues.put(R_EXPENSE_IS_INCOME, r_isIncome);
		initialValues.put(R_EXPENSE_NOTE, r_note);
		initialValues.put(R_EXPENSE_CYCLE, r_cycle);
		initialValues.put(R_EXPENSE_WEEK_MONTH, r_week_month_val);
		initialValues.put(R_EXPENSE_FREQ, r_freq);
		initialValues.put(R_EXPENSE_REMIND_VAL, remindMeVal);
		initialValues.put(R_EXPENSE_END_DATE, end_date);
		int length = mDb.update(R_TRANSACTION_TABLE, initialValues, R_EXPENSE_ID + "='" + rowId + "'", null);
		return length > 0;
	}
	
	/**
	 * Removes only the template row. Its generated transactions stay until
	 * batchDeleteExpenseByRecId runs for the same id.
	 */
	public boolean delete_R_Expense(String id) {
		int length = mDb.delete(R_TRANSACTION_TABLE, R_EXPENSE_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	/**
	 * Orders by the stored start date as text, newest first, and carries the category columns;
	 * they are NULL when the category id matches no row.
	 */
	public Cursor fetchAllRecExpenses() {
		String query = "SELECT * FROM " + R_TRANSACTION_TABLE + " AS exp" +
			" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + R_EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
			" ORDER BY " + R_EXPENSE_DATE + " DESC";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * date.substring(0, 6) throws for a date shorter than six characters or a null date. For a
	 * date of 12345678 the month key is 123456.
	 */
	public long insertExpense(float amount, int catId, int accId, String payee_name, 
				String date, int isIncome, String note, int isPaid, int is_bill, int remindMeVal, String notifyDate) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(EXPENSE_AMOUNT, amount);
		initialValues.put(EXPENSE_CATEGORY_ID, catId);
		initialValues.put(EXPENSE_ACCOUNT_ID, accId);
		initialValues.put(EXPENSE_PAYEE_NAME, payee_name);
		initialValues.put(EXPENSE_DATE, date);
		initialValues.put(EXPENSE_MONTH, date.substring(0, 6));
		initialValues.put(EXPENSE_IS_INCOME, isIncome);
		initialValues.put(EXPENSE_NOTE, note);
		initialValues.put(EXPENSE_IS_PAID, isPaid);
		initialValues.put(EXPENSE_IS_BILL, is_bill);
		initialValues.put(EXPENSE_REMIND_VAL, remindMeVal);
		initialValues.put(EXPENSE_NOTIFY_DATE, notifyDate);
		return mDb.insert(TRANSACTION_TABLE, null, initialValues);
	}
	
	/**
	 * Writes every generated row in one SQLite transaction. Only cycle 1 with a non-null week
	 * value produces rows; any other input commits an empty transaction.
	 */
	public void weeklyBatchInsertion(float amount, int catId, int accId, String payee_name, String date,
			int isIncome, String note, int remindVal, String endDate, int recId, int cycle, int freq, String r_week_month_val) {
		try {
			mDb.beginTransaction();
			String batchInsertSql = "INSERT INTO " + TRANSACTION_TABLE + "("
					+ EXPENSE_AMOUNT + "," +
					EXPENSE_CATEGORY_ID + "," +
					EXPENSE_ACCOUNT_ID + "," +
					EXPENSE_PAYEE_NAME + "," +
					EXPENSE_DATE + "," +
					EXPENSE_MONTH + "," +
					EXPENSE_IS_INCOME + "," +
					EXPENSE_NOTE + "," +
					EXPENSE_IS_PAID + "," +
					EXPENSE_IS_BILL + "," +
					EXPENSE_REMIND_VAL + "," +
					EXPENSE_NOTIFY_DATE + "," +
					EXPENSE_REC_ID + ") "+
					"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insert = mDb.compileStatement(batchInsertSql);
			// parseInt throws for non-digit or out-of-range text. The exception skips
			// setTransactionSuccessful, so endTransaction rolls back everything this call wrote.
			int start = Integer.parseInt(date);
			int end = Integer.parseInt(endDate);
			//week value
			if(cycle == 1) {
				if(r_week_month_val != null) {
					// Each comma-separated flag equal to 1 selects its index. With 0,1,0,0,0,0,1,
					// indexes 1 and 6 run, and all rows for index 1 are written before any row for
					// index 6, so rows are not inserted in date order.
					String[] weekdayFlags = r_week_month_val.split(",");
					for(int i = 0; i < weekdayFlags.length; i++) {
						if(Integer.parseInt(weekdayFlags[i])==1) {
							boolean isFirstPass = true;
							while(start <= end) {
								if(isFirstPass) {
									// The first row for index i uses the date that
									// GlobalConfig.getDateFromWeekday returns for i and the series
									// start. Later rows step on from there.
									start = GlobalConfig.getDateFromWeekday(i, date);
									isFirstPass = false;
									// A weekday whose first date is past endDate adds no row.
									if(start > end) {
										start = Integer.parseInt(date);
										break;
									}
								}
								insert.bindDouble(1, amount);
								insert.bindLong(2, catId);
								insert.bindLong(3, accId);
								insert.bindString(4, payee_name);
								insert.bindString(5, "" + start);
								insert.bindString(6, ("" + start).substring(0, 6));
								insert.bindLong(7, isIncome);
								insert.bindString(8, note);
								// Generated rows are always unpaid bills, so they stay out of
								// every sum until doPaid, and the batch update and delete can
								// still reach them.
								insert.bindLong(9, 0);
								insert.bindLong(10, 1);
								insert.bindLong(11, remindVal);
								// An empty notify date goes with remindVal -1; any other value
								// gets the date that GlobalConfig.getNotifyDate computes for this
								// occurrence.
								if(remindVal == -1)
									insert.bindString(12, "");
								else
									insert.bindString(12, GlobalConfig.getNotifyDate(remindVal, "" + start));
								insert.bindLong(13, recId);
								insert.execute();
								insert.clearBindings();
								if(start <= end) {
									// Steps from the previous occurrence by freq through
									// getNextBillDate. Once the next date passes endDate, start is
									// reset to the series start so the while condition holds again
									// for the next flagged index.
									start = Integer.parseInt(GlobalConfig.getNextBillDate(""+start, cycle, freq));
									if(start > end) {
										start = Integer.parseInt(date);
										break;
									}
								}
							}
						}
					}
				}
			}
			// Reached only when no exception occurred, so the commit covers all rows or none.
			insert.close();
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w("Batch Insertion:",e);
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Expands one recurring entry into unpaid bill rows from date through endDate inclusive, all
	 * in one SQLite transaction. Cycle 2 with a week/month value picks a weekday of each month;
	 * any other combination steps with getNextBillDate.
	 */
	public void batchInsertion(float amount, int catId, int accId, String payee_name, String date,
			int isIncome, String note, int remindVal, String endDate, int recId, int cycle, int freq, String r_week_month_val, int monthNum, int monthWeekDay) {
		try {
			mDb.beginTransaction();
			String batchInsertSql = "INSERT INTO " + TRANSACTION_TABLE + "("
					+ EXPENSE_AMOUNT + "," +
					EXPENSE_CATEGORY_ID + "," +
					EXPENSE_ACCOUNT_ID + "," +
					EXPENSE_PAYEE_NAME + "," +
					EXPENSE_DATE + "," +
					EXPENSE_MONTH + "," +
					EXPENSE_IS_INCOME + "," +
					EXPENSE_NOTE + "," +
					EXPENSE_IS_PAID + "," +
					EXPENSE_IS_BILL + "," +
					EXPENSE_REMIND_VAL + "," +
					EXPENSE_NOTIFY_DATE + "," +
					EXPENSE_REC_ID + ") "+
					"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insert = mDb.compileStatement(batchInsertSql);
			int start = Integer.parseInt(date);
			int end = Integer.parseInt(endDate);
			boolean monthBool = false;
			int monValueCounter = 0;
			// On the getNextBillDate path, the first row uses date itself and count rises before
			// each multiplication, so with freq 2 the later rows sit 2, 4 and 6 cycle units after
			// date. A date already past endDate inserts nothing.
			int count = 0;
			while(start <= end) {
				// For cycle 2 with a week/month value, each date is computed from the series start,
				// monValueCounter months on. The counter is 0 on the first pass, so the first
				// occurrence may fall in the start month itself, unless it falls before the start
				// date; then the series begins a month later. monthNum 4 selects the last such
				// weekday of the month.
				if (cycle == 2) {
					if(r_week_month_val != null) {
						if(monthNum != 4)
							start = GlobalConfig.getNDayOfMonth(monthWeekDay, monthNum, date, monValueCounter);
						else
							start = GlobalConfig.getLastWeekdayOfMonth(monthWeekDay, date, monValueCounter);
						if(start < Integer.parseInt(date)) {
							monValueCounter = 1;
							continue;
						}
						// The counter advances by freq months per occurrence. With freq 3 the
						// months are offset 0, 3, 6, or 1, 4, 7 when the first candidate fell
						// before the start date.
						monValueCounter += freq;
						// Once set, monthBool stops the getNextBillDate step at the loop's end,
						// because the next date is computed at the top of the loop instead.
						monthBool = true;
						// The next month's date may fall after endDate.
						if(start > end)
							break;
					}
				}
				insert.bindDouble(1, amount);
				insert.bindLong(2, catId);
				insert.bindLong(3, accId);
				insert.bindString(4, payee_name);
				insert.bindString(5, "" + start);
				insert.bindString(6, ("" + start).substring(0, 6));
				insert.bindLong(7, isIncome);
				insert.bindString(8, note);
				// Same flags as the weekly path: paid 0 and bill 1, so series-wide edits and
				// deletes can reach these rows.
				insert.bindLong(9, 0);
				insert.bindLong(10, 1);
				insert.bindLong(11, remindVal);
				if(remindVal == -1)
					insert.bindString(12, "");
				else
					insert.bindString(12, GlobalConfig.getNotifyDate(remindVal, "" + start));
				insert.bindLong(13, recId);
				insert.execute();
				insert.clearBindings();
				// Each date is counted from the series start, so a short month clamps only its own date.
				if(!monthBool && start <= end)
					start = Integer.parseInt(GlobalConfig.getNextBillDate(date, cycle, freq * ++count));
			}
			// An exception anywhere above, such as a date too short for substring, skips the
			// commit and rolls back every row of this call.
			insert.close();
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w("Batch Insertion:",e);
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Changes only the unpaid rows of the series. Paid occurrences keep their old values, and
	 * dates, reminder fields and the bill flag stay as they are in every row.
	 */
	public void batchUpdateExpenseByRecId(String recId, float amount, String payee_name,
			int catId, int accId, int isIncome, String note) {
		try {
			mDb.beginTransaction();
			// Values are written into the SQL text. payee_name and note pass through replaceQuotas
			// so an apostrophe stays inside the quoted literal, and a null payee or note becomes
			// the four-letter text null.
			String batchUpdateSql = "UPDATE " + TRANSACTION_TABLE + " SET "
					+ EXPENSE_AMOUNT + "=" + amount + "," + EXPENSE_PAYEE_NAME + "='" + replaceQuotas(payee_name) + "'," + EXPENSE_CATEGORY_ID +
					"=" + catId + "," + EXPENSE_ACCOUNT_ID + "=" + accId + "," + EXPENSE_IS_INCOME + "=" + isIncome + "," +
						EXPENSE_NOTE + "='" + replaceQuotas(note) + "'" + " WHERE " + EXPENSE_REC_ID + "='" + recId + "'"+
					" and " + EXPENSE_IS_PAID + "=0";
			SQLiteStatement update = mDb.compileStatement(batchUpdateSql);
			update.execute();
			update.clearBindings();
			update.close();
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w("Batch Deletion:",e);
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Deletes only the unpaid occurrences of the series, leaving paid ones in the ledger.
	 */
	public void batchDeleteExpenseByRecId(String recId) {
		try {
			mDb.beginTransaction();
			String batchDeleteSql = "DELETE FROM " + TRANSACTION_TABLE + " WHERE "
					+ EXPENSE_REC_ID + "='" + recId + "'"
					+ " and " + EXPENSE_IS_PAID + "=0";
			SQLiteStatement delete = mDb.compileStatement(batchDeleteSql);
			delete.execute();
			delete.clearBindings();
			delete.close();
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w("Batch Deletion:",e);
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Returns unpaid bills that have a reminder and whose notify date is on or before the given
	 * date, compared as text. Rows with a NULL notify date never match.
	 */
	public Cursor fetchUpcomingBillReminderRecords(String date) {
		String query = "SELECT " + EXPENSE_ID + "," +
				CATEGORY_NAME + "," +
				EXPENSE_PAYEE_NAME + "," +
				EXPENSE_AMOUNT + "," +
				EXPENSE_DATE + "," +
				EXPENSE_IS_INCOME + 
				" FROM " + TRANSACTION_TABLE + " AS exp" +
			" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
			" WHERE " + EXPENSE_NOTIFY_DATE + "<='" + date + "'" +
					" AND " + EXPENSE_IS_PAID + "='0' AND " + EXPENSE_IS_BILL + "='1'" +
					" AND " + EXPENSE_REMIND_VAL + "!='-1'";
		return mDb.rawQuery(query, null);
	}

	/**
	 * Returns zero or one row. The category columns are NULL when the category id has been set to
	 * -1 by updateExpenseByCatDel.
	 */
	public Cursor getTransactionById(String id) {
		String query = "SELECT * FROM " + TRANSACTION_TABLE + " AS exp" +
			" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
			" WHERE " + EXPENSE_ID + "='" + id + "'";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * Rewrites the month key from the new date but leaves the bill flag and the series id as they
	 * are, so an edited occurrence still belongs to its series.
	 */
	public boolean updateExpense(String id, float amount, int catId, int accId, String payee_name, 
				String date, int isIncome, String note, int isPaid, int remindMeVal, String notifyDate) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(EXPENSE_AMOUNT, amount);
		initialValues.put(EXPENSE_CATEGORY_ID, catId);
		initialValues.put(EXPENSE_ACCOUNT_ID, accId);
		initialValues.put(EXPENSE_PAYEE_NAME, payee_name);
		initialValues.put(EXPENSE_DATE, date);
		initialValues.put(EXPENSE_MONTH, date.substring(0, 6));
		initialValues.put(EXPENSE_IS_INCOME, isIncome);
		initialValues.put(EXPENSE_NOTE, note);
		initialValues.put(EXPENSE_IS_PAID, isPaid);
		initialValues.put(EXPENSE_REMIND_VAL, remindMeVal);
		initialValues.put(EXPENSE_NOTIFY_DATE, notifyDate);
		int length = mDb.update(TRANSACTION_TABLE, initialValues, EXPENSE_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	/**
	 * Lists only bill rows of one month, unpaid first because 0 sorts before 1, then by date.
	 */
	public Cursor fetchAllExpenses(String month) {
		String query = "SELECT * FROM " + TRANSACTION_TABLE + " AS exp" +
			" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
			" WHERE " + EXPENSE_MONTH + "='" + month + "' AND " + EXPENSE_IS_BILL + "='1'" +
			" ORDER BY " + EXPENSE_IS_PAID + " ASC," + EXPENSE_DATE + " ASC";	
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * Sets the paid flag only. From then on the row counts in every sum and is out of reach of the
	 * batch update and delete.
	 */
	public boolean doPaid(String id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(EXPENSE_IS_PAID, 1);
		int length = mDb.update(TRANSACTION_TABLE, initialValues, EXPENSE_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	/**
	 * SQLite autoincrement ids start at 1, so -1 matches no category, and joins return NULL
	 * category columns for these rows. Returns false when the category had no transactions.
	 * Budgets are removed separately by deleteBudget(int).
	 */
	public boolean updateExpenseByCatDel(int catId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(EXPENSE_CATEGORY_ID, -1);
		int length = mDb.update(TRANSACTION_TABLE, initialValues, EXPENSE_CATEGORY_ID + "=" + catId, null);
		return length > 0;
	}

	public boolean deleteExpense(String id) {
		int length = mDb.delete(TRANSACTION_TABLE, EXPENSE_ID + "='" + id + "'", null);
		return length > 0;
	}
	
	/**
	 * Empty or null bounds leave that side open, so passing neither lists all paid rows of the
	 * account, ordered by date.
	 */
	public Cursor fetchAllRecordsByAcc(int accId, String startDate, String endDate) {
		String query =  "SELECT * FROM " + TRANSACTION_TABLE + " AS exp" +
			" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
			" WHERE " + EXPENSE_ACCOUNT_ID + "=" + accId + " AND exp." + EXPENSE_IS_PAID + "=1";
		if(startDate != null && !startDate.equals(""))
			query += " AND " + EXPENSE_DATE + ">='" + startDate + "'";
		if(endDate != null && !endDate.equals(""))
			query += " AND " + EXPENSE_DATE + "<='" + endDate + "'";
		query += " ORDER BY " + EXPENSE_DATE + " ASC";
		return mDb.rawQuery(query, null);	
	}

	/**
	 * Filters on the income flag and month key. isByCat orders by category id so rows of one
	 * category are adjacent; otherwise the order is by date.
	 */
	public Cursor fetchMonthlyRecords(String month, int isIncome, boolean isByCat) {
		String query = "SELECT * FROM " + TRANSACTION_TABLE + " AS exp" +
			" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
			" WHERE " + EXPENSE_IS_INCOME + "=" + isIncome + " AND " + EXPENSE_MONTH + "='" + month + "'" +
				" AND exp." + EXPENSE_IS_PAID + "=1";
			if(isByCat)
				query += " ORDER BY " + EXPENSE_CATEGORY_ID + " ASC";
			else
				query += " ORDER BY " + EXPENSE_DATE + " ASC";
		return mDb.rawQuery(query, null);	
	}
	
	/**
	 * Returns up to two rows, one per income-flag value, for the month's paid rows. A month with
	 * no paid rows gives an empty Cursor, not a NULL sum.
	 */
	public Cursor fetchExpIncTotal(String month) {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT + ")," + 
				EXPENSE_IS_INCOME + " FROM " + TRANSACTION_TABLE +
				" WHERE " + EXPENSE_MONTH + "='" + month + "' AND " + EXPENSE_IS_PAID + "=1 GROUP BY " +
				EXPENSE_IS_INCOME;	
		return mDb.rawQuery(query, null);	
	}
	
	/**
	 * Groups one account's paid amounts for a single date by income flag, in the same two-row
	 * shape as fetchExpIncTotal.
	 */
	public Cursor fetchExpIncDailyTotal(String date, int accId) {
		String query = "SELECT SUM(" + EXPENSE_AMOUNT + ")," + 
				EXPENSE_IS_INCOME + " FROM " + TRANSACTION_TABLE;	
			query += " WHERE " + EXPENSE_DATE + "='" + date + "'"
				+ " AND " + EXPENSE_ACCOUNT_ID + "=" + accId + " AND " + EXPENSE_IS_PAID + "=1";
			query += " GROUP BY " + EXPENSE_IS_INCOME;	
		return mDb.rawQuery(query, null);	
	}
	
	public Cursor fetchCalRecordsByDate(String tapDate, int accId, boolean isBill, int paidUnpaidVal) {
		String query = "SELECT * FROM " + TRANSACTION_TABLE + " AS exp" +
			" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
			" WHERE exp." + EXPENSE_DATE + "='" + tapDate + "'";
		// paid unpaid value: 0 for all, 1 for paid, any other for unpaid
		if(paidUnpaidVal != 0) {
			if(paidUnpaidVal == 1)
				query += " AND exp." + EXPENSE_IS_PAID + "='1'";
			else
				query += " AND exp." + EXPENSE_IS_PAID + "='0'";
		}
		// isBill false adds no filter, so bill and non-bill rows are both returned. accId -1 means
		// every account.
		if(isBill)
			query += " AND exp." + EXPENSE_IS_BILL + "=1";
		if(accId != -1)
			query += " AND exp." + EXPENSE_ACCOUNT_ID + "=" + accId;
		// Only the paid flag orders the result, so rows with equal flags come back in no
		// guaranteed order.
		query += " ORDER BY " + EXPENSE_IS_PAID + " ASC";
		return mDb.rawQuery(query, null);	
	}
	
	/**
	 * Matches one exact date with the account on either side of the transfer.
	 */
	public Cursor fetchTransferRecordOnTapDate(String tapDate, int accId) {
		return mDb.query(TRANSFER_TABLE, null, 
				TRANSFER_DATE + "='" + tapDate + "' AND " +
				"(" + TRANSFER_FROM_ID + "=" + accId + 
				" OR " + TRANSFER_TO_ID + "=" + accId + ")", 
					null, null, null, null);	
	}
	
	/**
	 * Includes unpaid rows. Rows with a NULL payee appear as a single NULL entry because of
	 * DISTINCT.
	 */
	public Cursor fetchAllPayeesName(int isIncome) {
		String query = "SELECT DISTINCT " + EXPENSE_PAYEE_NAME + " FROM " + TRANSACTION_TABLE +
			" WHERE " + EXPENSE_IS_INCOME + "=" + isIncome;	
		return mDb.rawQuery(query, null);	
	}

	public long insertCategory(String catName, String catColor, int isIncome, int iconId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CATEGORY_NAME, catName);
		initialValues.put(CATEGORY_COLOR, catColor);
		initialValues.put(CATEGORY_IS_INCOME, isIncome);
		initialValues.put(CATEGORY_ICON_ID, iconId);
		return mDb.insert(CATEGORY_TABLE, null, initialValues);
	}
	
	/**
	 * Sorts by name as text within the income or expense set.
	 */
	public Cursor fetchAllCategories(int isIncome) {
		return mDb.query(CATEGORY_TABLE, null, CATEGORY_IS_INCOME + "=" + isIncome, null, null, null, CATEGORY_NAME + " ASC");
	}
	
	/**
	 * Searches both income and expense categories, so a name used in one set is found even when
	 * the caller is working in the other. The match is exact.
	 */
	public Cursor isCategoryExist(String catName) {
		return mDb.query(CATEGORY_TABLE, null, CATEGORY_NAME + "='" + replaceQuotas(catName) + "'", null, null, null, null);
	}
	
	public boolean updateCategory(int id, String catName, String catColor, int iconId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CATEGORY_NAME, catName);
		initialValues.put(CATEGORY_COLOR, catColor);
		initialValues.put(CATEGORY_ICON_ID, iconId);
		int length = mDb.update(CATEGORY_TABLE, initialValues, CATEGORY_ID + "=" + id, null);
		return length > 0;
	}

	/**
	 * Removes only the category row. Transactions and budgets that point to it are changed by
	 * updateExpenseByCatDel and deleteBudget(int).
	 */
	public boolean deleteCategory(int cat_id) {
		int length = mDb.delete(CATEGORY_TABLE, CATEGORY_ID + "=" + cat_id, null);
		return length > 0;
	}
	
	/**
	 * Returns every column of the matching category, so zero or one row.
	 */
	public Cursor getCatNameById(String id) {
		return mDb.query(CATEGORY_TABLE, null, CATEGORY_ID + "='" + id + "'", null, null, null, null);
	}
	
	public long addNote(String noteStr, int note_payee_payer) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(NOTE_TEXT, noteStr);
		initialValues.put(NOTE_PAYEE_PAYER, note_payee_payer);
		return mDb.insert(NOTES_TABLE, null, initialValues);
	}
	
	/**
	 * Returns the notes for one payee/payer value, sorted by text.
	 */
	public Cursor fetchAllNotes(int note_payee_payer) {
		return mDb.query(NOTES_TABLE, null, NOTE_PAYEE_PAYER + "='" + note_payee_payer + "'", null, null, null, NOTE_TEXT + " ASC");
	}
	
	public boolean deleteNote(String noteId) {
		int length = mDb.delete(NOTES_TABLE, NOTE_ID + "='" + noteId + "'", null);
		return length > 0;
	}
		
	/**
	 * Returns one row per month that has paid rows in the inclusive range, newest month first.
	 * Months with nothing recorded are absent, not zero. accId -1 covers every account.
	 */
	public Cursor fetchLastSixMonthData(int isIncome, String startMonth, String endMonth, int accId) {
		String query = "SELECT " + EXPENSE_MONTH + ",SUM(" + EXPENSE_AMOUNT + ") FROM " + TRANSACTION_TABLE +
			" WHERE " + EXPENSE_MONTH + ">='" + startMonth + "'" + " AND " + EXPENSE_MONTH + "<='" + endMonth + "'" +
			" AND " + EXPENSE_IS_INCOME + "='" + isIncome + "'"
			+ " AND " + EXPENSE_IS_PAID+ "=1";
		if(accId != -1)
			query += " AND " + EXPENSE_ACCOUNT_ID + " IN (" + accId + ")";
		query += " GROUP BY " + EXPENSE_MONTH + " ORDER BY " + EXPENSE_MONTH + " DESC";
		return mDb.rawQuery(query, null);	
	}
	
	/**
	 * Counts only expense rows, flag 0. Days without paid expenses are missing from the result, so
	 * a caller that needs seven entries has to fill the gaps.
	 */
	public Cursor fetchLast7DaysData(String startDate, String endDate, int accId) {
		String query = "SELECT " + EXPENSE_DATE + ",SUM(" + EXPENSE_AMOUNT + ") FROM " + TRANSACTION_TABLE +
			" WHERE " + EXPENSE_DATE + ">='" + startDate + "'" + " AND " + EXPENSE_DATE + "<='" + endDate + "'" +
					" AND " + EXPENSE_IS_PAID + "=1 AND " + EXPENSE_IS_INCOME + "=0";
		if(accId != -1)
			query += " AND " + EXPENSE_ACCOUNT_ID + " IN (" + accId + ")";
			query += " GROUP BY " + EXPENSE_DATE + " ORDER BY " + EXPENSE_DATE + " DESC";
		return mDb.rawQuery(query, null);	
	}
	
	/**
	 * Returns at most two rows, income flag then sum, over an inclusive date range.
	 */
	public Cursor fetchPayVSRecReport(String startDate, String endDate, int accId) {
		String query = "SELECT " + EXPENSE_IS_INCOME + ",SUM(" + EXPENSE_AMOUNT + ") FROM " + TRANSACTION_TABLE +
			" WHERE " + EXPENSE_DATE + ">='" + startDate + "'" + " AND " + EXPENSE_DATE + "<='" + endDate + "'" +
					" AND " + EXPENSE_IS_PAID + "=1";
		if(accId != -1)
			query += " AND " + EXPENSE_ACCOUNT_ID + " IN (" + accId + ")";
		query += " GROUP BY " + EXPENSE_IS_INCOME;
		return mDb.rawQuery(query, null);	
	}
	
	/**
	 * groupByCat groups by category id; otherwise it groups by payee. The column that is not
	 * grouped comes from one row of each group as SQLite picks it, not from all of them. Totals
	 * are sorted largest first.
	 */
	public Cursor fetchMonthlyCategoryReport(int isIncome, String startDate, String endDate, int accId, boolean groupByCat) {
		String query = "SELECT cat." + CATEGORY_NAME + ",cat." + CATEGORY_COLOR + ",exp." + EXPENSE_CATEGORY_ID + ",SUM(exp." + EXPENSE_AMOUNT + ")," +
				"exp." + EXPENSE_PAYEE_NAME +
		" FROM " + TRANSACTION_TABLE + " AS exp" +
		" LEFT JOIN " + CATEGORY_TABLE + " AS cat ON exp." + EXPENSE_CATEGORY_ID + " = cat." + CATEGORY_ID +
		" WHERE exp." + EXPENSE_DATE + ">='" + startDate + "'" + " and exp." + EXPENSE_DATE + "<='" + endDate + "'" +
				" and " + EXPENSE_IS_INCOME + "='" + isIncome + "' AND exp." + EXPENSE_IS_PAID + "=1";
		if(accId != -1)
			query += " AND " + EXPENSE_ACCOUNT_ID + " IN (" + accId + ")";
		if(groupByCat)
			query += " GROUP BY exp." + EXPENSE_CATEGORY_ID;
		else
			query += " GROUP BY exp." + EXPENSE_PAYEE_NAME;
		query += " ORDER BY SUM(exp." + EXPENSE_AMOUNT + ") DESC";
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * Doubles each single quote so the text can sit between quotes in SQL, for example it's
	 * becomes it''s. Null is returned unchanged.
	 */
	private String replaceQuotas(String text) {
		if (text != null && text.contains("'"))
			text = text.replaceAll("'", "''");
		return text;
	}
	
	/**
	 * rowIds must be a comma-separated id list such as 3,7,9. whatdo 0 deletes those rows, 1 moves
	 * them to accId, and any other value changes nothing and returns false. Both actions return
	 * false when no row matched.
	 */
	public boolean doCheckOptions(String rowIds, int accId, int whatdo) {
		int length;
		boolean result = true;
		ContentValues initialValues = new ContentValues();
		String query = EXPENSE_ID + " IN (" + rowIds + ")";
		if(whatdo == 0) {
			length = mDb.delete(TRANSACTION_TABLE, query, null);
			if(length <= 0) 
				result = false;
		}
		else if(whatdo == 1) {
			initialValues.put(EXPENSE_ACCOUNT_ID, accId);
			length = mDb.update(TRANSACTION_TABLE, initialValues, query, null);
			if(length <= 0) 
				result = false;
		} else
			result = false;
		return result;
	}
	
	/**
	 * Deletes the transfers named in the comma-separated rowIds and returns true when at least one
	 * was removed.
	 */
	public boolean doCheckOptionsTransfer(String rowIds) {
		String query = TRANSFER_ID + " IN (" + rowIds + ")";
		int length = mDb.delete(TRANSFER_TABLE, query, null);
		return length > 0;
	}
	
}
