package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;

/**
 * Replaces a store's password (extras store_id and password, the current one) when the server
 * asks for it at sign-in; RESULT_OK tells the caller it is done.
 */
public class SetStorePasswordActivity extends AppCompatActivity {

    private BoldEditText password, repeat_password;
    private AppCompatButton next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_store_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        password = (BoldEditText) findViewById(R.id.password);
        repeat_password = (BoldEditText) findViewById(R.id.repeat_password);
        next = (AppCompatButton) findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!password.getText().toString().equals(repeat_password.getText().toString())) {
                    repeat_password.setError("Password doesn't match.");
                } else if (password.getText().toString().length() < 6) {
                    password.setError("Password must be at least 6 characters long.");
                } else {
                    setPassword(password.getText().toString());
                }
            }
        });
    }

    private void setPassword(String newPassword) {
        JSONObject inputObject = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("store_id", getIntent().getExtras().getString("store_id"));
            object.put("oldPassword", getIntent().getExtras().getString("password"));
            object.put("newPassword", newPassword);
            inputObject.put("mod", "CHANGE_PASSWORD");
            inputObject.put("data_arr", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(this);
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest req = new JsonObjectRequest("https://console.seller-portal.example/sapi/v3/seller-password-change", inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        materialDialog.dismiss();
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Snackbar.make(next, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        materialDialog.dismiss();
                        GlobalMethods.showToast(SetStorePasswordActivity.this, getString(R.string.network_error));
                    }
                });
        queue.add(req);
    }
}
