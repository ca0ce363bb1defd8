/*
 * Shows one store's stock variants of a product and lets the seller adjust them. After a fixed
 * delay, loadVariants fetches up to 100 documents from a Solr search endpoint into the products
 * list that the adapter displays. Edits are held on each InventoryProduct as a new quantity and
 * new availability beside the synced values. switchUpdateButtonVisibility counts rows where either
 * pair differs and shows the batch card, and updateInventory or batchUpdate post the quantity
 * difference as adjust_qty, then on success copy the new values over the synced ones. Image attach
 * runs two posts in order, a temporary upload and then a link to the product, and deletion waits
 * on a confirmation dialog, with every request going through one lazily created Volley queue that
 * onDestroy stops.
 */
package in.shopview.shopviewseller.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import in.shopview.shopviewseller.adapters.InventoryViewProductsAdapter;
import in.shopview.shopviewseller.models.InventoryProduct;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.UtilsKt;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields; Volley delivers responses on the main thread, so the listeners
 * below change the products list and the views directly.
 */
public class ProductViewScreen extends AppCompatActivity {

    /**
     * Store and product identifiers from the starting Intent; both go into the Solr query, and
     * store_id also goes into every post body.
     */
    private String store_id;
    private String product_id;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged for the rows to refresh; loadVariants clears it on each load.
     */
    private ArrayList<InventoryProduct> products = new ArrayList<>();
    private InventoryViewProductsAdapter mAdapter;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Batch update card: visible only while at least one row has unsent changes, and a click on it
     * runs batchUpdate.
     */
    private CardView update;
    private Toolbar toolbar;
    /**
     * Label inside the batch card that shows how many rows changed, written by
     * switchUpdateButtonVisibility.
     */
    private TextView countUpdate;
    /**
     * Product descriptors read from the Intent; they label the toolbar, and addProduct forwards
     * them unchanged.
     */
    private String store_name;
    private String category_name;
    private String product_name;
    private String product_brand;
    private String product_unit;
    private String product_image;
    // One queue for the screen's requests, stopped when the screen goes
    private RequestQueue requestQueue;

