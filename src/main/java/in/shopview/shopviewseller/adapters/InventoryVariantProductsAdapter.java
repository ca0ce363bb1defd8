/*
 * Displays an editable list of inventory product variants, one card per product, and lets the
 * seller change stock, availability and prices in place. onBindViewHolder fills each row from the
 * InventoryProduct at its position and wires the row's controls, so edits are written straight
 * into those shared model objects and notifyDataSetChanged then redraws the list. Price edits go
 * through a dialog built in setPrices. Every other action is forwarded to the host screen, so the
 * Context passed in must be a ProductVariantsViewScreen, and the host is told after each stock or
 * availability change so it can toggle its update button.
 */
package in.shopview.shopviewseller.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.ProductVariantsViewScreen;
import in.shopview.shopviewseller.models.InventoryProduct;

import java.util.List;
import java.util.StringTokenizer;

public class InventoryVariantProductsAdapter extends RecyclerView.Adapter<InventoryVariantProductsAdapter.ViewHolder> {

    /**
     * Serves both as the inflater source and as the host screen; every click handler casts it to
     * ProductVariantsViewScreen.
     */
    private Context context;
    /**
     * Held by reference, not copied, so setters called from the row handlers change the caller's
     * product objects directly.
     */
    private List<InventoryProduct> itemsList;
    /**
     * Prefix placed after "MRP: " and "Selling Price: "; a price of "120" is shown as "MRP: Rs.
     * 120".
     */
    private String currency;

