/*
 * Lists, adds and deletes the text entries of one kind (notes, payees or payers), which the
 * NOTE_PAYEE_PAYER intent extra selects, and stores them through ExpensoDB. onCreate opens the
 * database and wires the add button. onResume, and each add or delete, start showNotesListAsync.
 * That task refills noteArrList through getAllNotesFromDB off the UI thread, then rebuilds the row
 * views from the list through getNoteListRow on the UI thread. noteArrList is the state the two
 * steps share.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ManageNotes extends Activity {

	ArrayList<NoteDataHolder> noteArrList;
	LinearLayout noteRowLay;
	EditText addNoteET;
	ExpensoDB mDbHelper;
	/**
	 * True when the starting intent carries SHOW_DIALOG_MODE; onCreate then skips the theme
	 * override, so the activity keeps its declared theme.
	 */
	boolean fDialogMode;
	int NOTE_PAYEE_PAYER = -1; //-1=note, 0(zero)=payee, 1=payer

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		fDialogMode = getIntent().hasExtra("SHOW_DIALOG_MODE");
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);

		// setTheme must run before super.onCreate and setContentView, because a theme only affects
		// views inflated after it is set.
		if (!fDialogMode) {
			int theme = GlobalConfig.settings.getInt("THEME",
					0);
			if (theme == 1)
				super.setTheme(android.R.style.Theme_Holo_NoActionBar);
			else
				super.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_list);

		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();

		noteArrList = new ArrayList<NoteDataHolder>();

		noteRowLay = (LinearLayout) findViewById(R.id.cat_row);
		TextView titleText = (TextView) findViewById(R.id.title);
		// When the extra is missing the value stays -1, so a plain launch manages notes. Any value
		// other than -1 or 0 gets the payer title.
		NOTE_PAYEE_PAYER = getIntent().getIntExtra("NOTE_PAYEE_PAYER", -1);
		
		if (NOTE_PAYEE_PAYER == -1) {
			titleText.setText(getString(R.string.notes));
		}
		else if (NOTE_PAYEE_PAYER == 0) {
			titleText.setText(getString(R.string.payee));			
		}
		else {
			titleText.setText(getString(R.string.payer));			
		}
		
		RelativeLayout bottomLay = (RelativeLayout) findViewById(R.id.bottomLay);
		bottomLay.setVisibility(View.VISIBLE);

		ImageButton addBtn = (ImageButton) findViewById(R.id.addBtn);
		// The generic add button of the shared layout is hidden; entries are added through the
		// noteET field and addNoteBtn in the bottom bar.
		addBtn.setVisibility(View.GONE);

		addNoteET = (EditText) findViewById(R.id.noteET);
		ImageButton addNoteBtn = (ImageButton) findViewById(R.id.addNoteBtn);

		addNoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whitespace-only input trims to empty and is ignored. Otherwise the entry is
				// stored under the current kind, the list reloads asynchronously and the field is
				// cleared.
				String noteStr = addNoteET.getText().toString().trim();
				if (noteStr == null || noteStr.equals(""))
					;
				else {
					mDbHelper.addNote(noteStr, NOTE_PAYEE_PAYER);
					new showNotesListAsync().execute("");
					addNoteET.setText("");
				}
			}
		});

		if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
			RelativeLayout listLay = (RelativeLayout) findViewById(R.id.catListLay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));

			RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.titleLay);
			titleLay.setBackgroundColor(Color.BLACK);

			RelativeLayout botoomLay = (RelativeLayout) findViewById(R.id.bottomLay);
			botoomLay.setBackgroundColor(Color.parseColor("#323232"));

			titleText.setTextColor(Color.WHITE);

			View v = (View) findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDbHelper == null) {
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
		// Reloads on every resume, including the first one after onCreate, so the list shows
		// changes made while another screen was in front.
		new showNotesListAsync().execute("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Replaces noteArrList with the rows of the current kind: column notey_id becomes the id and
	 * note_text the text. A null or empty cursor leaves the list empty, so the next getNoteListRow
	 * removes every row.
	 */
	private void getAllNotesFromDB() {
		noteArrList.clear();
		Cursor cursor = mDbHelper.fetchAllNotes(NOTE_PAYEE_PAYER);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				NoteDataHolder data = new NoteDataHolder();
				data.setNoteId(cursor.getString(cursor
						.getColumnIndexOrThrow("notey_id")));
				data.setNoteText(cursor.getString(cursor
						.getColumnIndexOrThrow("note_text")));
				noteArrList.add(data);
			}
		}
		if (cursor != null)
			cursor.close();
	}

	private void getNoteListRow() {

		// Rows are rebuilt from scratch on each call; removing them first keeps deleted entries
		// from staying on screen and stops a reload from duplicating rows.
		noteRowLay.removeAllViews();

		for (int i = 0; i < noteArrList.size(); i++) {
			final View listrowView = LayoutInflater.from(this).inflate(
					R.layout.category_row, null);

			final TextView noteTV = (TextView) listrowView
					.findViewById(R.id.text);
			final View colorView = (View) listrowView
					.findViewById(R.id.colorView);
			colorView.setVisibility(View.GONE);

			final ImageButton deleteBtn = (ImageButton) listrowView
					.findViewById(R.id.deleteBtn);
			deleteBtn.setVisibility(View.VISIBLE);

			noteTV.setText(noteArrList.get(i).getNoteText());

			// The row's holder goes into its tag, so both listeners below read their own row's
			// entry instead of relying on the loop index.
			listrowView.setTag(noteArrList.get(i));

			noteRowLay.addView(listrowView);

			// A one-pixel divider follows every row, so n entries give noteRowLay 2n children.
			View hRow = new View(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			hRow.setLayoutParams(params);
			hRow.setPadding(15, 5, 15, 5);
			hRow.setBackgroundColor(Color.LTGRAY);
			noteRowLay.addView(hRow);

			if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
				noteTV.setTextColor(Color.WHITE);
				hRow.setBackgroundColor(Color.parseColor("#444444"));
			}

			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoteDataHolder data = (NoteDataHolder) listrowView
							.getTag();
					// Deletes by id and reloads the whole list, with no confirmation.
					mDbHelper.deleteNote(data.getNoteId());
					new showNotesListAsync().execute("");
				}
			});

			listrowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoteDataHolder data = (NoteDataHolder) listrowView
							.getTag();

					// A tap picks an entry only when the screen was opened with FROM_TRANSACTION.
					// The entry's text then goes back as NOTES with RESULT_OK and the screen
					// closes; otherwise a tap does nothing.
					if (getIntent().getBooleanExtra("FROM_TRANSACTION",
							false)) {
						Intent intent = new Intent();
						intent.putExtra("NOTES", data.getNoteText());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Plain holder for one entry's database id and text, both kept as strings.
	 */
	class NoteDataHolder {
		String noteId;
		String noteText;

		public String getNoteId() {
			return noteId;
		}

		public void setNoteId(String noteId) {
			this.noteId = noteId;
		}

		public String getNoteText() {
			return noteText;
		}

		public void setNoteText(String noteText) {
			this.noteText = noteText;
		}
	}

	/**
	 * Loads entries in doInBackground and rebuilds rows in onPostExecute, which runs on the UI
	 * thread where views may be changed. The String parameters and result carry nothing.
	 */
	class showNotesListAsync extends AsyncTask<String, String, String> {
		private ProgressDialog p;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			p = ProgressDialog.show(ManageNotes.this, "", getString(
					R.string.loading).concat("...."), true);
			p.setCancelable(true);
		}

		protected String doInBackground(String... aurl) {
			try {
				getAllNotesFromDB();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onProgressUpdate(String... progress) {

		}

		protected void onPostExecute(String unused) {
			// The dialog is cancelable, so the user may already have dismissed it; the isShowing
			// check covers that.
			if (p != null && p.isShowing()) {
				p.dismiss();
			}
			getNoteListRow();
		}
	}
}
