/*
 * Checks that an OTP was typed, posts it with the pending store id to the seller-reg endpoint as
 * mod VERIFY_REG_OTP, and acts on the reply. The store id comes from the default shared
 * preferences. A progress dialog is kept in a field so that both the success and the error
 * callback can dismiss it. handleResponse either relaunches the app or shows the server's message
 * in a snackbar anchored on the next button, so onCreateView must have run before any reply
 * arrives.
 */
package in.shopview.shopviewseller.fragments.registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;

import org.json.JSONObject;

/**
 * Last step of a registration: the seller enters the OTP sent to the registered mobile, which is
 * verified for the store in "temp_store_id". Once verified the registration is complete and the
 * app starts over from its launcher, where the seller signs in.
 */
public class OTPVerifyFragment extends Fragment {
    /**
     * Set in onCreateView and used only there, to put the subtitle on the host's action bar.
     */
    private AppCompatActivity appCompatActivity;

    /**
     * Also used as the snackbar anchor in handleResponse.
     */
    private AppCompatButton next;

    private BoldEditText otp;

    /**
     * Progress dialog.
     */
    private MaterialDialog materialDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.otp_verify_fragment_view, container, false);

        next = (AppCompatButton) view.findViewById(R.id.next);
        otp = (BoldEditText) view.findViewById(R.id.otp);

        appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().setSubtitle("OTP Verification.");

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so an input of only spaces counts as empty and sets
                // an error on the field instead of calling the server.
                if (!otp.getText().toString().trim().isEmpty()) {
                    verifyOtp(otp.getText().toString().trim());
                } else {
                    otp.setError("Please enter the OTP.");
                }
            }
        });

        return view;
    }

    /**
     * Call the seller-reg api to verify the OTP of the pending registration.
     */
    private void verifyOtp(String code) {
        // Any exception while building the JSON body or queueing the request, such as a
        // JSONException from put, ends in a generic toast and no request is sent.
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            // An empty string is sent when "temp_store_id" was never saved; for code "1234" the
            // body is {"mod":"VERIFY_REG_OTP","data_arr":{"store_id":...,"otp":"1234"}}.
            data_arr.put("store_id", getValueFromSharedPreferences("temp_store_id"));
            data_arr.put("otp", code);
            inputObject.put("mod", "VERIFY_REG_OTP");
            inputObject.put("data_arr", data_arr);

            // The dialog is created before the request and stored in the field that both listeners
            // dismiss.
            materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());

            RequestQueue queue = Volley.newRequestQueue(getContext());
            JsonObjectRequest req = new JsonObjectRequest("https://console.marketplace.example/sapi/v3/seller-reg", inputObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject outputObject) {
                            materialDialog.dismiss();
                            handleResponse(outputObject);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    materialDialog.dismiss();
                    // Returns once the dialog is closed if the fragment is no longer attached,
                    // because getString needs an attached context.
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            });
            // A 5000 ms timeout with zero retries means one attempt; after 5 s without a reply the
            // error listener runs.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
            queue.add(req);
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }
    }

    private void handleResponse(JSONObject outputObject) {
        try {
            // The check ignores case, so "Success" also passes; a missing status_message key
            // throws and ends in the generic toast.
            if (outputObject.getString("status_message").equalsIgnoreCase("success")) {
                GlobalMethods.showToast(getContext(), "Registration successful.");
                startOver();
            } else {
                // Any other status is shown as the server sent it, and the seller can correct the
                // code and tap next again.
                Snackbar.make(next, outputObject.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }
    }

    /**
     * Like a finished store registration (AfterStoreRegistrationActivity), the app starts over from
     * its launcher in a new task.
     */
    private void startOver() {
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        // CLEAR_TASK with NEW_TASK removes the registration screens from the back stack, so Back
        // cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns an empty string, not null, when the key is absent.
        return sharedPreferences.getString(key, "");
    }
}
