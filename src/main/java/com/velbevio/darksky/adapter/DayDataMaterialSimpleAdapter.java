/*
 * List adapter for daily forecast rows, where each row is a map of preformatted Spanned values
 * under keys such as "days", "daysummary", "daytempmin" and "dayicon". getView fills one of two
 * kinds of row. When "daysummary" is the literal "summary" it shows a plain bold header from
 * "daydata"; otherwise it shows a card with the day name, max/min temperature and a Climacons
 * icon. It then tags the view with its position, and the click listener reads that tag to build an
 * HTML detail dialog for the same row, with temperature units from the "pref_unitType" preference
 * via UnitDisplayMapper.
 */
package com.velbevio.darksky.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.mapper.UnitDisplayMapper;

import java.util.List;
import java.util.Map;

public class DayDataMaterialSimpleAdapter extends SimpleAdapter {

    /**
     * The same list passed to SimpleAdapter, kept so that getView and the click handler can read
     * each row's map by position.
     */
    private List<Map<String, Spanned>> myData;
    Context myContext;

    public DayDataMaterialSimpleAdapter(Context context, List<Map<String, Spanned>> data, int resource, String[] from, int[] to) {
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
            view = vi.inflate(R.layout.day_list_material_item, null);
        }

        // The unit type is read on every bind, defaulting to "us". The mapper is final so the
        // click listener can capture it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        String unitType = prefs.getString("pref_unitType", "us");
        final UnitDisplayMapper unitDisplayMapper = new UnitDisplayMapper(unitType);

        // A new listener is attached on every bind, including to recycled views. It resolves the
        // row from the view's tag at click time, so it always opens the row the view currently
        // shows.
        view.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                final Map<String, Spanned> hourData = myData.get((Integer)view.getTag());
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);

                builder.setTitle(hourData.get("dayformatteddatelong"));
                String dialogMessage =
                        "<b>" + hourData.get("daysummary") + "</b><br/>" +
                                "<br/>Sunrise: <b>" + hourData.get("daysunrise") + "</b><br/>" +
                                "Sunset: <b>" + hourData.get("daysunset") + "</b><br/>" +
                                "Temperature Min: <b>" + hourData.get("daytempmin") + "&deg;" + unitDisplayMapper.temperature + "</b><br/>" +
                                "Temperature Max: <b>" + hourData.get("daytempmax") + "&deg;" + unitDisplayMapper.temperature + "</b><br/>" +
                                "Precip. Probability: <b>" + hourData.get("dayprecipprobint") + "%</b><br/>";

                // The precipitation type line is added only when the probability parses above 0,
                // and the accumulation line only when the type is exactly "snow". For example,
                // "30" with "snow" adds both lines, while "0" adds neither. If a key is missing,
                // the NullPointerException is caught and the dialog shows only the base lines.
                try {
                    if (Integer.valueOf(hourData.get("dayprecipprobint").toString()) > 0) {
                        dialogMessage = dialogMessage +
                                "Precip. Type: <b>" + hourData.get("daypreciptype") + "</b><br/>";
                        if (hourData.get("daypreciptype").toString().equals(new String("snow"))) {
                            dialogMessage = dialogMessage +
                                    "Accumulation: <b>" + hourData.get("dayprecipaccum") + "</b><br/>";
                        }
                    }
                } catch (NullPointerException e) {
                    // do nothing
                }

                builder.setMessage(Html.fromHtml(dialogMessage))
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dlg = builder.create();
                dlg.show();

                // The message view is looked up after show so that it exists, then given the thin
                // Roboto face.
                TextView textView = (TextView) dlg.findViewById(android.R.id.message);
                Typeface robotoFont = Typeface.createFromAsset(myContext.getAssets(), "fonts/Roboto-Thin.ttf");
                textView.setTypeface(robotoFont);
            }
        });

        TextView day_list_item_day_view = (TextView) view.findViewById(R.id.day_list_item_day_view);
        TextView day_list_item_temp_view = (TextView) view.findViewById(R.id.day_list_item_temp_view);
        TextView day_list_item_summary_view = (TextView) view.findViewById(R.id.day_list_item_summary_view);
        TextView day_list_item_icon_view = (TextView) view.findViewById(R.id.day_list_item_icon_view);
        TextView day_list_summary_view = (TextView) view.findViewById(R.id.day_list_summary_view);
        CardView day_list_cardview = (CardView) view.findViewById(R.id.day_list_cardview);

        day_list_item_summary_view.setTypeface(robotoFont);
        day_list_summary_view.setTypeface(robotoFont);

        // A row whose summary is the literal "summary" becomes a bold header: the card is hidden
        // and only the summary text view is shown. Every other row hides that view and shows the
        // card.
        String summary = new String("summary");
        if (myData.get(position).get("daysummary").toString().equals(summary)) {
            day_list_summary_view.setText(Html.fromHtml("<b>"+myData.get(position).get("daydata")+"</b>"));
            day_list_summary_view.setVisibility(View.VISIBLE);
            day_list_cardview.setVisibility(View.GONE);
        } else {
            day_list_item_summary_view.setText(Html.fromHtml("<b>"+myData.get(position).get("daysummary").toString()+"</b>"));
            day_list_item_summary_view.setGravity(Gravity.NO_GRAVITY);
            day_list_item_day_view.setTypeface(robotoFont);
            day_list_item_day_view.setText(Html.fromHtml("<b>"+myData.get(position).get("days").toString().toUpperCase()+"</b>&nbsp;&nbsp;"));
            day_list_item_temp_view.setTypeface(robotoFont);
            // A missing temperature key makes toString throw a NullPointerException, which leaves
            // the "--" placeholder in place. For example, max "72" with no min shows "72° / --°".
            String tempMin = "--";
            try {
                tempMin = myData.get(position).get("daytempmin").toString();
            } catch (NullPointerException e) {
                // do nothing
            }
            String tempMax = "--";
            try {
                tempMax = myData.get(position).get("daytempmax").toString();
            } catch (NullPointerException e) {
                // do nothing
            }
            day_list_item_temp_view.setText(Html.fromHtml("<b>" + tempMax + "&deg; / " + tempMin + "&deg;</b>"));
            day_list_item_icon_view.setTypeface(weatherFont);
            day_list_item_icon_view.setText(myData.get(position).get("dayicon"));
            day_list_summary_view.setVisibility(View.GONE);
            day_list_cardview.setVisibility(View.VISIBLE);
        }

        // The tag is set after binding so the click handler's lookup points at this position.
        view.setTag(position);

        return view;
    }
}
