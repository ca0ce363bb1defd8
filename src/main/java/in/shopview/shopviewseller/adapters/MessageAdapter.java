/*
 * Renders a chat thread from a list of Message objects, choosing one of two row layouts by each
 * message's type string. getItemViewType maps "Sender" to 1 and "Receiver" to 2,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder switches on the same
 * string again to cast the holder and fill its text and optional image. Image messages load
 * through Glide with a placeholder and open ImageUrlViewActivity with the image URL when tapped.
 * The two holder classes have the same fields, found by the same ids in different layouts.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.shopviewseller.ImageUrlViewActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Message;
import in.shopview.shopviewseller.views.BoldTextView;
import in.shopview.shopviewseller.views.RegularTextView;

import java.util.ArrayList;

import me.himanshusoni.chatmessageview.ChatMessageView;

/**
 * The adapter is typed on the base ViewHolder because its rows come from two separate holder
 * classes.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<Message> messages;

    public MessageAdapter(Activity activity, Context context, ArrayList<Message> messages) {
        this.activity = activity;
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only view types 1 and 2 produce a holder; any other code leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sender_message_view, viewGroup, false);
                viewHolder = new SenderMessageViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.receiver_message_view, viewGroup, false);
                viewHolder = new ReceiverMessageViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Message message = messages.get(position);
        // The casts below hold because getItemViewType maps this same string to the view type
        // whose holder onCreateViewHolder built, so a "Sender" row carries a
        // SenderMessageViewHolder and a "Receiver" row a ReceiverMessageViewHolder.
        switch (message.getMessage_type()) {
            case "Sender":
                SenderMessageViewHolder senderMessageViewHolder = (SenderMessageViewHolder) viewHolder;
                senderMessageViewHolder.message.setText(message.getMessage_content());
                senderMessageViewHolder.sender.setText(message.getMessage_sender_name());
                senderMessageViewHolder.date.setText(message.getMessage_date());
                // Compared case-insensitively, so "Image" or "IMAGE" also show the picture;
                // getMessage_content_type must not return null.
                if (message.getMessage_content_type().equalsIgnoreCase("image")) {
                    senderMessageViewHolder.image.setVisibility(View.VISIBLE);
                    // The placeholder stays in the view until the download finishes or fails.
                    Glide.with(context).load(message.getImage_url())
                            .placeholder(R.drawable.no_image_grey)
                            .into(senderMessageViewHolder.image);
                    senderMessageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener captures this message, so a tap opens the viewer on the
                            // image URL of the message last bound to this row.
                            Intent intent = new Intent(context, ImageUrlViewActivity.class);
                            intent.putExtra("image_url", message.getImage_url());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // Hiding the image on text messages keeps a recycled holder from still showing
                    // the picture of an earlier image message.
                    senderMessageViewHolder.image.setVisibility(View.GONE);
                }
                break;
            case "Receiver":
                ReceiverMessageViewHolder receiverMessageViewHolder = (ReceiverMessageViewHolder) viewHolder;
                receiverMessageViewHolder.message.setText(message.getMessage_content());
                receiverMessageViewHolder.sender.setText(message.getMessage_sender_name());
                receiverMessageViewHolder.date.setText(message.getMessage_date());
                // Same image handling as the sender branch, applied to the receiver layout.
                if (message.getMessage_content_type().equalsIgnoreCase("image")) {
                    receiverMessageViewHolder.image.setVisibility(View.VISIBLE);
                    Glide.with(context).load(message.getImage_url())
                            .placeholder(R.drawable.no_image_grey)
                            .into(receiverMessageViewHolder.image);
                    receiverMessageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ImageUrlViewActivity.class);
                            intent.putExtra("image_url", message.getImage_url());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    receiverMessageViewHolder.image.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // These codes must match the cases in onCreateViewHolder: "Sender" gives 1, "Receiver"
        // gives 2 and any other type string gives -1.
        switch (messages.get(position).getMessage_type()) {
            case "Sender":
                return 1;
            case "Receiver":
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the views of sender_message_view; its private fields are read directly by the
     * enclosing adapter, which Java permits for inner classes.
     */
    public class SenderMessageViewHolder extends RecyclerView.ViewHolder {
        private ChatMessageView chatMessageView;
        private BoldTextView message;
        private RegularTextView sender;
        private RegularTextView date;
        private ImageView image;

        public SenderMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            chatMessageView = itemView.findViewById(R.id.chatMessageView);
            message = itemView.findViewById(R.id.message);
            sender = itemView.findViewById(R.id.sender_name);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Mirrors the sender holder for receiver_message_view, so that layout must define the same ids
     * for message, sender_name, date and image.
     */
    public class ReceiverMessageViewHolder extends RecyclerView.ViewHolder {
        private ChatMessageView chatMessageView;
        private BoldTextView message;
        private RegularTextView sender;
        private RegularTextView date;
        private ImageView image;

        public ReceiverMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            chatMessageView = itemView.findViewById(R.id.chatMessageView);
            message = itemView.findViewById(R.id.message);
            sender = itemView.findViewById(R.id.sender_name);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
        }
    }
}
