/*
 * Shows one tab of a store's inventory as a scrolling list built from a Solr select query. The
 * seller can change each product's quantity and stock availability on the device, then send those
 * changes to the seller API one product at a time or all at once. The fragment arguments pick one
 * of three modes: newly added, all categories, or one category. loadData, searchData and
 * loadNewlyAdded each refill the shared products list that the adapter shows, and the
 * currently_loading, applyFilter and newlyadded flags decide whether scrolling fetches another
 * page. Each product keeps its edits as old/new pairs; switchUpdateButtonVisibility counts the
 * products where a pair differs, and a successful save copies new into old. Attaching an image
 * runs a permission check, then an image pick, then an upload, then a second request that links
 * the returned image id to the product.
 */
package in.shopview.shopviewseller.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.WebViewScreen;
import in.shopview.shopviewseller.activities.AddProductsScreen;
import in.shopview.shopviewseller.activities.ProductVariantsViewScreen;
import in.shopview.shopviewseller.activities.UpdateProductsScreen;
import in.shopview.shopviewseller.adapters.InventoryProductsAdapter;
import in.shopview.shopviewseller.models.InventoryProduct;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.MCrypt;
import in.shopview.shopviewseller.utilities.UtilsKt;
import in.shopview.shopviewseller.viewmodels.InventoryProductsViewModel;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built from the arguments catObject, store_id and store_name. The adapter gets this fragment at
 * construction, and the public row-action methods below each take the InventoryProduct they act
 * on.
 */
public class InventoryFragment extends Fragment {
    /**
     * Request code sent with the camera/storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;
    private InventoryProductsViewModel inventoryProductsViewModel;
    private RecyclerView recyclerView;
    private InventoryProductsAdapter mAdapter;
    /**
     * The list the adapter displays. After onCreateView creates the adapter, every load, search,
     * filter and delete changes this same list in place (clear, add, remove, reverse) and never
     * assigns a new one.
     */
    private ArrayList<InventoryProduct> products = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView countUpdate;
    private CardView update;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Category of this tab. Its "id" goes into the main_category query and its "name" goes into
     * the screens this fragment opens. In the "-1" and "-2" modes it is an empty object, so
     * optString returns "" for both.
     */
    private JSONObject catObject;
    private String store_id, store_name;
    private CardView clearSearch;
    private TextView searchNotFound, messageText;

    /**
     * Set true when a page request is queued. Cleared when a page returns at least one row, or
     * when loadData's request fails. While it is true, scrolling requests no new page, so a page
     * with no rows leaves paging stopped.
     */
    private boolean currently_loading = false;
    /**
     * True while brand chips are chosen. It raises loadData's page size and keeps only rows whose
     * brand is in filtersArray.
     */
    private boolean applyFilter = false;
    /**
     * Set for the "-1" tab. Every load and search then goes to loadNewlyAdded, and scroll paging
     * is off.
     */
    private boolean newlyadded = false;

    /**
     * Set for the "-2" tab. The query then matches every main_category of the store instead of one
     * category id.
     */
    private boolean ALL = false;
    /**
     * Every distinct brand name seen in parsed rows. It only grows, across loads, and supplies the
     * chips in the filter dialog.
     */
    private ArrayList<String> brandsArray;
    /**
     * Brands the seller has toggled on in the filter dialog; compared by exact string against each
     * row's brand_name.
     */
    private ArrayList<String> filtersArray;

    /**
     * Taken once in onCreateView. Its time is the fixed "now" for the two-day cutoff in
     * loadNewlyAdded, so a fragment left open keeps measuring from the moment its view was
     * created.
     */
    private Calendar calendar;
    /**
     * Keeps the product through the asynchronous permission request, so the result callback knows
     * which product's image to attach.
     */
    private InventoryProduct clickedProduct;
    // One queue for the tab's requests, stopped when the tab goes
    private RequestQueue requestQueue;


