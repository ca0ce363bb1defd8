/*
 * Has no layout of its own. It asks OrderDetailsViewModel for the order and, on the first result,
 * forwards to the details screen and finishes, so back from the details does not land here.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import in.shopview.shopviewseller.viewmodels.OrderDetailsViewModel;

import org.json.JSONObject;

/**
 * Opened by an order push message (extra "order_id"): loads the order and opens it in
 * OrderDetailsActivity with its invoice number and type, then closes.
 */
public class OrderDeepLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an extras bundle. An absent order_id becomes "" and is still looked up.
        final String order_id = getIntent().getExtras().getString("order_id", "");

        OrderDetailsViewModel orderDetailsViewModel = ViewModelProviders.of(this).get(OrderDetailsViewModel.class);
        orderDetailsViewModel.getOrderDetails(order_id).observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject jsonObject) {
                // Invoice number and type come from the loaded order, since only order_id arrives
                // in the intent.
                JSONObject order_info = jsonObject.optJSONObject("order_info");
                Intent intent = new Intent(OrderDeepLinkActivity.this, OrderDetailsActivity.class);
                intent.putExtra("order_id", order_id);
                intent.putExtra("order_invoice", order_info.optString("invoice_no"));
                intent.putExtra("order_type", order_info.optString("order_type"));
                startActivity(intent);
                finish();
            }
        });
    }
}
