// A small replacement of AChartEngine written from this app's callers: only the members they use.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws a pie chart. Item i of the series is a slice whose angle is its share of the sum of all
 * values, filled with the colour of series renderer i; slices go clockwise from three o'clock.
 * Each slice is labelled with the item's title in the labels' colour and size, and with
 * setShowLegend(true) a legend row per item (colour square and title) takes the bottom of the view.
 */
public class GraphicalView extends View
{
	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer)
	{
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int count = series.getItemCount();
		float textSize = renderer.getLabelsTextSize();
		float gap = textSize / 2;
		float width = getWidth();
		float height = getHeight();
		paint.setTextSize(textSize);

		if (renderer.isShowLegend())
		{
			float rowHeight = textSize * 1.5f;
			height -= count * rowHeight;
			paint.setTextAlign(Paint.Align.LEFT);
			for (int i = 0; i < count; i++)
			{
				float top = height + i * rowHeight;
				paint.setColor(renderer.getSeriesRendererAt(i).getColor());
				canvas.drawRect(gap, top, gap + textSize, top + textSize, paint);
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(series.getCategory(i), 2 * gap + textSize, top + textSize * 0.85f, paint);
			}
		}

		float cx = width / 2;
		float cy = height / 2;
		// The radius leaves room beside the pie for the widest label, so every label is outside it.
		float widest = 0;
		for (int i = 0; i < count; i++)
		{
			widest = Math.max(widest, paint.measureText(series.getCategory(i)));
		}
		float radius = Math.min(Math.min(width, height) * 0.3f, width / 2 - widest - 2 * gap);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		double total = 0;
		for (int i = 0; i < count; i++)
		{
			total += series.getValue(i);
		}
		float angle = 0;
		for (int i = 0; i < count; i++)
		{
			float sweep = (float) (360 * series.getValue(i) / total);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);

			// The label sits beyond the rim at the middle of the slice.
			double middle = Math.toRadians(angle + sweep / 2);
			float cos = (float) Math.cos(middle);
			float sin = (float) Math.sin(middle);
			float x = cx + cos * (radius + gap);
			float y = cy + sin * (radius + gap);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawLine(cx + cos * radius, cy + sin * radius, x, y, paint);
			if (cos >= 0)
			{
				paint.setTextAlign(Paint.Align.LEFT);
				x += gap / 2;
			}
			else
			{
				paint.setTextAlign(Paint.Align.RIGHT);
				x -= gap / 2;
			}
			canvas.drawText(series.getCategory(i), x, y + textSize / 3, paint);
			angle += sweep;
		}
	}
}
