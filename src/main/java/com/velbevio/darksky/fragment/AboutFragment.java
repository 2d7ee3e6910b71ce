/*
 * Builds the app's About screen: it inflates a layout, fills five text views with HTML-formatted,
 * thin-font text, and lets the contact email line open a mail chooser. onCreate must run before
 * onCreateView, because both the view-building code and sendEmail read the application context
 * stored in mContext. The version shown in the heading and the version in the email subject are
 * each read from the package manager when needed, and any lookup failure leaves the version as an
 * empty string.
 */
package com.velbevio.darksky.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;

public class AboutFragment extends Fragment {

    /**
     * Application context set in onCreate and used later for assets and the package manager, so it
     * does not hold a reference to the activity.
     */
    public Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout parameters declared on the layout's root are not
        // applied until the fragment's container attaches the view.
        View v = inflater.inflate(R.layout.about_fragment, null, false);

        String version = "";
        // The font is loaded from assets on every view creation and shared by all five text views
        // below.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Thin.ttf");

        PackageManager manager = mContext.getPackageManager();
        // The package name is fixed here rather than taken from the context; if it is not
        // installed, the heading reads "v" with nothing after it.
        try {
            PackageInfo info = manager.getPackageInfo(
                    "com.velbevio.darksky", 0);
            version = info.versionName;
        } catch (NameNotFoundException e) {

        }

        TextView textView1 = (TextView) v.findViewById(R.id.about);
        textView1.setTypeface(font);
        textView1.setTextSize(20);
        textView1.setText(Html.fromHtml("<b>Arcus v" + version
                + "<br/>Developed By Alex Sample</b>"));

        TextView textView2 = (TextView) v.findViewById(R.id.contact);
        textView2.setTypeface(font);
        textView2.setTextSize(18);
        // LinkMovementMethod is what makes the anchor tags inside the HTML respond to taps;
        // without it the links render but do nothing.
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        textView2
                .setText(Html
                        .fromHtml("<b><br/>For questions, support and suggestions:<br/><br/>Tweet me!<br/><a href=\"https://www.twitter.com/example_dev\">@example_dev</a> / <a href=\"https://www.twitter.com/example_app\">@example_app</a></b>"));

        // The email line gets no movement method, so its anchor is not followed; taps on the whole
        // view go to the click listener below.
        TextView textView3 = (TextView) v.findViewById(R.id.email);
        textView3.setTypeface(font);
        textView3.setTextSize(18);
        textView3
                .setText(Html
                        .fromHtml("<b><br/>or email<br/><a href=\"#\">support@skyapp.example</a></b>"));

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        TextView textView4 = (TextView) v.findViewById(R.id.website);
        textView4.setTypeface(font);
        textView4.setTextSize(16);
        textView4.setMovementMethod(LinkMovementMethod.getInstance());
        textView4
                .setText(Html
                        .fromHtml("<b><br/>Visit <a href=\"http://www.skyapp.example\">SkyApp.example</a> for more details and to further support development<br/></b>"));

        TextView textView5 = (TextView) v.findViewById(R.id.credits);
        textView5.setTypeface(font);
        textView5.setTextSize(14);
        textView5.setMovementMethod(LinkMovementMethod.getInstance());
        textView5
                .setText(Html
                        .fromHtml("<b><br/>Weather API powered by <a href=\"http://forecast.io\">Forecast.io</a><br/>Launcher Icons/Graphics provided by <a href=\"http://iconartist.example\">Icon Artist</a><br/>Weather Icons/Font by <a href=\"http://icondesigner.example/climacons/\">Climacons</a><br/></b>"));

        return v;
    }

    /**
     * Opens a chooser for a prefilled support email: recipient from a string resource, subject
     * built from app name and version, body from Functions.buildEmailText.
     */
    private void sendEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 MIME type limits the chooser to apps that handle email messages.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.email_address)});

        String appName = getString(R.string.app_name);
        String versionName = "";
        try {
            // Unlike the heading, this looks up the running package's own name, so the subject
            // matches whatever package is installed; on failure the subject ends with the app name
            // and a trailing space.
            versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
        }

        String subject = appName + " " + versionName;
        email.putExtra(Intent.EXTRA_SUBJECT, subject);

        email.putExtra(Intent.EXTRA_TEXT,
                Functions.buildEmailText(getActivity().getApplicationContext()));

        // Wrapping the intent in a chooser shows the app picker on every send instead of reusing a
        // default handler.
        startActivity(Intent.createChooser(email, "Send Mail"));
    }

}
