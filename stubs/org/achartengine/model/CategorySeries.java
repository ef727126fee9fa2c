// A small replacement of AChartEngine written from this app's callers: only the members they use.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a pie chart: a title and a value each.
 */
public class CategorySeries
{
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	/**
	 * The series title is not drawn, so it is not kept.
	 */
	public CategorySeries(String title)
	{
	}

	public void add(String category, double value)
	{
		categories.add(category);
		values.add(value);
	}

	public int getItemCount()
	{
		return categories.size();
	}

	public String getCategory(int index)
	{
		return categories.get(index);
	}

	public double getValue(int index)
	{
		return values.get(index);
	}
}
