/*
 * Reads store_id and store_name from the intent extras and asks GlobalMethods.loadList for the
 * store's offers. In showOffers each returned object becomes an Offer, and the offers are paged
 * with OffersAdapter. The up arrow acts as back.
 */
package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import in.shopview.shopviewseller.adapters.OffersAdapter;
import in.shopview.shopviewseller.models.Offer;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's offers, a page each, with delete and broadcast on every page.
 */
public class OffersManagementActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private RelativeLayout no_content;
    /**
     * Filled only by showOffers, which appends, and loadOffers runs once from onCreate.
     */
    private ArrayList<Offer> offers = new ArrayList<>();
    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_management);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // getExtras() must be non-null, so this screen has to be started with extras; a missing
        // name just gives an empty subtitle.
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
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_id", store_id);
            // The request body holds only store_id. The array the call yields reaches showOffers
            // through the method reference.
            GlobalMethods.loadList(this, "https://api.example/sapi/v3/store-offer", "OFFER_LIST", jsonObject, progressBar, this::showOffers);
        } catch (JSONException e) {
        }
    }

    private void showOffers(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            // optString yields "" for any field the server leaves out.
            JSONObject offerObject = jsonArray.optJSONObject(i);
            Offer offer = new Offer();
            offer.setOffer_id(offerObject.optString("offer_id"));
            offer.setOffer_image_url(offerObject.optString("offer_image_url"));
            offer.setExpires_on(offerObject.optString("expires_on"));
            offer.setApproval_status(offerObject.optString("approval_status"));
            offers.add(offer);
        }
        // The adapter is set once all offers are built, and it gets store_id for the actions on
        // its pages.
        viewPager.setAdapter(new OffersAdapter(OffersManagementActivity.this, offers, store_id));
        // An empty array leaves the pager with no pages and shows the no-content view instead.
        no_content.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
