/*
 * Picks display unit labels for temperature, wind speed, pressure and distance from a units code:
 * "si", "uk" and "ca" are recognised, and anything else gets the F/mph/in/mi set.
 */
package com.velbevio.darksky.mapper;

public class UnitDisplayMapper {
    public String temperature;
    public String wind_speed;
    public String pressure;
    public String distance;

    public UnitDisplayMapper(String units) {
        if(units.equals(new String("si"))) {
            temperature = "C";
            wind_speed = "m/s";
            pressure = "hPa";
            distance = "km";

        }
        else if(units.equals(new String("uk"))) {
            temperature = "C";
            wind_speed = "mph";
            pressure= "hPa";
            distance = "mi";
        }
        else if(units.equals(new String("ca"))) {
            temperature = "C";
            wind_speed = "km/h";
            pressure= "hPa";
            distance = "km";
        }
        else {
            temperature = "F";
            wind_speed = "mph";
            pressure = "in";
            distance = "mi";
        }
    }
}
