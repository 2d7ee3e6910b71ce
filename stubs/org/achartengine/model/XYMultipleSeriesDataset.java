/*
 * Stand-in for the achartengine charting library, which no registry serves. It keeps the series it
 * is handed and draws them plainly as a line; it is no chart renderer.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<TimeSeries> mSeries = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries series) {
		mSeries.add(series);
	}

	public int getSeriesCount() {
		return mSeries.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
