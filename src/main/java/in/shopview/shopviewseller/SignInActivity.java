/*
 * Signs a seller in, either with an ID and password or through phone verification, and routes to
 * the next screen based on the server's answer. Both paths end in callSignInApi, which posts to
 * the login endpoint and passes the body to handleResponse. The phone path first runs
 * PhoneVerificationActivity, then loadUser fetches the password stored for the number.
 * handleResponse sends a multi-store answer to the store chooser and a single store to KYC update
 * or home. An error goes to showFailureDialog and also triggers a store-detail fetch that may
 * redirect to KYC update.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import phoneverification.PhoneVerificationActivity;

import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult in phoneLogin. onActivityResult acts only on
     * results carrying this same value.
     */
    public static int APP_REQUEST_CODE = 99;

    private ImageView pw_visible;
    private boolean password_shown = false;
    private BoldEditText sv_id_et, pw_et;
    private AppCompatButton sign_in, quick_sign_in;

    /**
     * Becomes true only after a successful phone verification. From then on quick sign-in skips
     * verification and uses whatever number is in the ID field.
     */
    private boolean verified = false;
    /**
     * Both this and facebook_id are filled in onActivityResult from the verification result
     * extras: the confirmed number and the returned account ID.
     */
    private String phoneNumberString;
    /**
     * Filled from the error part of a refused login. The change-password and configuration paths
     * of showFailureDialog read it, so it must be set before that dialog is shown.
     */
    private String store_id;
    private String facebook_id;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        pw_visible = (ImageView) findViewById(R.id.pw_visible);
        sv_id_et = (BoldEditText) findViewById(R.id.user_id);
        pw_et = (BoldEditText) findViewById(R.id.password);
        sign_in = (AppCompatButton) findViewById(R.id.sign_in);
        quick_sign_in = (AppCompatButton) findViewById(R.id.quick_sign_in);


        pw_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between a masked password input type and plain text, swapping the eye
                // icon to match. password_shown records which state is current.
                if(password_shown) {
                    password_shown = false;
                    pw_visible.setImageResource(R.drawable.view);
                    pw_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else {
                    password_shown = true;
                    pw_visible.setImageResource(R.drawable.view_colored);
                    pw_et.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sv_id = sv_id_et.getText().toString();
                String password = pw_et.getText().toString();
                // The text is not trimmed, so a field holding only spaces counts as filled and is
                // sent.
                if(sv_id.isEmpty() || password.isEmpty()) {
                    Snackbar.make(sign_in, "Please check your credentials.", Snackbar.LENGTH_LONG).show();
                }
                else {
                    // The ID is URL-encoded into the path so a space or slash cannot split it,
                    // e.g. "98 76" becomes "98%2076".
                    String api_url = "https://console.sellerhub.example/sapi/v3/seller-login/" + Uri.encode(sv_id) + "/1/App";
                    callSignInApi(api_url, password);
                }
            }
        });

        quick_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a prior verification, the typed number goes to phone verification with
                // the +91 country code. After one, the stored password is fetched directly.
                if(verified) loadUser(sv_id_et.getText().toString());
                else phoneLogin("+91", sv_id_et.getText().toString(), "IN");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the closing animation pair as the screen leaves, the counterpart of the opening
        // pair set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    private void callSignInApi(String api_url, final String password) {
        // The progress dialog stays up until the success or error listener dismisses it. Each call
        // builds a new Volley queue.
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(SignInActivity.this);
        RequestQueue queue = Volley.newRequestQueue(SignInActivity.this);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                materialDialog.dismiss();
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                GlobalMethods.showToast(SignInActivity.this, getString(R.string.network_error));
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
        // Positional arguments: zero initial timeout, one retry and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
        // After 5000 ms a toast warns of a slow connection if no response has been delivered yet.
        // This check neither cancels nor retries the request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!stringRequest.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(SignInActivity.this, "Slow Network Connection.");
                }
            }
        }, 5000);
    }

    private void handleResponse(String response) {
        // Any parse failure or missing object along the chains below throws into the outer catch,
        // which shows a generic toast.
        try {
            JSONObject responseObject = new JSONObject(response);
            String status_code = responseObject.getString("status");
            // status is compared as a string: "200", "201" and "300" pass, while e.g. "401" goes
            // to the error branch.
            if (status_code.equalsIgnoreCase("200") || status_code.equalsIgnoreCase("201") || status_code.equalsIgnoreCase("300")) {
                // Any passing status whose status_message is "Multiple Choices" saves a flag and
                // the raw data object, then opens StoreChooserActivity in a cleared task. The
                // method returns before the single-store handling runs.
                if (responseObject.optString("status_message").equalsIgnoreCase("Multiple Choices")) {
                    saveValueInSharedPreferences("multiple_stores", "yes");
                    saveValueInSharedPreferences("multiple_store_details", responseObject.optJSONObject("data").toString());
                    Intent intent = new Intent(SignInActivity.this, StoreChooserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;
                }
                // The whole data object is stored under "details". The first entry of the
                // data.success array supplies storeDetail and address_info.
                saveDetails(responseObject.optJSONObject("data").toString());
                JSONObject storeDetail = responseObject.optJSONObject("data").optJSONArray("success").optJSONObject(0).optJSONObject("storeDetail");
                JSONObject addressObject = responseObject.optJSONObject("data").optJSONArray("success").optJSONObject(0).optJSONObject("address_info");
                // KYC status "2" sends the seller to UpdateKYCStatusActivity with store and
                // address fields as extras. Any other value goes to HomeActivity. Both routes
                // clear the task and finish this screen.
                if(storeDetail.optString("store_kyc_status").equalsIgnoreCase("2")) {
                    Intent intent = new Intent(SignInActivity.this, UpdateKYCStatusActivity.class);
                    intent.putExtra("store_id", storeDetail.optString("store_id"));
                    intent.putExtra("business_type", storeDetail.optString("business_type"));
                    intent.putExtra("store_name", storeDetail.optString("store_name"));
                    intent.putExtra("store_address", addressObject.optString("address"));
                    intent.putExtra("landmark", addressObject.optString("landmark"));
                    intent.putExtra("owner_name", storeDetail.optString("owner_name"));
                    intent.putExtra("registration_email", storeDetail.optString("reg_email"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Here data.error is expected to be an object holding store_id and errorMsg.
                // store_id is assigned first because showFailureDialog reads the field, and the
                // store details are then fetched even while the dialog shows. If data.error is not
                // an object, optJSONObject returns null and the NullPointerException is caught.
                // data.error is then shown as plain text instead.
                try {
                    store_id = responseObject.optJSONObject("data").optJSONObject("error").optString("store_id");
                    showFailureDialog(responseObject.optJSONObject("data").optJSONObject("error").optString("errorMsg"));
                    getStoreDetails(store_id);
                } catch (Exception e) {
                    showFailureDialog(responseObject.optJSONObject("data").optString("error"));
                }
            }

        } catch (Exception e) {
            GlobalMethods.showToast(SignInActivity.this, "Error occurred");
        }
    }

    private void saveDetails(String details) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("details", details);
        // commit writes synchronously, so the details are stored before the next activity is
        // started.
        editor.commit();
    }

    private void showFailureDialog(String message) {
        // Matching is a case-insensitive substring test, checked in order. "Please Change
        // Password" opens ChangePasswordActivity with the store_id field and the typed password as
        // old_password. A message containing "configuration" offers the configuration flow.
        // Anything else, including an empty message, shows a plain failure dialog.
        if(message.toLowerCase().contains("Change password".toLowerCase())) {
            Intent intent = new Intent(SignInActivity.this, ChangePasswordActivity.class);
            intent.putExtra("store_id", store_id);
            intent.putExtra("old_password", pw_et.getText().toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else if(message.toLowerCase().contains("configuration")) {
            MaterialDialog dialog = new MaterialDialog.Builder(SignInActivity.this)
                    .title("Configure")
                    .content("Configuration steps pending, Click continue to configure now.")
                    .positiveText("CONTINUE")
                    .negativeText("QUIT")
                    .show();
            // CONTINUE opens ConfigurationActivity for the store and closes this screen. QUIT only
            // closes this screen.
            dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Intent intent = new Intent(SignInActivity.this, ConfigurationActivity.class);
                    intent.putExtra("store_id", store_id);
                    startActivity(intent);
                    finish();
                    dialog.dismiss();
                }
            });
            dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        else {
            new MaterialDialog.Builder(SignInActivity.this)
                    .title("Failure")
                    .content(message)
                    .positiveText("OK")
                    .show().getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Fetches the full store record after a refused login. If the request fails nothing further
     * happens, and the failure dialog stays the only feedback.
     */
    private void getStoreDetails(String store_id) {
        String api_url = "https://console.sellerhub.example/sapi/v3/seller-detail/STORE_DETAIL/" + store_id;
        RequestQueue queue = Volley.newRequestQueue(SignInActivity.this);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleDetailsResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);
    }

    private void handleDetailsResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // Unlike the login response, data.success here is a single object, not an array.
            JSONObject storeDetail = responseObject.optJSONObject("data").optJSONObject("success").optJSONObject("storeDetail");
            JSONObject addressObject = responseObject.optJSONObject("data").optJSONObject("success").optJSONObject("address_info");
            // The store's seller is the signed-in seller of the screens that follow a refused
            // login (seller home after the configuration wizard, a new store).
            HomeActivity.saveSeller(responseObject.optJSONObject("data").optJSONObject("success").optJSONObject("seller_info"));
            // Only KYC status "2" redirects, to UpdateKYCStatusActivity in a cleared task. For any
            // other status this screen and its failure dialog stay. A malformed response is
            // dropped by the empty catch.
            if(storeDetail.optString("store_kyc_status").equalsIgnoreCase("2")) {
                Intent intent = new Intent(SignInActivity.this, UpdateKYCStatusActivity.class);
                intent.putExtra("store_id", storeDetail.optString("store_id"));
                intent.putExtra("business_type", storeDetail.optString("business_type"));
                intent.putExtra("store_name", storeDetail.optString("store_name"));
                intent.putExtra("store_address", addressObject.optString("address"));
                intent.putExtra("landmark", addressObject.optString("landmark"));
                intent.putExtra("owner_name", storeDetail.optString("owner_name"));
                intent.putExtra("registration_email", storeDetail.optString("reg_email"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes one string into the default shared preferences with commit, which completes before
     * returning. The multi-store values are therefore in place when StoreChooserActivity starts.
     */
    private void saveValueInSharedPreferences(String tag, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    private String getValueFromSharedPreferences(String tag) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(tag, "");
    }

    public void phoneLogin(String countrycode, String phonenumber, String country) {
        // The mobile number is confirmed by the phone verification service; the result comes to
        // onActivityResult.
        Intent intent = new Intent(SignInActivity.this, PhoneVerificationActivity.class);
        intent.putExtra(PhoneVerificationActivity.EXTRA_COUNTRY_CODE, countrycode);
        intent.putExtra(PhoneVerificationActivity.EXTRA_PHONE_NUMBER, phonenumber);
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed mobile number signs in with the password stored for it.
        if (requestCode == APP_REQUEST_CODE && resultCode == RESULT_OK) {
            facebook_id = data.getStringExtra(PhoneVerificationActivity.EXTRA_ACCOUNT_ID);
            phoneNumberString = data.getStringExtra(PhoneVerificationActivity.EXTRA_PHONE_NUMBER);
            // The confirmed number replaces the ID field text, and verified makes any later quick
            // sign-in go straight to loadUser.
            sv_id_et.setText(phoneNumberString);
            verified = true;
            loadUser(phoneNumberString);
        }
    }

    /**
     * Two-step sign-in by mobile. A GET returns the password stored for the number, which is put
     * into the password field. It is then sent to callSignInApi with the same login path the
     * manual button builds. This dialog is dismissed before callSignInApi shows its own.
     */
    private void loadUser(final String mobile) {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(SignInActivity.this);
        String api_url = "https://console.sellerhub.example/sapi/v3/seller-detail/STORE_PASSWORD/" + Uri.encode(mobile);
        RequestQueue queue = Volley.newRequestQueue(SignInActivity.this);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                materialDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Only a status_message of "success" continues. Any other message is shown as
                    // a toast, and a parse failure or missing object gives a generic toast.
                    if(responseObject.optString("status_message").equalsIgnoreCase("success")) {
                        String password = responseObject.optJSONObject("data").optJSONObject("success").optString("password");
                        pw_et.setText(password);
                        String api_url = "https://console.sellerhub.example/sapi/v3/seller-login/" + Uri.encode(mobile) + "/1/App";
                        callSignInApi(api_url, password);
                    }
                    else {
                        Toast.makeText(SignInActivity.this, responseObject.optString("status_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SignInActivity.this, "Something Went Wrong...", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                Toast.makeText(SignInActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(stringRequest);
    }
}
