/*
 * Reads store, name and mode from the extras, sets up the list with createAdapter and calls
 * loadOrders. loadOrders asks GlobalMethods.loadList for the store's orders in that mode.
 * listOrders maps each returned object through toStoreOrder, hands the list to showOrders and
 * toggles the no-content text. screenTitle, createAdapter and showOrders are the hooks subclasses
 * override, and the static Flags.LIST_NEED_REFRESH lets other screens ask for a reload on resume.
 */
package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.adapters.StoreOrderAdapter;
import in.shopview.shopviewseller.models.StoreOrder;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the orders of a store (mode "online") in StoreOrderAdapter; a row opens
 * OrderDetailsActivity. The list is loaded again on resume when another screen raised
 * Flags.LIST_NEED_REFRESH.
 */
public class OrdersActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView no_content;

    private StoreOrderAdapter adapter;
    /**
     * Only the starting, empty list given to the adapter; loaded orders arrive as new lists
     * through showOrders.
     */
    private ArrayList<StoreOrder> storeOrders = new ArrayList<>();

    /**
     * Protected so subclasses can read the extras.
     */
    protected String store_id, store_name, mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        store_id = getIntent().getExtras().getString("store_id", "");
        store_name = getIntent().getExtras().getString("store_name", "");
        // Orders are asked for in "online" mode unless the intent says otherwise.
        mode = getIntent().getExtras().getString("mode", "online");

        getSupportActionBar().setTitle(screenTitle());
        getSupportActionBar().setSubtitle(store_name);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (TextView) findViewById(R.id.no_content);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // createAdapter runs once here. A subclass that overrides it must also override
        // showOrders, since the base showOrders uses the adapter field that only the base
        // createAdapter sets.
        recyclerView.setAdapter(createAdapter(storeOrders));

        loadOrders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Flags.LIST_NEED_REFRESH) {
            // Cleared before loading, so one raise causes one reload, taken by whichever screen
            // checking the flag resumes first.
            Flags.LIST_NEED_REFRESH = false;
            loadOrders();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /** DeliveriesActivity and ExpressOrdersActivity list the same orders under their own title and rows. */
    protected String screenTitle() {
        return "Orders";
    }

    protected RecyclerView.Adapter<?> createAdapter(ArrayList<StoreOrder> storeOrders) {
        adapter = new StoreOrderAdapter(this, this, storeOrders);
        return adapter;
    }

    protected void showOrders(ArrayList<StoreOrder> orders) {
        adapter.animateTo(orders);
    }

    private void loadOrders() {
        try {
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            // The body carries store_id and order_mode, and the resulting array reaches
            // listOrders.
            data_arr.put("order_mode", mode);
            GlobalMethods.loadList(this, "https://console.marketplace.example/sapi/v3/order-detail", "ORDER_LIST", data_arr, progressBar, this::listOrders);
        } catch (JSONException e) {
        }
    }

    private void listOrders(JSONArray success) {
        // A new list is built each time, so a reload replaces the orders rather than appending,
        // and an empty array shows the no-content text.
        ArrayList<StoreOrder> orders = new ArrayList<>();
        for (int i = 0; i < success.length(); i++) {
            orders.add(toStoreOrder(success.optJSONObject(i)));
        }
        showOrders(orders);
        no_content.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, so it needs no activity. Any field the object lacks becomes "" through optString.
     */
    public static StoreOrder toStoreOrder(JSONObject object) {
        StoreOrder storeOrder = new StoreOrder();
        storeOrder.setOrder_id(object.optString("order_id"));
        storeOrder.setInvoice_no(object.optString("invoice_no"));
        storeOrder.setCurrency_code(object.optString("currency_code"));
        storeOrder.setTotal_amount(object.optString("total_amount"));
        storeOrder.setStatus_name(object.optString("status_name"));
        storeOrder.setCustomer_name(object.optString("customer_name"));
        storeOrder.setDate_added(object.optString("date_added"));
        storeOrder.setOrder_type(object.optString("order_type"));
        storeOrder.setSchedule_date(object.optString("schedule_date"));
        storeOrder.setSchedule_time_slot(object.optString("schedule_time_slot"));
        storeOrder.setOrder_source(object.optString("order_source"));
        storeOrder.setCustomer_id(object.optString("customer_id"));
        storeOrder.setStore_id(object.optString("store_id"));
        return storeOrder;
    }
}
