/*
 * Runs the first page of seller registration: store name, owner name, business type, mobile number
 * and email. When the view is created, earlier entries are restored from the default
 * SharedPreferences and the business type list is fetched from the server. A business type is
 * picked in FakeSpinnerActivity and read back in onResume through shared preference keys. Pressing
 * next validates the fields, shows an agreement dialog, saves the entries under "temp_" keys and
 * posts them for verification. It then starts PhoneVerificationActivity, and onActivityResult
 * swaps this fragment for RegistrationStepTwoFragment.
 */
package in.shopview.shopviewseller.fragments.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import phoneverification.PhoneVerificationActivity;

import in.shopview.shopviewseller.FakeSpinnerActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationStepOneFragment extends Fragment {
    /**
     * Request code that onActivityResult checks to pick out the phone verification result; it is
     * public static but not final, so other code can reassign it.
     */
    public static int APP_REQUEST_CODE = 99;

    private BoldEditText store_name, owner_name, reg_mobile, reg_email;
    private BoldTextView business_type;
    private AppCompatButton next;
    private String facebook_id;
    private String phoneNumberString;
    private AppCompatActivity appCompatActivity;
    /**
     * Display names in the order handleOutput reads them; the picker gets this same list object
     * through GlobalData.dataList.
     */
    private ArrayList<String> businessTypes = new ArrayList<>();
    /**
     * Maps a display name back to its business type id, the reverse of the server JSON; if two ids
     * share a name, the later id wins.
     */
    private Map<String, String> businessTypeMap = new HashMap<>();
    /**
     * Only onActivityResult sets this, together with facebook_id and phoneNumberString, after the
     * phone number is confirmed.
     */
    private boolean verified = false;


    public RegistrationStepOneFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.registration_step_one_fragment_view, container, false);

        next = (AppCompatButton) rootView.findViewById(R.id.next);
        store_name = (BoldEditText) rootView.findViewById(R.id.store_name);
        owner_name = (BoldEditText) rootView.findViewById(R.id.owner_name);
        business_type = (BoldTextView) rootView.findViewById(R.id.business_type);
        reg_mobile = (BoldEditText) rootView.findViewById(R.id.registration_mobile_number);
        reg_email = (BoldEditText) rootView.findViewById(R.id.registration_email_id);

        appCompatActivity = (AppCompatActivity) getActivity();
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or getSupportActionBar() fails here.
        appCompatActivity.getSupportActionBar().setSubtitle("Basic Information. Step 1/3");

        // Missing keys come back as "", so the fields are empty on a first visit; business type is
        // not restored here but set by handleOutput or onResume.
        store_name.setText(getValueFromSharedPreferences("temp_store_name"));
        owner_name.setText(getValueFromSharedPreferences("temp_owner_name"));
        reg_mobile.setText(getValueFromSharedPreferences("temp_reg_mobile"));
        reg_email.setText(getValueFromSharedPreferences("temp_reg_email"));

        business_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list stays empty until a successful fetch, so taps before then do nothing;
                // the chosen item comes back through the "dataListItemSelected" and
                // "selectedDataListItem" preferences read in onResume.
                if (businessTypes.size() > 0) {
                    Intent fakeSpinnerIntent = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = businessTypes;
                    fakeSpinnerIntent.putExtra("spinnerFor", "Choose Business Type");
                    startActivity(fakeSpinnerIntent);
                }
            }
        });

        // Runs on every onCreateView; the response fills businessTypes and businessTypeMap in
        // handleOutput.
        callGetApi("https://console.marketplace.example/sapi/v3/master-list/business_type");

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For "Others" a free-text type is asked for first; empty input only shows a
                // snackbar, otherwise the text is saved under "other_business_type" before the
                // same validation path runs.
                if (business_type.getText().toString().equalsIgnoreCase("Others")) {
                    new MaterialDialog.Builder(getContext())
                            .title("Enter Business Type")
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input("Business type name", "", new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    if (input.toString().isEmpty()) {
                                        Snackbar.make(view, "Please enter business type.", Snackbar.LENGTH_LONG).show();
                                    } else {
                                        saveValueInSharedPreferences("other_business_type", input.toString());
                                        continueRegistration(view);
                                    }
                                }
                            }).show();
                } else {

                    continueRegistration(view);
                }
            }
        });

        return rootView;
    }


    /**
     * replace removes this fragment from R.id.container; the transaction is not added to the back
     * stack, so back does not reverse it.
     */
    private void addStepTwoFragment() {
        RegistrationStepTwoFragment registrationStepTwoFragment = new RegistrationStepTwoFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.container, registrationStepTwoFragment);
        fragmentTransaction.commit();

    }

    /**
     * Each call builds its own RequestQueue; the retry policy passes an initial timeout of 0, one
     * retry and a backoff multiplier of 1.0.
     */
    private void callGetApi(String URL) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                handleOutput(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getString needs an attached fragment, so the toast is skipped once the fragment
                // is detached.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1.0f));
        requestQueue.add(stringRequest);

        // After 5 seconds a warning toast appears if no response has arrived yet; the request
        // itself keeps running and is not cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stringRequest.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000);
    }

    /**
     * Expects {"status_message":"success","data":{"success":{id:name,...}}}. For
     * {"3":"Grocery","7":"Others"} the list becomes Grocery, Others and the map Grocery→3,
     * Others→7; the first name is shown and its id saved as temp_business_type. Any parse error,
     * or a missing data or success object, is swallowed, leaving the list empty.
     */
    private void handleOutput(String output) {
        try {
            JSONObject json = new JSONObject(output);

            String status = json.optString("status_message");

            if (status.equalsIgnoreCase("success")) {

                JSONObject data = json.optJSONObject("data");
                JSONObject successObject = data.optJSONObject("success");
                // Keys are business type ids, values their display names
                for (int i = 0; i < successObject.names().length(); i++) {
                    String key = successObject.names().getString(i);
                    String value = successObject.getString(key);
                    businessTypeMap.put(value, key);
                    businessTypes.add(value);
                    if (i == 0) {
                        business_type.setText(value);
                        saveValueInSharedPreferences("temp_business_type", key);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returns false for null; otherwise only the EMAIL_ADDRESS pattern decides the result.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            Patterns.PHONE.matcher(target).matches();
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Patterns.PHONE accepts digits with optional +, spaces, dots, dashes and parentheses, so
     * "98765 43210" passes; length is not checked against any country rule.
     */
    public final static boolean isValidPhone(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    /**
     * Country code and number go in as extras, and APP_REQUEST_CODE ties the returned result to
     * this fragment's onActivityResult.
     */
    public void phoneLogin(String code, String phone_no, String country) {
        // The mobile number is confirmed by the phone verification service; the result comes to
        // onActivityResult.
        Intent intent = new Intent(getActivity(), PhoneVerificationActivity.class);
        intent.putExtra(PhoneVerificationActivity.EXTRA_COUNTRY_CODE, code);
        intent.putExtra(PhoneVerificationActivity.EXTRA_PHONE_NUMBER, phone_no);
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends {"mod":"REGISTRATION_VERIFY","data_arr":{business_type,reg_mobile,reg_email}} built
     * from saved preferences rather than the fields, so the values must be saved before this runs.
     * On success, call_now false starts phone verification and true goes straight to step two.
     */
    private void verifyRegistration(final boolean call_now) {

        try {
            JSONObject mainObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            mainObject.put("mod", "REGISTRATION_VERIFY");
            dataObject.put("business_type", getValueFromSharedPreferences("temp_business_type"));
            dataObject.put("reg_mobile", getValueFromSharedPreferences("temp_reg_mobile"));
            dataObject.put("reg_email", getValueFromSharedPreferences("temp_reg_email"));
            mainObject.put("data_arr", dataObject);

            // Shown before the request and dismissed in both the success and error listeners.
            final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());

            final JsonObjectRequest req = new JsonObjectRequest("https://console.marketplace.example/sapi/v3/seller-reg", mainObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            materialDialog.dismiss();

                            try {
                                String status = response.optString("status_message");
                                // Any status other than "success" is shown as a snackbar anchored
                                // to the next button, using the server's own status_message text.
                                if (status.equalsIgnoreCase("success")) {
                                    if (!call_now) {
                                        phoneLogin("+91", reg_mobile.getText().toString(), "IN");

                                    } else {
                                    addStepTwoFragment();
                                }
                                } else {
                                    Snackbar.make(next, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A failure while handling the response, for example the fragment
                                // being detached, ends here as a generic toast.
                                GlobalMethods.showToast(getContext(), "Error occurred.");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    // Guard comes after the dismiss so the progress dialog is closed even when the
                    // fragment is gone.
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            });
            // A 5000 ms timeout with no retries, matching the 5-second slow-network timer below.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    0.0f));

            requestQueue.add(req);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!req.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                    }
                }
            }, 5000);

        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Apply a business type picked in FakeSpinnerActivity
        if (getBooleanValueFromSharedPreferences("dataListItemSelected")) {
            saveBooleanValueInSharedPreferences("dataListItemSelected", false);
            business_type.setText(getValueFromSharedPreferences("selectedDataListItem"));
            saveValueInSharedPreferences("temp_business_type", businessTypeMap.get(getValueFromSharedPreferences("selectedDataListItem")));
        }
    }

    private void continueRegistration(final View view) {

        // Checks run in a fixed order: store name, business type, owner name, phone, then email.
        // The first failure sets an error or shows a snackbar, and the rest are skipped. Business
        // type must not be empty or still the "Loading..." placeholder.
        if (store_name.getText().toString().length() > 0) {
            if (business_type.getText().toString().length() > 0 && !business_type.getText().toString().equalsIgnoreCase("Loading...")) {

                if (owner_name.getText().toString().length() > 0) {
                    if (isValidPhone(reg_mobile.getText().toString())) {
                        if (isValidEmail(reg_email.getText().toString())) {
                            // Agreement dialog; its button callbacks are attached after show()
                            // through getBuilder().
                            final MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                                    .title("Agreement")
                                    .content("By clicking yes, you acknowledge that you have read and accepted to the terms and conditions.")
                                    .positiveText("YES")
                                    .negativeText("NO")
                                    .neutralText("VIEW TERMS AND CONDITIONS")
                                    .show();

                            materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    getActivity().finish();
                                }
                            });
                            materialDialog.show();
                            materialDialog.getBuilder().onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    materialDialog.dismiss();
                                    // The terms page opens in whatever app handles ACTION_VIEW for
                                    // the URL, after the dialog is dismissed.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("http://seller.marketplace.example/term_and_condition.php"));
                                    startActivity(i);
                                }
                            });

                            materialDialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    materialDialog.dismiss();
                                }
                            });

                            // On YES all five entries are saved under "temp_" keys, with business
                            // type stored as its id from businessTypeMap.
                            // verifyRegistration(false) then reads them back and starts phone
                            // verification on success.
                            materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    materialDialog.dismiss();
                                    saveValueInSharedPreferences("temp_store_name", store_name.getText().toString());
                                    saveValueInSharedPreferences("temp_owner_name", owner_name.getText().toString());
                                    saveValueInSharedPreferences("temp_business_type", businessTypeMap.get(business_type.getText().toString()));
                                    saveValueInSharedPreferences("temp_reg_email", reg_email.getText().toString());
                                    saveValueInSharedPreferences("temp_reg_mobile", reg_mobile.getText().toString());
                                    verifyRegistration(false);
                                }
                            });
                        } else {
                            reg_email.setError("Enter valid Email Id");
                        }
                    } else {
                        reg_mobile.setError("Enter valid Mobile Number");
                    }
                } else {
                    owner_name.setError("Enter a Owner name.");
                }
            } else {
                Snackbar.make(view, "Choose a business type.", Snackbar.LENGTH_LONG).show();
            }
        } else {
            store_name.setError("Enter a Store name.");
        }
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for keys never saved.
     */
    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, "");
    }

    private void saveBooleanValueInSharedPreferences(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns false for keys never saved, so the picker flag reads as "nothing selected" by
     * default.
     */
    private boolean getBooleanValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getBoolean(key, false);
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed mobile number lets the registration go on to step two.
        if (requestCode == APP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            facebook_id = data.getStringExtra(PhoneVerificationActivity.EXTRA_ACCOUNT_ID);
            phoneNumberString = data.getStringExtra(PhoneVerificationActivity.EXTRA_PHONE_NUMBER);
            verified = true;
            addStepTwoFragment();
        }
    }
}
