/*
 * Maps weather icon names to a single-character string and to a drawable resource id, using two
 * lookup tables filled in the constructor. Any name missing from a table falls back to that
 * table's "default" entry. The fields imageIcon and uniChar hold the latest lookup and are
 * overwritten on each call.
 */
package com.velbevio.darksky.mapper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;

import java.util.HashMap;
import java.util.Map;

public class ClimaconMapper {

    Integer imageIcon;
    String uniChar;
    Map<String, String> climaconMap = new HashMap<>();
    Map<String, Integer> climaconImageMap;

    public ClimaconMapper() {
        climaconMap.put("default", "!");
        climaconMap.put("clear-day", "I");
        climaconMap.put("clear-night", "N");
        climaconMap.put("rain", "$");
        climaconMap.put("snow", "9");
        climaconMap.put("sleet", "0");
        climaconMap.put("wind", "B");
        climaconMap.put("fog", "<");
        // "cloudy" and "partly-cloudy-day" share the "default" character.
        climaconMap.put("cloudy", "!");
        climaconMap.put("partly-cloudy-day", "!");
        climaconMap.put("partly-cloudy-night", "#");
        climaconMap.put("hail", "5");
        climaconMap.put("tornado", "X");
        climaconMap.put("thunderstorm", "F");
        climaconMap.put("umbrella", "f");
        climaconMap.put("sunrise", "Q");
        climaconMap.put("sunset", "P");

        climaconImageMap = new HashMap<>();
        // An empty icon name maps to the logo, the same as "default".
        climaconImageMap.put("", R.drawable.logo);
        climaconImageMap.put("default", R.drawable.logo);
        climaconImageMap.put("clear-day", R.drawable.clear_day);
        climaconImageMap.put("clear-night", R.drawable.clear_night);
        climaconImageMap.put("rain", R.drawable.rain);
        climaconImageMap.put("snow", R.drawable.snow);
        climaconImageMap.put("sleet", R.drawable.snow);
        climaconImageMap.put("wind", R.drawable.wind);
        climaconImageMap.put("fog", R.drawable.fog);
        climaconImageMap.put("cloudy", R.drawable.cloudy);
        climaconImageMap.put("partly-cloudy-day", R.drawable.partly_cloudy_day);
        climaconImageMap.put("partly-cloudy-night", R.drawable.partly_cloudy_night);
        climaconImageMap.put("hail", R.drawable.hail);
        climaconImageMap.put("tornado", R.drawable.tornado);
        climaconImageMap.put("thunderstorm", R.drawable.thunderstorm);
        climaconImageMap.put("umbrella", R.drawable.umbrella);
        climaconImageMap.put("sunrise", R.drawable.sunrise2);
        climaconImageMap.put("sunset", R.drawable.sunset);
    }

    /**
     * An unknown name, or null, makes HashMap.get return null, so the default logo id is used. For
     * example, "haze" returns R.drawable.logo.
     */
    public int getClimaconImage(String icon) {
        imageIcon = climaconImageMap.get(icon);
        if(imageIcon == null)
            imageIcon = climaconImageMap.get("default");
        return imageIcon;
    }

    public Drawable getClimaconImageDrawable(Context context, String icon, boolean invert) {
        int imageIcon = getClimaconImage(icon);
        // Resolves the id from getClimaconImage, so unknown names also produce the logo drawable.
        Drawable drawable = context.getResources().getDrawable(imageIcon);
        if (invert)
            drawable = Functions.invertDrawable(drawable);
        return drawable;
    }

    /**
     * For example, "hail" gives "5" and an unlisted name gives the default "!".
     */
    public String getClimaconUnicodeChar(String icon) {
        uniChar = climaconMap.get(icon);
        if(uniChar == null)
            uniChar = climaconMap.get("default");
        return uniChar;
    }
}
