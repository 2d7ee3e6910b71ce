/*
 * Shows the settings screen for the extended home-screen widget and fills it in from the hosting
 * ExtendedWidgetSettingsActivity. onCreate takes the activity, its widget id and the application
 * context; onCreateView checks the boxes for each saved data row, picks the background and text
 * colour options, sets the opacity bar, and switches to edit mode when a saved widget id is valid.
 * Pressing the button hands the current view and the update flag to the activity's createWidget.
 */
package com.velbevio.darksky.fragment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.ExtendedWidgetSettingsActivity;

public class ExtendedWidgetSettingsFragment extends Fragment {

	/**
	 * The hosting activity, cast in onCreate; it supplies the widget id and all the saved settings
	 * read in onCreateView.
	 */
	public ExtendedWidgetSettingsActivity activity;
	public int widgetId;
	public boolean mUpdate;
	public Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be hosted by ExtendedWidgetSettingsActivity, or this cast throws.
		activity = (ExtendedWidgetSettingsActivity) getActivity();
		widgetId = activity.mAppWidgetId;
		appContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_extended_options, null,
				false);
		Button button = (Button) view
				.findViewById(R.id.create_extended_widget);
		RadioGroup backgroundGroup = (RadioGroup) view
				.findViewById(R.id.background_group);
		RadioGroup textGroup = (RadioGroup) view
				.findViewById(R.id.text_group);
		SeekBar opacityBar = (SeekBar) view
				.findViewById(R.id.SeekBarId);

		// Clears the three boxes that only saved rows should turn on; the location and update-time
		// boxes are handled by the flags below.
		uncheckAllCheckboxes(view);

        Boolean needsToCheckLocation = false;
        Boolean needsToCheckUpdate = false;

		// Saved rows are matched by exact string, one checkbox per known token, and unknown tokens
		// are ignored; for example rows {"current","forecast"} check only those two boxes and turn
		// off the location and update-time boxes.
		if (activity.mExistingAppWidgetDataRows != null) {
			for (int i = 0; i<activity.mExistingAppWidgetDataRows.length; i++) {
				if (activity.mExistingAppWidgetDataRows[i].equals("locationtext")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_location_text)).setChecked(true);
					needsToCheckLocation = true;
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("updatetime")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_update_time)).setChecked(true);
					needsToCheckUpdate = true;
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("current")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_current)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("alerts")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_alerts)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("detail")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_detail)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("forecast")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_forecast)).setChecked(true);
				}				
				if (activity.mExistingAppWidgetDataRows[i].equals("next60precipgraph")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_next60_precip_graph)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("next6graph")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_next6_graph)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("next48combinedgraph")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_next48_combined_graph)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("next48tempgraph")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_next48_temp_graph)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("next48windgraph")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_next48_wind_graph)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("next48precipgraph")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_next48_precip_graph)).setChecked(true);
				}
				if (activity.mExistingAppWidgetDataRows[i].equals("next7graph")) {
					((CheckBox) view
							.findViewById(R.id.checkbox_widget_next7_graph)).setChecked(true);
				}
			}
		}
        else {
            // With no saved rows, this is a new widget, so the location and update-time boxes keep
            // their layout defaults.
            needsToCheckLocation = true;
            needsToCheckUpdate = true;
        }

        // For an existing widget, location and update time are turned off unless their tokens
        // appeared in the saved rows.
        if (!needsToCheckLocation) {
            ((CheckBox) view
                    .findViewById(R.id.checkbox_widget_location_text)).setChecked(false);
        }
        if (!needsToCheckUpdate) {
            ((CheckBox) view
                    .findViewById(R.id.checkbox_widget_update_time)).setChecked(false);
        }

        System.out.println("EWS " + activity.mExistingAppWidgetBackgroundId);
        System.out.println("EWS " + activity.mExistingAppWidgetTextId);
		// Only id 1 selects the dark background; every other value, including 0 for a new widget,
		// selects light.
		switch (activity.mExistingAppWidgetBackgroundId) {
			case 1:
				backgroundGroup.check(R.id.radio_dark_background);
				break;
			default:
				backgroundGroup.check(R.id.radio_light_background);
				break;
		}
		
		// The text colour follows the same rule: 1 picks dark text, anything else picks light
		// text.
		switch (activity.mExistingAppWidgetTextId) {
			case 1:
				textGroup.check(R.id.radio_dark_text);
				break;
			default:
				textGroup.check(R.id.radio_light_text);
				break;
		}
			
		// The opacity bar's initial position comes from the saved opacity value.
		opacityBar.setProgress(activity.mExistingAppWidgetOpacityInt);

        mUpdate = false;

		// A valid existing id puts the screen in edit mode: the button is relabelled, the saved id
		// replaces the one from onCreate, and createWidget is told to update rather than create.
		if (activity.mExistingAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			button.setText("Save Widget");
			widgetId = activity.mExistingAppWidgetId;
            mUpdate = true;
		}

		
		((SeekBar) view.findViewById(R.id.SeekBarId))
        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {   

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }   

            // Integer division drops the remainder before rounding, so 47 becomes 4 and then 40; a
            // value already on a step maps to itself, so the nested setProgress settles.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snap the opacity to steps of ten
                seekBar.setProgress(Math.round(progress/10)*10);
            }
        });

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createWidget(v);
			}
		});

		return view;
	}

	public void createWidget(View v) {
		// Passes the hosting activity and application context explicitly, together with the chosen
		// widget id, the clicked view and the update flag, to the activity class's createWidget.
		ExtendedWidgetSettingsActivity call = new ExtendedWidgetSettingsActivity();
		call.createWidget(activity, appContext, widgetId, v, mUpdate);
	}

	/**
	 * Only the current, detail and forecast boxes are cleared here; the other boxes keep their
	 * layout defaults unless a saved row checks them.
	 */
	public void uncheckAllCheckboxes(View v) {
		((CheckBox) v.findViewById(R.id.checkbox_widget_current)).setChecked(false);
		((CheckBox) v.findViewById(R.id.checkbox_widget_detail)).setChecked(false);
		((CheckBox) v.findViewById(R.id.checkbox_widget_forecast))
				.setChecked(false);
	}
}
