/*
 * Shows inventory products as rows with a yes/no availability toggle, working on a list shared
 * with the hosting fragment. onBindViewHolder fills each row from an InventoryProduct. Tapping the
 * availability card flips that product's new_availability between "0" and "1" in place, redraws
 * every row and asks EssentialsFragment to recheck its update button. updateList refills the same
 * list object instead of replacing the reference, so the caller's list reference sees the new
 * items as well.
 */
package in.shopview.shopviewseller.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.EssentialsFragment;
import in.shopview.shopviewseller.models.InventoryProduct;

import java.util.List;

public class EssentialsProductsAdapter extends RecyclerView.Adapter<EssentialsProductsAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference and changed in place by updateList, so it must be a list that supports
     * clear and addAll.
     */
    private List<InventoryProduct> itemsList;
    private EssentialsFragment essentialsFragment;

    /**
     * The list and fragment are stored as given. The fragment gets a callback after each
     * availability toggle.
     */
    public EssentialsProductsAdapter(Context context, List<InventoryProduct> itemses, EssentialsFragment essentialsFragment) {
        this.context = context;
        this.itemsList = itemses;
        this.essentialsFragment = essentialsFragment;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_products_essentials, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InventoryProduct product = itemsList.get(position);
        holder.productName.setText(product.getProduct_name());
        holder.brandName.setText(product.getProduct_brand());
        holder.productImage.setImageURI(product.getProduct_image());
        // Size and unit are joined with no separator, for example "500" and "g" give "500g".
        holder.productSize.setText(product.getProduct_size() + product.getProduct_unit_name());
        // An MRP of exactly "1", compared ignoring case, hides the toggle card and shows "Added to
        // Store!". Any other value shows the toggle with an "Available?" prompt. getProduct_mrp
        // must not return null here.
        if (product.getProduct_mrp().equalsIgnoreCase("1")) {
            holder.avCard.setVisibility(View.GONE);
            holder.availabilityLabel.setText("Added to Store!");
            holder.availabilityLabel.setTextColor(Color.parseColor("#D50000"));
        } else {
            holder.avCard.setVisibility(View.VISIBLE);
            holder.availabilityLabel.setText("Available?");
            holder.availabilityLabel.setTextColor(Color.parseColor("#A6A6A6"));
        }
        // Only "0" makes the "no" side active. Every other value, including unexpected strings,
        // makes the "yes" side active. Both cards' text and background colours are set in each
        // branch because a recycled holder keeps the colours from the row it showed before.
        if (product.getNew_availability().equalsIgnoreCase("0")) {
            holder.yesView.setTextColor(Color.parseColor("#a6a6a6"));
            holder.noView.setTextColor(Color.parseColor("#ffffff"));
            holder.yesCard.setCardBackgroundColor(Color.parseColor("#ffffff"));
            holder.noCard.setCardBackgroundColor(Color.parseColor("#D50000"));
        } else {
            holder.noView.setTextColor(Color.parseColor("#a6a6a6"));
            holder.yesView.setTextColor(Color.parseColor("#ffffff"));
            holder.noCard.setCardBackgroundColor(Color.parseColor("#ffffff"));
            holder.yesCard.setCardBackgroundColor(Color.parseColor("#1B5E20"));
        }

        // The listener captures this row's product object rather than its position, so the toggle
        // changes the item that was bound. "1" becomes "0" and any other value becomes "1".
        holder.avCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.getNew_availability().equalsIgnoreCase("1")) {
                    product.setNew_availability("0");
                } else {
                    product.setNew_availability("1");
                }
                // A full rebind repaints the toggle colours. The fragment is told only after the
                // model has changed, so it reads the new value.
                notifyDataSetChanged();
                essentialsFragment.switchUpdateButtonVisibility();
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView productImage;
        private TextView productName, productSize, brandName;
        private MaterialCardView yesCard, noCard, avCard;
        private TextView yesView, noView, availabilityLabel;


        public ViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.productImage);
            productName = itemView.findViewById(R.id.productName);
            productSize = itemView.findViewById(R.id.productSize);
            brandName = itemView.findViewById(R.id.brandName);
            yesCard = itemView.findViewById(R.id.yesCard);
            noCard = itemView.findViewById(R.id.noCard);
            yesView = itemView.findViewById(R.id.yesView);
            noView = itemView.findViewById(R.id.noView);
            avCard = itemView.findViewById(R.id.avCard);
            avCard = itemView.findViewById(R.id.avCard);
            availabilityLabel = itemView.findViewById(R.id.availabilityLabel);

        }
    }

    /**
     * Replaces the contents of itemsList in place, then redraws every row.
     */
    public void updateList(List<InventoryProduct> list) {
        itemsList.clear();
        itemsList.addAll(list);
        notifyDataSetChanged();
    }
}
