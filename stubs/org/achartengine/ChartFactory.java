/*
 * Stand-in for the achartengine charting library, which no registry serves. It keeps the series it
 * is handed and draws them plainly as a line; it is no chart renderer.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** The time format of the axis labels is not used: this stand-in draws no labels. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer);
	}
}
