/*
 * Shows ICON_COUNT category icons in a grid and returns the tapped one's number to the starting
 * activity. Each cell is a square ImageView, reused when the grid recycles one, showing the
 * drawable named caticon plus the position. A tap puts that position in the iconId extra with
 * RESULT_OK and finishes.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid of the category icons caticon0 to caticon111. A tap returns RESULT_OK with the int extra
 * iconId set to the number of the icon tapped.
 */
public class IconGridActivity extends Activity
{
	static final int ICON_COUNT = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_grid);

		// 48dp in pixels for this screen's density, e.g. 96 at density 2, used for width and
		// height alike.
		final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BaseAdapter()
		{
			public int getCount()
			{
				return ICON_COUNT;
			}

			public Object getItem(int position)
			{
				return position;
			}

			public long getItemId(int position)
			{
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Only a new view needs layout params; a recycled one keeps them but must still
				// get this position's image.
				ImageView icon = (ImageView) convertView;
				if (icon == null)
				{
					icon = new ImageView(IconGridActivity.this);
					icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				// Icon number n is the drawable named "caticon" + n.
				icon.setImageResource(getResources().getIdentifier("caticon" + position, "drawable", getPackageName()));
				return icon;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent result = new Intent();
				result.putExtra("iconId", position);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
