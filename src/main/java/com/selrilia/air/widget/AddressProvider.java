/*
 * Each level is looked up by the id of the item picked one level above it: provinces need no id,
 * cities take a province id, counties a city id and streets a county id.
 */
package com.selrilia.air.widget;

import com.selrilia.air.Model.CarModel.City;
import com.selrilia.air.Model.CarModel.County;
import com.selrilia.air.Model.CarModel.Province;
import com.selrilia.air.Model.CarModel.Street;

import java.util.List;

/**
 * Supplies CarPickerView with its four levels; each level answers through its callback.
 */
public interface AddressProvider {
    void provideProvinces(ResultCallback<Province> callback);

    void provideCitiesWith(int provinceId, ResultCallback<City> callback);

    void provideCountiesWith(int cityId, ResultCallback<County> callback);

    void provideStreetsWith(int countyId, ResultCallback<Street> callback);

    interface ResultCallback<T> {
        /**
         * Below the province level, CarPickerView ends the choice when the list it gets here is
         * empty.
         */
        void onResult(List<T> data);
    }
}
