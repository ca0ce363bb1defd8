/*
 * Binds a list of Notification models to rows inflated from notification_view. Each row shows the
 * title, text and time. The picture is loaded with Glide only when the image path holds a real
 * value; otherwise the picture view is hidden. The list is kept by reference, so the caller
 * changes it and then notifies the adapter.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Notification;

/**
 * Lists the push notifications stored on this device: title, text, time, and the picture of
 * those that came with one.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private Activity activity;
    private Context context;
    /**
     * Held by reference. getItemCount reads its size on each call, so changes show once the
     * adapter is notified.
     */
    private List<Notification> notifications;

    public NotificationAdapter(Activity activity, Context context, List<Notification> notifications) {

        this.activity = activity;
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_view, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {

        Notification notification = notifications.get(position);

        holder.title.setText(notification.getNotification_title());
        holder.text.setText(notification.getNotification_text());
        holder.time.setText(notification.getNotification_time());

        // The listener saves "no_image" (or "") for a notification without a picture.
        String image = notification.getImage_path();
        // Rows are recycled, so visibility is set on every bind. Otherwise a reused row could keep
        // the previous notification's picture.
        if (image == null || image.isEmpty() || image.equalsIgnoreCase("no_image")) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // Glide loads the picture in the background and sets it on the view when ready.
            Glide.with(context).load(image).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {

        return notifications.size();
    }

    /**
     * Looks up the four views once per row, so binding does not search the layout again.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView title, text, time;
        private ImageView image;

        public NotificationViewHolder(View itemView) {

            super(itemView);

            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            time = itemView.findViewById(R.id.time);
            image = itemView.findViewById(R.id.image);
        }
    }
}
