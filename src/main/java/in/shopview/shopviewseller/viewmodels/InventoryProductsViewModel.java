/*
 * Fetches up to 15 products of one store whose main category contains a category id from a Solr
 * select endpoint, and publishes them as a LiveData list. getInventoryProducts creates the
 * LiveData and starts one load; loadInventoryProducts escapes the ids with escapeQueryValue,
 * URL-encodes the query, sends a Volley GET with headers from GlobalMethods, and on success maps
 * each returned document to an InventoryProduct. Errors are only printed or logged, so the
 * LiveData is left without a value.
 */
package in.shopview.shopviewseller.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.models.InventoryProduct;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryProductsViewModel extends AndroidViewModel {
    /**
     * Created on the first getInventoryProducts call and returned to every later caller.
     */
    private MutableLiveData<List<InventoryProduct>> inventoryProductList;

    public InventoryProductsViewModel(Application application) {
        super(application);
    }

    /**
     * Only the first call's ids are used; later calls, even with other ids, get the same LiveData
     * and send no request.
     */
    public LiveData<List<InventoryProduct>> getInventoryProducts(String cat_id, String store_id) {
        if (inventoryProductList == null) {
            inventoryProductList = new MutableLiveData<>();
            loadInventoryProducts(cat_id, store_id);
        }

        return inventoryProductList;
    }

    private void loadInventoryProducts(String cat_id, String store_id) {
        try {
            // The category id is wrapped in wildcards so it matches as a substring: cat_id 12 and
            // store_id 5 give main_category:*12* AND store_id:5.
            String query = "main_category:*" + escapeQueryValue(cat_id) + "* AND store_id:" + escapeQueryValue(store_id);
            // URLEncoder writes spaces as '+' and a literal '+' as %2B, so this replace turns only
            // the spaces, such as those around AND, into %20.
            String encodedQuery = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
            // Solr returns at most the first 15 matches; later ones are never requested.
            String url = "http://203.0.113.10/solr/sv-products-console/select?q=" + encodedQuery + "&start=0&rows=15";
            String urlWithSpace = url.replaceAll(" ", "%20");

            RequestQueue requestQueue = Volley.newRequestQueue(getApplication().getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    urlWithSpace,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // If 'response' or 'docs' is absent these return null, the loop's
                                // dereference throws, and the catch leaves the LiveData unset.
                                JSONObject jsonResponse = jsonObject.optJSONObject("response");

                                JSONArray jsonArray = jsonResponse.optJSONArray("docs");

                                List<InventoryProduct> inventoryProductsList = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);

                                    InventoryProduct inventoryProduct = new InventoryProduct();
                                    // optInt gives 0 for a missing or non-numeric product_id, so
                                    // such products get the id "0".
                                    inventoryProduct.setProduct_id(String.valueOf(jsonObject1.optInt("product_id")));
                                    inventoryProduct.setProduct_name(jsonObject1.optString("product_name"));
                                    inventoryProduct.setProduct_brand(jsonObject1.optString("brand_name"));
                                    inventoryProduct.setProduct_size(jsonObject1.optString("product_size"));
                                    inventoryProduct.setProduct_unit_name(jsonObject1.optString("product_unit"));
                                    inventoryProduct.setProduct_mrp(jsonObject1.optString("product_mrp"));
                                    inventoryProduct.setProduct_price(jsonObject1.optString("sell_price"));
                                    // Available quantity is fixed at 10000 rather than read from
                                    // the document.
                                    inventoryProduct.setProduct_available_qty("10000");

                                    // With the next check, the image ends up as product_image when
                                    // non-empty, else product_remote_image, else "" since
                                    // optString returns "" for absent keys.
                                    if (jsonObject1.optString("product_image").isEmpty()) {
                                        inventoryProduct.setProduct_image("");
                                    } else {
                                        inventoryProduct.setProduct_image(jsonObject1.optString("product_image"));
                                    }

                                    if (jsonObject1.optString("product_image").isEmpty()) {
                                        inventoryProduct.setProduct_image(jsonObject1.optString("product_remote_image"));
                                    }

                                    // Duplicate filtering depends on InventoryProduct.equals.
                                    if (!inventoryProductsList.contains(inventoryProduct))
                                        inventoryProductsList.add(inventoryProduct);
                                }

                                inventoryProductList.setValue(inventoryProductsList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            VolleyLog.e("Error: ", error.getMessage());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };

            // 30-second timeout; a retry count below one allows no retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String escapeQueryValue(String value) {
        // A null id becomes the text "null" rather than throwing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Lucene syntax characters and whitespace get a backslash so ids match literally: a-b
            // c becomes a\-b\ c.
            if (c == '\\' || c == '+' || c == '-' || c == '!' || c == '(' || c == ')' || c == ':'
                    || c == '^' || c == '[' || c == ']' || c == '"' || c == '{' || c == '}' || c == '~'
                    || c == '*' || c == '?' || c == '|' || c == '&' || c == ';' || c == '/'
                    || Character.isWhitespace(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
