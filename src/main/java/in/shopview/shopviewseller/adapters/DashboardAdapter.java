/*
 * Renders dashboard tiles from JSON objects, each giving a label under "name" and an optional
 * badge number under "count". The label picks the tile's icon through getItemImage and is passed
 * to HomeFragment.callOnClick when the card is tapped. The same string therefore drives the text,
 * the icon and the fragment's handling. Binding errors are caught and printed, leaving that tile
 * partly filled rather than stopping the list.
 */
package in.shopview.shopviewseller.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.HomeFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    private ArrayList<JSONObject> items;
    private HomeFragment homeFragment;
    private Context mContext;

    public DashboardAdapter(Context context, ArrayList<JSONObject> items, HomeFragment homeFragment) {

        this.mContext = context;
        this.items = items;
        this.homeFragment = homeFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.dashboard_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        // Any exception thrown while binding is caught below and only printed, so one bad object
        // does not stop the other tiles from binding.
        try {

            final JSONObject object = items.get(position);

            viewHolder.name.setText(object.optString("name"));
            viewHolder.icon.setImageResource(getItemImage(object.optString("name")));

            // The lambda captures this object, so a tap passes the label of the tile bound at this
            // moment.
            viewHolder.cardView.setOnClickListener(v -> homeFragment.callOnClick(object.optString("name")));

            // optString yields an empty string when "count" is missing, which hides the badge. A
            // count of "0" also hides it. Any other value, such as "3", shows the badge with that
            // text.
            if (object.optString("count").isEmpty()) {

                viewHolder.hint.setVisibility(View.GONE);

            } else {

                if (!object.optString("count").equalsIgnoreCase("0")) {

                    viewHolder.hint.setVisibility(View.VISIBLE);
                    viewHolder.count.setText(object.optString("count"));

                } else {

                    viewHolder.hint.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {

        super.onViewDetachedFromWindow(holder);
        // Clears any animation left on the tile when it leaves the window, so a recycled tile
        // starts from rest.
        holder.itemView.clearAnimation();
    }

    /**
     * Maps a tile label to its drawable by exact, case-sensitive match. "Orders" would therefore
     * not match "ORDERS" and gets the default icon, as does any label not listed, an empty one
     * included.
     */
    @SuppressLint("NonConstantResourceId")
    private int getItemImage(String name) {

        switch (name) {

            case "QUICK CATALOG":

                return R.drawable.ic_guide;

            case "ORDERS":

                return R.drawable.ic_orders;

            case "INVENTORY":

                return R.drawable.ic_storage;

            case "STORE META TAGS":

                return R.drawable.ic_search;

            case "SHOPOS":

                return R.drawable.ic_pos;

            case "CHATS":

                return R.drawable.ic_speech_bubble;

            case "MORE":

                return R.drawable.ic_more;

            case "OFFERS":

                return R.drawable.ic_offer;

            case "MASTERS":

                return R.drawable.ic_shopping_bag;

            case "DELIVERIES":

                return R.drawable.ic_shipping;

            case "PREFERENCES":

                return R.drawable.ic_settings;

            case "LOYALTY":

                return R.drawable.ic_loyalty;

            case "REVIEWS":

                return R.drawable.ic_customer_satisfaction;

            case "ADD PRODUCT":

                return R.drawable.ic_add;

            case "COMPLAINTS":

                return R.drawable.ic_complaint;

            case "CUSTOMERS":

                return R.drawable.ic_support;

            case "ENQUIRIES":

                return R.drawable.ic_enquiry;

            case "ABOUT US":

                return R.drawable.ic_information;

            case "QUICK CART":

                return R.drawable.ic_launcher_cart;

            case "EXPRESS ORDERS":

                return R.drawable.ic_exchange;

            case "TIME SLOTS":

                return R.drawable.ic_chronometer;

            default:

                return R.drawable.ic_dashboard_black_24dp;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name, count;
        private ImageView icon;
        /**
         * hint is the view whose visibility shows or hides the badge, while count holds the badge
         * text; cardView is the view that takes the tap.
         */
        private View cardView, hint;

        public ViewHolder(View itemView) {

            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            hint = itemView.findViewById(R.id.hint);
            count = itemView.findViewById(R.id.count);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
