/*
 * Lists store orders as cards with icons for order type and source, a status colour and a chat
 * button. A tap on a card goes to DeliveriesActivity.orderClicked when that activity is the
 * context; otherwise it opens an order-details screen. animateTo brings the adapter's own list in
 * line with a new list in three passes: removals, then additions, then moves. Each pass edits
 * storeOrders and sends the matching item-level notification, so RecyclerView can animate every
 * change. The passes depend on StoreOrder equality through contains and indexOf.
 */
package in.shopview.shopviewseller.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.DeliveriesActivity;
import in.shopview.shopviewseller.activities.ExpressOrderDetailsScreen;
import in.shopview.shopviewseller.activities.StoreChatActivity;
import in.shopview.shopviewseller.models.StoreOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpressOrderAdapter extends RecyclerView.Adapter<ExpressOrderAdapter.StoreOrderViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<StoreOrder> storeOrders;
    private int lastPosition = -1;
    private String todayDateString;
    private String store_id;

    /**
     * The store_id given here is passed to the details screen, while the chat button uses each
     * order's own store id.
     */
    public ExpressOrderAdapter(Activity activity, Context context, ArrayList<StoreOrder> storeOrders, String store_id) {
        this.activity = activity;
        this.context = context;
        this.storeOrders = storeOrders;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        todayDateString = dateFormat.format(Calendar.getInstance().getTime());
        this.store_id = store_id;
    }

    @NonNull
    @Override
    public StoreOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_order_view_express, parent, false);
        return new StoreOrderViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull StoreOrderViewHolder holder, final int position) {
        final StoreOrder order = storeOrders.get(position);
        holder.invoiceNumber.setText("Invoice#: " + order.getInvoice_no());
        holder.status.setText(order.getStatus_name());
        holder.customerName.setText(order.getCustomer_name());

        // The order type is matched ignoring case against four names. Any other type sets no icon
        // here, so the view keeps whatever image it last showed.
        if (order.getOrder_type().equalsIgnoreCase("Image Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_image);
        } else if (order.getOrder_type().equalsIgnoreCase("Item List Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_clipboard);
        } else if (order.getOrder_type().equalsIgnoreCase("Cart Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_wheelbarrow);
        } else if (order.getOrder_type().equalsIgnoreCase("Pos Order")) {
            holder.orderTypeIcon.setImageResource(R.drawable.ic_pos);
        }
        // Only a source of "POS", ignoring case, gets the point-of-sale icon; every other value
        // gets the online-shop icon.
        if (order.getOrder_source().equalsIgnoreCase("POS")) {
            holder.orderSourceIcon.setImageResource(R.drawable.ic_pos);
        } else {
            holder.orderSourceIcon.setImageResource(R.drawable.ic_online_shop);
        }
        // These are substring checks tried in order, so a status containing both "Pending" and
        // "Cancelled" takes the pending colour. Statuses matching none of the three get the
        // fallback colour.
        if (order.getStatus_name().contains("Pending")) {
            holder.status.setTextColor(Color.parseColor("#ff0000"));
        } else if (order.getStatus_name().contains("Cancelled")) {
            holder.status.setTextColor(Color.parseColor("#FF6D00"));
        } else if (order.getStatus_name().contains("Completed")) {
            holder.status.setTextColor(Color.parseColor("#7DBF82"));
        } else {
            holder.status.setTextColor(Color.parseColor("#606060"));
        }

        // Extras sent to the details screen: order id, invoice number, order type and this
        // adapter's store id.
        holder.itemView.setOnClickListener(view -> {
            if (context instanceof DeliveriesActivity) {
                ((DeliveriesActivity) context).orderClicked(order);
            } else {
                Intent intent = new Intent(context, ExpressOrderDetailsScreen.class);
                intent.putExtra("order_id", order.getOrder_id());
                intent.putExtra("order_invoice", order.getInvoice_no());
                intent.putExtra("order_type", order.getOrder_type());
                intent.putExtra("store_id", store_id);
                context.startActivity(intent);
            }
        });

        // Opens the chat screen for this order's customer and store, independent of the card tap.
        holder.chatCustomer.setOnClickListener(view -> {
            Intent intent = new Intent(context, StoreChatActivity.class);
            intent.putExtra("customer_id", order.getCustomer_id());
            intent.putExtra("store_id", order.getStore_id());
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return storeOrders.size();
    }

    public class StoreOrderViewHolder extends RecyclerView.ViewHolder {

        private TextView customerName, invoiceNumber, status;
        private TextView chatCustomer;
        private ImageView orderTypeIcon, orderSourceIcon;

        public StoreOrderViewHolder(@NonNull View itemView) {
            super(itemView);

            customerName = itemView.findViewById(R.id.customerName);
            invoiceNumber = itemView.findViewById(R.id.invoiceNumber);
            status = itemView.findViewById(R.id.status);
            chatCustomer = itemView.findViewById(R.id.chatCustomer);
            orderTypeIcon = itemView.findViewById(R.id.orderTypeIcon);
            orderSourceIcon = itemView.findViewById(R.id.orderSourceIcon);

        }
    }

    /**
     * The order of passes matters. Removals run first, so additions insert into a list without
     * stale items; moves run last, once both lists hold the same set. Example: current [A,B,C] and
     * new [C,A,D]. Removals drop B, giving [A,C]. Additions insert D at 2, giving [A,C,D]. The
     * move pass from the end leaves D, moves A from 0 to 1 giving [C,A,D], then leaves C.
     */
    public void animateTo(List<StoreOrder> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be visited.
     */
    private void applyAndAnimateRemovals(List<StoreOrder> newModels) {
        for (int i = storeOrders.size() - 1; i >= 0; i--) {
            final StoreOrder model = storeOrders.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Walks forward and inserts each missing model at its target index. That index never exceeds
     * the current size, because every earlier model of newModels is already present by then.
     */
    private void applyAndAnimateAdditions(List<StoreOrder> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final StoreOrder model = newModels.get(i);
            if (!storeOrders.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks from the end and looks up each model's current index afresh, so the shifts caused by
     * earlier moves are accounted for.
     */
    private void applyAndAnimateMovedItems(List<StoreOrder> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final StoreOrder model = newModels.get(toPosition);
            final int fromPosition = storeOrders.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes from the backing list before notifying, so the adapter's count already matches when
     * RecyclerView reacts.
     */
    public StoreOrder removeItem(int position) {
        final StoreOrder model = storeOrders.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Inserts into the backing list, then reports the single insertion at that position.
     */
    public void addItem(int position, StoreOrder model) {
        storeOrders.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then re-inserting at toPosition produces the list that
     * notifyItemMoved(fromPosition, toPosition) describes.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final StoreOrder model = storeOrders.remove(fromPosition);
        storeOrders.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
