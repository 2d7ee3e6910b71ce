package com.velbevio.forecastio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One forecast request: GET {base}/forecast/{apiKey}/{lat},{lon}?{params}. The base URL is the
 * setting "forecastio.url" (a Java system property), by default the public API.
 */
public class ForecastIO {

	public static final String URL_SETTING = "forecastio.url";
	static final String DEFAULT_URL = "https://api.forecast.io";
	static final int TIMEOUT_MS = 15000;

	private final String mApiKey;
	private final double mLatitude;
	private final double mLongitude;
	private Map<String, String> mParams = new HashMap<String, String>();
	private String mResponseString = "";

	public ForecastIO(String apiKey, double latitude, double longitude) {
		mApiKey = apiKey;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	/** Query parameters; "userAgent" is sent as the User-Agent header instead. Null values are left out. */
	public void setRequestParams(HashMap<String, String> params) {
		mParams = params;
	}

	String buildUrl() throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder(System.getProperty(URL_SETTING, DEFAULT_URL))
				.append("/forecast/").append(mApiKey).append('/').append(mLatitude).append(',').append(mLongitude);
		char separator = '?';
		for (Map.Entry<String, String> param : new TreeMap<String, String>(mParams).entrySet()) {
			if (param.getValue() == null || "userAgent".equals(param.getKey())) {
				continue;
			}
			url.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			separator = '&';
		}
		return url.toString();
	}

	/** Fetches the forecast; the body of a 2xx answer becomes the response string, anything else "". */
	public String makeRequest() {
		mResponseString = "";
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (mParams.get("userAgent") != null) {
				connection.setRequestProperty("User-Agent", mParams.get("userAgent"));
			}
			int status = connection.getResponseCode();
			if (status >= 200 && status < 300) {
				mResponseString = read(connection.getInputStream());
			}
		} catch (IOException e) {
			mResponseString = "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return mResponseString;
	}

	public String getResponseString() {
		return mResponseString;
	}

	/** The whole stream as UTF-8 text; the stream is closed. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
