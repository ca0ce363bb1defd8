/*
 * Shows a store's essentials through one EssentialsFragment, which gets store_id as its argument
 * and is kept in a field. The toolbar sends work to that same fragment. A submitted search goes to
 * applyFilter. The scan item starts the ZxingOrient scanner, whose result comes back through
 * onActivityResult to getDetails. The filter item opens the fragment's dialog. Back closes an open
 * search box before it leaves the screen.
 */
package in.shopview.shopviewseller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.EssentialsFragment;

import me.sudar.zxingorient.ZxingOrient;
import me.sudar.zxingorient.ZxingOrientResult;

/**
 * The essentials SellerHub tagged with the store. The toolbar searches them, scans a barcode to
 * look one up and filters them by brand.
 */
public class EssentialsListingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialSearchView searchView;
    /**
     * Set in onCreate and reached by the search listener, the scan result and the filter item, so
     * it must be the fragment placed in the container.
     */
    private EssentialsFragment essentialsFragment;
    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essentials_listing);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras. Without them, getExtras() returns null and
        // onCreate fails here.
        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setTitle("Essentials");
        getSupportActionBar().setSubtitle(store_name);

        essentialsFragment = new EssentialsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("store_id", store_id);
        essentialsFragment.setArguments(bundle);
        // replace leaves only this fragment in the container. If the activity is recreated, the
        // restored fragment is swapped out and the field points at the one shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, essentialsFragment).commit();

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                essentialsFragment.applyFilter(query);
                // Only a submitted query filters the list.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing without submitting changes nothing in the list.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.essentials_listing, menu);
        // Links the search view to the menu's search item, so tapping that item opens the search
        // box.
        searchView.setMenuItem(menu.findItem(R.id.action_search));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_scan) {
            // The scanner runs as its own activity, and its answer arrives in onActivityResult,
            // not here.
            ZxingOrient zxingOrient = new ZxingOrient(this);
            zxingOrient.setInfo("Scan Product");
            zxingOrient.setIcon(R.drawable.ic_product);
            zxingOrient.setToolbarColor("#ff9800");
            zxingOrient.setInfoBoxColor("#ff9800");
            zxingOrient.setBeep(true);
            zxingOrient.initiateScan();
        } else if (item.getItemId() == R.id.action_filter) {
            essentialsFragment.showFiltersDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    // A scanned code is looked up as a UPC and the product added to the list.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that are not the scanner's. A cancelled or
        // empty scan has no contents and is skipped.
        ZxingOrientResult zxingOrientResult = ZxingOrient.parseActivityResult(requestCode, resultCode, data);
        if (zxingOrientResult != null && zxingOrientResult.getContents() != null && !zxingOrientResult.getContents().isEmpty()) {
            essentialsFragment.getDetails(zxingOrientResult.getContents());
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes the search box, and a second one leaves the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }
}
