/*
 * Shows and deletes a store's catalog categories. onCreate reads store_id, store_name and
 * business_type from the starting intent and binds the adapter to catalogCategories.
 * loadCategories then calls GlobalMethods.loadList for CATALOG_CATEGORY_LIST and hands
 * showCategories the returned array. The adapter is given this activity, whose public onCatClick
 * and deleteClick serve as the row callbacks. deleteClick posts CATALOG_CATEGORY_DELETE and, on
 * success, removes the row locally instead of reloading. The list is one instance shared with the
 * adapter, so each change is made in place and followed by a notify call.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.adapters.CatalogCategoryAdapter;
import in.shopview.shopviewseller.models.CatalogCategory;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's catalog categories. Tapping one opens its catalog (CatalogManagementActivity); the
 * delete icon removes the category.
 */
public class CatalogCategoryListingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout no_content;
    private CatalogCategoryAdapter catalogCategoryAdapter;
    /**
     * Same instance as the adapter's data; assigning a new list here would detach it from the
     * adapter, so rows are only added and removed.
     */
    private ArrayList<CatalogCategory> catalogCategories = new ArrayList<>();
    private String store_id, store_name, business_type;
    /**
     * Created anew for each delete request and dismissed by whichever listener runs.
     */
    private CustomDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_category_listing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // getExtras() must not be null here, and loadCategories sends these values in its request.
        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        business_type = getIntent().getExtras().getString("business_type");
        getSupportActionBar().setTitle("Quick Catalog");
        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (RelativeLayout) findViewById(R.id.no_content);

        catalogCategoryAdapter = new CatalogCategoryAdapter(this, catalogCategories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(catalogCategoryAdapter);

        // Runs after the adapter is attached, so showCategories can notify it.
        loadCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow acts as Back; super still runs and its result is returned.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onCatClick(String catId) {
        // These three extras are what CatalogManagementActivity reads in its onCreate.
        Intent intent = new Intent(this, CatalogManagementActivity.class);
        intent.putExtra("store_id", store_id);
        intent.putExtra("store_name", store_name);
        intent.putExtra("cat_id", catId);
        startActivity(intent);
    }

    public void deleteClick(final String catId) {
        try {
            JSONObject dataObject = new JSONObject();
            JSONObject requestParams = new JSONObject();
            requestParams.put("store_id", store_id);
            requestParams.put("cat_id", catId);
            // Body shape is {mod: CATALOG_CATEGORY_DELETE, data_arr: {store_id, cat_id}}, the same
            // envelope the catalog screen uses for its changes.
            dataObject.put("mod", "CATALOG_CATEGORY_DELETE");
            dataObject.put("data_arr", requestParams);

            progressDialog = new CustomDialog(this);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/product-catalog", dataObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    // The status is compared ignoring case, so SUCCESS also counts.
                    if (response.optString("status_message").equalsIgnoreCase("success")) {
                        // Removes only the first row whose catId matches and notifies that
                        // position so just that row goes. If none matches, the list is left as is
                        // but the toast still shows.
                        for (int i = 0; i < catalogCategories.size(); i++) {
                            if (catalogCategories.get(i).getCatId().equals(catId)) {
                                catalogCategories.remove(i);
                                catalogCategoryAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                        no_content.setVisibility(catalogCategories.isEmpty() ? View.VISIBLE : View.GONE);
                        GlobalMethods.showToast(CatalogCategoryListingActivity.this, response.optJSONObject("data").optString("success"));
                    } else {
                        GlobalMethods.showToast(CatalogCategoryListingActivity.this, response.optString("status_message"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    GlobalMethods.showToast(CatalogCategoryListingActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(jsonObjectRequest);
            // Volley delivers the response later on the main thread, so showing the dialog after
            // queuing still comes before either listener dismisses it.
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    private void loadCategories() {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("store_id", store_id);
            requestParams.put("business_type", business_type);
            // Passes store_id and business_type as the request params, and showCategories is the
            // handler for the returned array.
            GlobalMethods.loadList(this, "https://console.seller-api.example/sapi/v3/product-catalog", "CATALOG_CATEGORY_LIST", requestParams, progressBar, this::showCategories);
        } catch (JSONException e) {
        }
    }

    private void showCategories(JSONArray jsonArray) {
        // Appends one CatalogCategory per array item with its cat_id and cat_name; optString gives
        // an empty string for a missing key.
        for (int i = 0; i < jsonArray.length(); i++) {
            CatalogCategory catalogCategory = new CatalogCategory();
            catalogCategory.setCatId(jsonArray.optJSONObject(i).optString("cat_id"));
            catalogCategory.setCatName(jsonArray.optJSONObject(i).optString("cat_name"));
            catalogCategories.add(catalogCategory);
        }
        catalogCategoryAdapter.notifyDataSetChanged();
        // The empty view shows only when the list has no rows, for example when zero items come
        // back.
        no_content.setVisibility(catalogCategories.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