    public InventoryVariantProductsAdapter(Context context, List<InventoryProduct> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        currency = "Rs. ";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout; the parent is passed with attachToRoot false so the card gets
        // the list's layout params while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_products_inventory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Shows the pending quantity only when it differs from the stock on record: with available
        // "5", a new value of null or "5" shows 5, while "7" shows 7.
        if (itemsList.get(position).getProduct_new_qty() == null)
            holder.productCount.setText(itemsList.get(position).getProduct_available_qty());
        else if (itemsList.get(position).getProduct_new_qty().equalsIgnoreCase(itemsList.get(position).getProduct_available_qty()))
            holder.productCount.setText(itemsList.get(position).getProduct_available_qty());
        else
            holder.productCount.setText(itemsList.get(position).getProduct_new_qty());
        holder.productName.setText(itemsList.get(position).getProduct_name());
        holder.brandName.setText(itemsList.get(position).getProduct_brand());
        holder.productMrp.setText("MRP: " + currency + " " + itemsList.get(position).getProduct_mrp());
        holder.productPrice.setText("Selling Price: " + currency + " " + itemsList.get(position).getSell_price());
        // A bitmap held on the product takes precedence over its image URI; if setting it throws,
        // the URI is used instead and the error is logged.
        try {
            if (itemsList.get(position).getBitmap() != null)
                holder.productImage.setImageBitmap(itemsList.get(position).getBitmap());
            else
                holder.productImage.setImageURI(itemsList.get(position).getProduct_image());
        } catch (Exception e) {
            holder.productImage.setImageURI(itemsList.get(position).getProduct_image());
            e.printStackTrace();
        }
        // Size and unit are joined with a space, for example "500" and "g" giving "500 g".
        holder.productSize.setText(itemsList.get(position).getProduct_size() + " " + itemsList.get(position).getProduct_unit_name());

        // Decrement works from the number currently shown rather than from the model, so it
        // continues from any pending edit; it stops at zero, and pressing at zero still stores "0"
        // as the new quantity.
        holder.reduceCount.setOnClickListener(view -> {
            int count = Integer.parseInt(holder.productCount.getText().toString());
            if (count > 0) {
                count--;
            }
            itemsList.get(position).setProduct_new_qty(String.valueOf(count));
            // A full refresh rebinds the row so the shown count is recomputed from the new
            // quantity.
            notifyDataSetChanged();
            ((ProductVariantsViewScreen) context).switchUpdateButtonVisibility();
        });
        // Works like decrement but with no upper bound: a shown 5 becomes a stored new quantity of
        // "6".
        holder.increaseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = Integer.parseInt(holder.productCount.getText().toString());
                count++;
                itemsList.get(position).setProduct_new_qty(String.valueOf(count));
                notifyDataSetChanged();
                ((ProductVariantsViewScreen) context).switchUpdateButtonVisibility();
            }
        });
        // Tapping either price opens the same edit dialog for this row's product.
        holder.productPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPrices(itemsList.get(position));
            }
        });
        holder.productMrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPrices(itemsList.get(position));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProductDetailsActivity(itemsList.get(position));
            }
        });
        holder.productCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductVariantsViewScreen) context).showPopUpMenu(itemsList.get(position));
            }
        });
        // Availability "0" highlights the No card in red and greys Yes; any other value, such as
        // "1", highlights Yes in green.
        if (itemsList.get(position).getNew_availability().equalsIgnoreCase("0")) {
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
        // Flips "1" to "0" and any other value to "1", then redraws so the colours above follow
        // the new state.
        holder.avCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsList.get(position).getNew_availability().equalsIgnoreCase("1"))
                    itemsList.get(position).setNew_availability("0");
                else
                    itemsList.get(position).setNew_availability("1");
                notifyDataSetChanged();
                ((ProductVariantsViewScreen) context).switchUpdateButtonVisibility();
            }
        });
        // Image, add-variant, delete and update taps are handed to the host screen with this row's
        // product; the adapter does nothing else with them.
        holder.productImage.setOnClickListener(view ->
                ((ProductVariantsViewScreen) context).onAttachClick(itemsList.get(position))
        );
        holder.addVariant.setOnClickListener(view ->
                ((ProductVariantsViewScreen) context).onAddVariantClick(itemsList.get(position))
        );
        holder.delete.setOnClickListener(view ->
                ((ProductVariantsViewScreen) context).onDeleteClick(itemsList.get(position))
        );
        holder.update.setOnClickListener(view ->
                ((ProductVariantsViewScreen) context).onUpdateClick(itemsList.get(position))
        );
    }

    /**
     * Counts comma-separated ids with StringTokenizer, which skips empty pieces: "12,15,20" gives
     * "3" and "12,,15" gives "2".
     */
    private String getVariantCount(String link_pro_id) {
        StringTokenizer st = new StringTokenizer(link_pro_id, ",");
        return String.valueOf(st.countTokens());
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Looks up each child view of a row once, at inflation, so binding reuses these references
     * instead of searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView productImage;
        private TextView productName, productSize,
                brandName, productMrp,
                productPrice;
        private ImageView reduceCount,
                increaseCount;
        private TextView productCount;
        private MaterialCardView yesCard, noCard;
        private TextView yesView, noView,
                viewVariants, addVariant, update;
        private View delete;
        private MaterialCardView avCard;

        public ViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.productImage);
            productName = itemView.findViewById(R.id.productName);
            productSize = itemView.findViewById(R.id.productSize);
            brandName = itemView.findViewById(R.id.brandName);
            productMrp = itemView.findViewById(R.id.productMrp);
            productPrice = itemView.findViewById(R.id.productPrice);
            increaseCount = itemView.findViewById(R.id.increaseCount);
            reduceCount = itemView.findViewById(R.id.reduceCount);
            productCount = itemView.findViewById(R.id.productCount);
            yesCard = itemView.findViewById(R.id.yesCard);
            noCard = itemView.findViewById(R.id.noCard);
            yesView = itemView.findViewById(R.id.yesView);
            noView = itemView.findViewById(R.id.noView);
            avCard = itemView.findViewById(R.id.avCard);
            update = itemView.findViewById(R.id.update);

            addVariant = itemView.findViewById(R.id.addVariant);
            viewVariants = itemView.findViewById(R.id.viewVariants);

            delete = itemView.findViewById(R.id.delete);
        }
    }

    // Opening a details screen is currently a no-op.
    private void startProductDetailsActivity(InventoryProduct inventoryProduct) {
    }

    /**
     * Opens a dialog that edits the MRP, selling price and purchase price of one product and, on
     * confirmation, writes them into the product and asks the host screen to save it.
     */
    private void setPrices(InventoryProduct inventoryProduct) {
        try {
            View view = View.inflate(context, R.layout.dialog_edit_amount_3, null);
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setView(view);
            final AlertDialog dialog = b.create();
            // A transparent window background lets the dialog layout's own background show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            final EditText mrpEditText = (EditText) view.findViewById(R.id.totalCost);
            final EditText amountEditText = (EditText) view.findViewById(R.id.totalCost2);
            final EditText amountPurchaseEditText = view.findViewById(R.id.totalCost3);
            // Mirror the MRP into the selling price while typing
            mrpEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change to the MRP, including the initial fill below, replaces the
                    // selling price text.
                    amountEditText.setText(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Order matters: the MRP is filled first and its watcher copies it into the selling
            // price, so the stored selling price is set afterwards to overwrite that copy.
            mrpEditText.setText(inventoryProduct.getProduct_mrp());
            amountEditText.setText(inventoryProduct.getSell_price());
            amountPurchaseEditText.setText(inventoryProduct.getPurchase_price());
            final View okButton = view.findViewById(R.id.ok);
            okButton.setOnClickListener(v -> {
                // MRP and selling price are required and checked in that order, with the first
                // empty one flagged and focused; the purchase price may be left empty.
                if (mrpEditText.getText().toString().isEmpty()) {
                    mrpEditText.setError("Please enter MRP!");
                    mrpEditText.requestFocus();
                } else if (amountEditText.getText().toString().isEmpty()) {
                    amountEditText.setError("Please enter selling price!");
                    amountEditText.requestFocus();
                } else {
                    // The model changes only after both checks pass; the list is redrawn before
                    // the host is asked to update the inventory with the edited product.
                    dialog.dismiss();
                    inventoryProduct.setProduct_mrp(mrpEditText.getText().toString());
                    inventoryProduct.setSell_price(amountEditText.getText().toString());
                    inventoryProduct.setPurchase_price(amountPurchaseEditText.getText().toString());
                    notifyDataSetChanged();
                    ((ProductVariantsViewScreen) context).updateInventory(inventoryProduct);
                }
            });
            final View cancelButton = view.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, so no dialog
            // appears.
            e.printStackTrace();
        }
    }
}
