/*
 * Builds a store preferences form at run time from a field list fetched from the server, then
 * posts the user's answers back and moves the host's tab strip on. onCreateView starts the GET
 * request, and its reply feeds handleStorePreferences. That method adds a label and an input view
 * per field to view_holder and records each input's generated id in control_ids_map. The next
 * button runs updatePreferences, which reads those ids back from the fragment's root view, builds
 * the UPDATE_PREFERENCES body and hands it to updateStorePreferences. A success reply selects the
 * next tab or, on the last tab, shows the closing dialog, and the "inner" argument switches
 * between setup mode and a standalone update mode.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.preferences.PreferencesFragment;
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

/**
 * Needs an arguments Bundle holding step_number, step_name, total_steps and inner. onCreateView
 * calls equalsIgnoreCase on inner, so that key must be set before the fragment is shown.
 */
public class ConfigurationStepOneFragment extends Fragment {
    /**
     * Root view of the fragment; updatePreferences searches it for the generated input ids, so
     * every generated control must be a descendant of it.
     */
    private View view;
    /**
     * Container that receives each generated label and input, in the order the server lists the
     * fields.
     */
    private LinearLayout view_holder;
    /**
     * Request body built by updatePreferences and read by updateStorePreferences, so the body must
     * be built before the request is made.
     */
    private JSONObject inputObject;
    private AppCompatButton next, previous;
    // "fld_key~fld_type[~option]" -> id of the generated input view
    private Map<String, Integer> control_ids_map = new HashMap<>();
    private String total_steps;
    private BoldTextView step_type;
    private ProgressDialog progressDialog;
    private String step_name;
    /**
     * Taken from the arguments and sent by updateStepNumber once a save reply arrives in setup
     * mode.
     */
    private String step_number;
    private AppCompatActivity appCompatActivity;
    private TabLayout tabLayout;
    private ProgressBar loader;
    private ViewPager viewPager;
    /**
     * "yes" means update mode: the button reads Update, no step number is posted and the success
     * dialog neither sets RESULT_OK nor mentions configuration. Only "no" triggers the step number
     * post.
     */
    private String inner;

