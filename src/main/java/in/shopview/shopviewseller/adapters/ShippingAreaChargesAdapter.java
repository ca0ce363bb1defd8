/*
 * Shows one editable shipping-charge field per area and writes whatever is typed straight back
 * into that Area object. Each holder keeps the watcher it last attached, so a rebind can detach it
 * before loading another area's value. Tapping anywhere on the row focuses the field and asks for
 * the soft keyboard.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.views.BoldEditText;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

public class ShippingAreaChargesAdapter extends RecyclerView.Adapter<ShippingAreaChargesAdapter.ShippingAreaViewHolder>{
    private Activity activity;
    private Context context;
    private ArrayList<Area> areas;

    public ShippingAreaChargesAdapter(Activity activity, Context context, ArrayList<Area> areas) {
        this.activity = activity;
        this.context = context;
        this.areas = areas;
    }

    @NonNull
    @Override
    public ShippingAreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_shipping_charges_view,parent,false);
        return new ShippingAreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ShippingAreaViewHolder holder, int position) {
        // Final so the watcher and click listener created below can capture this area.
        final Area area = areas.get(position);
        holder.area_name.setText(area.getArea_name());
        // A recycled field still carries the watcher of the area it showed before; it is removed
        // first so neither this setText nor later edits reach that area.
        holder.shipping_charges.removeTextChangedListener(holder.watcher);
        holder.shipping_charges.setText(area.getShipping_charges());
        holder.currency_symbol.setText(area.getCurrency_symbol());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the field even when the tap lands outside it, and the window is
                // then asked to show the keyboard.
                holder.shipping_charges.requestFocus();
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });
        // A new watcher is made for each bind so it writes to this area only. It is stored in the
        // holder so the next bind can remove it.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try{
                    // An emptied field stores "not_provided" instead of an empty string. For
                    // example, clearing "40" stores "4" and then "not_provided". Any non-empty
                    // text is stored as typed, with no numeric check.
                    if(!s.toString().isEmpty()){
                        area.setShipping_charges(s.toString());
                    }
                    else{
                        area.setShipping_charges("not_provided");
                    }

                }catch (Exception e){}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Attached only after the field is filled, so loading the stored charge does not write it
        // back.
        holder.shipping_charges.addTextChangedListener(holder.watcher);


    }

    @Override
    public int getItemCount() {
        return areas.size();
    }


    public class ShippingAreaViewHolder extends RecyclerView.ViewHolder {
        private BoldTextView  area_name, currency_symbol;
        private BoldEditText shipping_charges;
        private TextWatcher watcher;
        public ShippingAreaViewHolder(@NonNull View itemView) {
            super(itemView);

            area_name = (BoldTextView)itemView.findViewById(R.id.area_name);
            shipping_charges = (BoldEditText) itemView.findViewById(R.id.shipping_charges);
            currency_symbol = (BoldTextView) itemView.findViewById(R.id.currency_symbol);

        }

    }
}
