/*
 * Lists delivery time slots with a delete button on each. A slot's status decides its card colour,
 * and its label joins the start and end times. Delete asks for confirmation in a dialog. YES
 * removes the slot at the row's current position and, once the list is empty, swaps the list for
 * the empty-state label. NO closes the dialog.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.TimeSlot;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<TimeSlot> timeSlots;
    /**
     * Empty-state label that checkContent shows once the last slot is removed.
     */
    private BoldTextView no_slots;
    private RecyclerView recyclerView;


    public TimeSlotAdapter(Activity activity, Context context, ArrayList<TimeSlot> timeSlots, BoldTextView no_slots, RecyclerView recyclerView) {
        this.activity = activity;
        this.context = context;
        this.timeSlots = timeSlots;
        this.no_slots = no_slots;
        this.recyclerView = recyclerView;
    }


    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_slot_view, parent, false);
        return new TimeSlotViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TimeSlotViewHolder holder, int position) {
        final TimeSlot timeSlot = timeSlots.get(position);
        // Status "ON", in any case, gets the active card colour; any other status gets the
        // inactive one.
        if (timeSlot.getStatus().equalsIgnoreCase("ON")) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#006957"));
        } else {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#A6A6A6"));
        }
        // Shown as the start and end times joined by a hyphen.
        holder.time_slot.setText(timeSlot.getStart_time() + "-" + timeSlot.getEnd_time());
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                        .title("Confirm")
                        .content("Are you sure to delete this time slot?")
                        .positiveText("YES")
                        .negativeText("NO")
                        .show();
                // On YES, the slot at the holder's current layout position is removed. That
                // position is read at that moment because earlier deletions can shift rows. The
                // empty state is then checked.
                materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        removeItem(holder.getLayoutPosition());
                        checkContent();
                    }
                });
                materialDialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }


    /**
     * Removes the slot from the backing list and notifies only that removal, so the other rows
     * keep their views.
     */
    public TimeSlot removeItem(int position) {
        final TimeSlot model = timeSlots.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Only switches to the empty state, when no slots remain; nothing in this class makes the list
     * visible again.
     */
    private void checkContent() {
        if (timeSlots.isEmpty()) {
            no_slots.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the slot label, its card and the delete button, looked up once per inflated row.
     */
    public class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        private BoldTextView time_slot;
        private CardView cardView;
        private ImageView delete;


        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            time_slot = (BoldTextView) itemView.findViewById(R.id.time_slot);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            delete = (ImageView) itemView.findViewById(R.id.delete);

        }
    }
}
