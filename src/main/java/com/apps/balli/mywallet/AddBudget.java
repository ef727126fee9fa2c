/*
 * Lets the user create, edit or delete a budget, which is a category, a positive amount and a
 * cycle of week, month or year, stored through ExpensoDB. onCreate reads the IS_UPDATE extra to
 * choose between the add and edit title bars. In edit mode it fills the category, amount and cycle
 * from intent extras. The category comes back from CategoryList through onActivityResult and the
 * amount through the onDataPass callback; both only update fields and views. Save, edit and delete
 * each make one call on the database helper opened in onCreate, then finish the activity.
 */
package com.apps.balli.mywallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AddBudget extends FragmentActivity implements
		CalcDialogFragment.OnDataPass {
	TextView categoryTV, weekTV, monthTV, yearTV, amountTV, currSymbolTV;

	ImageButton catlistBtn;

	LinearLayout catLay, addTitleBar;
	RelativeLayout editTitleBar;

	/**
	 * Opened in onCreate, or in onResume if it was cleared, and closed and nulled in onDestroy;
	 * every button handler calls it directly.
	 */
	ExpensoDB mDbHelper;

	/**
	 * Request code matched in onActivityResult to recognise the reply from CategoryList.
	 */
	private final static int GET_CATEGORY_REQUEST = 1;

	/**
	 * -1 means no category has been chosen yet; save and edit refuse to write while it stays -1.
	 */
	int selectedCatId = -1;
	/**
	 * Stored as-is by insertBudget and updateBudget, and read by setBudgetCycleTxtSize to decide
	 * which button to highlight.
	 */
	int budgetCycle = 1; // 0 = week, 1 = monthly, 2 = yearly

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the views created afterwards use it; a
		// THEME value of 1 selects the dark Holo theme.
		GlobalConfig.settings = getSharedPreferences("myPref", MODE_PRIVATE);
		if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
			super.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		super.onCreate(savedInstanceState);

		boolean isEdit = getIntent().getBooleanExtra("IS_UPDATE", false);
		if (isEdit) {
			this.setTitle(getString(R.string.edit_budget));
		} else {
			this.setTitle(getString(R.string.add_budget));
		}

		// Android rejects window features requested after content is set, so this must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_budget);

		mDbHelper = new ExpensoDB(this);
		mDbHelper.open();

		// Resets the shared static amount, which can still hold a value left by an earlier screen;
		// in add mode this "0" is what the amount field shows at the end of onCreate.
		GlobalConfig.costVal = "0";

		addTitleBar = (LinearLayout) findViewById(R.id.addTitleBar);
		editTitleBar = (RelativeLayout) findViewById(R.id.editTitleBar);

		weekTV = (TextView) findViewById(R.id.weekTV);
		monthTV = (TextView) findViewById(R.id.monthTV);
		yearTV = (TextView) findViewById(R.id.yearTV);
		currSymbolTV = (TextView) findViewById(R.id.currSymbolTV);
		amountTV = (TextView) findViewById(R.id.amountTV);

		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);

		// In the dark theme the month button gets the selected shade, matching the default
		// budgetCycle of 1.
		if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
			LinearLayout listLay = (LinearLayout) findViewById(R.id.addBudgetLay);
			listLay.setBackgroundColor(Color.parseColor("#222222"));
			weekTV.setTextColor(Color.WHITE);
			monthTV.setTextColor(Color.WHITE);
			yearTV.setTextColor(Color.WHITE);
			currSymbolTV.setTextColor(Color.WHITE);
			amountTV.setTextColor(Color.WHITE);

			weekTV.setBackgroundColor(Color.parseColor("#191919"));
			monthTV.setBackgroundColor(Color.parseColor("#323232"));
			yearTV.setBackgroundColor(Color.parseColor("#191919"));

			saveBtn.setBackgroundColor(Color.BLACK);
			cancelBtn.setBackgroundColor(Color.BLACK);

			saveBtn.setTextColor(Color.WHITE);
			cancelBtn.setTextColor(Color.WHITE);

			View v = findViewById(R.id.v);
			v.setBackgroundColor(Color.parseColor("#63baea"));
			TextView tv = (TextView) findViewById(R.id.edit);
			tv.setTextColor(Color.WHITE);
			editTitleBar.setBackgroundColor(Color.BLACK);
		}

		// Each cycle button acts only on a change, so tapping the current cycle does not redraw
		// anything.
		weekTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (budgetCycle != 0) {
					budgetCycle = 0;
					setBudgetCycleTxtSize();
				}
			}
		});

		monthTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (budgetCycle != 1) {
					budgetCycle = 1;
					setBudgetCycleTxtSize();
				}
			}
		});

		yearTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (budgetCycle != 2) {
					budgetCycle = 2;
					setBudgetCycleTxtSize();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		categoryTV = (TextView) findViewById(R.id.categoryTV);
		catlistBtn = (ImageButton) findViewById(R.id.catlistBtn);
		setIconSize(catlistBtn);

		catLay = (LinearLayout) findViewById(R.id.catLay);
		// Opens the category list for a result; the chosen category is applied in onActivityResult
		// under GET_CATEGORY_REQUEST.
		catLay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent catIntent = new Intent(AddBudget.this, CategoryList.class);
				catIntent.putExtra("FROM_TRANSACTION", true);
				catIntent.putExtra("SHOW_DIALOG_MODE", true);
				startActivityForResult(catIntent, GET_CATEGORY_REQUEST);
			}
		});

		RelativeLayout amountLay = (RelativeLayout) this
				.findViewById(R.id.amountLay);
		amountLay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Copies the current amount into GlobalConfig.costVal before the calculator opens,
				// falling back to "0" when the field is blank; the result comes back through
				// onDataPass.
				String val = amountTV.getText().toString().trim();
				if (val != null && !val.equals("")) {
					GlobalConfig.costVal = val;
				} else {
					GlobalConfig.costVal = "0";
				}
				DialogFragment dialog = CalcDialogFragment.newInstance(false);
				dialog.show(getSupportFragmentManager(), "CalcDialogFragment");
			}
		});

		Button deleteBtn = (Button) this.findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogForDelete();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The amount is checked before the category. A blank field leaves cost at 0, so ""
				// or "0" marks the amount field and nothing is written, even when no category is
				// chosen either. A positive amount with selectedCatId still -1 marks the category
				// field instead.
				String costStr = amountTV.getText().toString().trim();
				float cost = 0;
				if (costStr != null && !costStr.equals("")) {
					cost = GlobalConfig.stringToFloat(costStr);
				}

				if (cost > 0) {
					if (selectedCatId != -1) {
						// The text is parsed a second time rather than reusing cost; both parses
						// read the same trimmed string.
						mDbHelper.insertBudget(selectedCatId,
								GlobalConfig.stringToFloat(costStr),
								budgetCycle);
						finish();
					} else {
						categoryTV.setError(getString(R.string.missing_input));
					}
				} else {
					amountTV.setError(getString(R.string.missing_input));
				}
			}
		});

		Button editBtn = (Button) this.findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String costStr = amountTV.getText().toString().trim();
				float cost = 0;
				if (costStr != null && !costStr.equals("")) {
					cost = GlobalConfig.stringToFloat(costStr);
				}

				if (cost > 0) {
					if (selectedCatId != -1) {
						// Same checks as save, but this updates the row named by the BUDGET_ID
						// extra that only an edit-mode start supplies.
						mDbHelper.updateBudget(getIntent().getStringExtra(
								"BUDGET_ID"), selectedCatId,
								GlobalConfig.stringToFloat(costStr), budgetCycle);
						finish();
					} else {
						categoryTV.setError(getString(R.string.missing_input));
					}
				} else {
					amountTV.setError(getString(R.string.missing_input));
				}
			}
		});

		if (isEdit) {
			editTitleBar.setVisibility(View.VISIBLE);
			addTitleBar.setVisibility(View.GONE);

			// The amount passes through GlobalConfig.costVal, so the single setText at the end of
			// onCreate serves both modes.
			float amount = getIntent().getFloatExtra("BUDGET_AMOUNT", 0);
			GlobalConfig.costVal = GlobalConfig.floatToString(amount);

			selectedCatId = getIntent().getIntExtra("BUDGET_CAT_ID", -1);
			categoryTV.setText(getIntent().getStringExtra("BUDGET_CAT_NAME"));
			catLay.setBackgroundColor(Color.parseColor(getIntent()
					.getStringExtra("CAT_COLOR")));
			// Icon drawables are looked up by name: a CAT_ICON_ID of 5 resolves to drawable
			// "caticon5". The button is then sized again with setIconSize.
			catlistBtn.setBackgroundResource(getResources().getIdentifier(
					"caticon" + getIntent().getIntExtra("CAT_ICON_ID", 0),
					"drawable", getPackageName()));
			setIconSize(catlistBtn);

			// Falls back to monthly when the extra is absent, then repaints the cycle buttons to
			// match.
			budgetCycle = getIntent().getIntExtra("BUDGET_CYCLE", 1);
			setBudgetCycleTxtSize();
		} else {
			editTitleBar.setVisibility(View.GONE);
			addTitleBar.setVisibility(View.VISIBLE);
		}

		currSymbolTV.setText(GlobalConfig.getCurrencySymbol());
		amountTV.setText(GlobalConfig.costVal);
	}

	/**
	 * Highlights the chosen cycle: its text becomes 20 against 16 for the other two, and it gets
	 * the theme's selected background shade. Values outside 0 to 2 change nothing.
	 */
	private void setBudgetCycleTxtSize() {
		switch (budgetCycle) {
		case 0:
			weekTV.setTextSize(20);
			monthTV.setTextSize(16);
			yearTV.setTextSize(16);

			if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
				weekTV.setBackgroundColor(Color.parseColor("#323232"));
				monthTV.setBackgroundColor(Color.parseColor("#191919"));
				yearTV.setBackgroundColor(Color.parseColor("#191919"));
			} else {
				weekTV.setBackgroundColor(Color.parseColor("#CECECE"));
				monthTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				yearTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
			}
			break;
		case 1:
			weekTV.setTextSize(16);
			monthTV.setTextSize(20);
			yearTV.setTextSize(16);

			if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
				weekTV.setBackgroundColor(Color.parseColor("#191919"));
				monthTV.setBackgroundColor(Color.parseColor("#323232"));
				yearTV.setBackgroundColor(Color.parseColor("#191919"));
			} else {
				weekTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				monthTV.setBackgroundColor(Color.parseColor("#CECECE"));
				yearTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
			}
			break;
		case 2:
			weekTV.setTextSize(16);
			monthTV.setTextSize(16);
			yearTV.setTextSize(20);

			if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
				weekTV.setBackgroundColor(Color.parseColor("#191919"));
				monthTV.setBackgroundColor(Color.parseColor("#191919"));
				yearTV.setBackgroundColor(Color.parseColor("#323232"));
			} else {
				weekTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				monthTV.setBackgroundColor(Color.parseColor("#E5E5E5"));
				yearTV.setBackgroundColor(Color.parseColor("#CECECE"));
			}
			break;

		default:
			break;
		}
	}

	// Sizes the icon button relative to the screen width
	private void setIconSize(ImageButton img) {
		// Integer arithmetic: a 1080-pixel-wide display gives 1080 * 14 / 100 = 151 pixels, used
		// for both width and height so the button stays square.
		int btnWidth = GlobalConfig.getDisplayWidthPixel(this) * 14 / 100;
		img.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnWidth));
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * Asks for confirmation. Only the positive button deletes the budget named by the BUDGET_ID
	 * extra and closes the screen; the negative button and cancelling just dismiss the dialog.
	 */
	private void showDialogForDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.delete_confirmation))
				.setMessage(getString(R.string.make_sure_delete))
				.setCancelable(true)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mDbHelper.deleteBudget(getIntent()
										.getStringExtra("BUDGET_ID"));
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the category request changes anything; a cancelled pick keeps
		// the previous category.
		switch (requestCode) {

		case GET_CATEGORY_REQUEST:
			if (resultCode == RESULT_OK) {
				// Takes the id, name, colour and icon from the returned intent, the same way edit
				// mode takes them from the starting intent.
				selectedCatId = data.getIntExtra("CAT_ID", -1);
				categoryTV.setText(data.getStringExtra("CAT_NAME"));
				catLay.setBackgroundColor(Color.parseColor(data
						.getStringExtra("CAT_COLOR")));
				catlistBtn.setBackgroundResource(getResources().getIdentifier(
						"caticon" + data.getIntExtra("CAT_ICON_ID", 0),
						"drawable", getPackageName()));
				setIconSize(catlistBtn);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recreates and opens the helper if it has been cleared, so the handlers keep a usable
		// connection.
		if (mDbHelper == null) {
			mDbHelper = new ExpensoDB(this);
			mDbHelper.open();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing and nulling pairs with the null check in onResume.
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	@Override
	public void onDataPass(String data) {
		// Ignores null or empty results and any call that arrives before the views are bound.
		// Otherwise it refreshes the currency symbol and shows the returned text, which save and
		// edit later parse.
		if (data != null && data.length() > 0 && amountTV != null
				&& currSymbolTV != null) {
			currSymbolTV.setText(GlobalConfig.getCurrencySymbol());
			amountTV.setText(data);
		}
	}

}
