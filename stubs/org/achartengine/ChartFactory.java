// A small replacement of AChartEngine written from this app's callers: only the members they use.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Makes chart views; only the pie chart is needed.
 */
public class ChartFactory
{
	public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer)
	{
		return new GraphicalView(context, dataset, renderer);
	}
}
