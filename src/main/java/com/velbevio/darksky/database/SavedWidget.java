/*
 * Holds one row of the widgets table as filled by cursorToWidget in ArcusDataSource: the row id,
 * the widget id that getWidgetByWidgetId looks rows up by, the location id, the background,
 * opacity and text settings, and the data-rows string. Setters store values as given with no range
 * checks; rows copied over during a MySQLiteHelper upgrade carry an opacity of either 0 or 100,
 * set from the old theme id.
 */
package com.velbevio.darksky.database;

public class SavedWidget {

    private long id;
    private int widget_id;
    private int widget_location_id;
    private int widget_background_id;
    private int widget_opacity_int;
    private int widget_text_id;
    private String widget_data_rows;
    
    public long getId() {
        return id;
    }
    public int getWidgetBackgroundId() {
        return widget_background_id;
    }
    public String getWidgetDataRows() {
        return widget_data_rows;
    }
    public int getWidgetId() {
        return widget_id;
    }
    public int getWidgetLocationId() {
        return widget_location_id;
    }
    public int getWidgetOpacityInt() {
        return widget_opacity_int;
    }
    public int getWidgetTextId() {
        return widget_text_id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setWidgetBackgroundId(int widget_background_id) {
        this.widget_background_id = widget_background_id;
    }
    public void setWidgetDataRows(String widget_data_rows) {
        this.widget_data_rows = widget_data_rows;
    }
    public void setWidgetId(int widget_id) {
        this.widget_id = widget_id;
    }
    public void setWidgetLocationId(int widget_location_id) {
        this.widget_location_id = widget_location_id;
    }
    public void setWidgetOpacityInt(int widget_opacity_int) {
        this.widget_opacity_int = widget_opacity_int;
    }
    public void setWidgetTextId(int widget_text_id) {
        this.widget_text_id = widget_text_id;
    }
}
