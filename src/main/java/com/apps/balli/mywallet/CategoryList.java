/*
 * Shows the income or expense categories stored in the database as a vertical list of
 * icon-and-name rows. Each time the screen resumes, showListAsync reads the rows into catArrList
 * on a background thread, then rebuilds catRowLay on the UI thread once loading ends. The helper,
 * the list and the row container are fields shared by the lifecycle methods, the task and the row
 * builder. Tapping a row either returns that category to the caller or opens AddCategory to edit
 * it, depending on the FROM_TRANSACTION extra.
 */
package com.apps.balli.mywallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryList extends FragmentActivity  {

	ExpensoDB mDbHelper;

	ArrayList<CategoryDataHolder> catArrList;
	LinearLayout catRowLay;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		boolean fDialogMode = false;
		Intent i = getIntent();

		// The extra's presence alone decides dialog mode, whatever its value; in that mode the
		// theme below is not set, so the activity keeps its declared theme.
		fDialogMode = i.hasExtra("SHOW_DIALOG_MODE");
		/* set theme */
		GlobalConfig.settings = getSharedPreferences("myPref", Context.MODE_PRIVATE);

		if(!fDialogMode)
		{
		// setTheme has to run before super.onCreate and setContentView, or the views are inflated
		// with the old theme.
		if(GlobalConfig.settings.getInt("THEME", 0) == 1) {
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		} else {
			super.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		}
		
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, which would otherwise make the
		// framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.category_list);

		// The helper is opened here and closed in onDestroy; onResume only reopens it when that
		// field has been cleared.
		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();
		catArrList = new ArrayList<CategoryDataHolder>();
		catRowLay = (LinearLayout) findViewById(R.id.cat_row);

		RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.titleLay);
		ImageButton addNewCategoryBtn = (ImageButton)findViewById(R.id.addBtn);
		TextView titleTV = (TextView)findViewById(R.id.title);

		// Only the value 1 means income; any other value, including a missing extra (default 0),
		// shows the expense title.
		if(getIntent().getIntExtra("IS_INCOME", 0) == 1) {
			titleTV.setText(R.string.income_categories);
		} else {
			titleTV.setText(R.string.exp_categories);
		}
		/*add new*/
		addNewCategoryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addCategoryIntent = new Intent(CategoryList.this, AddCategory.class);
				//pass on IS_INCOME value to add category
				addCategoryIntent.putExtra("IS_INCOME", getIntent().getIntExtra("IS_INCOME", 0));
				startActivity(addCategoryIntent);
			}
		});
		// Dark theme (THEME == 1) recolours the views here; otherwise the colours from the layout
		// stay.
		if(GlobalConfig.settings.getInt("THEME", 0) == 1) {
			RelativeLayout listLay = (RelativeLayout) findViewById(R.id.catListLay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			titleLay.setBackgroundColor(Color.BLACK);
			titleTV.setTextColor(Color.WHITE);
			View v = findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
		}

	}

	class showListAsync extends AsyncTask<String, String, String> {
		private ProgressDialog p;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and may be cancelled with back; cancelling only hides it
			// and does not stop the task.
			p = ProgressDialog.show(CategoryList.this, "",getString(R.string.loading)+"....", true);
			p.setCancelable(true);

		}

		@Override
		protected String doInBackground(String... aurl) {

			// Any failure while loading is only printed, so the list is drawn from whatever rows
			// were read before it, possibly none.
			try {
				/* fetch from db and make list */
				getAllCategoriesFromDB();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		protected void onProgressUpdate(String... progress) {

		}

		protected void onPostExecute(String unused) {
			// onDestroy has cleared the helper: the window is gone, so nothing is shown.
			if(mDbHelper == null)
				return;
			if(p!=null && p.isShowing()){
				p.dismiss();
				p = null;
			}
			/*draw categories*/
			getCatListRow();

		}
	}
	/**
	 * Clears the list first so that repeated resumes do not stack duplicates;
	 * getColumnIndexOrThrow throws if a column is missing, which doInBackground catches.
	 */
	private void getAllCategoriesFromDB() {
		catArrList.clear();
		Cursor cursor = mDbHelper.fetchAllCategories(getIntent().getIntExtra("IS_INCOME", 0));

		// moveToNext starts before the first row, so the loop visits each row once.
		if(cursor!=null && cursor.getCount()>0) {
			while (cursor.moveToNext()) {
				CategoryDataHolder data = new CategoryDataHolder();
				data.setCatId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
				data.setCatName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
				data.setCatColor(cursor.getString(cursor.getColumnIndexOrThrow("category_color")));
				data.setCatIconId(cursor.getInt(cursor.getColumnIndexOrThrow("category_icon")));

				catArrList.add(data);
			}
		}

		if(cursor!=null) {
			cursor.close();
		}

	}
	/**
	 * Old rows are removed first, so each call redraws the whole list from catArrList.
	 */
	private void getCatListRow()
	{
		catRowLay.removeAllViews();
		/*set width and height*/
		int btnWidth = GlobalConfig.getDisplayWidthPixel(this)*14/100;

		for(int i=0;i<catArrList.size();i++)
		{
			final View listrowView;
			TextView catName;
			ImageButton catIcon;

			listrowView = LayoutInflater.from(this).inflate(R.layout.category_row, null);
			catName = (TextView)listrowView.findViewById(R.id.text);
			catIcon = (ImageButton) listrowView.findViewById(R.id.colorView);

			// The circle shape is the default when the setting is absent; its background is
			// tinted, while otherwise the colour fills a plain rectangle. The stored colour must
			// be a string Color.parseColor accepts, such as #RRGGBB.
			if(GlobalConfig.settings.getBoolean("ICON_SHAPE_CIRCLE", true))
			{
				catIcon.setBackgroundResource(R.drawable.circle_bg);
				GradientDrawable bgShape = (GradientDrawable) catIcon.getBackground();
				bgShape.setColor(Color.parseColor(catArrList.get(i).getCatColor()));

			} else {

				catIcon.setBackgroundColor(Color.parseColor(catArrList.get(i).getCatColor()));

			}
			// The drawable is looked up by name, e.g. icon id 7 gives "caticon7"; getIdentifier
			// returns 0 when no such drawable exists.
			catIcon.setImageResource(getResources().getIdentifier("caticon"+catArrList.get(i).getCatIconId(), "drawable", getPackageName()));
			catIcon.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnWidth));
			catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

			catName.setText(catArrList.get(i).getCatName());



			// The row keeps its own data in its tag, so the click handler below reads that instead
			// of the loop index.
			listrowView.setTag(catArrList.get(i));
			catRowLay.addView(listrowView);

			// A one-pixel, full-width line is added after every row, including the last.
			View hRow = new View(this); //separator line below each row
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			hRow.setLayoutParams(params);
			hRow.setPadding(15, 5, 15, 5);
			hRow.setBackgroundColor(Color.LTGRAY);

			catRowLay.addView(hRow);

			if(GlobalConfig.settings.getInt("THEME", 0) == 1) {
				catName.setTextColor(Color.WHITE);
				hRow.setBackgroundColor(Color.parseColor("#444444"));
			}

			listrowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CategoryDataHolder data = (CategoryDataHolder) listrowView.getTag();

					Intent intent = new Intent();
					intent.putExtra("CAT_ID", data.getCatId());
					intent.putExtra("CAT_NAME", data.getCatName());
					intent.putExtra("CAT_COLOR", data.getCatColor());
					intent.putExtra("CAT_ICON_ID", data.getCatIconId());
					// Called from a transaction, the four extras are returned with RESULT_OK and
					// the screen closes; otherwise the same extras open AddCategory in update
					// mode.
					if(getIntent().getBooleanExtra("FROM_TRANSACTION", false))
					{
						setResult(RESULT_OK, intent);
						finish();
					} else {
						intent.setClass(CategoryList.this, AddCategory.class);
						intent.putExtra("IS_UPDATE", true);
						startActivity(intent);
					}
				}
			});


		}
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
		
		// Reloading on every resume makes categories added or changed in AddCategory appear on
		// return.
		new showListAsync().execute("");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mDbHelper != null)
		{
			mDbHelper.close();
			// Clearing the field is what lets onPostExecute tell that the activity has been
			// destroyed.
			mDbHelper = null;
		}
	}



	/**
	 * Holds one database row; because it is an inner class, each instance also keeps a reference
	 * to the activity.
	 */
	class CategoryDataHolder {

		String catName;
		String catColor;
		int catId;
		int catIconId;

		public int getCatIconId() {
			return catIconId;
		}
		public void setCatIconId(int catIconId) {
			this.catIconId = catIconId;
		}
		public int getCatId() {
			return catId;
		}
		public void setCatId(int catId) {
			this.catId = catId;
		}
		public String getCatColor() {
			return catColor;
		}
		public void setCatColor(String catColor) {
			this.catColor = catColor;
		}
		public String getCatName() {
			return catName;
		}
		public void setCatName(String catName) {
			this.catName = catName;
		}

	}

}
