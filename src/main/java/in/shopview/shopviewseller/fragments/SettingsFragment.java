/*
 * Shows the signed-in seller's name, mobile number and email, read from the local Seller table,
 * and wires the screen's actions: sign-out, dialing and emailing support, opening the terms page,
 * and reading the installed package's modification time. onCreateView runs setData before binding
 * views, so the value fields are filled before they are displayed. Device registration is a
 * separate path: setDeviceRegisterInputObject builds inputObject, callDeviceRegistrationApi sends
 * it with Volley behind a progress dialog, and handleDeviceRegistrationResponse reports the
 * outcome. The call path checks the CALL_PHONE permission, asks for it under request code 200, and
 * places the call once it is granted.
 */
package in.shopview.shopviewseller.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.SplashScreenActivity;
import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    private TextView email;
    private TextView fullName;
    /**
     * Progress dialog shared between callDeviceRegistrationApi and its two response listeners.
     */
    private MaterialDialog materialDialog;

    /**
     * Request body built by setDeviceRegisterInputObject; callDeviceRegistrationApi sends whatever
     * it holds, so the builder must run first.
     */
    private JSONObject inputObject;
    private TextView terms;
    private TextView build;

    /**
     * All value fields start empty, so when no Seller row exists the views show blank text.
     */
    private String sv_id = "";
    private String store_id_value = "";
    private String store_name_value = "";
    private String mobile_value =  "";
    private String email_value =  "";
    private String store_type_value =  "";
    private String lastBuild =  "";

    private MaterialButton signOut;
    private View contact_shopview;
    private View email_shopview;
    private TextView mobile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_view, container, false);

        // read data from DB
        setData();

        mobile = (TextView) view.findViewById(R.id.mobileNumber);
        email = (TextView) view.findViewById(R.id.email);
        fullName = (TextView) view.findViewById(R.id.fullName);
        contact_shopview = view.findViewById(R.id.contact_shopview);
        email_shopview = view.findViewById(R.id.email_shopview);
        signOut = (MaterialButton) view.findViewById(R.id.signOut);
        terms = (TextView) view.findViewById(R.id.terms);
        build = (TextView) view.findViewById(R.id.build);

        mobile.setText(mobile_value);
        email.setText(email_value);
        fullName.setText(store_name_value);

        signOut.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Deletes every Seller row, so setData finds none afterward. Preferences are reset
                // next, then the splash screen starts and finish() closes the host activity so
                // Back cannot return to it.
                new Delete().from(Seller.class).execute();
                clearDetails();  // user preferences from sharedPref
                startActivity(new Intent(getContext(), SplashScreenActivity.class));
                getActivity().finish();
            }
        });

        contact_shopview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no
                // CALL_PHONE permission, unlike the ACTION_CALL in callCustomer.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+91 90000 00001", null));
                startActivity(intent);
            }
        });

        email_shopview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with the mailto scheme limits the chooser to email apps; with
                // sv_id "7" and mobile "123" the subject reads "New Request: 7 : 123".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@store.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "New Request: " + sv_id + " : " + mobile_value);
                emailIntent.putExtra(Intent.EXTRA_TEXT, " ");
                startActivity(Intent.createChooser(emailIntent, "Choose an app"));
            }
        });


        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://terms.example/term_and_condition.php"));
                startActivity(i);
            }
        });

        // last modified time of the installed APK
        try {
            // sourceDir is the path of the installed package file; any failure here is swallowed
            // and leaves lastBuild empty.
            String sourceDir = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0).sourceDir;
            long date = new File(sourceDir).lastModified();
            lastBuild = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(date);
        } catch (Exception e ){ }

        return view;
    }

    private void setData() {
        try {
            // get(0) throws when the table is empty, which the catch swallows, leaving every field
            // empty; when there are several rows, only the first is read.
            Seller seller = new Select().from(Seller.class).execute().get(0);
            sv_id = seller.getSeller_id();
            store_name_value = seller.getSeller_name();
            mobile_value = seller.getMobile();
            email_value = seller.getEmail();
        } catch (Exception e) {    }
    }

    private void clearDetails() {
        // commit writes synchronously, so both values are stored before the sign-out handler
        // starts the next activity.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("details", "none");
        editor.putString("multiple_stores", "no");
        editor.commit();
    }

    private String getDeviceId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns an empty string when no token has been saved.
        return preferences.getString("device_token", "");
    }

    /**
     * Builds {"mod":"STORE_DEVICE","data_arr":{"store_id":…,"device_id":token}}; a failure partway
     * leaves inputObject partly filled.
     */
    private void setDeviceRegisterInputObject(String token) {
        try {
            inputObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id_value);
            data_arr.put("device_id", token);

            inputObject.put("mod", "STORE_DEVICE");
            inputObject.put("data_arr", data_arr);
        } catch (Exception e) { }
    }

    private void callDeviceRegistrationApi(String token) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        final JsonObjectRequest req = new JsonObjectRequest(token, inputObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject outputObject) {
                        materialDialog.dismiss();
                        handleDeviceRegistrationResponse(outputObject);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });

        // A 5000 ms timeout with 0 retries and backoff 0 gives a single attempt lasting at most 5
        // s, matching the delay of the slow-network check below.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        requestQueue.add(req);

        // warn if no response has arrived in time
        final Handler handler = new Handler();
        // This only warns: it neither cancels the request nor dismisses the progress dialog, which
        // the listeners still handle.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!req.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000L);
        
        // Assigned after queuing the request; when this runs on the main thread, where Volley
        // delivers responses, no listener can dismiss the dialog before this line.
        materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
    }

    private void handleDeviceRegistrationResponse(JSONObject outputObject) {
        try {
            // equalsIgnoreCase also accepts "Success" or "SUCCESS"; a missing status_message makes
            // getString throw, and the catch shows a generic toast.
            if (outputObject.getString("status_message").equalsIgnoreCase("success")) {
                showDeviceRegistrationSuccessDialog();
            } else {
                // signOut only anchors the snackbar to this screen; the text is the server's
                // status_message.
                Snackbar.make(signOut, outputObject.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }
    }

    private void showDeviceRegistrationSuccessDialog() {
        // Shows a one-button confirmation whose OK callback dismisses the dialog.
        new MaterialDialog.Builder(getContext())
                .title("Success")
                .content("You will now receive updates on this device via push notifications.")
                .positiveText("OK")
                .show()
                .getBuilder()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    private void checkForPermissions() {
        // When permission is missing, the request goes out with code 200 and the call waits for
        // onRequestPermissionsResult; otherwise the call is placed at once.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 200);
        } else {
            callCustomer();
        }
    }

    private void callCustomer() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+91 90000 00001", null));
        // Checked again because this method is also reached from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            GlobalMethods.showToast(getContext(), "Permission to call not given.");
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // grantResults is empty when the request is interrupted, so the length is checked
                // before reading index 0; code 200 matches the one used in checkForPermissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCustomer();
                } else {
                    GlobalMethods.showToast(getContext(), "Permission to call not given.");
                }
                break;
        }
    }
}
