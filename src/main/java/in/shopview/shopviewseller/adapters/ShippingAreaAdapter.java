/*
 * Lists delivery areas as coloured cards, where the colour shows whether the area is selected.
 * Tapping a card flips the area's display status between "Yes" and "No" and adds it to or removes
 * it from the shared GlobalData.selectedAreas list. The list is then rebound so the colours match.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

public class ShippingAreaAdapter extends RecyclerView.Adapter<ShippingAreaAdapter.ShippingAreaViewHolder>{
    private Activity activity;
    private Context context;
    private ArrayList<Area> areas;

    public ShippingAreaAdapter(Activity activity, Context context, ArrayList<Area> areas) {
        this.activity = activity;
        this.context = context;
        this.areas = areas;
    }

    @NonNull
    @Override
    public ShippingAreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_area_view,parent,false);
        return new ShippingAreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShippingAreaViewHolder holder, int position) {

        Area area = areas.get(position);
        // "Yes" in any case gives the green card, and every other value, "No" included, gives the
        // grey one.
        if(area.getDisplay_status().equalsIgnoreCase("Yes")){
            holder.cardView.setCardBackgroundColor(Color.parseColor("#006957"));
        }
        else{
            holder.cardView.setCardBackgroundColor(Color.parseColor("#A6A6A6"));
        }
        holder.area_name.setText(area.getArea_name());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "No", in any case, turns into "Yes", and every other value turns into "No".
                // The contains checks keep selectedAreas free of duplicates and use the list's
                // equals-based lookup on Area.
                if(area.getDisplay_status().equalsIgnoreCase("No")){
                    area.setDisplay_status("Yes");
                    if(!GlobalData.selectedAreas.contains(area)){
                        GlobalData.selectedAreas.add(area);
                    }
                }
                else{
                    area.setDisplay_status("No");
                    if(GlobalData.selectedAreas.contains(area)){
                        GlobalData.selectedAreas.remove(area);
                    }
                }
                // The whole list is rebound although one area changed, which redraws this card in
                // its new colour.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }


    public class ShippingAreaViewHolder extends RecyclerView.ViewHolder {
        private BoldTextView  area_name;
        private CardView cardView;
        public ShippingAreaViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = (CardView)itemView.findViewById(R.id.cardView);
            area_name = (BoldTextView)itemView.findViewById(R.id.area_name);

        }

    }
}
