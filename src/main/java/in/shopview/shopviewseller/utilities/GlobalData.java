package in.shopview.shopviewseller.utilities;

import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.models.BusinessType;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Static data handed from one screen to the next.
 */
public class GlobalData {

    // The rows FakeSpinnerActivity shows; the screen that starts it sets the list first.
    public static ArrayList<String> dataList = new ArrayList<>();

    // The cities with their areas, as last loaded by a shipping-area screen.
    public static JSONArray areasArray = new JSONArray();

    // The areas the seller has picked on a shipping-area screen, in the order picked.
    public static ArrayList<Area> selectedAreas = new ArrayList<>();

    // The business types last listed when adding a store (AddStoreTypeActivity), read by the next step.
    public static ArrayList<BusinessType> businessTypes = new ArrayList<>();
}
