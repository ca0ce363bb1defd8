/*
 * Lists categories. Each row has a checkbox tied to the category's display status, a move-up
 * control and a nested grid of its subcategories shown through SubCategoryAdapter. Checking or
 * unchecking writes "Yes" or "No" back into the model. Moving a row up removes it and inserts it
 * one place higher in the same list. As a result, the list passed in holds the edited statuses and
 * order.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Category;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CardViewHolder> {

    /**
     * Passed on to each nested SubCategoryAdapter.
     */
    private Activity activity;
    private Context context;
    private ArrayList<Category> categories;
    /**
     * The outer list, scrolled to keep a moved row in view.
     */
    private RecyclerView recyclerView;

    public CategoryAdapter(Activity activity, Context context, ArrayList<Category> categories, RecyclerView recyclerView) {
        this.activity = activity;
        this.context = context;
        this.categories = categories;
        this.recyclerView = recyclerView;

    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_view, parent, false);
        return new CardViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.category_name.setText(category.getCategory_name());

        // Any display status other than "No", ignoring case, counts as checked. A null status
        // throws here. A recycled holder still carries the previous item's listener, so it is
        // removed before the checked state is set.
        holder.select.setOnCheckedChangeListener(null);
        if (category.getDisplay_status().equalsIgnoreCase("No")) {
            holder.select.setChecked(false);
        } else {
            holder.select.setChecked(true);
        }

        // Every bind builds a new layout manager and adapter. A horizontal grid with 2 spans lays
        // the subcategories out in two rows that scroll sideways.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));
        holder.recyclerView.setAdapter(new SubCategoryAdapter(activity, context, category.getSubCategories(), holder.recyclerView));

        // Set after setChecked above, so binding does not fire it.
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {

                    if (isChecked) {
                        category.setDisplay_status("Yes");
                    } else {
                        category.setDisplay_status("No");
                    }
                    // Redraws every row from its model after the status changes.
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        });

        holder.move_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current layout position is used rather than the position at bind time, so
                // moves made after binding are respected. A position of 0 or below has no row
                // above it to swap with.
                if (holder.getLayoutPosition() <= 0)
                    return;

                moveUp(holder.getLayoutPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * For example, with location 3, the item at 3 is removed and inserted at 2, which pushes the
     * former item at 2 down to 3, and the list then scrolls to 2.
     */
    private void moveUp(int location) {
        addItem(location - 1, removeItem(location));
        recyclerView.smoothScrollToPosition(location - 1);
    }

    /**
     * Returns the removed model so the caller can insert it again. A position outside the list
     * throws.
     */
    public Category removeItem(int position) {
        final Category model = categories.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The position may equal the list's size, which appends the model at the end.
     */
    public void addItem(int position, Category model) {
        categories.add(position, model);
        notifyItemInserted(position);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private CheckBox select;
        private BoldTextView category_name;
        private ImageView move_up;
        private RecyclerView recyclerView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.select);
            category_name = itemView.findViewById(R.id.category_name);
            move_up = itemView.findViewById(R.id.move_up);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }

}
