/*
 * Binds store orders to list rows and keeps that list in step with a new set of orders through
 * animated, per-item updates. Each row shows the invoice, the customer, the placed and scheduled
 * dates, the amount, icons for order type and source, and a status coloured by keyword. Tapping a
 * row either hands the order to a DeliveriesActivity host or opens the order details screen. The
 * chat link opens a chat with the order's customer. animateTo runs removals, then additions, then
 * moves on the shared list, and the adapter is notified after each change.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.OrderDetailsActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.DeliveriesActivity;
import in.shopview.shopviewseller.activities.StoreChatActivity;
import in.shopview.shopviewseller.models.StoreOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoreOrderAdapter extends RecyclerView.Adapter<StoreOrderAdapter.StoreOrderViewHolder> {
    private int lastPosition = -1;
    private ArrayList<StoreOrder> storeOrders;
    private Activity activity;
    private Context context;
    /**
     * Today's date, formatted once in the constructor as dd-MMM-yyyy. A row whose schedule date
     * equals it, ignoring case, is labelled "Today", so the label reflects the day the adapter was
     * built.
     */
    private String todayDateString;


    public StoreOrderAdapter(Activity activity, Context context, ArrayList<StoreOrder> storeOrders) {
        this.activity = activity;
        this.context = context;
        this.storeOrders = storeOrders;
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
        todayDateString = simpleDateFormat2.format(Calendar.getInstance().getTime());
    }


    @Override
    public StoreOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_order_view_new, parent, false);
        return new StoreOrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StoreOrderViewHolder holder, int position) {
        final StoreOrder storeOrder = storeOrders.get(position);

        holder.invoiceNumber.setText("Invoice#: " + storeOrder.getInvoice_no());
        holder.status.setText(storeOrder.getStatus_name());
        holder.customerName.setText(storeOrder.getCustomer_name());
        // Placed date and order type share one view, on two lines.
        holder.placedDate.setText(storeOrder.getDate_added() + "\n" + storeOrder.getOrder_type());
        // Each branch sets both the text and the typeface, so a recycled row never keeps the bold
        // style from an earlier "Today" order.
        if (todayDateString.equalsIgnoreCase(storeOrder.getSchedule_date())) {
            holder.scheduledDate.setText("Today\n" + storeOrder.getSchedule_time_slot());
            holder.scheduledDate.setTypeface(null, Typeface.BOLD);
        } else {
            holder.scheduledDate.setText(storeOrder.getSchedule_date() + "\n" + storeOrder.getSchedule_time_slot());
            holder.scheduledDate.setTypeface(null, Typeface.NORMAL);
        }
        // The currency code goes through Html.fromHtml, so an HTML entity in it is shown as its
        // character.
        holder.amount.setText("Amount: " + Html.fromHtml(storeOrder.getCurrency_code()) + " " + storeOrder.getTotal_amount());
        // The order type is matched, ignoring case, against four fixed names to pick the icon.
        if (storeOrder.getOrder_type().equalsIgnoreCase("Image Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_image);
        } else if (storeOrder.getOrder_type().equalsIgnoreCase("Item List Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_clipboard);
        } else if (storeOrder.getOrder_type().equalsIgnoreCase("Cart Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_wheelbarrow);
        } else if (storeOrder.getOrder_type().equalsIgnoreCase("Pos Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_pos);
        }

        // Only a source of "POS" (in any case) gets the POS icon; every other source gets the
        // online-shop icon.
        if (storeOrder.getOrder_source().equalsIgnoreCase("POS")) {
            holder.orderSourceIcon.setImageResource(R.drawable.ic_pos);
        } else {
            holder.orderSourceIcon.setImageResource(R.drawable.ic_online_shop);
        }


        // The colour is chosen by substring in this order, so a name containing both "Pending" and
        // "Completed" takes the Pending colour. The final branch covers every other name, so a
        // recycled row never keeps an earlier colour.
        if (storeOrder.getStatus_name().contains("Pending")) {
            holder.status.setTextColor(Color.parseColor("#ff0000"));
        } else if (storeOrder.getStatus_name().contains("Cancelled")) {
            holder.status.setTextColor(Color.parseColor("#FF6D00"));
        } else if (storeOrder.getStatus_name().contains("Completed")) {
            holder.status.setTextColor(Color.parseColor("#7DBF82"));
        } else {
            holder.status.setTextColor(Color.parseColor("#606060"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the list is hosted by DeliveriesActivity, the click goes to that activity.
                // Elsewhere it opens OrderDetailsActivity with the order's id, invoice and type.
                if (context instanceof DeliveriesActivity) {
                    ((DeliveriesActivity) context).orderClicked(storeOrder);
                } else {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("order_id", storeOrder.getOrder_id());
                    intent.putExtra("order_invoice", storeOrder.getInvoice_no());
                    intent.putExtra("order_type", storeOrder.getOrder_type());
                    context.startActivity(intent);

                }


            }
        });
        holder.chatCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens StoreChatActivity for this order's customer and store.
                Intent intent = new Intent(context, StoreChatActivity.class);
                intent.putExtra("customer_id", storeOrder.getCustomer_id());
                intent.putExtra("store_id", storeOrder.getStore_id());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return storeOrders.size();
    }


    /**
     * Changes the current list in place to match models, in three passes whose order matters:
     * removals, then additions, then moves. Membership is decided by StoreOrder.equals through
     * contains and indexOf. Example: current [A, B, C] and new [C, A]. The removal pass drops B,
     * giving [A, C]. Nothing is added. The move pass then puts A at 1, giving [C, A].
     */
    public void animateTo(List<StoreOrder> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<StoreOrder> newModels) {
        // Walks from the end so that removing an item does not shift the indices still to be
        // visited.
        for (int i = storeOrders.size() - 1; i >= 0; i--) {
            if (!newModels.contains(storeOrders.get(i))) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<StoreOrder> newModels) {
        // Inserts each missing model at its index in the target list. Removals ran first, so every
        // item already present is also in newModels.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            StoreOrder model = newModels.get(i);
            if (!storeOrders.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<StoreOrder> newModels) {
        // Goes from the last target position down. A model found at another index is moved to its
        // target, and models already in place are left alone.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            StoreOrder model = newModels.get(toPosition);
            int fromPosition = storeOrders.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes the item, notifies the removal at the same position, and returns the removed model.
     */
    public StoreOrder removeItem(int position) {
        final StoreOrder model = storeOrders.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, StoreOrder model) {
        storeOrders.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * A removal followed by an insertion, reported as a single move so RecyclerView animates it as
     * one step.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final StoreOrder model = storeOrders.remove(fromPosition);
        storeOrders.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Holds the row's text views and the two icons, looked up once per inflated row.
     */
    public class StoreOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView customerName, invoiceNumber, placedDate, scheduledDate, status, amount, chatCustomer;
        private ImageView orderTypeIcon;
        private ImageView orderSourceIcon;

        public StoreOrderViewHolder(View itemView) {
            super(itemView);
            customerName = (TextView) itemView.findViewById(R.id.customerName);
            invoiceNumber = (TextView) itemView.findViewById(R.id.invoiceNumber);
            placedDate = (TextView) itemView.findViewById(R.id.placedDate);
            scheduledDate = (TextView) itemView.findViewById(R.id.scheduledDate);
            status = (TextView) itemView.findViewById(R.id.status);
            chatCustomer = (TextView) itemView.findViewById(R.id.chatCustomer);
            amount = (TextView) itemView.findViewById(R.id.amount);
            orderTypeIcon = (ImageView) itemView.findViewById(R.id.orderTypeIcon);
            orderSourceIcon = (ImageView) itemView.findViewById(R.id.orderSourceIcon);
        }
    }
}
