/*
 * Holds one row of the forecasts table as filled by cursorToForecast in ArcusDataSource: the row
 * id, the location id it belongs to, the raw API response text, the download and timeout times as
 * formatted strings, and a location label, with plain getters and setters that neither check nor
 * convert values.
 */
package com.velbevio.darksky.database;

public class SavedForecast {
	private long id;
	private long location_id;
	private String api_data;
	private String download_datetime;
	private String location_string;
	private String timeout_datetime;
	
	public String getApiData() {
		return api_data;
	}

	public String getDownloadDatetime() {
		return download_datetime;
	}

	public long getId() {
		return id;
	}

	public long getLocationId() {
		return location_id;
	}

	public String getLocationString() {
		return location_string;
	}
	public String getTimeoutDatetime() {
		return timeout_datetime;
	}

	public void setApiData(String api_data) {
		this.api_data = api_data;
	}

	public void setDownloadDatetime(String download_datetime) {
		this.download_datetime = download_datetime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocationId(long location_id) {
		this.location_id = location_id;
	}

	public void setLocationString(String location_string) {
		this.location_string = location_string;
	}

	public void setTimeoutDatetime(String timeout_datetime) {
		this.timeout_datetime = timeout_datetime;
	}
}
