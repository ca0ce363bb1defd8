/*
 * Shows one row per StoreChat with the customer's name and image, and opens StoreChatActivity for
 * that customer when either the row or its chat button is tapped. The adapter keeps the caller's
 * list by reference, so changes the caller makes to it appear after a notify call. The store id
 * given at construction is sent with every chat launch, so all rows open chats of the same store.
 */
package in.shopview.shopviewseller.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.StoreChatActivity;
import in.shopview.shopviewseller.models.StoreChat;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.CustomerViewHolder> {

    /**
     * Backing list shared with the caller; getItemCount and onBindViewHolder read it directly, so
     * positions passed by RecyclerView index straight into it.
     */
    private ArrayList<StoreChat> storeChats;
    private Context context;
    private String store_id;

    //constructor
    public ChatListAdapter(Context context, ArrayList<StoreChat> storeChats, String store_id) {

        this.context = context;
        this.storeChats = storeChats;
        this.store_id = store_id;
    }

    @NonNull
    @Override
    public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_chat_view, parent, false);
        return new CustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerViewHolder holder, int position) {

        // storeChat is final so both click listeners below capture the chat bound here; a recycled
        // holder gets new listeners on its next bind, replacing the old ones.
        final StoreChat storeChat = storeChats.get(position);

        holder.customerName.setText(storeChat.getCustomerName());
        holder.customerImage.setImageURI(storeChat.getCustomerImage());

        // The chat button and the whole row start the same activity with the same two extras,
        // customer_id and store_id, so the receiving screen must look them up by those keys.
        holder.chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, StoreChatActivity.class);
                intent.putExtra("customer_id", storeChat.getCustomerId());
                intent.putExtra("store_id", store_id);
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, StoreChatActivity.class);
                intent.putExtra("customer_id", storeChat.getCustomerId());
                intent.putExtra("store_id", store_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        return storeChats.size();
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder {

        private TextView customerName;
        private ImageView chat;
        private SimpleDraweeView customerImage;

        public CustomerViewHolder(View itemView) {

            super(itemView);

            customerName = itemView.findViewById(R.id.customerName);
            chat = itemView.findViewById(R.id.chatButton);
            customerImage = itemView.findViewById(R.id.customerImage);
        }
    }
}
