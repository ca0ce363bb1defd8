/*
 * Fetches a store's preference field definitions from a server, builds an editable form from them,
 * and posts the edited values back. The load request is sent from onCreateView with store_id taken
 * from the default SharedPreferences. When the response arrives, handleStorePreferences appends
 * one label and one or more controls per field to view_holder. It also records each control's
 * generated view id in control_ids_map. The update button walks that map, reads each control back
 * by id into an "UPDATE_INFO" body and sends it. inputObject holds whichever request body was
 * built last, and minutePicker with TIME_PICKER_INTERVAL links how time fields are written and
 * read.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;
import in.shopview.shopviewseller.views.BoldTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferencesFragment extends Fragment {

    /**
     * Root of the inflated layout; updatePreferences searches it by the generated ids, so it must
     * contain view_holder.
     */
    private View view;
    /**
     * Container the generated labels and controls are appended to, in the order the server lists
     * the fields.
     */
    private LinearLayout view_holder;
    /**
     * Request body shared between the builder methods and the request senders; each sender reads
     * this field, so it must be set just before loadStorePreferences or updateStorePreferences is
     * called.
     */
    private JSONObject inputObject;
    // Keys are "fld_key~fld_type" or "fld_key~fld_type~option", values are the generated view ids
    private Map<String, Integer> control_ids_map = new HashMap<>();
    /**
     * Minute spinner of the most recently built time picker, found by reflection. When non-null,
     * time pickers hold a spinner index instead of a minute, and load and update scale by
     * TIME_PICKER_INTERVAL.
     */
    NumberPicker minutePicker;
    List<String> displayedValues;
    /**
     * Minute step of time fields: 30 gives the two spinner entries "00" and "30", at indexes 0 and
     * 1.
     */
    private int TIME_PICKER_INTERVAL = 30;
    /**
     * Triggers the upload and is also the anchor view for the success Snackbar.
     */
    private AppCompatButton update;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The load request is only queued here; the form controls are added later, when the response
     * is handled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.preferences_fragment_view, container, false);
        view_holder = view.findViewById(R.id.view_holder);

        getStorePreferences();

        update = view.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the fragment's root view, not the clicked button that the parameter
                // shadows, so the generated controls can be found by id.
                updatePreferences(PreferencesFragment.this.view);
            }
        });

        return view;
    }

    /**
     * Builds {"mod":"STORE_INFO","data_arr":{"store_id":…}}; store_id is "" when none is stored. A
     * JSON exception is swallowed, and then no request is sent.
     */
    private void getStorePreferences() {
        try {
            inputObject = new JSONObject();
            inputObject.put("mod", "STORE_INFO");

            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", getValueFromSharedPreferences("configuration_store_id"));

            inputObject.put("data_arr", data_arr);

            loadStorePreferences("https://console.storefront.example/sapi/v3/store-preference");
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends inputObject as the body, which makes Volley issue a POST, and routes the reply to
     * handleStorePreferences. The progress dialog is dismissed in both the success and the error
     * callback.
     */
    private void loadStorePreferences(String url) {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonObjectRequest req = new JsonObjectRequest(url, inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        materialDialog.dismiss();
                        handleStorePreferences(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                // getString needs the fragment to be attached, so the error toast is skipped after
                // the fragment has been removed.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });

        // 5000 ms timeout, no retries and no backoff, so a single attempt is made.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        queue.add(req);

        // Handler() binds to the calling thread's looper, here the main thread. After 5000 ms, the
        // same length as the timeout, it warns if no response has been delivered yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!req.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000);
    }

    /**
     * Expects {"status_message":"success","data":{"success":{"metaFieldInfo":[…]}}}, matched
     * case-insensitively. A missing nested object throws inside the try, so building stops there;
     * controls already added stay on screen and in control_ids_map.
     */
    private void handleStorePreferences(JSONObject response) {
        try {
            if(response != null) {
                String status_message = response.optString("status_message");
                if(status_message.equalsIgnoreCase("success")) {

                    JSONArray metaFieldInfo = response.optJSONObject("data").optJSONObject("success").optJSONArray("metaFieldInfo");

                    // Ids are pre-incremented, so the first control gets 1. For example, a text
                    // box followed by a two-option radio field takes ids 1, 2 and 3. The ids only
                    // have to be unique within this form, because lookups run against the
                    // fragment's own view.
                    int control_id = 0;
                    for(int i = 0; i < metaFieldInfo.length(); i++) {
                        JSONObject local_json = metaFieldInfo.optJSONObject(i);

                        // A new pair of layout params is made for each field and shared by that
                        // field's views.
                        LinearLayout.LayoutParams lp_edit_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        lp_edit_text.setMargins(0, 0, 0, 20);

                        LinearLayout.LayoutParams lp_checkbox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        lp_checkbox.setMargins(20, 20, 20, 20);

                        // An fld_type that matches none of these cases keeps -1, and the field is
                        // skipped entirely, label included.
                        int action_code = -1;
                        String action_string = local_json.optString("fld_type");
                        switch(action_string) {
                            case "text_box":
                                action_code = 0;
                                break;

                            case "number_type":
                                action_code = 1;
                                break;

                            case "password_type":
                                action_code = 2;
                                break;

                            case "time_field":
                                action_code = 3;
                                break;

                            case "date_field":
                                action_code = 4;
                                break;

                            case "textarea_box":
                                action_code = 5;
                                break;

                            case "radio_type":
                                action_code = 6;
                                break;

                            case "checkbox_type":
                                action_code = 7;
                                break;
                        }

                        switch(action_code) {
                            case 0: {
                                BoldTextView tv = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                BoldEditText et = (BoldEditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                                et.setText(local_json.optString("define_value"));
                                et.setHint(local_json.optString("fld_placeholder"));
                                // optString turns a JSON null into the text "null", so the box is
                                // emptied instead of showing that word.
                                if(local_json.optString("define_value").equals(null) || local_json.optString("define_value").equals("null")) {
                                    et.setText("");
                                }
                                et.setLayoutParams(lp_edit_text);
                                control_id++;
                                et.setId(control_id);
                                // Key "fld_key~fld_type" is split on "~" at update time, so
                                // fld_key must not contain "~". Two fields with the same key and
                                // type share one map entry, and only the later control is read
                                // back.
                                control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type"), control_id);
                                view_holder.addView(et);
                            }
                            break;

                            case 1: {
                                BoldTextView tv = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                EditText et = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                                et.setText(local_json.optString("define_value"));
                                et.setHint(local_json.optString("fld_placeholder"));
                                // Number fields are read back as plain text, like text boxes, so
                                // the value is sent as a string.
                                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                                et.setLayoutParams(lp_edit_text);
                                if(local_json.optString("define_value").equals(null) || local_json.optString("define_value").equals("null")) {
                                    et.setText("");
                                }
                                control_id++;
                                et.setId(control_id);
                                control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type"), control_id);
                                view_holder.addView(et);
                            }
                            break;

                            case 2: {
                                BoldTextView tv = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                BoldEditText et = (BoldEditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                                et.setText(local_json.optString("define_value"));
                                et.setHint(local_json.optString("fld_placeholder"));
                                // The stored define_value is prefilled and masked; the field is
                                // read back like any other text box.
                                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                et.setLayoutParams(lp_edit_text);
                                if(local_json.optString("define_value").equals(null) || local_json.optString("define_value").equals("null")) {
                                    et.setText("");
                                }
                                control_id++;
                                et.setId(control_id);
                                control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type"), control_id);
                                view_holder.addView(et);
                            }
                            break;

                            case 3: {
                                BoldTextView tv = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                TimePicker tp = (TimePicker) getActivity().getLayoutInflater().inflate(R.layout.time_filed_template, null);
                                // Runs before the current time is set, so that minutePicker refers
                                // to this picker when the minute is converted below.
                                tp = setTimePickerInterval(tp);
                                tp.setLayoutParams(lp_edit_text);
                                // The picker shows AM/PM but still takes and returns hours 0–23.
                                tp.setIs24HourView(false);
                                try {
                                    // define_value is read as "HH:mm". For "14:30" the hour is 14,
                                    // and the minute becomes index 30/30 = 1, showing "30".
                                    // "14:45" also lands on index 1, because integer division
                                    // drops the remainder. A missing or unparsable value gives
                                    // 00:00.
                                    StringTokenizer stringTokenizer_define_value = new StringTokenizer(local_json.optString("define_value"), ":");
                                    int hour_of_day = Integer.parseInt(stringTokenizer_define_value.nextToken());
                                    int minute = Integer.parseInt(stringTokenizer_define_value.nextToken());
                                    tp.setCurrentHour(hour_of_day);
                                    tp.setCurrentMinute(minutePicker != null ? minute / TIME_PICKER_INTERVAL : minute);
                                } catch (Exception e) {
                                    tp.setCurrentHour(0);
                                    tp.setCurrentMinute(0);
                                }

                                view_holder.addView(tp);

                                control_id++;
                                tp.setId(control_id);
                                control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type"), control_id);
                            }
                            break;

                            case 4: {
                                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                DatePicker dp = (DatePicker) getActivity().getLayoutInflater().inflate(R.layout.date_filed_template, null);
                                dp.setLayoutParams(lp_edit_text);
                                try {
                                    // define_value is read as "yyyy-MM-dd". A missing or
                                    // unparsable value leaves the picker on today's date.
                                    StringTokenizer stringTokenizer_define_value = new StringTokenizer(local_json.optString("define_value"), "-");
                                    int year = Integer.parseInt(stringTokenizer_define_value.nextToken());
                                    int month = Integer.parseInt(stringTokenizer_define_value.nextToken());
                                    int day = Integer.parseInt(stringTokenizer_define_value.nextToken());
                                    dp.updateDate(year, month - 1, day);
                                } catch (Exception ignored) {
                                }
                                control_id++;
                                dp.setId(control_id);
                                control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type"), control_id);
                                view_holder.addView(dp);
                            }
                            break;

                            // Built and read back exactly like text_box.
                            case 5: {
                                BoldTextView tv = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                BoldEditText et = (BoldEditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                                et.setText(local_json.optString("define_value"));
                                et.setHint(local_json.optString("fld_placeholder"));
                                if(local_json.optString("define_value").equals(null) || local_json.optString("define_value").equals("null")) {
                                    et.setText("");
                                }
                                et.setLayoutParams(lp_edit_text);
                                control_id++;
                                et.setId(control_id);
                                control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type"), control_id);
                                view_holder.addView(et);
                            }
                            break;

                            case 6: {
                                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.radio_group_template, null);
                                ll.setLayoutParams(lp_edit_text);
                                // The radio group layout must have the RadioGroup as its first
                                // child.
                                RadioGroup rg = (RadioGroup) ll.getChildAt(0);

                                // Options are comma separated, each either "value" or "value:label"
                                StringTokenizer stringTokenizer = new StringTokenizer(local_json.optString("fld_option_value"), ",");
                                while(stringTokenizer.hasMoreTokens()) {
                                    RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_template, null);
                                    rb.setLayoutParams(lp_checkbox);
                                    String loop_value = stringTokenizer.nextToken();
                                    String loop_key = loop_value;
                                    // For "Y:Yes" the key is "Y" and the label "Yes". A token
                                    // ending in ":" has no second token, so nextToken throws and
                                    // the rest of the form is not built.
                                    if(loop_value.contains(":")) {
                                        StringTokenizer stringTokenizer1 = new StringTokenizer(loop_value, ":");
                                        loop_key = stringTokenizer1.nextToken();
                                        rb.setText(stringTokenizer1.nextToken());
                                    } else {
                                        rb.setText(loop_value);
                                    }

                                    // Compared case-insensitively, so define_value "y" checks
                                    // option "Y".
                                    if(loop_key.equalsIgnoreCase(local_json.optString("define_value"))) {
                                        rb.setChecked(true);
                                    }
                                    control_id++;
                                    rb.setId(control_id);

                                    // The whole option token, label included, goes into the map
                                    // key, so two identical tokens share one entry.
                                    // updatePreferences strips the label again.
                                    control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type") + "~" + loop_value, control_id);
                                    rg.addView(rb);
                                }
                                view_holder.addView(ll);
                            }
                            break;

                            case 7: {
                                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                                tv.setLayoutParams(lp_edit_text);
                                tv.setText(local_json.optString("fld_title"));
                                view_holder.addView(tv);

                                // The boxes of one field are grouped in this holder but are not
                                // mutually exclusive.
                                LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.check_box_holder, null);
                                ll.setLayoutParams(lp_edit_text);
                                StringTokenizer stringTokenizer = new StringTokenizer(local_json.optString("fld_option_value"), ",");

                                while(stringTokenizer.hasMoreTokens()) {
                                    CheckBox cb = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.check_box_template, null);
                                    cb.setLayoutParams(lp_checkbox);

                                    String loop_value = stringTokenizer.nextToken();
                                    String loop_key = loop_value;
                                    if(loop_value.contains(":")) {
                                        StringTokenizer stringTokenizer1 = new StringTokenizer(loop_value, ":");
                                        loop_key = stringTokenizer1.nextToken();
                                        cb.setText(stringTokenizer1.nextToken());
                                    } else {
                                        cb.setText(loop_value);
                                    }

                                    // A checkbox is pre-checked when its key is one of the comma
                                    // list in define_value.
                                    if(("," + local_json.optString("define_value") + ",").toLowerCase().contains("," + loop_key.toLowerCase() + ",")) {
                                        cb.setChecked(true);
                                    }
                                    ll.addView(cb);

                                    control_id++;
                                    cb.setId(control_id);
                                    control_ids_map.put(local_json.optString("fld_key") + "~" + local_json.optString("fld_type") + "~" + loop_value, control_id);
                                }
                                view_holder.addView(ll);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds inputObject as {"mod":"UPDATE_INFO","data_arr":{…}} from the current state of every
     * control in control_ids_map. If the load has not finished, the map is empty or partial and
     * fewer fields are sent. Exceptions are logged and then no request is sent.
     */
    private void updatePreferences(View view) {
        try {
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_INFO");

            JSONObject data_arr = new JSONObject();
            StringTokenizer stringTokenizer = null;
            // control_ids_map is a HashMap, so entries come in no fixed order. This decides the
            // order in which checked checkbox keys are joined.
            for (Map.Entry pair : control_ids_map.entrySet()) {
                // Keys have two parts for text, number, password, time and date fields and three
                // for radio and checkbox options; the third token is read only in the option
                // cases.
                stringTokenizer = new StringTokenizer(pair.getKey().toString(), "~");
                String key = stringTokenizer.nextToken();
                String type = stringTokenizer.nextToken();

                switch (type) {
                    case "text_box":
                    case "textarea_box":
                    case "password_type":
                    case "number_type":
                        EditText editText = view.findViewById(Integer.parseInt(pair.getValue().toString()));
                        data_arr.put(key, editText.getText().toString());
                        break;

                    case "checkbox_type":
                        // Only the key of the option token, without any ":label", is sent for a
                        // checked box.
                        String option = stringTokenizer.nextToken();
                        CheckBox checkBox = view.findViewById(Integer.parseInt(pair.getValue().toString()));
                        StringBuilder stringBuilder = new StringBuilder();
                        if(checkBox.isChecked()) {
                            stringBuilder.append(option.split(":")[0]);
                            String value = stringBuilder.toString();
                            // optString gives "" while the key is absent, so the first checked box
                            // sets the value and each later one appends ",key". A field with no
                            // checked box is left out of data_arr.
                            String data_arr_optString = data_arr.optString(key);
                            if(data_arr_optString.equalsIgnoreCase("")) {
                                data_arr.put(key, value);
                            } else {
                                data_arr.put(key, (data_arr_optString + "," + value));
                            }
                        }
                        break;

                    case "radio_type":
                        String option_option = stringTokenizer.nextToken();
                        RadioButton radioButton = view.findViewById(Integer.parseInt(pair.getValue().toString()));
                        // Only the checked button of a group writes its key, the part before ":".
                        // If none is checked, the field is omitted.
                        if(radioButton.isChecked()) {
                            StringTokenizer tempSt;
                            String temp_option = option_option;
                            if(temp_option.contains(":")) {
                                tempSt = new StringTokenizer(temp_option, ":");
                                temp_option = tempSt.nextToken();
                            }
                            data_arr.put(key, temp_option);
                        }
                        break;

                    case "time_field":
                        TimePicker timePicker = view.findViewById(Integer.parseInt(pair.getValue().toString()));
                        // getCurrentHour returns 0–23 regardless of the AM/PM display.
                        int hour = timePicker.getCurrentHour();
                        // With the reflected spinner, index 1 becomes 1 × 30 = 30 minutes; without
                        // it, the picker's minute is used as it is.
                        int minute = minutePicker != null ? timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL : timePicker.getCurrentMinute();

                        // Zero-pads to "HH:mm", the form parsed at load: hour 9 and minute 0 give
                        // "09:00".
                        String hour_string = hour < 10 ? "0"+hour : hour+"";
                        String minute_string = minute < 10 ? "0"+minute : minute+"";

                        String time = hour_string + ":" + minute_string;
                        data_arr.put(key, time);
                        break;

                    case "date_field":
                        DatePicker datePicker = view.findViewById(Integer.parseInt(pair.getValue().toString()));
                        // Sent as "yyyy-MM-dd", the form read at load time. The picker's month
                        // counts from 0.
                        data_arr.put(key, String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                        break;
                }
            }

            // Put after the loop, so a field whose key is "store_id" is overwritten by the stored
            // id.
            data_arr.put("store_id", getValueFromSharedPreferences("configuration_store_id"));

            inputObject.put("data_arr", data_arr);

            updateStorePreferences("https://console.storefront.example/sapi/v3/store-preference");

        } catch(Exception e) {
            Log.d("VALUE:", e.getMessage());
        }
    }

    /**
     * Same mechanics as loadStorePreferences: one attempt with a 5000 ms timeout and the
     * slow-network warning. It sends the body built by updatePreferences and routes the reply to
     * handleUpdateStorePreferences.
     */
    private void updateStorePreferences(String url) {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonObjectRequest req = new JsonObjectRequest(url, inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        materialDialog.dismiss();
                        handleUpdateStorePreferences(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                // Skips the toast once the fragment is detached, because getString would need an
                // attached fragment.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        queue.add(req);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!req.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000);
    }

    /**
     * A "success" status (any case) shows a Snackbar; any other status text is shown as a toast. A
     * missing status_message or a null response throws and shows the generic error toast.
     */
    private void handleUpdateStorePreferences(JSONObject response) {
        try {
            if(response.getString("status_message").equalsIgnoreCase("success")) {
                Snackbar.make(update, "Preferences updated successfully.", Snackbar.LENGTH_LONG).show();
            } else {
                GlobalMethods.showToast(getContext(), response.getString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }
    }

    /**
     * Reads from the app's default SharedPreferences and returns "" when the key is absent.
     */
    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, "");
    }

    // Looks up the internal minute spinner of the TimePicker by reflection to restrict its displayed values
    private TimePicker setTimePickerInterval(TimePicker timePicker){
        try {
            // Reads the platform's internal id of the minute spinner. If the class or field is
            // missing, the exception is printed and the picker keeps its normal 0–59 minutes.
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field field = classForid.getField("minute");

            // minutePicker is assigned before it is used. If the lookup returns null, the next
            // line throws, and minutePicker stays null, so later conversions treat minutes as
            // plain values.
            minutePicker = timePicker.findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            // With an interval of 30 the range is 0..60/30−1 = 0..1, two positions. The interval
            // must divide 60 for every position to get a label.
            minutePicker.setMaxValue(60 / TIME_PICKER_INTERVAL - 1);
            displayedValues = new ArrayList<String>();
            // Produces one label per position, "00" and "30" for an interval of 30, matching the
            // range set above.
            for(int i=0;i<60;i+=TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d",i));
                Log.d(PreferencesFragment.class.getSimpleName(), "OUT " +i);
            }
            // Changes only what the spinner shows. The picker's minute value is the spinner index,
            // which the load and the update convert with TIME_PICKER_INTERVAL.
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            minutePicker.setWrapSelectorWheel(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return timePicker;
    }
}
