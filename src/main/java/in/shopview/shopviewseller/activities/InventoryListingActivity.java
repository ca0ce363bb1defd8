package in.shopview.shopviewseller.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ViewPagerAdapter;
import in.shopview.shopviewseller.fragments.InventoryFragment;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.viewmodels.InventoryViewModel;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store's stock, one tab per category: all products, the newly added ones, then each category
 * the store sells. The search box in the toolbar searches the tab on show.
 */
public class InventoryListingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MaterialSearchView searchView;
    private String store_id, store_name;
    private ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_listing);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The store_id and store_name extras are required, since getExtras() gives null when the
        // intent has none.
        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setTitle("Inventory");
        getSupportActionBar().setSubtitle(store_name);

        // This screen loads every list fresh, so an earlier add or update needs no extra reload.
        Flags.INVENTORY_LIST_NEED_REFRESH = false;

        // Tabs take the order they are added in. The two fixed tabs come first, so category tabs
        // start at index 2.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // "-2" lists every product of the store and "-1" the ones added in the last two days.
        addCategoryTab("All", "-2");
        addCategoryTab("Newly Added", "-1");
        viewPager.setAdapter(pagerAdapter);
        // The pager is attached with only the fixed tabs. Category tabs arrive later, and
        // notifyDataSetChanged adds them.
        tabLayout.setupWithViewPager(viewPager);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                currentTab().search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // One more tab per category, each holding the category's JSON (id and name).
        InventoryViewModel inventoryViewModel = ViewModelProviders.of(this).get(InventoryViewModel.class);
        inventoryViewModel.getCategoriesList(store_id).observe(this, categories -> {
            try {
                // categories is a JSON array string. A parse failure is only logged and leaves
                // just the two fixed tabs.
                JSONArray categoriesArray = new JSONArray(categories);
                for (int i = 0; i < categoriesArray.length(); i++) {
                    JSONObject category = categoriesArray.optJSONObject(i);
                    // A category tab's catObject is the whole category JSON, while the fixed tabs
                    // pass a bare id instead.
                    addCategoryTab(category.optString("name"), category.toString());
                }
                // One notify after the loop rebuilds the pages once. setupWithViewPager makes the
                // tab strip follow the adapter.
                pagerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each tab is its own InventoryFragment, built from catObject and the store. title is the text
     * the tab strip shows.
     */
    private void addCategoryTab(String title, String catObject) {
        InventoryFragment fragment = new InventoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("catObject", catObject);
        bundle.putString("store_id", store_id);
        bundle.putString("store_name", store_name);
        fragment.setArguments(bundle);
        pagerAdapter.addFragment(fragment, title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the add and update screens once a product is saved.
        if (Flags.INVENTORY_LIST_NEED_REFRESH) {
            // The flag is cleared before the reload so one save causes one refresh. Only the tab
            // on show is refreshed.
            Flags.INVENTORY_LIST_NEED_REFRESH = false;
            currentTab().refreshList();
        }
    }

    // The fragment asks for the camera and storage through this activity, so the answer is passed on.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        currentTab().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The page on show. The cast holds because every page added is an InventoryFragment.
     */
    private InventoryFragment currentTab() {
        return (InventoryFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }
}
