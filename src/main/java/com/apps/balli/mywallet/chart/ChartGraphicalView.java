/*
 * Builds AChartEngine pie chart views from parallel arrays of labels and amounts. Each slice's
 * size is its percentage of the total absolute amount. Its label joins the name, the amount and
 * that percentage. The first showPieChart takes month keys, or two labels for income against
 * expense, and colours them from two fixed palettes chosen by chartOption. The second takes
 * per-category colours and ids. Both draw a single grey slice when the name array is null, and
 * both set label colour from the THEME preference and 14sp label text. Both also null out the
 * caller's name array once done.
 */
package com.apps.balli.mywallet.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.apps.balli.mywallet.ChartActivity;
import com.apps.balli.mywallet.GlobalConfig;
import com.apps.balli.mywallet.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ChartGraphicalView extends AbstractDemoChart {
	private GraphicalView mChartView;
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	public String getName() {
		return "Income/Expense Chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	public String getDesc() {
		return "";
	}	
	
	/**
	 * Entry i takes colour i, so the palettes cover at most six entries.
	 */
	final int[] expensePieColorArr = new int[]{Color.parseColor("#C30000"), Color.parseColor("#FF2B2B"),Color.parseColor("#FF6D6D"),
			Color.parseColor("#FF9393"),Color.parseColor("#FFD5D5"),Color.parseColor("#D04545")};
	
	final int[] incomePieColorArr = new int[]{Color.parseColor("#3A6629"), Color.parseColor("#308014"),Color.parseColor("#55AE3A"),
			Color.parseColor("#C5E3BF"),Color.parseColor("#54998A"),Color.parseColor("#668014")};
	
	/**
	 * sums must be at least as long as months. GlobalConfig.settings must already be set, since
	 * the theme is read from it below.
	 */
	public GraphicalView showPieChart(Context context, int chartOption,String months[], float[] sums) {
		CategorySeries distributionSeries = new CategorySeries("Pie Chart");
		DefaultRenderer defaultRenderer = new DefaultRenderer();
		int[] colorArr;
		if(months!=null) {
			// Six slots for the month options. PIE_PAY_VS_REC uses two, so that option takes at
			// most two entries.
			colorArr = new int[6];
			if(chartOption==ChartActivity.PIE_PAY_VS_REC) {
				colorArr = new int[2];
			}			
			// value starts at 0 and is only reassigned when sum is non-zero, so an all-zero input
			// gives every slice 0.
			float sum=0,value = 0;
			for (int i = 0; i < months.length; i++) {
				// Absolute values let negative amounts count toward the total. Example: sums {300,
				// -100} give sum 400 and slices of 75 and 25.
				sum =sum + Math.abs(sums[i]);
			}				
			for (int i = 0; i < months.length; i++) {
				if(months[i]!=null && !months[i].equals("")) {
				if(chartOption==ChartActivity.PIE_PAY_VS_REC){
					// The entry whose label equals the expenses string gets the red palette colour
					// at its own index; the other gets green.
					if(months[i].equals(context.getResources().getString(R.string.expenses))){
						colorArr[i] = expensePieColorArr[i];
					} else {
						colorArr[i] = incomePieColorArr[i];
					}
				}
				if(sum!=0)
				value = Math.abs(sums[i])*100/sum;
				String mName = "";
				if(chartOption==ChartActivity.PIE_PAY_VS_REC){
					mName = months[i];
				} else {
					// Month entries hold a month key that is formatted for display. The
					// pay-versus-receive labels are shown as given.
					mName = GlobalConfig.getFormattedMonth(context,months[i], true);
				}
				mName += "  "+GlobalConfig.getThousandComma(sums[i]);
				mName += " ("+GlobalConfig.getPercentFormat(value)+")";
				// The slice value is the percentage, not the raw amount.
				distributionSeries.add(mName, Math.abs(value));
				}
			}
			
			//check for custom colour also
			if (chartOption == ChartActivity.PIE_LAST_SIX_MONTH_EXP) {
				colorArr = expensePieColorArr;
			} else if (chartOption == ChartActivity.PIE_LAST_SIX_MONTH_INCOME) {
				colorArr = incomePieColorArr;
			}
			
			// One renderer is added for every entry that got a slice, so the colours follow the
			// series.
			for (int i = 0; i < months.length; i++) {
				if(months[i]!=null && !months[i].equals("")) {
					SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
					seriesRenderer.setColor(colorArr[i]);				
					defaultRenderer.addSeriesRenderer(seriesRenderer);
				}
			}
			// Arrays are passed by reference, so the caller's array is cleared. Passing the same
			// array again skips every entry.
			for (int i = 0; i < months.length; i++) {
				months[i]=null;
			}			
		} else {
			// A null array gives one full slice labelled with the no-records string.
			distributionSeries.add(context.getResources().getString(R.string.no_records), 100);
			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
			seriesRenderer.setColor(Color.GRAY);				
			defaultRenderer.addSeriesRenderer(seriesRenderer);
		}
		defaultRenderer.setFitLegend(true);
		// THEME 1 gives white labels; any other value, or no value, gives dark grey.
		if(GlobalConfig.settings.getInt("THEME", 0) == 1) {
			defaultRenderer.setLabelsColor(Color.WHITE);
		} else {
			defaultRenderer.setLabelsColor(Color.DKGRAY);
		}
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();		
		// Converts 14sp to pixels for this screen's density and font scale.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,metrics);	
		defaultRenderer.setLabelsTextSize(size);
		
		// The legend is hidden because each slice label already carries the name, amount and
		// percentage.
		defaultRenderer.setShowLegend(false);
		mChartView = ChartFactory.getPieChartView(context, distributionSeries, defaultRenderer);
		return mChartView;
	}
	
	//Sending category Color also
	public GraphicalView showPieChart(Context context, String catName[], String catColor[], int catId[], float[] catAmountSum) {
		CategorySeries distributionSeries = new CategorySeries("Pie Chart");
		DefaultRenderer defaultRenderer = new DefaultRenderer();
		
		if(catName!=null) {
			float sum=0,value = 0;
			for (int i = 0; i < catName.length; i++) {
				sum =sum + Math.abs(catAmountSum[i]);
			}				
			for (int i = 0; i < catName.length; i++) {
				if(catName[i]!=null && !catName[i].equals("")) {				
				if(sum!=0)
				value = Math.abs(catAmountSum[i])*100/sum;
				String mName = catName[i];
				mName += "  "+GlobalConfig.getThousandComma(catAmountSum[i]);
				mName += " ("+GlobalConfig.getPercentFormat(value)+")";
				distributionSeries.add(mName, Math.abs(value));
				}
			}
			
			//check for custom colour also
			for (int i = 0; i < catColor.length; i++) {
				// This loop checks only for null, while the slice loop above also skips empty
				// names.
				if(catName[i]!=null) {
					SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
					// An id of -1 gets a fixed dark grey instead of its stored colour.
					if(catId[i]==-1) {
						seriesRenderer.setColor(Color.parseColor("#515151"));
					} else {
						seriesRenderer.setColor(Color.parseColor(catColor[i]));
					}				
					defaultRenderer.addSeriesRenderer(seriesRenderer);
				}
			}
			for (int i = 0; i < catName.length; i++) {
				catName[i]=null;
			}			
		} else {
			distributionSeries.add(context.getResources().getString(R.string.no_records), 100);
			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
			seriesRenderer.setColor(Color.GRAY);				
			defaultRenderer.addSeriesRenderer(seriesRenderer);
		}

		defaultRenderer.setFitLegend(true);
		if(GlobalConfig.settings.getInt("THEME", 0) == 1) {
			defaultRenderer.setLabelsColor(Color.WHITE);
		} else {
			defaultRenderer.setLabelsColor(Color.DKGRAY);
		}		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();		
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,metrics);	
		defaultRenderer.setLabelsTextSize(size);
		
		defaultRenderer.setShowLegend(false);
		mChartView = ChartFactory.getPieChartView(context, distributionSeries, defaultRenderer);
		return mChartView;
	}
	
	/**
	 * Required by IDemoChart. This chart is built through showPieChart, so it returns no intent.
	 */
	@Override
	public Intent execute(Context context) {
		return null;
	}
}
