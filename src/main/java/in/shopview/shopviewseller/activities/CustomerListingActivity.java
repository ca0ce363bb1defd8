package in.shopview.shopviewseller.activities;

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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ChatListAdapter;
import in.shopview.shopviewseller.models.StoreChat;
import in.shopview.shopviewseller.utilities.GlobalMethods;

/**
 * The store's customers, one row each with name and picture; a row or its chat button opens the
 * chat with that customer (ChatListAdapter).
 */
public class CustomerListingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout no_content;
    private ChatListAdapter chatListAdapter;
    private ArrayList<StoreChat> storeChats = new ArrayList<>();
    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_listing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setTitle("Customers");
        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (RelativeLayout) findViewById(R.id.no_content);

        chatListAdapter = new ChatListAdapter(this, storeChats, store_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(chatListAdapter);

        loadCustomers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCustomers() {
        try {
            final String customersUrl = "https://console.sellerhub.example/sapi/v3/store-detail/customer_list/" + store_id;
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, customersUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (resp.optString("status_message").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = resp.optJSONObject("data").optJSONArray("success");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StoreChat storeChat = new StoreChat();
                                storeChat.setCustomerId(jsonArray.optJSONObject(i).optString("customer_id"));
                                storeChat.setCustomerName(jsonArray.optJSONObject(i).optString("customer_name"));
                                storeChat.setCustomerImage(jsonArray.optJSONObject(i).optString("customer_image"));
                                storeChats.add(storeChat);
                            }
                            chatListAdapter.notifyDataSetChanged();
                        } else {
                            GlobalMethods.showToast(CustomerListingActivity.this, resp.optString("status_message"));
                        }
                    } catch (Exception e) {
                    }
                    no_content.setVisibility(storeChats.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    GlobalMethods.showToast(CustomerListingActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }
}
