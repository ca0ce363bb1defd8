/*
 * Shows the stock variants linked to one store product and lets the seller change quantity and
 * availability, attach an image, delete a variant or open the add and update screens, sending each
 * change to the seller API. onCreate reads the store and product from the intent extras and binds
 * the adapter to the products list. onResume refills that list from a Solr inventory query each
 * time the screen returns. Edits stay pending while a product's new quantity or availability
 * differs from its loaded value: switchUpdateButtonVisibility counts them, and batchUpdate or
 * updateInventory send them as ADJUST_INVENTORY and copy the new values over the old on success.
 * All requests share one lazily created Volley queue, and each POST shows a CustomDialog until its
 * response.
 */
package in.shopview.shopviewseller.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.InventoryVariantProductsAdapter;
import in.shopview.shopviewseller.models.InventoryProduct;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.UtilsKt;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loaded variants and their pending edits live only in memory, so any edit not yet sent is lost
 * when onResume reloads the list.
 */
public class ProductVariantsViewScreen extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private InventoryVariantProductsAdapter mAdapter;
    /**
     * The adapter is built on this same list instance, so code clears and adds to it in place and
     * must never reassign it, or the RecyclerView would keep showing the old list.
     */
    private ArrayList<InventoryProduct> products = new ArrayList<>();
    /**
     * Card that starts the batch update, visible only while at least one product has a pending
     * edit; countUpdate shows how many.
     */
    private CardView update;
    private TextView countUpdate;
    private String store_id;
    /**
     * Id of the product the screen was opened for, passed unchanged to AddProductsScreen by
     * addProduct.
     */
    private String product_id;
    private String product_name;
    private String product_brand;
    private String product_unit;
    /**
     * Used twice: its token count becomes the toolbar subtitle, and the whole string is the Solr
     * filter value that selects the variants.
     */
    private String link_pro_id;
    private String store_name;
    private String product_image;
    private String category_name;
    // One queue for the screen's requests (the list reloads on every resume), stopped when the screen goes
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_variants_view);
        initViews();
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() is required to be non-null here; every value read below is a String extra
        // and is null if the caller left it out.
        this.store_id = getIntent().getExtras().getString("store_id");
        this.product_id = getIntent().getExtras().getString("product_id");
        this.store_name = getIntent().getExtras().getString("store_name");
        this.category_name = getIntent().getExtras().getString("category_name");
        this.product_name = getIntent().getExtras().getString("product_name");
        this.product_brand = getIntent().getExtras().getString("product_brand");
        this.product_unit = getIntent().getExtras().getString("product_unit");
        this.product_image = getIntent().getExtras().getString("product_image");
        this.link_pro_id = getIntent().getExtras().getString("link_pro_id");
        // link_pro_id must not be null at this point, since StringTokenizer rejects a null string.
        getSupportActionBar().setSubtitle(getVariantCount(link_pro_id) + " variants");
        getSupportActionBar().setTitle(product_name);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new InventoryVariantProductsAdapter(this, this.products);
        recyclerView.setAdapter(mAdapter);
        // setHasFixedSize only says the RecyclerView's own size does not depend on its contents,
        // so item changes do not re-measure the list.
        recyclerView.setHasFixedSize(true);
        // The card sends every pending edit at once, unlike updateInventory, which sends one
        // product.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchUpdate();
            }
        });
    }

    // link_pro_id holds the comma-separated ids of all variants
    private String getVariantCount(String link_pro_id) {
        // Empty tokens are skipped: "11,12,13" gives "3", "11,,12" gives "2", and "" gives "0".
        return String.valueOf(new StringTokenizer(link_pro_id, ",").countTokens());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again whenever an opened screen returns, so the list always
        // starts from offset 0 with an empty filter and reflects the server after add or update
        // screens.
        loadVariants("0", "");
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending responses from reaching views of a destroyed activity.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Passes the opened product's own fields on, then finishes this screen, so going back from
     * AddProductsScreen skips this list.
     */
    public void addProduct(View view) {
        Intent intent = new Intent(this, AddProductsScreen.class);
        intent.putExtra("store_id", this.store_id);
        intent.putExtra("product_id", this.product_id);
        intent.putExtra("product_name", this.product_name);
        intent.putExtra("product_brand", this.product_brand);
        intent.putExtra("product_unit", this.product_unit);
        intent.putExtra("store_name", store_name);
        intent.putExtra("category_name", category_name);
        intent.putExtra("product_image", product_image);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        update = (CardView) findViewById(R.id.update);
        countUpdate = (TextView) findViewById(R.id.countUpdate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home arrow acts like the back key; the call still falls through to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * start is the Solr row offset and query a case-insensitive text filter over each returned
     * document; with query "" every document passes, because any string contains "".
     */
    private void loadVariants(String start, String query) {
        // The list is emptied and the adapter told before the request goes out, so the old rows
        // vanish at once, before any result arrives.
        products.clear();
        mAdapter.notifyDataSetChanged();
        // Asks for at most 100 rows, so a product with more variants shows only the first 100 from
        // offset start.
        String url = "http://203.0.113.10/solr/sv-products-inventory-console/select?q=store_id:" + store_id + "&fq=link_pro_id:" + link_pro_id + "&start=" + start + "&link_pro_id=" + link_pro_id + "&rows=100";
        // Only spaces are percent-encoded, turning a value like "a b" into "a%20b"; other
        // characters go into the URL as they are.
        url = url.replaceAll(" ", "%20");
        Log.d(ProductVariantsViewScreen.class.getSimpleName(), url);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    Log.d(ProductVariantsViewScreen.class.getSimpleName(), response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Solr puts its results under response.docs; if either key is missing, the
                    // null access throws and the catch below ends parsing with the list left
                    // empty.
                    JSONObject data = jsonObject.optJSONObject("response");
                    JSONArray jsonArray = data.optJSONArray("docs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        String product_mrp = item.optString("product_mrp");
                        String sell_price = item.optString("sell_price");
                        String purchase_price = item.optString("purchase_price");
                        try {
                            // Prices are shown with two decimals: "12.5" becomes "12.50" and "7"
                            // becomes "7.00". A price that fails to parse stops the remaining
                            // conversions in this try, so it and the prices after it keep their
                            // raw text.
                            DecimalFormat df = new DecimalFormat("0.00");
                            product_mrp = df.format(Float.parseFloat(product_mrp));
                            sell_price = df.format(Float.parseFloat(sell_price));
                            purchase_price = df.format(Float.parseFloat(purchase_price));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        InventoryProduct product = new InventoryProduct();
                        // optInt returns 0 when product_id is missing or not numeric, so such a
                        // row gets the id "0".
                        product.setProduct_id(String.valueOf(item.optInt("product_id")));
                        product.setProduct_name(item.optString("product_name"));
                        product.setProduct_brand(item.optString("brand_name"));
                        product.setProduct_size(item.optString("product_size"));
                        product.setProduct_unit_name(item.optString("product_unit"));
                        product.setProduct_mrp(product_mrp);
                        product.setSell_price(sell_price);
                        product.setPurchase_price(purchase_price);
                        // Available and new quantity both start from pro_qty, and old and new
                        // availability both from stock_availability, so a freshly loaded product
                        // has no pending edit until one of the new values is changed.
                        product.setProduct_available_qty(item.optString("pro_qty"));
                        product.setProduct_new_qty(item.optString("pro_qty"));
                        product.setInventory_id(item.optString("inventory_id"));
                        product.setInventory_alert(item.optString("inventory_alert"));
                        product.setOld_availability(item.optString("stock_availability"));
                        product.setNew_availability(item.optString("stock_availability"));
                        product.setLink_pro_id(item.optString("link_pro_id"));
                        product.setSku(item.optString("sku"));
                        product.setMain_category(item.optString("main_category"));
                        product.setSub_category(item.optString("sub_category"));
                        // Together with the next check, an empty product_image is replaced by
                        // product_remote_image, which itself may be empty.
                        if (item.optString("product_image").isEmpty()) {
                            product.setProduct_image("");
                        } else {
                            product.setProduct_image(item.optString("product_image"));
                        }
                        if (item.optString("product_image").isEmpty()) {
                            product.setProduct_image(item.optString("product_remote_image"));
                        }
                        // The filter matches against the whole JSON text of the document, so keys
                        // and every field value can match, not only the name.
                        if (item.toString().toLowerCase().contains(query.toLowerCase())) {
                            // A product already in the list, as judged by InventoryProduct.equals,
                            // is not added twice.
                            if (!products.contains(product)) {
                                products.add(product);
                            }
                        }
                        // Runs once per document, so the list grows row by row while parsing.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // On failure the list stays empty, since it was cleared before the request.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };
        // 30 s timeout; a maximum retry count of -1 leaves no retry after the first attempt fails,
        // so one timeout or error goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Opens the add screen for the chosen variant's own id, name, brand, unit and image rather
     * than the opened product's, and finishes this screen like addProduct.
     */
    public void onAddVariantClick(InventoryProduct inventoryProduct) {
        Intent intent = new Intent(this, AddProductsScreen.class);
        intent.putExtra("store_id", this.store_id);
        intent.putExtra("product_id", inventoryProduct.getProduct_id());
        intent.putExtra("product_name", inventoryProduct.getProduct_name());
        intent.putExtra("product_brand", inventoryProduct.getProduct_brand());
        intent.putExtra("product_unit", inventoryProduct.getProduct_unit_name());
        intent.putExtra("store_name", store_name);
        intent.putExtra("product_image", inventoryProduct.getProduct_image());
        intent.putExtra("category_name", category_name);
        startActivity(intent);
        finish();
    }


    /**
     * Sends the pending edit for one product. For example, available "10" and new "4" give
     * adjust_qty "-6"; if either quantity is not a whole number the adjustment stays 0 and only
     * availability, alert and prices take effect.
     */
    public void updateInventory(final InventoryProduct inventoryProduct) {
        int qtyAdjusted = 0;
        try {
            int old_qty = 0;
            int new_qty = 0;
            old_qty = Integer.parseInt(inventoryProduct.getProduct_available_qty());
            new_qty = Integer.parseInt(inventoryProduct.getProduct_new_qty());
            qtyAdjusted = new_qty - old_qty;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The dialog is created first so the listeners below can dismiss it; it is shown only
            // after the request is queued.
            final CustomDialog custom_dialog = new CustomDialog(getContext());
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            JSONArray proListArr = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("inventory_id", inventoryProduct.getInventory_id());
            item.put("adjust_qty", String.valueOf(qtyAdjusted));
            item.put("inventory_alert", inventoryProduct.getInventory_alert());
            item.put("stock_availability", inventoryProduct.getNew_availability());
            item.put("pro_purchase", inventoryProduct.getPurchase_price());
            item.put("pro_mrp", inventoryProduct.getProduct_mrp());
            item.put("sell_price", inventoryProduct.getSell_price());
            proListArr.put(item);
            data_arr.put("proListArr", proListArr);
            JSONObject params = new JSONObject();
            params.put("data_arr", data_arr);
            // Same request shape as batchUpdate, with a list of one item: data_arr holds store_id
            // and proListArr, and mod picks the server action.
            params.put("mod", "ADJUST_INVENTORY");
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.seller-portal.example/sapi/v3/product-detail", params, new Response.Listener<JSONObject>() {
                @Override
        public void onResponse(JSONObject response) {
                    custom_dialog.dismiss();
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            Snackbar.make(recyclerView, "Inventory Updated!", Snackbar.LENGTH_SHORT).show();
                            // After the server accepts, the new values become the loaded ones, so
                            // this product no longer counts as pending and the count card updates.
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
            }, new Response.ErrorListener() {
                @Override
        public void onErrorResponse(VolleyError error) {
                    // On a network error the pending edit stays, so the product still counts
                    // toward the batch update.
                    custom_dialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            custom_dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A product is pending when its new quantity or its availability differs from the loaded
     * value, compared ignoring case. For example, two pending products show "2 Products", one
     * shows "1 Product", and none hides the card.
     */
    public void switchUpdateButtonVisibility() {
        int count = 0;
        boolean show = false;
        for (int i = 0; i < products.size(); i++) {
            if (!products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty()) || !products.get(i).getOld_availability().equalsIgnoreCase(products.get(i).getNew_availability())) {
                count++;
                show = true;
            }
        }
        if (show) {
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
     * Offers quantities 1 to 100 in a list dialog; picking one only marks the product as pending
     * and sends nothing.
     */
    public void showPopUpMenu(final InventoryProduct inventoryProduct) {
        try {
            View dialogView = View.inflate(getContext(), R.layout.dialog_inventory_adjust, null);
            final AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setView(dialogView);
            final AlertDialog dialog = build.create();
            // Transparent window background so the inflated layout's own shape is all that shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final ListView listView = (ListView) dialogView.findViewById(R.id.listView);
            final ArrayList<String> spinnerArray = new ArrayList<String>();
            for (int i = 1; i <= 100; i++) {
                spinnerArray.add(String.valueOf(i));
            }
            dialogView.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
                @Override
        public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions start at 0 while the values start at 1: position 0 sets "1"
                    // and position 99 sets "100".
                    inventoryProduct.setProduct_new_qty(String.valueOf(position + 1));
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                    // Recount after setting the quantity so the card appears as soon as a value
                    // differs from the loaded one.
                    switchUpdateButtonVisibility();
                }
            });
            listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_1, spinnerArray));
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The picked bitmap is shown on the row at once, before the upload; the row then shows it even
     * if the upload or the link step later fails.
     */
    public void onAttachClick(InventoryProduct inventoryProduct) {
        UtilsKt.attachImage(getContext(), (bitmap, imagePath, base64Encoded) -> {
            inventoryProduct.setBitmap(bitmap);
            mAdapter.notifyDataSetChanged();
            uploadImage(inventoryProduct, bitmap);
            return null;
        });
    }

    /**
     * First of two steps: uploads the image data and receives an image_id and full_path, which
     * updateInventoryImage then links to the product.
     */
    private void uploadImage(final InventoryProduct inventoryProduct, Bitmap bitmap) {
        try {
            final CustomDialog custom_dialog = new CustomDialog(getContext());
            // The bitmap's bytes from DbBitmapUtility are sent inline as Base64 in the JSON body.
            String encodedData = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);
            JSONObject params = new JSONObject();
            params.put("mod", "TEMP_IMAGE_UPLOAD");
            params.put("image_type", "catalog_image");
            // A random UUID in the file name keeps each upload's name distinct.
            params.put("file_name", "product_image_" + UUID.randomUUID() + "_.jpg");
            params.put("file_data", encodedData);
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.seller-portal.example/sapi/v3/master-image-upload", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Here the dialog is hidden rather than dismissed, unlike the other requests.
                    custom_dialog.hide();
                    try {
                        // Expects data.success.image_id and data.success.full_path; if data or
                        // success is absent, the null access throws, the empty catch swallows it,
                        // and no link request is made.
                        updateInventoryImage(inventoryProduct, response.optJSONObject("data").optJSONObject("success").optString("image_id"), response.optJSONObject("data").optJSONObject("success").optString("full_path"));
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
        public void onErrorResponse(VolleyError error) {
                    custom_dialog.hide();
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 80 s, longer than the other requests, as the body carries the whole encoded image;
            // no retries as elsewhere.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    80000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            custom_dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Second step of an image change: links the uploaded image_id to the product through
     * PRODUCT_IMAGE_UPLOAD and, on success, shows image_url on the row.
     */
    public void updateInventoryImage(final InventoryProduct inventoryProduct, final String image_id, final String image_url) {
        try {
            final CustomDialog custom_dialog = new CustomDialog(getContext());
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("product_id", inventoryProduct.getProduct_id());
            data_arr.put("product_image", image_id);
            JSONObject params = new JSONObject();
            params.put("data_arr", data_arr);
            params.put("mod", "PRODUCT_IMAGE_UPLOAD");
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.seller-portal.example/sapi/v3/product-detail", params, new Response.Listener<JSONObject>() {
                @Override
        public void onResponse(JSONObject response) {
                    custom_dialog.dismiss();
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            Snackbar.make(recyclerView, "Image uploaded!", Snackbar.LENGTH_SHORT).show();
                            // The row switches from the local bitmap's source to the server path
                            // only once the link succeeds.
                            inventoryProduct.setProduct_image(image_url);
                            mAdapter.notifyDataSetChanged();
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
                    custom_dialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            custom_dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one ADJUST_INVENTORY item per pending product and sends them in a single request. If
     * nothing is pending, the request still goes out with an empty proListArr.
     */
    public void batchUpdate() {
        try {
            JSONArray proListArr = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                // First branch: quantity unchanged, so an item is sent only if availability
                // changed; a product with neither change is skipped.
                if (products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty())) {
                    if (!products.get(i).getOld_availability().equalsIgnoreCase(products.get(i).getNew_availability())) {
                        try {
                            int qtyAdjusted = 0;
                            JSONObject item = new JSONObject();
                            int old_qty = 0;
                            int new_qty = 0;
                            try {
                                // The quantity is unchanged: a stock that is no whole number still sends the availability change, adjusting by 0
                                old_qty = Integer.parseInt(products.get(i).getProduct_available_qty());
                                new_qty = Integer.parseInt(products.get(i).getProduct_new_qty());
                                qtyAdjusted = new_qty - old_qty;
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                            item.put("inventory_id", products.get(i).getInventory_id());
                            item.put("adjust_qty", String.valueOf(qtyAdjusted));
                            item.put("inventory_alert", products.get(i).getInventory_alert());
                            item.put("stock_availability", products.get(i).getNew_availability());
                            // JSONObject.put replaces an existing key, so the sell_price put
                            // further down decides the value sent.
                            item.put("sell_price", products.get(i).getProduct_price());
                            item.put("pro_purchase", products.get(i).getPurchase_price());
                            item.put("pro_mrp", products.get(i).getProduct_mrp());
                            item.put("sell_price", products.get(i).getSell_price());
                            proListArr.put(item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    try {
                        int qtyAdjusted = 0;
                        JSONObject item = new JSONObject();
                        int old_qty = 0;
                        int new_qty = 0;
                        old_qty = Integer.parseInt(products.get(i).getProduct_available_qty());
                        new_qty = Integer.parseInt(products.get(i).getProduct_new_qty());
                        qtyAdjusted = new_qty - old_qty;
                        item.put("inventory_id", products.get(i).getInventory_id());
                        item.put("adjust_qty", String.valueOf(qtyAdjusted));
                        item.put("inventory_alert", products.get(i).getInventory_alert());
                        item.put("stock_availability", products.get(i).getNew_availability());
                        item.put("pro_purchase", products.get(i).getPurchase_price());
                        item.put("pro_mrp", products.get(i).getProduct_mrp());
                        item.put("sell_price", products.get(i).getSell_price());
                        proListArr.put(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            final CustomDialog custom_dialog = new CustomDialog(getContext());
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("proListArr", proListArr);
            JSONObject params = new JSONObject();
            params.put("data_arr", data_arr);
            params.put("mod", "ADJUST_INVENTORY");
            // Reached after the loop, so every qualifying product goes into one request.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.seller-portal.example/sapi/v3/product-detail", params, new Response.Listener<JSONObject>() {
                @Override
        public void onResponse(JSONObject response) {
                    custom_dialog.dismiss();
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            Snackbar.make(update, "Inventory Adjusted!", Snackbar.LENGTH_SHORT).show();
                            // On success every product in the list, not only those sent, gets its
                            // new values copied over the loaded ones, which clears all pending
                            // edits and hides the card.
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
                    custom_dialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            custom_dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Commits every product's pending values as its loaded values and redraws, so
     * switchUpdateButtonVisibility then finds nothing pending.
     */
    private void updateNewQuantity() {
        for (int i = 0; i < products.size(); i++) {
            products.get(i).setProduct_available_qty(products.get(i).getProduct_new_qty());
            products.get(i).setOld_availability(products.get(i).getNew_availability());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, naming the product with its size and unit, before deleteProduct sends
     * anything.
     */
    public void onDeleteClick(InventoryProduct product) {
        try {
            View dialogView = View.inflate(getContext(), R.layout.dialog_delete_confirm, null);
            final AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setView(dialogView);
            final AlertDialog dialog = build.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The message and buttons are set on dialogView after show(); they are reached through
            // the inflated view, so this order still works.
            dialog.show();
            ((TextView) dialogView.findViewById(R.id.message)).setText("Are you sure to delete " + product.getProduct_name() + " [" + product.getProduct_size() + " " + product.getProduct_unit_name() + "]?");
            // The dialog is closed before the request starts, and deleteProduct then shows its own
            // progress dialog.
            dialogView.findViewById(R.id.ok).setOnClickListener(v -> {
                dialog.dismiss();
                deleteProduct(product);
            });
            dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the add screens, this one stays open, so returning from UpdateProductsScreen runs
     * onResume and reloads the list with the changes.
     */
    public void onUpdateClick(InventoryProduct product) {
        Intent i = new Intent(getContext(), UpdateProductsScreen.class);
        i.putExtra("store_id", store_id);
        i.putExtra("product_id", product.getProduct_id());
        i.putExtra("product_name", product.getProduct_name());
        i.putExtra("product_brand", product.getProduct_brand());
        i.putExtra("product_unit", product.getProduct_unit_name());
        i.putExtra("product_image", product.getProduct_image());
        i.putExtra("size", product.getProduct_size());
        i.putExtra("mrp", product.getProduct_mrp());
        i.putExtra("pp", product.getPurchase_price());
        i.putExtra("sp", product.getSell_price());
        i.putExtra("store_name", store_name);
        i.putExtra("category_name", category_name);
        i.putExtra("sku", product.getSku());
        startActivity(i);
    }

    /**
     * Deletes by inventory_id and, on success, removes the product from the list, matched by
     * InventoryProduct.equals; on failure the row stays.
     */
    private void deleteProduct(final InventoryProduct product) {
        try {
            final CustomDialog custom_dialog = new CustomDialog(getContext());
            JSONObject params = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", this.store_id);
            data_arr.put("inventory_id", product.getInventory_id());
            params.put("data_arr", data_arr);
            params.put("mod", "DEL_STORE_PRODUCT");
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.seller-portal.example/sapi/v3/product-detail", params, new Response.Listener<JSONObject>() {
                @Override
        public void onResponse(JSONObject response) {
                    custom_dialog.dismiss();
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            products.remove(product);
                            mAdapter.notifyDataSetChanged();
                            Snackbar.make(recyclerView, "Product deleted!", Snackbar.LENGTH_SHORT).show();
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
                    // Only the delete request shows the network error text to the user.
                    Snackbar.make(recyclerView, "Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                    custom_dialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 60 s timeout and no retries.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            custom_dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the activity itself, used as the Context for dialogs, adapters and Volley queues.
     */
    public Context getContext() {
        return this;
    }
}
