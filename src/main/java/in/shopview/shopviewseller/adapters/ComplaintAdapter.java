/*
 * Binds Complaint objects into complaint_view rows, colours the status by its text, slides each
 * row in by scroll direction, and opens ComplaintConversationActivity on tap. animateTo brings the
 * shown list in line with a new one in three passes: removals, then additions, then moves. Each
 * pass edits through removeItem, addItem or moveItem, so every list change is paired with the
 * matching notify call. These edits change the list passed to the constructor, since the adapter
 * keeps that same reference.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.ComplaintConversationActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Complaint;
import in.shopview.shopviewseller.views.BoldTextView;
import in.shopview.shopviewseller.views.RegularTextView;

import java.util.ArrayList;
import java.util.List;

public class ComplaintAdapter extends RecyclerView.Adapter<ComplaintAdapter.ComplaintViewHolder> {
    
    private ArrayList<Complaint> complaints;
    private Activity activity;
    private Context context;

    /**
     * Position of the row bound most recently; it starts at -1 so the first bound row, at position
     * 0, counts as a downward bind.
     */
    private int lastPosition = -1;

    public class ComplaintViewHolder extends RecyclerView.ViewHolder {

        private BoldTextView customer_name, status, title, date;
        private RegularTextView text;

        public ComplaintViewHolder(@NonNull View itemView) {
            super(itemView);

            customer_name = itemView.findViewById(R.id.customer_name);
            status = itemView.findViewById(R.id.complaint_status);
            title = itemView.findViewById(R.id.complaint_title);
            date = itemView.findViewById(R.id.complaint_date);
            text = itemView.findViewById(R.id.complaint_text);
        }
    }

    public ComplaintAdapter(Activity activity, Context context, ArrayList<Complaint> complaints) {
        
        this.activity = activity;
        this.context = context;
        this.complaints = complaints;
    }

    @Override
    public @NonNull
    ComplaintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_view, parent, false);
        return new ComplaintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComplaintViewHolder holder, int position) {

        final Complaint complaint = complaints.get(position);

        holder.customer_name.setText(complaint.getComplaint_customer_name());
        holder.status.setText(complaint.getComplaint_status());
        holder.title.setText(complaint.getComplaint_title());
        holder.date.setText(complaint.getComplaint_date());
        holder.text.setText(complaint.getComplaint_text());

        // The status must not be null, as equalsIgnoreCase is called on it. "Not Replied" and
        // "Replied" each get their own colour, matched regardless of case; any other status falls
        // back to a third colour.
        if (complaint.getComplaint_status().equalsIgnoreCase("Not Replied")) {

            holder.status.setTextColor(Color.parseColor("#FF6D00"));

        } else if (complaint.getComplaint_status().equalsIgnoreCase("Replied")) {

            holder.status.setTextColor(Color.parseColor("#7DBF82"));

        } else {

            holder.status.setTextColor(Color.parseColor("#606060"));
        }

        //for animation
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // Binding a position after the last bound one means the list is scrolling down, so the row
        // rises from the bottom; otherwise it drops from the top. For example, binding 4 right
        // after 5 chooses down_from_top.
        holder.itemView.startAnimation(animation);
        lastPosition = position;

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ComplaintConversationActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        return complaints.size();
    }

    /**
     * Order matters: removals run first so the add pass works on kept items only, then the move
     * pass reorders what remains to match models. Example: shown [A, B, C], models [C, A]. The
     * removal pass drops B, giving [A, C]; nothing is added; the move pass at toPosition 1 finds A
     * at 0 and moves it there, giving [C, A].
     */
    public void animateTo(List<Complaint> models) {

        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Complaint> newModels) {

        // Walks backwards so removing index i does not shift the indices still to be visited.
        // contains relies on Complaint.equals, so matching follows however that method compares
        // complaints.
        for (int i = complaints.size() - 1; i >= 0; i--) {

            final Complaint model = complaints.get(i);
            if (!newModels.contains(model)) {

                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Complaint> newModels) {

        for (int i = 0, count = newModels.size(); i < count; i++) {

            final Complaint model = newModels.get(i);
            if (!complaints.contains(model)) {

                // Inserting at i, the item's index in newModels, works because the loop runs in
                // ascending order and earlier items are already in their target places.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Complaint> newModels) {

        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {

            final Complaint model = newModels.get(toPosition);
            final int fromPosition = complaints.indexOf(model);
            // A fromPosition of -1 means the model is absent; a fromPosition equal to toPosition
            // needs no move.
            if (fromPosition >= 0 && fromPosition != toPosition) {

                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Complaint removeItem(int position) {

        final Complaint model = complaints.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Complaint model) {

        complaints.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then re-adding reorders the list the same way notifyItemMoved tells
     * RecyclerView to move the row, keeping data and display in step.
     */
    public void moveItem(int fromPosition, int toPosition) {

        final Complaint model = complaints.remove(fromPosition);
        complaints.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ComplaintViewHolder holder) {

        // Stops any entry animation still running so a view that is reused later does not carry it
        // over.
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }
}
