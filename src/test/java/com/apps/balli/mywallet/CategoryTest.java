/*
 * Drives the category screens reached from the More menu: one test adds an expense category with a
 * picked icon and hue, the other renames and then deletes a seeded income category. Each test
 * reaches More through more(), opens a list with open(), and finds rows by the name they show with
 * categoryRow, which fails and prints the list's texts when no row matches. Screens are chained by
 * tapping a control and taking the next started activity, and a list is resumed after its editor
 * finishes so that it reloads. painted() rasterises a drawable to read the colour actually drawn
 * behind a row's icon.
 */
package com.apps.balli.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Expense and income categories, each with an icon and a colour. */
public class CategoryTest extends AppTestCase
{
	/**
	 * Native graphics is set so that painted() can read pixels that were really drawn into its
	 * Bitmap; Robolectric's legacy mode does not rasterise drawing.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewCategoryShowsItsPickedIconAndColourInTheList()
	{
		Activity more = more();
		CategoryList expenses = open(more, R.string.exp_categories);
		assertEquals(expenses.getString(R.string.exp_categories), text(expenses, R.id.title));

		tap(expenses, R.id.addBtn);
		AddCategory add = next(expenses);
		((EditText) add.findViewById(R.id.categoryTV)).setText("Pets");

		tap(add, R.id.icon);
		Activity icons = next(add);
		GridView grid = icons.findViewById(R.id.gridview);
		// The icon picker offers 112 icons, and clicking position 5 must come back as the caticon5
		// drawable on the editor's icon button.
		assertEquals(112, grid.getCount());
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		// Picking an icon finishes the grid screen, and returnResult hands that result back to the
		// editor.
		assertTrue(icons.isFinishing());
		returnResult(icons, add);
		assertEquals(R.drawable.caticon5, shadowOf(((ImageButton) add.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		// a green of the same saturation and brightness as the red it starts on
		tap(add, R.id.fillColorView);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) picker.findViewById(R.id.ambilwarna_viewHue)).setProgress(120);
		float[] hsv = new float[3];
		// The expected colour is built from the start colour's HSV with only the hue moved to 120,
		// so saturation and brightness stay the same and no rounded RGB value is hard-coded.
		Color.colorToHSV(Color.parseColor("#F40000"), hsv);
		hsv[0] = 120;
		int green = Color.HSVToColor(hsv);
		assertEquals(green, ((ColorDrawable) picker.findViewById(R.id.ambilwarna_newColor).getBackground()).getColor());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK's listener has to run before the editor's swatch is checked.
		idle();
		assertEquals(green, ((ColorDrawable) add.findViewById(R.id.fillColorView).getBackground()).getColor());

		tap(add, R.id.saveBtn);
		assertTrue(add.isFinishing());
		// The list is resumed so it reloads and shows the saved row.
		resume(expenses);
		ImageButton icon = categoryRow(expenses, "Pets").findViewById(R.id.colorView);
		assertEquals(R.drawable.caticon5, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The row's background is read by drawing it rather than by casting it, so the check holds
		// whatever kind of drawable paints it.
		assertEquals(green, painted(icon.getBackground()));

		// it is an expense category only
		CategoryList incomes = open(more, R.string.income_categories);
		assertEquals(incomes.getString(R.string.income_categories), text(incomes, R.id.title));
		// The first name of the income array is a seeded income category; categoryRow throws when
		// no row shows it, so the bare call on the next line asserts that it is present.
		String salary = incomes.getResources().getStringArray(R.array.incomeCategoryNameArr)[0];
		categoryRow(incomes, salary);
		assertFalse(texts(incomes).contains("Pets"));
		assertFalse(texts(expenses).contains(salary));
	}

	@Test
	public void aCategoryIsEditedAndDeleted()
	{
		Activity more = more();
		CategoryList incomes = open(more, R.string.income_categories);
		String salary = incomes.getResources().getStringArray(R.array.incomeCategoryNameArr)[0];

		// Tapping a row opens the editor already filled with that category's name.
		categoryRow(incomes, salary).performClick();
		AddCategory edit = next(incomes);
		assertEquals(salary, text(edit, R.id.categoryTV));
		((EditText) edit.findViewById(R.id.categoryTV)).setText("Wages");
		tap(edit, R.id.editBtn);
		assertTrue(edit.isFinishing());
		resume(incomes);
		categoryRow(incomes, "Wages");
		assertFalse(texts(incomes).contains(salary));

		categoryRow(incomes, "Wages").performClick();
		AddCategory delete = next(incomes);
		tap(delete, R.id.deleteBtn);
		// Delete asks for confirmation first; the editor finishes only after OK and an idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(delete.isFinishing());
		resume(incomes);
		assertFalse(texts(incomes).contains("Wages"));
		String[] others = incomes.getResources().getStringArray(R.array.incomeCategoryNameArr);
		// The last seeded income name is still listed, so the delete removed only the renamed row.
		categoryRow(incomes, others[others.length - 1]);
	}

	/** The colour that the drawable paints at its centre. */
	private static int painted(Drawable drawable)
	{
		// A 9 by 9 bitmap with bounds set to match has its centre at (4, 4), away from any edge
		// effects.
		Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 9, 9);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(4, 4);
	}

	private Activity more()
	{
		Activity home = launch();
		tap(home, R.id.moreTV);
		return next(home);
	}

	/** Opens the entry of the More list that shows the given title. */
	private CategoryList open(Activity more, int title)
	{
		// The More entries use the same cat_row row layout, so categoryRow finds an entry by its
		// title.
		categoryRow(more, more.getString(title)).performClick();
		return next(more);
	}

	/** The row of a list like the category list that shows the given name. */
	private static View categoryRow(Activity list, String name)
	{
		ViewGroup rows = rows(list, R.id.cat_row);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			// Children with no text view are skipped, so only named rows are compared.
			if (rows.getChildAt(i).findViewById(R.id.text) != null && name.equals(text(rows.getChildAt(i), R.id.text)))
			{
				return rows.getChildAt(i);
			}
		}
		// texts(list) is split on newlines so that the failure message lists the visible texts one
		// by one.
		throw new AssertionError("no row " + name + " in " + Arrays.toString(texts(list).split("\n")));
	}
}
