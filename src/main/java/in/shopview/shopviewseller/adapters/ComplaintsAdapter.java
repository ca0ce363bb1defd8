/*
 * Binds Complaints objects into complaints_view rows showing reference number, status,
 * last-modified date, subject and customer name. It colours the status and slides rows in by
 * scroll direction. Tapping a row opens ComplaintDetailsActivity with the complaint id and
 * subject. removeItem and addItem edit the list passed to the constructor in place and notify
 * RecyclerView of the change.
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

import in.shopview.shopviewseller.ComplaintDetailsActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Complaints;

import java.util.ArrayList;

public class ComplaintsAdapter extends RecyclerView.Adapter<ComplaintsAdapter.ComplaintViewHolder> {

    private ArrayList<Complaints> complaints;
    private Activity activity;
    private Context context;

    /**
     * Last bound position, -1 before any bind; each new position is compared with it to pick the
     * entry animation.
     */
    private int lastPosition = -1;

    public class ComplaintViewHolder extends RecyclerView.ViewHolder {

        private TextView customerName, complaintNumber, dateUpdated, complaintTitle, status, chatCustomer;

        public ComplaintViewHolder(@NonNull View itemView) {
            super(itemView);

            customerName = itemView.findViewById(R.id.customerName);
            complaintNumber = itemView.findViewById(R.id.complaintNumber);
            dateUpdated = itemView.findViewById(R.id.dateUpdated);
            complaintTitle = itemView.findViewById(R.id.complaintTitle);
            status = itemView.findViewById(R.id.status);
            chatCustomer = itemView.findViewById(R.id.chatCustomer);
        }
    }

    public ComplaintsAdapter(Activity activity, Context context, ArrayList<Complaints> complaints) {

        this.activity = activity;
        this.context = context;
        this.complaints = complaints;
    }

    @Override
    public @NonNull
    ComplaintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaints_view, parent, false);
        return new ComplaintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComplaintViewHolder holder, int position) {

        final Complaints complaint = complaints.get(position);

        // Fixed labels are prepended, so a reference number of 12 shows as "Reference#: 12".
        holder.complaintNumber.setText("Reference#: "+complaint.getComplaint_num());
        holder.status.setText(complaint.getComplaint_status());
        holder.dateUpdated.setText("Last updated: "+ complaint.getDate_modify());
        holder.complaintTitle.setText(complaint.getComplaint_subject());
        holder.customerName.setText(complaint.getCustomer_name());

        // Only a status equal to "Open", ignoring case, gets the first colour; every other value,
        // an empty one included, gets the second. A null status would throw here.
        if (complaint.getComplaint_status().equalsIgnoreCase("Open")) {

            holder.status.setTextColor(Color.parseColor("#81c784"));

        } else {

            holder.status.setTextColor(Color.parseColor("#FF3D00"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ComplaintDetailsActivity.class);
                // The extras travel under the keys complaint_id and complaint_subject; the
                // receiving activity has to look them up by the same names.
                intent.putExtra("complaint_id", complaint.getComplaint_id());
                intent.putExtra("complaint_subject", complaint.getComplaint_subject());
                context.startActivity(intent);
            }
        });

        //for animation
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // Scrolling down binds increasing positions and uses up_from_bottom; binding a lower
        // position than the last, as when scrolling up, uses down_from_top.
        holder.itemView.startAnimation(animation);
        lastPosition = position;

        holder.chatCustomer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {

        return complaints.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ComplaintViewHolder holder) {

        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * After the removal notice, rows from position onward are marked changed so they are rebound.
     * Example: removing index 2 from five items leaves four, and notifies a removal at 2 and a
     * change starting at 2.
     */
    public void removeItem(int position) {

        complaints.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, complaints.size());
    }

    /**
     * Same pattern for insertion: the new row is announced, then rows from position onward are
     * rebound to reflect their shifted places.
     */
    public void addItem(int position, Complaints model) {

        complaints.add(position, model);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, complaints.size());
    }
}
