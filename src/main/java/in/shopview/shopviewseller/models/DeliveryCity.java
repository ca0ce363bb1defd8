package in.shopview.shopviewseller.models;

import java.util.ArrayList;

/**
 * A city the store can deliver in, with its areas.
 */
public class DeliveryCity {

    private String city_name;
    private ArrayList<Area> areas;

    /**
     * The given list is kept by reference, not copied, so later changes to it show through
     * getAreas.
     */
    public DeliveryCity(String city_name, ArrayList<Area> areas) {
        this.city_name = city_name;
        this.areas = areas;
    }

    public String getCity_name() {
        return city_name;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }
}
