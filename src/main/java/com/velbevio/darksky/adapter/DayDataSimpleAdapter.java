/*
 * Binds each day row from a list of Spanned maps into R.layout.day_list_item. It shows the day
 * text in Roboto Light and, when present, a summary and a weather glyph drawn with the Climacons
 * font. The adapter keeps its own reference to the data list and overrides getView entirely, so
 * the from and to mapping passed to SimpleAdapter does not drive these rows.
 */
package com.velbevio.darksky.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velbevio.darksky.R;

import java.util.List;
import java.util.Map;

public class DayDataSimpleAdapter extends SimpleAdapter {
    public DayDataSimpleAdapter(Context context, 
        List<Map<String, Spanned>> data,
        int resource, String[] from, int[] to)
    {
       super(context, data, resource, from, to);
       myContext = context;
       myData = data;
    }

      /**
       * Local context 
       */
      Context myContext;
      private List<Map<String, Spanned>> myData;

      @Override
      public View getView(int position, View view, ViewGroup parent)
      {
         // Both typefaces are loaded from assets again on every getView call.
         Typeface tf_c =Typeface.createFromAsset(myContext.getAssets(),"fonts/Climacons.ttf");
         Typeface tf_robo =Typeface.createFromAsset(myContext.getAssets(),"fonts/Roboto-Light.ttf");
 
         View v = view;
         // A recycled row view is reused, and only a null view triggers inflation.
         if (v == null) {
            LayoutInflater vi = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.day_list_item, null);
         }
         TextView dlitv = (TextView)v.findViewById(R.id.day_list_item_text_view);
         dlitv.setTypeface(tf_robo);
         dlitv.setText(myData.get(position).get("daydata"));
         TextView dlisv = (TextView)v.findViewById(R.id.day_list_item_summary_view);
         TextView dliiv = (TextView)v.findViewById(R.id.day_list_item_icon_view);
         // A row whose "daysummary" text equals the literal "summary" hides both the summary and
         // icon views. Visibility is set in both branches because a recycled view keeps whatever
         // state the previous row left on it.
         if (myData.get(position).get("daysummary").toString().equals(new String("summary"))) {
          dlisv.setVisibility(View.GONE);
         	dliiv.setVisibility(View.GONE);
         } else {
         	dlisv.setVisibility(View.VISIBLE);
         	dliiv.setVisibility(View.VISIBLE);
         	dlisv.setTypeface(tf_robo);
            dlisv.setText(myData.get(position).get("daysummary"));
            dliiv.setTypeface(tf_c);
      		dliiv.setText(myData.get(position).get("dayicon"));
         }

         return v;
      }
}
