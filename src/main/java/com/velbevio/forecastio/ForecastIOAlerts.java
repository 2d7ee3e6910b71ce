package com.velbevio.forecastio;

/**
 * The alerts of a forecast.
 */
public class ForecastIOAlerts {

	private final ForecastIOAlert[] mData;

	public ForecastIOAlerts(ForecastIOAlert[] data) {
		mData = data;
	}

	public ForecastIOAlert[] getData() {
		return mData;
	}
}
