/*
 * Stand-in for the achartengine charting library, which no registry serves. It keeps the series it
 * is handed and draws them plainly as a line; it is no chart renderer.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
