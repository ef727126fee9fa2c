/*
 * Lets the user create, edit or delete a category, which is a name, a colour string and an icon
 * number, stored through ExpensoDB. The IS_UPDATE extra picks the add or edit title bar, and in
 * edit mode the name, colour and icon are filled in from intent extras. The icon comes back from
 * IconGridActivity through onActivityResult and the colour from ColorPickerDialog. Both only
 * update selectedIconId or selectedColor and the preview views. Save and edit read those two
 * fields at click time, so the last pick is what gets written.
 */
package com.apps.balli.mywallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.balli.mywallet.colorpicker.ColorPickerDialog;

public class AddCategory extends FragmentActivity {
	/**
	 * Request code for the icon picker, checked in onActivityResult.
	 */
	private final static int GET_ICON_REQUEST = 0;

	LinearLayout addTitleBar;
	RelativeLayout editTitleBar;

	ImageButton catIcon;
	View fillColorView;

	/**
	 * Kept as a "#RRGGBB" string because that is the form passed to the database and parsed for
	 * every preview.
	 */
	String selectedColor = "#F40000";
	/**
	 * Starts at 0, matching the caticon0 shown by default, so a new category saved without picking
	 * an icon stores icon 0.
	 */
	int selectedIconId;

	ExpensoDB mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.category_add);

		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();

		addTitleBar = (LinearLayout) findViewById(R.id.addTitleBar);
		editTitleBar = (RelativeLayout) findViewById(R.id.editTitleBar);

		fillColorView = (View) findViewById(R.id.fillColorView);
		fillColorView.setBackgroundColor(Color.parseColor(selectedColor));

		catIcon = (ImageButton) this.findViewById(R.id.icon);
		// 85 by 85 is in pixels and is not scaled to the screen.
		catIcon.setImageResource(R.drawable.caticon0); // this is default icon
		catIcon.setLayoutParams(new RelativeLayout.LayoutParams(85, 85));
		catIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// When ICON_SHAPE_CIRCLE is on, which is the default when unset, circle_bg becomes the
		// icon background and its GradientDrawable is tinted with the selected colour.
		if (GlobalConfig.settings.getBoolean(
				"ICON_SHAPE_CIRCLE", true)) {
			catIcon.setBackgroundResource(R.drawable.circle_bg);
			GradientDrawable bgShape = (GradientDrawable) catIcon
					.getBackground();
			bgShape.setColor(Color.parseColor(selectedColor));
		}

		catIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent iconIntent = new Intent(AddCategory.this,
						IconGridActivity.class);
				// The chosen icon number is applied in onActivityResult under GET_ICON_REQUEST.
				startActivityForResult(iconIntent, GET_ICON_REQUEST);
			}
		});

		final EditText categoryTV = (EditText) findViewById(R.id.categoryTV);

		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String catName = categoryTV.getText().toString().trim();
				// An empty or whitespace-only name sets an error instead of writing; IS_INCOME
				// defaults to 0 when the caller omits it.
				if (catName != null && catName.length() > 0) {
					mDbHelper.insertCategory(catName, selectedColor, getIntent()
							.getIntExtra("IS_INCOME", 0), selectedIconId);
					finish();
				} else {
					categoryTV.setError(getString(R.string.missing_input));
				}
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button deleteBtn = (Button) this.findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogForDelete();
			}
		});

		Button editBtn = (Button) this.findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String catName = categoryTV.getText().toString().trim();
				if (catName != null && catName.length() > 0) {
					// Updates the row given by the CAT_ID extra, or -1 if it is absent, with the
					// current name, colour and icon.
					mDbHelper.updateCategory(getIntent().getIntExtra("CAT_ID", -1),
							catName, selectedColor, selectedIconId);
					finish();
				} else {
					categoryTV.setError(getString(R.string.missing_input));
				}
			}
		});

		fillColorView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPickerDialog dialog = new ColorPickerDialog(
						AddCategory.this, Color.parseColor(selectedColor),
						new ColorPickerDialog.OnColorPickerListener() {
							@Override
							public void onOk(ColorPickerDialog dialog, int color) {

								// Masks off the alpha byte and writes six hex digits: an opaque
								// 0xFF336699 becomes "#336699".
								selectedColor = String.format("#%06X",
										(0xFFFFFF & color));

								fillColorView.setBackgroundColor(Color
										.parseColor(selectedColor));
								// In circle mode the circle_bg shape is set again before tinting;
								// otherwise the icon gets a plain coloured background.
								if (GlobalConfig.settings.getBoolean(
										"ICON_SHAPE_CIRCLE", true)) {
									catIcon.setBackgroundResource(R.drawable.circle_bg);
									GradientDrawable bgShape = (GradientDrawable) catIcon
											.getBackground();
									bgShape.setColor(Color
											.parseColor(selectedColor));
								} else {
									catIcon.setBackgroundColor(Color
											.parseColor(selectedColor));
								}
							}

							@Override
							public void onCancel(ColorPickerDialog dialog) {
							}
						});
				dialog.show();
			}
		});

		// check which title to be displayed - save or edit
		if (getIntent().getBooleanExtra("IS_UPDATE", false)) {
			editTitleBar.setVisibility(View.VISIBLE);
			addTitleBar.setVisibility(View.GONE);

			categoryTV.setText(getIntent().getStringExtra("CAT_NAME"));

			// Replaces the default colour so that a later save keeps the stored one unless a new
			// colour is picked.
			selectedColor = getIntent().getStringExtra("CAT_COLOR");
			fillColorView.setBackgroundColor(Color.parseColor(selectedColor));

			selectedIconId = getIntent().getIntExtra("CAT_ICON_ID", 0);

			// Icon number 7 resolves by name to drawable "caticon7".
			catIcon.setImageResource(getResources().getIdentifier(
					"caticon" + selectedIconId, "drawable", getPackageName()));

			if (GlobalConfig.settings.getBoolean(
					"ICON_SHAPE_CIRCLE", true)) {
				catIcon.setBackgroundResource(R.drawable.circle_bg);
				GradientDrawable bgShape = (GradientDrawable) catIcon
						.getBackground();
				bgShape.setColor(Color.parseColor(getIntent().getStringExtra(
						"CAT_COLOR")));
			} else {
				catIcon.setBackgroundColor(Color.parseColor(getIntent()
						.getStringExtra("CAT_COLOR")));
			}

		} else {
			editTitleBar.setVisibility(View.GONE);
			addTitleBar.setVisibility(View.VISIBLE);
		}

		// The dark theme is applied after the edit prefill and only recolours the layout, buttons
		// and labels, not the icon or the colour preview.
		if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
			LinearLayout listLay = (LinearLayout) findViewById(R.id.addCatLay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));

			saveBtn.setBackgroundColor(Color.BLACK);
			cancelBtn.setBackgroundColor(Color.BLACK);

			saveBtn.setTextColor(Color.WHITE);
			cancelBtn.setTextColor(Color.WHITE);

			View v = findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
			TextView tv = (TextView) findViewById(R.id.edit);
			tv.setTextColor(Color.WHITE);
			editTitleBar.setBackgroundColor(Color.BLACK);

			TextView catTV = (TextView) findViewById(R.id.category);
			TextView iconTV = (TextView) findViewById(R.id.iconTV);
			TextView colorTV = (TextView) findViewById(R.id.colorTV);
			catTV.setTextColor(Color.WHITE);
			iconTV.setTextColor(Color.WHITE);
			colorTV.setTextColor(Color.WHITE);
		}
	}

	/**
	 * On confirmation the CAT_ID extra is passed, in this order, to deleteCategory,
	 * updateExpenseByCatDel and deleteBudget before the screen closes; declining only dismisses
	 * the dialog.
	 */
	private void showDialogForDelete() {
		String msg = getString(R.string.delete_cat_msg);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.delete_confirmation))
				.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mDbHelper.deleteCategory(getIntent().getIntExtra(
										"CAT_ID", -1));
								mDbHelper.updateExpenseByCatDel(getIntent()
										.getIntExtra("CAT_ID", -1));
								mDbHelper.deleteBudget(getIntent().getIntExtra(
										"CAT_ID", -1));
								finish();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Do nothing
							}
						});
		AlertDialog alert = builder.create();
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the helper only if it has been cleared, for example by onDestroy.
		if (mDbHelper == null) {
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_ICON_REQUEST:
			// A cancelled pick leaves the current icon; only the image resource changes here, so
			// the coloured background stays as it was.
			if (resultCode == RESULT_OK) {
				selectedIconId = data.getIntExtra("iconId", 0);
				catIcon.setImageResource(getResources().getIdentifier(
						"caticon" + selectedIconId, "drawable",
						getPackageName()));
			}
			break;

		default:
			break;
		}
	}

}
