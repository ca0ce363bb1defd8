/*
 * Shows one store order for delivery: a header with the invoice number and amount, and a container
 * holding first a details fragment and then, on request, a processing fragment. The order arrives
 * serialized in the intent extras under storeOrder. Its full details come through
 * OrderDetailsViewModel; each emitted JSONObject is kept in orderDetails and pushed into the
 * details fragment. onProcessClick and getOrderDetails both read that kept object, so they depend
 * on the fetch having delivered at least once.
 */
package in.shopview.shopviewseller.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.deliveryfragments.OrderDetailsFragment;
import in.shopview.shopviewseller.deliveryfragments.OrderProcessFragment;
import in.shopview.shopviewseller.models.StoreOrder;
import in.shopview.shopviewseller.viewmodels.OrderDetailsViewModel;

import org.json.JSONObject;

public class OrderDeliveryActivity extends BaseActivity {

    private TextView invoiceNumber;
    private StoreOrder storeOrder;
    /**
     * Set by addDetailsFragment, and the observer casts it to OrderDetailsFragment. onProcessClick
     * does not reassign it.
     */
    private Fragment currentFragment;
    private TextView totalAmount;
    private OrderDetailsViewModel orderDetailsViewModel;
    /**
     * Null until the view model emits for the first time.
     */
    private JSONObject orderDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_delivery);
        invoiceNumber = findViewById(R.id.invoiceNumber);
        totalAmount = findViewById(R.id.totalAmount);
        storeOrder = (StoreOrder) getIntent().getExtras().getSerializable("storeOrder");
        invoiceNumber.setText("Invoice#: " + storeOrder.getInvoice_no());
        // Html.fromHtml turns HTML entities in the currency code into characters before the text
        // is joined, giving "Amount: <symbol> <total>".
        totalAmount.setText("Amount: " + Html.fromHtml(storeOrder.getCurrency_code()) + " " + storeOrder.getTotal_amount());
        // The fragment is added before observing starts, so currentFragment is already set when
        // onChanged casts it.
        addDetailsFragment();
        orderDetailsViewModel = ViewModelProviders.of(this).get(OrderDetailsViewModel.class);
        orderDetails(storeOrder.getOrder_id());
    }

    public void onCloseClick(View v) {
        finish();
    }

    public void addDetailsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", storeOrder.getOrder_id());
        OrderDetailsFragment orderDetailsFragment = OrderDetailsFragment.newInstance();
        orderDetailsFragment.setArguments(bundle);
        currentFragment = orderDetailsFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, orderDetailsFragment).commit();
    }

    /**
     * Requires orderDetails to hold an order_info object. Before the first emission orderDetails
     * is null and this throws. The new fragment gets the order id, the order_type and the whole
     * order_info as a JSON string.
     */
    public void onProcessClick() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("order_id", storeOrder.getOrder_id());
        bundle.putString("order_type", orderDetails.optJSONObject("order_info").optString("order_type"));
        bundle.putString("detail_info", orderDetails.optJSONObject("order_info").toString());
        OrderProcessFragment orderProcessFragment = new OrderProcessFragment();
        orderProcessFragment.setArguments(bundle);
        // Slides the processing fragment in from the right while the current one leaves to the
        // left.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.container, orderProcessFragment);
        fragmentTransaction.commit();
    }

    private void orderDetails(String order_id) {
        // Observing with the activity as lifecycle owner delivers values only while it is started
        // and removes the observer when it is destroyed.
        orderDetailsViewModel.getOrderDetails(order_id).observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject jsonObject) {
                orderDetails = jsonObject;
                ((OrderDetailsFragment) currentFragment).setValues(jsonObject);
            }
        });
    }

    /**
     * Returns null until the first emission from the view model.
     */
    public JSONObject getOrderDetails() {
        return orderDetails;
    }
}
