/*
 * Lets a seller file a complaint about an order. Subjects are fetched from the server when the
 * screen opens, and the user picks one through a separate picker screen, writes a description, may
 * attach a photo, and posts everything as one JSON request. Shared preferences carry state between
 * these steps: the picker handoff keys are read back in onResume, and the chosen photo waits as a
 * Base64 string under "file_data" until postComplaint reads it. The subject name shown on screen
 * is mapped back to its id through subjectsMap, so subjects must have loaded before posting. A
 * successful post shows the complaint number and closes the screen once that dialog is dismissed.
 */
package in.shopview.shopviewseller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.iceteck.silicompressorr.SiliCompressor;

import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddComplaintActivity extends BaseActivity {

    /**
     * order_id comes from the "order_id" intent extra and seller_id from the first stored Seller
     * row; postComplaint sends both unchanged in the request body.
     */
    private String order_id, seller_id, complaint_subject_id, complaint_description;
    private ImageView image;
    private Bitmap complaintBitmap;
    /**
     * Becomes true only after a photo has been compressed, encoded and saved. postComplaint
     * attaches the "file_data" preference only while this is true, so a value left from an earlier
     * screen is not sent unless this screen stored a new one.
     */
    private boolean image_added = false;
    /**
     * Holds a "file:" URI string that the TAKE_PICTURE branch of onActivityResult turns back into
     * a plain path.
     */
    private String mCurrentPhotoPath;
    /**
     * Created in postComplaint; the success and error listeners of that request both dismiss it.
     */
    private MaterialDialog materialDialog;
    private EditText description;
    private BoldTextView subject;
    private AppCompatButton post, cancel, add_image;
    private LinearLayout subject_layout;
    /**
     * Subject names in server order, handed to the picker screen, while subjectsMap maps each name
     * back to its id. A repeated name appears twice in the list but keeps only the last id in the
     * map.
     */
    private ArrayList<String> subjectsList = new ArrayList<String>();
    private Map<String, String> subjectsMap = new HashMap<String, String>();

    /**
     * Request codes are compared in the result callbacks, so they must stay distinct from each
     * other.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;
    private static final int TAKE_PICTURE = 200;
    private Uri imageUri;
    private static final int SELECT_PHOTO = 300;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_complaint);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The return value is ignored here. The call matters only because it sets seller_id,
        // which postComplaint sends.
        getIsLoggedIn();

        String COMPLAINT_SUBJECT_URL = "https://console.sellerhub.example/sapi/v3/master-list";

        // Started before the views below are looked up. This works because Volley delivers the
        // response on the main thread, which cannot happen until onCreate has returned and subject
        // has been assigned.
        loadComplaintSubjects(COMPLAINT_SUBJECT_URL);

        // The launching intent must carry extras, because getExtras() returns null for an intent
        // without any and this line would then throw.
        order_id = getIntent().getExtras().getString("order_id");

        subject_layout = (LinearLayout) findViewById(R.id.subject_layout);
        subject = (BoldTextView) findViewById(R.id.subject);
        description = (EditText) findViewById(R.id.description);
        post = (AppCompatButton) findViewById(R.id.post);
        cancel = (AppCompatButton) findViewById(R.id.cancel);
        add_image = (AppCompatButton) findViewById(R.id.add_image);
        image = (ImageView) findViewById(R.id.image);

        subject_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which field asked for the picker, so onResume knows where to put the
                // chosen item when this screen returns to the front.
                saveValueInSharedPreferences("spinnerDemandedBy", "subject");
                Intent dataIntent = new Intent(AddComplaintActivity.this, FakeSpinnerActivity.class);
                // The choices travel through the shared static GlobalData.dataList rather than as
                // an intent extra, and it holds only the subjects loaded so far, possibly none.
                GlobalData.dataList = subjectsList;
                dataIntent.putExtra("spinnerFor", "Choose Subject");
                startActivity(dataIntent);
            }
        });

        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attaching happens either at once, if permissions are already held, or later from
                // onRequestPermissionsResult after the user grants them.
                checkCameraAndStoragePermissions();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComplaint();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the transition set in onCreate, swapping which side translates and which
        // scales as this screen leaves.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Camera and gallery results are handled the same way: the image is compressed with
     * SiliCompressor, shown, Base64-encoded from its bytes, stored under "file_data", and
     * image_added is set. Any exception is caught, and the progress dialog is dismissed before
     * returning.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        try {
            if (requestCode == TAKE_PICTURE) {
                if (resultCode == RESULT_OK) {
                    // mCurrentPhotoPath carries a "file:" scheme, so getPath strips it; for
                    // example "file:/sdcard/photo.jpg" yields "/sdcard/photo.jpg", which the
                    // compressor opens as an ordinary file.
                    Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                    String path = null;

                    try {
                        path = selectedImage.getPath();
                        Bitmap bitmap = SiliCompressor.with(this).getCompressBitmap(path, true);
                        image.setImageBitmap(bitmap);
                        String encodedBitmapString = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);
                        saveValueInSharedPreferences("file_data", encodedBitmapString);
                        image_added = true;
                        materialDialog.dismiss();
                    } catch (Exception e) {
                        materialDialog.dismiss();
                        return;
                    }
                } else
                    materialDialog.dismiss();
            } else if (requestCode == SELECT_PHOTO) {
                try {
                    Uri uri = imageReturnedIntent.getData();
                    // Resolves the picked content URI to a filesystem path through the MediaStore
                    // DATA column, because the compressor takes a path rather than a URI.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
                    // A null or empty cursor makes the following lines throw, which lands in the
                    // catch below.
                    cursor.moveToFirst();

                    String selectedFilePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    Bitmap bitmap = SiliCompressor.with(this).getCompressBitmap(selectedFilePath, true);
                    image.setImageBitmap(bitmap);
                    String encodedBitmapString = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);

                    saveValueInSharedPreferences("file_data", encodedBitmapString);
                    image_added = true;
                    materialDialog.dismiss();
                } catch (Exception except) {
                    materialDialog.dismiss();
                }
            }
        } catch (Exception e) {
            materialDialog.dismiss();
        }

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Both permissions are requested in one call under one request code, so
     * onRequestPermissionsResult gets their results in the same order: camera at index 0, storage
     * at index 1.
     */
    private void checkCameraAndStoragePermissions() {
        // Attach directly when the camera, and storage before Android 13, are already granted
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            onAttachClick();
        } else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_AND_STORAGE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Example: on Android 12 a result of [GRANTED, DENIED] shows the toast, while on Android
        // 13 the same result attaches, because the || short-circuits before grantResults[1] is
        // read.
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted
                    onAttachClick();
                } else {
                    // permission denied
                    GlobalMethods.showToast(this, "You need to give this app required permissions.");
                }
                return;
            }

            default:
                break;
        }
    }

    private void startCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = FileProvider.getUriForFile(this, "in.shopview.shopviewseller.provider", createImageFile());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, TAKE_PICTURE);
        } catch (Exception e) {

        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file: path for reading the camera result
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * commit() finishes the write before returning, and its success flag is not checked.
     */
    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string, so an absent "file_data" would be sent as an empty
     * string.
     */
    private String getValueFromSharedPreferences(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString(key, "");
    }

    private boolean getIsLoggedIn() {
        try {
            List<Seller> dbSellerList = new Select().from(Seller.class).execute();
            // An empty Seller table makes get(0) throw. The catch returns false and seller_id
            // stays null.
            Seller dbSeller = dbSellerList.get(0);

            if (dbSeller == null)
                return false;
            else {
                seller_id = dbSeller.getSeller_id();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Posts {"mod":"COMPLAINT_SUBJECT","data_arr":{"searchKey":""}}. On failure it only shows a
     * network-error toast, which leaves the subject list empty.
     */
    private void loadComplaintSubjects(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "COMPLAINT_SUBJECT");

            JSONObject data_arr = new JSONObject();
            data_arr.put("searchKey", "");

            jsonObject.put("data_arr", data_arr);

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleOutput(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalMethods.showToast(AddComplaintActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers come from GlobalMethods and are shared with the complaint post
                    // further down.
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Initial timeout 0 ms, one retry and backoff multiplier 1.0. Volley grows the timeout
            // by timeout × multiplier, so the retry also uses 0 ms.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            queue.add(postRequest);

        } catch (Exception e) {

        }
    }

    /**
     * Expects {"status_message":"success","data":{"success":[{"subject_id":…,"subject_name":…}]}}
     * and matches the status case-insensitively. Each entry adds its name to the list and a
     * name-to-id pair to the map, and the first name becomes the default subject. An empty array
     * makes get(0) throw, and the catch swallows it, leaving the subject text unchanged.
     */
    private void handleOutput(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status_message = jsonObject.optString("status_message");

            if (status_message.equalsIgnoreCase("success")) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray success = data.optJSONArray("success");

                for (int i = 0; i < success.length(); i++) {
                    JSONObject jsonObject2 = success.optJSONObject(i);
                    String subject_id = jsonObject2.optString("subject_id");
                    String subject_name = jsonObject2.optString("subject_name");
                    subjectsMap.put(subject_name, subject_id);
                    subjectsList.add(subject_name);
                }

                subject.setText(subjectsList.get(0));
                subject.setEnabled(true);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag gates the handoff and is cleared before use, so a later resume without a new
        // selection leaves the subject as it is.
        if (getBooleanValueFromSharedPreferences("dataListItemSelected")) {
            saveBooleanValueInSharedPreferences("dataListItemSelected", false);

            String spinner=getValueFromSharedPreferences("spinnerDemandedBy");

            // Only the "subject" requester is handled. Any other stored value, including the empty
            // string for a missing key, matches no case and changes nothing.
            switch (spinner){
                case "subject":
                    String selectedDataListItem = getValueFromSharedPreferences("selectedDataListItem");
                    subject.setText(selectedDataListItem);
                    break;
            }
        }
    }

    private void saveBooleanValueInSharedPreferences(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as false, so the handoff is skipped until a selection has been stored.
     */
    private boolean getBooleanValueFromSharedPreferences(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean(key, false);
    }

    /**
     * Builds {"mod":"ADD_COMPLAINT","data_arr":{…}} with the fixed values complaint_type "1" and
     * whiteLabel "Regular". It adds the image object only when image_added is true, shows a
     * progress dialog, then queues the post.
     */
    private void postComplaint() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();

            data_arr.put("complaint_type", "1");
            data_arr.put("store_id", GlobalMethods.getResponse("selected_store_id"));
            data_arr.put("seller_id", seller_id);
            data_arr.put("order_id", order_id);
            // The id is looked up from the displayed subject text. If that text matches no loaded
            // name, get returns null, and org.json's put with a null value removes the key, so
            // subject_id is left out of the request; a null seller_id is dropped the same way.
            data_arr.put("subject_id", subjectsMap.get(subject.getText().toString()));
            data_arr.put("description", description.getText().toString());
            data_arr.put("whiteLabel", "Regular");

            if (image_added) {
                JSONObject complaintImageArr = new JSONObject();
                complaintImageArr.put("file_name", "complaint_image.jpg");
                complaintImageArr.put("file_data", getValueFromSharedPreferences("file_data"));
                data_arr.put("complaintImageArr", complaintImageArr);
            }

            jsonObject.put("mod", "ADD_COMPLAINT");
            jsonObject.put("data_arr", data_arr);

            // Shown before the request is queued; both the success and the error listener dismiss
            // it.
            materialDialog = GlobalMethods.getAndShowProgressDialog(this);

            String POST_COMPLAINT_URL = "https://console.sellerhub.example/sapi/v3/complaint";

            RequestQueue queue = Volley.newRequestQueue(this);
            // This constructor takes no method argument, and Volley picks POST because the body is
            // not null.
            JsonObjectRequest postRequest = new JsonObjectRequest(POST_COMPLAINT_URL, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            try {
                                // getString throws if status_message is missing, which reaches the
                                // catch and shows the generic error toast.
                                if (response.getString("status_message").equalsIgnoreCase("Success")) {

                                    JSONObject data = response.optJSONObject("data");
                                    JSONObject success = data.optJSONObject("success");
                                    // The number is read from data.success.complaint_num; for a
                                    // complaint_num of 1042 the dialog reads "Complaint posted
                                    // #1042".
                                    String complaint_num = success.optString("complaint_num");

                                    showSuccessDialog("Complaint posted #" + complaint_num);

                                } else {
                                    String status_message = response.getString("status_message");
                                    GlobalMethods.showToast(AddComplaintActivity.this, status_message);
                                }

                            } catch (Exception e) {
                                GlobalMethods.showToast(AddComplaintActivity.this, "Error occurred");
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            materialDialog.dismiss();
                            GlobalMethods.showToast(AddComplaintActivity.this, getString(R.string.network_error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // A 20000 ms timeout with zero retries, so a post with no reply within 20 seconds goes
            // once to the error listener with no second attempt.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(postRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Any dismissal of the dialog, by OK or otherwise, runs the listener and closes this screen.
     */
    private void showSuccessDialog(String content) {

        new MaterialDialog.Builder(AddComplaintActivity.this)
                .title("Complaint Posted")
                .content(content)
                .positiveText("OK")
                .show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Picking and encoding are delegated to attachImage. The callback stores the encoded string
     * under "file_data" and sets image_added, the same state onActivityResult produces, so
     * postComplaint treats both routes alike.
     */
    public void onAttachClick() {
        attachImage((bitmap, imagePath, encodedString) -> {
            image.setImageBitmap(bitmap);
            saveValueInSharedPreferences("file_data", encodedString);
            image_added = true;
            return null;
        });
    }
}
