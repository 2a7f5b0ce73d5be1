/*
 * Builds a vertical layout with a path label over a list, and swaps the list's adapter at each
 * level so only one level shows at a time. The picked province, city and county are kept in fields
 * while the path text grows by " - name" per pick, and showProvinces clears both. setProvider
 * stores the provider and loads the first level at once.
 */
package com.selrilia.air.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.air.Model.CarModel.City;
import com.selrilia.air.Model.CarModel.County;
import com.selrilia.air.Model.CarModel.Province;
import com.selrilia.air.Model.CarModel.ProvinceT;
import com.selrilia.air.Model.CarModel.Street;
import com.selrilia.teldevio428.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cascading picker over the provider's four levels. Each pick asks the provider for the next
 * level; when a level comes back empty, or a street is picked, the choice goes to the listener
 * with the province handed on as a ProvinceT.
 */
public class CarPickerView {
    private final LinearLayout view;
    private final TextView path;
    private final ListView list;
    private AddressProvider provider;
    private RegionSelectListener listener;
    /**
     * Built from the picked Province's id and name, because the listener is handed a ProvinceT
     * rather than the Province itself.
     */
    private ProvinceT province;
    private City city;
    private County county;

    public CarPickerView(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(context);
        path.setPadding(24, 24, 24, 24);
        path.setTextColor(context.getColor(R.color.settings_text));
        // Tapping the path starts the choice again from the first level.
        path.setOnClickListener(v -> showProvinces());
        list = new ListView(context);
        view.addView(path);
        // Zero height with weight 1 lets the list fill the space left below the path.
        view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setProvider(AddressProvider provider) {
        this.provider = provider;
        showProvinces();
    }

    public void setRegionSelectListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    public android.view.View getView() {
        return view;
    }

    private void showProvinces() {
        province = null;
        city = null;
        county = null;
        path.setText("");
        // The province level goes straight to show, so an empty province list is shown as an empty
        // list rather than ending the choice.
        provider.provideProvinces(provinces -> show(provinces, item -> {
            Province p = (Province) item;
            province = new ProvinceT();
            province.setId(p.id);
            province.setName(p.name);
            path.setText(p.name);
            // If no cities come back, the choice ends with city, county and street all null.
            provider.provideCitiesWith(p.id, cities -> showOrFinish(cities, c -> pickCity((City) c)));
        }));
    }

    private void pickCity(City c) {
        city = c;
        path.append(" - " + c.name);
        // If no counties come back, the choice ends with the province and city set and county and
        // street null.
        provider.provideCountiesWith(c.id, counties -> showOrFinish(counties, item -> {
            county = (County) item;
            path.append(" - " + county.name);
            provider.provideStreetsWith(county.id, streets -> showOrFinish(streets, s -> finish((Street) s)));
        }));
    }

    /**
     * street is null when a level came back empty. The other arguments are whatever has been
     * picked so far, for example (province, city, null, null) when a city has no counties.
     */
    private void finish(Street street) {
        if (listener != null) {
            listener.onRegionSelected(province, city, county, street);
        }
    }

    private interface Pick {
        void onPick(Object item);
    }

    /** Shows the next level, or ends the choice when the provider has none. */
    private void showOrFinish(List<?> items, Pick pick) {
        // For example, a province with no cities reaches the listener as (province, null, null,
        // null), because showProvinces cleared city and county.
        if (!ListUtils.isNotEmpty(items)) {
            finish(null);
            return;
        }
        show(items, pick);
    }

    private void show(List<?> items, Pick pick) {
        list.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, names(items)) {
            // The rows stand on the dark settings background.
            @Override
            public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(getContext().getColor(R.color.settings_text));
                return row;
            }
        });
        // The click handler keeps this level's own list, so the clicked position maps back to the
        // item object shown at that row.
        list.setOnItemClickListener((parent, v, position, id) -> pick.onPick(items.get(position)));
    }

    /**
     * The type checks run in order, and anything that is not a Province, City or County is cast to
     * Street.
     */
    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Province) names.add(((Province) item).name);
            else if (item instanceof City) names.add(((City) item).name);
            else if (item instanceof County) names.add(((County) item).name);
            else names.add(((Street) item).name);
        }
        return names;
    }
}
