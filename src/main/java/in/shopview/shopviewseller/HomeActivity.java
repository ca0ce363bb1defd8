/*
 * Sets up the signed-in store's home screen. onCreate first copies the store out of the cached
 * sign-in response through saveSelectedStore. It then wires the bottom navigation so each item
 * swaps a new fragment into the container through showFragment. The options menu binds the search
 * view to its toolbar item, and tryStartStoreChooserActivity lets a fragment switch stores.
 * Permission results received here are passed on to every attached fragment.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Delete;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.json.JSONObject;

import in.shopview.shopviewseller.fragments.HomeFragment;
import in.shopview.shopviewseller.fragments.NotificationsFragment;
import in.shopview.shopviewseller.fragments.SettingsFragment;
import in.shopview.shopviewseller.fragments.StoreSettingsFragment;
import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.MCrypt;

/**
 * The signed-in store's home: the dashboard, the store's settings, the notifications and the
 * seller's settings, one per bottom navigation item. It keeps the signed-in store from the
 * "details" preference where these screens read it: the cached selected_store_details, the
 * store's user name and (encrypted) password, its tax setting (pref tax_apply, read by the product
 * forms) and the Seller row.
 */
public class HomeActivity extends AppCompatActivity {

    private MaterialSearchView searchView;
    /**
     * Also the anchor view for the Snackbar shown when the seller has only one store.
     */
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);

        // Runs before any fragment is shown, so the cached store values are in place when the
        // dashboard reads them.
        saveSelectedStore();

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each selection builds a new fragment, so a tab's earlier state is not kept. Any
                // id not matched, the dashboard item included, falls to HomeFragment. Returning
                // true lets the view mark the item as selected.
                switch (item.getItemId()) {
                    case R.id.navigation_store:
                        showFragment(new StoreSettingsFragment());
                        return true;
                    case R.id.navigation_notifications:
                        showFragment(new NotificationsFragment());
                        return true;
                    case R.id.navigation_settings:
                        showFragment(new SettingsFragment());
                        return true;
                    default:
                        showFragment(new HomeFragment());
                        return true;
                }
            }
        });
        // After recreation the fragment manager restores whichever fragment was showing, and
        // replacing it here would reset the screen to the dashboard.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment is in the container, so only one screen is attached
        // there at a time. The commit is queued, not run at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void saveSelectedStore() {
        try {
            // The "details" preference holds the sign-in response, and the first entry of its
            // "success" array is taken as the store. An empty or missing preference makes the
            // JSONObject constructor throw. Any exception, including a missing array or
            // store_info, stops the remaining saves at that point and is only printed.
            JSONObject details = new JSONObject(PreferenceManager.getDefaultSharedPreferences(this).getString("details", ""));
            JSONObject store = details.optJSONArray("success").optJSONObject(0);
            GlobalMethods.saveResponse("selected_store_details", store.toString());
            JSONObject store_info = store.optJSONObject("store_info");
            GlobalMethods.saveResponse("selected_store_user_name", store_info.optString("user_name"));
            // The password is kept as hex text of MCrypt's encrypted bytes, not in plain form.
            GlobalMethods.saveResponse("selected_store_password", MCrypt.bytesToHex(new MCrypt().encrypt(store_info.optString("password"))));
            GlobalMethods.saveValueInSharedPreferences(this, "tax_apply", store_info.optString("tax_apply"));
            saveSeller(store.optJSONObject("seller_info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the store's seller as the one Seller row that the seller's screens read. */
    static void saveSeller(JSONObject seller_info) {
        // Every Seller row is deleted first, so after save the table holds just this one seller,
        // even when another store was saved before.
        new Delete().from(Seller.class).execute();
        Seller seller = new Seller();
        seller.setSeller_id(seller_info.optString("seller_id"));
        seller.setSeller_name(seller_info.optString("seller_name"));
        seller.setMobile(seller_info.optString("mobile"));
        seller.setEmail(seller_info.optString("email"));
        seller.save();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Links the search view to the toolbar's search action.
        searchView.setMenuItem(menu.findItem(R.id.action_search));
        return true;
    }

    /**
     * Opens the store chooser when the seller signed in with several stores.
     */
    public void tryStartStoreChooserActivity() {
        // The "multiple_stores" preference defaults to "no" and is compared ignoring case, so only
        // "yes" in any letter case opens the chooser. finish() takes this screen off the back
        // stack, so leaving the chooser does not return to the old store's home.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("multiple_stores", "no").equalsIgnoreCase("yes")) {
            startActivity(new Intent(this, StoreChooserActivity.class));
            finish();
        } else {
            Snackbar.make(navigation, "You have only one store.", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The fragments ask for permissions through this activity, so the results are handed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment receives every result, so each fragment must check requestCode
        // itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
