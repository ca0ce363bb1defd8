/*
 * Shows a list of ItemListProduct rows, each with a name (plus a cost when one is set) and an edit
 * button, in a RecyclerView whose surrounding views it looks up in the host activity. Rows animate
 * in from the direction of scrolling, judged by comparing each bound position with the previous
 * one, and lose that animation when detached. Edit taps go to ExpressOrderDetailsScreen with the
 * row's current position, and removeItem lets the screen drop a row by position.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.ExpressOrderDetailsScreen;
import in.shopview.shopviewseller.models.ItemListProduct;
import in.shopview.shopviewseller.views.RegularTextView;

import java.util.ArrayList;

public class ListOrderProductAdapter extends RecyclerView.Adapter<ListOrderProductAdapter.TypeOrderViewHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<ItemListProduct> type_products;
    private RecyclerView recyclerView;
    private RelativeLayout no_content;
    private FloatingActionButton next;
    /**
     * Position of the most recently bound row; it starts at -1 so that binding position 0 first
     * counts as moving down the list.
     */
    private int lastPosition = -1;

    public ListOrderProductAdapter(Activity activity, Context context, ArrayList<ItemListProduct> products) {
        this.activity = activity;
        this.context = context;
        this.type_products = products;
        // These ids are looked up in the activity's layout, not in a row, so the activity must
        // already have its content view set when the adapter is built; the three views are read
        // only by checkContent.
        recyclerView = activity.findViewById(R.id.recyclerView);
        no_content = activity.findViewById(R.id.no_content);
        next = activity.findViewById(R.id.next);
    }

    @NonNull
    @Override
    public TypeOrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.type_product_view, viewGroup, false);
        return new TypeOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TypeOrderViewHolder viewHolder, final int appearPosition) {
        final String productName = type_products.get(appearPosition).getProductName();
        final String productCost = type_products.get(appearPosition).getProductCost();
        // getProductCost must not return null; an empty cost shows just the name, while "Tea" with
        // cost "20" shows "Tea       Rs. 20".
        if (productCost.isEmpty()) {
            viewHolder.product_name.setText(productName);
        } else {
            viewHolder.product_name.setText(productName + "       Rs. " + productCost);
        }
        // A position greater than the previous bind means the list is scrolling down, so the row
        // rises from the bottom; otherwise it drops from the top. Binding 5 after 4 picks
        // up_from_bottom, then binding 3 after 5 picks down_from_top.
        Animation animation = AnimationUtils.loadAnimation(context, (appearPosition > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        viewHolder.itemView.startAnimation(animation);
        lastPosition = appearPosition;
        // The row's current position is read at the tap, as removeItem shifts later rows without
        // binding them again.
        viewHolder.editProduct.setOnClickListener(v -> {
            // Only reacts when the adapter was built with an ExpressOrderDetailsScreen context;
            // any other context, or a row already removed, makes the button do nothing.
            if (context instanceof ExpressOrderDetailsScreen && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                ((ExpressOrderDetailsScreen) context).editItem(viewHolder.getAdapterPosition(), productName);
            }
        });

    }

    @Override
    public int getItemCount() {
        return type_products.size();
    }

    /**
     * Removes from the list the adapter shares with its caller and notifies only that position, so
     * later rows shift without being bound again; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ItemListProduct removeItem(int position) {
        final ItemListProduct model = type_products.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Switches the screen to its empty state once the list has no items; a non-empty list leaves
     * every view's visibility as it was.
     */
    private void checkContent() {
        if (type_products.isEmpty()) {
            no_content.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            next.hide();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TypeOrderViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running entry animation so a recycled view does not come back partway through
        // it.
        holder.itemView.clearAnimation();
    }

    public class TypeOrderViewHolder extends RecyclerView.ViewHolder {
        private RegularTextView product_name;
        private ImageView editProduct;

        public TypeOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            product_name = itemView.findViewById(R.id.product_name);
            editProduct = itemView.findViewById(R.id.editProduct);
        }
    }
}
