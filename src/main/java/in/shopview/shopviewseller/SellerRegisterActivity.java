package in.shopview.shopviewseller;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.shopview.shopviewseller.fragments.registration.RegistrationStepOneFragment;

/**
 * Hosts the three registration steps and the OTP step in R.id.container, starting with step one.
 * The steps set the toolbar's subtitle.
 */
public class SellerRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_register);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Seller Registration");
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RegistrationStepOneFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
