/*
 * Runs the third and last step of seller registration, which collects the contact person, mobile,
 * email and the GST, PAN and reference numbers. Name, mobile and email start out filled from the
 * owner details saved in earlier steps. All steps share data through the default SharedPreferences
 * under keys that mostly start with "temp_". On Next, the fields are checked, saved, then read
 * back with every earlier key into a nested JSON body that callRegisterApi posts with Volley while
 * a progress dialog shows. A success reply stores the returned store id and replaces the screen
 * with OTP verification.
 */
package in.shopview.shopviewseller.fragments.registration;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

public class RegistrationStepThreeFragment extends Fragment {
    /**
     * Set in onCreateView so the click handlers can change the action bar subtitle; it stays null
     * until the view is created.
     */
    private AppCompatActivity appCompatActivity;

    /**
     * Navigation buttons on the screen.
     */
    private AppCompatButton next,previous;

    /**
     * Contact information input fields.
     */
   private BoldEditText contact_name,contact_mobile,contact_email,gst_number,pan_number,reference_number;

    /**
     * Progress dialog.
     */
    private MaterialDialog materialDialog;

    /**
     * Latitude and longitude of the store.
     */
    private String latitude = "", longitude = "";

    /**
     * Object which contains all the information to set on server.
     */
    private JSONObject inputObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.registration_step_three_fragment_view, container, false);

        next = (AppCompatButton) view.findViewById(R.id.next);
        previous = (AppCompatButton) view.findViewById(R.id.previous);
        contact_name = (BoldEditText) view.findViewById(R.id.contact_name);
        contact_mobile = (BoldEditText) view.findViewById(R.id.contact_number);
        contact_email = (BoldEditText) view.findViewById(R.id.contact_email);
        gst_number = (BoldEditText) view.findViewById(R.id.gst_number);
        pan_number = (BoldEditText) view.findViewById(R.id.pan_number);
        reference_number = (BoldEditText) view.findViewById(R.id.reference_number);
        // These three keys hold the owner details from an earlier step; a missing key gives "" and
        // leaves the field empty.
        contact_name.setText(getValueFromSharedPreferences("temp_owner_name"));
        contact_mobile.setText(getValueFromSharedPreferences("temp_reg_mobile"));
        contact_email.setText(getValueFromSharedPreferences("temp_reg_email"));
        /**
         * Do Changes In actionBar.
         */
        appCompatActivity = (AppCompatActivity) getActivity();
        // The cast requires the host to be an AppCompatActivity, and a ClassCastException follows
        // otherwise.
        appCompatActivity.getSupportActionBar().setSubtitle("Contact Information. Step 3/3");

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                // The fragment is removed rather than popped, since nothing is added to the back
                // stack; the removal plays the exit_to_right animation.
                fragmentTransaction.remove(RegistrationStepThreeFragment.this);
                fragmentTransaction.commit();

                /**
                 * Change The subTitle.
                 */
                appCompatActivity.getSupportActionBar().setSubtitle("Address Information. Step 2/3");
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks are nested, so only the first failing field gets an error. For
                // example, an empty name with a bad email marks only the name. The GST, PAN and
                // reference fields are never checked and may be sent empty.
                if(!contact_name.getText().toString().isEmpty()){
                    if(isValidPhone(contact_mobile.getText().toString())){
                        if (isValidEmail(contact_email.getText().toString())) {

                            /**
                             * Add Values in SharedPreferences
                             *
                             */
                            saveValueInSharedPreferences("temp_contact_name",contact_name.getText().toString());
                            // The contact values go under their own temp_contact_ keys, apart from
                            // the owner keys read above, so edited contact details do not
                            // overwrite the owner values. commit finishes before registerSeller
                            // reads these keys back.
                            saveValueInSharedPreferences("temp_contact_mobile",contact_mobile.getText().toString());
                            saveValueInSharedPreferences("temp_contact_email",contact_email.getText().toString());
                            saveValueInSharedPreferences("temp_gst_number",gst_number.getText().toString());
                            saveValueInSharedPreferences("temp_pan_number",pan_number.getText().toString());
                            saveValueInSharedPreferences("temp_reference_number",reference_number.getText().toString());

                           // The request body is built from SharedPreferences, not from the
                           // fields, which is why every value is saved first.
                           registerSeller();
                        }
                        else{
                            contact_email.setError("Enter valid Email Id.");
                        }
                    }else{
                        contact_mobile.setError("Enter valid mobile number");
                    }
                }else {
                    contact_name.setError("Please enter a contact name.");
                }
            }
        });

        return view;
    }

    /**
     * Function to verify an email.
     */
    public final static boolean isValidEmail(CharSequence target) {
        // null gives false, and an empty string also fails the pattern below.
        if (target == null) {
            return false;
        } else {
            boolean is_contact_valid = android.util.Patterns.PHONE.matcher(target).matches();
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Function to verify an Phone.
     */
    public final static boolean isValidPhone(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // PHONE is a loose pattern that allows an optional leading plus, parentheses, spaces,
            // dots and dashes, with no fixed length. Both "98765 43210" and a three-digit string
            // such as "123" pass.
            return android.util.Patterns.PHONE.matcher(target).matches();
        }
    }


    /**
     * Call api to Register a seller.
     */
    private void registerSeller(){
        // inputObject must be rebuilt first, because callRegisterApi sends that field rather than
        // taking a body as an argument.
        setInputObject();

        String register_api = "https://console.marketplace.example/sapi/v3/seller-reg";
        callRegisterApi(register_api);

    }

    /**
     * Set the inputObject using the required parameters.
     */
    private void setInputObject(){
        try{
            inputObject = new JSONObject();
            JSONObject data_arr = new JSONObject();


            JSONObject loginField = new JSONObject();
            loginField.put("store_name", getValueFromSharedPreferences("temp_store_name"));
            loginField.put("owner_name", getValueFromSharedPreferences("temp_owner_name"));
            loginField.put("business_type",getValueFromSharedPreferences("temp_business_type"));
            loginField.put("reg_mobile", getValueFromSharedPreferences("temp_reg_mobile"));

            loginField.put("reg_email", getValueFromSharedPreferences("temp_reg_email"));


            JSONObject addressField = new JSONObject();
            // Refreshes the latitude and longitude fields from the plain "latitude" and
            // "longitude" keys, not temp_ ones, giving "" when they are absent.
            setLatLong();
            addressField.put("country_id", getValueFromSharedPreferences("temp_country_id"));
            addressField.put("state_id", getValueFromSharedPreferences("temp_state_id"));
            addressField.put("city_id", getValueFromSharedPreferences("temp_city_id"));
            addressField.put("area_id", getValueFromSharedPreferences("temp_area_id"));
            addressField.put("address", getValueFromSharedPreferences("temp_store_address"));
            addressField.put("landmark", getValueFromSharedPreferences("temp_store_landmark"));
            addressField.put("latitude", latitude);
            addressField.put("longitude", longitude);


            JSONObject metaField = new JSONObject();
            metaField.put("contact_person", getValueFromSharedPreferences("temp_contact_name"));
            metaField.put("contact_mobile", getValueFromSharedPreferences("temp_contact_mobile"));
            metaField.put("contact_email", getValueFromSharedPreferences("temp_contact_email"));
            metaField.put("pan_number", getValueFromSharedPreferences("temp_pan_number"));
            metaField.put("gst_number", getValueFromSharedPreferences("temp_gst_number"));
            metaField.put("reference_number", getValueFromSharedPreferences("temp_reference_number"));
            // This key has no temp_ prefix, unlike the others in this block.
            metaField.put("other_business_type", getValueFromSharedPreferences("other_business_type"));
            metaField.put("register_source", "app");


            // The final body has the shape {"mod": ..., "data_arr": {"loginField": {...},
            // "addressField": {...}, "metaField": {...}}}.
            data_arr.put("loginField",loginField);
            data_arr.put("addressField",addressField);
            data_arr.put("metaField",metaField);

            inputObject.put("mod","SELLER_REG_FB");
            inputObject.put("data_arr",data_arr);
        }catch (Exception e){
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }
    }

    /**
     * Call the register api to register a seller.
     */
    private void callRegisterApi(String apiUrl){
        /**
         * Make Volley Request.
         */
        RequestQueue queue = Volley.newRequestQueue(getContext());

        // With no method argument and a non-null body, Volley sends this request as a POST with
        // the JSON as its body.
        final JsonObjectRequest req = new JsonObjectRequest(apiUrl, inputObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject outputObject) {
                        // The dialog is dismissed before the response is parsed, so it closes on
                        // both success and failure.
                        materialDialog.dismiss();
                        handleResponse(outputObject);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                materialDialog.dismiss();
                // The dialog is dismissed before the isAdded check so it closes even when the
                // fragment has been detached; the check keeps getString and the toast from running
                // without a host.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(),getString(R.string.network_error));
            }
        });

        // Uses a 5000 ms timeout with zero retries, so one attempt is made; the backoff multiplier
        // of 0 has no effect.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        queue.add(req);

        // new Handler() binds to this thread's looper, the main thread here. The timer matches the
        // 5000 ms timeout and shows the toast only while hasHadResponseDelivered is still false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /**
                 * Add a toast to update about slow network connection.
                 */
                if(!req.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000);

        // The dialog is created after the request is queued, and both listeners dismiss it.
        materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
    }

    /**
     * Handle the output JSONObject.
     */
    private void handleResponse(JSONObject outputObject){
        try{
            // getString throws when status_message is missing, and the catch below turns that into
            // the generic toast.
            String status = outputObject.getString("status_message");
            // The match ignores case, so "SUCCESS" also counts. If data or success is missing,
            // optJSONObject gives null, the next call throws, and the catch shows "Error
            // occurred."
            if(status.equalsIgnoreCase("success")){
                JSONObject data = outputObject.optJSONObject("data");
                JSONObject success = data.optJSONObject("success");
                String res_store_id = success.optString("store_id");
                // optString gives "" when store_id is absent, and that value is stored as-is.
                saveValueInSharedPreferences("temp_store_id",res_store_id);

                /**
                 * Call Otp Verify Fragment and check for verification.
                 */

                addOtpVerifyFragment();
            }
            else{
                // Any status other than success is shown verbatim in a snackbar anchored to the
                // Next button.
                Snackbar.make(next, outputObject.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }

        }catch (Exception e){
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }
    }

    /**
     * Replace the container content with the OTP Verify Fragment.
     */
    private void addOtpVerifyFragment(){
        Fragment otpVerifyFragment = new OTPVerifyFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        // replace removes every fragment in R.id.container, this one included. The transaction is
        // not added to the back stack.
        fragmentTransaction.replace(R.id.container,otpVerifyFragment);
        fragmentTransaction.commit();
    }

    private String getDeviceId(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString("device_token", "");
    }

    /**
     * Set latitude and longitude.
     */
    private void setLatLong(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both default to "" when step two has not stored a location.
        latitude = sharedPreferences.getString("latitude","");
        longitude = sharedPreferences.getString("longitude","");
    }

    /**
     * Save a key and value in the sharedPreferences.
     */
    private void saveValueInSharedPreferences(String key,String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        // commit writes synchronously on the calling thread, here the UI thread; its boolean
        // result is ignored.
        editor.commit();
    }


    /**
     * Read the value for a key from the sharedPreferences, or "" if absent.
     */
    private String getValueFromSharedPreferences(String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Every read in this class goes through here, so any missing key becomes "" in the fields
        // and in the JSON body.
        return sharedPreferences.getString(key,"");
    }

}
