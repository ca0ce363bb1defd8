/*
 * Shows one order's details, parsed from a JSON string passed in the fragment arguments under
 * "detail_info", and offers a menu item that opens the complaint listing for that order.
 * onCreateView inflates the layout, looks up the text views, then parses the JSON and fills them.
 * The parsed object is kept in detail_info so onOptionsItemSelected can read order_id later.
 * onCreate enables the options menu, without which neither menu callback runs. onResume can
 * overwrite the status text with a value read from shared preferences when the global refresh flag
 * is set.
 */
package in.shopview.shopviewseller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.shopview.shopviewseller.ComplaintListingActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import org.json.JSONObject;

public class OrderDetailsFragment extends Fragment {

    /**
     * Null until onCreateView parses the arguments, and stays null if they are missing or not
     * valid JSON.
     */
    private JSONObject detail_info;

    private TextView orderStatus;
    private TextView customerName;
    private TextView customerMobile;
    private TextView deliveryAddress;
    private TextView invoiceNumber;
    private TextView orderPlacedDate;
    private TextView orderScheduledFor;
    private TextView totalAmountDue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_details_fragment_view, container, false);

        orderStatus = (TextView) view.findViewById(R.id.orderStatus);
        customerName = (TextView) view.findViewById(R.id.customerName);
        customerMobile = (TextView) view.findViewById(R.id.customerMobile);
        deliveryAddress = (TextView) view.findViewById(R.id.deliveryAddress);
        invoiceNumber = (TextView) view.findViewById(R.id.invoiceNumber);
        orderPlacedDate = (TextView) view.findViewById(R.id.orderPlacedDate);
        orderScheduledFor = (TextView) view.findViewById(R.id.orderScheduledFor);
        totalAmountDue = (TextView) view.findViewById(R.id.totalAmountDue);

        // A missing argument or invalid JSON throws before any setText, so the exception is only
        // printed and every view keeps the layout's own text.
        try {
            String detail_info_string = getArguments().getString("detail_info");
            detail_info = new JSONObject(detail_info_string);

            // optString yields an empty string for an absent key, so a missing field shows blank
            // or as its prefix alone, e.g. just "#" for the invoice.
            orderStatus.setText(detail_info.optString("order_status_name"));
            customerName.setText(detail_info.optString("customer_name"));
            customerMobile.setText(detail_info.optString("customer_email"));
            customerMobile.setText(detail_info.optString("customer_mobile"));
            deliveryAddress.setText(detail_info.optString("full_address"));
            invoiceNumber.setText("#" + detail_info.optString("invoice_no"));
            orderPlacedDate.setText("Placed on: " + detail_info.optString("date_added"));
            // Produces three lines: the label, then request_date, then request_time_slot.
            orderScheduledFor.setText("Scheduled for\n" + detail_info.optString("request_date") + "\n" + detail_info.optString("request_time_slot"));
            // Html.fromHtml renders an entity-encoded currency symbol as its character. For
            // "&#8377;" and "250" it yields "Amount due: ₹ 250".
            totalAmountDue.setText("Amount due: " + Html.fromHtml(detail_info.optString("currency_symbol") + " " + detail_info.optString("total_amount")));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.order_complaints, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Until detail_info is parsed there is no order id, and the item does nothing.
        if (id == R.id.action_complaints && detail_info != null) {
            Intent raise_complaint_intent = new Intent(getContext(), ComplaintListingActivity.class);
            raise_complaint_intent.putExtra("order_id", detail_info.optString("order_id"));
            raise_complaint_intent.putExtra("store_id", "");
            startActivity(raise_complaint_intent);
        }

        // The superclass result is returned in every case, including after the complaint screen
        // was started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flags.LIST_NEED_REFRESH is a static flag that is only read here, not reset. onResume
        // runs after onCreateView, so orderStatus is already bound when this sets its text.
        if (Flags.LIST_NEED_REFRESH) {
            // show the status saved after it was changed elsewhere
            String newlyChangedStatus = GlobalMethods.getFromSharedPreferences(getContext(), "newly_changed_status");
            orderStatus.setText(newlyChangedStatus);
        }
    }
}
