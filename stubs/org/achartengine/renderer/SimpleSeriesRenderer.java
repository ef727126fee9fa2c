// A small replacement of AChartEngine written from this app's callers: only the members they use.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * The colour of one pie slice.
 */
public class SimpleSeriesRenderer
{
	private int color = Color.BLUE;

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getColor()
	{
		return color;
	}
}
