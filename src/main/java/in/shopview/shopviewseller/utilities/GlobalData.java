package in.shopview.shopviewseller.utilities;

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
}
