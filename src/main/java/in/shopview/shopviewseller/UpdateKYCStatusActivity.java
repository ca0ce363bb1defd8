/*
 * Shows a store's KYC details, prefilled from the launching intent, and posts the edited values to
 * the server. onCreate reads seven string extras, copies five into the edit fields, and keeps
 * store_id and business_type only for the request. The update button checks the fields in a fixed
 * order and calls updateKYCStatus only when every check passes, while skip just closes the screen.
 * updateKYCStatus builds a JSON body, shows a progress dialog and sends one Volley request; on
 * success it opens the sign-in screen and finishes this one.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;

import org.json.JSONObject;

public class UpdateKYCStatusActivity extends AppCompatActivity {

    private BoldEditText
            store_name,
            store_address,
            landmark,
            owner_name,
            registration_email;
    private AppCompatButton
            skip,
            update;
    /**
     * The *_value fields hold the extras as received and are only used to fill the fields; the
     * request reads the edit fields, so after onCreate only store_id and business_type are used
     * from this group.
     */
    private String
            store_name_value,
            store_address_value,
            landmark_value,
            owner_name_value,
            registration_email_value,
            store_id,
            business_type;
    /**
     * Progress dialog for the request in flight, created in updateKYCStatus and dismissed by
     * whichever Volley callback runs.
     */
    private MaterialDialog materialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_kycstatus);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Entry animation pair; onPause applies the reverse pair so leaving plays the opposite
        // transition.
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);

        store_name = (BoldEditText)findViewById(R.id.store_name);
        store_address = (BoldEditText)findViewById(R.id.store_address);
        landmark = (BoldEditText)findViewById(R.id.landmark);
        owner_name = (BoldEditText)findViewById(R.id.owner_name);
        registration_email = (BoldEditText)findViewById(R.id.registration_email);
        skip = (AppCompatButton)findViewById(R.id.skip);
        update = (AppCompatButton)findViewById(R.id.update);

        // getExtras returns null when the intent carries no extras, so every launcher must pass
        // this bundle; a missing key only yields a null string, which setText shows as an empty
        // field.
        Bundle bundle = getIntent().getExtras();
        store_name_value = bundle.getString("store_name");
        store_address_value = bundle.getString("store_address");
        landmark_value = bundle.getString("landmark");
        owner_name_value = bundle.getString("owner_name");
        registration_email_value = bundle.getString("registration_email");
        store_id = bundle.getString("store_id");
        business_type = bundle.getString("business_type");

        store_name.setText(store_name_value);
        store_address.setText(store_address_value);
        landmark.setText(landmark_value);
        owner_name.setText(owner_name_value);
        registration_email.setText(registration_email_value);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failing field, which gets both the error and focus; for
                // example an empty address together with a bad email shows only the address error.
                // Landmark is never checked, so it may be sent empty.
                if(store_name.getText().toString().isEmpty()){
                    store_name.setError("Store Name can't be empty.");
                    store_name.requestFocus();
                } else if(store_address.getText().toString().isEmpty()){
                    store_address.setError("Store Address can't be empty.");
                    store_address.requestFocus();
                } else if(owner_name.getText().toString().isEmpty()){
                    owner_name.setError("Owner Name can't be empty.");
                    owner_name.requestFocus();
                } else if(registration_email.getText().toString().isEmpty()){
                    registration_email.setError("Registration Email can't be empty.");
                    registration_email.requestFocus();
                } else if(!isValidEmail(registration_email.getText().toString())){
                    registration_email.setError("Not a valid Email ID.");
                    registration_email.requestFocus();
                } else{
                    updateKYCStatus();
                }
            }
        });
    }

    /**
     * Home goes through onBackPressed, which closes this screen the same way skip does; the super
     * call still runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    /**
     * Reads the current field text rather than the saved extras, so edits are what is sent. The
     * body is {mod: "UPDATE_KYC_DETAIL", data_arr: {store_id, businessType, storeName, address,
     * landmark, ownerName, regEmail}}.
     */
    private void updateKYCStatus(){
        try{
            JSONObject full_data_arr = new JSONObject();
            final JSONObject data_arr = new JSONObject();
            data_arr.put("store_id",store_id);
            data_arr.put("businessType",business_type);
            data_arr.put("storeName",store_name.getText().toString());
            data_arr.put("address",store_address.getText().toString());
            data_arr.put("landmark",landmark.getText().toString());
            data_arr.put("ownerName",owner_name.getText().toString());
            data_arr.put("regEmail",registration_email.getText().toString());
            full_data_arr.put("mod","UPDATE_KYC_DETAIL");
            full_data_arr.put("data_arr",data_arr);
            materialDialog = GlobalMethods.getAndShowProgressDialog(this);
            // A new request queue is created on every call instead of being kept in a field.
            RequestQueue queue = Volley.newRequestQueue(this);
            final JsonObjectRequest req = new JsonObjectRequest("https://console.seller-platform.example/sapi/v3/store-kyc-update", full_data_arr,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            try{
                                // Only a status_message equal to "success", ignoring case, counts
                                // as success; any other value, including the empty string
                                // optString returns for a missing key, is shown in the snackbar.
                                if(response.optString("status_message").equalsIgnoreCase("success")){
                                    GlobalMethods.showToast(UpdateKYCStatusActivity.this,"KYC UPDATED SUCCESSFULLY");
                                    // After success the user goes to sign-in, and finish() removes
                                    // this screen so back does not return to it.
                                    Intent intent = new Intent(UpdateKYCStatusActivity.this,SignInActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else{
                                    Snackbar.make(update,response.optString("status_message"),Snackbar.LENGTH_LONG).show();
                                }
                            } catch(Exception e){
                                GlobalMethods.showToast(UpdateKYCStatusActivity.this,"Error occurred.");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(UpdateKYCStatusActivity.this,getString(R.string.network_error));
                }
            });
            // A 5000 ms timeout, zero retries and no backoff, so a server that does not answer
            // ends in onErrorResponse after about five seconds.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
            queue.add(req);
            // Warn the user if no response has arrived within 5 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created on the click's thread, the UI thread, so this check
                    // and its toast run there. Its delay matches the request timeout, so this
                    // warning and a timeout error can appear close together.
                    if(!req.hasHadResponseDelivered()){
                        GlobalMethods.showToast(UpdateKYCStatusActivity.this,"Slow Network Connection.");
                    }
                }
            }, 5000);
        } catch(Exception e){

        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            Patterns.PHONE.matcher(target).matches();
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
