/*
 * Lists the customers a store chats with. loadChats asks GlobalMethods.loadList for the CHAT_LIST
 * of store_id, passing the progress bar and showChats as the callback. showChats rebuilds
 * storeChats, the list that ChatListAdapter reads by reference, and shows the empty notice when no
 * rows came back. The adapter is set up once in onCreate, and the list is fetched again on every
 * onResume.
 */
package in.shopview.shopviewseller.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ChatListAdapter;
import in.shopview.shopviewseller.models.StoreChat;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the customers who chat with a store, latest chat first; a row opens the chat. The list is
 * loaded again on every resume, so a chat just answered moves up on return.
 */
public class StoreChatList extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView no_content;

    private ChatListAdapter adapter;
    /**
     * showChats changes this list in place rather than replacing it, so the adapter built in
     * onCreate keeps seeing the current rows.
     */
    private ArrayList<StoreChat> storeChats = new ArrayList<>();

    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_chat_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Missing extras give "" rather than null, so the request and subtitle still get a string.
        store_id = getIntent().getExtras().getString("store_id", "");
        store_name = getIntent().getExtras().getString("store_name", "");

        getSupportActionBar().setTitle("Chats");
        getSupportActionBar().setSubtitle(store_name);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_content = (TextView) findViewById(R.id.no_content);

        adapter = new ChatListAdapter(this, storeChats, store_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched here rather than in onCreate, so it runs on first show and again on each return
        // from a chat.
        loadChats();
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

    private void loadChats() {
        try {
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            // showChats receives the JSONArray that loadList hands back. A JSONException while
            // building the body skips the load.
            GlobalMethods.loadList(this, "https://console.seller-api.example/sapi/v3/store-chat", "CHAT_LIST", data_arr, progressBar, this::showChats);
        } catch (JSONException e) {
        }
    }

    private void showChats(JSONArray success) {
        // Clearing first makes a reload replace the rows. Example: 3 chats listed and a reload
        // returning 4 leaves 4 rows, not 7.
        storeChats.clear();
        for (int i = 0; i < success.length(); i++) {
            JSONObject object = success.optJSONObject(i);
            StoreChat storeChat = new StoreChat();
            storeChat.setCustomerId(object.optString("customer_id"));
            storeChat.setCustomerName(object.optString("customer_name"));
            storeChat.setCustomerImage(object.optString("customer_image"));
            storeChats.add(storeChat);
        }
        adapter.notifyDataSetChanged();
        // The empty notice shows only when the last reply had no rows.
        no_content.setVisibility(storeChats.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
