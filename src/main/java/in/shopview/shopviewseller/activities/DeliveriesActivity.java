package in.shopview.shopviewseller.activities;

import android.content.Intent;

import in.shopview.shopviewseller.OrdersActivity;
import in.shopview.shopviewseller.models.StoreOrder;

/**
 * The store's orders to deliver (extras store_id, store_name, mode), listed as OrdersActivity
 * lists them. A row is handed to orderClicked, which opens the order in OrderDeliveryActivity.
 */
public class DeliveriesActivity extends OrdersActivity {

    @Override
    protected String screenTitle() {
        return "Deliveries";
    }

    /**
     * Called for a row of the list. The whole StoreOrder goes in the "storeOrder" extra, so it
     * must stay Parcelable or Serializable.
     */
    public void orderClicked(StoreOrder storeOrder) {
        Intent intent = new Intent(this, OrderDeliveryActivity.class);
        intent.putExtra("storeOrder", storeOrder);
        startActivity(intent);
    }
}
