/*
 * Opening screen that offers sign-in, registration, or finishing a pending registration. Each of
 * the three buttons first blanks the temp_* registration values in the default SharedPreferences,
 * then starts its screen. Sign-in and register also clear the task, so back cannot return here,
 * while the pending-registration screen is stacked on top. A dialog asking for a registered mobile
 * number and email is built in onCreate and its two fields are looked up there.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;

public class WelcomeActivity extends AppCompatActivity {

    private AppCompatButton
            sign_in,
            register,
            got_otp;

    /**
     * Built once in onCreate; mobile and email below are fields inside its custom view.
     */
    private MaterialDialog materialDialog;
    private BoldEditText
            mobile,
            email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);

        sign_in = (AppCompatButton)findViewById(R.id.sign_in);
        register = (AppCompatButton)findViewById(R.id.register);
        got_otp = (AppCompatButton)findViewById(R.id.got_otp);

        materialDialog = new MaterialDialog.Builder(this)
                .title("Enter Registered Mobile and Email")
                .customView(R.layout.custom_otp_re_verify_dialog, true)
                .positiveText("OK")
                .build();

        // The fields live in the dialog's inflated layout, so they are found through getCustomView
        // rather than the activity's own findViewById.
        View dialog_view = materialDialog.getCustomView();
        mobile = (BoldEditText)dialog_view.findViewById(R.id.mobile);
        email = (BoldEditText)dialog_view.findViewById(R.id.email);

        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTempRegistrationData();
                Intent intent = new Intent(WelcomeActivity.this,SignInActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, including this activity,
                // before the sign-in screen starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTempRegistrationData();
                Intent intent = new Intent(WelcomeActivity.this,SellerRegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        got_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTempRegistrationData();
                // Without flags this screen stays on the back stack beneath the
                // pending-registration screen.
                Intent intent = new Intent(WelcomeActivity.this,CompletePendingRegistrationActivity.class);
                startActivity(intent);
            }
        });

        // The positive-button callback toasts the entered mobile number and then the email.
        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                GlobalMethods.showToast(WelcomeActivity.this,mobile.getText().toString());
                GlobalMethods.showToast(WelcomeActivity.this,email.getText().toString());
            }
        });
    }

    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets all 13 temp_* keys to empty strings rather than removing them, and commit writes before
     * the next screen starts. Any screen reading these keys therefore sees blanks rather than an
     * earlier attempt's values.
     */
    private void resetTempRegistrationData(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("temp_store_name","");
        editor.putString("temp_owner_name","");
        editor.putString("temp_business_type","");
        editor.putString("temp_reg_email","");
        editor.putString("temp_reg_mobile","");
        editor.putString("temp_contact_name","");
        editor.putString("temp_contact_mobile","");
        editor.putString("temp_contact_email","");
        editor.putString("temp_gst_number","");
        editor.putString("temp_pan_number","");
        editor.putString("temp_reference_number","");
        editor.putString("temp_store_address","");
        editor.putString("temp_store_landmark","");
        editor.commit();
    }
}
