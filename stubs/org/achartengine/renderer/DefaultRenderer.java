// A small replacement of AChartEngine written from this app's callers: only the members they use.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * How a pie chart is drawn: one series renderer per slice, the labels' colour and size, and
 * whether a legend is shown.
 */
public class DefaultRenderer
{
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private int labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	private boolean showLegend = true;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer)
	{
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index)
	{
		return renderers.get(index);
	}

	/**
	 * The legend drawn by GraphicalView always fits its rows, so there is nothing to change.
	 */
	public void setFitLegend(boolean fit)
	{
	}

	public void setLabelsColor(int color)
	{
		labelsColor = color;
	}

	public int getLabelsColor()
	{
		return labelsColor;
	}

	public void setLabelsTextSize(float textSize)
	{
		labelsTextSize = textSize;
	}

	public float getLabelsTextSize()
	{
		return labelsTextSize;
	}

	public void setShowLegend(boolean showLegend)
	{
		this.showLegend = showLegend;
	}

	public boolean isShowLegend()
	{
		return showLegend;
	}
}
