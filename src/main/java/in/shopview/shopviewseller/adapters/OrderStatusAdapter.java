/*
 * Shows order statuses as selectable cards, with at most one highlighted. A tap stores the row's
 * position in selectedPosituon, redraws every row so only that one looks selected, and passes the
 * chosen OrderStatus to OrderProcessFragment.changeSelection. selectedPosituon starts at -1, so no
 * row is highlighted until the first tap, and being public it can also be set from outside before
 * a redraw.
 */
package in.shopview.shopviewseller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.OrderProcessFragment;
import in.shopview.shopviewseller.models.OrderStatus;

import java.util.List;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusAdapter.ViewHolder> {
    private List<OrderStatus> orderStatuses;
    private Context context;
    private OrderProcessFragment orderProcessFragment;
    public int selectedPosituon = -1;

    public OrderStatusAdapter(Context context, List<OrderStatus> orderStatuses, OrderProcessFragment orderProcessFragment) {
        this.context = context;
        this.orderStatuses = orderStatuses;
        this.orderProcessFragment = orderProcessFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_status_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final OrderStatus orderStatus = orderStatuses.get(position);
        viewHolder.name.setText(orderStatus.getStatus_name());
        // Both branches set text colour, icon, tint and card colour, so a recycled card never
        // keeps the look of the other state.
        if (position != selectedPosituon) {
            viewHolder.name.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.iconSelect.setImageResource(R.drawable.ic_circle_outline);
            viewHolder.iconSelect.setColorFilter(ContextCompat.getColor(context, R.color.colorSparePart), PorterDuff.Mode.SRC_IN);
            viewHolder.viewHolder.setCardBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            viewHolder.name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.iconSelect.setImageResource(R.drawable.ic_radio_on_button);
            viewHolder.iconSelect.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            viewHolder.viewHolder.setCardBackgroundColor(Color.parseColor("#5160b8"));
        }
        viewHolder.viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time becomes the selection.
                selectedPosituon = position;
                // The previously selected position is not kept once overwritten, so every row is
                // redrawn to clear its highlight.
                notifyDataSetChanged();
                orderProcessFragment.changeSelection(orderStatus);
            }
        });


    }

    @Override
    public int getItemCount() {
        return orderStatuses.size();
    }

    /**
     * Holds the status name, selection icon and the card that takes both the background colour and
     * the tap listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView iconSelect;
        private CardView viewHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.statusName);
            iconSelect = itemView.findViewById(R.id.iconSelect);
            viewHolder = itemView.findViewById(R.id.viewHolder);
        }
    }
}