    /**
     * Minutes between the minute values that setTimePickerInterval shows, so 30 gives two choices
     * per hour.
     */
    private int TIME_PICKER_INTERVAL = 30;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.configuration_step_one_fragment_view, container, false);
        view_holder = view.findViewById(R.id.view_holder);
        // The tab strip belongs to the host activity, so that activity's layout must contain
        // R.id.tabs; addNextFragment moves through it.
        tabLayout =  getActivity().findViewById(R.id.tabs);
        // Volley delivers the reply later on the main thread, after this method has returned, so
        // view_holder is already set when fields are added.
        getStorePreferences();
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);

        // The first step hides the back button.
        previous.setVisibility(View.GONE);

        previous.setVisibility(View.GONE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here view is the fragment's root field, not the clicked button, so
                // updatePreferences can find every generated control inside it.
                updatePreferences(view);
            }
        });

        Bundle bundle = getArguments();
        step_number = bundle.getString("step_number");
        step_name   = bundle.getString("step_name");
        total_steps = bundle.getString("total_steps");
        inner = bundle.getString("inner");


        // In update mode the same form saves in place, so the button text changes from its layout
        // default.
        if (inner.equalsIgnoreCase("yes")){
            next.setText("Update");
        }

        return view;
    }


    /**
     * Chooses between finishing and advancing by comparing the tab count with the selected
     * position. With 3 tabs and tab 2 selected, 3 == 2 + 1, so the success dialog shows; with tab
     * 0 selected, tab 1 is selected instead. Exceptions are dropped.
     */
    private void addNextFragment(){
        try {

            if ((tabLayout.getTabCount() == tabLayout.getSelectedTabPosition() + 1)) {
                showSuccessDialog();
            } else {
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1).select();
            }
        } catch (Exception e){

        }
    }

    /**
     * The store id comes from default shared preferences and is appended to the preference path;
     * an unset id gives an empty string, and the request still goes out.
     */
    private void getStorePreferences(){

        try {
            String store_id = getValueFromSharedPreferences("configuration_store_id");
            String url  = "https://console.storeapi.example/sapi/v3/store-detail/preference/" + store_id;
            loadStorePreferences(url);
        } catch (Exception e){
        }
    }


    /**
     * Creates a new request queue for each call and shows a progress dialog, which is dismissed on
     * both the success and the error path. A reply that fails to parse leaves the form empty
     * without any message.
     */
    private void loadStorePreferences(String url){
        final MaterialDialog dialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        final StringRequest req = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject objRes = new JSONObject(response);
                            handleStorePreferences(objRes);
                        } catch (Exception e){

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // getString needs an attached fragment, so a reply arriving after the
                        // fragment is detached shows nothing.
                        if (!isAdded()) return;
                        GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                    }
                }
        )  {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request sends the shared API headers from GlobalMethods.
                return GlobalMethods.getApiHeaders();
            }

        };

        int socketTimeout = 5000;
        // A 5 second timeout with 0 retries and no backoff means exactly one attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        req.setRetryPolicy(policy);
        queue.add(req);

        // The Handler uses the looper of the calling thread. After 5 seconds it shows a slow
        // network toast if no reply has been delivered yet, which matches the request timeout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!req.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        },5000L);

    }

    /**
     * Expects a reply shaped like {"status_message":"success","data":{"success":[...]}}. Each
     * field object is read for fld_type, fld_title, fld_key, define_value, fld_placeholder and
     * fld_option_value. Any exception stops the build, but fields already added stay on screen.
     */
    private void handleStorePreferences(JSONObject objRes){

        try {
            if ((null != objRes) && (objRes.optString("status_message").equalsIgnoreCase("success"))){
                JSONArray data = objRes.optJSONObject("data").optJSONArray("success");

                // One counter serves the whole form, so generated ids run 1, 2, 3 and so on, and
                // each id is unique within it. For example, a text box followed by a two-option
                // radio field takes ids 1, 2 and 3.
                int id = 0;
                for (int i =0; i < data.length(); i++){
                    JSONObject jsonObject = data.optJSONObject(i);
                    // If fld_type is not one of the listed strings, type stays -1, no case below
                    // matches, and the field is skipped, label included.
                    int type = -1;
                    LinearLayout.LayoutParams mainLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    mainLayout.setMargins(0, 0, 0, 20);

                    LinearLayout.LayoutParams childLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    childLayout.setMargins(20, 20, 20, 20);

                    // Maps the server's fld_type string to an internal code, so the edit text,
                    // password, number, text area, time, date, radio and checkbox branches below
                    // each get one number.
                    switch(jsonObject.optString("fld_type")){
                        case "textarea_box":
                            type = 5;
                            break;
                        case "text_box":
                            type = 0;
                            break;
                        case "radio_type":
                            type = 6;
                            break;
                        case "checkbox_type":
                            type = 7;
                            break;
                        case "password_type":
                            type = 2;
                            break;
                        case "number_type":
                            type = 1;
                            break;
                        case "date_field":
                            type = 4;
                            break;
                        case "time_field":
                            type = 3;
                            break;
                        default:
                            break;
                    }
                    TextView textView;
                    switch (type) {
                        case 0:
                            textView = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);
                            BoldEditText ed1 = (BoldEditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                            ed1.setText(jsonObject.optString("define_value"));
                            ed1.setHint(jsonObject.optString("fld_placeholder"));
                            // A JSON null define_value comes back from optString as the text
                            // "null", so the box is cleared instead of showing that word.
                            if ((jsonObject.optString("define_value").equals(null)) || (jsonObject.optString("define_value").equals("null"))){
                                ed1.setText("");
                            }
                            ed1.setLayoutParams(mainLayout);
                            // The id must be set before the map records it, because
                            // updatePreferences finds the view by this number.
                            ed1.setId(++id);

                            // The key takes the form fld_key~text_box, and updatePreferences
                            // splits it on "~" to recover the key and the type.
                            control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type"), id);

                            view_holder.addView(ed1);
                            break;
                        case 1:
                            textView = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);
                            ed1 = (BoldEditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                            ed1.setText(jsonObject.optString("define_value"));
                            ed1.setHint(jsonObject.optString("fld_placeholder"));
                            // Limits the keyboard and input to digits, but the value is still sent
                            // as a string.
                            ed1.setInputType(InputType.TYPE_CLASS_NUMBER);
                            ed1.setLayoutParams(mainLayout);

                            if ((jsonObject.optString("define_value").equals(null)) || (jsonObject.optString("define_value").equals("null"))){
                                ed1.setText("");
                            }

                            ed1.setId(++id);
                            control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type"), id);
                            view_holder.addView(ed1);
                            break;
                        case 2:
                            textView = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);
                            ed1 = (BoldEditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                            ed1.setText(jsonObject.optString("define_value"));
                            ed1.setHint(jsonObject.optString("fld_placeholder"));
                            // Masks the typed text; the saved value is prefilled, then sent back
                            // as plain text in data_arr.
                            ed1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ed1.setLayoutParams(mainLayout);

                            if ((jsonObject.optString("define_value").equals(null)) || (jsonObject.optString("define_value").equals("null"))){
                                ed1.setText("");
                            }
                            ed1.setId(++id);
                            control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type"), id);
                            view_holder.addView(ed1);
                            break;
                        case 3:
                            textView = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);

                            LinearLayout.LayoutParams timeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            timeParam.setMargins(0, 0, 0, 16);

                            TimePicker timePicker = (TimePicker) getActivity().getLayoutInflater().inflate(R.layout.time_filed_template, null);
                            // Only the display is 12-hour; the picker still stores hours 0 to 23,
                            // which updatePreferences sends.
                            timePicker.setIs24HourView(false);
                            timePicker.setLayoutParams(timeParam);

                            try {

                                // Parses define_value as "HH:mm". For example, "14:30" sets 14 and
                                // 30, while an empty, short or non-numeric value falls back to
                                // 00:00.
                                StringTokenizer st = new StringTokenizer(jsonObject.optString("define_value"), ":");
                                int hh = Integer.parseInt(st.nextToken());
                                int mm = Integer.parseInt(st.nextToken());
                                timePicker.setCurrentHour(hh);
                                timePicker.setCurrentMinute(mm);

                            } catch (Exception e){
                                timePicker.setCurrentHour(0);
                                timePicker.setCurrentMinute(0);
                            }

                            // The id is assigned after the picker is added, which still takes
                            // effect because lookup happens only on save.
                            view_holder.addView(timePicker);
                            timePicker.setId(++id);
                            control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type"), id);
                            break;
                        case 4:
                            textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);
                            DatePicker datePicker = (DatePicker) getActivity().getLayoutInflater().inflate(R.layout.date_filed_template, null);
                            datePicker.setLayoutParams(mainLayout);

                            try {
                                // define_value is expected as "yyyy-MM-dd", the form updatePreferences
                                // sends; a missing part or a non-number leaves today's date.
                                StringTokenizer st = new StringTokenizer(jsonObject.optString("define_value"), "-");
                                int year = Integer.parseInt(st.nextToken());
                                int month = Integer.parseInt(st.nextToken());
                                int day = Integer.parseInt(st.nextToken());
                                // DatePicker months count from 0, so a stored month of 03 becomes
                                // index 2.
                                datePicker.updateDate(year, month - 1, day);
                            } catch (Exception e){
                            }
                            datePicker.setId(++id);

                            control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type"), id);

                            view_holder.addView(datePicker);
                            break;
                        case 5:
                            textView = (BoldTextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);
                            BoldEditText ed = (BoldEditText) getActivity().getLayoutInflater().inflate(R.layout.edit_text_template, null);
                            ed.setText(jsonObject.optString("define_value"));
                            ed.setHint(jsonObject.optString("fld_placeholder"));

                            if ((jsonObject.optString("define_value").equals(null)) || (jsonObject.optString("define_value").equals("null"))){
                                ed.setText("");
                            }

                            ed.setLayoutParams(mainLayout);
                            ed.setId(++id);
                            control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type"), id);
                            view_holder.addView(ed);
                            break;
                        case 6:
                            textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);

                            // The template is a LinearLayout whose first child is a RadioGroup;
                            // buttons go into that group so checking one unchecks the others.
                            LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.radio_group_template, null);
                            linearLayout.setLayoutParams(mainLayout);
                            RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(0);
                            // Options are a comma list. For example, "s:Small,l:Large" gives two
                            // buttons showing Small and Large, with values s and l.
                            StringTokenizer st = new StringTokenizer(jsonObject.optString("fld_option_value"), ",");
                            String labelName = "", fieldValue = "";
                            while (st.hasMoreTokens()){
                                RadioButton radioButton = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_template, null);
                                radioButton.setLayoutParams(childLayout);

                                labelName = st.nextToken();

                                // option is either "value:label" or a plain value
                                if (labelName.contains(":")){
                                    // Only the first two colon parts are used, so a token such as
                                    // "a:b:c" shows b and has value a.
                                    StringTokenizer inner_st = new StringTokenizer(labelName, ":");
                                    fieldValue = inner_st.nextToken();

                                    radioButton.setText(inner_st.nextToken());
                                    
                                } else {
                                    fieldValue = labelName;
                                    radioButton.setText(labelName);
                                }

                                // Preselects the button whose value equals define_value, ignoring
                                // case.
                                if (fieldValue.equalsIgnoreCase(jsonObject.optString("define_value"))){
                                    radioButton.setChecked(true);
                                }

                                radioButton.setId(++id);
                                // The key keeps the whole option token, such as
                                // size~radio_type~s:Small, and updatePreferences sends only the
                                // part before ":".
                                control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type") + "~" + labelName, id);
                                radioGroup.addView(radioButton);
                            }

                            view_holder.addView(linearLayout);
                            break;
                        case 7:
                            textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.text_view_template, null);
                            textView.setLayoutParams(mainLayout);
                            textView.setText(jsonObject.optString("fld_title"));
                            view_holder.addView(textView);
                            LinearLayout checkBoxHolder = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.check_box_holder, null);
                            checkBoxHolder.setLayoutParams(mainLayout);

                            // This reuses the tokenizer and the label and value strings declared
                            // in the radio case, which is legal because all cases of a switch
                            // share one block scope.
                            st = new StringTokenizer(jsonObject.optString("fld_option_value"), ",");

                            while (st.hasMoreTokens()){
                                CheckBox checkBox = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.check_box_template, null);
                                checkBox.setLayoutParams(childLayout);

                                labelName = st.nextToken();

                                if (labelName.contains(":")){
                                    StringTokenizer inner_st = new StringTokenizer(labelName, ":");
                                    fieldValue = inner_st.nextToken();

                                    checkBox.setText(inner_st.nextToken());

                                } else {
                                    fieldValue = labelName;
                                    checkBox.setText(labelName);
                                }

                                // The options whose value is one of the comma list in
                                // define_value start checked.
                                if (("," + jsonObject.optString("define_value") + ",").toLowerCase().contains("," + fieldValue.toLowerCase() + ",")){
                                    // For example, define_value "s,L" becomes ",s,l,", which
                                    // contains ",l,", so option "l:Large" starts checked. The
                                    // padding commas stop "s" from matching inside "xs".
                                    checkBox.setChecked(true);
                                }

                                checkBoxHolder.addView(checkBox);
                                checkBox.setId(++id);

                                // The key keeps the whole option token; only the part before ":" is
                                // sent when this box is checked.
                                control_ids_map.put(jsonObject.optString("fld_key") + "~" + jsonObject.optString("fld_type") + "~" + labelName, id);
                            }
                            view_holder.addView(checkBoxHolder);
                            break;
                    }
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * Builds {"mod":"UPDATE_PREFERENCES","data_arr":{...}} by walking control_ids_map and reading
     * each control's current value by its id. The body is stored in inputObject and then sent. If
     * any step throws, the error is logged and no request is made.
     */
    private void updatePreferences(View v){
        try {
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_PREFERENCES");
            JSONObject data_arr    = new JSONObject();
            // HashMap iteration order is unspecified, so keys and the comma-joined checkbox values
            // come out in that order, not in screen order.
            for(Map.Entry<String, Integer> entry: control_ids_map.entrySet()) {
                StringTokenizer st   = new StringTokenizer(entry.getKey().toString(), "~");
                // Every key has at least a field key and a type; radio and checkbox keys carry a
                // third part, the option token.
                String key = st.nextToken();
                String type = st.nextToken();

                switch (type){
                    case "checkbox_type":
                        String field_value = st.nextToken();
                        CheckBox checkBox = v.findViewById(Integer.parseInt(entry.getValue().toString()));
                        StringBuilder selectedValue = new StringBuilder();
                        if (checkBox.isChecked()){
                            selectedValue.append(field_value.split(":")[0]);
                            // optString returns "" for a missing key, so the first checked box
                            // writes its plain value and later ones append to it. With s and l
                            // checked, the result is "s,l" or "l,s"; with none checked, the key is
                            // left out.
                            String values = data_arr.optString(key);
                            if (values.equalsIgnoreCase("")){
                                data_arr.put(key, selectedValue.toString());
                            } else {
                                data_arr.put(key, values + "," + selectedValue.toString());
                            }
                        }
                        break;
                    case "radio_type":
                        field_value = st.nextToken();
                        RadioButton radioButton = v.findViewById(Integer.parseInt(entry.getValue().toString()));
                        // Only the checked button writes, so a radio field with nothing selected
                        // is left out of data_arr.
                        if (radioButton.isChecked()){
                            String fieldValue = field_value;
                            if (fieldValue.contains(":")){
                                st = new StringTokenizer(fieldValue, ":");
                                fieldValue = st.nextToken();
                            }
                            data_arr.put(key, fieldValue);
                        }
                        break;
                    case "text_box":
                    case "textarea_box":
                    case "password_type":
                    case "number_type":
                        // All four text-like types share one branch, because each is read the same
                        // way from its edit text.
                        EditText eText = v.findViewById(Integer.parseInt(entry.getValue().toString()));
                        data_arr.put(key, eText.getText().toString());
                        break;
                    case "time_field":
                        TimePicker timePicker = v.findViewById(Integer.parseInt(entry.getValue().toString()));
                        // These are 24-hour values from the picker, whatever the display mode.
                        int hh = timePicker.getCurrentHour();
                        int mm = timePicker.getCurrentMinute();

                        // Pads to two digits, so a picker at 9:05 sends "09:05", the same form the
                        // loader parses.
                        String hour = (hh < 10) ? "0"+String.valueOf(hh) : String.valueOf(hh);
                        String minute = (mm < 10) ? "0"+String.valueOf(mm) : String.valueOf(mm);

                        data_arr.put(key, hour + ":" + minute);
                        break;
                    case "date_field":
                        DatePicker datePicker = v.findViewById(Integer.parseInt(entry.getValue().toString()));
                        // Sent as "yyyy-MM-dd"; the picker's month counts from 0.
                        data_arr.put(key, String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                        break;
                }
            }
            // store_id is written last, so it replaces any form field whose key is also store_id.
            data_arr.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            inputObject.put("data_arr", data_arr);

            String url = "https://console.storeapi.example/sapi/v3/store-update-detail";
            updateStorePreferences(url);
        } catch (Exception e){
            Log.d("VALUE:", e.getMessage());
        }
    }


    /**
     * Posts inputObject and passes any delivered reply to handleUpdateStorePreferences. In setup
     * mode it then posts the step number for every delivered reply, whatever its status_message.
     */
    private void updateStorePreferences(String url){
        final MaterialDialog dialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        final JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.POST,
                url,
                inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        handleUpdateStorePreferences(response);
                        if (inner.equalsIgnoreCase("no")) {
                            updateStepNumber();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        if (!isAdded()) return;
                        // As on load, the toast is skipped once the fragment is detached.
                        GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                    }
                }
        )  {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }

        };

        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        // Same single 5 second attempt as the load request.
        req.setRetryPolicy(policy);
        queue.add(req);

        // Shows the same slow network toast if no reply has arrived 5 seconds after the post.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!req.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        },5000L);

    }

    /**
     * A "success" status, matched without case, advances the tabs; any other status is shown as a
     * toast in its own text. A reply without status_message throws and shows "Error occurred."
     */
    private void handleUpdateStorePreferences(JSONObject objRes){

        try {
            if (objRes.getString("status_message").equalsIgnoreCase("success")){
               addNextFragment();
            } else {
                GlobalMethods.showToast(getContext(), objRes.getString("status_message"));
            }
        } catch (Exception e){
            GlobalMethods.showToast(getContext(), "Error occurred.");
        }

    }




    private void saveValueInSharedPreferences(String key, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // commit writes synchronously before returning, unlike apply.
        edit.commit();
    }

    private String getValueFromSharedPreferences(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key yields an empty string, never null.
        return prefs.getString(key, "");
    }

    /**
     * The message and the activity result depend on inner. In setup mode the activity result is
     * set to RESULT_OK so the caller can see that configuration completed.
     */
    private void showSuccessDialog() {

        String msg = (inner.equalsIgnoreCase("yes")) ? "Preferences updated Successfully." : "You have successfully configured your store.";
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Success")
                .content(msg)
                .positiveText("QUIT")
                .show();

        // The QUIT callback is attached after show through the dialog's builder. The dismiss
        // listener below also finishes the activity, so leaving the dialog by any route closes the
        // screen.
        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (!inner.equalsIgnoreCase("yes")) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!inner.equalsIgnoreCase("yes")) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
            }
        });
    }


    /**
     * Posts {"mod":"UPDATE_CONFIGURATION_STEP","data_arr":{"store_id":...,"step_number":...}} once
     * with a 5 second timeout. The reply and any error are ignored, so a failed post shows nothing
     * to the user.
     */
    private void updateStepNumber() {

        try {

            JSONObject req = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            data_arr.put("step_number", step_number);

            req.put("mod", "UPDATE_CONFIGURATION_STEP");
            req.put("data_arr", data_arr);

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            //send request
            JsonObjectRequest objRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://console.storeapi.example/sapi/v3/store-update-detail",
                    req,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            int socketTimeout = 5000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
            objRequest.setRetryPolicy(policy);
            requestQueue.add(objRequest);

        } catch (Exception e){

        }
    }



    /**
     * Finds the TimePicker's internal minute NumberPicker by reading the "minute" id through
     * reflection on the platform's internal R$id class, then replaces its range and labels. Any
     * exception is printed, and the picker is returned as it was passed in.
     */
    private TimePicker setTimePickerInterval(TimePicker timePicker) {
        try {
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field minutePickerField = classForid.getField("minute");

            minutePicker = timePicker.findViewById(minutePickerField.getInt(null));

            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(3);
            displayedValues = new ArrayList<>();
            // With an interval of 30 the loop yields "00" and "30", one label per step of the
            // interval.
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
                Log.d(PreferencesFragment.class.getSimpleName(), "OUT " + i);
            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            minutePicker.setWrapSelectorWheel(true);


        } catch (Exception e) {

            e.printStackTrace();
        }
        return timePicker;
    }

    /**
     * Set by setTimePickerInterval and kept as fields, so they hold the last picker and labels it
     * prepared.
     */
    NumberPicker minutePicker;
    List<String> displayedValues;
}
