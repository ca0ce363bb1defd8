package in.shopview.shopviewseller.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.activeandroid.Cache;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.DropDownItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: toasts, alerts, the progress dialog, default preferences,
 * the response cache, the request headers and the drop-down popup.
 *
 * The response cache (saveResponse/getResponse) takes no Context, so it uses the application
 * context that ActiveAndroid keeps.
 */
public class GlobalMethods {

    /**
     * Kept apart from the default preferences, so a key saved with saveResponse is never read by
     * getFromSharedPreferences, and the reverse.
     */
    private static final String RESPONSE_CACHE = "response_cache";

    // Sent with every backend request that overrides getHeaders().
    private static final String API_KEY_HEADER = "X-Api-Key";
    private static final String API_KEY = "shopview-seller-android";

    // Basic credentials for the Solr product search.
    private static final String SOLR_USER = "seller_app";
    private static final String SOLR_PASSWORD = "solr-seller-read";

    public static void showToast(Context context, String message) {
        // A fragment that has left its activity gives a null context in late Volley callbacks.
        if (context == null || message == null)
            return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without a context nothing is shown, as in showToast.
     */
    public static void showAlert(Context context, String message) {
        if (context == null)
            return;
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText("OK")
                .show();
    }

    /**
     * The dialog cannot be cancelled by the user, so the caller must keep it and dismiss it
     * itself. Unlike showToast, a null context is not checked here.
     */
    public static MaterialDialog getAndShowProgressDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content("Please wait...")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public static void saveValueInSharedPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, so the value survives the process ending right
        // after. It blocks the calling thread meanwhile.
        editor.commit();
    }

    // Returns "" when the key is absent, never null.
    public static String getFromSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void saveResponse(String key, String value) {
        SharedPreferences.Editor editor = getResponseCache().edit();
        editor.putString(key, value);
        editor.commit();
    }

    // Returns null when nothing was saved under the key.
    public static String getResponse(String key) {
        return getResponseCache().getString(key, null);
    }

    /**
     * Cache holds the context ActiveAndroid was initialised with, so this works only after that
     * initialisation.
     */
    private static SharedPreferences getResponseCache() {
        return Cache.getContext().getSharedPreferences(RESPONSE_CACHE, Context.MODE_PRIVATE);
    }

    public static Map<String, String> getApiHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put(API_KEY_HEADER, API_KEY);
        return headers;
    }

    /**
     * Posts {"mod", "data_arr"} to a list request of the backend with the API headers, showing the
     * progress bar meanwhile. A reply whose status_message is "success" hands data.success to
     * onList; another reply, or a network error, is shown in a toast.
     */
    public static void loadList(final Context context, String url, String mod, JSONObject data_arr,
                                final View progressBar, final Response.Listener<JSONArray> onList) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mod", mod);
        jsonObject.put("data_arr", data_arr);

        // Both listeners hide the bar again, on a reply and on an error.
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest postRequest = new JsonObjectRequest(url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        // Compared without case. A reply with no status_message gives "" here and
                        // counts as a failure.
                        if (!response.optString("status_message").equalsIgnoreCase("success")) {
                            showToast(context, response.optString("status_message"));
                            return;
                        }
                        JSONArray success = response.optJSONObject("data").optJSONArray("success");
                        // A missing success array is passed on as an empty one, so onList never
                        // receives null.
                        onList.onResponse(success != null ? success : new JSONArray());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        showToast(context, context.getString(R.string.network_error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return getApiHeaders();
            }
        };
        // 20 s timeout and no retries, so a slow POST is never sent twice. With no retries the 1.0
        // backoff multiplier has no effect.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Each call starts a request queue of its own.
        Volley.newRequestQueue(context).add(postRequest);
    }

    public static Map<String, String> getSolrApiHeaders() {
        Map<String, String> headers = new HashMap<>();
        String credentials = SOLR_USER + ":" + SOLR_PASSWORD;
        // NO_WRAP keeps the encoded value on one line. The default flags end it with a newline,
        // which a header value cannot carry.
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        return headers;
    }

    /**
     * Builds a popup listing the item names, as wide as the given card. Picking a row writes its
     * name into selectedText and closes the popup. The caller shows it with showAsDropDown.
     */
    public static PopupWindow setPopUpWindow(Context context, CardView dropDownCard,
                                             ArrayList<DropDownItem> dropDownItems, final TextView selectedText) {
        final ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < dropDownItems.size(); i++) {
            names.add(dropDownItems.get(i).getName());
        }

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));

        // The card reports width 0 until it has been laid out. In that case the popup takes the
        // width of its rows.
        int width = dropDownCard.getWidth() > 0 ? dropDownCard.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older Android versions a PopupWindow without a background does not close on outside
        // touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // names was built in the adapter's order, so the click position indexes it
                // directly.
                selectedText.setText(names.get(position));
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }
}
