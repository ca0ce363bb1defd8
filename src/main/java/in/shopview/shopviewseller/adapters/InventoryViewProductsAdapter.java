/*
 * Displays the seller's inventory products as editable cards, letting stock, availability and
 * prices be changed in place and showing how many variants each product links to. onBindViewHolder
 * reads the InventoryProduct at each position, fills the row and attaches handlers that write
 * edits back into those same model objects before notifyDataSetChanged redraws everything. Price
 * changes go through the dialog in setPrices; the rest of the actions, including opening variants,
 * are forwarded to the host screen, so the Context must be a ProductViewScreen. After each stock
 * or availability edit the host is told so it can toggle its update button.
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
import in.shopview.shopviewseller.activities.ProductViewScreen;
import in.shopview.shopviewseller.models.InventoryProduct;

import java.util.List;
import java.util.StringTokenizer;

public class InventoryViewProductsAdapter extends RecyclerView.Adapter<InventoryViewProductsAdapter.ViewHolder> {

    /**
     * Used to inflate layouts and, cast to ProductViewScreen, as the target of every forwarded
     * action.
     */
    private Context context;
    /**
     * Kept as the caller's own list, so changes made by the row handlers are visible to the host
     * without copying back.
     */
    private List<InventoryProduct> itemsList;
    /**
     * Inserted after the price labels; a selling price of "99" renders as "Selling Price: Rs.
     * 99".
     */
    private String currency;

    public InventoryViewProductsAdapter(Context context, List<InventoryProduct> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        currency = "Rs. ";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the card itself while the card
        // still takes its layout params from the list.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_products_inventory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The quantity shown is the stock on record unless a different pending value exists:
        // available "3" with new "3" or null shows 3, with new "4" shows 4.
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
        // A bitmap on the product is preferred to its image URI; an exception while setting it
        // falls back to the URI and is logged.
        try {
            if (itemsList.get(position).getBitmap() != null)
                holder.productImage.setImageBitmap(itemsList.get(position).getBitmap());
            else
                holder.productImage.setImageURI(itemsList.get(position).getProduct_image());
        } catch (Exception e) {
            holder.productImage.setImageURI(itemsList.get(position).getProduct_image());
            e.printStackTrace();
        }
        // Size and unit name are joined with one space, so "1" and "kg" read "1 kg".
        holder.productSize.setText(itemsList.get(position).getProduct_size() + " " + itemsList.get(position).getProduct_unit_name());

        // Reads the displayed number, not the model, so repeated taps build on earlier pending
        // edits; the value never goes below zero, and a tap at zero still records "0".
        holder.reduceCount.setOnClickListener(view -> {
            int count = Integer.parseInt(holder.productCount.getText().toString());
            if (count > 0) {
                count--;
            }
            itemsList.get(position).setProduct_new_qty(String.valueOf(count));
            // Redraws so the shown count is rebuilt from the pending quantity just stored.
            notifyDataSetChanged();
            ((ProductViewScreen) context).switchUpdateButtonVisibility();
        });
        // Like decrement without a ceiling: a shown 9 is stored as new quantity "10".
        holder.increaseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = Integer.parseInt(holder.productCount.getText().toString());
                count++;
                itemsList.get(position).setProduct_new_qty(String.valueOf(count));
                notifyDataSetChanged();
                ((ProductViewScreen) context).switchUpdateButtonVisibility();
            }
        });
        // Both the price and the MRP text open the same dialog for this row's product.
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
                ((ProductViewScreen) context).showPopUpMenu(itemsList.get(position));
            }
        });
        // Availability "0" marks the No card red with Yes greyed; every other value marks Yes
        // green.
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
        // Sets "0" when the value is "1" and "1" for anything else, then redraws so the card
        // colours match.
        holder.avCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsList.get(position).getNew_availability().equalsIgnoreCase("1"))
                    itemsList.get(position).setNew_availability("0");
                else
                    itemsList.get(position).setNew_availability("1");
                notifyDataSetChanged();
                ((ProductViewScreen) context).switchUpdateButtonVisibility();
            }
        });
        // Tapping the image hands this row's product to the host screen's attach handler.
        holder.productImage.setOnClickListener(view ->
                ((ProductViewScreen) context).onAttachClick(itemsList.get(position))
        );
        // An empty link list hides the variants label; otherwise it shows the token count, so
        // "12,15" reads "2 variants" and a lone "," reads "0 variants".
        if (itemsList.get(position).getLink_pro_id().isEmpty())
            holder.viewVariants.setVisibility(View.GONE);
        else {
            holder.viewVariants.setVisibility(View.VISIBLE);
            holder.viewVariants.setText(getVariantCount(itemsList.get(position).getLink_pro_id()) + " variants");
        }
        // The variants label, add-variant, delete and update taps all pass this row's product to
        // the matching host screen method.
        holder.viewVariants.setOnClickListener(view ->
                ((ProductViewScreen) context).onVariantsClick(itemsList.get(position))
        );
        holder.addVariant.setOnClickListener(view ->
                ((ProductViewScreen) context).onAddVariantClick(itemsList.get(position))
        );
        holder.delete.setOnClickListener(view ->
                ((ProductViewScreen) context).onDeleteClick(itemsList.get(position))
        );
        holder.update.setOnClickListener(view ->
                ((ProductViewScreen) context).onUpdateClick(itemsList.get(position))
        );
    }

    /**
     * StringTokenizer skips empty pieces between commas, so "7,8,9" counts 3 and "7,,8," counts 2.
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
     * Holds each row's child views, found once when the row is inflated and reused on every bind.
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
     * Shows a dialog for editing one product's MRP, selling price and purchase price and, once
     * confirmed, stores them on the product and asks the host screen to update the inventory.
     */
    private void setPrices(InventoryProduct inventoryProduct) {
        try {
            View view = View.inflate(context, R.layout.dialog_edit_amount_3, null);
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setView(view);
            final AlertDialog dialog = b.create();
            // A transparent window background lets the dialog layout draw its own background
            // instead of the default frame.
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
                    // Each MRP change, including the initial fill below, overwrites the selling
                    // price field.
                    amountEditText.setText(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // The MRP must be set before the selling price: its watcher copies the MRP into the
            // selling price field, and setting the stored selling price next replaces that copy.
            mrpEditText.setText(inventoryProduct.getProduct_mrp());
            amountEditText.setText(inventoryProduct.getSell_price());
            amountPurchaseEditText.setText(inventoryProduct.getPurchase_price());
            final View okButton = view.findViewById(R.id.ok);
            okButton.setOnClickListener(v -> {
                // The MRP is checked first, then the selling price; the first empty one gets an
                // error and focus and the dialog stays open, while an empty purchase price is
                // accepted.
                if (mrpEditText.getText().toString().isEmpty()) {
                    mrpEditText.setError("Please enter MRP!");
                    mrpEditText.requestFocus();
                } else if (amountEditText.getText().toString().isEmpty()) {
                    amountEditText.setError("Please enter selling price!");
                    amountEditText.requestFocus();
                } else {
                    // Values are written to the product only after validation, then the list is
                    // redrawn and the host is asked to update the inventory.
                    dialog.dismiss();
                    inventoryProduct.setProduct_mrp(mrpEditText.getText().toString());
                    inventoryProduct.setSell_price(amountEditText.getText().toString());
                    inventoryProduct.setPurchase_price(amountPurchaseEditText.getText().toString());
                    notifyDataSetChanged();
                    ((ProductViewScreen) context).updateInventory(inventoryProduct);
                }
            });
            final View cancelButton = view.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and no dialog is shown.
            e.printStackTrace();
        }
    }
}
