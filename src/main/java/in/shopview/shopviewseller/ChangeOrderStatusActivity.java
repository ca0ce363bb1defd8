/*
 * Lets a store decline an order, or complete it when the screen is opened with status "other", by
 * posting a status change to the server. On creation it reads the order id, status and store id
 * from the intent, fills the status labels, and fetches the decline reasons in the background,
 * showing the first one. Tapping the status or reason row hands that list to FakeSpinnerActivity
 * through GlobalData.dataList and records which row asked under "spinnerDemandedBy" in default
 * shared preferences. onResume reads the picked item back from the same preferences into the
 * matching text view. The change button turns the shown labels back into server codes through the
 * two maps and posts them with the comment and notify flag.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.RegularEditText;
import in.shopview.shopviewseller.views.RegularTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeOrderStatusActivity extends AppCompatActivity {

    private AppCompatButton change_status;
    private RegularEditText comment;
    private SwitchCompat notify;

    private LinearLayout status_view;
    private LinearLayout reason_view;

    private String order_id;
    /**
     * Sent to the server as the string "1" or "0" and kept in step with the switch by its
     * listener; it starts at "0", so an untouched switch sends no-notify.
     */
    private String customer_notify = "0";
    /**
     * Only the value "other", in any case, adds the Complete option; any other value leaves
     * Decline as the sole choice.
     */
    private String request_status;
    private String store_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_order_status);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        change_status = (AppCompatButton) findViewById(R.id.change_status);

        status_text = (RegularTextView) findViewById(R.id.status);
        reason_text = (RegularTextView) findViewById(R.id.reason);
        comment = (RegularEditText) findViewById(R.id.comment);
        notify = (SwitchCompat) findViewById(R.id.notify);
        // The switch's boolean is mapped to "1" or "0" here so that changeStatus can send it
        // without reading the switch.
        notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    customer_notify = "1";
                } else {
                    customer_notify = "0";
                }
            }
        });

        status_view = (LinearLayout) findViewById(R.id.status_view);
        reason_view = (LinearLayout) findViewById(R.id.reason_view);

        // initialising variable
        order_id = getIntent().getExtras().getString("order_id");
        // The launching intent must carry these extras; a missing "status" would leave
        // request_status null and the comparison below would throw.
        request_status = getIntent().getExtras().getString("status");
        store_id = getIntent().getExtras().getString("store_id");

        // status_list holds the labels shown to the user and status_map turns each label into the
        // mod code changeStatus sends, for example "Decline Order" to "DECLINED". Both must be
        // filled together, because the lookup is by the exact label text.
        status_list.add("Decline Order");
        status_map.put("Decline Order", "DECLINED");
        if (request_status.equalsIgnoreCase("other")) {
            status_list.add("Complete Order");
            status_map.put("Complete Order", "ORDER_COMPLETED");
        }

        // The first entry is always "Decline Order", so decline is the default choice.
        status_text.setText(status_list.get(0));
        // The reasons arrive asynchronously; until handleOutput runs, the reason text keeps the
        // layout's own text.
        callGetApi("https://console.seller-portal.example/sapi/v3/master-list");

        status_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status_list.size() > 0) {
                    // Both pickers share the same result keys, so this marker is the only way
                    // onResume can tell which text view the picked item belongs to.
                    saveValueInSharedPreferences("spinnerDemandedBy", "status");
                    Intent intent = new Intent(ChangeOrderStatusActivity.this, FakeSpinnerActivity.class);
                    GlobalData.dataList = status_list;
                    intent.putExtra("spinnerFor", "Choose Status");
                    startActivity(intent);
                }
            }
        });
        reason_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reasons_list.size() > 0) {
                    saveValueInSharedPreferences("spinnerDemandedBy", "reason");
                    Intent intent = new Intent(ChangeOrderStatusActivity.this, FakeSpinnerActivity.class);
                    GlobalData.dataList = reasons_list;
                    intent.putExtra("spinnerFor", "Choose Reason");
                    startActivity(intent);
                }
            }
        });

        change_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A decline needs a reason: while the reason text is still the layout's
                // "Click to choose" (the reasons did not load), it is asked for instead.
                if (status_text.getText().toString().contains("Decline")) {
                    if (reason_text.getText().toString().equalsIgnoreCase("Click to choose")) {
                        GlobalMethods.showToast(ChangeOrderStatusActivity.this, "Please choose a reason.");
                    } else {
                        changeStatus();
                    }
                } else {
                    // A complete request skips the reason check and still sends whichever reason
                    // id the shown reason text maps to.
                    changeStatus();
                }
            }
        });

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


    /**
     * Posts mod "ORDER_DECLINED" with an empty searchKey and the shared API headers. A reply goes
     * to handleOutput as a string, a network failure shows a toast, and an exception while
     * building the request is dropped silently.
     */
    private void callGetApi(String url) {
        try {
            JSONObject data = new JSONObject();
            JSONObject data1 = new JSONObject();
            data1.put("searchKey", "");
            data.put("mod", "ORDER_DECLINED");
            data.put("data_arr", data1);

            RequestQueue queue = Volley.newRequestQueue(ChangeOrderStatusActivity.this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleOutput(response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalMethods.showToast(ChangeOrderStatusActivity.this, getString(R.string.network_error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }

            };
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            queue.add(request);

        } catch (Exception e) {

        }
    }

    /**
     * Expects status_message "success" and an array data.success of objects with reason_id and
     * reason_name. Each name is appended to reasons_list and mapped to its id. With two identical
     * names, both appear in the list but the map keeps the later id. An empty array makes get(0)
     * throw, which is caught, so the reason text keeps its layout value.
     */
    private void handleOutput(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optString("status_message").equalsIgnoreCase("success")) {
                JSONArray array = object.optJSONObject("data").optJSONArray("success");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.optJSONObject(i);
                    String reason_id = object1.optString("reason_id");
                    String reason_name = object1.optString("reason_name");
                    reasons_list.add(reason_name);
                    reasons_map.put(reason_name, reason_id);
                }

                reason_text.setText(reasons_list.get(0));
            }

        } catch (Exception e) {
        }
    }


    /**
     * commit() writes synchronously, so the value is stored before FakeSpinnerActivity starts and
     * reads or replaces it.
     */
    private void saveValueInSharedPreferences(String name, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * A missing key returns "", which matches no case in the switch in onResume.
     */
    private String getValueFromSharedPreferences(String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(name, "");
    }

    private void saveBooleanValueInSharedPreferences(String name, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    private boolean getBooleanValueFromSharedPreferences(String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getBoolean(name, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared at once, so a later resume that did not come from the picker does
        // not apply the same selection again.
        if (getBooleanValueFromSharedPreferences("dataListItemSelected")) {
            saveBooleanValueInSharedPreferences("dataListItemSelected", false);
            switch (getValueFromSharedPreferences("spinnerDemandedBy")) {
                case "status":
                    String status = getValueFromSharedPreferences("selectedDataListItem");
                    status_text.setText(status);
                    break;
                case "reason":
                    String reason = getValueFromSharedPreferences("selectedDataListItem");
                    reason_text.setText(reason);
                    break;
            }
        }
    }

    // views and lists
    private RegularTextView status_text, reason_text;
    private ArrayList<String> status_list = new ArrayList<>();
    private ArrayList<String> reasons_list = new ArrayList<>();
    private Map<String, String> reasons_map = new HashMap<>();
    private Map<String, String> status_map = new HashMap<>();

    /**
     * Posts the selected status's mod (status_map) with the chosen reason id, the comment and the
     * customer-notify flag.
     */
    private void changeStatus() {
        try {
            JSONObject object = new JSONObject();

            JSONObject object1 = new JSONObject();
            object1.put("order_id", order_id);
            object1.put("added_by", store_id);
            object1.put("added_type", "Store");
            // The reason id is looked up by the shown text. If the reasons never loaded, the
            // lookup gives null, and org.json drops the key instead of storing null.
            object1.put("reason_id", reasons_map.get(reason_text.getText().toString()));
            object1.put("reason_comment", comment.getText().toString());
            object1.put("customer_notify", customer_notify);

            // The mod is "DECLINED" or "ORDER_COMPLETED", depending on the label currently shown.
            object.put("mod", status_map.get(status_text.getText().toString()));
            object.put("data_arr", object1);
            object.put("data_arr", object1);
            final CustomDialog progressDialog = new CustomDialog(ChangeOrderStatusActivity.this);
            RequestQueue queue = Volley.newRequestQueue(ChangeOrderStatusActivity.this);
            // With no method argument and a non-null body, Volley's JsonObjectRequest sends this
            // as a POST.
            JsonObjectRequest request = new JsonObjectRequest("https://console.seller-portal.example/sapi/v3/order-status-change", object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            // The status check ignores case, so "Success" and "success" both
                            // count.
                            if (response.optString("status_message").equalsIgnoreCase("Success")) {
                                // The message depends on the label: "Complete Order" shows ORDER
                                // COMPLETED, and anything else shows ORDER DECLINED.
                                Snackbar.make(change_status, status_text.getText().toString().equals("Complete Order")
                                        ? "ORDER COMPLETED" : "ORDER DECLINED", Snackbar.LENGTH_LONG).show();
                                // The 1500 ms delay lets the snackbar be seen before the screen
                                // closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1500);
                                // Sets the shared refresh flag, so screens that read it know an
                                // order's state changed.
                                Flags.LIST_NEED_REFRESH = true;
                            } else {
                                Snackbar.make(change_status, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            GlobalMethods.showToast(ChangeOrderStatusActivity.this, getString(R.string.network_error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            queue.add(request);
            // The dialog is shown after the request is queued, and each callback dismisses it
            // whichever way the call ends.
            progressDialog.show();
        } catch (Exception e) {
        }
    }
}
