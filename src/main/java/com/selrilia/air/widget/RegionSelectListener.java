/*
 * Callback through which a picker reports a chosen province, city, county and street;
 * CarTypeFragment implements it to open the device code dialog.
 */
package com.selrilia.air.widget;

import com.selrilia.air.Model.CarModel.City;
import com.selrilia.air.Model.CarModel.County;
import com.selrilia.air.Model.CarModel.ProvinceT;
import com.selrilia.air.Model.CarModel.Street;

public interface RegionSelectListener {
    void onRegionSelected(ProvinceT provinceType, City city,
                          County county, Street street);
}
