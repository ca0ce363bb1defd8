/*
 * Manages the products of one catalog category for one store. onCreate reads store_id, store_name
 * and cat_id. loadCatalog fetches CATALOG_LIST through GlobalMethods.loadList, and showCatalog
 * turns the array into Catalog objects on a fresh ViewPager adapter. The public addOfferClick and
 * delete are the per-product callbacks: addOfferClick records selectedCatalog and fills the form,
 * and the Save button's updateCatalog sends the form for that product, so addOfferClick must run
 * before Save. Update and delete both go through postCatalogChange, which reloads the whole list
 * on success rather than editing it in place.
 */
package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.adapters.CatalogProductAdapter;
import in.shopview.shopviewseller.models.Catalog;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One catalog category's products, a page each. Update opens the form below the pages, prefilled
 * from that product; delete removes the product.
 */
public class CatalogManagementActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private RelativeLayout no_content;
    /**
     * Shown by addOfferClick and hidden again after a successful change.
     */
    private LinearLayout update_form;
    private EditText edit_price, edit_offer_price, edit_size, edit_unit, edit_description;
    /**
     * Replaced by a new list on every load; each adapter keeps the list it was built with.
     */
    private ArrayList<Catalog> catalogs = new ArrayList<>();
    /**
     * The product the form edits; null until addOfferClick runs, and updateCatalog reads its
     * catalog_id.
     */
    private Catalog selectedCatalog;
    private String store_id, store_name, cat_id;
    private CustomDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_management);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        cat_id = getIntent().getExtras().getString("cat_id");
        getSupportActionBar().setTitle("Catalog");
        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (RelativeLayout) findViewById(R.id.no_content);
        update_form = (LinearLayout) findViewById(R.id.update_form);
        edit_price = (EditText) findViewById(R.id.edit_price);
        edit_offer_price = (EditText) findViewById(R.id.edit_offer_price);
        edit_size = (EditText) findViewById(R.id.edit_size);
        edit_unit = (EditText) findViewById(R.id.edit_unit);
        edit_description = (EditText) findViewById(R.id.edit_description);

        Button save = (Button) findViewById(R.id.save);
        // Save sends whatever the fields hold now, for the product picked last.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCatalog();
            }
        });

        // The first load; later loads come from postCatalogChange after a successful change.
        loadCatalog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prefills the update form from the product whose Update button was tapped.
     */
    public void addOfferClick(Catalog catalog) {
        selectedCatalog = catalog;
        edit_price.setText(catalog.getCatalog_price());
        edit_offer_price.setText(catalog.getOffer_price());
        edit_size.setText(catalog.getSize());
        edit_unit.setText(catalog.getUnit());
        edit_description.setText(catalog.getCatalog_description());
        update_form.setVisibility(View.VISIBLE);
    }

    public void delete(Catalog catalog) {
        try {
            JSONObject dataObject = new JSONObject();
            JSONObject requestParams = new JSONObject();
            requestParams.put("store_id", store_id);
            // Only the store and catalog ids are sent for a delete.
            requestParams.put("catalog_id", catalog.getCatalog_id());
            dataObject.put("mod", "CATALOG_DELETE");
            dataObject.put("data_arr", requestParams);
            postCatalogChange(dataObject);
        } catch (Exception e) {
        }
    }

    private void updateCatalog() {
        try {
            JSONObject dataObject = new JSONObject();
            JSONObject requestParams = new JSONObject();
            requestParams.put("store_id", store_id);
            requestParams.put("catalog_id", selectedCatalog.getCatalog_id());
            // Field values are trimmed and sent as text, not parsed: "  120 " goes as "120", and
            // an empty field goes as an empty string.
            requestParams.put("catalog_price", edit_price.getText().toString().trim());
            requestParams.put("offer_price", edit_offer_price.getText().toString().trim());
            requestParams.put("size", edit_size.getText().toString().trim());
            requestParams.put("unit", edit_unit.getText().toString().trim());
            requestParams.put("catalog_description", edit_description.getText().toString().trim());
            dataObject.put("mod", "CATALOG_UPDATE");
            dataObject.put("data_arr", requestParams);
            postCatalogChange(dataObject);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a CATALOG_DELETE or CATALOG_UPDATE; on success shows the server's message, closes the
     * form and reloads the pages, otherwise shows the status message.
     */
    private void postCatalogChange(JSONObject dataObject) {
        // A new dialog for each request; both listeners dismiss it.
        progressDialog = new CustomDialog(this);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/product-catalog", dataObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                if (response.optString("status_message").equalsIgnoreCase("success")) {
                    GlobalMethods.showToast(CatalogManagementActivity.this, response.optJSONObject("data").optString("success"));
                    // Closes the form, while selectedCatalog keeps its last value until the next
                    // addOfferClick.
                    update_form.setVisibility(View.GONE);
                    // Reloads from the server so changed prices, or a page removed by delete, show
                    // as the server now holds them.
                    loadCatalog();
                } else {
                    GlobalMethods.showToast(CatalogManagementActivity.this, response.optString("status_message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                GlobalMethods.showToast(CatalogManagementActivity.this, getString(R.string.network_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(jsonObjectRequest);
        progressDialog.show();
    }

    private void loadCatalog() {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("store_id", store_id);
            requestParams.put("cat_id", cat_id);
            // cat_id from the intent limits the list to this category, and showCatalog is the
            // handler for the array.
            GlobalMethods.loadList(this, "https://console.seller-api.example/sapi/v3/product-catalog", "CATALOG_LIST", requestParams, progressBar, this::showCatalog);
        } catch (JSONException e) {
        }
    }

    private void showCatalog(JSONArray jsonArray) {
        // A fresh list for each load, since loadCatalog runs again after each change and adding to
        // the old list would repeat products.
        catalogs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Catalog catalog = new Catalog();
            // optString yields an empty string for missing keys, so the Catalog fields are never
            // null.
            catalog.setCatalog_id(jsonObject.optString("catalog_id"));
            catalog.setCatalog_description(jsonObject.optString("catalog_description"));
            catalog.setCatalog_price(jsonObject.optString("catalog_price"));
            catalog.setOffer_price(jsonObject.optString("offer_price"));
            catalog.setCatalog_image_url(jsonObject.optString("catalog_image_url"));
            catalog.setSize(jsonObject.optString("size"));
            catalog.setUnit(jsonObject.optString("unit"));
            catalogs.add(catalog);
        }
        // A new adapter, so pages of removed products go away.
        viewPager.setAdapter(new CatalogProductAdapter(CatalogManagementActivity.this, catalogs, store_id));
        // The empty view shows when the server returns no products, including after the last one
        // is deleted.
        no_content.setVisibility(catalogs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