    /**
     * Turns on options-menu callbacks, so onCreateOptionsMenu and onOptionsItemSelected below are
     * called for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the views, builds the adapter over products, and sets the scroll, refresh, update
        // and clear-search listeners. It then reads the arguments and starts the first load.
        View view = inflater.inflate(R.layout.inventory_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        countUpdate = (TextView) view.findViewById(R.id.countUpdate);
        update = (CardView) view.findViewById(R.id.update);
        messageText = (TextView) view.findViewById(R.id.messageText);
        searchNotFound = (TextView) view.findViewById(R.id.searchNotFound);
        clearSearch = (CardView) view.findViewById(R.id.clearSearch);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        calendar = Calendar.getInstance();
        products = new ArrayList<>();
        brandsArray = new ArrayList<>();
        filtersArray = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new InventoryProductsAdapter(getActivity(), products, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A brand filter loads all of the tab's rows at once, so it has no further page
                if (dy > 0 && !currently_loading && !newlyadded && !applyFilter) {
                    // The offset is the number of rows already shown. With 15 rows listed, the
                    // next request asks for start=15 and rows=15.
                    String start = String.valueOf(products.size());
                    loadData(start);
                }
            }
        });
        // Pull-to-refresh empties the list and reloads from offset 0. Any brand filter and mode
        // flags stay as they are.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            clearSearch.setVisibility(View.GONE);
            products.clear();
            mAdapter.notifyDataSetChanged();
            loadData("0");
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                batchUpdate();
            }
        });

        // A catObject of "-1" or "-2" is a mode marker; any other value is parsed as a category
        // JSON object. A missing bundle or bad JSON throws, is printed, and no load starts. When
        // catObject is absent, nothing is loaded and the fields keep their defaults.
        try {
            Bundle bundle = getArguments();
            if (bundle.getString("catObject") != null)
                if (bundle.getString("catObject").equalsIgnoreCase("-1")) {
                    catObject = new JSONObject("{}");
                    store_id = bundle.getString("store_id");
                    store_name = bundle.getString("store_name");
                    newlyadded = true;
                    ALL = false;
                    loadData("0");
                } else if (bundle.getString("catObject").equalsIgnoreCase("-2")) {
                    catObject = new JSONObject("{}");
                    store_id = bundle.getString("store_id");
                    store_name = bundle.getString("store_name");
                    newlyadded = false;
                    ALL = true;
                    loadData("0");
                } else {
                    catObject = new JSONObject(bundle.getString("catObject"));
                    store_id = bundle.getString("store_id");
                    store_name = bundle.getString("store_name");
                    newlyadded = false;
                    ALL = false;
                    loadData("0");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Leaving a search reloads the normal first page, dropping the search results shown in the
        // list.
        clearSearch.setOnClickListener(view1 -> {
            clearSearch.setVisibility(View.GONE);
            products.clear();
            mAdapter.notifyDataSetChanged();
            loadData("0");
        });

        return view;
    }

    /**
     * Shows the clear-search control, then replaces the list with matches for s, searching from
     * offset 0.
     */
    public void search(String s) {
        clearSearch.setVisibility(View.VISIBLE);
        searchData("0", s);
    }

    /**
     * Same reload as pull-to-refresh, but the refresh spinner is switched on in code, since no
     * swipe gesture started it.
     */
    public void refreshList() {
        swipeRefreshLayout.setRefreshing(true);
        clearSearch.setVisibility(View.GONE);
        products.clear();
        mAdapter.notifyDataSetChanged();
        loadData("0");
    }

