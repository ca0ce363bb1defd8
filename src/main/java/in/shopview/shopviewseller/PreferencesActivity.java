package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.shopview.shopviewseller.fragments.preferences.AboutUsManageFragment;
import in.shopview.shopviewseller.fragments.preferences.CategoryManageFragment;
import in.shopview.shopviewseller.fragments.preferences.PreferencesFragment;
import in.shopview.shopviewseller.fragments.preferences.ShippingAreasManageFragment;
import in.shopview.shopviewseller.fragments.preferences.ShippingChargesManageFragment;
import in.shopview.shopviewseller.fragments.preferences.TimeSlotsManageFragment;
import in.shopview.shopviewseller.utilities.GlobalMethods;

/**
 * The store's settings: a list of the preference screens; the one picked replaces the list in
 * R.id.container, and Back returns to the list.
 */
public class PreferencesActivity extends AppCompatActivity {

    // Titles as the configuration wizard names the same screens
    private static final String[] SCREENS = {"Preferences", "Manage Category", "Delivery Areas",
            "Delivery Charges", "Delivery Time Slots", "About Us"};

    private ListView screens;
    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setTitle("Store Preferences");
        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The preference screens read the store they edit from this key
        GlobalMethods.saveValueInSharedPreferences(this, "configuration_store_id", store_id);

        screens = (ListView) findViewById(R.id.screens);
        screens.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SCREENS));
        screens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(position);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    screens.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle("Store Preferences");
                }
            }
        });
    }

    private void openScreen(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new PreferencesFragment();
                break;
            case 1:
                fragment = new CategoryManageFragment();
                break;
            case 2:
                fragment = new ShippingAreasManageFragment();
                break;
            case 3:
                fragment = new ShippingChargesManageFragment();
                break;
            case 4:
                fragment = new TimeSlotsManageFragment();
                break;
            default:
                fragment = new AboutUsManageFragment();
                // It reads its arguments; outside the wizard there is no step number to report
                fragment.setArguments(new Bundle());
                break;
        }
        screens.setVisibility(View.GONE);
        getSupportActionBar().setTitle(SCREENS[position]);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
