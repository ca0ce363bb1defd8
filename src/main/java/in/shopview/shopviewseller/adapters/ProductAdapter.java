/*
 * Shows a list of products in a RecyclerView, one inflated product_view row per item, and animates
 * each row as it is bound: rows reached by moving forward slide up from the bottom, rows reached
 * by moving back slide down from the top. The adapter keeps the list passed to its constructor by
 * reference and changes it in place. animateTo reconciles that list with a new one in three passes
 * (removals, then additions, then moves). Each pass goes through removeItem, addItem or moveItem,
 * which pair the list change with the matching fine-grained notify call, so the RecyclerView
 * animates only the rows that changed.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Product;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Position of the most recently bound row, used to pick the animation direction; starting at
     * -1 makes the first bind (position 0) count as a forward move.
     */
    private int lastPosition = -1;
    private Activity activity;
    private Context context;
    private ArrayList<Product> products;

    public ProductAdapter(Activity activity, Context context, ArrayList<Product> products) {
        this.activity = activity;
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_view, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder viewHolder, int position) {

        Product product = products.get(position);
        viewHolder.name.setText(product.getProduct_name());
        viewHolder.brand.setText(product.getProduct_brand());
        viewHolder.price.setText(product.getProduct_price()+" INR");
        viewHolder.size.setText(product.getProduct_size() +" "+product.getProduct_size_unit());
        viewHolder.quantity.setText("Available quantity: "+product.getProduct_quantity());

        // Forward versus backward is judged only against the previous bind: after binding 5,
        // binding 6 slides up from the bottom and binding 4 slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        viewHolder.itemView.startAnimation(animation);
        lastPosition = position;

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ProductViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an animation still running when the row leaves the window, so a recycled view does
        // not carry it into its next bind.
        holder.itemView.clearAnimation();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private BoldTextView name;
        private BoldTextView brand;
        private BoldTextView size;
        private BoldTextView price;
        private BoldTextView quantity;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.product_image);
            name = itemView.findViewById(R.id.product_name);
            brand = itemView.findViewById(R.id.product_brand);
            size = itemView.findViewById(R.id.product_size);
            price = itemView.findViewById(R.id.product_price);
            quantity = itemView.findViewById(R.id.product_quantity);
        }
    }

    /**
     * The order matters. Take old [A,B,C] and new [C,A,D]: removals give [A,C], additions insert D
     * at 2 giving [A,C,D], and moves shift A from 0 to 1 giving [C,A,D]. contains and indexOf
     * match items by Product.equals.
     */
    public void animateTo(List<Product> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Product> newModels) {
        // Walks backwards so removing index i does not shift the indices still to be visited.
        for (int i = products.size() - 1; i >= 0; i--) {
            final Product model = products.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Product> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Product model = newModels.get(i);
            // Each missing item is inserted at its index in the new list; the items before it are
            // already in place, because this loop runs in ascending order after removals.
            if (!products.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Product> newModels) {
        // fromPosition is looked up afresh on each step, because every earlier move has already
        // reordered the list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Product model = newModels.get(toPosition);
            final int fromPosition = products.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Product removeItem(int position) {
        final Product model = products.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Product model) {
        products.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // The remove then add leaves the item at toPosition, which is what notifyItemMoved
        // reports.
        final Product model = products.remove(fromPosition);
        products.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
