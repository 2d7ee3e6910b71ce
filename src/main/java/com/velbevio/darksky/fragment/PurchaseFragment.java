/*
 * Shows the in-app purchase screen. It applies a bold Roboto Thin face to the four buttons and
 * eight text views it finds, notes an existing pro key, and labels the ads, data and full-version
 * buttons from the default shared preferences. This fragment only reads the prices and bought
 * flags and never writes them, so the labels reflect whatever the preferences held when the view
 * was created.
 */
package com.velbevio.darksky.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;

public class PurchaseFragment extends Fragment {

    /**
     * Application context cast to ArcusApplication and set in onCreate. onCreateView uses it for
     * preferences and assets, and the fragment lifecycle runs onCreate first.
     */
    public ArcusApplication appContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ArcusApplication) getActivity().getApplicationContext();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.purchase_fragment, null, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // The font is loaded from the app assets each time the view is created. It is applied in
        // bold to all twelve views found below.
        Typeface roboto = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Thin.ttf");


        Button adsButton = (Button) rootView.findViewById(R.id.purchaseAdsButton);
        Button dataButton = (Button) rootView.findViewById(R.id.purchaseDataButton);
        Button fullButton = (Button) rootView.findViewById(R.id.purchaseFullButton);
        Button checkButton = (Button) rootView.findViewById(R.id.purchaseCheck);

        TextView header = (TextView) rootView.findViewById(R.id.purchaseHeader);
        TextView proHeader = (TextView) rootView.findViewById(R.id.purchaseProHeader);
        TextView adsHeader = (TextView) rootView.findViewById(R.id.purchaseAdsHeader);
        TextView dataHeader = (TextView) rootView.findViewById(R.id.purchaseDataHeader);
        TextView fullHeader = (TextView) rootView.findViewById(R.id.purchaseFullHeader);
        TextView adsText = (TextView) rootView.findViewById(R.id.purchaseAdsText);
        TextView dataText = (TextView) rootView.findViewById(R.id.purchaseDataText);
        TextView fullText = (TextView) rootView.findViewById(R.id.purchaseFullText);

        adsButton.setTypeface(roboto, Typeface.BOLD);
        dataButton.setTypeface(roboto, Typeface.BOLD);
        fullButton.setTypeface(roboto, Typeface.BOLD);
        checkButton.setTypeface(roboto, Typeface.BOLD);
        header.setTypeface(roboto, Typeface.BOLD);
        proHeader.setTypeface(roboto, Typeface.BOLD);
        adsHeader.setTypeface(roboto, Typeface.BOLD);
        dataHeader.setTypeface(roboto, Typeface.BOLD);
        fullHeader.setTypeface(roboto, Typeface.BOLD);
        adsText.setTypeface(roboto, Typeface.BOLD);
        dataText.setTypeface(roboto, Typeface.BOLD);
        fullText.setTypeface(roboto, Typeface.BOLD);

        // With a pro key the header explains that buying again is allowed. Without one the header
        // is set to GONE rather than invisible, so it takes no space in the layout.
        if (Functions.hasProKey(appContext)) {
            proHeader.setText("\nYou've purchased the pro-key for Arcus already!\nPaying twice may not be desirable, but wont be prohibited");
        } else {
            proHeader.setVisibility(View.GONE);
        }

        // All three products follow the same pattern: a true arcus_bought_* flag shows Purchased,
        // otherwise the stored iap_*_price string is appended to Buy. The price defaults to an
        // empty string, so before any price is saved the button reads just "Buy ". With
        // iap_ads_price set to 0.99 it reads "Buy 0.99".
        if (!preferences.getBoolean("arcus_bought_ads", false)) {
            String ads = preferences.getString("iap_ads_price", "");
            adsButton.setText("Buy " + ads);
        } else {
            adsButton.setText("Purchased");
        }

        if (!preferences.getBoolean("arcus_bought_data", false)) {
            String data = preferences.getString("iap_data_price", "");
            dataButton.setText("Buy " + data);
        } else {
            dataButton.setText("Purchased");
        }

        if (!preferences.getBoolean("arcus_bought_full", false)) {
            String full = preferences.getString("iap_full_price", "");
            fullButton.setText("Buy " + full);
        } else {
            fullButton.setText("Purchased");
        }

        return rootView;
    }


}
