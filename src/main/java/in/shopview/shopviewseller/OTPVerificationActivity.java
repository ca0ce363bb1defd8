/*
 * Shows the registration's OTP step. The activity only provides the toolbar, titled "Complete
 * Registration" with an up arrow that acts as back, and puts OTPVerifyFragment into its container,
 * which does the verifying.
 */
package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.shopview.shopviewseller.fragments.registration.OTPVerifyFragment;

/**
 * Completes a pending registration: hosts OTPVerifyFragment, which verifies the OTP sent for the
 * store in "temp_store_id" (saved by CompletePendingRegistrationActivity).
 */
public class OTPVerificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Complete Registration");
        // This is the entry animation pair. onPause sets the reverse pair, so closing animates
        // back the other way.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Added only on first creation. After recreation the fragment manager restores the
        // fragment, and adding it again would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new OTPVerifyFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
