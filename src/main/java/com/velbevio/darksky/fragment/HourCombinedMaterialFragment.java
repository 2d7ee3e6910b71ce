/*
 * Builds the hourly forecast page from a ForecastIOResponse handed in through setResponseObject,
 * plus a status string from the fragment arguments. If the string is one of five status keywords,
 * or there is no response or no hourly data, the fragment shows an error layout with a message and
 * a refresh spinner. Otherwise it fills a layout with the summary, two spinners, three graphs and
 * an hourly list. Spinner choices are saved in default SharedPreferences under
 * "materialhourcombinedview" and "hourgraphcount", and a changed choice makes MainActivity rebuild
 * its pager, so the next view reads the new values. setResponseObject and setIsUpdate are meant to
 * be called before the view is created.
 */
package com.velbevio.darksky.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.adapter.HourDataSimpleAdapter;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.view.WeatherGraph;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HourCombinedMaterialFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read from the "api_data" argument and checked against the status keywords in onCreateView.
     */
    String mApiData;
    ForecastIOResponse mResponseObject;
    MainActivity mActivity;
    int mCurrentPage;
    String display_city_state;
    ArrayAdapter<String> dataAdapter;
    Spinner graphspinner;
    Spinner graphcountspinner;
    /**
     * When false, the data layout opens with its refresh spinner already turning.
     */
    Boolean mIsUpdate;
    /**
     * The root returned by onCreateView; the graph picker listeners look up their views through
     * this field at click time.
     */
    private View activeView = null;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here; a missing "current_page" defaults to 0.
        mCurrentPage = args.getInt("current_page", 0);
        mApiData = args.getString("api_data");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        String apiData = mApiData;
        ForecastIOResponse responseObject = mResponseObject;

        mActivity = (MainActivity) getActivity();

        DataHelper helper = new DataHelper();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        String error_message = "an error has occurred, please report.";
        boolean hasError = false;

        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Thin.ttf");

        if (!prefs.getString("pref_theme_material", "ArcusLightThemeMaterial").equals(new String("ArcusDarkThemeMaterial"))) {
            if (prefs.getString("pref_theme_material", "ArcusLightThemeMaterial").equals(new String("ArcusDarkTheme"))) {
            } else {
            }
        }

        // The keywords are checked in order before the response. For example, "Connection" gives
        // "No data connection available.", while an unmatched string with a null response gives
        // "Loading...".
        if (apiData.equals(new String("Location"))) {
            hasError = true;
            error_message = "Unable to get your location,\nplease check your location settings";
        } else if (apiData.equals(new String("Connection"))) {
            hasError = true;
            error_message = "No data connection available.";
        } else if (apiData.equals(new String("Response"))) {
            hasError = true;
            error_message = "Invalid response.";
        } else if (apiData.equals(new String("NoApiData"))) {
            hasError = true;
            error_message = "Could not get forecast.";
        } else if (apiData.equals(new String("Loading"))) {
            hasError = true;
            error_message = "Loading, please wait.";
        } else if (responseObject == null) {
            hasError = true;
            error_message = "Loading...";
        } else {
            // The data layout is built only when a response exists. The view is not attached to a
            // parent; the caller attaches it.
            View v = inflater.inflate(R.layout.hour_combined_material_fragment, null, false);

            try {
                this.refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_hour_summary);
                if (refreshLayout != null) {
                    refreshLayout.setOnRefreshListener(this);
                    refreshLayout.setColorScheme(android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_blue_light);
                    // Any NullPointerException while setting up the refresh layout is caught and
                    // ignored, so view building goes on without it.
                    if (!mIsUpdate) {
                        refreshLayout.setRefreshing(true);
                    }
                }
            } catch (NullPointerException n) {

            }

            String summary_view = "no data for your location";
            String icon_data = "";
            // A missing summary keeps the placeholder "no data for your location". A missing icon
            // leaves icon_data empty.
            if (responseObject.getValue("hourly-summary") != null) {
                summary_view = responseObject.getValue("hourly-summary");
            }

            if (responseObject.getValue("hourly-icon") != null) {
                icon_data = responseObject.getValue("hourly-icon");
            }

            String timezone = responseObject.getValue("timezone");
            String offset = responseObject.getValue("offset");

            // A null hourly array is sent to the error path with an empty message.
            ForecastIODataPoint[] dps = responseObject.getDataPoints("hourly");

            if (dps != null) {
                TextView textView = (TextView) v.findViewById(R.id.hour_combined_summary_view);

                textView.setTypeface(font);

                textView.setText(Html.fromHtml("<b>" + summary_view + "</b>"));

                graphspinner = (Spinner) v.findViewById(R.id.graphspinner);

                // List order matches the saved index: 0 shows graph and list, 1 only the graph, 2
                // only the list.
                List<String> list = new ArrayList<String>();
                list.add("GRAPH + LIST");
                list.add("GRAPH");
                list.add("LIST");

                dataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, list);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                graphspinner.setAdapter(dataAdapter);

                graphspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getContext());

                        // Saving and rebuilding happen only when the position differs from the
                        // stored one. The setSelection call below fires this listener with the
                        // stored position, so it does nothing and cannot start a rebuild loop.
                        if (prefs.getInt("materialhourcombinedview", 0) != pos) {
                            prefs.edit().putInt("materialhourcombinedview", pos).commit();

                            updateGraph();

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The stored view choice selects the spinner entry; the same preference decides
                // the layout below.
                int hour_data_view = prefs.getInt("materialhourcombinedview", 0);

                graphspinner.setSelection(hour_data_view);

                graphcountspinner = (Spinner) v.findViewById(R.id.graphcountspinner);

                // Indices 0 to 3 here match the cases of the switch below.
                List<String> graphcountlist = new ArrayList<String>();
                graphcountlist.add("48 HOURS");
                graphcountlist.add("24 HOURS");
                graphcountlist.add("12 HOURS");
                graphcountlist.add("6 HOURS");

                dataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, graphcountlist);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                graphcountspinner.setAdapter(dataAdapter);

                int hour_graph_count_view = prefs.getInt("hourgraphcount", 0);
                graphcountspinner.setSelection(hour_graph_count_view);

                int usegraphcount = 48;

                // Turns the stored index into an hour count, so index 2 shows 12 hours. Any other
                // stored value falls back to 48.
                switch (hour_graph_count_view) {
                    case 0:
                        usegraphcount = 48;
                        break;
                    case 1:
                        usegraphcount = 24;
                        break;
                    case 2:
                        usegraphcount = 12;
                        break;
                    case 3:
                        usegraphcount = 6;
                        break;
                    default:
                        usegraphcount = 48;
                        break;
                }

                // Same guard as the view spinner: only a real change saves "hourgraphcount" and
                // rebuilds the pager.
                graphcountspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                        View g = parent.getRootView();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getContext());

                        if (prefs.getInt("hourgraphcount", 0) != pos) {
                            prefs.edit().putInt("hourgraphcount", pos).commit();

                            updateGraph();

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The hourly values feed all three graphs. The graphs are skipped when the array
                // is empty, but the list is still built.
                double[][] data = helper.getHourlyValues(mActivity, dps, offset);

                if (data.length > 0) {
                    LinearLayout temperaturechart_combined = (LinearLayout) v.findViewById(R.id.temperaturechart_combined);
                    WeatherGraph weatherGraphView_t = new WeatherGraph(getActivity(), null);
                    // Each chart gets the same data and hour count; only the fourth argument
                    // differs, with 1, 2 and 3 for the temperature, precipitation and wind
                    // containers.
                    weatherGraphView_t.setData(data, offset, 1, 0, 0, 0, usegraphcount);

                    temperaturechart_combined.addView(weatherGraphView_t);
                    LinearLayout precipitationprobchart_combined = (LinearLayout) v.findViewById(R.id.precipitationprobchart_combined);
                    WeatherGraph weatherGraphView_p = new WeatherGraph(getActivity(), null);
                    weatherGraphView_p.setData(data, offset, 2, 0, 0, 0, usegraphcount);

                    precipitationprobchart_combined.addView(weatherGraphView_p);
                    LinearLayout wind_chart_combined = (LinearLayout) v.findViewById(R.id.windchart_combined);
                    WeatherGraph wind_graph_view_w = new WeatherGraph(getActivity(), null);
                    wind_graph_view_w.setData(data, offset, 3, 0, 0, 0, usegraphcount);

                    wind_chart_combined.addView(wind_graph_view_w);
                }

                // The list holds the same hour count as the graphs, with times formatted in the
                // response's timezone.
                List<Map<String, Spanned>> dataList = helper.getHourlyDataList(mActivity, dps, timezone, usegraphcount);

                ListView listView = (ListView) v.findViewById(R.id.hour_combined_data_list);

                // Each key is bound by position to a view id, so the two arrays must stay the same
                // length and order.
                SimpleAdapter adapter = new HourDataSimpleAdapter(mActivity,
                        dataList, R.layout.list_item, new String[]{
                        "hourdata",
                        "hourtemp",
                        "hourwindicon",
                        "hourwind",
                        "houricon",
                        "hourprecipicon",
                        "hourprecip"
                }, new int[]{
                        R.id.list_item_text_view,
                        R.id.list_item_temp_view,
                        R.id.list_item_wind_icon_view,
                        R.id.list_item_wind_view,
                        R.id.list_item_icon_view,
                        R.id.list_item_precip_icon_view,
                        R.id.list_item_precip_view
                }
                );

                listView.setAdapter(adapter);

                ScrollView scrollView = (ScrollView) v.findViewById(R.id.hour_combined_summary_scroll);

                LinearLayout spinners = (LinearLayout) v.findViewById(R.id.graphspinners);

                LinearLayout rl = (LinearLayout) v.findViewById(R.id.hour_graph_layout);

                final ListView lv = (ListView) v.findViewById(R.id.hour_combined_data_list);

                // The stored preference is read again here to pick one of the three arrangements.
                int view_type = prefs.getInt("materialhourcombinedview", 0);

                if (view_type == 0) {
                    LinearLayout temptimelayout = (LinearLayout) v.findViewById(R.id.precipitationprobchart_combined);
                    LinearLayout.LayoutParams temptimelayoutP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    temptimelayoutP.setMargins(0, 10, 0, 10);
                    temptimelayoutP.weight = 2;
                    temptimelayoutP.weight = 1;
                    temptimelayout = (LinearLayout) v.findViewById(R.id.temperaturechart_combined);
                    temptimelayout = (LinearLayout) v.findViewById(R.id.windchart_combined);

                    // For "graph + list", the graph area and the list share one params object with
                    // a height of 350 and weight 3, so they split the space evenly.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 350);
                    linearLayoutParams.weight = 3;
                    rl.setLayoutParams(linearLayoutParams);
                    lv.setLayoutParams(linearLayoutParams);
                    rl.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.VISIBLE);

                } else if (view_type == 1) {
                    lv.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);

                    LinearLayout temptimelayout = (LinearLayout) v.findViewById(R.id.precipitationprobchart_combined);
                    LinearLayout.LayoutParams temptimelayoutP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    temptimelayoutP.setMargins(0, 10, 0, 10);
                    temptimelayoutP.weight = 2;
                    temptimelayoutP.weight = 1;
                    temptimelayout = (LinearLayout) v.findViewById(R.id.temperaturechart_combined);
                    temptimelayout = (LinearLayout) v.findViewById(R.id.windchart_combined);

                    // For "graph" only, the list is hidden and the graph area gets weight 6.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 350);
                    linearLayoutParams.weight = 6;

                    rl.setLayoutParams(linearLayoutParams);
                } else {
                    lv.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);

                    LinearLayout temptimelayout = (LinearLayout) v.findViewById(R.id.precipitationprobchart_combined);
                    LinearLayout.LayoutParams temptimelayoutP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    temptimelayoutP.weight = 2;
                    temptimelayoutP.setMargins(0, 10, 0, 10);
                    temptimelayoutP.weight = 1;
                    temptimelayout = (LinearLayout) v.findViewById(R.id.temperaturechart_combined);
                    temptimelayout = (LinearLayout) v.findViewById(R.id.windchart_combined);

                    // For "list" only, the graph area is hidden and the list gets weight 6.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 350);
                    linearLayoutParams.weight = 6;

                    lv.setLayoutParams(linearLayoutParams);

                }

                // Set before the picker listeners are attached, because each click reads its views
                // through this field.
                activeView = v;

                TextView graph_prec_picker = (TextView) v.findViewById(R.id.graphpickerprecip);

                // Each of the three pickers makes its own label bold and the others normal, then
                // shows only its matching chart container.
                graph_prec_picker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView prec_picker = (TextView) activeView.findViewById(R.id.graphpickerprecip);
                        TextView temp_picker = (TextView) activeView.findViewById(R.id.graphpickertemp);
                        TextView wind_picker = (TextView) activeView.findViewById(R.id.graphpickerwind);
                        prec_picker.setTypeface(null, Typeface.BOLD);
                        temp_picker.setTypeface(null, Typeface.NORMAL);
                        wind_picker.setTypeface(null, Typeface.NORMAL);

                        LinearLayout p_layout = (LinearLayout) activeView.findViewById(R.id.precipitationprobchart_combined);
                        LinearLayout t_layout = (LinearLayout) activeView.findViewById(R.id.temperaturechart_combined);
                        LinearLayout w_layout = (LinearLayout) activeView.findViewById(R.id.windchart_combined);

                        p_layout.setVisibility(View.VISIBLE);
                        t_layout.setVisibility(View.GONE);
                        w_layout.setVisibility(View.GONE);
                    }
                });

                TextView graph_temp_picker = (TextView) v.findViewById(R.id.graphpickertemp);

                graph_temp_picker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView prec_picker = (TextView) activeView.findViewById(R.id.graphpickerprecip);
                        TextView temp_picker = (TextView) activeView.findViewById(R.id.graphpickertemp);
                        TextView wind_picker = (TextView) activeView.findViewById(R.id.graphpickerwind);
                        prec_picker.setTypeface(null, Typeface.NORMAL);
                        temp_picker.setTypeface(null, Typeface.BOLD);
                        wind_picker.setTypeface(null, Typeface.NORMAL);

                        LinearLayout p_layout = (LinearLayout) activeView.findViewById(R.id.precipitationprobchart_combined);
                        LinearLayout t_layout = (LinearLayout) activeView.findViewById(R.id.temperaturechart_combined);
                        LinearLayout w_layout = (LinearLayout) activeView.findViewById(R.id.windchart_combined);

                        p_layout.setVisibility(View.GONE);
                        t_layout.setVisibility(View.VISIBLE);
                        w_layout.setVisibility(View.GONE);
                    }
                });

                TextView graph_wind_picker = (TextView) v.findViewById(R.id.graphpickerwind);

                graph_wind_picker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView prec_picker = (TextView) activeView.findViewById(R.id.graphpickerprecip);
                        TextView temp_picker = (TextView) activeView.findViewById(R.id.graphpickertemp);
                        TextView wind_picker = (TextView) activeView.findViewById(R.id.graphpickerwind);
                        prec_picker.setTypeface(null, Typeface.NORMAL);
                        temp_picker.setTypeface(null, Typeface.NORMAL);
                        wind_picker.setTypeface(null, Typeface.BOLD);

                        LinearLayout p_layout = (LinearLayout) activeView.findViewById(R.id.precipitationprobchart_combined);
                        LinearLayout t_layout = (LinearLayout) activeView.findViewById(R.id.temperaturechart_combined);
                        LinearLayout w_layout = (LinearLayout) activeView.findViewById(R.id.windchart_combined);

                        p_layout.setVisibility(View.GONE);
                        t_layout.setVisibility(View.GONE);
                        w_layout.setVisibility(View.VISIBLE);
                    }
                });

                return v;

            } else {
                // A response without hourly data points ends in the error layout with no message
                // text.
                hasError = true;
                error_message = "";
            }

        }

        View refreshView;

        // The error layout takes the place of the data view and always opens with its spinner
        // turning, so a swipe can start a retry.
        if (hasError) {
            refreshView = inflater.inflate(R.layout.error_refresh, null, false);
            TextView tv = (TextView) refreshView.findViewById(R.id.error_message);
            tv.setTextSize(20);
            tv.setText(error_message);

            activeView = refreshView;

            try {
                this.refreshLayout = (SwipeRefreshLayout) activeView.findViewById(R.id.swipe_container_error);
                if (refreshLayout != null) {
                    refreshLayout.setOnRefreshListener(this);
                    refreshLayout.setColorScheme(android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_blue_light);
                    refreshLayout.setRefreshing(true);
                }
            } catch (NullPointerException n) {

            }
        }

        // Either the error view or, if the data path failed before returning, whatever activeView
        // holds.
        return activeView;
    }

    /**
     * The spinner listeners call this after saving a new choice; the pager rebuild creates the
     * page again from the stored preferences.
     */
    public void updateGraph() {
        mActivity.updatePager();
    }

    public void setDisplayCityState(String city_state) {
        display_city_state = city_state;
    }

    /**
     * Must be set before onCreateView, which reads this once and shows "Loading..." when it is
     * null.
     */
    public void setResponseObject(ForecastIOResponse response) {
        mResponseObject = response;
    }

    public void setIsUpdate(boolean update) {
        mIsUpdate = update;
    }

    @Override
    public void onRefresh() {
        // Waits 1500 ms, then asks MainActivity to refresh. If getActivity() is null, the
        // reference captured in onCreateView is used instead, and a second NullPointerException is
        // ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MainActivity) getActivity()).refresh();
                } catch (NullPointerException e) {
                    try {
                        ((MainActivity) mActivity).refresh();
                    } catch (NullPointerException n) {
                    }
                }
            }
        }, 1500);
    }

}
