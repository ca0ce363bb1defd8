/*
 * Shows editable inventory rows with a quantity stepper, an availability toggle, a price-editing
 * dialog, and buttons that pass the product to InventoryFragment for image attach, variants,
 * delete and update. Quantity and availability changes are staged on the InventoryProduct inside
 * the shared list. After each change every row is rebound and the fragment is asked to switch its
 * update button. Price edits go to the fragment at once through updateInventory. Category names
 * come from a JSON array kept in shared preferences under "categoryList", matched against the
 * product's comma-separated main category ids.
 */
package in.shopview.shopviewseller.adapters;

import android.annotation.SuppressLint;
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
import in.shopview.shopviewseller.fragments.InventoryFragment;
import in.shopview.shopviewseller.models.InventoryProduct;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryProductsAdapter extends RecyclerView.Adapter<InventoryProductsAdapter.ViewHolder> {

    private Context context;
    private List<InventoryProduct> itemsList;
    /**
     * Set to "Rs. " by the constructor. The labels add another space, so an MRP of 40 reads "MRP:
     * Rs.  40".
     */
    private String currency;
    private InventoryFragment inventoryFragment;

    public InventoryProductsAdapter(Context context, List<InventoryProduct> itemses, InventoryFragment inventoryFragment) {
        this.context = context;
        this.itemsList = itemses;
        this.currency = "Rs. ";
        this.inventoryFragment = inventoryFragment;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_products_inventory, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Shows the staged new quantity only when it is set and differs from the available
        // quantity; otherwise it shows the available quantity. Example: available "5" and new "7"
        // show 7; new "5" or null shows 5.
        if (itemsList.get(position).getProduct_new_qty() == null) {
            holder.productCount.setText(itemsList.get(position).getProduct_available_qty());
        } else if (itemsList.get(position).getProduct_new_qty().equalsIgnoreCase(itemsList.get(position).getProduct_available_qty())) {
            holder.productCount.setText(itemsList.get(position).getProduct_available_qty());
        } else {
            holder.productCount.setText(itemsList.get(position).getProduct_new_qty());
        }
        holder.productName.setText(itemsList.get(position).getProduct_name());
        holder.brandName.setText(itemsList.get(position).getProduct_brand());
        holder.productMrp.setText("MRP: " + currency + " " + itemsList.get(position).getProduct_mrp());
        holder.productPrice.setText("Selling Price: " + currency + " " + itemsList.get(position).getSell_price());
        // A bitmap held on the product takes priority over the image URI. If setting it throws,
        // the URI is loaded instead.
        try {
            if (itemsList.get(position).getBitmap() != null) {
                holder.productImage.setImageBitmap(itemsList.get(position).getBitmap());
            } else {
                holder.productImage.setImageURI(itemsList.get(position).getProduct_image());
            }
        } catch (Exception e) {
            holder.productImage.setImageURI(itemsList.get(position).getProduct_image());
            e.printStackTrace();
        }
        holder.productSize.setText(itemsList.get(position).getProduct_size() + " " + itemsList.get(position).getProduct_unit_name());

        // The stepper reads the number on screen rather than the model, so it starts from the
        // staged quantity when one exists. The count stops at 0, so "0" stays "0". Text that is
        // not an integer throws NumberFormatException.
        holder.reduceCount.setOnClickListener(view -> {
            int count = Integer.parseInt(holder.productCount.getText().toString());
            if (count > 0) {
                count = count - 1;
            }
            itemsList.get(position).setProduct_new_qty(String.valueOf(count));
            notifyDataSetChanged();
            inventoryFragment.switchUpdateButtonVisibility();
        });

        // There is no upper bound: "3" becomes "4" and is stored as the staged quantity.
        holder.increaseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = Integer.parseInt(holder.productCount.getText().toString());
                count = count + 1;
                itemsList.get(position).setProduct_new_qty(String.valueOf(count));
                notifyDataSetChanged();
                inventoryFragment.switchUpdateButtonVisibility();
            }
        });

        // Tapping either price label opens the same dialog for this product.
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

        // Tapping the quantity hands the product to the fragment's pop-up menu.
        holder.productCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inventoryFragment.showPopUpMenu(itemsList.get(position));
            }
        });

        // Same rule as the toggle colours elsewhere: only "0" makes the "no" side active. Both
        // cards are painted in each branch because holders are recycled.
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

        // Every bind captures position. Each change calls notifyDataSetChanged, which rebinds all
        // rows, so the captured positions stay current.
        holder.avCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsList.get(position).getNew_availability().equalsIgnoreCase("1")) {
                    itemsList.get(position).setNew_availability("0");
                } else {
                    itemsList.get(position).setNew_availability("1");
                }
                notifyDataSetChanged();
                inventoryFragment.switchUpdateButtonVisibility();
            }
        });

        // Tapping the image starts the fragment's attach flow for this product.
        holder.productImage.setOnClickListener(view -> inventoryFragment.onAttachClick(itemsList.get(position)));

        holder.addVariant.setOnClickListener(view -> {
            inventoryFragment.onAddVariantClick(itemsList.get(position), getCategoryName(itemsList.get(position)));
        });

        // link_pro_id holds the linked product ids separated by commas. An empty value hides the
        // variants link; a null value would throw here.
        if (itemsList.get(position).getLink_pro_id().isEmpty()) {
            holder.viewVariants.setVisibility(View.GONE);
        } else {
            holder.viewVariants.setVisibility(View.VISIBLE);
            // For example, "12,15,18" shows "3 variants".
            holder.viewVariants.setText(getVariantCount(itemsList.get(position).getLink_pro_id()) + " variants");
        }

        holder.viewVariants.setOnClickListener(view -> {
            inventoryFragment.onVariantsClick(itemsList.get(position), getCategoryName(itemsList.get(position)));
        });

        holder.delete.setOnClickListener(view -> inventoryFragment.onDeleteClick(itemsList.get(position)));

        holder.update.setOnClickListener(view -> {
            inventoryFragment.onUpdateClick(itemsList.get(position), getCategoryName(itemsList.get(position)));
        });
    }

    /**
     * StringTokenizer skips empty tokens, so "12,,15," counts 2.
     */
    private String getVariantCount(String link_pro_id) {
        return String.valueOf(new StringTokenizer(link_pro_id, ",").countTokens());
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Caches each row's child views once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView productImage;
        private TextView productName, productSize, brandName, productMrp, productPrice;
        private ImageView reduceCount, increaseCount;
        private TextView productCount;
        private MaterialCardView yesCard, noCard, avCard;
        private TextView yesView, noView, update, addVariant, viewVariants;
        private View delete;


        public ViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.productImage);
            productName = itemView.findViewById(R.id.productName);
            productSize = itemView.findViewById(R.id.productSize);
            brandName = itemView.findViewById(R.id.brandName);
            productMrp = itemView.findViewById(R.id.productMrp);
            productPrice = itemView.findViewById(R.id.productPrice);
            reduceCount = itemView.findViewById(R.id.reduceCount);
            productCount = itemView.findViewById(R.id.productCount);
            increaseCount = itemView.findViewById(R.id.increaseCount);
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

    /**
     * Builds a new dialog on every call. The product is changed only when OK is pressed and both
     * MRP and selling price are non-empty; purchase price may be left blank. Exceptions raised
     * while building the dialog are printed and otherwise ignored.
     */
    private void setPrices(InventoryProduct inventoryProduct) {
        try {
            View view = View.inflate(context, R.layout.dialog_edit_amount_3, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            // Makes the window background transparent, so only the inflated layout's own
            // background is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            final EditText mrp = view.findViewById(R.id.totalCost);
            final EditText price = view.findViewById(R.id.totalCost2);
            final EditText pprice = view.findViewById(R.id.totalCost3);
            // Selling price follows the MRP as it is typed
            mrp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    price.setText(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // The watcher is attached before pre-filling, so setting the MRP first copies it into
            // the selling price. The next line then overwrites that with the stored selling price,
            // so these two lines must keep this order.
            mrp.setText(inventoryProduct.getProduct_mrp());
            price.setText(inventoryProduct.getSell_price());
            pprice.setText(inventoryProduct.getPurchase_price());
            // Validation checks MRP before selling price and focuses the first empty field with an
            // error message.
            view.findViewById(R.id.ok).setOnClickListener(view1 -> {
                if (mrp.getText().toString().isEmpty()) {
                    mrp.setError("Please enter MRP!");
                    mrp.requestFocus();
                } else if (price.getText().toString().isEmpty()) {
                    price.setError("Please enter selling price!");
                    price.requestFocus();
                } else {
                    // The product in the list is updated and the rows redrawn before the fragment
                    // is asked to save that same object.
                    dialog.dismiss();
                    inventoryProduct.setProduct_mrp(mrp.getText().toString());
                    inventoryProduct.setSell_price(price.getText().toString());
                    inventoryProduct.setPurchase_price(pprice.getText().toString());
                    notifyDataSetChanged();
                    inventoryFragment.updateInventory(inventoryProduct);
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startProductDetailsActivity(InventoryProduct product) {

    }

    /**
     * Splits main_category on commas into ids. Returns the name of the first entry in the stored
     * JSON array whose id is among them, so the array order decides when several ids match.
     * Returns "" when nothing matches or the stored text cannot be parsed.
     */
    private String getCategoryName(InventoryProduct product) {
        List<String> strings = new ArrayList<>();
        StringTokenizer stringTokenizer = new StringTokenizer(product.getMain_category(), ",");
        while (stringTokenizer.hasMoreTokens()) {
            strings.add(stringTokenizer.nextToken());
        }
        try {
            JSONArray jsonArray = new JSONArray(GlobalMethods.getFromSharedPreferences(context, "categoryList"));
            GlobalMethods.saveValueInSharedPreferences(context, "categoryList", jsonArray.toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                String category = object.optString("name");
                String category_id = object.optString("id");
                // The ids are compared as exact strings, because StringTokenizer does not trim
                // tokens; " 9" does not match "9".
                if (strings.contains(category_id)) {
                    return category;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";


    }
}
