/*
 * Shows the daily forecast as a list with a summary header row, or an error screen with a message,
 * and both screens have a pull-to-refresh container. The hosting code supplies an api_data
 * argument and calls the setters; onCreateView then checks api_data against fixed sentinel words
 * and a null response before it builds the list with DataHelper and DayDataMaterialSimpleAdapter.
 * A pull to refresh waits 1.5 seconds and then asks MainActivity to refresh, with the activity
 * captured during view creation as a fallback when the fragment is no longer attached.
 */
package com.velbevio.darksky.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.adapter.DayDataMaterialSimpleAdapter;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayMaterialFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Points at whichever swipe container the current view holds, the day layout's or the error
     * layout's.
     */
    private SwipeRefreshLayout refreshLayout;

    int mCurrentPage;
    ForecastIOResponse mResponseObject;
    /**
     * Either a sentinel word naming an error or loading state, or other text meaning forecast data
     * is expected in mResponseObject.
     */
    String mApiData;
    Activity mActivity;
    String display_city_state;
    /**
     * Boxed flag; when it is false, the day list's spinner starts out showing, as on a first load.
     */
    Boolean mIsUpdate;

    /**
     * The setters are called on the instance directly and are not saved in the arguments bundle,
     * so they must be called before onCreateView reads the fields.
     */
    public void setResponseObject(ForecastIOResponse responseObject) {
        mResponseObject = responseObject;
    }

    public void setDisplayCityState(String city_state) {
        display_city_state = city_state;
    }

    public void setIsUpdate(boolean update) {
        mIsUpdate = update;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null here; a missing page number defaults to 0, and api_data
        // must be present because onCreateView calls equals on it.
        mCurrentPage = args.getInt("current_page", 0);
        mApiData = args.getString("api_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get views and set text
        boolean error = false;
        String errorText = "an error has occurred, please report.";
        View view = null;
        String apiData = mApiData;
        ForecastIOResponse responseObject = mResponseObject;
        mActivity = getActivity();
        DataHelper dataHelper = new DataHelper();

        Typeface font = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/Roboto-Thin.ttf");

        // The sentinel checks come before the null-response check, so for example "Connection"
        // shows the connection message even when a response object is set.
        if (apiData.equals(new String("Location"))) {
            error = true;
            errorText = "Unable to get your location,\nplease check your location settings";
        } else if (apiData.equals(new String("Connection"))) {
            error = true;
            errorText = "No data connection available.";
        } else if (apiData.equals(new String("Response"))) {
            error = true;
            errorText = "Invalid response.";
        } else if (apiData.equals(new String("NoApiData"))) {
            error = true;
            errorText = "Could not get forecast.";
        } else if (apiData.equals(new String("Loading"))) {
            error = true;
            errorText = "Loading, please wait.";
        } else if (responseObject == null) {
            error = true;
            errorText = "Loading...";
        } else {
            view = inflater.inflate(R.layout.day_fragment, null, false);
            try {
                refreshLayout = (SwipeRefreshLayout) view
                        .findViewById(R.id.swipe_container_day);
                if (refreshLayout != null) {
                    refreshLayout.setOnRefreshListener(this);
                    refreshLayout.setColorScheme(
                            android.R.color.holo_green_light,
                            android.R.color.holo_blue_light,
                            android.R.color.holo_green_light,
                            android.R.color.holo_blue_light);
                    // When this is not an update, the spinner stays on until a later refresh
                    // replaces the fragment.
                    if (!mIsUpdate) {
                        refreshLayout.setRefreshing(true);
                    }
                }
            } catch (NullPointerException e) {
            }
            
            // A response without a daily block returns null here, and that falls through to the
            // no-data error below.
            ForecastIODataPoint data[] = responseObject.getDataPoints("daily");
            String summary;
            
            if (data != null) {
                summary = "<b>" + responseObject.getValue("daily-summary") + "</b>";

                HashMap<String, Spanned> map;
                String timezone = responseObject.getValue("timezone");
                List<Map<String, Spanned>> dataList = dataHelper
                        .getDailyDataList(mActivity, data, timezone);
                ListView listView = (ListView) view
                        .findViewById(R.id.day_data_list);

                // Builds the header row: the bold daily summary under daydata and the literal word
                // summary under daysummary, inserted at index 0 so it sits above the day rows.
                map = new HashMap<String, Spanned>();
                map.put("daydata", Html.fromHtml(summary));
                map.put("daysummary", Html.fromHtml("summary"));
                dataList.add(0, map);

                SimpleAdapter adapter = new DayDataMaterialSimpleAdapter(
                        mActivity, dataList, R.layout.day_list_material_item,
                        new String[] { "daydata", "dayicon", "daysummary", "days",
                                "daytempmin", "daytempmax" }, new int[] {
                                R.id.day_list_item_day_view,
                                R.id.day_list_item_temp_view,
                                R.id.day_list_item_icon_view,
                                R.id.day_list_item_summary_view });
                listView.setAdapter(adapter);
            }
            else {
                error = true;
                errorText = "No data for your location";
            }
        }

        // The error screen replaces any view built above, including a day layout that was inflated
        // before its daily data was found to be missing.
        if (error == true) {
            view = inflater.inflate(R.layout.error_refresh, null, false);

            TextView refresh = (TextView) view
                    .findViewById(R.id.error_message);
            refresh.setTextSize(20);
            refresh.setText(errorText);
            
            try {
                refreshLayout = (SwipeRefreshLayout) view
                        .findViewById(R.id.swipe_container_error);
                if (refreshLayout != null) {
                    refreshLayout.setOnRefreshListener(this);
                    refreshLayout.setColorScheme(
                            android.R.color.holo_green_light,
                            android.R.color.holo_blue_light,
                            android.R.color.holo_green_light,
                            android.R.color.holo_blue_light);
                    // The error screen always starts with the spinner showing, even when mIsUpdate
                    // is true.
                    refreshLayout.setRefreshing(true);
                }
            } catch (NullPointerException e) {
            }
        }

        return view;
    }

    @Override
    public void onRefresh() {
        // The refresh request is delayed 1500 ms on a Handler created on the calling thread, so
        // the spinner is visible before MainActivity reloads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity call = (MainActivity) getActivity();
                    call.refresh();
                } catch (NullPointerException e) {
                    // If the fragment has been detached, getActivity returns null and the call
                    // throws; the activity stored in onCreateView is tried instead, and a second
                    // failure is ignored.
                    try {
                        MainActivity call = (MainActivity) mActivity;
                        call.refresh();
                    } catch (NullPointerException f) {

                    }
                }
            }
        }, 1500);
    }
}
