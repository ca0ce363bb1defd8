package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.adapters.EnquiryAdapter;
import in.shopview.shopviewseller.models.Enquiry;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the enquiries customers sent to a store. A row opens the enquiry; its chat button opens
 * the chat with that customer.
 */
public class QueryListingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView no_content;

    private EnquiryAdapter adapter;
    private ArrayList<Enquiry> enquiries = new ArrayList<>();

    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_listing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        store_id = getIntent().getExtras().getString("store_id", "");
        store_name = getIntent().getExtras().getString("store_name", "");

        getSupportActionBar().setTitle("Enquiries");
        getSupportActionBar().setSubtitle(store_name);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (TextView) findViewById(R.id.no_content);

        adapter = new EnquiryAdapter(this, this, enquiries);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        loadEnquiries();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadEnquiries() {
        try {
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            GlobalMethods.loadList(this, "https://console.seller-api.example/sapi/v3/enquiry", "ENQUIRY_LIST", data_arr, progressBar, this::showEnquiries);
        } catch (JSONException e) {
        }
    }

    private void showEnquiries(JSONArray success) {
        enquiries.clear();
        for (int i = 0; i < success.length(); i++) {
            JSONObject object = success.optJSONObject(i);
            Enquiry enquiry = new Enquiry();
            enquiry.setEnquiry_id(object.optString("enquiry_id"));
            enquiry.setEnquiry_num(object.optString("enquiry_num"));
            enquiry.setEnquiry_title(object.optString("enquiry_title"));
            enquiry.setEnquiry_status(object.optString("enquiry_status"));
            enquiry.setCustomer_id(object.optString("customer_id"));
            enquiry.setCustomer_name(object.optString("customer_name"));
            enquiry.setStore_id(object.optString("store_id"));
            enquiry.setDate_modify(object.optString("date_modify"));
            enquiries.add(enquiry);
        }
        adapter.notifyDataSetChanged();
        no_content.setVisibility(enquiries.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
