/*
 * Picker row for the top level, holding only an id and a display name.
 */
package com.selrilia.air.Model.CarModel;

/**
 * 地址选择数据
 */
public class Province {
    public int id;
    public String name;
}
