/*
 * Lists subcategories so the seller can reorder them and switch their visibility. The up arrow on
 * a row swaps it with the row above, through removeItem and addItem on the shared list, then
 * scrolls to its new place. Tapping a card flips the model's display status between "Yes" and "No"
 * and rebinds every row, so the card colour follows the status.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.SubCategory;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<SubCategory> subCategories;
    /**
     * Used only to scroll to a row after it moves up.
     */
    private RecyclerView recyclerView;


    public SubCategoryAdapter(Activity activity, Context context, ArrayList<SubCategory> subCategories, RecyclerView recyclerView) {
        this.activity = activity;
        this.context = context;
        this.subCategories = subCategories;
        this.recyclerView = recyclerView;
    }


    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_view, parent, false);
        return new SubCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubCategoryViewHolder holder, final int position) {
        final SubCategory subCategory = subCategories.get(position);
        holder.subcategory_name.setText(subCategory.getSub_category_name());
        holder.move_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live layout position is read at click time because the bound position goes
                // stale once rows move. The top row, at 0, cannot move up.
                if (holder.getLayoutPosition() > 0) {
                    moveUp(holder.getLayoutPosition());
                }
            }
        });
        // Hidden categories (display status "No", in any case) get one card colour; all others get
        // another.
        if (subCategory.getDisplay_status().equalsIgnoreCase("No")) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#A6A6A6"));
        } else {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#006957"));
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between "No" and "Yes"; any value other than "No" becomes "No". The
                // change is made on the model inside the shared list, and notifyDataSetChanged
                // rebinds every row so the card colour follows.
                if (subCategory.getDisplay_status().equalsIgnoreCase("No")) {
                    subCategory.setDisplay_status("Yes");
                } else {
                    subCategory.setDisplay_status("No");
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }

    /**
     * Moves a row one step up, for example from 3 to 2: it is removed, reinserted at 2, and the
     * list scrolls until 2 is visible. position must be at least 1.
     */
    private void moveUp(int position) {
        addItem(position - 1, removeItem(position));
        recyclerView.smoothScrollToPosition(position - 1);
    }

    public SubCategory removeItem(int position) {
        final SubCategory model = subCategories.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, SubCategory model) {
        subCategories.add(position, model);
        notifyItemInserted(position);
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private BoldTextView subcategory_name;
        private CardView cardView;
        private ImageView move_up;


        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            subcategory_name = (BoldTextView) itemView.findViewById(R.id.subcategory_name);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            move_up = (ImageView) itemView.findViewById(R.id.move_up);

        }
    }
}
