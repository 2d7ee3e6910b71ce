/*
 * Builds achartengine time charts from rows of [epoch milliseconds, value] for temperature,
 * precipitation probability and precipitation intensity. Each method sets up a multi-series
 * renderer and one filled line renderer, then fills a single TimeSeries. It sets the Y bounds from
 * the data or to fixed values, and picks an x-label time pattern from the pref_timeFormat
 * preference. It then creates the view through ChartFactory and hands it to
 * Functions.setChartTheme. Nothing is kept between calls; every call builds new objects.
 */
package com.velbevio.darksky.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.velbevio.darksky.Functions;

import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartHelper {

	/**
	 * Each row of tempData holds a time in milliseconds at index 0 and a temperature at index 1.
	 */
	@SuppressWarnings("deprecation")
	public GraphicalView constructTemperatureChart(final Context context, double[][] tempData, String field, boolean isWidget, int widgetNum) {
		Functions functions = new Functions();
		
		GraphicalView mChartView;
		
		XYMultipleSeriesRenderer visitsRenderer = new XYMultipleSeriesRenderer();
		visitsRenderer.setAxisTitleTextSize(18);
		visitsRenderer.setChartTitleTextSize(15);
		visitsRenderer.setLabelsTextSize(20);
		visitsRenderer.setLegendTextSize(15);
		visitsRenderer.setPointSize(3);
		
		// Creating a dataset to hold each series
		XYMultipleSeriesDataset visitsDataset = new XYMultipleSeriesDataset();
		TimeSeries visits = new TimeSeries(field);
		visitsDataset.addSeries(visits);
		
		XYSeriesRenderer visitsRend = new XYSeriesRenderer();
		visitsRend.setColor(Color.LTGRAY);
		visitsRend.setPointStyle(PointStyle.CIRCLE);
		visitsRend.setFillPoints(true);
		visitsRend.setLineWidth(4.5f);
		visitsRend.setFillBelowLine(true);
		visitsRend.setFillBelowLineColor(Color.GRAY);
		
		visitsRenderer.addSeriesRenderer(visitsRend);
		
		// Adding data to Temperature Series
		for (double[] tdr : tempData) {
			// The time is cast straight to long, so these rows must already be in milliseconds,
			// unlike the seconds in alert data; any fraction is dropped.
			Date d = new Date((long) tdr[0]);
			visits.add(d, tdr[1]);
		}
		
		visitsRenderer.setPanEnabled(false, false);
		visitsRenderer.setZoomEnabled(false, false);
		visitsRenderer.setPointSize(0f);
		visitsRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		// The Y axis is padded one unit beyond the data, e.g. temperatures from 12 to 20 give an
		// axis from 11 to 21.
		visitsRenderer.setYAxisMax(visits.getMaxY() + 1);
		visitsRenderer.setYAxisMin(visits.getMinY() - 1);
		visitsRenderer.setMargins(new int[]{20,50,10,30});
		visitsRenderer.setShowLegend(false);
		
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException; "12" is used when it is unset.
		int timeFormat = Integer.parseInt(defaultPrefs.getString("pref_timeFormat", "12"));
		String pattern = "hh:mm a";
		// Any value other than 24 takes the 12-hour branch, where widgets get hour-only labels.
		if(timeFormat == 24) {
			pattern = "HH:mm";
		} else {
			if (isWidget) {
				pattern = "hh a";
			}
		}
		
		// Appending "\nE" puts the abbreviated weekday on a second line under each time label.
		mChartView = ChartFactory.getTimeChartView(context, visitsDataset, visitsRenderer, pattern+"\nE");
		// Theme styling runs only after the view exists, and it receives both renderers configured
		// above.
		functions.setChartTheme(context, mChartView, visitsRenderer, visitsRend, isWidget, widgetNum);
		
		return mChartView;
	}

	/**
	 * Same construction as the temperature chart, but the Y axis is fixed at 0 to 100 whatever the
	 * data, so probabilities must arrive as percentages; for example, 40 fills the axis to 40%,
	 * while 0.4 would sit at the bottom.
	 */
	@SuppressWarnings("deprecation")
	public GraphicalView constructPrecipitationProbabilityChart(final Context context, double[][] precipProbData, String field, boolean isWidget, int widgetNum) {
		Functions functions = new Functions();
		
		GraphicalView mChartView;
		
		XYMultipleSeriesRenderer visitsRenderer = new XYMultipleSeriesRenderer();
		visitsRenderer.setAxisTitleTextSize(18);
		visitsRenderer.setChartTitleTextSize(15);
		visitsRenderer.setLabelsTextSize(20);
		visitsRenderer.setLegendTextSize(15);
		visitsRenderer.setPointSize(3);
		
		// Creating a dataset to hold each series
		XYMultipleSeriesDataset visitsDataset = new XYMultipleSeriesDataset();
		TimeSeries visits = new TimeSeries(field);
		visitsDataset.addSeries(visits);
		
		XYSeriesRenderer visitsRend = new XYSeriesRenderer();
		visitsRend.setColor(Color.LTGRAY);
		visitsRend.setPointStyle(PointStyle.CIRCLE);
		visitsRend.setFillPoints(true);
		visitsRend.setLineWidth(4.5f);
		visitsRend.setFillBelowLine(true);
		visitsRend.setFillBelowLineColor(Color.GRAY);
		
		visitsRenderer.addSeriesRenderer(visitsRend);
		
		// Adding data to Precipitation Probability Series
		for (double[] probability : precipProbData) {
			Date d = new Date((long) probability[0]);
			visits.add(d, probability[1]);
		}

		visitsRenderer.setPanEnabled(false, false);
		visitsRenderer.setZoomEnabled(false, false);
		visitsRenderer.setYAxisMin(0);
		visitsRenderer.setYAxisMax(100);
		visitsRenderer.setPointSize(0f);
		visitsRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		visitsRenderer.setMargins(new int[]{20,50,10,30});
		visitsRenderer.setShowLegend(false);
		
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		int timeFormat = Integer.parseInt(defaultPrefs.getString("pref_timeFormat", "12"));
		String pattern = "hh:mm a";
		if(timeFormat == 24) {
			pattern = "HH:mm";
		} else {
			if (isWidget) {
				pattern = "hh a";
			}
		}
		
		mChartView = ChartFactory.getTimeChartView(context, visitsDataset, visitsRenderer, pattern+"\nE");
		functions.setChartTheme(context, mChartView, visitsRenderer, visitsRend, isWidget, widgetNum);
		
		return mChartView;
	}

	/**
	 * Plots each intensity as a labelled level rather than its raw value; unitType decides which
	 * thresholds apply.
	 */
	@SuppressWarnings("deprecation")
	public GraphicalView constructPrecipitationIntensityChart(final Context context, double[][] precipIntenData, String field, boolean isWidget, int widgetNum) {
		Functions functions = new Functions();
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String unitType = defaultPrefs.getString("pref_unitType", "us");
		
		GraphicalView mChartView;
		
		XYMultipleSeriesRenderer visitsRenderer = new XYMultipleSeriesRenderer();
		visitsRenderer.setAxisTitleTextSize(16);
		visitsRenderer.setChartTitleTextSize(15);
		visitsRenderer.setLabelsTextSize(15);
		visitsRenderer.setLegendTextSize(15);
		visitsRenderer.setPointSize(3);
		
		// Creating a dataset to hold each series
		XYMultipleSeriesDataset visitsDataset = new XYMultipleSeriesDataset();
		TimeSeries visits = new TimeSeries(field);
		visitsDataset.addSeries(visits);
		
		XYSeriesRenderer visitsRend = new XYSeriesRenderer();
		visitsRend.setColor(Color.LTGRAY);
		visitsRend.setPointStyle(PointStyle.CIRCLE);
		visitsRend.setFillPoints(true);
		visitsRend.setDisplayChartValues(false);
		visitsRend.setLineWidth(4.5f);
		visitsRend.setFillBelowLine(true);
		visitsRend.setFillBelowLineColor(Color.GRAY);
		
		visitsRenderer.addSeriesRenderer(visitsRend);
		
		// The axis tops out at 5, which is the "Heavy" level.
		Double maxLevel = 5d;
		visitsRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		visitsRenderer.setMargins(new int[]{30,70,10,50});
		visitsRenderer.setYAxisMax(maxLevel);
		visitsRenderer.addYTextLabel(0d, "None");
		visitsRenderer.addYTextLabel(1d, "Sprinkle");
		visitsRenderer.addYTextLabel(2d, "Light");
		visitsRenderer.addYTextLabel(3d, "Moderate");
		// Level 4 has an empty label, and no positive input is mapped to 4, so Moderate (3) and
		// Heavy (5) are separated by an unlabelled step.
		visitsRenderer.addYTextLabel(4d, "");
		visitsRenderer.addYTextLabel(5d, "Heavy");
		// Map each intensity to one of the labelled levels (mm/hr for si units, in/hr otherwise)
		for (double[] data : precipIntenData) {
			Date d = new Date((long) data[0]);
			double val = data[1];
			// Zero or negative readings skip the mapping and are plotted as they are.
			if (val > 0) {
				// Only the exact string "si" selects the mm/hr thresholds; the default "us", or
				// any other value, uses in/hr.
				if (unitType.equals(new String("si"))) {
					// These thresholds are the in/hr ones times 25.4, e.g. 0.4 in/hr is 10.16
					// mm/hr.
					if (val >= 10.16) {
						// heavy
						val = 5;
					} else if (val >= 2.54) {
						// moderate
						val = 3;
					} else if (val >= 0.432) {
						// light
						val = 2;
					} else if (val >= 0.0508) {
						// sprinkle
						val = 1;
					} else {
						// none
						val = 0;
					}
				} else {
					// Example: 0.05 in/hr fails 0.4 and 0.1 but passes 0.017, so it plots at level
					// 2 (Light).
					if (val >= 0.4) {
						// >= 0.4 in/hr == heavy
						val = 5;
					} else if (val >= 0.1) {
						// 0.1 <= in/hr < 0.4 == moderate
						val = 3;
					} else if (val >= 0.017) {
						// 0.017 <= in/hr < 0.1 == light
						val = 2;
					} else if (val >= 0.002) {
						// 0.002 <= in/hr < 0.017 == sprinkle (very light)
						val = 1;
					} else {
						// < 0.002 in/hr == none
						val = 0;
					}
				}
			}
			visits.add(d, val);
		}
		
		visitsRenderer.setPanEnabled(false, false);
		visitsRenderer.setZoomEnabled(false, false);
		visitsRenderer.setYAxisMin(0);
		visitsRenderer.setPointSize(0f);
		visitsRenderer.setShowLegend(false);
		
		int timeFormat = Integer.parseInt(defaultPrefs.getString("pref_timeFormat", "12"));
		// Unlike the other two charts, there is no hour-only widget variant, and the 12-hour
		// pattern uses an unpadded hour.
		String pattern = "h:mm a";
		if(timeFormat == 24) {
			pattern = "HH:mm";
		}
		
		mChartView = ChartFactory.getTimeChartView(context, visitsDataset, visitsRenderer, pattern+"\nE");
		functions.setChartTheme(context, mChartView, visitsRenderer, visitsRend, isWidget, widgetNum);
		
		return mChartView;
	}
	
}