    /**
     * Fetches up to 100000 rows of the whole store, without a category term. It keeps the rows
     * added within two days of calendar's time, then applies the text filter s and any brand
     * filter, and finally reverses the list. loadData passes an empty s, which every row's text
     * contains, so then only the date and brand checks remove rows.
     */
    private void loadNewlyAdded(String s) {
        try {
            String url = "http://203.0.113.10/solr/sv-products-inventory-console/select?q=*:*&fq=store_id:" + store_id + "&start=0&rows=100000";
            // Only spaces are escaped; the rest of the query text goes into the URL as written.
            url = url.replaceAll(" ", "%20");
            Log.d(InventoryFragment.class.getSimpleName(), url);
            // The queue is created on first use and shared by every request this fragment sends.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url,
                    response -> {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray docs;
                        try {
                            JSONObject jObjResponse = new JSONObject(response);
                            docs = jObjResponse.optJSONObject("response").optJSONArray("docs");

                            // The flag is cleared only when rows came back. A response with no
                            // docs leaves it set.
                            if (docs.length() > 0) {
                                currently_loading = false;
                            }

                            for (int i = 0; i < docs.length(); i++) {
                                JSONObject jProduct = docs.optJSONObject(i);
                                String price = jProduct.optString("product_mrp");
                                String sp = jProduct.optString("sell_price");
                                String pp = jProduct.optString("purchase_price");
                                try {
                                    // Formats each price to two decimals; for example "45.5"
                                    // becomes "45.50" and "120" becomes "120.00". The fields are
                                    // parsed in order, so if sell_price is empty, price is already
                                    // formatted while sp and pp keep their raw text.
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    price = df.format(Float.parseFloat(price));
                                    sp = df.format(Float.parseFloat(sp));
                                    pp = df.format(Float.parseFloat(pp));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                InventoryProduct product = new InventoryProduct();
                                // optInt returns 0 when product_id is missing or not numeric, so
                                // such a row gets id "0".
                                product.setProduct_id(String.valueOf(jProduct.optInt("product_id")));
                                product.setProduct_name(jProduct.optString("product_name"));
                                product.setProduct_brand(jProduct.optString("brand_name"));
                                product.setProduct_size(jProduct.optString("product_size"));
                                product.setProduct_unit_name(jProduct.optString("product_unit"));
                                product.setProduct_mrp(price);
                                product.setSell_price(sp);
                                product.setPurchase_price(pp);
                                // Available and new quantity both start from pro_qty, and old and
                                // new availability both start from stock_availability. A freshly
                                // parsed row therefore has no pending edit.
                                product.setProduct_available_qty(jProduct.optString("pro_qty"));
                                product.setProduct_new_qty(jProduct.optString("pro_qty"));
                                product.setInventory_id(jProduct.optString("inventory_id"));
                                product.setInventory_alert(jProduct.optString("inventory_alert"));
                                product.setOld_availability(jProduct.optString("stock_availability"));
                                product.setNew_availability(jProduct.optString("stock_availability"));
                                product.setLink_pro_id(jProduct.optString("link_pro_id"));
                                product.setSku(jProduct.optString("sku"));
                                product.setMain_category(jProduct.optString("main_category"));
                                product.setSub_category(jProduct.optString("sub_category"));

                                // Only products added within the last two days are listed
                                try {

                                    // date_added is parsed with this pattern. "Now" is formatted
                                    // and parsed back with the same pattern, which drops the
                                    // milliseconds. For example, date_added 10:00 on one day
                                    // against now at 09:00 three days later is 2 days 23 hours, so
                                    // getDays returns 2 and the row is kept. A date that fails to
                                    // parse skips the row.
                                    DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date d1 = df2.parse(jProduct.optString("date_added"));
                                    String date_formated = df2.format(calendar.getTime());
                                    Date d2 = df2.parse(date_formated);

                                    Log.d("DATEDATEDATE: ", String.valueOf(getDays(d1, d2)));

                                    if (getDays(d1, d2) > 2) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }


                                // The resulting image is product_image when it is non-empty,
                                // otherwise product_remote_image, which may itself be "".
                                if (jProduct.optString("product_image").isEmpty()) {
                                    product.setProduct_image("");
                                } else {
                                    product.setProduct_image(jProduct.optString("product_image"));
                                }
                                if (jProduct.optString("product_image").isEmpty()) {
                                    product.setProduct_image(jProduct.optString("product_remote_image"));
                                }

                                // Brands are collected before the text and brand filters, so the
                                // chip list includes brands of rows those filters hide. It
                                // excludes rows dropped by the date check.
                                if (!brandsArray.contains(jProduct.optString("brand_name")))
                                    brandsArray.add(jProduct.optString("brand_name"));

                                // Case-insensitive substring match on the row's whole JSON text,
                                // keys included. "sugar" matches a product_name of "Brown Sugar",
                                // and "price" matches every row that has a sell_price key.
                                if (!jProduct.toString().toLowerCase().contains(s.toLowerCase())) {
                                    continue;
                                }

                                if (applyFilter) {
                                    Log.d("TEST", jProduct.optString("brand_name"));
                                    if (filtersArray.contains(jProduct.optString("brand_name"))) {
                                        // Duplicates are decided by InventoryProduct's equals.
                                        // When a brand filter is on, only rows whose brand_name is
                                        // in filtersArray are added.
                                        if (!products.contains(product)) {
                                            products.add(product);
                                        }
                                    }
                                } else {
                                    if (!products.contains(product)) {
                                        products.add(product);
                                    }
                                }
                            }
                            // Reverses the whole list after all rows are added, so the last row
                            // received is shown first.
                            Collections.reverse(products);
                            // An empty result shows the general empty message, never the
                            // search-not-found text, even when s came from a search.
                            if (products.isEmpty()) {
                                searchNotFound.setVisibility(View.GONE);
                                messageText.setVisibility(View.VISIBLE);
                            } else {
                                messageText.setVisibility(View.GONE);
                                searchNotFound.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                            switchUpdateButtonVisibility();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        VolleyLog.e("Error: ", error.getMessage());
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };

            // A 30-second timeout with a retry count of -1: Volley's DefaultRetryPolicy gives up
            // after the first attempt instead of resending.
            int socketTimeout = 30000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(retryPolicy);
            requestQueue.add(stringRequest);
            // The flag is set after queuing. The response is delivered later on the main thread,
            // so it cannot be cleared before this line runs.
            currently_loading = true;
        } catch (Exception e) {

        }

    }

    /**
     * Returns the whole days from d1 to d2, using integer division that truncates toward zero. For
     * example, 3 days 1 hour is 262,800,000 ms, and 262,800,000 / 86,400,000 = 3. If d1 is later
     * than d2, the result is 0 or negative. Only the day count is returned; the hour, minute and
     * second values below it do not change the result.
     */
    public int getDays(Date d1, Date d2) {

        long difference = (d2.getTime() - d1.getTime());
        System.out.println("startDate : " + d1);
        System.out.println("endDate : " + d2);
        System.out.println("different : " + difference);

        //1 day = 24 * 60 * 60 * 1000 = 86,400,000
        long daysInMilli = 1000 * 60 * 60 * 24;
        long hoursInMilli = 1000 * 60 * 60;
        long minutesInMilli = 1000 * 60;
        long secondsInMilli = 1000;

        long elapsedDays = difference / daysInMilli;
        difference = difference % daysInMilli;

        long elapsedHours = difference / hoursInMilli;
        difference = difference % hoursInMilli;

        long elapsedMinutes = difference / minutesInMilli;
        difference = difference % minutesInMilli;

        long elapsedSeconds = difference / secondsInMilli;


        return (int) elapsedDays;
    }

    private void loadData(String start) {
        // In newly-added mode the offset is ignored and the full newly-added set is rebuilt, with
        // no text filter.
        if (newlyadded) {
            loadNewlyAdded("");
            return;
        }
        // Brand filtering happens on the device, so with a filter on, the whole tab is requested
        // at once; otherwise pages hold 15 rows.
        String limit = "15";
        if (applyFilter)
            limit = "10000";
        // Wildcards on both sides of the category id mean any main_category value that contains
        // the id text matches. For example, id 4 gives main_category:*4* AND store_id:<store>.
        String url = "http://203.0.113.10/solr/sv-products-inventory-console/select?q=main_category:*" + catObject.optString("id") + "* AND store_id:" + store_id + "&start=" + start + "&rows=" + limit;
        url = url.replaceAll(" ", "%20");
        Log.d(InventoryFragment.class.getSimpleName(), url);
        // Replaces the URL built above, keeping start and rows but matching any main_category, so
        // the tab shows the whole store.
        if (ALL) {
            url = "http://203.0.113.10/solr/sv-products-inventory-console/select?q=main_category:* AND store_id:" + store_id + "&start=" + start + "&rows=" + limit;
            url = url.replaceAll(" ", "%20");
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray docs;
                        try {
                            JSONObject jObjResponse = new JSONObject(response);
                            docs = jObjResponse.optJSONObject("response").optJSONArray("docs");

                            if (docs.length() > 0) {
                                currently_loading = false;
                            }

                            for (int i = 0; i < docs.length(); i++) {
                                JSONObject jProduct = docs.optJSONObject(i);
                                String price = jProduct.optString("product_mrp");
                                String sp = jProduct.optString("sell_price");
                                String pp = jProduct.optString("purchase_price");
                                try {
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    price = df.format(Float.parseFloat(price));
                                    sp = df.format(Float.parseFloat(sp));
                                    pp = df.format(Float.parseFloat(pp));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                InventoryProduct product = new InventoryProduct();
                                product.setProduct_id(String.valueOf(jProduct.optInt("product_id")));
                                product.setProduct_name(jProduct.optString("product_name"));
                                product.setProduct_brand(jProduct.optString("brand_name"));
                                product.setProduct_size(jProduct.optString("product_size"));
                                product.setProduct_unit_name(jProduct.optString("product_unit"));
                                product.setProduct_mrp(price);
                                product.setSell_price(sp);
                                product.setPurchase_price(pp);
                                product.setProduct_available_qty(jProduct.optString("pro_qty"));
                                product.setProduct_new_qty(jProduct.optString("pro_qty"));
                                product.setInventory_id(jProduct.optString("inventory_id"));
                                product.setInventory_alert(jProduct.optString("inventory_alert"));
                                product.setOld_availability(jProduct.optString("stock_availability"));
                                product.setNew_availability(jProduct.optString("stock_availability"));
                                product.setLink_pro_id(jProduct.optString("link_pro_id"));
                                product.setSku(jProduct.optString("sku"));
                                product.setMain_category(jProduct.optString("main_category"));
                                product.setSub_category(jProduct.optString("sub_category"));

                                if (jProduct.optString("product_image").isEmpty()) {
                                    product.setProduct_image("");
                                } else {
                                    product.setProduct_image(jProduct.optString("product_image"));
                                }
                                if (jProduct.optString("product_image").isEmpty()) {
                                    product.setProduct_image(jProduct.optString("product_remote_image"));
                                }

                                if (!brandsArray.contains(jProduct.optString("brand_name")))
                                    brandsArray.add(jProduct.optString("brand_name"));

                                // With a filter on, rows of other brands are still parsed and
                                // still add their brand to brandsArray, but they are not listed.
                                if (applyFilter) {
                                    Log.d("TEST", jProduct.optString("brand_name"));
                                    if (filtersArray.contains(jProduct.optString("brand_name"))) {
                                        if (!products.contains(product)) {
                                            products.add(product);
                                        }
                                    }
                                } else {
                                    if (!products.contains(product)) {
                                        products.add(product);
                                    }
                                }
                                // Notifying inside the loop refreshes the adapter and recounts the
                                // update badge once per parsed row.
                                mAdapter.notifyDataSetChanged();
                                switchUpdateButtonVisibility();

                            }
                            // Runs after every page, so when a later page adds rows the empty
                            // message is hidden again.
                            if (products.isEmpty()) {
                                searchNotFound.setVisibility(View.GONE);
                                messageText.setVisibility(View.VISIBLE);
                            } else {
                                messageText.setVisibility(View.GONE);
                                searchNotFound.setVisibility(View.GONE);
                            }

                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // Unlike a success with no rows, a failure clears the flag, so the next
                        // downward scroll asks for the same offset again.
                        currently_loading = false;
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };

        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
        currently_loading = true;
    }


    /**
     * Empties the list before the request, so the old rows disappear while the search runs. In
     * newly-added mode the text filter goes to loadNewlyAdded; otherwise up to 10000 rows of the
     * tab are fetched and filtered on the device.
     */
    private void searchData(String start, String s) {
        products.clear();
        mAdapter.notifyDataSetChanged();
        if (newlyadded) {
            loadNewlyAdded(s);
            return;
        }
        // The search looks through all of the tab's rows, not only its first page
        String limit = "10000";
        String url = "http://203.0.113.10/solr/sv-products-inventory-console/select?q=main_category:*" + catObject.optString("id") + "* AND store_id:" + store_id + "&start=" + start + "&rows=" + limit;
        url = url.replaceAll(" ", "%20");
        if (ALL) {
            url = "http://203.0.113.10/solr/sv-products-inventory-console/select?q=main_category:* AND store_id:" + store_id + "&start=" + start + "&rows=" + limit;
            url = url.replaceAll(" ", "%20");
        }
        Log.d(InventoryFragment.class.getSimpleName(), url);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray docs;
                        try {
                            JSONObject jObjResponse = new JSONObject(response);
                            docs = jObjResponse.optJSONObject("response").optJSONArray("docs");

                            // The search shows all its matches at once, so scrolling loads no page under it
                            currently_loading = true;

                            for (int i = 0; i < docs.length(); i++) {
                                JSONObject jProduct = docs.optJSONObject(i);
                                String price = jProduct.optString("product_mrp");
                                String sp = jProduct.optString("sell_price");
                                String pp = jProduct.optString("purchase_price");
                                try {
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    price = df.format(Float.parseFloat(price));
                                    sp = df.format(Float.parseFloat(sp));
                                    pp = df.format(Float.parseFloat(pp));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                InventoryProduct product = new InventoryProduct();
                                product.setProduct_id(String.valueOf(jProduct.optInt("product_id")));
                                product.setProduct_name(jProduct.optString("product_name"));
                                product.setProduct_brand(jProduct.optString("brand_name"));
                                product.setProduct_size(jProduct.optString("product_size"));
                                product.setProduct_unit_name(jProduct.optString("product_unit"));
                                product.setProduct_mrp(price);
                                product.setSell_price(sp);
                                product.setPurchase_price(pp);
                                product.setProduct_available_qty(jProduct.optString("pro_qty"));
                                product.setProduct_new_qty(jProduct.optString("pro_qty"));
                                product.setInventory_id(jProduct.optString("inventory_id"));
                                product.setInventory_alert(jProduct.optString("inventory_alert"));
                                product.setOld_availability(jProduct.optString("stock_availability"));
                                product.setNew_availability(jProduct.optString("stock_availability"));
                                product.setLink_pro_id(jProduct.optString("link_pro_id"));
                                product.setSku(jProduct.optString("sku"));
                                product.setMain_category(jProduct.optString("main_category"));
                                product.setSub_category(jProduct.optString("sub_category"));


                                if (!brandsArray.contains(jProduct.optString("brand_name")))
                                    brandsArray.add(jProduct.optString("brand_name"));

                                if (jProduct.optString("product_image").isEmpty()) {
                                    product.setProduct_image("");
                                } else {
                                    product.setProduct_image(jProduct.optString("product_image"));
                                }
                                if (jProduct.optString("product_image").isEmpty()) {
                                    product.setProduct_image(jProduct.optString("product_remote_image"));
                                }

                                // Same whole-JSON substring match as loadNewlyAdded. Here the
                                // brand filter is not applied, so a search shows matching rows of
                                // every brand.
                                if (jProduct.toString().toLowerCase().contains(s.toLowerCase())) {
                                    if (!products.contains(product)) {
                                        products.add(product);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                switchUpdateButtonVisibility();

                            }

                            // Unlike loadData, an empty result here shows the search-not-found
                            // text instead of the general empty message.
                            if (products.isEmpty()) {
                                searchNotFound.setVisibility(View.VISIBLE);
                                messageText.setVisibility(View.GONE);
                            } else {
                                messageText.setVisibility(View.GONE);
                                searchNotFound.setVisibility(View.GONE);
                            }
                        } catch (

                                Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        progressBar.setVisibility(View.GONE);

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };

        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }


    //Update Inventory
    public void updateInventory(InventoryProduct inventoryProduct) {
        int adjust_qty = 0;
        try {
            int old_qty = Integer.parseInt(inventoryProduct.getProduct_available_qty());
            adjust_qty = Integer.parseInt(inventoryProduct.getProduct_new_qty()) - old_qty;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        try {
            // The progress dialog is shown after the request is queued, and both callbacks dismiss
            // it.
            CustomDialog customDialog = new CustomDialog(getContext());
            JSONObject params = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);

            JSONArray proListArr = new JSONArray();

            JSONObject product = new JSONObject();
            product.put("inventory_id", inventoryProduct.getInventory_id());
            product.put("adjust_qty", String.valueOf(adjust_qty));
            product.put("inventory_alert", inventoryProduct.getInventory_alert());
            product.put("stock_availability", inventoryProduct.getNew_availability());
            product.put("pro_purchase", inventoryProduct.getPurchase_price());
            product.put("pro_mrp", inventoryProduct.getProduct_mrp());
            product.put("sell_price", inventoryProduct.getSell_price());

            proListArr.put(product);
            data_arr.put("proListArr", proListArr);

            params.put("data_arr", data_arr);
            // The "mod" value selects the operation on the shared product-detail endpoint, which
            // is also used for image linking and deletion below.
            params.put("mod", "ADJUST_INVENTORY");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://console.seller-portal.example/sapi/v3/product-detail",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            customDialog.dismiss();
                            try {
                                // On success, new is copied into old for quantity and
                                // availability, so the row stops counting as pending. Any other
                                // status message is shown as it is.
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    Snackbar.make(recyclerView, "Inventory Updated!", Snackbar.LENGTH_SHORT).show();
                                    inventoryProduct.setProduct_available_qty(inventoryProduct.getProduct_new_qty());
                                    inventoryProduct.setOld_availability(inventoryProduct.getNew_availability());
                                    switchUpdateButtonVisibility();
                                } else {
                                    Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Snackbar.make(recyclerView, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the dialog closes. The edit stays pending, so the
                            // update button still counts this product.
                            customDialog.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            int socketTimeout = 30000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            objectRequest.setRetryPolicy(retryPolicy);
            requestQueue.add(objectRequest);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every product with a pending quantity or availability change into one proListArr
     * and sends it in a single request. On success every listed product is marked as saved.
     */
    public void batchUpdate() {
        try {
            JSONArray proListArr = new JSONArray();
            for (int i = 0; i < products.size(); i++) {

                // Same test as switchUpdateButtonVisibility: the values are compared as text,
                // ignoring case. So "05" against "5" counts as changed, and later parses to an
                // adjust_qty of 0.
                if (!products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty()) ||
                        !products.get(i).getOld_availability().equalsIgnoreCase(products.get(i).getNew_availability())) {
                    try {
                        JSONObject product = new JSONObject();
                        int adjust_qty = 0;
                        // Only a changed quantity is parsed, so an availability change is sent whatever the stock reads
                        if (!products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty())) {
                            int old_qty = Integer.parseInt(products.get(i).getProduct_available_qty());
                            adjust_qty = Integer.parseInt(products.get(i).getProduct_new_qty()) - old_qty;
                        }
                        product.put("inventory_id", products.get(i).getInventory_id());
                        product.put("adjust_qty", String.valueOf(adjust_qty));
                        product.put("inventory_alert", products.get(i).getInventory_alert());
                        product.put("stock_availability", products.get(i).getNew_availability());
                        product.put("pro_purchase", products.get(i).getPurchase_price());
                        product.put("pro_mrp", products.get(i).getProduct_mrp());
                        product.put("sell_price", products.get(i).getSell_price());
                        proListArr.put(product);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            CustomDialog customDialog = new CustomDialog(getContext());
            JSONObject params = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("proListArr", proListArr);

            params.put("data_arr", data_arr);
            params.put("mod", "ADJUST_INVENTORY");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://console.seller-portal.example/sapi/v3/product-detail",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            customDialog.dismiss();
                            try {
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    Snackbar.make(update, "Inventory Adjusted!", Snackbar.LENGTH_SHORT).show();
                                    // updateNewQuantity copies new into old for every product in
                                    // the list, not only those placed in proListArr.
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
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure nothing is marked as saved, so every edit stays pending
                            // and can be sent again from the same button.
                            customDialog.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            int socketTimeout = 30000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            objectRequest.setRetryPolicy(retryPolicy);
            requestQueue.add(objectRequest);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes each product's saved values equal its edited ones, then redraws, so no row counts as
     * pending afterward.
     */
    private void updateNewQuantity() {
        for (int i = 0; i < products.size(); i++) {
            products.get(i).setProduct_available_qty(products.get(i).getProduct_new_qty());
            products.get(i).setOld_availability(products.get(i).getNew_availability());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a picker of the quantities 1 to 100. Row position p sets the new quantity to p+1, so
     * the third row gives "3". Only the local edit changes; nothing is sent until an update is
     * made.
     */
    public void showPopUpMenu(InventoryProduct inventoryProduct) {
        try {

            View view = View.inflate(getContext(), R.layout.dialog_inventory_adjust, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            AlertDialog dialog = builder.create();
            // Transparent window background so only the inflated layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ListView listView = view.findViewById(R.id.listView);
            ArrayList<String> array = new ArrayList<>();
            for (int i = 1; i <= 100; i++) {
                array.add(String.valueOf(i));
            }

            view.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parentView, final View clickedView, final int position, final long id) {
                    // Position starts at 0 while the list starts at 1, hence the +1.
                    inventoryProduct.setProduct_new_qty(String.valueOf(position + 1));
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                    switchUpdateButtonVisibility();
                }
            });
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_1, array);
            listView.setAdapter(arrayAdapter);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the products whose quantity or availability differs from the saved value. It shows
     * the update card with "1 Product" for a count of 1 and, for example, "3 Products" for 3, and
     * hides the card when the count is 0.
     */
    public void switchUpdateButtonVisibility() {
        boolean visibility = false;
        int count = 0;
        for (int i = 0; i < products.size(); i++) {
            if (!products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty()) ||
                    !products.get(i).getOld_availability().equalsIgnoreCase(products.get(i).getNew_availability())) {
                visibility = true;
                count++;
            }
        }
        if (visibility) {
            update.setVisibility(View.VISIBLE);
            if (count > 1) {
                countUpdate.setText(count + " Products");
            } else {
                countUpdate.setText(count + " Product");
            }
        } else {
            update.setVisibility(View.GONE);
        }
    }

    /**
     * The search view lives in the host activity, not in this fragment's layout, so the activity
     * must contain R.id.search_view for this to find it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.inventory_listing, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        MaterialSearchView searchView = getActivity().findViewById(R.id.search_view);
        searchView.setMenuItem(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the whole host activity. Add opens the add screen with empty product_id and
        // product_image; in the "-1" and "-2" tabs the category name is "".
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.action_filter) {
            showFiltersDialog();
        } else if (item.getItemId() == R.id.action_add) {
            Intent i = new Intent(getContext(), AddProductsScreen.class);
            i.putExtra("store_id", store_id);
            i.putExtra("product_id", "");
            i.putExtra("product_image", "");
            i.putExtra("store_name", store_name);
            i.putExtra("category_name", catObject.optString("name"));
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the store id through MCrypt.encrypt and hex-encodes the bytes into the web page's id
     * parameter, then opens that page in WebViewScreen.
     */
    private void callWebView() {
        try {
            MCrypt mCrypt = new MCrypt();
            String encryptedStoreId = MCrypt.bytesToHex(mCrypt.encrypt(store_id));
            String url = "https://console.seller-portal.example/web/product/product_add?id=" + encryptedStoreId;

            Intent i = new Intent(getContext(), WebViewScreen.class);
            i.putExtra("url", url);
            i.putExtra("title", "Add Product");
            startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one chip per brand in brandsArray, colored to show whether the brand is selected.
     * Tapping a chip edits filtersArray immediately. OK applies the filter only when at least one
     * brand is selected; with none selected it does nothing and the dialog stays open. Cancel
     * clears every selection and reloads without a filter.
     */
    public void showFiltersDialog() {
        try {
            View view = View.inflate(getContext(), R.layout.dialog_brand_filter, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ChipGroup chipGroup = view.findViewById(R.id.chipGroup);
            for (int i = 0; i < brandsArray.size(); i++) {
                // Each iteration captures its own brand string, so each chip's click lambda
                // toggles its own brand.
                String s = brandsArray.get(i);
                Chip chip = new Chip(getContext());
                chip.setTextColor(Color.parseColor("#ffffff"));
                if (filtersArray.contains(s))
                    chip.setChipBackgroundColorResource(R.color.colorSparePart);
                else {
                    chip.setChipBackgroundColorResource(R.color.colorDarkerGrey);
                }

                chip.setText(brandsArray.get(i));
                chip.setOnClickListener((View v) -> {
                    if (filtersArray.contains(s)) {
                        filtersArray.remove(s);
                        chip.setChipBackgroundColorResource(R.color.colorDarkerGrey);
                    } else {
                        filtersArray.add(s);
                        chip.setChipBackgroundColorResource(R.color.colorSparePart);
                    }
                });
                chipGroup.addView(chip);
            }

            view.findViewById(R.id.ok).setOnClickListener((View v) -> {
                if (!filtersArray.isEmpty()) {
                    applyFilter = true;
                    products.clear();
                    mAdapter.notifyDataSetChanged();
                    // Reloads from offset 0 with applyFilter set, so loadData fetches the whole
                    // tab in one request and keeps only the selected brands.
                    loadData("0");
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener((View v) -> {
                filtersArray.clear();
                applyFilter = false;
                products.clear();
                mAdapter.notifyDataSetChanged();
                loadData("0");
                dialog.dismiss();
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the product first, because the permission result may arrive in a later callback that
     * must know which product to update.
     */
    public void onAttachClick(InventoryProduct inventoryProduct) {
        clickedProduct = inventoryProduct;
        checkCameraAndStoragePermissions();
    }

    public void onAttachClickNow(InventoryProduct inventoryProduct) {
        // The picked bitmap is set on the product and shown at once, before any upload. Returning
        // null satisfies the Kotlin callback's Unit result.
        UtilsKt.attachImage(getContext(), (image_bit, image_name, image_path) -> {
            inventoryProduct.setBitmap(image_bit);
            mAdapter.notifyDataSetChanged();
            uploadImage(inventoryProduct, image_bit);
            return null;
        });
    }

    /**
     * Uploads the bitmap as Base64 under a random file name, with an 80-second timeout. The
     * response's data.success.image_id and full_path are then passed to updateInventoryImage. If
     * data or success is missing, optJSONObject returns null, the next call throws, and the catch
     * ends the flow with no link request.
     */
    private void uploadImage(InventoryProduct inventoryProduct, Bitmap bitmap) {
        try {
            String url = "https://console.seller-portal.example/sapi/v3/master-image-upload";
            CustomDialog dialog = new CustomDialog(getContext());
            String encodedImage = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "TEMP_IMAGE_UPLOAD");
            jsonObject.put("image_type", "catalog_image");
            jsonObject.put("file_name", "product_image_" + UUID.randomUUID() + "_.jpg");
            jsonObject.put("file_data", encodedImage);

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            // With a non-null body and no method given, Volley's JsonObjectRequest sends a POST.
            JsonObjectRequest objectRequest = new JsonObjectRequest(url, jsonObject,
                    response -> {
                        dialog.hide();
                        try {
                            String image_id = response.optJSONObject("data").optJSONObject("success").optString("image_id");
                            String full_path = response.optJSONObject("data").optJSONObject("success").optString("full_path");
                            updateInventoryImage(inventoryProduct, image_id, full_path);
                        } catch (Exception e) {

                        }


                    }, error -> {
                dialog.hide();
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            int socketTimeout = 80000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            objectRequest.setRetryPolicy(retryPolicy);

            requestQueue.add(objectRequest);
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Links the uploaded image to the product by its id. On success the row's image becomes the
     * server's full_path instead of the local bitmap shown during upload.
     */
    public void updateInventoryImage(InventoryProduct inventoryProduct, String image_id, String full_path) {
        try {
            CustomDialog customDialog = new CustomDialog(getContext());
            JSONObject params = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("product_id", inventoryProduct.getProduct_id());
            data_arr.put("product_image", image_id);


            params.put("data_arr", data_arr);
            params.put("mod", "PRODUCT_IMAGE_UPLOAD");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://console.seller-portal.example/sapi/v3/product-detail",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            customDialog.dismiss();
                            try {
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    Snackbar.make(recyclerView, "Image uploaded!", Snackbar.LENGTH_SHORT).show();
                                    inventoryProduct.setProduct_image(full_path);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Snackbar.make(recyclerView, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            customDialog.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            int socketTimeout = 30000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            objectRequest.setRetryPolicy(retryPolicy);
            requestQueue.add(objectRequest);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the add screen prefilled with this product's details so a variant can be added. The
     * tab's category name is used unless it is empty, as in the "-1" and "-2" tabs, where the
     * caller's category_name is used.
     */
    public void onAddVariantClick(InventoryProduct inventoryProduct, String category_name) {
        Intent i = new Intent(getContext(), AddProductsScreen.class);
        i.putExtra("store_id", store_id);
        i.putExtra("product_id", inventoryProduct.getProduct_id());
        i.putExtra("product_name", inventoryProduct.getProduct_name());
        i.putExtra("product_brand", inventoryProduct.getProduct_brand());
        i.putExtra("product_unit", inventoryProduct.getProduct_unit_name());
        i.putExtra("product_image", inventoryProduct.getProduct_image());
        i.putExtra("store_name", store_name);
        if (catObject.optString("name").isEmpty()) {
            i.putExtra("category_name", category_name);
        } else
            i.putExtra("category_name", catObject.optString("name"));
        startActivity(i);
    }
    /**
     * Opens the variants list for this product. The category name follows the same fallback, and
     * link_pro_id is passed as well.
     */
    public void onVariantsClick(InventoryProduct inventoryProduct, String category_name) {
        Intent i = new Intent(getContext(), ProductVariantsViewScreen.class);
        i.putExtra("store_id", store_id);
        i.putExtra("product_id", inventoryProduct.getProduct_id());
        i.putExtra("product_name", inventoryProduct.getProduct_name());
        i.putExtra("product_brand", inventoryProduct.getProduct_brand());
        i.putExtra("product_unit", inventoryProduct.getProduct_unit_name());
        i.putExtra("product_image", inventoryProduct.getProduct_image());
        i.putExtra("store_name", store_name);
        if (catObject.optString("name").isEmpty()) {
            i.putExtra("category_name", category_name);
        } else
            i.putExtra("category_name", catObject.optString("name"));
        i.putExtra("link_pro_id", inventoryProduct.getLink_pro_id());
        startActivity(i);
    }


    private void checkCameraAndStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // Storage is needed before Android 13 only, which never grants it
            onAttachClickNow(clickedProduct);
        } else {
            // Both permissions are always requested. Their order here sets the order of
            // grantResults in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // grantResults[0] is the camera and grantResults[1] is storage, in the order
                // requested; from Android 13 the storage result is ignored. An empty result, as
                // when the request is dismissed, shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1] == PackageManager.PERMISSION_GRANTED))
                    onAttachClickNow(clickedProduct);
                else
                    GlobalMethods.showToast(getContext(), "You need to give this app required permissions.");
                break;
        }
    }

    /**
     * Asks before deleting. The message reads, for example, "Are you sure to delete Rice [5 kg]?".
     * Only OK calls deleteProduct.
     */
    public void onDeleteClick(InventoryProduct inventoryProduct) {
        try {
            View view = View.inflate(getContext(), R.layout.dialog_delete_confirm, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            TextView message = view.findViewById(R.id.message);
            message.setText("Are you sure to delete " + inventoryProduct.getProduct_name() + " [" + inventoryProduct.getProduct_size() + " " + inventoryProduct.getProduct_unit_name() + "]?");

            view.findViewById(R.id.ok).setOnClickListener((View v) -> {
                dialog.dismiss();
                deleteProduct(inventoryProduct);
            });
            view.findViewById(R.id.cancel).setOnClickListener((View v) -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the update screen with the product's size, prices and sku as well as its identity. The
     * category name uses the same fallback as the variant screens.
     */
    public void onUpdateClick(InventoryProduct inventoryProduct, String category_name) {
        Intent i = new Intent(getContext(), UpdateProductsScreen.class);
        i.putExtra("store_id", store_id);
        i.putExtra("product_id", inventoryProduct.getProduct_id());
        i.putExtra("product_name", inventoryProduct.getProduct_name());
        i.putExtra("product_brand", inventoryProduct.getProduct_brand());
        i.putExtra("product_unit", inventoryProduct.getProduct_unit_name());
        i.putExtra("product_image", inventoryProduct.getProduct_image());
        i.putExtra("size", inventoryProduct.getProduct_size());
        i.putExtra("mrp", inventoryProduct.getProduct_mrp());
        i.putExtra("pp", inventoryProduct.getPurchase_price());
        i.putExtra("sp", inventoryProduct.getSell_price());
        i.putExtra("store_name", store_name);
        if (catObject.optString("name").isEmpty()) {
            i.putExtra("category_name", category_name);
        } else
            i.putExtra("category_name", catObject.optString("name"));
        i.putExtra("sku", inventoryProduct.getSku());
        startActivity(i);
    }

    /**
     * Deletes by inventory_id in the store, with a 60-second timeout. Only a "success" status
     * removes the row from the list; any other status or error is shown in a snackbar and the row
     * stays.
     */
    private void deleteProduct(InventoryProduct inventoryProduct) {
        try {
            String url = "https://console.seller-portal.example/sapi/v3/product-detail";
            CustomDialog dialog = new CustomDialog(getContext());
            JSONObject jsonObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id", store_id);
            dataObject.put("inventory_id", inventoryProduct.getInventory_id());
            jsonObject.put("data_arr", dataObject);
            jsonObject.put("mod", "DEL_STORE_PRODUCT");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    response -> {
                        dialog.dismiss();
                        try {
                            if (response.optString("status_message").equalsIgnoreCase("success")) {
                                products.remove(inventoryProduct);
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(recyclerView, "Product deleted!", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Snackbar.make(recyclerView, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }


                    }, error -> {
                Snackbar.make(recyclerView, "Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            int socketTimeout = 60000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            objectRequest.setRetryPolicy(retryPolicy);

            requestQueue.add(objectRequest);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
