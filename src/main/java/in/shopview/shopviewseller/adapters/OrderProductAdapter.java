/*
 * Lists the products of an order, one card each with image, name, brand, size, price, quantity and
 * SKU, animating rows in by scroll direction. animateTo brings the shown list in line with a new
 * one in three passes: drop rows absent from the new list, insert missing ones at their target
 * index, then move rows into order, each change notifying RecyclerView so it animates. The passes
 * rely on OrderProduct equality for contains and indexOf, and they edit the list passed to the
 * constructor in place.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.OrderProduct;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;
import java.util.List;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.OrderProductViewHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<OrderProduct> orderProducts;
    /**
     * Position of the last bound row, starting at -1 so the first bind at 0 counts as scrolling
     * down.
     */
    private int lastPosition = -1;

    public OrderProductAdapter(Activity activity, Context context, ArrayList<OrderProduct> orderProducts) {
        this.activity = activity;
        this.context = context;
        this.orderProducts = orderProducts;
    }

    @NonNull
    @Override
    public OrderProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_product_view, viewGroup, false);
        return new OrderProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderProductViewHolder viewHolder, int i) {
        OrderProduct orderProduct = orderProducts.get(i);
        viewHolder.name.setText(orderProduct.getProduct_name());
        viewHolder.brand.setText(orderProduct.getProduct_brand());
        // The HTML entity renders as the rupee sign, so a price of 250 shows as "₹ 250".
        viewHolder.price.setText(Html.fromHtml("&#8377;") + " " + orderProduct.getProduct_price());
        viewHolder.size.setText(orderProduct.getProduct_size() + " " + orderProduct.getProduct_size_unit());
        viewHolder.quantity.setText("Ordered quantity: " + orderProduct.getProduct_quantity());
        Glide.with(context)
                .load(orderProduct.getProduct_image_url())
                .placeholder(R.drawable.no_image_grey)
                .into(viewHolder.image);
        viewHolder.sku.setText("SKU: " + orderProduct.getProduct_sku());
        // A larger position than the previous bind picks the rise-from-bottom animation, otherwise
        // the drop-from-top one.
        Animation animation = AnimationUtils.loadAnimation(context, (i > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        viewHolder.itemView.startAnimation(animation);
        lastPosition = i;
    }

    @Override
    public int getItemCount() {
        return orderProducts.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull OrderProductViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * The order of passes matters. From [A,B,C] to [C,A,D]: removal drops B giving [A,C], addition
     * inserts D at 2 giving [A,C,D], then moving A from 0 to 1 gives [C,A,D].
     */
    public void animateTo(List<OrderProduct> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<OrderProduct> newModels) {
        // Walks backwards so that removing index i does not shift the rows still to be checked.
        for (int i = orderProducts.size() - 1; i >= 0; i--) {
            final OrderProduct model = orderProducts.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<OrderProduct> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final OrderProduct model = newModels.get(i);
            if (!orderProducts.contains(model)) {
                // Every earlier entry of newModels is already in the list at this point, so the
                // list holds at least i items and the insert index is valid.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<OrderProduct> newModels) {
        // Walks target positions from the end, moving each model found at a different index to its
        // target position.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final OrderProduct model = newModels.get(toPosition);
            final int fromPosition = orderProducts.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public OrderProduct removeItem(int position) {
        final OrderProduct model = orderProducts.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, OrderProduct model) {
        orderProducts.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Remove then insert gives the list the same order that notifyItemMoved reports; moving 0
        // to 2 in [A,B,C] yields [B,C,A].
        final OrderProduct model = orderProducts.remove(fromPosition);
        orderProducts.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public class OrderProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private BoldTextView name;
        private BoldTextView brand;
        private BoldTextView size;
        private BoldTextView price;
        private BoldTextView quantity;
        private BoldTextView sku;

        public OrderProductViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.product_image);
            name = itemView.findViewById(R.id.product_name);
            brand = itemView.findViewById(R.id.product_brand);
            size = itemView.findViewById(R.id.product_size);
            price = itemView.findViewById(R.id.product_price);
            quantity = itemView.findViewById(R.id.product_quantity);
            sku = itemView.findViewById(R.id.sku);
        }
    }
}
