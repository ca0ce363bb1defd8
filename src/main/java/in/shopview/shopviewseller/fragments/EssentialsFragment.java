/*
 * Lists a store's essential products from one product-detail endpoint, lets the seller change
 * quantities and availability, and sends the changes back in one batch. loadData posts a request
 * tagged by a "mod" value, and handleData rebuilds the shared products list, filtered either by a
 * search text or by the brands picked in showFiltersDialog; getDetails adds one product found by
 * UPC. The adapter is given this fragment, whose public showPopUpMenu and
 * switchUpdateButtonVisibility edit rows and compare each row's new values with its saved ones to
 * show the update bar. batchUpdate sends the changes and, on success, updateNewQuantity makes the
 * new values the saved ones; all requests share the queue field.
 */
package in.shopview.shopviewseller.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.EssentialsProductsAdapter;
import in.shopview.shopviewseller.models.InventoryProduct;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.viewmodels.InventoryProductsViewModel;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EssentialsFragment extends Fragment {

    private String store_id;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with mAdapter; handleData clears and refills this same object, so the
     * adapter never needs a new list.
     */
    private ArrayList<InventoryProduct> products;
    private EssentialsProductsAdapter mAdapter;
    private CardView update;
    private TextView countUpdate;
    private boolean currently_loading = false;
    private InventoryProductsViewModel inventoryProductsViewModel;
    private TextView messageText;
    private CardView clearSearch;
    /**
     * Brand names seen in replies, each kept once, which showFiltersDialog turns into chips; only
     * a plain load, with no query and no filter, clears it.
     */
    private ArrayList<String> brandsArray;
    /**
     * Brands the seller picked in the filter dialog; they survive a filtered load, so the chips
     * show as picked next time, and only the dialog's cancel clears them.
     */
    private ArrayList<String> filtersArray;
    /**
     * Set by the filter dialog's OK and reset at the end of handleData, so the brand filter
     * applies to one load only.
     */
    private boolean applyFilter = false;
    // One queue for the list's requests, stopped when the fragment goes
    private RequestQueue queue;

    public EssentialsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.essentials_list_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        countUpdate = view.findViewById(R.id.countUpdate);
        update = view.findViewById(R.id.update);
        clearSearch = view.findViewById(R.id.clearSearch);
        messageText = view.findViewById(R.id.messageText);
        products = new ArrayList<>();
        brandsArray = new ArrayList<>();
        filtersArray = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this fragment as well as the list, so it can reach public methods such
        // as showPopUpMenu and switchUpdateButtonVisibility.
        mAdapter = new EssentialsProductsAdapter(getActivity(), products, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter.notifyDataSetChanged();

        update.setOnClickListener(v -> {
            batchUpdate();
        });

        // store_id must be read before loadData, which puts it in the request; a fragment created
        // without arguments throws here.
        store_id = getArguments().getString("store_id");


        // An empty query means every product is shown; the clear-search button reloads the same
        // way.
        loadData("");

        clearSearch.setOnClickListener(v -> {
            loadData("");
        });


        return view;
    }

    /**
     * Posts the STORE_ESSENTIAL_PRODUCT request for this store and passes the reply, with the
     * query, to handleData; the query is never sent, so a search filters the full list on the
     * device.
     */
    private void loadData(String query) {
        try {
            final CustomDialog customDialog = new CustomDialog(getContext());

            JSONObject obj = new JSONObject();
            JSONObject data_obj = new JSONObject();
            data_obj.put("store_id", store_id);

            obj.put("data_arr", data_obj);
            obj.put("mod", "STORE_ESSENTIAL_PRODUCT");

            Log.d(EssentialsFragment.class.getSimpleName(), "https://console.sellerhub.example/sapi/v3/product-detail");

            // Whichever request runs first makes the queue, and every later request reuses it.
            if (queue == null) queue = Volley.newRequestQueue(getContext());

            // Both the success and the error callbacks dismiss this progress dialog.
            customDialog.show();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://console.sellerhub.example/sapi/v3/product-detail", obj, response -> {
                try {

                    customDialog.dismiss();

                    handleData(response, query);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> customDialog.dismiss()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Allows 120 s before a timeout; with a retry count below one, Volley gives up after
            // the first timeout instead of sending again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds products from the reply's data.success array. With the filter on, only rows whose
     * brand is in filtersArray are kept; otherwise an empty query keeps every row and a non-empty
     * one keeps rows whose name or brand contains it, ignoring case. For example, the query "soap"
     * keeps a product named "Bath Soap" and one of brand "SoapCo".
     */
    private void handleData(JSONObject response, String query) {
        try {
            if (query.isEmpty()) {
                clearSearch.setVisibility(View.GONE);
            } else {
                clearSearch.setVisibility(View.VISIBLE);
            }

            messageText.setVisibility(View.GONE);


            // Emptying the list first makes a reply replace the old rows instead of adding to
            // them.
            products.clear();
            mAdapter.notifyDataSetChanged();

            // If data or success is missing, the loop below throws and the catch only logs it,
            // leaving the list empty.
            JSONObject dataObj = response.optJSONObject("data");

            JSONArray successArray = dataObj.optJSONArray("success");

            // Brands are forgotten only on a plain full load, so a search or filter result still
            // offers every brand seen before.
            if (query.isEmpty()) {
                if (!applyFilter) {
                    brandsArray.clear();
                }
            }


            for (int i = 0; i < successArray.length(); i++) {

                JSONObject successObj = successArray.optJSONObject(i);

                InventoryProduct inventoryProduct = new InventoryProduct();
                // optInt gives 0 for a missing or non-numeric id, so such a row gets the id "0".
                inventoryProduct.setProduct_id(String.valueOf(successObj.optInt("product_id")));
                inventoryProduct.setProduct_name(successObj.optString("pro_name"));
                inventoryProduct.setProduct_brand(successObj.optString("brand_name"));
                inventoryProduct.setProduct_size(successObj.optString("size_unit"));
                inventoryProduct.setProduct_unit_name("");
                inventoryProduct.setProduct_mrp(successObj.optString("in_store"));
                inventoryProduct.setProduct_price("100");
                // Every row starts with equal available and new quantity ("1") and equal old and
                // new availability ("0"), so switchUpdateButtonVisibility counts none as changed
                // until the seller edits it.
                inventoryProduct.setProduct_available_qty("1");
                inventoryProduct.setProduct_new_qty("1");
                inventoryProduct.setInventory_id("1");
                inventoryProduct.setInventory_alert("1");
                inventoryProduct.setOld_availability("0");
                inventoryProduct.setNew_availability("0");
                inventoryProduct.setProduct_image(successObj.optString("product_image"));


                // Every row's brand is recorded, even for a row that the filter or search then
                // drops.
                if (!brandsArray.contains(successObj.optString("brand_name"))) {
                    brandsArray.add(successObj.optString("brand_name"));
                }

                if (applyFilter) {
                    if (filtersArray.contains(successObj.optString("brand_name"))) {
                        // contains relies on InventoryProduct's equals, so a row equal to one
                        // already listed is not added again.
                        if (!products.contains(inventoryProduct)) {
                            products.add(inventoryProduct);
                            mAdapter.notifyDataSetChanged();

                            switchUpdateButtonVisibility();
                        }
                    }
                } else {
                    if (query.isEmpty()) {
                        clearSearch.setVisibility(View.GONE);
                        if (!products.contains(inventoryProduct)) {
                            products.add(inventoryProduct);
                            mAdapter.notifyDataSetChanged();

                            switchUpdateButtonVisibility();
                        }

                    } else {

                        clearSearch.setVisibility(View.VISIBLE);
                        if (inventoryProduct.getProduct_name().toLowerCase().contains(query.toLowerCase())) {
                            if (!products.contains(inventoryProduct)) {
                                products.add(inventoryProduct);
                                mAdapter.notifyDataSetChanged();

                                switchUpdateButtonVisibility();
                            }
                        } else {
                            if (inventoryProduct.getProduct_brand().toLowerCase().contains(query.toLowerCase())) {
                                if (!products.contains(inventoryProduct)) {
                                    products.add(inventoryProduct);
                                    mAdapter.notifyDataSetChanged();

                                    switchUpdateButtonVisibility();
                                }
                            }
                        }


                    }
                }

            }

            // One filtered load uses up the filter; later loads show all brands until the dialog's
            // OK is pressed again.
            if (applyFilter) {
                applyFilter = false;
            }


            // Only an empty result shows the message, worded for no tagged products or for no
            // match to the query.
            if (products.isEmpty()) {
                messageText.setVisibility(View.VISIBLE);
                if (query.isEmpty()) {
                    messageText.setText("No Essentials Tagged with your Store. Contact SellerHub For more Information.");
                } else {
                    messageText.setText("No Matches Found for " + query);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the ids of every listed product whose new availability is "1" as
     * STORE_ESSENTIAL_UPDATE; quantities are not part of the payload. If no row qualifies, an
     * empty proListArr is still sent.
     */
    public void batchUpdate() {
        try {
            JSONArray proListArr = new JSONArray();

            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getNew_availability().equalsIgnoreCase("1")) {
                    proListArr.put(products.get(i).getProduct_id());
                }
            }

            final CustomDialog customDialog = new CustomDialog(getContext());

            JSONObject object = new JSONObject();
            object.put("store_id", store_id);
            object.put("proListArr", proListArr);


            JSONObject obj = new JSONObject();
            obj.put("data_arr", object);
            obj.put("mod", "STORE_ESSENTIAL_UPDATE");

            if (queue == null) queue = Volley.newRequestQueue(getContext());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://console.sellerhub.example/sapi/v3/product-detail", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    customDialog.dismiss();
                    try {
                        // The status_message text decides success, ignoring case; any other
                        // message is shown to the seller as it is.
                        if (response.optString("status_message").equalsIgnoreCase("success")) {

                            Snackbar.make(update, "Essentials Updated!", Snackbar.LENGTH_SHORT).show();

                            // Making the new values the saved ones before recounting leaves no row
                            // differing, so the update bar is hidden.
                            updateNewQuantity();
                            switchUpdateButtonVisibility();

                        } else {
                            Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Snackbar.make(recyclerView, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Waits 30 s before a timeout, again with no second attempt.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(jsonObjectRequest);

            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each row's new quantity and new availability into the saved fields that
     * switchUpdateButtonVisibility compares against.
     */
    private void updateNewQuantity() {
        for (int i = 0; i < products.size(); i++) {
            products.get(i).setProduct_available_qty(products.get(i).getProduct_new_qty());
            products.get(i).setOld_availability(products.get(i).getNew_availability());
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a dialog listing quantities 1 to 100; picking one sets that product's new quantity,
     * refreshes the rows and recounts the changed products.
     */
    public void showPopUpMenu(final InventoryProduct inventoryProduct) {
        try {

            View view = View.inflate(getContext(), R.layout.dialog_inventory_adjust, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setView(view);
            final AlertDialog dialog = alertDialog.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ListView listView = view.findViewById(R.id.listView);


            ArrayList<String> quantityArray = new ArrayList<>();

            for (int i = 1; i <= 100; i++) {
                quantityArray.add(String.valueOf(i));
            }

            view.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The rows are the numbers 1 to 100 in order, so position 0 maps to "1" and
                    // position 99 to "100".
                    inventoryProduct.setProduct_new_qty(String.valueOf(position + 1));

                    mAdapter.notifyDataSetChanged();

                    dialog.dismiss();

                    switchUpdateButtonVisibility();
                }
            });

            ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.simple_list_item_1, quantityArray);
            listView.setAdapter(adapter);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts rows whose new quantity differs from the available one or, failing that, whose new
     * availability differs from the old one, so a row counts once even if both differ. The values
     * are compared as text, so "01" and "1" count as different. Two such rows show the bar with "2
     * Products", one row with "1 Product", and none hides it.
     */
    public void switchUpdateButtonVisibility() {
        boolean differ = false;
        int countDiffer = 0;
        for (int i = 0; i < products.size(); i++) {

            if (!products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty())) {
                differ = true;
                countDiffer = countDiffer + 1;
            } else if (!products.get(i).getOld_availability().equalsIgnoreCase(products.get(i).getNew_availability())) {
                differ = true;
                countDiffer = countDiffer + 1;
            }

        }

        if (differ) {
            update.setVisibility(View.VISIBLE);

            if (countDiffer > 1) {
                countUpdate.setText(countDiffer + " Products");
            } else {
                countUpdate.setText(countDiffer + " Product");
            }

        } else {
            update.setVisibility(View.GONE);
        }
    }


    /**
     * Runs a text search, not the brand filter: the lower-cased text goes to loadData as the
     * query.
     */
    public void applyFilter(String s) {
        loadData(s.toLowerCase());
    }

    /**
     * Looks a product up by UPC with PRODUCT_UPC_SEARCH and, on success, appends it to the end of
     * the shown list without clearing it; a reply that is not a success changes nothing on screen.
     */
    public void getDetails(String sku) {
        try {
            final CustomDialog customDialog = new CustomDialog(getContext());
            customDialog.show();
            JSONObject obj = new JSONObject();
            JSONObject data_obj = new JSONObject();
            data_obj.put("pro_upc", sku);
            obj.put("data_arr", data_obj);
            obj.put("mod", "PRODUCT_UPC_SEARCH");
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://console.sellerhub.example/sapi/v3/product-detail", obj, response -> {
                try {
                    customDialog.dismiss();
                    if (response.optString("status_message").equalsIgnoreCase("success")) {

                        JSONObject data_obj_ = response.optJSONObject("data");
                        JSONObject success_obj = data_obj_.optJSONObject("success");
                        JSONObject product_info = success_obj.optJSONObject("product_info");

                        InventoryProduct inventoryProduct = new InventoryProduct();
                        inventoryProduct.setProduct_id(String.valueOf(product_info.optInt("product_id")));
                        inventoryProduct.setProduct_name(product_info.optString("product_name"));
                        inventoryProduct.setProduct_brand(product_info.optString("brand_name"));
                        inventoryProduct.setProduct_size(product_info.optString("size"));
                        inventoryProduct.setProduct_unit_name(product_info.optString("unit_name"));
                        inventoryProduct.setProduct_mrp(product_info.optString("in_store"));
                        inventoryProduct.setProduct_price("100");
                        inventoryProduct.setProduct_available_qty("1");
                        inventoryProduct.setProduct_new_qty("1");
                        inventoryProduct.setInventory_id("1");
                        inventoryProduct.setInventory_alert("1");
                        inventoryProduct.setOld_availability("0");
                        inventoryProduct.setNew_availability("0");
                        inventoryProduct.setProduct_image(product_info.optString("product_image"));


                        clearSearch.setVisibility(View.GONE);
                        messageText.setVisibility(View.GONE);
                        products.add(inventoryProduct);
                        mAdapter.notifyDataSetChanged();
                        // Scrolling to size minus one brings the appended last row into view.
                        recyclerView.smoothScrollToPosition(products.size() - 1);

                        switchUpdateButtonVisibility();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                customDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Shows one chip per known brand, coloured as picked if the brand is already in filtersArray.
     * Tapping a chip adds its brand to filtersArray at once, so the pick stays even if the dialog
     * closes another way. OK with at least one pick loads with the brand filter; cancel drops
     * every pick and loads everything.
     */
    public void showFiltersDialog() {
        try {
            @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.dialog_brand_filter, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setView(view);
            final AlertDialog dialog = alertDialog.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ChipGroup chipGroup = view.findViewById(R.id.chipGroup);


            for (int i = 0; i <= brandsArray.size() - 1; i++) {
                String brand =brandsArray.get(i);

                Chip chip = new Chip(getContext());
                chip.setTextColor(Color.parseColor("#ffffff"));

                if (filtersArray.contains(brand)) {
                    chip.setChipBackgroundColorResource(R.color.colorSparePart);
                } else {
                    chip.setChipBackgroundColorResource(R.color.colorDarkerGrey);
                }
                chip.setText(brandsArray.get(i));
                chip.setOnClickListener(v -> {
                    filtersArray.add(brand);
                    chip.setChipBackgroundColorResource(R.color.colorSparePart);
                });

                chipGroup.addView(chip);
            }

            view.findViewById(R.id.ok).setOnClickListener(v -> {
                // With no brand picked, OK does nothing and the dialog stays open.
                if (!filtersArray.isEmpty()) {
                    applyFilter = true;
                    loadData("");
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.cancel).setOnClickListener(v -> {
                filtersArray.clear();
                applyFilter = false;
                loadData("");
                dialog.dismiss();
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
