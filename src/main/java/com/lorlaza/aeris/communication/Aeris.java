/*
 * Holds the host and path templates used to assemble API and map tile addresses, plus helpers that
 * put a server number into a tile host template. The format strings are filled elsewhere with
 * String.format, so the order and types of their placeholders are part of their contract.
 */
package com.lorlaza.aeris.communication;

import java.util.Locale;

public class Aeris {

    public final static String ANIMATION_TILE_FORMAT =
            "%s_%s/%s/%dx%d/%f/%f/%f/%f/%d.png?";

    public final static String BASE_URL = "http://api.aerisapi.com/";
    public final static String BASETILE_URL = "http://tile.aerisapi.com/";
    private static final String BASETILE_URL_W_SERVER = "http://tile%d.aerisapi.com/"; // %d to format server #
    @Deprecated
    private static String HAM_URL_W_SERVER = "http://tile%d.lorlaza.net/"; // %d to format server #
    public final static String BASE_SECURE_URL = "https://api.aerisapi.com/";
    public final static String DEV_TILE_SERVER = "http://tiledev.aerisapi.com/";

    public final static String FULLTILE_FORMAT = "%s_%s/%s/%d/%d/%d/%d/%d/%d.png";

    public final static String TILE_FORMAT = "%s_%s/%s/%d/%d/%d/%d.png";
    public final static String TIME_FORMAT = "%s_%s/%s.json";
    public static final String PLACES_CLOSEST = "places/closest?";

    /**
     * x,y,z,date,.png
     */
    public static final String OLD_TILE_FORMAT = "tiles/archive/%s/%s/z%d/x%d/y%d/%s.png";

    /**
     * Formats with Locale.ENGLISH so the server number is written in ASCII digits whatever the
     * device locale. For example, server 3 puts 3 right after the word tile in the host name.
     */
    public static String getBaseWithServer(int server){
        return String.format(Locale.ENGLISH, BASETILE_URL_W_SERVER, server);
    }

    @Deprecated
    public static String getHAMBaseWithServer(int server){
        return String.format(Locale.ENGLISH, HAM_URL_W_SERVER, server);
    }

}
