/*
 * Picker row for the city level, holding an id, a display name and the owning province id.
 */
package com.selrilia.air.Model.CarModel;

public class City {
    public int id;
    public String name;
    public int province_id;
}
