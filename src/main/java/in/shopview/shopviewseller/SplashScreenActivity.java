package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: after a short pause it opens the home screen when a store is signed in (the
 * "details" that sign-in saves; sign-out sets them to "none"), else the welcome screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String details = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this).getString("details", "");
                Intent intent;
                if (details.isEmpty() || details.equalsIgnoreCase("none")) {
                    intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                } else {
                    intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 1500);
    }
}
