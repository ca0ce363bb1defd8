/*
 * Lists complaints filtered by store or by order. onCreate reads the three extras, sets the
 * subtitle and binds the adapter to complaints. onResume calls loadComplaints, which asks
 * GlobalMethods.loadList for COMPLAINT_LIST with both ids and hands the array to showComplaints,
 * which refills that same list in place. The add button starts AddComplaintActivity with this
 * screen's order_id. onCreate and onPause set the animation pairs for entering and leaving.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.shopviewseller.adapters.ComplaintsAdapter;
import in.shopview.shopviewseller.models.Complaints;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the complaints of a store, or of one order when "order_id" is not empty. A row opens the
 * complaint's thread; the add button files a new complaint for the same order. The list is loaded
 * again on every resume, so a complaint just filed shows on return.
 */
public class ComplaintListingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView no_content;
    private FloatingActionButton add_complaint;

    private ComplaintsAdapter adapter;
    /**
     * Shared with the adapter, so it is cleared and refilled, never replaced.
     */
    private ArrayList<Complaints> complaints = new ArrayList<>();

    private String store_id, store_name, order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_listing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The enter animation; onPause sets the reverse pair used when leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // The home tile passes store_id, store_name and an empty order_id; the order screens pass
        // the order_id and an empty store_id.
        store_id = getIntent().getExtras().getString("store_id", "");
        store_name = getIntent().getExtras().getString("store_name", "");
        order_id = getIntent().getExtras().getString("order_id", "");

        getSupportActionBar().setTitle("Complaints");
        // An empty order_id shows the store name; otherwise order_id 1024, for example, gives
        // "Order #1024".
        getSupportActionBar().setSubtitle(TextUtils.isEmpty(order_id) ? store_name : "Order #" + order_id);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (TextView) findViewById(R.id.no_content);
        add_complaint = (FloatingActionButton) findViewById(R.id.add_complaint);

        adapter = new ComplaintsAdapter(this, this, complaints);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        add_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ComplaintListingActivity.this, AddComplaintActivity.class);
                // May be empty when this screen lists a whole store, in which case
                // AddComplaintActivity gets an empty order_id.
                intent.putExtra("order_id", order_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means both the first display and each return fetch
        // the list.
        loadComplaints();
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

    private void loadComplaints() {
        try {
            JSONObject data_arr = new JSONObject();
            // Both ids are sent even when one is empty, for example order_id "" when a store is
            // listed.
            data_arr.put("store_id", store_id);
            data_arr.put("order_id", order_id);
            GlobalMethods.loadList(this, "https://console.sellerhub.example/sapi/v3/complaint", "COMPLAINT_LIST", data_arr, progressBar, this::showComplaints);
        } catch (JSONException e) {
        }
    }

    private void showComplaints(JSONArray success) {
        // Cleared first because every resume reloads; without this the rows would repeat.
        complaints.clear();
        for (int i = 0; i < success.length(); i++) {
            JSONObject object = success.optJSONObject(i);
            Complaints complaint = new Complaints();
            complaint.setComplaint_id(object.optString("complaint_id"));
            complaint.setComplaint_num(object.optString("complaint_num"));
            complaint.setComplaint_subject(object.optString("complaint_subject"));
            complaint.setComplaint_status(object.optString("complaint_status"));
            complaint.setCustomer_name(object.optString("customer_name"));
            complaint.setDate_modify(object.optString("date_modify"));
            complaints.add(complaint);
        }
        adapter.notifyDataSetChanged();
        // The empty view shows only when the server returned zero complaints.
        no_content.setVisibility(complaints.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
