/*
 * Lets a seller view and edit a store's loyalty settings. On creation it loads the current values
 * from the store-detail endpoint into seven text fields. The save handler then checks that none of
 * them is empty and posts them back as an UPDATE_LOYALTY request. A separate five-step card uses
 * the index field, moved by the previous and next handlers, to swap its colour, its helper text
 * and which of five animations is visible. The launching intent must carry an extras bundle:
 * store_name titles the bar and store_id picks the store for both network calls.
 */
package in.shopview.shopviewseller.activities;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONObject;

public class LoyaltyConfigureScreen extends AppCompatActivity {

    /**
     * One animation per step of the card; the step number in index decides which one updateUI
     * leaves visible.
     */
    private LottieAnimationView lottieView1, lottieView2, lottieView3, lottieView4, lottieView5;
    private CardView mainCardView;
    private TextView prev, helperTextView;
    /**
     * Current card step, kept between 1 and 5 by onPrevClick and onNextClick. It starts at 1 to
     * match the step-1 helper text that onCreate sets.
     */
    private int index = 1;

    /**
     * In both loading and saving, param1 to param7 map in order to earn_cart_amount,
     * redeem_cart_amount, incremental_cart_amount, max_point_earn, point_value, point_life and
     * max_redeem_percentage. The matching Outer layouts carry the validation errors.
     */
    private TextInputEditText param1, param2, param3, param4, param5, param6, param7;
    private TextInputLayout param1Outer, param2Outer, param3Outer, param4Outer, param5Outer, param6Outer, param7Outer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_configure_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Loyalty Settings");
        // getExtras() must be non-null here, or onCreate throws before the views are set up.
        getSupportActionBar().setSubtitle(getIntent().getExtras().getString("store_name"));
        initViews();
        lottieView1.setAnimation("fileone.json");
        lottieView2.setAnimation("filetwo.json");
        lottieView3.setAnimation("loyalty.json");
        lottieView4.setAnimation("filefour.json");
        lottieView5.setAnimation("filefive.json");
        // updateUI is not called here, so at start only the step-1 text is set. The card colour
        // and animation visibility stay as inflated until the first previous or next click.
        helperTextView.setText(getString(R.string.text_loyalty_1));
        // Prefills the fields with the stored settings, so a save without edits sends the same
        // values back.
        getDetails();
    }

    private void initViews() {
        lottieView1 = findViewById(R.id.lottieView1);
        lottieView2 = findViewById(R.id.lottieView2);
        lottieView3 = findViewById(R.id.lottieView3);
        lottieView4 = findViewById(R.id.lottieView4);
        lottieView5 = findViewById(R.id.lottieView5);
        mainCardView = findViewById(R.id.mainCardView);
        prev = findViewById(R.id.prev);
        helperTextView = findViewById(R.id.helperTextView);

        param1 = findViewById(R.id.param1);
        param2 = findViewById(R.id.param2);
        param3 = findViewById(R.id.param3);
        param4 = findViewById(R.id.param4);
        param5 = findViewById(R.id.param5);
        param6 = findViewById(R.id.param6);
        param7 = findViewById(R.id.param7);

        param1Outer = findViewById(R.id.param1Outer);
        param2Outer = findViewById(R.id.param2Outer);
        param3Outer = findViewById(R.id.param3Outer);
        param4Outer = findViewById(R.id.param4Outer);
        param5Outer = findViewById(R.id.param5Outer);
        param6Outer = findViewById(R.id.param6Outer);
        param7Outer = findViewById(R.id.param7Outer);
    }

    /**
     * Builds a dialog whose window background is transparent, so only the inflated layout's own
     * shape shows. Its OK button dismisses it, and any exception is only printed.
     */
    private void showPopup() {
        try {
            View view = View.inflate(this, R.layout.dialog_alert_loyalty, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LottieAnimationView lottieView = view.findViewById(R.id.lottieView);
            lottieView.setAnimation("loyalty.json");
            alertDialog.show();
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing at step 1, so index never goes below 1.
     */
    public void onPrevClick(View v) {
        if (index > 1) {
            index--;
            updateUI();
        }
    }

    /**
     * Stops at 5, which keeps index inside the five cases of updateUI; at step 5 further clicks
     * are ignored.
     */
    public void onNextClick(View v) {
        if (index < 5) {
            index++;
            updateUI();
        }
    }

    /**
     * Hides all five animations first, so after the switch exactly one is visible for any index
     * from 1 to 5.
     */
    private void updateUI() {
        lottieView1.setVisibility(View.GONE);
        lottieView2.setVisibility(View.GONE);
        lottieView3.setVisibility(View.GONE);
        lottieView4.setVisibility(View.GONE);
        lottieView5.setVisibility(View.GONE);
        switch (index) {
            case 1:
                mainCardView.setCardBackgroundColor(Color.parseColor("#f66177"));
                // At step 1 the previous label is greyed because there is no earlier step; every
                // other step shows it in white.
                prev.setTextColor(Color.parseColor("#D3D3D3"));
                helperTextView.setText(getString(R.string.text_loyalty_1));
                lottieView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mainCardView.setCardBackgroundColor(Color.parseColor("#feb90c"));
                prev.setTextColor(Color.parseColor("#ffffff"));
                helperTextView.setText(getString(R.string.text_loyalty_2));
                lottieView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                mainCardView.setCardBackgroundColor(Color.parseColor("#2fb190"));
                prev.setTextColor(Color.parseColor("#ffffff"));
                helperTextView.setText(getString(R.string.text_loyalty_3));
                lottieView3.setVisibility(View.VISIBLE);
                break;
            case 4:
                mainCardView.setCardBackgroundColor(Color.parseColor("#44bbe4"));
                prev.setTextColor(Color.parseColor("#ffffff"));
                helperTextView.setText(getString(R.string.text_loyalty_4));
                lottieView4.setVisibility(View.VISIBLE);
                break;
            case 5:
                mainCardView.setCardBackgroundColor(Color.parseColor("#80ba41"));
                prev.setTextColor(Color.parseColor("#ffffff"));
                helperTextView.setText(getString(R.string.text_loyalty_5));
                lottieView5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Checks the fields in order from param1 to param7 and stops at the first one that is empty
     * after trimming, putting the error on its outer layout. Nothing is sent until all seven have
     * text, and the values go out as strings without being parsed as numbers.
     */
    public void onSaveClick(View v) {
        if (getText(param1).isEmpty()) {
            param1Outer.setError("Please enter value!");
            return;
        }
        if (getText(param2).isEmpty()) {
            param2Outer.setError("Please enter value!");
            return;
        }
        if (getText(param3).isEmpty()) {
            param3Outer.setError("Please enter value!");
            return;
        }
        if (getText(param4).isEmpty()) {
            param4Outer.setError("Please enter value!");
            return;
        }
        if (getText(param5).isEmpty()) {
            param5Outer.setError("Please enter value!");
            return;
        }
        if (getText(param6).isEmpty()) {
            param6Outer.setError("Please enter value!");
            return;
        }
        if (getText(param7).isEmpty()) {
            param7Outer.setError("Please enter value!");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            // The body has the shape {"data_arr": {...}, "mod": "UPDATE_LOYALTY"}, with store_id
            // taken from the intent extras.
            dataArr.put("store_id", getIntent().getExtras().getString("store_id"));
            dataArr.put("earn_cart_amount", getText(param1));
            dataArr.put("redeem_cart_amount", getText(param2));
            dataArr.put("incremental_cart_amount", getText(param3));
            // earn_point is always sent as "1"; no field feeds it.
            dataArr.put("earn_point", "1");
            dataArr.put("max_point_earn", getText(param4));
            dataArr.put("point_value", getText(param5));
            dataArr.put("point_life", getText(param6));
            dataArr.put("max_redeem_percentage", getText(param7));
            jsonObject.put("data_arr", dataArr);
            jsonObject.put("mod", "UPDATE_LOYALTY");
            final CustomDialog materialDialog = new CustomDialog(this);
            RequestQueue rq = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/store-update-detail", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    materialDialog.dismiss();
                    try {
                        // Only a status_message equal to "success", ignoring case, shows the
                        // confirmation. Any other reply just closes the progress dialog.
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            GlobalMethods.showAlert(LoyaltyConfigureScreen.this, "Settings Updated!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    // Any Volley failure, whether a timeout, no connection or an error status,
                    // ends here and shows the same network-error toast.
                    GlobalMethods.showToast(LoyaltyConfigureScreen.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Sets a 30-second timeout. With a retry count of -1, Volley's remaining-attempt check
            // fails after the first failure, so the request is tried only once.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
            rq.add(jsonObjectRequest);
            // Showing the dialog after queuing is fine: Volley posts its callbacks to the main
            // thread, which is still running this method, so dismiss cannot run before show.
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the trimmed text, so a field holding only spaces counts as empty in onSaveClick.
     */
    private String getText(TextInputEditText filed) {
        return filed.getText().toString().trim();
    }

    /**
     * Sends a GET to the loyalty_detail path with the store_id from the extras appended, and fills
     * the seven fields from data.success in the reply.
     */
    private void getDetails() {
        try {
            final CustomDialog materialDialog = new CustomDialog(this);
            RequestQueue rq = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest("https://console.seller-api.example/sapi/v3/store-detail/loyalty_detail/" + getIntent().getExtras().getString("store_id"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    materialDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optString("status_message").equalsIgnoreCase("success")) {
                            // If data or success is missing, optJSONObject returns null and the
                            // next line throws. The catch then leaves the fields empty. Missing
                            // keys inside success give "" through optString.
                            JSONObject successObj = jsonObject.optJSONObject("data").optJSONObject("success");
                            param1.setText(successObj.optString("earn_cart_amount"));
                            param2.setText(successObj.optString("redeem_cart_amount"));
                            param3.setText(successObj.optString("incremental_cart_amount"));
                            param4.setText(successObj.optString("max_point_earn"));
                            param5.setText(successObj.optString("point_value"));
                            param6.setText(successObj.optString("point_life"));
                            param7.setText(successObj.optString("max_redeem_percentage"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(LoyaltyConfigureScreen.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Same single 30-second attempt as the save request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
            rq.add(stringRequest);
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
