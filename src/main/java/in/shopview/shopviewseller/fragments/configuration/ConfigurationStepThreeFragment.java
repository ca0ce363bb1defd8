/*
 * Runs one step of a store-setup wizard that lets a seller choose the delivery areas for their
 * store. When its view is built it reports the previous wizard step as done, then downloads the
 * store's shipping areas, keys each city by its index in the reply, builds one DeliveryCity per
 * city and pre-selects every area marked for display in the shared GlobalData.selectedAreas list.
 * Pressing Next checks that list against the per-store limit, turns it into an array of area ids
 * and posts it. A success reply moves the host activity's tabs forward, or shows a closing dialog
 * on the last tab. The ids must be collected before the request body is built, and the request
 * body before it is sent.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.DeliveryCityAdapter;
import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.models.DeliveryCity;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationStepThreeFragment extends Fragment {

    private AppCompatActivity appCompatActivity;

    private RecyclerView recyclerView;
    /**
     * Backs the list with deliveryCities; it has to be told about changes through
     * notifyDataSetChanged after that list is refilled.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private AppCompatButton next, previous;
    private TabLayout tabLayout;

    /**
     * Maps a city's index in the downloaded array to its name; the TreeMap keeps the keys
     * ascending, so keys 0, 1, 2 come back in reply order.
     */
    private SortedMap<Integer, String> cities_map = new TreeMap<>();

    /**
     * Starts at 3 and is overwritten by each city's value while loading, so the last value that
     * parses wins.
     */
    private int max_allow_area_limit = 3;

    private BoldTextView step_type;
    private String no_of_steps,step_number,step_name,total_steps;

    /**
     * This same list instance is handed to the adapter, so it is cleared and refilled rather than
     * reassigned.
     */
    private ArrayList<DeliveryCity> deliveryCities = new ArrayList<>();
    /**
     * Rebuilt on each valid Next press from the selected area ids and read by setUploadObject.
     */
    private JSONArray shippingAreas;

    /**
     * inputObject holds the body of the shipping-area upload between setUploadObject and
     * uploadShippingAreas.
     */
    private JSONObject inputObject, stepsObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.configuration_step_three_fragment_view, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new DeliveryCityAdapter(getActivity(), getContext(), deliveryCities);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Marks step "2" as completed on the server each time the view is built, without waiting
        // for or checking the reply.
        setStepNumberCompleted("2");

        next = (AppCompatButton) view.findViewById(R.id.next);
        previous = (AppCompatButton) view.findViewById(R.id.previous);
        // The tabs belong to the host activity, so this fragment moves through the wizard by
        // selecting its tabs.
        tabLayout = getActivity().findViewById(R.id.tabs);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a limit of 3, zero selected or 4 selected each show a message; 1 to 3
                // selected go on to the upload.
                if (GlobalData.selectedAreas.size() > 0) {
                    if (GlobalData.selectedAreas.size() > max_allow_area_limit) {
                        Snackbar.make(next, "You are allowed to set only " + String.valueOf(max_allow_area_limit) + " locations to list your Store.", Snackbar.LENGTH_LONG).show();
                    } else {
                        shippingAreas = new JSONArray();

                        // Ids go into the array in the same order as the shared selection list.
                        for (int i = 0; i < GlobalData.selectedAreas.size(); i++) {
                            shippingAreas.put(GlobalData.selectedAreas.get(i).getArea_id());
                        }

                        setUploadObject();
                    }
                } else {
                    Snackbar.make(next, "Please select at least one delivery area.", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        previous.setVisibility(View.VISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On the first tab the index is -1, getTabAt returns null and the exception is
                    // swallowed, so nothing happens.
                    tabLayout.getTabAt(tabLayout.getSelectedTabPosition() - 1).select();
                } catch (Exception e) {

                }
            }
        });

        // Expects arguments carrying these keys; a missing key leaves the field null.
        Bundle bundle = getArguments();
        step_number = bundle.getString("step_number");
        step_name = bundle.getString("step_name");
        total_steps = bundle.getString("total_steps");

        // The store id comes from default shared preferences, where an earlier step is expected to
        // have stored it.
        getShippingAreaListing("https://console.storeapi.example/sapi/v3/seller-detail/SHIPPING_AREA/" + getValueFromSharedPreferences("configuration_store_id"));

        return view;
    }

    private void addNextFragment() {
        try {
            // With 4 tabs and tab 3 selected, 3 + 1 equals 4, so this is the last step and the
            // success dialog appears instead of a next tab.
            if (tabLayout.getTabCount() == tabLayout.getSelectedTabPosition() + 1) {
                showSuccessDialog();
            } else {
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1).select();
            }
        } catch (Exception e) {

        }
    }

    private void getShippingAreaListing(String api_url) {
        // The progress dialog opens before the request and is dismissed in both the success and
        // error callbacks.
        final MaterialDialog progressDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            handleShippingAreaListing(response);
                        } catch (Exception e) {
                            GlobalMethods.showToast(getContext(), "Error occurred");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        // getString needs the fragment to be attached, so a reply that arrives
                        // after it is detached is dropped.
                        if (!isAdded()) return;
                        GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                    }
                });

        requestQueue.add(stringRequest);

        // After 5 seconds a warning is shown if no reply has been delivered yet; the request keeps
        // running and is not cancelled.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stringRequest.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000);

    }

    private void handleShippingAreaListing(String response) {
        try {
            JSONObject jsonObjectResult = new JSONObject(response);

            // A "success" status carries the cities in data.success; any status other than the two
            // checked here does nothing.
            if (jsonObjectResult.optString("status_message").equalsIgnoreCase("success")) {
                JSONArray dataArray = jsonObjectResult.optJSONObject("data").optJSONArray("success");
                // The raw array is kept in GlobalData, and the selection is cleared so it is
                // rebuilt from each area's display_status.
                GlobalData.areasArray = dataArray;
                GlobalData.selectedAreas.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject cityObject = dataArray.getJSONObject(i);

                    try{
                        // A city without a parsable limit keeps the previous value; with limits
                        // "2" then "5" the final limit is 5.
                        max_allow_area_limit = Integer.parseInt(cityObject.getString("max_allow_area_limit"));
                    }catch (Exception e){

                    }

                    // The index lets addCities find this city's object again in dataArray.
                    addCityTab(cityObject.getString("city_name"), i);
                }

                addCities(dataArray);
            } else if (jsonObjectResult.optString("status_message").equalsIgnoreCase("Shipping Area Not Found")) {
                // The dialog text shows the manager's name, mobile and email from
                // data.error.managerDetail.
                showNoShippingAreaAvailableMessage(jsonObjectResult.optJSONObject("data").optJSONObject("error").optString("error_msg"),
                        jsonObjectResult.optJSONObject("data").optJSONObject("error").optJSONObject("managerDetail").optString("name"),
                        jsonObjectResult.optJSONObject("data").optJSONObject("error").optJSONObject("managerDetail").optString("mobile"),
                        jsonObjectResult.optJSONObject("data").optJSONObject("error").optJSONObject("managerDetail").optString("email"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    private void showNoShippingAreaAvailableMessage(String message, String name, String mobile, String email) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .title("Shipping Area Not Found")
                .content("No Shipping Area available, please contact " + name + " on " + mobile + " or email at " + email)
                .positiveText("QUIT");

        // The positive-button callback is attached to the dialog's builder after it is shown;
        // pressing QUIT closes the host activity.
        MaterialDialog dialog = builder.show();
        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                getActivity().finish();
            }
        });
    }

    private void addCityTab(String tab_name, int position) {
        // Reusing a position replaces the name stored for it.
        cities_map.put(position, tab_name);
    }

    private void addCities(JSONArray dataArray) {
        Iterator i = cities_map.entrySet().iterator();
        // A second load (a rebuilt view) replaces the cities shown before.
        deliveryCities.clear();

        // Entries come out in ascending position order, so the cities appear as the server listed
        // them.
        while (i.hasNext()) {
            Map.Entry pair = (Map.Entry) i.next();
            int position = (int) pair.getKey();
            String name = (String) pair.getValue();

            try {

                ArrayList<Area> areas = new ArrayList<>();
                // area_list is an object keyed by names; for an empty object names() returns null,
                // the exception is caught below and that city is left out.
                JSONObject areaList = dataArray.optJSONObject(position).optJSONObject("area_list");

                if (areaList != null) {
                    for (int i1 = 0; i1 < areaList.names().length(); i1++) {
                        JSONObject innerObj = areaList.getJSONObject(areaList.names().getString(i1));

                        final Area area = new Area();

                        area.setArea_id(innerObj.getString("area_id"));
                        area.setArea_name(innerObj.getString("area_name"));
                        area.setDisplay_status(innerObj.getString("display_status"));

                        areas.add(area);

                        // Only areas not yet in the shared selection and whose display_status is
                        // "Yes" (case ignored) are pre-selected.
                        if (!GlobalData.selectedAreas.contains(area)) {
                            if (area.getDisplay_status().equalsIgnoreCase("Yes")) {
                                GlobalData.selectedAreas.add(area);
                            }
                        }
                    }
                }

                DeliveryCity deliveryCity = new DeliveryCity(name, areas);
                deliveryCities.add(deliveryCity);

                // The adapter is refreshed after each city, so cities appear one by one.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    private void setUploadObject() {
        try {
            inputObject = new JSONObject();

            // The mod value tells the endpoint which update to perform, and data_arr carries its
            // arguments.
            inputObject.put("mod", "UPDATE_STORE_SHIPPING_AREA");

            JSONObject data = new JSONObject();

            data.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            data.put("shipping_area", shippingAreas);

            inputObject.put("data_arr", data);

            uploadShippingAreas("https://console.storeapi.example/sapi/v3/store-update-detail");
        } catch (Exception e) {

        }
    }

    private void uploadShippingAreas(String api_url) {
        final MaterialDialog progressDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });

        // A 5-second timeout with no retries, so a failure is reported after a single attempt, at
        // about the moment the slow-network warning is due.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0.0f));

        requestQueue.add(jsonObjectRequest);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!jsonObjectRequest.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000);
    }

    private void handleResponse(JSONObject outputObject) {
        try {
            // A missing status_message makes getString throw, which ends in the generic error
            // toast; any other status text is shown to the user as it is.
            if (outputObject.getString("status_message").equalsIgnoreCase("success")) {
                addNextFragment();
            } else {
                GlobalMethods.showToast(getContext(), outputObject.getString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * The parameter hides the step_number field of the same name; only the value passed in is
     * sent.
     */
    private void setStepNumberCompleted(String step_number) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            data_arr.put("step_number", step_number);

            inputObject.put("mod", "UPDATE_WIZARD_STEP");
            inputObject.put("data_arr", data_arr);

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            // Both listeners are empty, so neither success nor failure of this update reaches the
            // user.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.storeapi.example/sapi/v3/store-update-detail", inputObject, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

            // Each attempt gets 5 seconds, with up to 2 retries after the first.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    2,
                    0.0f));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {

        }
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns an empty string when the key has never been stored.
        return sp.getString(key, "");
    }

    /**
     * Reached only from addNextFragment when the current tab is the last; QUIT closes the host
     * activity.
     */
    private void showSuccessDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .title("Success")
                .content("You have successfully configured your store.")
                .positiveText("QUIT");

        MaterialDialog dialog = builder.show();
        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                getActivity().finish();
            }
        });
    }

}
