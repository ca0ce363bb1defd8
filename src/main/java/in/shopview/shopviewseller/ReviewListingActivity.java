package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.adapters.ViewPagerAdapter;
import in.shopview.shopviewseller.fragments.reviews.ApprovedReviewsFragment;
import in.shopview.shopviewseller.fragments.reviews.PendingReviewsFragment;

/**
 * The store's reviews in two tabs: the approved ones (after the rating summary) and the pending
 * ones. Both tabs get the store id as their "store_id" argument.
 */
public class ReviewListingActivity extends AppCompatActivity {

    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_listing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setTitle("Reviews");
        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = new Bundle();
        bundle.putString("store_id", store_id);
        ApprovedReviewsFragment approvedReviewsFragment = new ApprovedReviewsFragment();
        approvedReviewsFragment.setArguments(bundle);
        PendingReviewsFragment pendingReviewsFragment = new PendingReviewsFragment();
        pendingReviewsFragment.setArguments(bundle);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(approvedReviewsFragment, "Approved");
        adapter.addFragment(pendingReviewsFragment, "Pending");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
