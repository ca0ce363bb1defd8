/*
 * Edits a store's meta tags as removable chips and keeps the server in step with them. onCreate
 * disables the input and fetches the saved tags. handleMataTags splits the '#'-separated string
 * into chips and only then enables typing. Pressing Enter after a tag adds a chip, and closing a
 * chip removes it. Either change rebuilds a '#'-joined string from every chip in the group and
 * posts it, so the server always receives the complete list.
 */
package in.shopview.shopviewseller;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class StoreMetaTagsActivity extends AppCompatActivity {

    private ChipGroup metaTagsChipGroup;
    private EditText newMetaTag;
    /**
     * metaTagsString is rebuilt from the chips by setMetaTagString just before each upload.
     */
    private String store_name, store_id, metaTagsString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_meta_tags);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        metaTagsChipGroup = (ChipGroup) findViewById(R.id.metaTagsChipGroup);
        newMetaTag = (EditText) findViewById(R.id.newMetaTag);

        //setting the action bar
        store_name = getIntent().getExtras().getString("store_name");
        // The launching intent has to carry both extras.
        store_id = getIntent().getExtras().getString("store_id");
        getSupportActionBar().setSubtitle(store_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every change sends the whole list, so tags can be added only once the stored ones are
        // shown.
        newMetaTag.setEnabled(false);
        getStoreMetaTags();

        newMetaTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Text that is blank once trimmed is ignored, even if it ends in a newline.
                if(s.toString().trim().length() > 0){
                    // Enter puts a newline at the end of the text, which marks the tag as
                    // finished; "shoes\n" becomes the chip "shoes".
                    if(s.toString().endsWith("\n")){
                        addChip(s.toString().trim());
                        // Clearing the field fires onTextChanged again with empty text, which the
                        // length check ignores.
                        newMetaTag.setText("");
                        updateMetaTags();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getStoreMetaTags(){
        try{
            // The store id is appended to the path, so one GET returns this store's tags.
            final String getMetaTagUrl = "https://console.seller-api.example/sapi/v3/store-detail/store_meta_tag/"+store_id;
            RequestQueue requestQueue = Volley.newRequestQueue(StoreMetaTagsActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, getMetaTagUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String destResponse) {
                    try {
                        handleMataTags(destResponse);
                    } catch (Exception e) {
                        GlobalMethods.showToast(StoreMetaTagsActivity.this, "Error occurred");
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // After a network error the input stays disabled, so no edit can overwrite the
                    // stored tags with a partial list.
                    GlobalMethods.showToast(StoreMetaTagsActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(stringRequest);

        }
        catch (Exception e){

        }
    }

    /**
     * Needs status "success" and a meta_tag string under data.success. StringTokenizer skips empty
     * pieces, so "a#b##c" gives chips a, b and c. Any other status leaves the input disabled.
     */
    private void handleMataTags(String data){
        try{
            JSONObject mainObject = new JSONObject(data);
            String statusMessage = mainObject.optString("status_message");
            if (statusMessage.equalsIgnoreCase("success")){
                JSONObject successObject = mainObject.optJSONObject("data").optJSONObject("success");
                String tags = successObject.optString("meta_tag");
                StringTokenizer st1 = new StringTokenizer(tags,"#");
                while (st1.hasMoreElements()){
                    addChip(st1.nextToken());
                }
                newMetaTag.setEnabled(true);
            }

        }catch (Exception e){
           
        }
    }

    /**
     * Sends the complete current tag list, not just the change, under the UPDATE_META_TAG
     * operation.
     */
    private void updateMetaTags(){
        try{
            JSONObject mainObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            setMetaTagString();

            dataObject.put("store_id",store_id);
            dataObject.put("meta_tag", metaTagsString);
            mainObject.put("mod","UPDATE_META_TAG");
            mainObject.put("data_arr",dataObject);

            Log.d("DATA DATA DATA", mainObject.toString());

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/store-update-detail", mainObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")){
                            Snackbar.make(newMetaTag, "Mete Tags Updated!", Snackbar.LENGTH_LONG).show();
                        }
                        else {
                            // On a non-success status the server's own status text is shown.
                            Snackbar.make(newMetaTag, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                        }
                    }catch (Exception e){

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalMethods.showToast(StoreMetaTagsActivity.this.getApplicationContext(), getString(R.string.network_error));
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            queue.add(jsonObjectRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each chip removes itself from the group when its close icon is tapped and then resends the
     * list.
     */
    private void addChip(final String chipLabel){
        final Chip chip = new Chip(this);
        chip.setChipBackgroundColorResource(R.color.colorMobile);
        chip.setTextColor(Color.parseColor("#ffffff"));
        chip.setText(chipLabel);
        chip.setCloseIconTintResource(R.color.colorJewelers);
        chip.setCloseIconVisible(true);

        // Spacing is reapplied on every add; it applies to the whole group.
        metaTagsChipGroup.setChipSpacing(10);
        metaTagsChipGroup.addView(chip);

        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                metaTagsChipGroup.removeView(chip);
                // Runs after removeView so that the rebuilt string no longer contains this chip.
                updateMetaTags();
            }
        });
    }

    /**
     * Joins chip texts in group order with '#', trimming each and stripping commas. Chips " red "
     * and "a,b" give "red#ab", and an empty group gives "".
     */
    private void setMetaTagString(){
        metaTagsString = "";
        for(int k=0;k<metaTagsChipGroup.getChildCount();k++){
            Chip temp = (Chip) metaTagsChipGroup.getChildAt(k);
            if(k==0){
                metaTagsString = temp.getText().toString().trim().replace(",", "");
            }
            else{
                metaTagsString = metaTagsString+"#"+temp.getText().toString().trim().replace(",", "");
            }
        }
    }
}
