/*
 * Loads a store's shipping charge for each area, lists them, and posts the full charge map back
 * when update is pressed. The GET response fills the areas list shared with
 * ShippingAreaChargesAdapter. The button walks that same list and stops at the first area whose
 * charge is still "not_provided"; otherwise it collects area-id-to-charge pairs. setUploadObject
 * wraps the map with the store id and hands it to uploadShippingAreaCharges, and handleResponse
 * shows the reply. Both requests dismiss a progress dialog on either outcome and warn about a slow
 * network if nothing has arrived after five seconds.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import in.shopview.shopviewseller.adapters.ShippingAreaChargesAdapter;
import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShippingChargesManageFragment extends Fragment {

    private JSONObject inputObject;
    /**
     * Map from area id to charge string, rebuilt on each press. A repeated area id keeps the later
     * charge, because put overwrites.
     */
    private JSONObject shippingAreaCharges;
    private AppCompatButton update;
    /**
     * Result of the latest validation pass. It is reset to true before each pass, so an earlier
     * failure doesn't block a later upload.
     */
    private boolean all_set = true;
    /**
     * The same list object backs the adapter. The button reads each Area's current charge from
     * these objects.
     */
    private ArrayList<Area> areas = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shipping_charges_manage_fragment_view, container, false);
        update = (AppCompatButton) rootView.findViewById(R.id.update);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new ShippingAreaChargesAdapter(getActivity(), getContext(), areas);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shippingAreaCharges = new JSONObject();
                    all_set = true;
                    // Example: with charges "40", "not_provided", "20", the first is stored, the
                    // second shows the snackbar, scrolls to position 1 and stops the loop, and
                    // nothing is uploaded.
                    for (int i = 0; i < areas.size(); i++) {
                        if (areas.get(i).getShipping_charges().equalsIgnoreCase("not_provided")) {
                            Snackbar.make(update, "Please specify shipping charges for all areas.", Snackbar.LENGTH_LONG).show();
                            recyclerView.smoothScrollToPosition(i);
                            all_set = false;
                            break;
                        } else
                            shippingAreaCharges.put(areas.get(i).getArea_id(), areas.get(i).getShipping_charges());
                    }
                } catch (Exception ignored) {
                }
                // The upload goes ahead only if the loop found no area without a charge.
                if (all_set)
                    setUploadObject();
            }
        });
        // The store id is read from shared preferences, as in the areas screen; a missing key
        // gives an empty string. A recreated view loads the list again, so the last load's areas
        // go first.
        areas.clear();
        getShippingAreaChargesListing("https://console.storefront.example/sapi/v3/seller-detail/SHIPPING_CHARGES/" + getValueFromSharedPreferences("configuration_store_id"));
        return rootView;
    }

    /**
     * Sends a GET for the raw body and passes it to handleShippingAreaChargesListing. A new Volley
     * queue is created for each call.
     */
    private void getShippingAreaChargesListing(String url) {
        final MaterialDialog progressDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    handleShippingAreaChargesListing(response);
                } catch (Exception e) {
                    GlobalMethods.showToast(getContext(), "Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // getString needs an attached fragment, so an error that arrives after detach is
                // ignored.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        queue.add(stringRequest);
        // Runs on the main thread after 5000 ms and only warns; the request is not cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stringRequest.hasHadResponseDelivered())
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
            }
        }, 5000);
    }

    /**
     * Expects data.success to be an object whose values are areas with area_id, area_name,
     * shipping_charges and currency_symbol. A non-success status is shown as a toast. If an area
     * lacks a field, getString throws, the remaining areas are skipped and an error toast is
     * shown, but the areas added before it stay in the list.
     */
    private void handleShippingAreaChargesListing(String output) {

        try {
            JSONObject outputData = new JSONObject(output);
            if (outputData.optString("status_message").equalsIgnoreCase("success")) {
                JSONObject modData = outputData.optJSONObject("data").optJSONObject("success");
                for (int j = 0; j < modData.names().length(); j++) {
                    JSONObject entry_object = modData.getJSONObject(modData.names().getString(j));
                    Area area = new Area();
                    area.setArea_id(entry_object.getString("area_id"));
                    area.setArea_name(entry_object.getString("area_name"));
                    area.setShipping_charges(entry_object.getString("shipping_charges"));
                    area.setCurrency_symbol(entry_object.getString("currency_symbol"));
                    areas.add(area);
                    // The adapter is notified after each area added.
                    adapter.notifyDataSetChanged();
                }
            } else {
                GlobalMethods.showToast(getContext(), outputData.optString("status_message"));
            }
        } catch (Exception ex) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Builds {"mod", "data_arr": {"store_id", "shipping_charges": {areaId: charge}}} and starts
     * the upload. A JSON error stops silently before any request is sent.
     */
    private void setUploadObject() {
        try {
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_STORE_SHIPPING_CHARGE");
            JSONObject data = new JSONObject();
            data.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            data.put("shipping_charges", shippingAreaCharges);
            inputObject.put("data_arr", data);
            uploadShippingAreaCharges("https://console.storefront.example/sapi/v3/store-update-detail");
        } catch (Exception ignored) {
        }
    }

    /**
     * A body with no method makes Volley send this JsonObjectRequest as a POST.
     */
    private void uploadShippingAreaCharges(String url) {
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
        // A 5000 ms timeout with no retries, so a save is attempted only once.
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
     * Success shows a snackbar on the update button. Another status is shown as it is, and a
     * missing status_message gives the generic error toast.
     */
    private void handleResponse(JSONObject response) {
        try {
            if (response.getString("status_message").equalsIgnoreCase("success")) {
                Snackbar.make(update, "Shipping charges updated successfully.", Snackbar.LENGTH_LONG).show();
            } else {
                GlobalMethods.showToast(getContext(), response.getString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Default shared preferences; returns "" when the key is absent.
     */
    private String getValueFromSharedPreferences(String key) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, "");
    }

}
