/*
 * Lets a store attach a camera photo and an order amount to an order and upload them as an
 * invoice. The floating button checks camera permission, plus storage below Android 13, then
 * launches the camera to write into a new JPEG whose path is kept in mCurrentPhotoPath.
 * onActivityResult compresses that file, shows it, and stores it as Base64 in the default
 * SharedPreferences under file_data. uploadInvoice later reads that value back and sends it with
 * the order id from the intent and the store id that setData reads from the saved login details; a
 * Success reply sets Flags.LIST_NEED_REFRESH.
 */
package in.shopview.shopviewseller;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.iceteck.silicompressorr.SiliCompressor;

import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadOrderInvoiceActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 500;
    private ImageView
            no_image,
            invoice_image;
    private BoldEditText order_amount;
    private FloatingActionButton upload;
    private AppCompatButton upload_invoice;
    private MaterialDialog materialDialog;
    /**
     * mCurrentPhotoPath is written by createImageFile as "file:" plus the absolute path and parsed
     * back in onActivityResult; store_id comes from setData and may stay null.
     */
    private String
            order_id,
            store_id,
            mCurrentPhotoPath;
    /**
     * Content URI for the photo file, handed to the camera app as EXTRA_OUTPUT.
     */
    private Uri imageUri;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_order_invoice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);

        // setData can run before the views are bound because it only reads preferences and sets
        // store_id.
        order_id = getIntent().getExtras().getString("order_id");
        setData();

        upload = (FloatingActionButton)findViewById(R.id.upload);
        no_image = (ImageView)findViewById(R.id.no_image);
        invoice_image = (ImageView)findViewById(R.id.invoice_image);
        order_amount = (BoldEditText)findViewById(R.id.order_amount);
        upload_invoice = (AppCompatButton)findViewById(R.id.upload_invoice);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraAndStoragePermissions();
            }
        });

        upload_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no_image is hidden only after a photo has been compressed and saved, so while it
                // still shows, no photo has been loaded on this screen.
                if(no_image.isShown()){
                    GlobalMethods.showToast(UploadOrderInvoiceActivity.this,"Please upload an Image.");
                } else if(order_amount.getText().toString().isEmpty()){
                    order_amount.setError("Please enter order amount.");
                } else{
                    uploadInvoice();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            materialDialog = GlobalMethods.getAndShowProgressDialog(this);
            if (requestCode == TAKE_PICTURE) {
                if(resultCode==RESULT_OK){
                    // mCurrentPhotoPath has the form "file:/path/x.jpg", so getPath() on the
                    // parsed Uri returns the plain absolute path that SiliCompressor reads.
                    Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                    Bitmap bitmap;
                    try {
                        bitmap = SiliCompressor.with(this).getCompressBitmap(selectedImage.getPath(),true);
                        invoice_image.setImageBitmap(bitmap);
                        // The compressed image is kept as Base64 until the invoice is uploaded
                        saveValueInSharedPreferences("file_data",Base64.encodeToString(DbBitmapUtility.getBytes(bitmap),Base64.DEFAULT));
                        // Hiding the placeholder is the signal the upload button checks, and it
                        // happens only after file_data has been saved.
                        no_image.setVisibility(View.INVISIBLE);
                        materialDialog.dismiss();
                    } catch (Exception e) {
                        materialDialog.dismiss();
                        GlobalMethods.showToast(this,"Failed to load Image. Please try again.");
                        return;
                    }
                } else{
                    // Any result other than RESULT_OK, such as the user backing out of the camera,
                    // comes here.
                    GlobalMethods.showToast(this,"Failed to load Image. Please try again.");
                    materialDialog.dismiss();
                }
            }
        } catch(Exception e){
            GlobalMethods.showToast(this,"Failed to load Image. Please try again.");
            materialDialog.dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Entry point for the floating button: it either opens the camera immediately or leaves that
     * to onRequestPermissionsResult once the user answers.
     */
    private void checkCameraAndStoragePermissions(){

        // The camera is needed, and storage before Android 13 (which never grants it). If one is
        // missing, both are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            startCamera();
        } else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Other request codes match no case and do nothing.
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // The indexes follow the order of the request: 0 is CAMERA and 1 is
                // WRITE_EXTERNAL_STORAGE. The result is treated as granted when the camera is,
                // and storage too before Android 13.
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1]==PackageManager.PERMISSION_GRANTED)) {
                    startCamera();
                } else {
                    GlobalMethods.showToast(this,"You need to give this app required permissions.");
                }
                return;
        }
    }

    /**
     * The target file is created first so the camera writes the full-size photo into it through a
     * FileProvider content URI. FileProvider requires the authority string to match a provider
     * registered for this app, and the file to lie under one of its configured paths.
     */
    private void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = createImageFile();
            imageUri = FileProvider.getUriForFile(this, "in.shopview.shopviewseller.provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PICTURE);
        }
        catch (Exception e) {
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile puts a unique number between the prefix and ".jpg", so two photos taken
        // in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(Environment.getExternalStorageDirectory(),"");
        File image = File.createTempFile(
                "JPEG_" + timeStamp + "_",
                ".jpg",
                storageDir
        );

        // The "file:" prefix makes the string parseable with Uri.parse in onActivityResult.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Scales so the longer side equals bitmapWidth while keeping the aspect ratio. For a 4000x3000
     * image and 1000 the ratio is 0.75, giving 1000x750; for 3000x4000 the ratio is about 1.333,
     * giving width (int)(1000/1.333) = 750 and height 1000.
     */
    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth) {

        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapHeight = bitmapWidth;

        float ratioBitmap = (float) height / (float) width;

        if (ratioBitmap > 1) {
            width = (int)(bitmapHeight / ratioBitmap);
            height = (int) bitmapHeight;
        } else {
            height = (int) (bitmapWidth * ratioBitmap);
            width = bitmapWidth;
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * commit writes synchronously and returns only after the write, so the value is stored before
     * uploadInvoice can read it.
     */
    private void saveValueInSharedPreferences(String key, String value){
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key was never written.
     */
    private String getValueFromSharedPreferences(String key){
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedpreferences.getString(key, "");
    }

    /**
     * Body: {mod: "INVOICE_UPLOAD", data_arr: {order_id, added_by: store_id, added_type: "Store",
     * total_amount as typed, invoice_source: "App", orderInvoiceArr: [{file_name, file_data}]}}.
     * For order_id 42 the file name is order_invoice_42.png.
     */
    private void uploadInvoice(){
        try{
            JSONObject full_data_arr = new JSONObject();
            JSONObject data_arr = new JSONObject();
            JSONArray dataArr = new JSONArray();
            JSONObject innerObj = new JSONObject();
            data_arr.put("order_id",order_id);
            // If setData found no store id, putting null removes the key in org.json, so added_by
            // is left out of the body.
            data_arr.put("added_by",store_id);
            data_arr.put("added_type","Store");
            data_arr.put("total_amount",order_amount.getText().toString());
            data_arr.put("invoice_source","App");
            innerObj.put("file_name","order_invoice_"+order_id+".png");
            innerObj.put("file_data",getValueFromSharedPreferences("file_data"));
            dataArr.put(innerObj);
            data_arr.put("orderInvoiceArr",dataArr);
            full_data_arr.put("mod","INVOICE_UPLOAD");
            full_data_arr.put("data_arr",data_arr);
            // This local dialog shadows the field, and both callbacks dismiss this one.
            final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(this);
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest req = new JsonObjectRequest("https://console.seller-platform.example/sapi/v3/order-invoice_upload", full_data_arr,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            // Only "Success", ignoring case, shows the snackbar and sets the flag;
                            // any other status message produces no feedback.
                            if(response.optString("status_message").equalsIgnoreCase("Success")){
                                Snackbar.make(upload,"INVOICE UPLOADED",Snackbar.LENGTH_LONG).show();
                                // Raises the shared static flag Flags.LIST_NEED_REFRESH; this
                                // screen stays open after the upload.
                                Flags.LIST_NEED_REFRESH = true;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(UploadOrderInvoiceActivity.this,getString(R.string.network_error));
                }
            });
            // No retry policy is set here, so Volley's default timeout and retry count apply,
            // unlike the KYC update.
            queue.add(req);
        } catch(Exception e){

        }
    }

    /**
     * Expects "details" to hold JSON shaped as {success: [{storeDetail: {store_id}}]}; a missing
     * or unparsable value throws inside the try and leaves store_id null.
     */
    private void setData(){
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            JSONObject user_details = new JSONObject(prefs.getString("details",""));
            JSONObject storeDetail = user_details.optJSONArray("success").optJSONObject(0).optJSONObject("storeDetail");
            store_id = storeDetail.getString("store_id");
        } catch(Exception e){

        }
    }
}
