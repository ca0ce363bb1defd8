/*
 * Fetches one order by a GET request carrying the shared API headers and hands its data.success
 * object to observers through a LiveData that is created and loaded once per view model. A failed
 * status, an unparsable reply or a network error shows a toast through the application context and
 * leaves the LiveData without a value.
 */
package in.shopview.shopviewseller.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads one order from order-detail/store/{order_id} and emits its "data.success" object
 * (order_info, product_info, item_list_info, ...).
 */
public class OrderDetailsViewModel extends AndroidViewModel {
    private MutableLiveData<JSONObject> orderDetails;

    public OrderDetailsViewModel(Application application) {
        super(application);
    }

    /**
     * Only the first call starts a request; later calls return the same LiveData even with another
     * order_id, so one view model serves one order.
     */
    public MutableLiveData<JSONObject> getOrderDetails(String order_id) {
        if (orderDetails == null) {
            orderDetails = new MutableLiveData<>();
            loadOrderDetails(order_id);
        }
        return orderDetails;
    }

    private void loadOrderDetails(String order_id) {
        // A new queue is built for each load, on the application context rather than a screen's.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplication().getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://console.marketplace.example/sapi/v3/order-detail/store/" + order_id,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status is compared ignoring case. A reply without a data object
                        // makes the chained call throw, which the catch below turns into "Error
                        // occurred.".
                        if (jsonObject.optString("status_message").equalsIgnoreCase("Success")) {
                            // setValue is allowed here because Volley delivers responses on the
                            // main thread.
                            orderDetails.setValue(jsonObject.optJSONObject("data").optJSONObject("success"));
                        } else {
                            GlobalMethods.showToast(getApplication(), jsonObject.optString("status_message"));
                        }
                    } catch (Exception e) {
                        GlobalMethods.showToast(getApplication(), "Error occurred.");
                    }
                },
                error -> GlobalMethods.showToast(getApplication(), getApplication().getString(R.string.network_error))) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(stringRequest);
    }
}
