package in.shopview.shopviewseller.activities;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.OrdersActivity;
import in.shopview.shopviewseller.adapters.ExpressOrderAdapter;
import in.shopview.shopviewseller.models.StoreOrder;

import java.util.ArrayList;

/**
 * Lists the express orders of a store (mode "express": image and item-list orders) in
 * ExpressOrderAdapter; a row opens ExpressOrderDetailsScreen. Loading and refreshing are those of
 * OrdersActivity.
 */
public class ExpressOrdersActivity extends OrdersActivity {

    private ExpressOrderAdapter adapter;

    @Override
    protected String screenTitle() {
        return "Express Orders";
    }

    /**
     * The adapter is kept in a field so showOrders can animate the rows to new data instead of
     * replacing the adapter.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter(ArrayList<StoreOrder> storeOrders) {
        adapter = new ExpressOrderAdapter(this, this, storeOrders, store_id);
        return adapter;
    }

    @Override
    protected void showOrders(ArrayList<StoreOrder> orders) {
        adapter.animateTo(orders);
    }
}
