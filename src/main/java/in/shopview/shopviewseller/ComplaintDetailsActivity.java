/*
 * Shows one complaint's reply thread for the selected store and lets the seller post text or image
 * replies to it. onCreate reads the store id from cached store details and the complaint id and
 * subject from the intent extras. It then loads the thread, from a cached response first and then
 * from the network, and starts a 5-second poll that asks for replies after the last loaded id.
 * Every load goes through handleData, which appends to the shared messages list only those replies
 * it does not already contain. An image reply is Base64 encoded and parked in default shared
 * preferences under "file_data", where sendNewMessage reads it back; after a successful post the
 * thread is reloaded. onDestroy cancels the poll timer and stops the request queue.
 */
package in.shopview.shopviewseller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iceteck.silicompressorr.SiliCompressor;

import in.shopview.shopviewseller.adapters.MessageAdapter;
import in.shopview.shopviewseller.models.Message;
import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.RegularEditText;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintDetailsActivity extends BaseActivity {

    // UI
    private FloatingActionButton up, down;
    private ProgressBar progressBar;
    /**
     * sendingReply is shown while a reply is being posted, and connecting_view is shown after a
     * failed load until a later load succeeds.
     */
    private LinearLayout sendingReply, connecting_view;
    private RecyclerView recyclerView;
    private RegularEditText new_message;
    private ImageView send, send_image;

    // Required variables
    private MessageAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The same list instance is handed to MessageAdapter, so every change to it must be followed
     * by an adapter notify. Its last element's id drives both the poll and the refresh after a
     * post.
     */
    private ArrayList<Message> messages = new ArrayList<>();

    /**
     * Request codes: TAKE_PICTURE and SELECT_PHOTO are matched in onActivityResult, and
     * CAMERA_AND_STORAGE_PERMISSIONS is matched in onRequestPermissionsResult.
     */
    private static final int TAKE_PICTURE = 200;
    private static final int SELECT_PHOTO = 300;
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;
    /**
     * imageUri is the content URI handed to the camera app. mCurrentPhotoPath is the same file as
     * a "file:" path, read back when the camera returns.
     */
    private Uri imageUri;
    private String mCurrentPhotoPath;
    private MaterialDialog materialDialog;
    /** One queue for the screen's loads, polls and replies, stopped when the screen is destroyed. */
    private RequestQueue queue;

    /**
     * store_id is filled by setData and sent as added_by; it stays null if the cached store
     * details cannot be parsed.
     */
    private String store_id, complaint_id, complaint_subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        // setData runs before any reply can be sent, so store_id is ready. complaint_id is read
        // before loadInitialMessages because the request body needs it.
        setData();
        complaint_id = getIntent().getExtras().getString("complaint_id");
        complaint_subject = getIntent().getExtras().getString("complaint_subject");
        getSupportActionBar().setTitle("Complaint");
        getSupportActionBar().setSubtitle(complaint_subject);
        up = findViewById(R.id.up);
        down = findViewById(R.id.down);
        // Both scroll buttons start hidden and only appear while the list is being scrolled.
        up.hide();
        down.hide();
        progressBar = findViewById(R.id.progressBar);
        sendingReply = findViewById(R.id.sending_reply);
        connecting_view = findViewById(R.id.connecting_view);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MessageAdapter(this, this, messages);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        new_message = findViewById(R.id.new_message);
        send = findViewById(R.id.send);
        send_image = findViewById(R.id.send_image);
        // The poll starts at once. While messages is empty, get(size() - 1) becomes get(-1), which
        // throws and is swallowed, so polls do nothing until the first reply has loaded.
        loadInitialMessages();
        startNewMessagesChecker();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but whitespace-only text still has a length above zero
                // and is sent.
                if (new_message.getText().toString().length() > 0) {
                    sendNewMessage(new_message.getText().toString(), false);
                    // The box is cleared as soon as the request is queued; the error path of
                    // sendNewMessage puts the text back.
                    new_message.setText("");
                }
            }
        });
        send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraAndStoragePermissions();
            }
        });
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    up.hide();
                    down.hide();
                    recyclerView.smoothScrollToPosition(0);
                } catch (Exception e) {
                }
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    up.hide();
                    down.hide();
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                } catch (Exception e) {
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Scrolling towards the bottom
                    down.show();
                    up.hide();
                } else if (dy < 0) {
                    // Scrolling towards the top
                    up.show();
                    down.hide();
                }
                // Each scroll event schedules its own hide 2.5 s later, so the buttons vanish
                // shortly after scrolling stops.
                hideUpDownFabs();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    private void loadInitialMessages() {
        try {
            final JSONObject inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("complaint_id", complaint_id);
            dataArr.put("receiver_type", "Store");
            inputObject.put("mod", "COMPLAINT_DETAIL");
            inputObject.put("data_arr", dataArr);
            // The cache key is the endpoint plus the request JSON, so each complaint has its own
            // entry. A cached thread is shown immediately; when the network answer arrives,
            // handleData runs again, and replies already listed are skipped only where Message's
            // equals treats them as equal.
            if (GlobalMethods.getResponse("https://console.seller-api.example/sapi/v3/complaint" + inputObject.toString()) != null) {
                handleData(new JSONObject(GlobalMethods.getResponse("https://console.seller-api.example/sapi/v3/complaint" + inputObject.toString())));
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (queue == null) queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/complaint", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The response is stored under the same key read at the start of this method,
                    // so the next opening of this complaint can show it from the cache.
                    GlobalMethods.saveResponse("https://console.seller-api.example/sapi/v3/complaint" + inputObject.toString(), response.toString());
                    handleData(response);
                    connecting_view.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    connecting_view.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A 20 s timeout with 0 retries means a failed load is not retried automatically. The
            // error path shows the connecting view instead.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Asks for the replies after last_reply_id; sendNewMessage passes "" when nothing is loaded
     * yet. Unlike the initial load, this result is not written to the cache.
     */
    private void loadMessages(String last_reply_id) {
        try {
            // Preparing object to send
            final JSONObject inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("complaint_id", complaint_id);
            dataArr.put("last_reply_id", last_reply_id);
            dataArr.put("receiver_type", "Store");
            inputObject.put("mod", "COMPLAINT_DETAIL");
            inputObject.put("data_arr", dataArr);
            if (queue == null) queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/complaint", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    connecting_view.setVisibility(View.INVISIBLE);
                    handleData(response);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    connecting_view.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Expects the replies under data.success.reply_info. If any level is missing, optJSONObject
     * yields null, the resulting exception is swallowed, and nothing is added.
     */
    private void handleData(JSONObject outputObject) {
        try {
            // Example: a response whose data has no "success" object makes the optJSONArray call
            // run on null, so the method exits through the catch before the loop starts.
            JSONArray array = outputObject.optJSONObject("data").optJSONObject("success").optJSONArray("reply_info");
            for (int i=0; i < array.length(); i++) {
                JSONObject replyObject = array.optJSONObject(i);
                final Message message = new Message();
                message.setMessage_id(replyObject.optString("reply_id"));
                message.setMessage_content(replyObject.optString("reply_content"));
                message.setMessage_sender_name(replyObject.optString("added_by_name"));
                message.setMessage_date(replyObject.optString("date_added"));
                message.setMessage_type(replyObject.optString("send_status"));
                // optString returns "" for a missing key, so a reply with no image field is
                // treated as text.
                if (replyObject.optString("image").isEmpty()) {
                    message.setMessage_content_type("text");
                } else {
                    message.setMessage_content_type("image");
                    message.setImage_url(replyObject.optString("image"));
                }
                // Each new reply is inserted and notified one at a time, and the list scrolls to
                // it; the scroll buttons are hidden because the view is now at the bottom.
                if (!messages.contains(message)) {
                    messages.add(message);
                    adapter.notifyItemInserted(messages.size() - 1);
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                    up.hide();
                    down.hide();
                }
            }
            // Reached after any parsed response. This is how a successful post, which ends in
            // loadMessages, hides the sending indicator.
            sendingReply.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * When image is true, the text is the placeholder "Image" and the picture data comes from
     * shared preferences rather than from a parameter.
     */
    private void sendNewMessage(final String message, boolean image) {
        try {
            final JSONObject inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("complaint_id", complaint_id);
            dataArr.put("added_type", "Store");
            dataArr.put("added_by", store_id);
            dataArr.put("whiteLabel", "Regular");
            dataArr.put("reply_content", message);
            if (image) {
                JSONObject imageObject = new JSONObject();
                imageObject.put("file_name", "complaint_image.jpg");
                // The encoded image is saved under "file_data" just before this call by
                // onActivityResult or attachAndSendImage; if nothing was saved, an empty string is
                // sent.
                imageObject.put("file_data", getValueFromSharedPreferences("file_data"));
                dataArr.put("complaintImageArr", imageObject);
            }
            inputObject.put("mod", "COMPLAINT_REPLY");
            inputObject.put("data_arr", dataArr);
            if (queue == null) queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/complaint", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // After a successful post the thread is refreshed from the last known reply id
                    // rather than appending locally. If no reply was loaded yet, the whole thread
                    // is asked for.
                    loadMessages(messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessage_id());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendingReply.setVisibility(View.GONE);
                    GlobalMethods.showToast(ComplaintDetailsActivity.this, getString(R.string.network_error));
                    // The input was cleared when sending began, so the text is put back for the
                    // user to resend. An image reply has no typed text to put back.
                    if (!image) new_message.setText(message);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(jsonObjectRequest);
            // The indicator is shown only after the request is queued. handleData hides it on
            // success, and the error listener hides it on failure.
            sendingReply.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void checkCameraAndStoragePermissions() {
        // On API 33 (TIRAMISU) and later, only the camera permission is checked; below that,
        // write-storage permission is also required.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            attachAndSendImage(send_image);
        } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // grantResults follows the order of the requested array: index 0 is the camera and
                // index 1 is storage. On API 33 and later, only index 0 is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1] == PackageManager.PERMISSION_GRANTED))
                    attachAndSendImage(send_image);
                else
                    GlobalMethods.showToast(this, "You need to give this app required permissions.");
                break;
        }
    }

    /**
     * createImageFile sets mCurrentPhotoPath as a side effect before the camera is launched; the
     * result arrives in onActivityResult under TAKE_PICTURE.
     */
    private void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = FileProvider.getUriForFile(this, "in.shopview.shopviewseller.provider", createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            this.startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A progress dialog is shown for every result, and each handled path dismisses it,
            // including a cancelled camera and any exception.
            materialDialog = GlobalMethods.getAndShowProgressDialog(this);
            switch (requestCode) {
                case TAKE_PICTURE:
                    if (resultCode == Activity.RESULT_OK) {
                        // Uri.parse followed by getPath strips the scheme:
                        // "file:/storage/emulated/0/JPEG_x.jpg" becomes
                        // "/storage/emulated/0/JPEG_x.jpg", the path the compressor reads.
                        Uri path = Uri.parse(mCurrentPhotoPath);
                        try {
                            // The photo is compressed, turned into bytes and Base64 encoded with
                            // DEFAULT flags, which break lines every 76 characters. It is stored
                            // before sendNewMessage runs because that method reads it back from
                            // preferences.
                            saveValueInSharedPreferences("file_data", Base64.encodeToString(DbBitmapUtility.getBytes(SiliCompressor.with(this).getCompressBitmap(path.getPath(), true)), Base64.DEFAULT));
                            sendNewMessage("Image", true);
                            materialDialog.dismiss();
                        } catch (Exception e) {
                            materialDialog.dismiss();
                            return;
                        }
                    } else materialDialog.dismiss();
                    break;

                case SELECT_PHOTO:
                    // Resolves the gallery pick to a file path through MediaStore's DATA column. A
                    // cancelled pick gives null data, which throws and ends in the outer catch
                    // that dismisses the dialog.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    saveValueInSharedPreferences("file_data", Base64.encodeToString(DbBitmapUtility.getBytes(SiliCompressor.with(this).getCompressBitmap(imgDecodableString, true)), Base64.DEFAULT));
                    sendNewMessage("Image", true);
                    materialDialog.dismiss();
                    break;
            }
        } catch (Exception e) {
            materialDialog.dismiss();
        }
        // Runs after every branch, including the catch, so the superclass still sees each result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp and "_"; createTempFile adds its own
        // unique digits before ".jpg", so two photos taken in the same second do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", new File(Environment.getExternalStorageDirectory(), ""));
        // The "file:" prefix lets Uri.parse in onActivityResult treat the value as a file URI and
        // recover the plain path.
        mCurrentPhotoPath = "file:"+image.getAbsolutePath();
        return image;
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before sendNewMessage reads it in
        // the very next statement.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String name) {
        // Returns an empty string when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(name, "");
    }

    /**
     * The poll state: the timer fires on its own background thread, and the handler, created on
     * the main thread in startNewMessagesChecker, carries each tick back to the UI thread.
     */
    private Timer timer;
    private Handler handler;
    private TimerTask doAsynchronousTask;

    private void startNewMessagesChecker() {
        try {
            handler = new Handler();
            timer = new Timer();
            doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    // Posting through the handler keeps loadMessages, the messages list and the
                    // views on the main thread instead of the timer thread.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                loadMessages(messages.get(messages.size() - 1).getMessage_id());
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // The first tick has no delay, and later ticks follow every 5000 ms, each measured
            // from when the previous one ran.
            timer.schedule(doAsynchronousTask, 0, 5000);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is set in startNewMessagesChecker, called from onCreate; cancelling it stops
        // further polls, and queue.stop halts the queue's dispatchers.
        timer.cancel();
        if (queue != null) queue.stop();
    }

    private void hideUpDownFabs() {
        // Each call creates its own handler and schedules its own hide, so several can be pending
        // at once; each one only hides the buttons.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                up.hide();
                down.hide();
            }
        }, 2500);
    }

    private void setData() {
        try {
            // Reads store_info.store_id from the response cached under "selected_store_details".
            // Any failure leaves store_id null.
            store_id = new JSONObject(GlobalMethods.getResponse("selected_store_details")).optJSONObject("store_info").getString("store_id");
        } catch (Exception e) {
        }
    }

    private void attachAndSendImage(final View v) {
        // The callback's third argument is already Base64 encoded; it is saved under the key
        // sendNewMessage reads. Returning null satisfies the callback's return type.
        attachImage((bitmap, imagePath, encodedImage) -> {
            saveValueInSharedPreferences("file_data", encodedImage);
            sendNewMessage("Image", true);
            return null;
        });
    }
}
