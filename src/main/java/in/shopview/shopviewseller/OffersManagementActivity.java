package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

import in.shopview.shopviewseller.adapters.OffersAdapter;
import in.shopview.shopviewseller.models.Offer;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store's offers, a page each, with delete and broadcast on every page.
 */
public class OffersManagementActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private RelativeLayout no_content;
    private ArrayList<Offer> offers = new ArrayList<>();
    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_management);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setTitle("Offers");
        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (RelativeLayout) findViewById(R.id.no_content);

        loadOffers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadOffers() {
        try {
            JSONObject requestObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_id", store_id);
            requestObject.put("mod", "OFFER_LIST");
            requestObject.put("data_arr", jsonObject);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://api.example/sapi/v3/store-offer", requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = response.optJSONObject("data").optJSONArray("success");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject offerObject = jsonArray.optJSONObject(i);
                                Offer offer = new Offer();
                                offer.setOffer_id(offerObject.optString("offer_id"));
                                offer.setOffer_image_url(offerObject.optString("offer_image_url"));
                                offer.setExpires_on(offerObject.optString("expires_on"));
                                offer.setApproval_status(offerObject.optString("approval_status"));
                                offers.add(offer);
                            }
                            viewPager.setAdapter(new OffersAdapter(OffersManagementActivity.this, offers, store_id));
                        } else {
                            GlobalMethods.showToast(OffersManagementActivity.this, response.optString("status_message"));
                        }
                    } catch (Exception e) {
                    }
                    no_content.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    GlobalMethods.showToast(OffersManagementActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }
}
