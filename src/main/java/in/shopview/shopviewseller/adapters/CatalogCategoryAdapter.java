/*
 * Lists catalog categories by name. Tapping a row passes the category's id to onCatClick on the
 * hosting CatalogCategoryListingActivity, and tapping its delete icon passes the id to
 * deleteClick, so the context must be that activity. The adapter never changes the list itself;
 * the caller has to change it and then notify the adapter before rows update.
 */
package in.shopview.shopviewseller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.CatalogCategoryListingActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.CatalogCategory;

import java.util.ArrayList;

public class CatalogCategoryAdapter extends RecyclerView.Adapter<CatalogCategoryAdapter.CatalogCategoryView> {

    private Context context;
    private ArrayList<CatalogCategory> catalogCategories;

    public CatalogCategoryAdapter(Context context, ArrayList<CatalogCategory> catalogCategories) {
        this.context = context;
        this.catalogCategories = catalogCategories;
    }

    @NonNull
    @Override
    public CatalogCategoryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_catatlog_category, parent, false);
        return new CatalogCategoryView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogCategoryView holder, int position) {
        // The listeners capture this category, so each row reports its own id as it was when
        // bound. Rebinding the row replaces both listeners.
        final CatalogCategory category = catalogCategories.get(position);
        holder.catName.setText(category.getCatName());
        holder.itemView.setOnClickListener(view -> {
            ((CatalogCategoryListingActivity)context).onCatClick(category.getCatId());
        });
        holder.delete.setOnClickListener(view -> {
            ((CatalogCategoryListingActivity)context).deleteClick(category.getCatId());
        });
    }

    @Override
    public int getItemCount() {
        return catalogCategories.size();
    }

    /**
     * Looks up the name text and the delete icon once for each inflated row.
     */
    public class CatalogCategoryView extends RecyclerView.ViewHolder {

        private TextView catName;
        private ImageView delete;

        public CatalogCategoryView(@NonNull View itemView) {
            super(itemView);
            catName = itemView.findViewById(R.id.catName);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
