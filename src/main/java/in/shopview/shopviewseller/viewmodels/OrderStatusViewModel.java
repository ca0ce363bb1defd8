/*
 * Lazily fetches four master lists from one API endpoint: the order statuses and the reasons for
 * cancelled, declined and delayed orders, each into its own LiveData. Each getter creates its
 * LiveData and starts one POST the first time it is called, and returns the same instance
 * afterwards. The three reason getters share loadOrderStatusReason, which sends the mod string as
 * the request type and, in its response callback, picks the target LiveData by switching on that
 * same string. Status entries are sorted by numeric status_id before publishing; reason entries
 * keep the server's order.
 */
package in.shopview.shopviewseller.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.models.OrderStatus;
import in.shopview.shopviewseller.models.OrderStatusReason;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStatusViewModel extends AndroidViewModel {
    private MutableLiveData<ArrayList<OrderStatus>> orderStatusList;
    /**
     * Each of these is assigned by its getter before the matching load starts; the shared callback
     * writes to whichever one its mod names.
     */
    private MutableLiveData<ArrayList<OrderStatusReason>> cancelOrderStatusList, declineOrderStatusList, delayOrderStatusList;

    public OrderStatusViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<OrderStatus>> getOrderStatusList() {
        if (orderStatusList == null) {
            orderStatusList = new MutableLiveData<>();
            loadOrderStatusList();
        }
        return orderStatusList;
    }

    public MutableLiveData<ArrayList<OrderStatusReason>> getCancelOrderStatusList() {
        if (cancelOrderStatusList == null) {
            cancelOrderStatusList = new MutableLiveData<>();
            // This mod string must equal a case in the switch of loadOrderStatusReason, otherwise
            // the reasons are fetched but never published.
            loadOrderStatusReason("ORDER_CANCELLED");
        }
        return cancelOrderStatusList;
    }

    public MutableLiveData<ArrayList<OrderStatusReason>> getDeclineOrderStatusList() {
        if (declineOrderStatusList == null) {
            declineOrderStatusList = new MutableLiveData<>();
            loadOrderStatusReason("ORDER_DECLINED");
        }
        return declineOrderStatusList;
    }

    public MutableLiveData<ArrayList<OrderStatusReason>> getDelayOrderStatusList() {
        if (delayOrderStatusList == null) {
            delayOrderStatusList = new MutableLiveData<>();
            loadOrderStatusReason("ORDER_DELAY");
        }
        return delayOrderStatusList;
    }

    private void loadOrderStatusList() {
        try {
            JSONObject posObject = new JSONObject();
            posObject.put("mod", "ORDER_STATUS");

            JSONObject masterObject2 = new JSONObject();
            // data_arr is sent as an empty object, so the body is
            // {"mod":"ORDER_STATUS","data_arr":{}}.
            posObject.put("data_arr", masterObject2);

            RequestQueue requestQueue = Volley.newRequestQueue(getApplication().getApplicationContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://console.marketapp.example/sapi/v3/master-list",
                    posObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ArrayList<OrderStatus> orderStatusArrayList = new ArrayList<>();
                                JSONObject jsonObject5 = response.optJSONObject("data");
                                // A missing 'data' or 'success' makes the next dereference throw;
                                // the catch prints it and the LiveData stays unset.
                                JSONArray jsonArray = jsonObject5.optJSONArray("success");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject6 = jsonArray.optJSONObject(i);
                                    String status_id = jsonObject6.optString("status_id");
                                    String status_name = jsonObject6.optString("status_name");
                                    String mod_name = jsonObject6.optString("mod_name");

                                    OrderStatus orderStatus = new OrderStatus();
                                    orderStatus.setStatus_id(status_id);
                                    orderStatus.setStatus_name(status_name);
                                    orderStatus.setMod_name(mod_name);

                                    // Duplicate removal relies on OrderStatus.equals.
                                    if (!orderStatusArrayList.contains(orderStatus))
                                        orderStatusArrayList.add(orderStatus);
                                }

                                // Sorting is numeric, not textual: ids "10", "2", "9" come out as
                                // 2, 9, 10. A non-numeric id makes parseInt throw inside the sort,
                                // which is caught below, so nothing is published.
                                Collections.sort(orderStatusArrayList, new SortById());

                                // Published only after sorting, so observers never see the
                                // unsorted list.
                                orderStatusList.setValue(orderStatusArrayList);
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

            // 20-second timeout with zero retries, so one slow or failed attempt goes straight to
            // the error listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves all three reason lists; mod is both the request type sent to the server and the key
     * that selects which LiveData receives the result.
     */
    private void loadOrderStatusReason(String mod) {
        try {
            JSONObject posObject = new JSONObject();
            posObject.put("mod", mod);

            JSONObject masterObject2 = new JSONObject();
            posObject.put("data_arr", masterObject2);

            RequestQueue requestQueue = Volley.newRequestQueue(getApplication().getApplicationContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://console.marketapp.example/sapi/v3/master-list",
                    posObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ArrayList<OrderStatusReason> orderStatusReasonArrayList = new ArrayList<>();
                                JSONObject jsonObject5 = response.optJSONObject("data");
                                JSONArray jsonArray = jsonObject5.optJSONArray("success");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject6 = jsonArray.optJSONObject(i);
                                    // optString gives "" for a missing id or name, so incomplete
                                    // entries are still added with empty fields.
                                    String reason_id = jsonObject6.optString("reason_id");
                                    String reason_name = jsonObject6.optString("reason_name");

                                    OrderStatusReason orderStatusReason = new OrderStatusReason();
                                    orderStatusReason.setReason_id(reason_id);
                                    orderStatusReason.setReason_name(reason_name);

                                    if (!orderStatusReasonArrayList.contains(orderStatusReason))
                                        orderStatusReasonArrayList.add(orderStatusReason);
                                }

                                // The callback captures mod, so loads for different reason types
                                // each route to their own LiveData; a mod without a case here
                                // drops the list.
                                switch (mod) {
                                    case "ORDER_CANCELLED":
                                        cancelOrderStatusList.setValue(orderStatusReasonArrayList);
                                        break;
                                    case "ORDER_DECLINED":
                                        declineOrderStatusList.setValue(orderStatusReasonArrayList);
                                        break;
                                    case "ORDER_DELAY":
                                        delayOrderStatusList.setValue(orderStatusReasonArrayList);
                                        break;
                                }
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

            // Same single-attempt, 20-second policy as the status request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders statuses ascending by status_id parsed as an int; the result is the difference of the
     * two ids, negative when a comes first.
     */
    private class SortById implements Comparator<OrderStatus> {
        @Override
        public int compare(OrderStatus a, OrderStatus b) {
            return (Integer.parseInt(a.getStatus_id()) - (Integer.parseInt(b.getStatus_id())));
        }
    }
}
