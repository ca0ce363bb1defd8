/*
 * Shows one city's shipping areas in a two-column grid. onCreateView reads a city index from the
 * "id" argument and looks up that city's "area_list" object in the shared GlobalData.areasArray.
 * It fills the list the adapter was built with, and adds areas whose display_status is "Yes" to
 * the shared GlobalData.selectedAreas. Arguments must be set before the view is created.
 */
package in.shopview.shopviewseller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ShippingAreaAdapter;
import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.utilities.GlobalData;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityShippingAreaChooserFragment extends Fragment {
    private ShippingAreaAdapter shippingAreaAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Area> areas = new ArrayList<>();

    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.city_shipping_area_chooser_fragment_view, container, false);

        // find view by id
        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter is built with the fragment's own list, and later additions reach the grid
        // through notifyDataSetChanged.
        shippingAreaAdapter = new ShippingAreaAdapter(getActivity(), getContext(), areas);
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setAdapter(shippingAreaAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // getArguments() must be non-null. If the "id" key is missing, getInt returns 0 and the
        // first city is shown.
        int position = getArguments().getInt("id");
        // A recreated view reads the city again, so the last read's areas go first.
        areas.clear();
        setAreas(position);

        return view;
    }

    /**
     * An index outside the array gives a null city, and the call on it throws into the catch,
     * leaving the grid empty. A missing field in an entry stops the loop but keeps the areas
     * already added. An empty area_list makes names() return null, so nothing is added.
     */
    private void setAreas (int index){

        try {
            JSONObject area = GlobalData.areasArray.optJSONObject(index);
            JSONObject areaList= area.optJSONObject("area_list");

            // Area List in city is not null then load areas
            if(areaList != null) {
                for (int i = 0; i < areaList.names().length(); i++) {
                    // Entries are keyed objects, not an array, so each one is fetched by the name
                    // at position i.
                    JSONObject layer = areaList.getJSONObject(areaList.names().getString(i));

                    Area tempArea = new Area();
                    tempArea.setArea_id(layer.getString("area_id"));
                    tempArea.setArea_name(layer.getString("area_name"));
                    tempArea.setDisplay_status(layer.getString("display_status"));

                    areas.add(tempArea);
                    // mark displayed areas as selected if not already selected
                    if(!GlobalData.selectedAreas.contains(tempArea) && tempArea.getDisplay_status().equalsIgnoreCase("Yes"))
                        GlobalData.selectedAreas.add(tempArea);

                    // Notifying inside the loop refreshes the grid once per added area.
                    shippingAreaAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception error){
        }
    }

}
