/*
 * Shows a complaint chat screen as a scrolling list of messages backed by one shared in-memory
 * list. onCreate seeds that list through setData, binds it to a MessageAdapter and wires the send
 * button. Each message the user sends is appended and answered by a customer message that
 * addExtraMessages posts two seconds later. The user's sends and the delayed replies both append
 * to the end of the list and notify the adapter of the new last position. Matching open and close
 * transitions are set in onCreate and onPause.
 */
package in.shopview.shopviewseller;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.adapters.MessageAdapter;
import in.shopview.shopviewseller.models.Message;
import in.shopview.shopviewseller.views.RegularEditText;

import java.util.ArrayList;

public class ComplaintConversationActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RegularEditText new_message;
    private ImageView send;
    private FloatingActionButton fab;
    /**
     * The single list shared by the adapter, the seed data, the send handler and every delayed
     * reply; its order is the display order, and new items only ever go at the end.
     */
    private ArrayList<Message> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_conversation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because a Toolbar was installed as the action bar
        // on the line above.
        getSupportActionBar().setSubtitle("Mr. Ravi Kumar Sen");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Sets the animation for entering this screen; onPause sets the reverse pair for leaving
        // it.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The list must be filled before the adapter is built, so the first layout shows the seed
        // messages, and before the scroll below asks for the last index.
        setData();
        adapter = new MessageAdapter(this, this, messages);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        new_message = (RegularEditText) findViewById(R.id.new_message);
        send = (ImageView) findViewById(R.id.send);

        // setData always adds seven messages, so this scrolls to index 6, the newest seed message.
        recyclerView.smoothScrollToPosition(messages.size() - 1);

        // Schedules the first customer reply, a text message, two seconds after the screen opens,
        // even before the user has sent anything.
        addExtraMessages("text");

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but any non-empty text, including only spaces, is sent.
                if (new_message.getText().toString().length() > 0) {
                    Message message = new Message();
                    message.setMessage_content(new_message.getText().toString());
                    message.setMessage_date("Just Now");
                    message.setMessage_sender_name("Me");
                    // The user's own messages are stored with type "Receiver", and automatic
                    // incoming ones use "Sender".
                    message.setMessage_type("Receiver");

                    messages.add(message);
                    new_message.setText("");

                    // The message was just appended, so its position is the new last index, for
                    // example 8 after the seven seed messages and the first reply.
                    adapter.notifyItemInserted(messages.size() - 1);
                    adapter.notifyItemRangeChanged(messages.size() - 1, messages.size());
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                    // A case-insensitive substring check chooses the reply's content type, so
                    // "Send IMAGE please" gets an "image" reply and "hello" gets a "text" reply.
                    if (message.getMessage_content().toLowerCase().contains("image"))
                        addExtraMessages("image");
                    else
                        addExtraMessages("text");
                }

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // The toolbar's up arrow is handled like the back button, and the call still falls through
        // to the superclass result.
        if (itemID == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the screen leaves the foreground, so these animations apply on leaving by
        // back or by up.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * Appends seven fixed text messages in display order, mixing "Sender" and "Receiver" types. It
     * is called once from onCreate, and calling it again would add duplicates.
     */
    private void setData() {

        Message message = new Message();
        message.setMessage_content("Hello How are you?");
        message.setMessage_date("Just now");
        message.setMessage_sender_name("Priya");
        message.setMessage_type("Sender");
        message.setMessage_content_type("text");
        messages.add(message);

        message = new Message();
        message.setMessage_content("Hello How are you?");
        message.setMessage_date("Just now");
        message.setMessage_sender_name("Ravi");
        message.setMessage_type("Receiver");
        message.setMessage_content_type("text");
        messages.add(message);

        message = new Message();
        message.setMessage_content("Hello How are you?");
        message.setMessage_date("Yesterday");
        message.setMessage_sender_name("Priya");
        message.setMessage_type("Sender");
        message.setMessage_content_type("text");
        messages.add(message);

        message = new Message();
        message.setMessage_content("Hello How are you?");
        message.setMessage_date("12 june 2017 12:00 PM");
        message.setMessage_sender_name("Priya");
        message.setMessage_type("Sender");
        message.setMessage_content_type("text");
        messages.add(message);

        message = new Message();
        message.setMessage_content("Hello How are you?");
        message.setMessage_date("12 July 2017 12:35 PM");
        message.setMessage_sender_name("Ravi");
        message.setMessage_type("Receiver");
        message.setMessage_content_type("text");
        messages.add(message);

        message = new Message();
        message.setMessage_content("Hello How are you? I am sending ths long message to see how it fits in the message view in my chat window.");
        message.setMessage_date("13 April 2017 10:55 PM");
        message.setMessage_sender_name("Ravi");
        message.setMessage_type("Receiver");
        message.setMessage_content_type("text");
        messages.add(message);

        message = new Message();
        message.setMessage_content("Hello How are you?");
        message.setMessage_date("05 June 2017 09:00 PM");
        message.setMessage_sender_name("Priya");
        message.setMessage_type("Sender");
        message.setMessage_content_type("text");
        messages.add(message);

    }

    /**
     * Appends one incoming "Sender" message with the given content type 2000 ms later. The Handler
     * is created on the thread calling this method, here the main thread, so the list and adapter
     * are only changed on the UI thread.
     */
    private void addExtraMessages(final String content_type) {

        // Each call makes its own Handler and posts its own callback, so several quick sends queue
        // several replies, each firing 2000 ms after its own call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.setMessage_content("New message from customer.");
                message.setMessage_date("Just now");
                message.setMessage_sender_name("Ravi");
                message.setMessage_type("Sender");
                message.setMessage_content_type(content_type);
                messages.add(message);

                // The reply is appended when the callback runs, not when it was scheduled, so any
                // messages sent in between stay above it and its position is the last index at run
                // time.
                adapter.notifyItemInserted(messages.size() - 1);
                adapter.notifyItemRangeChanged(messages.size() - 1, messages.size());
                recyclerView.smoothScrollToPosition(messages.size() - 1);
            }
        }, 2000);

    }

}
