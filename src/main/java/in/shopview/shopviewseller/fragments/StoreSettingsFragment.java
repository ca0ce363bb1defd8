/*
 * Shows the selected store's details, read from the cached JSON saved under
 * "selected_store_details", and lets the seller sign out, set the store location, open the terms
 * page and add or remove store pictures in an auto-cycling slider. setData parses that cache into
 * the string fields and the slide list. It runs in onCreateView and again in every onResume.
 * Adding a picture goes from the edit icon to checkCameraAndStoragePermissions, then, possibly
 * through onRequestPermissionsResult, to attach and uploadImage. Both the upload and deleteImage
 * write the server's returned store_image array back into the cache. Device registration and the
 * call action follow the same pattern: they build or check state first and then post or launch.
 */
package in.shopview.shopviewseller.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.activities.SetStoreLocationActivity;
import in.shopview.shopviewseller.adapters.SliderAdapterExample;
import in.shopview.shopviewseller.models.SlideItem;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.UtilsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSettingsFragment extends Fragment {

    /**
     * Each of these is bound in onCreateView. location is filled inside setData, and the other
     * four show the *_value strings copied in afterwards.
     */
    private TextView
            store_name, mobile, email, store_type, location, terms, build;
    private MaterialButton signOut;
    private View setLocation, editIcon;
    /**
     * All start empty, so if setData fails on first load the screen shows blank text rather than
     * null. sv_id is set equal to store_id_value in setData.
     */
    private String
            sv_id = "",
            store_id_value = "",
            store_name_value = "",
            mobile_value = "",
            email_value = "",
            store_type_value = "",
            lastBuild="";
    /**
     * Request body for device registration. setDeviceRegisterInputObject must fill it before
     * callDeviceRegistrationApi sends it.
     */
    private JSONObject inputObject;
    // For Dialog
    private MaterialDialog materialDialog;
    private SliderView imageSlider;
    /**
     * The same list object is handed to the adapter, so attach can append to it and deleteImage
     * can remove from it and then just notify. setData replaces both the list and the adapter.
     */
    private ArrayList<SlideItem> slideItems;
    private SliderAdapterExample adapter;

    private int type = 1;
    /**
     * Request code shared by checkCameraAndStoragePermissions and onRequestPermissionsResult. The
     * call permission uses 200 instead.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.stoe_settings_fragment_view, container, false);

        store_name = view.findViewById(R.id.fullName);
        mobile = view.findViewById(R.id.mobileNumber);
        email = view.findViewById(R.id.email);
        store_type = view.findViewById(R.id.businessType);
        location = view.findViewById(R.id.location);
        setLocation = view.findViewById(R.id.setLocation);
        imageSlider = view.findViewById(R.id.imageSlider);
        editIcon = view.findViewById(R.id.editIcon);

        signOut = view.findViewById(R.id.signOut);
        terms = view.findViewById(R.id.terms);
        build = view.findViewById(R.id.build);

        // This must run after location and imageSlider are found, since setData writes to them. It
        // must also run before the setText calls below, which read the fields it fills.
        setData();

        store_name.setText(store_name_value);
        mobile.setText(mobile_value);
        email.setText(email_value);
        store_type.setText(store_type_value);

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored sign-in details are reset, so the next launch starts signed out.
                clearDetails();
                getActivity().finish();
            }
        });

        setLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store id tells the location screen which store to update. On return,
                // onResume runs setData again, so the location text is re-read from the cache.
                startActivity(new Intent(getContext(), SetStoreLocationActivity.class).putExtra("store_id", store_id_value));
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse("http://seller.store-portal.example/term_and_condition.php"));
                startActivity(in);
            }
        });

        editIcon.setOnClickListener(v -> checkCameraAndStoragePermissions());

        // Uses the APK file's last-modified time as the build time, formatted as day-month-year
        // with a 24-hour clock. If any step throws, lastBuild keeps its previous value.
        try {
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0);
            String apkPath = ai.sourceDir;
            long date = new File(apkPath).lastModified();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            lastBuild = dateFormat.format(date);
        }
        catch (Exception ignored) { }

        return view;

    }

    private void setData() {

        try {
            // A missing or malformed cached string makes the JSONObject constructor throw. The
            // catch then leaves every field and the slider as they were.
            JSONObject outputObject = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
            JSONObject storeInfo = outputObject.optJSONObject("store_info"),
                       metaInfo = outputObject.optJSONObject("meta_info");
            JSONArray array = outputObject.optJSONArray("store_image");

            // getString throws if store_id is absent, so later values are not updated either. The
            // optString calls below default to an empty string instead of throwing.
            store_id_value = storeInfo.getString("store_id");
            sv_id = store_id_value;
            store_name_value = storeInfo.optString("store_name");
            mobile_value = metaInfo.optString("contact_mobile");
            email_value = metaInfo.optString("contact_email");
            store_type_value = storeInfo.optString("business_type_name");

            // For latitude "1.5" and longitude "2.5" the text reads "1.5, 2.5". If both keys are
            // missing it reads ", ".
            location.setText(storeInfo.optString("latitude") + ", " + storeInfo.optString("longitude"));

            slideItems = new ArrayList<>();

            // Each entry in store_image is a single URL string, used both as the image and as the
            // link of its slide. Without store_image the slider starts empty.
            for(int j = 0; array != null && j < array.length(); j++) {

                SlideItem slideItem = new SlideItem();

                slideItem.setImageUrl(array.optString(j));
                slideItem.setLinkUrl(array.optString(j));

                slideItems.add(slideItem);

            }

            // A new adapter and list are built on every call from the cached data, which an upload
            // or a removal updates with the store's pictures.
            adapter = new SliderAdapterExample(StoreSettingsFragment.this, getContext(), slideItems);

            imageSlider.setSliderAdapter(adapter);
            imageSlider.setIndicatorAnimation(IndicatorAnimations.WORM);
            imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            imageSlider.setAutoCycleDirection(2);
            // Together with startAutoCycle, this advances the slider every 4 seconds.
            imageSlider.setScrollTimeInSec(4);
            imageSlider.startAutoCycle();

        } catch (Exception ignored) { }

    }

    /**
     * commit writes synchronously, so the reset values are stored before the activity finishes in
     * the sign-out handler.
     */
    private void clearDetails(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("details", "none");
        edit.putString("multiple_stores", "no");
        edit.commit();
    }

    private String getDeviceId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns an empty string when no device token has been saved.
        return sharedPreferences.getString("device_token", "");
    }

    /**
     * Builds {"mod":"STORE_DEVICE","data_arr":{"store_id":…,"device_id":…}}. store_id_value comes
     * from setData, so setData must have succeeded first or the id is empty.
     */
    private void setDeviceRegisterInputObject(String device_id) {
        try {
            inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("store_id", store_id_value);
            dataArr.put("device_id", device_id);
            inputObject.put("mod", "STORE_DEVICE");
            inputObject.put("data_arr", dataArr);
        }
        catch (Exception ignored) {}
    }

    private void callDeviceRegistrationApi(String url) {
        // A new request queue is created for each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        // Volley's constructor with a non-null body sends a POST of inputObject.
        final JsonObjectRequest req = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // materialDialog is assigned only at the end of this method. Volley delivers
                // callbacks on the main thread after the method returns, so it is set by the time
                // either listener dismisses it.
                materialDialog.dismiss();
                handleDeviceRegistrationResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });

        // 5000 ms timeout, no retries and no backoff. This matches the 5000 ms slow-network check
        // below.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));

        requestQueue.add(req);

        // The Handler is tied to the calling thread's looper. It fires once after 5 seconds
        // whether or not the request has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Warns the user if no response arrived within 5 sec
                if (!req.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000L);

        materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
    }

    private void handleDeviceRegistrationResponse(JSONObject outputObject) {
        try {
            // A missing status_message throws here, and the catch shows the generic error toast.
            String status = outputObject.getString("status_message");

            if (status.equalsIgnoreCase("success")) {
                showDeviceRegistrationSuccessDialog();
            }
            else {
                // The Snackbar is anchored to the sign-out button and shows the server's message
                // text.
                Snackbar.make(signOut, outputObject.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }

        }
        catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }
    }

    private void showDeviceRegistrationSuccessDialog() {
        final MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(getContext())
                .title("Success")
                .content("You will now receive updates on this device via push notifications.")
                .positiveText("OK");
        final MaterialDialog materialDialog = materialDialogBuilder.show();
        // SET POSITIVE BUTTON
        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    private void checkForPermissions() {
        // Code 200 routes the user's answer to the 200 case in onRequestPermissionsResult, which
        // then places the call.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 200);
        } else {
            callCustomer();
        }
    }

    private void callCustomer() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+91 55555 01234", null));

        // Checked again because this is also reached from the permission result. Without
        // CALL_PHONE, starting ACTION_CALL would throw a SecurityException.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            GlobalMethods.showToast(getContext(), "Permission to call not given.");
            return;
        }

        startActivity(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // Request code 100 is CAMERA_AND_STORAGE_PERMISSIONS. The camera, and storage before
                // Android 13 (which never grants it), must be granted: camera first, then storage.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    attach();
                } else {
                    GlobalMethods.showToast(getContext(), "You need to give this app required permissions.");
                }
                break;

            case 200:
                // Only one permission is requested under code 200, so only index 0 is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCustomer();
                } else {
                    GlobalMethods.showToast(getContext(), "Permission to call not given.");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cache so that changes made on other screens show up. On first display this
        // follows the setData call in onCreateView, so the slider is built twice.
        setData();
    }

    private void checkCameraAndStoragePermissions() {
        // From Android 13 on, only the camera grant is checked. On older versions the storage
        // write grant is also needed before attach.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            attach();
        } else {
            // Both permissions are always requested in this order, which fixes camera at result
            // index 0 and storage at index 1.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    private void attach() {
        // Shows the picked image right away as a placeholder slide, then uploads it
        UtilsKt.attachImage(getContext(), (bitmap, s, s1) -> {
            SlideItem slideItem = new SlideItem();
            // "-1" in both URLs plus the bitmap marks a local slide that has not been uploaded. A
            // successful upload calls setData, which rebuilds the list from server URLs and drops
            // this slide. On failure it stays until the next setData.
            slideItem.setImageUrl("-1");
            slideItem.setLinkUrl("-1");
            slideItem.setBitmap(bitmap);
            slideItems.add(slideItem);
            adapter.notifyDataSetChanged();
            // Passing true makes the upload show its progress dialog.
            uploadImage(true, bitmap);
            return null;
        });
    }

    private void uploadImage(boolean showProgress, Bitmap bitmap) {
        try {

            CustomDialog customDialog = new CustomDialog(getContext());

            String encodedImage;

            // Base64.DEFAULT wraps the output with line breaks, and those breaks are part of the
            // file_data string sent.
            encodedImage = Base64.encodeToString(DbBitmapUtility.getBytes(bitmap), Base64.DEFAULT);

            String url = "https://console.store-portal.example/sapi/v3/store-update-detail";

            JSONObject object = new JSONObject();
            JSONObject data_arr = new JSONObject();

            object.put("mod", "UPDATE_STORE_IMAGE");
            data_arr.put("store_id", store_id_value);

            JSONObject image_info = new JSONObject();

            // A random UUID gives every upload a distinct name, such as store_image_ followed by
            // the UUID and then _.jpg.
            image_info.put("file_name","store_image_"+ UUID.randomUUID()+"_.jpg");
            image_info.put("file_data",encodedImage);

            JSONArray image = new JSONArray();

            image.put(image_info);

            data_arr.put("storeImageArr", image);

            object.put("data_arr", data_arr);

            RequestQueue queue = Volley.newRequestQueue(getContext());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, object, response -> {
                customDialog.dismiss();
                try {
                    // optString turns a numeric status of 200 into "200" too, so both a string and
                    // a number match.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        JSONObject savedObj = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
                        // The server's full store_image list replaces the cached one. If data or
                        // success is missing, the chained calls throw and the catch shows the
                        // error Snackbar instead.
                        savedObj.put("store_image", response.optJSONObject("data").optJSONObject("success").optJSONArray("store_image"));
                        GlobalMethods.saveResponse("selected_store_details", savedObj.toString());
                        // Rebuilding from the updated cache replaces the placeholder slide added
                        // in attach with the uploaded URL.
                        setData();
                        Snackbar.make(imageSlider, "Store Image added!", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(imageSlider, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(imageSlider, "Error: "+e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }, error -> {
                customDialog.dismiss();
                Snackbar.make(imageSlider, "Error: "+error.getMessage(), Snackbar.LENGTH_LONG).show();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 80-second timeout. With a maximum retry count of -1, Volley has no attempt left
            // after the first failure, so a timeout is not retried and the backoff multiplier has
            // no effect.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(80000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);

            // The progress dialog is shown only when showProgress is true. The response callbacks
            // dismiss it either way.
            if(showProgress){
                customDialog.show();
            }

        }catch (Exception ignored){}
    }

    /**
     * image_url is the stored URL sent to the server for removal. position must still index the
     * same slide in slideItems when the response arrives.
     */
    public void deleteImage(int position, String image_url){
        try {

            CustomDialog customDialog = new CustomDialog(getContext());

            String url = "https://console.store-portal.example/sapi/v3/store-update-detail";

            JSONObject object = new JSONObject();
            JSONObject data_arr = new JSONObject();

            object.put("mod", "REMOVE_STORE_IMAGE");
            data_arr.put("store_id", store_id_value);
            data_arr.put("store_image", image_url);

            object.put("data_arr", data_arr);

            RequestQueue queue = Volley.newRequestQueue(getContext());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, object, response -> {
                customDialog.dismiss();
                try {
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        JSONObject savedObj = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
                        savedObj.put("store_image", response.optJSONObject("data").optJSONObject("success").optJSONArray("store_image"));
                        GlobalMethods.saveResponse("selected_store_details", savedObj.toString());
                        // Unlike the upload path, the slide list is edited in place instead of
                        // rebuilt. The cache was updated just above, so the next setData produces
                        // the same list.
                        slideItems.remove(position);
                        adapter.notifyDataSetChanged();
                        Snackbar.make(imageSlider, "Store Image removed!", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(imageSlider, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(imageSlider, "Error: "+e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }, error -> {
                customDialog.dismiss();
                Snackbar.make(imageSlider, "Error: "+error.getMessage(), Snackbar.LENGTH_LONG).show();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(80000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);

            // Unlike uploadImage, the progress dialog here is always shown, and both callbacks
            // dismiss it.
            customDialog.show();

        }catch (Exception ignored){}
    }

}
