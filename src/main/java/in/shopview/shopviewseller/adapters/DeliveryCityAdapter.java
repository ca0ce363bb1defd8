/*
 * Lists delivery cities, each row showing the city name above a nested two-column grid of its
 * areas drawn by ShippingAreaAdapter. The outer adapter only sets up that nested list; the areas
 * come from each DeliveryCity at bind time.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.DeliveryCity;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

public class DeliveryCityAdapter extends RecyclerView.Adapter<DeliveryCityAdapter.DeliveryCityView> {

    private ArrayList<DeliveryCity> deliveryCities;
    private Activity activity;
    private Context context;

    public class DeliveryCityView extends RecyclerView.ViewHolder {

        BoldTextView city_name;
        RecyclerView recyclerView;

        public DeliveryCityView(@NonNull View itemView) {
            super(itemView);

            city_name = itemView.findViewById(R.id.city_name);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }

    public DeliveryCityAdapter(Activity activity, Context context, ArrayList<DeliveryCity> deliveryCities) {

        this.activity = activity;
        this.context = context;
        this.deliveryCities = deliveryCities;
    }

    @NonNull
    @Override
    public DeliveryCityView onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.delivery_cities_view, viewGroup, false);
        return new DeliveryCityView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryCityView deliveryCityView, int position) {

        final DeliveryCity deliveryCity = deliveryCities.get(position);
        deliveryCityView.city_name.setText(deliveryCity.getCity_name());

        // A recycled row gets a fresh ShippingAreaAdapter, layout manager and animator on every
        // bind, so the nested grid shows the areas of the city now at this position rather than
        // those of an earlier one.
        deliveryCityView.recyclerView.setAdapter(new ShippingAreaAdapter(activity, context, deliveryCity.getAreas()));
        // A span count of 2 lays the areas out two per row; for example, five areas fill three
        // rows with one cell left empty.
        deliveryCityView.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        deliveryCityView.recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public int getItemCount() {

        return deliveryCities.size();
    }
}
