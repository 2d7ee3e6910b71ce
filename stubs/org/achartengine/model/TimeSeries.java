/*
 * Stand-in for the achartengine charting library, which no registry serves. It keeps the series it
 * is handed and draws them plainly as a line; it is no chart renderer.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

	private final List<double[]> mPoints = new ArrayList<double[]>();
	private double mMinY = Double.MAX_VALUE;
	private double mMaxY = -Double.MAX_VALUE;

	/** The title is not drawn by this stand-in. */
	public TimeSeries(String title) {
	}

	public void add(Date x, double y) {
		mPoints.add(new double[] {x.getTime(), y});
		mMinY = Math.min(mMinY, y);
		mMaxY = Math.max(mMaxY, y);
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int index) {
		return mPoints.get(index)[0];
	}

	public double getY(int index) {
		return mPoints.get(index)[1];
	}

	public double getMinY() {
		return mMinY;
	}

	public double getMaxY() {
		return mMaxY;
	}
}
