/*
 * Turns point, polygon and tile choices into calls on one AerisPermissionsBuilder and returns this
 * so the calls can be chained. The choices add up, and build hands back whatever the wrapped
 * builder has collected.
 */
package com.lorlaza.aeris.maps;

import com.lorlaza.aeris.model.AerisPermissions;
import com.lorlaza.aeris.model.AerisPermissionsBuilder;
import com.lorlaza.aeris.tiles.AerisPointData;
import com.lorlaza.aeris.tiles.AerisPolygonData;

public class MapOptionsActivityBuilder {
    private AerisPermissionsBuilder builder;

    public MapOptionsActivityBuilder() {
        builder = new AerisPermissionsBuilder();
    }

    public AerisPermissions build() { return builder.build(); }

    /**
     * Turns on the same five point layers that withPoints can select one at a time.
     */
    public MapOptionsActivityBuilder withAllPoints() {
        builder.withFires()
            .withLightning()
            .withStormcells()
            .withStormreports()
            .withEarthquakes();
        return this;
    }

    public MapOptionsActivityBuilder withAllPolygons() {
        builder.withAdvisories();
        return this;
    }

    public MapOptionsActivityBuilder withAllTiles() {
        // Passes true for all five interactive flags.
        builder.withInteractive(true, true, true, true, true);
        return this;
    }

    public MapOptionsActivityBuilder withPoints(AerisPointData... options) {
        for (AerisPointData option : options) {
            // There is no default branch, so an enum value not listed here adds nothing. A value
            // that appears twice calls the same builder method twice.
            switch (option) {
                case FIRE: builder.withFires(); break;
                case LIGHTNING_STRIKES: builder.withLightning(); break;
                case STORM_CELLS: builder.withStormcells(); break;
                case STORM_REPORTS: builder.withStormreports(); break;
                case EARTHQUAKES: builder.withEarthquakes(); break;
            }
        }
        return this;
    }

    public MapOptionsActivityBuilder withPolygons(AerisPolygonData... options) {
        for (AerisPolygonData option : options) {
            // Only WARNINGS has an effect and enables advisories; any other polygon value is
            // skipped.
            if (option == AerisPolygonData.WARNINGS) builder.withAdvisories();
        }
        return this;
    }

    public MapOptionsActivityBuilder withTiles(boolean radar, boolean sat, boolean windAqi, boolean numbers) {
        // The four arguments fill flag positions one, two, three and five, and the fourth flag is
        // always true. For example, withTiles(true, false, false, true) becomes
        // withInteractive(true, false, false, true, true).
        builder.withInteractive(radar, sat, windAqi, true, numbers);
        return this;
    }
}
