/*
 * Loads a store's category list from the master-list API with a POST whose body is
 * {"mod":"CATEGORY","data_arr":{"store_id":…,"business_type":""}}, and exposes the data.success
 * array as a raw JSON string in a LiveData. getCategoriesList records the store id and starts the
 * single load on its first call; later calls return the same LiveData without another request.
 * Parsing the string is left to the observer.
 */
package in.shopview.shopviewseller.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryViewModel extends AndroidViewModel {
    private MutableLiveData<String> categoriesList;
    /**
     * Overwritten on every getCategoriesList call but read only by the one load, so only the first
     * call's id reaches the server.
     */
    private String store_id;

    public InventoryViewModel(Application application) {
        super(application);
    }

    public LiveData<String> getCategoriesList(String store_id) {
        this.store_id = store_id;

        if (categoriesList == null) {
            categoriesList = new MutableLiveData<>();
            loadCategoriesList();
        }

        return categoriesList;
    }

    private void loadCategoriesList() {
        try {
            JSONObject catObject1 = new JSONObject();
            catObject1.put("mod", "CATEGORY");

            JSONObject catObject2 = new JSONObject();
            catObject2.put("store_id", store_id);
            catObject2.put("business_type", "");

            catObject1.put("data_arr", catObject2);

            RequestQueue queue1 = Volley.newRequestQueue(getApplication().getApplicationContext());
            JsonObjectRequest request1 = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://console.marketapp.example/sapi/v3/master-list",
                    catObject1,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject dataObject = response.optJSONObject("data");
                                JSONArray dataArray = dataObject.optJSONArray("success");
                                // The array is passed on unparsed; if 'data' or 'success' is
                                // absent the null dereference is caught here and no value is set.
                                categoriesList.setValue(dataArray.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // No retry policy is set, so Volley's default timeout and retry apply.
            queue1.add(request1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
