/*
 * Changes a seller's password: the new password is typed twice, checked, and posted as mod
 * CHANGE_PASSWORD with the store id and old password taken from the intent. setInputObject must
 * run before callCompleteRegistrationApi, because the request reads the inputObject field built
 * there. A success reply opens a dialog whose OK leads to a configuration prompt. That prompt
 * either opens ConfigurationActivity with the store id or closes the screen.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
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

public class ChangePasswordActivity extends AppCompatActivity {

    // UI
    private AppCompatButton next;
    private BoldEditText password;
    private BoldEditText repeat_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // getting UI by ids
        password = (BoldEditText) findViewById(R.id.password);
        repeat_password = (BoldEditText) findViewById(R.id.repeat_password);

        next = (AppCompatButton) findViewById(R.id.next);

        Bundle extras = getIntent().getExtras();
        store_id = extras.getString("store_id");
        old_password = extras.getString("old_password");
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);


        // setting listeners
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matching is checked before length, so only one error shows at a time. length > 5
                // means at least six characters: "abcde" is rejected and "abcdef" passes.
                if (password.getText().toString().equals(repeat_password.getText().toString())) {
                    if (password.getText().toString().length() > 5) {
                        completeRegistration(password.getText().toString());
                    } else {
                        password.setError("Password must be at least 6 characters long.");
                    }
                } else {
                    repeat_password.setError("Password doesn't match.");
                }
            }
        });

    }

    //
    //  LOGIC COMES HERE
    //


    private void completeRegistration(String password) {
        setInputObject(password);
        callCompleteRegistrationApi("https://console.seller-portal.example/sapi/v3/seller-password-change");
    }

    private String store_id, old_password;

    /**
     * The body is rebuilt on every submit, so each attempt carries the password just entered.
     */
    private void setInputObject(String password) {
        try {
            inputObject = new JSONObject();

            JSONObject object = new JSONObject();
            object.put("store_id", store_id);
            object.put("oldPassword", old_password);
            object.put("newPassword", password);

            inputObject.put("mod", "CHANGE_PASSWORD");
            inputObject.put("data_arr", object);
        } catch (Exception e) {
            GlobalMethods.showToast(ChangePasswordActivity.this, "Error occurred.");
        }
    }


    // VARIABLES

    private MaterialDialog materialDialog;
    private JSONObject inputObject;


    private void callCompleteRegistrationApi(String URL) {
        RequestQueue queue = Volley.newRequestQueue(this);
        final JsonObjectRequest req = new JsonObjectRequest(URL, inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        materialDialog.dismiss();
                        handleResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        materialDialog.dismiss();
                        GlobalMethods.showToast(ChangePasswordActivity.this, getString(R.string.network_error));
                    }
                });
        // Waits up to 5000 ms and makes no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        queue.add(req);
        // If no response has been delivered after 5000 ms, a slow-network warning is shown; the
        // request itself keeps waiting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!req.hasHadResponseDelivered())
                    GlobalMethods.showToast(ChangePasswordActivity.this, "Slow Network Connection.");
            }
        }, 5000);
        // Volley delivers its callbacks later on the main thread, so materialDialog is assigned
        // before either callback can dismiss it.
        materialDialog = GlobalMethods.getAndShowProgressDialog(this);
        materialDialog.show();
    }


    /**
     * The parameter is the server reply, not the request field of the same name. A reply without
     * status_message makes getString throw, which leads to the generic error toast.
     */
    private void handleResponse(JSONObject inputObject) {
        try {
            if (inputObject.getString("status_message").equalsIgnoreCase("success")) {
                showSuccessDialog();
            } else {
                Snackbar.make(next, inputObject.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            GlobalMethods.showToast(ChangePasswordActivity.this, "Error occurred.");
        }
    }

    private void showSuccessDialog() {
        MaterialDialog dialog = new MaterialDialog
                .Builder(this)
                .title("Success")
                .content("Password successfully changed.")
                .positiveText("OK")
                .show();
        // Pressing OK moves straight on to the configuration prompt.
        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showConfigurationNeededDialog();
            }
        });
    }

    private void showConfigurationNeededDialog() {
        MaterialDialog dialog = new MaterialDialog
                .Builder(this)
                .title("Configure")
                .content("Configuration steps pending, Click continue to configure now.")
                .positiveText("CONTINUE")
                .negativeText("QUIT").
                        show();
        // CONTINUE opens ConfigurationActivity with the same store id and closes this screen; QUIT
        // only closes it.
        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent(ChangePasswordActivity.this, ConfigurationActivity.class);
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

    /**
     * Plays the reverse of the transition set in onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
