/*
 * Binds a list of cart products to swipeable RecyclerView rows that show name, image, brand, size
 * with unit, price and quantity, with plus, minus and delete controls. Plus and minus go through
 * updateCart, which rewrites the product's quantity string in place. Delete plays a slide-out
 * animation and then calls remove to drop the row. Both paths call the optional listener's
 * onTotalUpdate so the host can recompute the total, and both redraw the full list with
 * notifyDataSetChanged. The adapter works directly on the list it was given, so every change also
 * shows in the caller's list.
 */
package in.shopview.shopviewseller.smartcart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.smartcart.models.CartProduct;

import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> {
    Context context;
    SetOnItemClickListner setOnItemClickListner;
    /**
     * The constructor replaces this with the caller's list. The adapter keeps that reference
     * rather than a copy, so every quantity edit and removal lands in the caller's list.
     */
    List<CartProduct> itemsList = new ArrayList<>();
    String currency;

    public CartItemAdapter(Context context, List<CartProduct> itemses) {
        this.context = context;
        itemsList = itemses;
        // Prefix for every price label, so a price of 120 shows as "Rs. 120".
        currency = "Rs.";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txtName.setText(itemsList.get(position).getProduct_name());

        // Glide loads the image asynchronously into the row's ImageView and shows the grey
        // placeholder until it arrives.
        Glide.with(context).load(itemsList.get(position).getProduct_image_url())
                .placeholder(R.drawable.no_image_grey).into(holder.imgProduct);

        holder.txtCategory.setText(itemsList.get(position).getProduct_brand());
        // Size and unit are joined by a space, so 500 and "g" show as "500 g".
        holder.txtCounter.setText(itemsList.get(position).getProduct_size() + " " + itemsList.get(position).getProduct_unit_name());
        holder.txtPrice.setText(currency + " " + itemsList.get(position).getProduct_price());
        // Prefixing an empty string turns the quantity into text. The minus handler reads this
        // label back to decide whether the quantity is at 1.
        holder.txtQty.setText("" + itemsList.get(position).getProduct_qty());

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // at quantity 1, reveal the delete action instead of going to 0
                if (holder.txtQty.getText().toString().equalsIgnoreCase("1")) {
                    holder.swipeLayout.open();
                } else {
                    updateCart(itemsList.get(position), -1, position);
                    // Quantity changes redraw the whole list so the label shows the new value;
                    // updateCart reports the total change.
                    notifyDataSetChanged();
                }
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound, and each tap adds one to the stored quantity, so "1"
                // becomes "2".
                updateCart(itemsList.get(position), +1, position);
                notifyDataSetChanged();
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CartProduct item = itemsList.get(position);
                // The slide-out plays on the content view only. The row stays in the list until
                // onAnimationEnd fires.
                Animation animation = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.anim_cart_right_to_left);
                holder.viewContent.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item is found again, as rows above it may have gone while the
                        // animation played.
                        remove(itemsList.indexOf(item));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Optional. Without a listener, quantity changes and removals still happen, but nothing is
     * told that the total changed.
     */
    public void SetOnItemClick(SetOnItemClickListner setOnItemClickListner) {
        this.setOnItemClickListner = setOnItemClickListner;
    }

    /**
     * Takes the row out of the backing list, redraws every row, then tells the listener so its
     * total reflects the removal.
     */
    public void remove(int position) {
        CartProduct item = itemsList.get(position);
        if (itemsList.contains(item)) {
            itemsList.remove(position);
            notifyDataSetChanged();
            if (setOnItemClickListner != null) {
                setOnItemClickListner.onTotalUpdate();
            }
        }
    }



    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * btnDelete is the area revealed by swiping, or by the minus button opening the swipe
         * layout at quantity 1.
         */
        View viewContent,btnDelete, minus, plus;
        TextView txtName, txtCategory, txtCounter, txtQty, txtPrice;
        ImageView imgProduct;
        SwipeLayout swipeLayout;

        /**
         * Looks up each view once per inflated row, so binding does not repeat findViewById.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            viewContent = itemView.findViewById(R.id.view_cart_a_content);
            btnDelete = itemView.findViewById(R.id.layout_cart_a_swipe_content);
            swipeLayout = itemView.findViewById(R.id.swipelayout_car_a_main);
            minus = itemView.findViewById(R.id.view_cart_a_minus);
            plus = itemView.findViewById(R.id.view_cart_a_plus);
            imgProduct = itemView.findViewById(R.id.img_cart_a_image);
            txtName = itemView.findViewById(R.id.txt_cart_a_name);
            txtCategory = itemView.findViewById(R.id.txt_cart_a_category);
            txtCounter = itemView.findViewById(R.id.txt_cart_a_counter);
            txtPrice = itemView.findViewById(R.id.txt_cart_a_price);
            txtQty = itemView.findViewById(R.id.txt_cart_a_qty);

        }
    }

    /**
     * Adds count to the quantity string and tells the listener the total changed. A quantity that
     * is not an integer makes parseInt throw; the exception is swallowed and the product is left
     * unchanged. Example: "3" with count -1 becomes "2".
     */
    private void updateCart(CartProduct cartProduct, int count, int position) {

        try {
            int mainQty = Integer.parseInt(cartProduct.getProduct_qty());
            int updatedQty = count + mainQty;
            cartProduct.setProduct_qty(String.valueOf(updatedQty));
            // This runs only after the new quantity is stored, so the listener already sees the
            // updated value when it recomputes.
            if (setOnItemClickListner != null) {
                setOnItemClickListner.onTotalUpdate();
            }

        } catch (Exception e) {
        }
    }


    /**
     * Called after a quantity changes or a row is removed, so the host can recompute the cart total.
     */
    public interface SetOnItemClickListner {
        public void onTotalUpdate();
    }

}
