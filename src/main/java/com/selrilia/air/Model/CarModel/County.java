/*
 * Picker row for the county level, holding an id, a display name and the owning city id.
 */
package com.selrilia.air.Model.CarModel;

public class County {
    public int id;
    public String name;
    public int city_id;
}
