package in.shopview.shopviewseller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.shopview.shopviewseller.adapters.SellerStoreAdapter;
import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.models.SellerStore;
import in.shopview.shopviewseller.store_registration.AfterStoreRegistrationActivity;
import in.shopview.shopviewseller.utilities.GlobalMethods;

/**
 * The seller's stores with their state, and the tile that adds a store. Tapping a store signs into
 * it; a store that is not approved, needs a new password or is not configured yet goes through
 * AfterStoreRegistrationActivity first.
 */
public class SellerHomeActivity extends AppCompatActivity {

    private static final int STORE_LOGIN_FLOW = 852;
    private ArrayList<SellerStore> sellerStores = new ArrayList<>();
    private SellerStoreAdapter sellerStoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sellerStoreAdapter = new SellerStoreAdapter(this, this, sellerStores);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(sellerStoreAdapter);
        loadStores();
    }

    private void loadStores() {
        List<Seller> sellers = new Select().from(Seller.class).execute();
        String seller_id = sellers.isEmpty() ? "" : sellers.get(0).getSeller_id();
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://console.sellerhub.example/sapi/v3/seller-detail/SELLER_STORE/" + seller_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sellerStores.clear();
                try {
                    JSONArray stores = new JSONObject(response).optJSONObject("data").optJSONArray("success");
                    for (int i = 0; i < stores.length(); i++) {
                        JSONObject store = stores.optJSONObject(i);
                        SellerStore sellerStore = new SellerStore();
                        sellerStore.setStore(true);
                        sellerStore.setStore_id(store.optString("store_id"));
                        sellerStore.setStore_name(store.optString("store_name"));
                        sellerStore.setBusiness_type_name(store.optString("business_type_name"));
                        sellerStore.setAddress(store.optString("address"));
                        sellerStore.setLive_status(store.optString("live_status"));
                        sellerStore.setApproval_status(store.optString("approval_status"));
                        sellerStore.setUsername(store.optString("username"));
                        sellerStore.setPassword(store.optString("password"));
                        sellerStores.add(sellerStore);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The add-store tile comes last.
                sellerStores.add(new SellerStore());
                sellerStoreAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalMethods.showToast(SellerHomeActivity.this, getString(R.string.network_error));
            }
        });
        queue.add(stringRequest);
    }

    public void loginStore(String username, String password, final String store_id) {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(this);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://console.sellerhub.example/sapi/v3/seller-login/" + Uri.encode(username) + "/1/App",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                materialDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString("status");
                    if (status.equals("200")) {
                        PreferenceManager.getDefaultSharedPreferences(SellerHomeActivity.this).edit()
                                .putString("details", responseObject.optJSONObject("data").toString())
                                .putString("multiple_stores", "no").commit();
                        Intent intent = new Intent(SellerHomeActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (status.equals("409") || status.equals("412") || status.equals("413")) {
                        Intent intent = new Intent(SellerHomeActivity.this, AfterStoreRegistrationActivity.class);
                        intent.putExtra("status", status);
                        intent.putExtra("store_id", store_id);
                        intent.putExtra("password", password);
                        startActivityForResult(intent, STORE_LOGIN_FLOW);
                    } else {
                        GlobalMethods.showAlert(SellerHomeActivity.this, responseObject.optJSONObject("data").optJSONObject("error").optString("errorMsg"));
                    }
                } catch (Exception e) {
                    GlobalMethods.showToast(SellerHomeActivity.this, "Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                GlobalMethods.showToast(SellerHomeActivity.this, getString(R.string.network_error));
            }
        }) {
            // The password goes in the request body, never in the address.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("password", password);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A password set or a configuration finished changes the store's state: list it again.
        if (requestCode == STORE_LOGIN_FLOW && resultCode == RESULT_OK) {
            loadStores();
        }
    }
}
