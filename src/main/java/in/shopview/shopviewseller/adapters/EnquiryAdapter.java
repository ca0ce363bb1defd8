/*
 * Binds Enquiry objects into enquiry_view_new rows and gives each row two actions. A tap on the
 * row opens EnquiryDetailsActivity. The chat control opens StoreChatActivity with that enquiry's
 * customer and store. Status colour and entry animation follow the same rules as the complaints
 * lists, using lastPosition carried across binds. removeItem and addItem change the list passed to
 * the constructor in place, then tell RecyclerView which rows shifted.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.EnquiryDetailsActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.StoreChatActivity;
import in.shopview.shopviewseller.models.Enquiry;

import java.util.ArrayList;

public class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.EnquiryViewHolder> {

    private ArrayList<Enquiry> enquiries;
    private Activity activity;
    private Context context;

    /**
     * Last position bound; -1 at the start, so position 0 counts as a forward bind.
     */
    private int lastPosition = -1;

    public class EnquiryViewHolder extends RecyclerView.ViewHolder {

        private TextView customerName, enquiryNumber, dateUpdated, enquiryTitle, status, chatCustomer;

        public EnquiryViewHolder(@NonNull View itemView) {
            super(itemView);

            customerName = itemView.findViewById(R.id.customerName);
            enquiryNumber = itemView.findViewById(R.id.enquiryNumber);
            dateUpdated = itemView.findViewById(R.id.dateUpdated);
            enquiryTitle = itemView.findViewById(R.id.enquiryTitle);
            status = itemView.findViewById(R.id.status);
            chatCustomer = itemView.findViewById(R.id.chatCustomer);
        }
    }

    public EnquiryAdapter(Activity activity, Context context, ArrayList<Enquiry> enquiries) {

        this.activity = activity;
        this.context = context;
        this.enquiries = enquiries;
    }

    @Override
    public @NonNull
    EnquiryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_view_new, parent, false);
        return new EnquiryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnquiryViewHolder holder, int position) {

        final Enquiry enquiry = enquiries.get(position);

        holder.enquiryNumber.setText("Reference#: "+enquiry.getEnquiry_num());
        holder.status.setText(enquiry.getEnquiry_status());
        holder.enquiryTitle.setText(enquiry.getEnquiry_title());
        holder.dateUpdated.setText("Last Updated: "+enquiry.getDate_modify());
        holder.customerName.setText(enquiry.getCustomer_name());

        // Case is ignored, so "OPEN" and "open" both take the first colour. Any other status takes
        // the second, and a null status would throw.
        if (enquiry.getEnquiry_status().equalsIgnoreCase("Open")) {

            holder.status.setTextColor(Color.parseColor("#81c784"));

        } else {

            holder.status.setTextColor(Color.parseColor("#FF3D00"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Four extras go to the details screen: id, title, customer name and store id,
                // each under its own key that the receiving activity must use.
                Intent intent = new Intent(context, EnquiryDetailsActivity.class);
                intent.putExtra("enquiry_id", enquiry.getEnquiry_id());
                intent.putExtra("enquiry_title", enquiry.getEnquiry_title());
                intent.putExtra("customer_name", enquiry.getCustomer_name());
                intent.putExtra("store_id", enquiry.getStore_id());
                context.startActivity(intent);
            }
        });

        holder.chatCustomer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Unlike ChatListAdapter, the store id here comes from each enquiry rather than
                // from the adapter, so different rows may open chats for different stores.
                Intent intent = new Intent(context, StoreChatActivity.class);
                intent.putExtra("customer_id", enquiry.getCustomer_id());
                intent.putExtra("store_id", enquiry.getStore_id());
                context.startActivity(intent);
            }
        });

        //for animation
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // Rows bound at higher positions than the last rise from the bottom; lower ones drop from
        // the top, which tracks scroll direction.
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {

        return enquiries.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull EnquiryViewHolder holder) {

        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Rows from position onward are marked changed after the removal so they rebind at their new
     * positions. For example, removing index 0 of 3 notifies a removal at 0 and a change starting
     * at 0.
     */
    public void removeItem(int position) {

        enquiries.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, enquiries.size());
    }

    /**
     * Inserts into the shared list, announces the new row, then rebinds the rows from that
     * position on.
     */
    public void addItem(int position, Enquiry model) {

        enquiries.add(position, model);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, enquiries.size());
    }
}
