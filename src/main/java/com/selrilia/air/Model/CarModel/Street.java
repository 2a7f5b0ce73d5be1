/*
 * Picker row for the street level, holding an id, a display name and the owning county id.
 */
package com.selrilia.air.Model.CarModel;

public class Street {
    public int id;
    public String name;
    public int county_id;
}
