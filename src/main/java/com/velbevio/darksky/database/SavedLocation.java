/*
 * A plain holder for one saved location; the coordinates and creation time are kept as strings,
 * and only the id can be read back.
 */
package com.velbevio.darksky.database;

/**
 * Holds one locations row, read by ArcusDataSource.cursorToLocation.
 */
public class SavedLocation {

    /**
     * Row id, set through setId and the only field with a getter.
     */
    private long id;
    private String name;
    private String latitude;
    private String longitude;
    /**
     * Stored exactly as the string passed to setCreatedDatetime.
     */
    private String created_datetime;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setCreatedDatetime(String created_datetime) {
        this.created_datetime = created_datetime;
    }
}