    // Method to render view on activity creation
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_view);
        initViews();
        // initViews must run first so that toolbar is found before it becomes the action bar; the
        // getSupportActionBar calls below rely on it being set.
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() is dereferenced directly, so the starting Intent must carry extras; any key
        // it lacks reads as null and is forwarded as null.
        store_id = getIntent().getExtras().getString("store_id");
        product_id = getIntent().getExtras().getString("product_id");
        store_name = getIntent().getExtras().getString("store_name");
        category_name = getIntent().getExtras().getString("category_name");
        product_name = getIntent().getExtras().getString("product_name");
        product_brand = getIntent().getExtras().getString("product_brand");
        product_unit = getIntent().getExtras().getString("product_unit");
        product_image = getIntent().getExtras().getString("product_image");

        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setTitle(product_name);

        // initializing recycler view adapter and setting it to recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity and the shared list, so edits it makes land in the same
        // InventoryProduct objects that the update methods read.
        mAdapter = new InventoryViewProductsAdapter(this, products);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);

        update.setOnClickListener(view -> {
            batchUpdate();
        });

        // Shows a progress dialog for 20 seconds, then loads the variants, unless the screen is gone by then
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating Inventory...");
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                progressDialog.dismiss();
                // Loads from offset 0 with an empty keyword; every string contains the empty
                // string, so no document is filtered out.
                loadVariants("0", "");
            }
        }, 20000);

    }

    /**
     * Nothing is reloaded here, so coming back from UpdateProductsScreen, which is started without
     * finish, shows the values fetched at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only once some request has been made; a screen closed before the
        // delayed load has run leaves it null.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Opens AddProductsScreen with this screen's own product extras and finishes, so back from
     * there does not return here.
     */
    public void addProduct(View view) {
        Intent intent = new Intent(this, AddProductsScreen.class);
        intent.putExtra("store_id", store_id);
        intent.putExtra("product_id", product_id);
        intent.putExtra("product_name", product_name);
        intent.putExtra("product_brand", product_brand);
        intent.putExtra("product_unit", product_unit);
        intent.putExtra("store_name", store_name);
        intent.putExtra("category_name", category_name);
        intent.putExtra("product_image", product_image);
        startActivity(intent);
        finish();
    }

    // Method to initialize the layout components
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        update = findViewById(R.id.update);
        countUpdate = findViewById(R.id.countUpdate);
    }

    // To handle the event call of back button.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow behaves like the back key; the call still falls through to super,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // method to perform the network request to fetch the data from API
    private void loadVariants(final String page, final String keyword) {
        // Clearing before the fetch makes a reload replace the rows rather than append to them;
        // the adapter is told at once so it never draws rows of an emptied list.
        products.clear();
        mAdapter.notifyDataSetChanged();
        // page is the Solr start offset, and rows caps the reply at 100 documents. Both
        // identifiers pass through solrTerm, so a space or query symbol in them stays part of the
        // term instead of changing the query.
        String url = "http://203.0.113.10/solr/sv-products-inventory-console/select?q=store_id:" + solrTerm(store_id) + "&fq=product_id:" + solrTerm(product_id) +
                "&start=" + Uri.encode(page) + "&product_id=" + Uri.encode(String.valueOf(product_id)) + "&rows=100";

        url = url.replaceAll(" ", "%20");
        Log.d(ProductViewScreen.class.getSimpleName(), url);
        // Created by whichever request runs first; every request method repeats this null check
        // before using it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    Log.d(ProductViewScreen.class.getSimpleName(), response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONObject and optJSONArray return null for a missing key, so a reply
                    // without response or docs throws on the next call; the outer catch then ends
                    // parsing and the list stays empty.
                    JSONObject object = jsonObject.optJSONObject("response");
                    JSONArray productsArr = object.optJSONArray("docs");

                    for (int i = 0; i < productsArr.length(); i++) {
                        JSONObject obj = productsArr.optJSONObject(i);
                        String product_mrp = obj.optString("product_mrp");
                        String product_sp = obj.optString("sell_price");
                        String product_pp = obj.optString("purchase_price");
                        try {
                            // Prices are shown with two decimals, e.g. "12.5" becomes "12.50". The
                            // three parses run in order inside one try, so when one fails (an
                            // empty string, say), that price and those after it keep their raw
                            // text while earlier ones stay formatted.
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            product_mrp = decimalFormat.format(Float.parseFloat(product_mrp));
                            product_sp = decimalFormat.format(Float.parseFloat(product_sp));
                            product_pp = decimalFormat.format(Float.parseFloat(product_pp));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        InventoryProduct product = new InventoryProduct();
                        // optInt gives 0 for a missing or non-numeric product_id, so such a
                        // variant gets the id "0".
                        product.setProduct_id(String.valueOf(obj.optInt("product_id")));
                        product.setProduct_name(obj.optString("product_name"));
                        product.setProduct_brand(obj.optString("brand_name"));
                        product.setProduct_size(obj.optString("product_size"));
                        product.setProduct_unit_name(obj.optString("product_unit"));
                        product.setProduct_mrp(product_mrp);
                        product.setSell_price(product_sp);
                        product.setPurchase_price(product_pp);
                        // Available and new quantity start equal, as do old and new availability
                        // (set from the same field below), so a freshly loaded row counts as
                        // unchanged.
                        product.setProduct_available_qty(obj.optString("pro_qty"));
                        product.setProduct_new_qty(obj.optString("pro_qty"));
                        product.setInventory_id(obj.optString("inventory_id"));
                        product.setInventory_alert(obj.optString("inventory_alert"));
                        product.setOld_availability(obj.optString("stock_availability"));
                        product.setNew_availability(obj.optString("stock_availability"));
                        product.setLink_pro_id(obj.optString("link_pro_id"));
                        product.setSku(obj.optString("sku"));
                        product.setMain_category(obj.optString("main_category"));
                        product.setSub_category(obj.optString("sub_category"));
                        // Net effect of the two checks: product_image when it is present,
                        // otherwise product_remote_image, which optString returns as "" if that is
                        // missing too.
                        if (obj.optString("product_image").isEmpty()) {
                            product.setProduct_image("");
                        } else {
                            product.setProduct_image(obj.optString("product_image"));
                        }
                        if (obj.optString("product_image").isEmpty()) {
                            product.setProduct_image(obj.optString("product_remote_image"));
                        }

                        // The keyword is matched against the whole document's JSON text, ignoring
                        // case, so a hit in any field keeps the row. A row already in the list, as
                        // judged by InventoryProduct's equals, is not added twice.
                        if (obj.toString().toLowerCase().contains(keyword.toLowerCase())) {
                            if (!products.contains(product)) {
                                products.add(product);
                            }
                        }
                        // Runs once per document, inside the loop, not once after it.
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
                progressBar.setVisibility(View.GONE);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Solr requests use their own header set, separate from the getApiHeaders used by
                // the console posts.
                return GlobalMethods.getSolrApiHeaders();
            }
        };

        // Thirty-second timeout; with a retry count below zero no attempt remains after the first,
        // so a timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    // Escapes Solr query syntax in a term value and encodes it for use in the URL
    private static String solrTerm(String value) {
        // String.valueOf turns a null id into the text "null" rather than failing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each Solr special character or whitespace gets a backslash in front, then Uri.encode
            // percent-encodes the result; for example "12 3" becomes 12\ 3 and then 12%5C%203.
            if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return Uri.encode(sb.toString());
    }

    // Opens the add products screen for the given variant
    public void onAddVariantClick(InventoryProduct product) {
        Intent intent = new Intent(this, AddProductsScreen.class);
        intent.putExtra("store_id", store_id);
        // Unlike addProduct, this sends the tapped variant's own id, name, brand, unit and image,
        // while store and category come from this screen.
        intent.putExtra("product_id", product.getProduct_id());
        intent.putExtra("product_name", product.getProduct_name());
        intent.putExtra("product_brand", product.getProduct_brand());
        intent.putExtra("product_unit", product.getProduct_unit_name());
        intent.putExtra("store_name", store_name);
        intent.putExtra("category_name", category_name);
        intent.putExtra("product_image", product.getProduct_image());
        startActivity(intent);
        finish();
    }

    /**
     * Opens the variants screen for the tapped row, also passing its link_pro_id, and finishes
     * this screen.
     */
    public void onVariantsClick(InventoryProduct product) {
        Intent intent = new Intent(getContext(), ProductVariantsViewScreen.class);
        intent.putExtra("store_id", store_id);
        intent.putExtra("product_id", product.getProduct_id());
        intent.putExtra("product_name", product.getProduct_name());
        intent.putExtra("product_brand", product.getProduct_brand());
        intent.putExtra("product_unit", product.getProduct_unit_name());
        intent.putExtra("product_image", product.getProduct_image());
        intent.putExtra("store_name", store_name);
        intent.putExtra("category_name", category_name);
        intent.putExtra("link_pro_id", product.getLink_pro_id());
        startActivity(intent);
        finish();
    }

    // Method to handle the click on update symbol for a particular inventory
    public void updateInventory(InventoryProduct product) {
        //Computing the delta
        int updated_qty = 0;
        try {

            try {
                // The delta is new minus available, e.g. available "10" and new "7" send
                // adjust_qty "-3". If either value is not a whole number, the delta stays 0 and
                // only the availability, alert and price fields take effect.
                int old = Integer.parseInt(product.getProduct_available_qty());
                int diff = Integer.parseInt(product.getProduct_new_qty()) - old;
                updated_qty = diff;
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Loading dialog shown while the request runs
            CustomDialog dialog = new CustomDialog(getContext());
            // Preparing JSON array for products list
            JSONObject obj = new JSONObject();
            // The body nests a one-item proListArr under data_arr with mod ADJUST_INVENTORY, the
            // same shape batchUpdate sends for many rows.
            obj.put("store_id", store_id);


            JSONArray array = new JSONArray();

            JSONObject object = new JSONObject();
            object.put("inventory_id", product.getInventory_id());
            object.put("adjust_qty", String.valueOf(updated_qty));
            object.put("inventory_alert", product.getInventory_alert());
            object.put("stock_availability", product.getNew_availability());
            object.put("pro_purchase", product.getPurchase_price());
            object.put("pro_mrp", product.getProduct_mrp());
            object.put("sell_price", product.getSell_price());
            array.put(object);

            obj.put("proListArr", array);

            // object which is containing every details about the inventory products to be updated.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data_arr", obj);
            jsonObject.put("mod", "ADJUST_INVENTORY");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://console.storefront.example/sapi/v3/product-detail", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    try {

                        // Only on success are the synced values moved to the edited ones, so the
                        // row stops counting as changed; any other status is shown as text and the
                        // edits stay pending.
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            Snackbar.make(recyclerView, "Inventory Updated!", Snackbar.LENGTH_SHORT).show();
                            product.setProduct_available_qty(product.getProduct_new_qty());
                            product.setOld_availability(product.getNew_availability());
                            switchUpdateButtonVisibility();
                        } else
                            Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Snackbar.make(recyclerView, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only closes the dialog; no message appears, and the row
                    // keeps its pending edits.
                    dialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Custom headers for the above API service
                    return GlobalMethods.getApiHeaders();
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);

            // The dialog is shown after queueing; Volley posts the response to the main thread
            // later, so the dialog is already up when a listener dismisses it.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds the batch card state from scratch over every row; a row counts once whether its
     * quantity, its availability or both differ. The comparison is of text, so "05" against "5"
     * counts as a change. Two changed rows show "2 Products", one shows "1 Product", and none
     * hides the card.
     */
    public void switchUpdateButtonVisibility() {
        boolean toUpdate = false;
        int countChanged = 0;
        for (int i = 0; i < products.size(); i++) {
            if (!products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty()) || !products.get(i).getOld_availability().equalsIgnoreCase(products.get(i).getNew_availability())) {
                toUpdate = true;
                countChanged++;
            }
        }
        if (toUpdate) {
            update.setVisibility(View.VISIBLE);
            if (countChanged > 1)
                countUpdate.setText(countChanged + " Products");
            else
                countUpdate.setText(countChanged + " Product");
        } else {
            update.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the seller pick a new quantity from 1 to 100 in a dialog; the choice only changes the
     * row locally and the batch card, and nothing is sent until an update request runs.
     */
    public void showPopUpMenu(final InventoryProduct product) {
        try {
            View filterView = View.inflate(getContext(), R.layout.dialog_inventory_adjust, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(filterView);

            AlertDialog alertDialog = builder.create();
            // A transparent window background lets only the inflated layout's own shape show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final ListView listView = filterView.findViewById(R.id.listView);
            final ArrayList<String> list = new ArrayList<>();
            for (int i = 1; i <= 100; i++) {
                list.add(String.valueOf(i));
            }
            filterView.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions start at 0 while the values start at 1, so position 2 sets
                    // the quantity "3"; zero cannot be picked here.
                    product.setProduct_new_qty(String.valueOf(position + 1));
                    mAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                    switchUpdateButtonVisibility();
                }
            });

            // Uses the app's own simple_list_item_1 layout resource from its R class.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_1, list);
            listView.setAdapter(adapter);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activity itself, so anonymous listener classes, where this is the listener, can
     * still reach a Context.
     */
    public Context getContext() {
        return this;
    }

    public void onAttachClick(InventoryProduct product) {
        // The bitmap is set on the row first so the picture appears before the upload finishes,
        // and only then is the upload started.
        UtilsKt.attachImage(getContext(), (bitmap, imagePath, base64Encoded) -> {
            product.setBitmap(bitmap);
            mAdapter.notifyDataSetChanged();
            uploadImage(product, bitmap);
            return null;
        });

    }

    /**
     * First of the two image posts: sends the bitmap as Base64 to a temporary upload, and on
     * success hands the returned image id and full path to updateInventoryImage, which links the
     * image to the product.
     */
    private void uploadImage(InventoryProduct product, Bitmap bitmap) {
        try {
            CustomDialog dialog = new CustomDialog(getContext());
            byte[] fileBytes = DbBitmapUtility.getBytes(bitmap);
            // Base64.DEFAULT wraps long output with line breaks; the text goes into file_data as
            // produced.
            String img_str = Base64.encodeToString(fileBytes, Base64.DEFAULT);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "TEMP_IMAGE_UPLOAD");
            jsonObject.put("image_type", "catalog_image");
            // A random UUID keeps file names distinct from one upload to the next.
            jsonObject.put("file_name", "product_image_" + UUID.randomUUID() + "_.jpg");
            jsonObject.put("file_data", img_str);
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://console.storefront.example/sapi/v3/master-image-upload",
                    jsonObject,
                    response -> {
                        dialog.hide();
                        try {
                            // If data or success is missing, optJSONObject returns null and this
                            // line throws; the empty catch swallows it, so the row keeps only the
                            // local bitmap and no link request is sent.
                            updateInventoryImage(product, response.optJSONObject("data").optJSONObject("success").optString("image_id"), response.optJSONObject("data").optJSONObject("success").optString("full_path"));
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
            // Eighty-second timeout, the longest here, for a body that carries the whole image;
            // still a single attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    80000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Second post of the image flow: links the uploaded image id to the product under mod
     * PRODUCT_IMAGE_UPLOAD, and on success the row switches to the server's full image URL.
     */
    public void updateInventoryImage(InventoryProduct product, String image_id, String image_url) {
        try {
            CustomDialog dialog = new CustomDialog(getContext());

            JSONObject obj = new JSONObject();
            obj.put("store_id", store_id);
            obj.put("product_id", product.getProduct_id());
            obj.put("product_image", image_id);

            // object which is containing the image details of the product to be updated.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data_arr", obj);
            jsonObject.put("mod", "PRODUCT_IMAGE_UPLOAD");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://console.storefront.example/sapi/v3/product-detail", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            Snackbar.make(recyclerView, "Image uploaded!", Snackbar.LENGTH_SHORT).show();
                            // The row's image text changes only after success; the local bitmap
                            // set on attach stays on the row either way.
                            product.setProduct_image(image_url);
                            mAdapter.notifyDataSetChanged();

                        } else
                            Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Snackbar.make(recyclerView, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, error -> {
                // A failure closes the dialog without a message, and the row keeps its earlier
                // image text.
                dialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Custom headers for the above API service
                    return GlobalMethods.getApiHeaders();
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects one adjust entry per changed row into a single ADJUST_INVENTORY post; rows whose
     * quantity and availability both compare equal are skipped.
     */
    public void batchUpdate() {

        // Shared across rows; each branch assigns it before putting it, so no row sends a value
        // left over from the row before.
        int updated_qty = 0;
        try {

            JSONArray array = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty()) && products.get(i).getOld_availability().equalsIgnoreCase(products.get(i).getNew_availability())) {
                    // Unchanged product, nothing to send
                } else {
                    //Computing the delta
                    if (products.get(i).getProduct_new_qty().equalsIgnoreCase(products.get(i).getProduct_available_qty())) {
                        //Available Quantity to Remain Fixed
                        try {
                            JSONObject object = new JSONObject();
                            updated_qty = 0;
                            try {
                                // The quantity is unchanged: a stock that is no whole number still sends the availability change, adjusting by 0
                                int old = Integer.parseInt(products.get(i).getProduct_available_qty());
                                int diff = Integer.parseInt(products.get(i).getProduct_new_qty()) - old;
                                updated_qty = diff;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            object.put("inventory_id", products.get(i).getInventory_id());
                            object.put("adjust_qty", String.valueOf(updated_qty));
                            object.put("inventory_alert", products.get(i).getInventory_alert());
                            object.put("stock_availability", products.get(i).getNew_availability());
                            object.put("sell_price", products.get(i).getProduct_price());
                            object.put("pro_purchase", products.get(i).getPurchase_price());
                            object.put("pro_mrp", products.get(i).getProduct_mrp());
                            object.put("sell_price", products.get(i).getSell_price());
                            array.put(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //Available Quantity has got Changed
                        try {
                            JSONObject object = new JSONObject();
                            // Quantity changed: e.g. available "10" and new "15" send adjust_qty
                            // "5". If either value is not a whole number, the parse throws, the
                            // catch below takes it, and this row is left out of the body.
                            int old = Integer.parseInt(products.get(i).getProduct_available_qty());
                            int diff = Integer.parseInt(products.get(i).getProduct_new_qty()) - old;
                            updated_qty = diff;

                            object.put("inventory_id", products.get(i).getInventory_id());
                            object.put("adjust_qty", String.valueOf(updated_qty));
                            object.put("inventory_alert", products.get(i).getInventory_alert());
                            object.put("stock_availability", products.get(i).getNew_availability());
                            object.put("pro_purchase", products.get(i).getPurchase_price());
                            object.put("pro_mrp", products.get(i).getProduct_mrp());
                            object.put("sell_price", products.get(i).getSell_price());
                            array.put(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }


            // Loading dialog shown while the request runs
            CustomDialog dialog = new CustomDialog(getContext());
            // Preparing JSON array for products list
            JSONObject obj = new JSONObject();
            // The post is built even when the array is empty; the card that triggers it is hidden
            // whenever no row differs.
            obj.put("store_id", store_id);
            obj.put("proListArr", array);

            // object which is containing every details about the inventory products to be updated.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data_arr", obj);
            jsonObject.put("mod", "ADJUST_INVENTORY");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://console.storefront.example/sapi/v3/product-detail", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            Snackbar.make(update, "Inventory Adjusted!", Snackbar.LENGTH_SHORT).show();
                            // updateNewQuantity marks every row as synced, so recomputing the card
                            // right after hides it.
                            updateNewQuantity();
                            switchUpdateButtonVisibility();
                        } else
                            Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Snackbar.make(recyclerView, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure closes the dialog without a message; edits stay pending and the
                    // card stays visible.
                    dialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Custom headers for the above API service
                    return GlobalMethods.getApiHeaders();
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each row's new quantity and availability over the synced ones, so every row compares
     * equal afterwards and the adapter redraws them all.
     */
    private void updateNewQuantity() {
        for (int i = 0; i < products.size(); i++) {
            products.get(i).setProduct_available_qty(products.get(i).getProduct_new_qty());
            products.get(i).setOld_availability(products.get(i).getNew_availability());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first, and only OK calls deleteProduct; the message names the row,
     * e.g. "Are you sure to delete Rice [5 kg]?" for name Rice, size 5 and unit kg.
     */
    public void onDeleteClick(InventoryProduct product) {
        try {
            View filterView = View.inflate(getContext(), R.layout.dialog_delete_confirm, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(filterView);

            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            ((TextView) filterView.findViewById(R.id.message)).setText("Are you sure to delete " + product.getProduct_name() + " [" + product.getProduct_size() + " " + product.getProduct_unit_name() + "]?");
            filterView.findViewById(R.id.ok).setOnClickListener(v -> {
                alertDialog.dismiss();
                deleteProduct(product);
            });
            filterView.findViewById(R.id.cancel).setOnClickListener(v -> alertDialog.dismiss());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the edit screen with the row's prices, size and sku; unlike the other navigation
     * methods it does not finish, so back returns to this screen.
     */
    public void onUpdateClick(InventoryProduct product) {
        Intent intent = new Intent(getContext(), UpdateProductsScreen.class);
        intent.putExtra("store_id", store_id);
        intent.putExtra("product_id", product.getProduct_id());
        intent.putExtra("product_name", product.getProduct_name());
        intent.putExtra("product_brand", product.getProduct_brand());
        intent.putExtra("product_unit", product.getProduct_unit_name());
        intent.putExtra("product_image", product.getProduct_image());
        intent.putExtra("size", product.getProduct_size());
        intent.putExtra("mrp", product.getProduct_mrp());
        intent.putExtra("pp", product.getPurchase_price());
        intent.putExtra("sp", product.getSell_price());
        intent.putExtra("store_name", store_name);
        intent.putExtra("category_name", category_name);
        intent.putExtra("sku", product.getSku());
        startActivity(intent);
    }

    /**
     * Deletes by inventory_id with store_id, both nested under data_arr. The row leaves the list
     * only after a success status, removed as judged by InventoryProduct's equals; a network
     * failure shows its message and keeps the row.
     */
    private void deleteProduct(InventoryProduct product) {
        try {
            CustomDialog dialog = new CustomDialog(getContext());

            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_id", store_id);
            jsonObject.put("inventory_id", product.getInventory_id());
            obj.put("data_arr", jsonObject);

            obj.put("mod", "DEL_STORE_PRODUCT");
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://console.storefront.example/sapi/v3/product-detail",
                    obj,
                    response -> {
                        dialog.dismiss();
                        try {
                            if (response.optString("status_message").equalsIgnoreCase("success")) {
                                products.remove(product);
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(recyclerView, "Product deleted!", Snackbar.LENGTH_SHORT).show();
                            } else
                                Snackbar.make(recyclerView, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();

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
            // Sixty-second timeout with a single attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
