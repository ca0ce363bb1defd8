/*
 * Lists stores by name on a dashboard, one row per Store, showing only the store name.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Store;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

public class ShopDashboardAdapter extends RecyclerView.Adapter<ShopDashboardAdapter.ShopDashboardViewHolder>{
    private Activity activity;
    private Context context;
    private ArrayList<Store> stores;

    public ShopDashboardAdapter(Activity activity, Context context, ArrayList<Store> stores) {
        this.activity = activity;
        this.context = context;
        this.stores = stores;
    }

    @NonNull
    @Override
    public ShopDashboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shops_dashboard_scroll_view,parent,false);
        return new ShopDashboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShopDashboardViewHolder holder, int position) {
        Store store = stores.get(position);
        // Only the name is bound, so nothing else from the store appears in the row.
        holder.shop_name.setText(store.getStore_name());
    }

    @Override
    public int getItemCount() {
        // Reads the list kept from the constructor, so changes to it show after a notify call.
        return stores.size();
    }


    public class ShopDashboardViewHolder extends RecyclerView.ViewHolder {
        private BoldTextView shop_name;
        public ShopDashboardViewHolder(@NonNull View itemView) {
            super(itemView);

            shop_name = (BoldTextView)itemView.findViewById(R.id.shop_name);

        }

    }
}
