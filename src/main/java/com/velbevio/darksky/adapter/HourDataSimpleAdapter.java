/*
 * List adapter for hourly forecast rows, where each row is a map of Spanned values under keys such
 * as "hourdata", "hourtemp", "hourwind" and "hourprecip". getView binds the row's text fields in
 * thin Roboto and its icon fields in Climacons, then tags the view with its position. A click
 * reads that tag to show an HTML dialog with temperature, precipitation probability, wind,
 * humidity, pressure and dew point for the same hour. Precipitation gets a "%" suffix both in the
 * row and in the dialog.
 */
package com.velbevio.darksky.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velbevio.darksky.R;

import java.util.List;
import java.util.Map;

public class HourDataSimpleAdapter extends SimpleAdapter {

    /**
     * The same list passed to SimpleAdapter, kept so rows and click dialogs can read each map by
     * position.
     */
    private List<Map<String, Spanned>> myData;
    Context myContext;

    public HourDataSimpleAdapter(Context context, List<Map<String, Spanned>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.myContext = context;
        this.myData = data;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Typeface weatherFont = Typeface.createFromAsset(myContext.getAssets(), "fonts/Climacons.ttf");
        Typeface robotoFont = Typeface.createFromAsset(myContext.getAssets(), "fonts/Roboto-Thin.ttf");
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.list_item, null);
        }

        // A new listener is attached on every bind, including to recycled views. It reads the
        // position from the tag at click time, so it always matches the row the view currently
        // shows.
        view.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                final Map<String, Spanned> hourData = myData.get((Integer)view.getTag());
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                // The title spans two lines: the formatted date, then the summary. String
                // concatenation turns a missing key into the text "null".
                builder.setTitle(hourData.get("hourformatteddate") + "\n" + hourData.get("hoursummary"));
                builder.setMessage(Html.fromHtml(
                        "Temperature: <b>" + hourData.get("hourtemp") + "</b><br/>" +
                        "Precip. Probability: <b>" + hourData.get("hourprecip") + "%</b><br/>" +
                        "Wind: <b>" + hourData.get("hourwind") + "</b><br/>" +
                        "Humidity: <b>" + hourData.get("hourhumidity") + "</b><br/>" +
                        "Pressure: <b>" + hourData.get("hourpressure") + "</b><br/>" +
                        "Dew Point: <b>" + hourData.get("hourdewpoint") + "</b><br/>"))
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dlg = builder.create();
                dlg.show();

                // Fetched after show so the message view exists, then given the thin Roboto face.
                TextView textView = (TextView) dlg.findViewById(android.R.id.message);
                Typeface robotoFont = Typeface.createFromAsset(myContext.getAssets(), "fonts/Roboto-Thin.ttf");
                textView.setTypeface(robotoFont);
            }
        });

        // Icon views use the Climacons face, so their map values are glyph characters rather than
        // HTML. Text views are wrapped in bold HTML.
        TextView day_list_item_text_view = (TextView) view.findViewById(R.id.list_item_text_view);
        day_list_item_text_view.setTypeface(robotoFont);
        day_list_item_text_view.setText(Html.fromHtml("<b>"+myData.get(position).get("hourdata")+"</b>"));

        TextView day_list_item_icon_view = (TextView) view.findViewById(R.id.list_item_icon_view);
        day_list_item_icon_view.setTypeface(weatherFont);
        day_list_item_icon_view.setText(myData.get(position).get("houricon"));

        TextView list_item_wind_icon_view = (TextView) view.findViewById(R.id.list_item_wind_icon_view);
        list_item_wind_icon_view.setTypeface(weatherFont);
        list_item_wind_icon_view.setText(myData.get(position).get("hourwindicon"));

        TextView list_item_wind_view = (TextView) view.findViewById(R.id.list_item_wind_view);
        list_item_wind_view.setTypeface(robotoFont);
        list_item_wind_view.setText(Html.fromHtml("<b>"+myData.get(position).get("hourwind")+"</b>"));

        TextView list_item_temp_view = (TextView) view.findViewById(R.id.list_item_temp_view);
        list_item_temp_view.setTypeface(robotoFont);
        list_item_temp_view.setText(Html.fromHtml("<b>"+myData.get(position).get("hourtemp")+"</b>"));

        TextView list_item_precip_icon_view = (TextView) view.findViewById(R.id.list_item_precip_icon_view);
        list_item_precip_icon_view.setTypeface(weatherFont);
        list_item_precip_icon_view.setText(myData.get(position).get("hourprecipicon"));

        TextView list_item_precip_view = (TextView) view.findViewById(R.id.list_item_precip_view);
        list_item_precip_view.setTypeface(robotoFont);
        list_item_precip_view.setText(Html.fromHtml("<b>"+myData.get(position).get("hourprecip") + "%</b>"));

        // Set last so the click handler's tag lookup matches the data just bound.
        view.setTag(position);

        return view;
    }
}
