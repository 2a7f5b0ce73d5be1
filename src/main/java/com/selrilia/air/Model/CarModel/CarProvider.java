/*
 * Serves the static CarTypeFragment.carTypes tree to an AddressProvider picker as three levels.
 * Top-level entries become provinces, their children become cities and their grandchildren become
 * counties, while the street level is always empty. Each provide method walks the tree from the
 * top and keeps the entries whose parent id equals the requested id. It converts ids with
 * Integer.valueOf and hands the list to the callback before returning. carTypes must already be
 * filled when any method is called.
 */
package com.selrilia.air.Model.CarModel;

import com.selrilia.air.widget.AddressProvider;
import com.selrilia.air.widget.CarTypeFragment;

import java.util.ArrayList;
import java.util.List;

public class CarProvider implements AddressProvider {

    @Override
    public void provideCitiesWith(int provinceId, AddressProvider.ResultCallback<City> callback) {
        List<City> cities = new ArrayList<>();
        for (int i= 0;i<CarTypeFragment.carTypes.size();i++){
            if (CarTypeFragment.carTypes.get(i).getChilds().size()>0){
                for (int j =0;j<CarTypeFragment.carTypes.get(i).getChilds().size();j++){
                    // The id test does not depend on j, so a matching top-level entry contributes
                    // every one of its children. For example, provinceId 5 against an entry with
                    // id 5 and children 51 and 52 yields two cities, both with province_id 5.
                    if (provinceId == Integer.valueOf(CarTypeFragment.carTypes.get(i).getId())){
                        City city = new City();
                        city.province_id = Integer.valueOf(CarTypeFragment.carTypes.get(i).getId());
                        // Children must be CarType; any other element type throws ClassCastException here.
                        city.id = Integer.valueOf(CarTypeFragment.carTypes.get(i).getChilds().get(j).getId());
                        city.name = CarTypeFragment.carTypes.get(i).getChilds().get(j).getBt_name();
                        cities.add(city);
                    }
                    }
                }
            }

        callback.onResult(cities);
    }

    @Override
    public void provideCountiesWith(int cityId, AddressProvider.ResultCallback<County> callback) {
        List<County> counties = new ArrayList<>();
        for (int i= 0;i<CarTypeFragment.carTypes.size();i++){
            if (CarTypeFragment.carTypes.get(i).getChilds().size()>0){
                for (int j =0;j<CarTypeFragment.carTypes.get(i).getChilds().size();j++){
                    if (CarTypeFragment.carTypes.get(i).getChilds().get(j).getChilds().size()>0){
                        for (int k =0;k<CarTypeFragment.carTypes.get(i).getChilds().get(j).getChilds().size();k++){
                            // The test matches the second-level entry, not the county, so all of
                            // that entry's children are returned. If two top-level entries hold a
                            // child with the same id, counties from both are merged in list order.
                            if (cityId == Integer.valueOf(CarTypeFragment.carTypes.get(i).getChilds().get(j).getId())){
                                County county = new County();
                                county.city_id = Integer.valueOf(CarTypeFragment.carTypes.get(i).getChilds().get(j).getId());
                                county.id = Integer.valueOf(CarTypeFragment.carTypes.get(i).getChilds().get(j).getChilds().get(k).getId());
                                county.name = CarTypeFragment.carTypes.get(i).getChilds().get(j).getChilds().get(k).getBt_name();
                                counties.add(county);
                            }
                        }
                    }

                }
            }
        }


        callback.onResult(new ArrayList<>(counties));
    }

    @Override
    public void provideProvinces(AddressProvider.ResultCallback<Province> callback) {
        List<Province> provinces = new ArrayList<>();
        // There is no filtering: every top-level entry becomes a province in list order, and an
        // empty carTypes yields an empty list.
        for (int i= 0;i<CarTypeFragment.carTypes.size();i++){
            Province province = new Province();
            province.id =Integer.valueOf(CarTypeFragment.carTypes.get(i).getId());
            province.name = CarTypeFragment.carTypes.get(i).getBt_name();
            provinces.add(province);
            
        }
        callback.onResult(provinces);
    }

    @Override
    public void provideStreetsWith(int countyId, AddressProvider.ResultCallback<Street> callback) {

        // The fourth level is always an empty list, whatever countyId is.
        List<Street> streets = new ArrayList<>();

        callback.onResult(new ArrayList<>(streets));

    }
}
