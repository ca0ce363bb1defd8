/*
 * Shows one customer's chat with a store. The messages list is shared with MessageAdapter.
 * loadMessages posts a CHAT_DETAIL request, and handleData appends only the returned messages not
 * listed yet. sendNewMessage posts a CHAT_REPLY. On success it reloads from the id of the last
 * listed message, so only newer messages arrive. onCreate first starts the full load, then cancels
 * the notification, then sends any inline reply. The progress, sending and connecting views are
 * switched by the request callbacks.
 */
package in.shopview.shopviewseller.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.MessageAdapter;
import in.shopview.shopviewseller.models.Message;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.RegularEditText;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat of a store with one customer: the thread, and a reply box that posts as the store.
 * Opened from the chat list, an enquiry, an order or a chat notification; a notification also
 * brings its id (cancelled here) and may bring the text typed into its "Reply" field, which is
 * sent at once.
 */
public class StoreChatActivity extends AppCompatActivity {

    /**
     * RemoteInput results are read under this key, so it has to be the key the notification's
     * reply field was built with.
     */
    private static final String KEY_TEXT_REPLY = "key_text_reply";

    private ProgressBar progressBar;
    /**
     * sendingReply shows while a reply is being posted. connecting_view shows after a failed load.
     */
    private LinearLayout sendingReply, connecting_view;
    private RecyclerView recyclerView;
    private RegularEditText new_message;
    private ImageView send;

    private MessageAdapter adapter;
    /**
     * The adapter holds this same list. Each append in handleData is followed by
     * notifyItemInserted at the new last index.
     */
    private ArrayList<Message> messages = new ArrayList<>();

    /**
     * notification_id stays "" unless the screen was opened from a notification.
     */
    private String customer_id, store_id, notification_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // The lists and the chat notification put customer_id as a String; the push listener's
        // other notification paths put it as an int, so it is read whatever its type.
        customer_id = String.valueOf(getIntent().getExtras().get("customer_id"));
        // The "" defaults mean a missing extra gives an empty string rather than null, so the
        // isEmpty check below cannot fail.
        store_id = getIntent().getExtras().getString("store_id", "");
        notification_id = getIntent().getExtras().getString("notification_id", "");

        getSupportActionBar().setTitle("Chat");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        sendingReply = (LinearLayout) findViewById(R.id.sending_reply);
        connecting_view = (LinearLayout) findViewById(R.id.connecting_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        new_message = (RegularEditText) findViewById(R.id.new_message);
        send = (ImageView) findViewById(R.id.send);

        adapter = new MessageAdapter(this, this, messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is not sent. Text that is sent keeps its spaces,
                // since only the check trims.
                if (new_message.getText().toString().trim().length() > 0) {
                    sendNewMessage(new_message.getText().toString());
                    // The box is cleared at once. If the send fails, sendNewMessage puts the text
                    // back.
                    new_message.setText("");
                }
            }
        });

        // "" asks for the whole thread.
        loadMessages("");

        // The chat notification is not cancelled on tap; it is taken away once the chat is open.
        if (!notification_id.isEmpty()) {
            // A notification_id that is not a number makes parseInt throw. The exception is
            // swallowed and the chat still opens.
            try {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(notification_id));
            } catch (Exception e) {
            }
        }
        // getResultsFromIntent returns null unless the intent came from a notification's reply
        // action. Such a reply is sent alongside the load already started.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(getIntent());
        if (remoteInput != null && remoteInput.getCharSequence(KEY_TEXT_REPLY) != null
                && remoteInput.getCharSequence(KEY_TEXT_REPLY).toString().trim().length() > 0) {
            sendNewMessage(remoteInput.getCharSequence(KEY_TEXT_REPLY).toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gives the leaving animation to match the opening one set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the messages after last_message_id ("" for the whole thread) and appends the ones
     * not listed yet.
     */
    private void loadMessages(String last_message_id) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("customer_id", customer_id);
            dataArr.put("store_id", store_id);
            dataArr.put("last_message_id", last_message_id);
            dataArr.put("receiver_type", "Store");
            inputObject.put("mod", "CHAT_DETAIL");
            inputObject.put("data_arr", dataArr);
            // Each call builds its own request queue.
            RequestQueue queue = Volley.newRequestQueue(this);
            // Volley's JsonObjectRequest with a body is sent as a POST.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/store-chat", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Any response hides the connecting notice, even one whose status is not
                    // success. handleData then shows that status as a toast.
                    connecting_view.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    sendingReply.setVisibility(View.GONE);
                    handleData(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    sendingReply.setVisibility(View.GONE);
                    // A failed load shows the connecting view, and nothing here retries.
                    connecting_view.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 20 s timeout with zero retries. A slow server yields one error callback rather than
            // a repeated request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    private void handleData(JSONObject outputObject) {
        // Any status other than "success" (in any letter case) is shown as a toast, and no
        // messages are added.
        if (!outputObject.optString("status_message").equalsIgnoreCase("success")) {
            GlobalMethods.showToast(this, outputObject.optString("status_message"));
            return;
        }
        // A success reply is expected to carry data.success. Its customer_name becomes the toolbar
        // subtitle.
        JSONObject success = outputObject.optJSONObject("data").optJSONObject("success");
        getSupportActionBar().setSubtitle(success.optString("customer_name"));
        JSONArray array = success.optJSONArray("message_info");
        // The null check lets a reply with no message_info add nothing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject messageObject = array.optJSONObject(i);
            Message message = new Message();
            message.setMessage_id(messageObject.optString("message_id"));
            message.setMessage_content(messageObject.optString("message_content"));
            message.setMessage_sender_name(messageObject.optString("added_by_name"));
            message.setMessage_date(messageObject.optString("date_added"));
            message.setMessage_type(messageObject.optString("send_status"));
            // A message with an image URL is listed as an image. Without one it is text.
            if (messageObject.optString("image").isEmpty()) {
                message.setMessage_content_type("text");
            } else {
                message.setMessage_content_type("image");
                message.setImage_url(messageObject.optString("image"));
            }
            // contains compares with Message.equals. Example: with ids 1 to 5 listed, a reload
            // from "5" that returns id 6 appends it at index 5 and scrolls there. Any message
            // already in the list is dropped.
            if (!messages.contains(message)) {
                messages.add(message);
                adapter.notifyItemInserted(messages.size() - 1);
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * final, so the callbacks below can put the text back in the box.
     */
    private void sendNewMessage(final String message) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("customer_id", customer_id);
            dataArr.put("store_id", store_id);
            dataArr.put("added_type", "Store");
            dataArr.put("message_content", message);
            inputObject.put("mod", "CHAT_REPLY");
            inputObject.put("data_arr", dataArr);
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/store-chat", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.optString("status_message").equalsIgnoreCase("success")) {
                        // The reply shows once the thread is read again from the last message.
                        loadMessages(messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessage_id());
                    } else {
                        // After a successful send, the indicator stays on until the reload's
                        // response hides it.
                        sendingReply.setVisibility(View.GONE);
                        GlobalMethods.showToast(StoreChatActivity.this, response.optString("status_message"));
                        // Puts the unsent text back so it can be sent again.
                        new_message.setText(message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendingReply.setVisibility(View.GONE);
                    GlobalMethods.showToast(StoreChatActivity.this, getString(R.string.network_error));
                    new_message.setText(message);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(jsonObjectRequest);
            // Shown once the request is queued. Every outcome of the send or the reload that
            // follows hides it.
            sendingReply.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }
}
