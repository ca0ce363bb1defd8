/*
 * Shows business types as rows with an icon and a name, both tinted with the type's own color. The
 * selected row is the one whose position equals the static AddStoreTypeActivity.oldPosition, and
 * it is drawn inverted: its background takes the type's color and its icon and text turn white.
 * When no row is selected, rows with id "20" or "21" get their own light backgrounds and all other
 * rows get white. A tap stores the position in that static field, redraws every row and then calls
 * onCategoryClick on the hosting activity, so the context must be an AddStoreTypeActivity.
 */
package in.shopview.shopviewseller.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.BusinessType;
import in.shopview.shopviewseller.store_registration.AddStoreTypeActivity;

import java.util.ArrayList;

public class BusinessTypeAdapter extends RecyclerView.Adapter<BusinessTypeAdapter.ViewHolder> {

    /**
     * Used to inflate rows and resolve color resource ids, and cast to AddStoreTypeActivity when a
     * row is tapped.
     */
    private Context mContext;
    /**
     * Read by adapter position on every bind, so it must not change without a matching notify
     * call.
     */
    private ArrayList<BusinessType> businessTypes;
    private int lastPosition = -1;

    public BusinessTypeAdapter(Context mContext, ArrayList<BusinessType> businessTypes) {
        this.mContext = mContext;
        this.businessTypes = businessTypes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_business_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The model's image and color are resource ids that are resolved here. The branches below
        // set the filter and text color again in every case, and they also set the background,
        // which a recycled row would otherwise keep from the item it showed before.
        holder.imgAdapterCategory.setImageResource(businessTypes.get(position).getCategoryImage());
        holder.txtAdapterCategory.setText(businessTypes.get(position).getCategoryName());
        holder.imgAdapterCategory.setColorFilter(ContextCompat.getColor(mContext, businessTypes.get(position).getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);
        holder.txtAdapterCategory.setTextColor(ContextCompat.getColor(mContext, businessTypes.get(position).getCategoryColor()));

        // A negative oldPosition means nothing is selected yet, so only the id rules apply. For
        // example, oldPosition starts at -1; after row 3 is tapped it is 3, row 3 is inverted and
        // every other row falls through to the id rules.
        if (AddStoreTypeActivity.oldPosition >= 0) {
            if (AddStoreTypeActivity.oldPosition == position) {
                holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()));
                holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(R.color.colorAppWhite), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(R.color.colorAppWhite));
            } else {
                // Ids are compared as strings, ignoring case; any id other than "20" or "21" gets
                // a white background.
                if (businessTypes.get(position).getId().equalsIgnoreCase("20")) {
                    holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryThin));
                    holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);
                    holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()));
                } else if (businessTypes.get(position).getId().equalsIgnoreCase("21")) {
                    holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccentThin));
                    holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);
                    holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()));
                } else {
                    holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorAppWhite));
                    holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);
                    holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()));
                }
            }
        } else {
            // These are the same id rules as the unselected branch above, used while no row is
            // selected.
            if (businessTypes.get(position).getId().equalsIgnoreCase("20")) {
                holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryThin));
                holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()));
            } else if (businessTypes.get(position).getId().equalsIgnoreCase("21")) {
                holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccentThin));
                holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()));
            } else {
                holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorAppWhite));
                holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(businessTypes.get(position).getCategoryColor()));
            }
        }

        // The position in this listener is the one captured when the row was bound. Because every
        // tap triggers a full rebind, every listener is set again with the row's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is kept in a static field of the activity rather than in this
                // adapter, so the activity and any adapter instance that reads the field agree on
                // which row is highlighted.
                AddStoreTypeActivity.oldPosition = position;
                // A full rebind is needed because the row that was highlighted before must also be
                // redrawn without the highlight, and its position is not kept anywhere else.
                notifyDataSetChanged();
                ((AddStoreTypeActivity) mContext).onCategoryClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return businessTypes.size();
    }

    /**
     * Looks up the row's three views once when the row is inflated, so binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutCardCategory;
        private ImageView imgAdapterCategory;
        private TextView txtAdapterCategory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutCardCategory = itemView.findViewById(R.id.layout_card_category);
            imgAdapterCategory = itemView.findViewById(R.id.img_adapter_category);
            txtAdapterCategory = itemView.findViewById(R.id.txt_adapter_category);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on a row as it leaves the window, so a recycled view
        // does not carry the animation to another item.
        holder.itemView.clearAnimation();
    }
}
