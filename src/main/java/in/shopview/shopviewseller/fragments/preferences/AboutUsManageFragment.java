/*
 * Lets the seller enter an about-us text of at least 50 characters, save it for the store, and
 * then close the host activity with RESULT_OK. A click on the update button validates the length,
 * setUploadObject builds the request body into the inputObject field, and uploadAboutUs posts it
 * behind a progress dialog. When the reply's status_message is "success", updateStepNumber sends a
 * second, separate request that records step_number, and handleResponse opens the success dialog.
 * The store id for both requests comes from default shared preferences.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.RegularEditText;

import java.util.Map;

import org.json.JSONObject;

public class AboutUsManageFragment extends Fragment {

    private RegularEditText about_us;
    private AppCompatButton update;
    /**
     * Request body for the about-us save; setUploadObject must fill it before uploadAboutUs reads
     * it, and it is rebuilt on every valid click.
     */
    private JSONObject inputObject;
    private String step_number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us_manage_fragment_view, container, false);

        about_us = (RegularEditText) view.findViewById(R.id.about_us);
        update = (AppCompatButton) view.findViewById(R.id.update);

        // The fragment must be created with an arguments bundle, since getArguments() is null
        // otherwise; a missing key only leaves step_number null.
        step_number = getArguments().getString("step_number");

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check counts every character, spaces included: 49 characters shows the
                // snackbar, 50 starts the save.
                if(about_us.getText().toString().length() >= 50){
                    setUploadObject();
                }else{
                    Snackbar.make(about_us, "Minimum 50 characters required!", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Builds {"mod":"UPDATE_ABOUT_US","data_arr":{"store_id":…,"about_us":…}}; a store id missing
     * from preferences is sent as "".
     */
    private void setUploadObject(){
        try{
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_ABOUT_US");

            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            dataObject.put("about_us", about_us.getText().toString());

            inputObject.put("data_arr", dataObject);


            uploadAboutUs("https://console.seller-api.example/sapi/v3/store-update-detail");
        }catch (Exception ex){}
    }

    private void uploadAboutUs(String url){
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());


        RequestQueue queue = Volley.newRequestQueue(getContext());
        // A non-null body makes this JsonObjectRequest a POST.
        final JsonObjectRequest req = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The step update is sent only when the about-us save succeeded.
                if(response.optString("status_message").equalsIgnoreCase("success")){
                    updateStepNumber();
                }
                materialDialog.dismiss();
                // The dialog is closed first in every case; the toast and success dialog below
                // need an attached fragment for their context.
                if (!isAdded()) return;
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        // 5000 ms timeout with zero retries, so a stalled request reaches the error listener after
        // one attempt, at about the time the slow-network check below runs.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        queue.add(req);

        // Warn the user if no response has arrived after five seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!req.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000L);
    }

    /**
     * getString throws when status_message is absent, which lands in the catch and shows the
     * generic error; any other status text is shown to the user as is.
     */
    private void handleResponse(JSONObject outputObject){
        try{
            if(outputObject.getString("status_message").equalsIgnoreCase("success")){
                showSuccessDialog();
            }else{
                GlobalMethods.showToast(getContext(), outputObject.getString("status_message"));
            }
        }catch (Exception ex){
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Returns "" when the key has never been stored.
     */
    private String getValueFromSharedPreferences(String key){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, "");
    }

    /**
     * Sends the step update and discards the outcome: both listeners are empty and the UI does not
     * wait for it, so a failure here goes unnoticed.
     */
    private void updateStepNumber(){
        try {
            JSONObject requestObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            // org.json removes a key whose value is null, so a null step_number leaves step_number
            // out of data_arr.
            dataObject.put("step_number", step_number);
            requestObject.put("mod", "UPDATE_CONFIGURATION_STEP");
            requestObject.put("data_arr", dataObject);

            RequestQueue queue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/store-update-detail", requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) { }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) { }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
            queue.add(request);
        }catch (Exception ex){}
    }

    private void showSuccessDialog() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .title("Success")
                .content("You have successfully configured your store.")
                .positiveText("CONTINUE")
                .show();

        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                materialDialog.dismiss();
            }
        });

        // Runs on any dismissal, not only CONTINUE, so closing the dialog in any way finishes the
        // host activity with RESULT_OK.
        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }
}
