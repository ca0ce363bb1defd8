/*
 * Shows one order's details for delivery. onCreateView inflates the layout, caches the text views
 * and button, then wires the button, and setValues later fills the labels from a JSON object.
 * Button clicks are forwarded to the host activity's onProcessClick, so the fragment must be
 * hosted by OrderDeliveryActivity. The cached views are the only state shared between onCreateView
 * and setValues, so setValues works only once the view exists.
 */
package in.shopview.shopviewseller.deliveryfragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.OrderDeliveryActivity;

import org.json.JSONObject;

public class OrderDetailsFragment extends Fragment {

    /**
     * Assigned only in onCreateView, so these stay null until the view is created.
     */
    private TextView orderStatus,
            customerName,
            customerMobile,
            deliveryAddress,
            invoiceNumber,
            orderPlacedDate,
            orderScheduledFor,
            totalAmountDue,
            totalItems;

    private MaterialButton processButton;

    /**
     * Passes no arguments bundle, so the order data arrives only through setValues.
     */
    public static OrderDetailsFragment newInstance() {
        return new OrderDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.order_details_fragment, container, false);
        orderStatus = (TextView) v.findViewById(R.id.orderStatus);
        customerName = (TextView) v.findViewById(R.id.customerName);
        customerMobile = (TextView) v.findViewById(R.id.customerMobile);
        deliveryAddress = (TextView) v.findViewById(R.id.deliveryAddress);
        invoiceNumber = (TextView) v.findViewById(R.id.invoiceNumber);
        orderPlacedDate = (TextView) v.findViewById(R.id.orderPlacedDate);
        orderScheduledFor = (TextView) v.findViewById(R.id.orderScheduledFor);
        totalAmountDue = (TextView) v.findViewById(R.id.totalAmountDue);
        totalItems = (TextView) v.findViewById(R.id.totalItems);
        processButton = (MaterialButton) v.findViewById(R.id.processButton);

        // Runs after the lookups because it reads processButton.
        init();
        return v;
    }

    private void init() {
        // The cast throws a ClassCastException if the host is a different activity, and
        // getActivity returns null once the fragment is detached.
        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OrderDeliveryActivity) getActivity()).onProcessClick();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Requires that onCreateView has already run and that infoObject holds an "order_info" object
     * and the "product_info" and "item_list_info" arrays. optJSONObject/optJSONArray return null
     * when a key is missing, and the next call would then throw. Missing string keys come back as
     * "", so the labels still show their fixed prefixes.
     */
    public void setValues(JSONObject infoObject) {
        JSONObject orderInfoObj = infoObject.optJSONObject("order_info");

        orderStatus.setText(orderInfoObj.optString("order_status_name"));
        customerName.setText(orderInfoObj.optString("customer_name"));
        customerMobile.setText(orderInfoObj.optString("customer_mobile"));
        deliveryAddress.setText(orderInfoObj.optString("full_address"));
        invoiceNumber.setText("Invoice#: " + orderInfoObj.optString("invoice_no"));
        orderPlacedDate.setText("Placed on\n" + orderInfoObj.optString("date_added"));
        // Builds three lines: the label, the date and the time slot. An empty slot leaves a blank
        // last line.
        orderScheduledFor.setText(
                "Scheduled for:\n"
                        + orderInfoObj.optString("schedule_date")
                        + "\n"
                        + orderInfoObj.optString("request_time_slot")
        );
        // fromHtml lets a currency symbol sent as HTML render as its character, and the amount
        // follows with no space, so "$" and "250" show "$250".
        totalAmountDue.setText(Html.fromHtml(orderInfoObj.optString("currency_symbol")) + orderInfoObj.optString("total_amount"));
        // An order lists either its products or, for an item-list order, its items.
        totalItems.setText("Total items: " + (infoObject.optJSONArray("product_info").length()
                + infoObject.optJSONArray("item_list_info").length()));
    }
}
