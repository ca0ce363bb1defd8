/*
 * Reads the order's id, invoice and type from the extras for the toolbar, then observes
 * OrderDetailsViewModel for the order. Each result hides the progress bar, and setFragments builds
 * a fresh set of tabs from it while keeping order_info for the menu. The menu's decline item hands
 * the order's status and the current store to ChangeOrderStatusActivity. The invoice item opens
 * UploadOrderInvoiceActivity for this order.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.adapters.ViewPagerAdapter;
import in.shopview.shopviewseller.fragments.ItemListOrderFragment;
import in.shopview.shopviewseller.fragments.OrderDetailsFragment;
import in.shopview.shopviewseller.fragments.OrderProcessFragment;
import in.shopview.shopviewseller.fragments.OrderProductsFragment;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.viewmodels.OrderDetailsViewModel;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One order (extras order_id, order_invoice, order_type from StoreOrderAdapter). Loads
 * order-detail/store/{order_id} and shows it in tabs: the details (OrderDetailsFragment,
 * "detail_info"), the products (OrderProductsFragment, "product_info") or, for an item-list order,
 * the items (ItemListOrderFragment, "item_list_info"), and the status change (OrderProcessFragment).
 */
public class OrderDetailsActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;

    private String order_id, order_invoice, order_type;
    /**
     * Null until the first result arrives, so the decline item does nothing before then.
     */
    private JSONObject order_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This is the entry animation pair, and onPause sets the reverse pair for leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Each extra falls back to "", but an extras bundle is required.
        order_id = getIntent().getExtras().getString("order_id", "");
        order_invoice = getIntent().getExtras().getString("order_invoice", "");
        order_type = getIntent().getExtras().getString("order_type", "");

        getSupportActionBar().setTitle("Invoice#: " + order_invoice);
        getSupportActionBar().setSubtitle(order_type);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The view model is scoped to this activity, so it outlives a rotation, and the observer
        // below is tied to this screen's lifecycle.
        OrderDetailsViewModel orderDetailsViewModel = ViewModelProviders.of(this).get(OrderDetailsViewModel.class);
        orderDetailsViewModel.getOrderDetails(order_id).observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                setFragments(jsonObject);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_decline && order_info != null) {
            // ChangeOrderStatusActivity declines the order, or completes it when its status is "other".
            Intent intent = new Intent(this, ChangeOrderStatusActivity.class);
            intent.putExtra("order_id", order_id);
            intent.putExtra("status", order_info.optString("order_status_name"));
            try {
                // The store comes from the selected_store_details cache that HomeActivity writes.
                // A missing cache, a parse error or an absent store_info sends "" instead.
                intent.putExtra("store_id", new JSONObject(GlobalMethods.getResponse("selected_store_details"))
                        .optJSONObject("store_info").optString("store_id"));
            } catch (Exception e) {
                intent.putExtra("store_id", "");
            }
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_invoice) {
            Intent intent = new Intent(this, UploadOrderInvoiceActivity.class);
            intent.putExtra("order_id", order_id);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setFragments(JSONObject details) {
        // order_info is kept in the field for the decline item, while the two arrays are only used
        // here.
        order_info = details.optJSONObject("order_info");
        JSONArray product_info = details.optJSONArray("product_info");
        JSONArray item_list_info = details.optJSONArray("item_list_info");

        // A new adapter is built on every result, so each reload replaces all pages with fresh
        // fragments.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Bundle detailBundle = new Bundle();
        // Fragments get their data as JSON text in their arguments, which are kept when a fragment
        // is recreated.
        detailBundle.putString("detail_info", String.valueOf(order_info));
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.setArguments(detailBundle);
        adapter.addFragment(orderDetailsFragment, "Details");

        // The second tab is Items or Products, never both, and a non-empty item_list_info wins.
        // For example, an order with two list items shows Details, Items, Status, while an absent
        // or empty list shows Details, Products, Status.
        if (item_list_info != null && item_list_info.length() > 0) {
            Bundle itemBundle = new Bundle();
            itemBundle.putString("item_list_info", item_list_info.toString());
            ItemListOrderFragment itemListOrderFragment = new ItemListOrderFragment();
            itemListOrderFragment.setArguments(itemBundle);
            adapter.addFragment(itemListOrderFragment, "Items");
        } else {
            Bundle productBundle = new Bundle();
            // An absent product_info is sent as "[]", so the fragment still receives an array to
            // parse.
            productBundle.putString("product_info", String.valueOf(product_info != null ? product_info : new JSONArray()));
            OrderProductsFragment orderProductsFragment = new OrderProductsFragment();
            orderProductsFragment.setArguments(productBundle);
            adapter.addFragment(orderProductsFragment, "Products");
        }

        Bundle processBundle = new Bundle();
        processBundle.putString("order_id", order_id);
        // The status tab gets the same detail text as the details tab, plus the order id.
        processBundle.putString("detail_info", String.valueOf(order_info));
        OrderProcessFragment orderProcessFragment = new OrderProcessFragment();
        orderProcessFragment.setArguments(processBundle);
        adapter.addFragment(orderProcessFragment, "Status");

        // With the limit equal to the page count, three here, every tab stays created while
        // swiping instead of being rebuilt.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        // Builds one tab per page, each titled with the name given to addFragment.
        tabLayout.setupWithViewPager(viewPager);
    }
}
