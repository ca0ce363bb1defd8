/*
 * Shows the credentials of the selected store for the companion app and opens that app. onCreate
 * fills in the username from a stored value. It also decrypts the stored password with MCrypt and
 * makes the description text open a web page. onShoposClick starts the installed app by its
 * package name. If the app is absent it opens the app's store listing instead.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.MCrypt;
import in.shopview.shopviewseller.views.RegularTextView;

public class ShoposScreen extends AppCompatActivity {

    private RegularTextView txt_url_detail, username, password;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopos_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_url_detail = (RegularTextView) findViewById(R.id.txt_url_detail);
        username = (RegularTextView) findViewById(R.id.username);
        password = (RegularTextView) findViewById(R.id.password);

        txt_url_detail.setText(Html.fromHtml("To Access SHOPOS login with below credentials on SHOPOS App!"));
        txt_url_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://console.sellerhub.example/shopos"));
                startActivity(intent);
            }
        });
        // The username is shown as stored under selected_store_user_name, with no decryption,
        // unlike the password below.
        username.setText("Username: " + GlobalMethods.getResponse("selected_store_user_name"));
        // The decrypted bytes become a String in the platform default charset. If reading or
        // decrypting throws, the exception is swallowed and the password view keeps whatever text
        // the layout gave it.
        try {
            MCrypt mcrypt = new MCrypt();
            String mPassword = new String(mcrypt.decrypt(GlobalMethods.getResponse("selected_store_password")));
            password.setText("Password: " + mPassword);
        }catch (Exception e){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow is handled, acting as Back. super is still called for every
        // item and its result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onShoposClick(View v) {
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("in.shopview.shopos");
            // A non-null launch intent means the package is installed with a launcher entry.
            // Otherwise the store listing is opened through a market link.
            if (launchIntent != null){
                startActivity(launchIntent);
            }else {
                Uri uri = Uri.parse("market://details?id=" + "in.shopview.shopos");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the listing off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(goToMarket);
            }
        } catch (Exception e) {
            // No app takes the store link: the store's page opens in the browser instead.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "in.shopview.shopos");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        }
    }
}
