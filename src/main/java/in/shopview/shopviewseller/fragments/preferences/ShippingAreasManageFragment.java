/*
 * Loads a store's delivery cities and their areas from the server, shows them grouped by city in a
 * list, and sends the chosen area ids back when the update button is pressed. The listing is
 * parsed in two passes: each city name is first recorded under its index in the response array,
 * then each recorded index is read back from that same array to build Area lists and DeliveryCity
 * rows for the adapter. The selection lives in GlobalData.selectedAreas, which the listing clears
 * and refills with the areas marked as displayed. The button checks that list against the limit
 * sent by the server and builds the upload body from it. Both requests dismiss a progress dialog
 * on either outcome and show a slow-network toast if nothing has arrived after five seconds.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.DeliveryCityAdapter;
import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.models.DeliveryCity;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShippingAreasManageFragment extends Fragment {

    /**
     * Request body built by setUploadObject and read by uploadShippingAreas, so it must be set
     * before the upload starts.
     */
    private JSONObject inputObject;
    private AppCompatButton update;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Maps each city's index in the response array to its name. A TreeMap makes addCities walk
     * cities in ascending index order, which is the server's order.
     */
    private SortedMap<Integer, String> cities_map = new TreeMap<>();
    /**
     * Area ids of the current selection, in selection order; rebuilt on each valid press of
     * update.
     */
    private JSONArray shippingAreas;
    /**
     * The same list object is handed to DeliveryCityAdapter, so adding a row here and notifying
     * the adapter is enough to show it.
     */
    private ArrayList<DeliveryCity> deliveryCities = new ArrayList<>();
    /**
     * Stays 3 until a listing supplies max_allow_area_limit. The last city that parses wins:
     * cities carrying "5" then "4" leave 4.
     */
    private int max_allow_area_limit = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shipping_areas_manage_fragment_view, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new DeliveryCityAdapter(getActivity(), getContext(), deliveryCities);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        update = (AppCompatButton) rootView.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection asks for at least one area. More than the limit (for example
                // 4 with a limit of 3) shows the limit message. From 1 up to the limit, the ids
                // are collected and uploaded.
                if (GlobalData.selectedAreas.size() > 0) {
                    if (GlobalData.selectedAreas.size() > max_allow_area_limit) {
                        Snackbar.make(update, "You are allowed to set only " + String.valueOf(max_allow_area_limit) + " locations to list your Store.", Snackbar.LENGTH_LONG).show();
                    } else {
                        // A fresh array on each press keeps ids from earlier presses out of the
                        // upload.
                        shippingAreas = new JSONArray();
                        for (int i = 0; i < GlobalData.selectedAreas.size(); i++) {
                            shippingAreas.put(GlobalData.selectedAreas.get(i).getArea_id());
                        }
                        setUploadObject();
                    }
                } else {
                    Snackbar.make(update, "Please select at least one delivery area.", Snackbar.LENGTH_LONG).show();
                }

            }
        });
        // The store id comes from shared preferences; if the key is missing, an empty string is
        // appended and the URL ends in a bare slash. A recreated view loads the list again, so the
        // last load's cities go first.
        deliveryCities.clear();
        getShippingAreaListing("https://console.storefront.example/sapi/v3/seller-detail/SHIPPING_AREA/" + getValueFromSharedPreferences("configuration_store_id"));
        return rootView;
    }

    /**
     * Sends a GET for the raw body and passes it to handleShippingAreaListing. A new Volley queue
     * is created for each call.
     */
    private void getShippingAreaListing(String url) {
        final MaterialDialog progressDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    handleShippingAreaListing(response);
                } catch (Exception e) {
                    GlobalMethods.showToast(getContext(), "Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // getString needs the fragment to be attached, so a reply that arrives after
                // detach is dropped here.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        queue.add(stringRequest);
        // The Handler runs on the thread that creates it, here the main thread. After 5000 ms it
        // only warns if no response has been delivered yet; the request itself keeps going.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stringRequest.hasHadResponseDelivered())
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
            }
        }, 5000);
    }

    /**
     * Expects status_message "success" with data.success as an array of city objects, each with
     * city_name, an optional max_allow_area_limit and an area_list object. "Shipping Area Not
     * Found" instead opens the contact dialog built from data.error.managerDetail, and any other
     * status does nothing. Any parse failure ends in a single error toast.
     */
    private void handleShippingAreaListing(String output) {
        try {
            JSONObject outputData = new JSONObject(output);
            if (outputData.optString("status_message").equalsIgnoreCase("success")) {
                final JSONArray modData = outputData.optJSONObject("data").optJSONArray("success");
                JSONObject obj;
                // The raw array is kept globally, and the old selection is cleared so that
                // addCities can rebuild it from this response alone.
                GlobalData.areasArray = modData;
                GlobalData.selectedAreas.clear();
                for (int i = 0; i < modData.length(); i++) {
                    obj = modData.getJSONObject(i);
                    // The inner try means a missing or non-numeric limit leaves the current value
                    // and still lets the city be recorded.
                    try {
                        max_allow_area_limit = Integer.parseInt(obj.getString("max_allow_area_limit"));

                    } catch (Exception ex) {
                    }
                    // The city is recorded by its array index so that addCities can find the same
                    // city object again with optJSONObject(key).
                    addCityTab(obj.getString("city_name"), i);
                }
                // This must come after the loop, because it reads the cities the loop put into
                // cities_map.
                addCities(modData);
            } else if (outputData.optString("status_message").equalsIgnoreCase("Shipping Area Not Found")) {
                // Each contact field is read from data.error.managerDetail; a missing string comes
                // back from optString as an empty string.
                showNoShippingAreaAvailableMessage(outputData.optJSONObject("data").optJSONObject("error").optString("error_msg"), outputData.optJSONObject("data").optJSONObject("error").optJSONObject("managerDetail").optString("name"), outputData.optJSONObject("data").optJSONObject("error").optJSONObject("managerDetail").optString("mobile"), outputData.optJSONObject("data").optJSONObject("error").optJSONObject("managerDetail").optString("email"));
            }
        } catch (Exception ex) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Modal message whose only button, QUIT, finishes the host activity and so leaves this screen.
     */
    private void showNoShippingAreaAvailableMessage(String title, String person, String mobile, String email) {
        new MaterialDialog.Builder(getContext())
                .title("Shipping Area Not Found")
                .content("No Shipping Area available, please contact " + person + " on " + mobile + " or email at " + email)
                .positiveText("QUIT")
                .show()
                .getBuilder()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getActivity().finish();
                    }
                });
    }

    /**
     * A repeated index overwrites the earlier name.
     */
    private void addCityTab(String cityName, int id) {
        cities_map.put(id, cityName);
    }

    /**
     * For each recorded city, reads area_list, an object whose values each hold area_id, area_name
     * and display_status, and turns it into Area objects. A city without area_list still gets a
     * row, with an empty area list. Areas whose display_status is "Yes" in any case start
     * selected, unless selectedAreas already holds an equal Area according to Area.equals.
     */
    private void addCities(JSONArray modData) {
        for (Map.Entry<Integer, String> entry : cities_map.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();
            try {
                JSONObject city_object, temp_obj;
                ArrayList<Area> temp = new ArrayList<>();
                city_object = modData.optJSONObject(key);
                temp_obj = city_object.optJSONObject("area_list");
                if (temp_obj != null) {
                    // An empty area_list has no names, so names() returns null. The resulting
                    // exception is swallowed by the catch below, and that city gets no row.
                    for (int j = 0; j < temp_obj.names().length(); j++) {
                        JSONObject entry_object = temp_obj.getJSONObject(temp_obj.names().getString(j));
                        Area area = new Area();
                        area.setArea_id(entry_object.getString("area_id"));
                        area.setArea_name(entry_object.getString("area_name"));
                        area.setDisplay_status(entry_object.getString("display_status"));
                        temp.add(area);
                        if (!GlobalData.selectedAreas.contains(area)) {
                            if (area.getDisplay_status().equalsIgnoreCase("Yes"))
                                GlobalData.selectedAreas.add(area);
                        }
                    }
                }
                DeliveryCity deliveryCity = new DeliveryCity(value, temp);
                deliveryCities.add(deliveryCity);
                // The adapter is notified after each city, so rows appear one at a time.
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds {"mod", "data_arr": {"store_id", "shipping_area": [ids]}} and then starts the upload.
     * A JSON error stops silently before any request is sent.
     */
    private void setUploadObject() {
        try {
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_STORE_SHIPPING_AREA");
            JSONObject data = new JSONObject();
            data.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            data.put("shipping_area", shippingAreas);
            inputObject.put("data_arr", data);
            uploadShippingAreas("https://console.storefront.example/sapi/v3/store-update-detail");
        } catch (Exception ignored) {
        }
    }

    /**
     * A JsonObjectRequest built with a body and no method is sent by Volley as a POST.
     */
    private void uploadShippingAreas(String url) {
        final MaterialDialog progressDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        final JsonObjectRequest req = new JsonObjectRequest(url, inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        // A 5000 ms timeout with zero retries means a timed-out save is not sent again. It matches
        // the five-second slow-network check below.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
        queue.add(req);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!req.hasHadResponseDelivered())
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
            }
        }, 5000);
    }

    /**
     * On success a snackbar is anchored on the update button. Any other status text is shown as it
     * is, and a missing status_message gives the generic error toast.
     */
    private void handleResponse(JSONObject response) {
        try {
            if (response.getString("status_message").equalsIgnoreCase("success")) {
                Snackbar.make(update, "Shipping areas updated successfully.", Snackbar.LENGTH_LONG).show();
            } else {
                GlobalMethods.showToast(getContext(), response.getString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Reads the default shared preferences and returns "" when the key is absent.
     */
    private String getValueFromSharedPreferences(String key) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, "");
    }
}
