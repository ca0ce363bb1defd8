/*
 * Shows one enquiry, first from intent extras and then from the server. onCreate reads enquiry_id
 * and store_id, fills the title and customer from the extras, and calls loadEnquiry, which posts
 * an ENQUIRY_DETAIL request while the progress bar shows. The response goes to handleOutput, which
 * on success overwrites all six text views from data.success; otherwise the fields filled from the
 * extras stay. onCreate and onPause set the enter and leave animations.
 */
package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONObject;

/**
 * Shows one enquiry of a store: the title and customer passed by the list at once, then its
 * number, status, date and text from the server.
 */
public class EnquiryDetailsActivity extends AppCompatActivity {

    private TextView enquiry_title, customer_name, enquiry_number, enquiry_status, enquiry_date, enquiry_text;
    private ProgressBar progressBar;

    private String enquiry_id, store_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Empty-string defaults keep missing extras from becoming null in the request.
        enquiry_id = getIntent().getExtras().getString("enquiry_id", "");
        store_id = getIntent().getExtras().getString("store_id", "");

        getSupportActionBar().setTitle("Enquiry");
        getSupportActionBar().setSubtitle(getIntent().getExtras().getString("customer_name", ""));

        enquiry_title = (TextView) findViewById(R.id.enquiry_title);
        customer_name = (TextView) findViewById(R.id.customer_name);
        enquiry_number = (TextView) findViewById(R.id.enquiry_number);
        enquiry_status = (TextView) findViewById(R.id.enquiry_status);
        enquiry_date = (TextView) findViewById(R.id.enquiry_date);
        enquiry_text = (TextView) findViewById(R.id.enquiry_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Filled from the extras at once so the screen has content while the request runs;
        // handleOutput may replace them.
        enquiry_title.setText(getIntent().getExtras().getString("enquiry_title", ""));
        customer_name.setText(getIntent().getExtras().getString("customer_name", ""));

        loadEnquiry();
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

    private void loadEnquiry() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("enquiry_id", enquiry_id);
            data_arr.put("store_id", store_id);
            jsonObject.put("mod", "ENQUIRY_DETAIL");
            // The envelope is {mod: ENQUIRY_DETAIL, data_arr: {enquiry_id, store_id}}.
            jsonObject.put("data_arr", data_arr);

            // Shown before queuing, and each listener hides it again.
            progressBar.setVisibility(View.VISIBLE);

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest postRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/enquiry", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            handleOutput(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            GlobalMethods.showToast(EnquiryDetailsActivity.this, getString(R.string.network_error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A 20000 ms timeout with 0 retries, so a slow or dropped response produces one
            // network-error toast after up to 20 seconds rather than repeated attempts.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(postRequest);
        } catch (Exception e) {
        }
    }

    private void handleOutput(JSONObject response) {
        // The status is compared ignoring case; any other status has its text shown as a toast and
        // the prefilled fields remain.
        if (!response.optString("status_message").equalsIgnoreCase("success")) {
            GlobalMethods.showToast(this, response.optString("status_message"));
            return;
        }
        JSONObject enquiry = response.optJSONObject("data").optJSONObject("success");
        // Without a success object there is nothing to show, so the values from the extras stay.
        if (enquiry == null) return;
        enquiry_title.setText(enquiry.optString("enquiry_title"));
        customer_name.setText(enquiry.optString("customer_name"));
        // An enquiry_num of "E12" shows as "Reference#: E12".
        enquiry_number.setText("Reference#: " + enquiry.optString("enquiry_num"));
        enquiry_status.setText(enquiry.optString("enquiry_status"));
        enquiry_date.setText("Received: " + enquiry.optString("date_added"));
        enquiry_text.setText(enquiry.optString("enquiry_text"));
    }
}
