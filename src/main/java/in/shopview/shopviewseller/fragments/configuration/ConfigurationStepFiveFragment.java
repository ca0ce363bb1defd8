/*
 * Walks the seller through the delivery time slot step of a tabbed store setup, using shared
 * preferences for the store id and Volley for requests. On creation it loads the store's existing
 * slots, slot limits and delivery commitment from the server, then lets the user add slots through
 * a reusable two-picker dialog and set a commitment time through an input dialog. Slots are kept
 * in one list shared with the grid adapter, and each new slot is checked against the one before
 * it. Pressing next turns the list into JSON, uploads it, and on success moves to the next tab, or
 * shows a closing dialog on the last tab.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.TimeSlotAdapter;
import in.shopview.shopviewseller.models.TimeSlot;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationStepFiveFragment extends Fragment {


    private AppCompatButton add,previous,next;
    private AppCompatActivity appCompatActivity;
    private String step_name,step_number,total_steps;
    private String delivery_commitment_time ;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Same list instance the adapter is built with; it holds server-loaded slots first, then slots
     * added here, in insertion order.
     */
    private ArrayList<TimeSlot> timeSlots =new ArrayList<>();
    private BoldTextView step_type,no_slots,delivery_commitment;
    private JSONObject inputObject;
    private JSONArray timeSlotsArray;
    private TabLayout tabLayout;
    /**
     * Set true when the server returns a non-empty commitment time or the user enters one; with no
     * slots, upload is allowed only when this is true.
     */
    private boolean commitment_added = false;
    /**
     * Fallback limit used until the server sends max_slot_duration_time; handleTimeSlotsListing
     * keeps this value when that field is missing or not a number.
     */
    private int max_slot_duration_time = 60; // in minutes
    /**
     * Stays 0 until the listing response is parsed, and while it is 0 the add button shows the
     * maximum reached message instead of the dialog.
     */
    private int max_time_slots_allowed;

    private TimePicker startTime, endTime ;
    private MaterialDialog addTimeSlotDialog;
    /**
     * Zero-padded "HH:mm" strings, so comparing them as text gives chronological order, e.g.
     * "09:05" sorts before "10:00", while unpadded "9:05" would sort after it.
     */
    private String start_time_value,end_time_value;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.configuration_step_five_fragment_view,container,false);

        // Opening this step reports step 4 as completed to the server.
        setStepNumberCompleted("4");
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);

        // Arguments must carry step_number, step_name and total_steps; a fragment created without
        // arguments throws here.
        Bundle bundle = this.getArguments();
        step_number = bundle.getString("step_number");
        step_name = bundle.getString("step_name");
        total_steps = bundle.getString("total_steps");

        appCompatActivity = (AppCompatActivity)getActivity();

        appCompatActivity.getSupportActionBar().setSubtitle("Step "+step_number +"/"+total_steps);

        appCompatActivity.getSupportActionBar().setTitle(step_name);

        next = (AppCompatButton)view.findViewById(R.id.next);
        previous = (AppCompatButton)view.findViewById(R.id.previous);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        no_slots = (BoldTextView)view.findViewById(R.id.no_slots);

        add = (AppCompatButton)view.findViewById(R.id.add);

        // The adapter receives the empty state view and the list view as well as the slot list, so
        // slots added here show up once the notify calls below run.
        adapter = new TimeSlotAdapter(getActivity(),getContext(),timeSlots,no_slots,recyclerView);
        // Slots are laid out two per row.
        layoutManager = new GridLayoutManager(getContext(),2);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        delivery_commitment = (BoldTextView)view.findViewById(R.id.delivery_commitment_time);

        // Dialog to add timeslots
        addTimeSlotDialog = new MaterialDialog.Builder(getContext())
                .title("Choose start and end time")
                .customView(R.layout.custom_time_slot_chooser_dialog_layout,true)
                .positiveText("SET")
                .build();

        View customView = addTimeSlotDialog.getCustomView();

         // Both pickers come from the dialog's custom layout, so they can be read only after
         // build().
         startTime = customView.findViewById(R.id.start_time);
         endTime = customView.findViewById(R.id.end_time);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try
                {
                    // With no slots the user is asked to confirm delivery by commitment time
                    // instead; the negative button leaves them on this step.
                    if(timeSlots.size()==0)
                    {
                        MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                                .title("No Time Slot added")
                                .content("If you don't add any time slot then your deliveries will be based on the commitment time.")
                                .positiveText("YES, CONTINUE")
                                .negativeText("NO, ADD TIME SLOT")
                                .show();

                        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                // An empty slot list is uploaded only when a commitment time
                                // exists; otherwise an indefinite snackbar blocks progress until
                                // the user acts.
                                if(commitment_added)
                                {
                                    // Sent as an empty array, so the payload still carries a
                                    // time_slot key.
                                    timeSlotsArray = new JSONArray();
                                    setUploadObject();
                                }
                                else
                                {
                                    Snackbar.make(next,"Set delivery commitment time, or at least add one time slot.", Snackbar.LENGTH_INDEFINITE)
                                            .show();
                                }

                            }
                        });

                        materialDialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        });

                        materialDialog.show();
                    }
                    else
                    {
                        // Rebuilt from scratch on each press, so slots entered since the last
                        // attempt are included and none are duplicated.
                        timeSlotsArray = new JSONArray();

                        for (int i=0;i<timeSlots.size();i++)
                        {
                            JSONObject jsonObject = new JSONObject();

                            // Only start and end times are sent; the id, status and off date held
                            // by each TimeSlot are left out of the upload.
                            jsonObject.put("start_time",timeSlots.get(i).getStart_time());
                            jsonObject.put("end_time",timeSlots.get(i).getEnd_time());

                            timeSlotsArray.put(jsonObject);
                        }

                        setUploadObject();

                    }

                }
                catch (Exception e)
                {

                }
            }
        });




        delivery_commitment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showChangeDeliveryCommitmentDialog();
            }
        });



        // Loads current settings for the store id saved by earlier steps; an absent key yields an
        // empty id segment.
        getTimeSlotsListing("https://console.sellerhub.example/sapi/v3/seller-detail/DELIVERY_TIME_SLOT/"+getValueFromSharedPreferences("configuration_store_id"));

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The limit comes from max_delivery_slot_allow in the listing response.
                if(timeSlots.size()<max_time_slots_allowed)
                {
                addTimeSlotDialog.show();
                }
                else
                {
                    Snackbar.make(add,"Maximum time slots added.",Snackbar.LENGTH_LONG).show();
                }
            }
        });

        previous.setVisibility(View.VISIBLE);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try
                {
                    // Selects the tab to the left; on the first tab getTabAt returns null and the
                    // exception it causes is caught, so the press does nothing.
                    tabLayout.getTabAt(tabLayout.getSelectedTabPosition()-1).select();
                }
                catch (Exception e)
                {

                }
            }
        });

        // Validates the chosen range before adding it as a slot; the order check reopens the
        // dialog so the user can correct it, while a duration failure only shows a message.
        addTimeSlotDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                int start_hour, start_minute, end_hour, end_minute;
                String start_hour_value, start_minute_value, end_hour_value, end_minute_value;

                // Hours come back as 0 to 23, which keeps the padded strings in 24-hour form.
                start_hour = startTime.getCurrentHour();
                start_minute = startTime.getCurrentMinute();
                end_hour = endTime.getCurrentHour();
                end_minute = endTime.getCurrentMinute();

                start_hour_value = String.valueOf(start_hour);
                start_minute_value = String.valueOf(start_minute);

                end_hour_value = String.valueOf(end_hour);
                end_minute_value = String.valueOf(end_minute);

                // Each part is padded to two digits, e.g. 7:5 becomes "07:05", so text comparison
                // of the two times matches clock order.
                if (start_hour_value.length() < 2) {
                    start_hour_value = "0" + start_hour_value;
                }

                if (start_minute_value.length() < 2) {
                   start_minute_value = "0" + start_minute_value;
                }

                if (end_hour_value.length() < 2) {
                 end_hour_value = "0" + end_hour_value;
                }

                if (end_minute_value.length() < 2) {
                  end_minute_value = "0" + end_minute_value;
                }

                start_time_value = start_hour_value + ":" + start_minute_value;
               end_time_value = end_hour_value + ":" + end_minute_value;

                // The first slot has nothing before it, so only its own order and length are
                // checked.
                if (timeSlots.size() == 0) {
                    // End must be strictly later than start; equal times, such as 10:00 to 10:00,
                    // are rejected.
                    if(end_time_value.compareToIgnoreCase(start_time_value) > 0)
                    {

                        // Duration in minutes: 09:00 to 10:00 gives 600-540=60, allowed with a
                        // limit of 60, while 09:00 to 10:01 gives 61 and is refused.
                        if((end_hour*60+end_minute)-(start_hour*60+start_minute)<=max_slot_duration_time)
                        {
                            TimeSlot timeSlot = new TimeSlot(String.valueOf(timeSlots.size()+1),start_time_value,end_time_value,"ON","");

                            timeSlots.add(timeSlot);
                            // The first insert turns the grid on and hides the empty message
                            // directly, since checkContent only handles the empty case.
                            no_slots.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyItemInserted(timeSlots.size()-1);
                        }
                        else
                        {
                            Snackbar.make(add,"TIME SLOT DURATION MUST NOT EXCEED "+max_slot_duration_time+" MINUTES", Snackbar.LENGTH_LONG).show();

                        }

                    }
                    else
                    {
                        Snackbar.make(add,"TIME SLOT NOT IN ORDER", Snackbar.LENGTH_LONG).show();
                        addTimeSlotDialog.show();
                    }

                } else {

                    // The new slot is compared with the last one in the list, so accepted slots
                    // stay ascending and never overlap that last slot.
                    String recent_end_time = timeSlots.get(timeSlots.size() - 1).getEnd_time();

                    // The id is the list position counted from 1, and new slots start with status
                    // "ON".
                    final TimeSlot timeSlot = new TimeSlot(String.valueOf(timeSlots.size()+1),start_time_value,end_time_value,"ON","");

                    // Starting exactly at the previous end is allowed, e.g. 10:00 to 11:00 after a
                    // slot ending at 10:00.
                    if(start_time_value.compareToIgnoreCase(recent_end_time)>=0)
                    {
                        if(end_time_value.compareToIgnoreCase(start_time_value) > 0)
                        {
                            if((end_hour*60+end_minute)-(start_hour*60+start_minute)<=max_slot_duration_time)
                            {
                                timeSlots.add(timeSlot);
                                adapter.notifyItemInserted(timeSlots.size()-1);
                                checkContent();

                            }
                            else
                            {
                                Snackbar.make(add,"TIME SLOT DURATION MUST NOT EXCEED "+max_slot_duration_time+" MINUTES", Snackbar.LENGTH_LONG).show();

                            }

                        }
                        else
                        {
                            Snackbar.make(add,"TIME SLOT NOT IN ORDER", Snackbar.LENGTH_LONG).show();
                            addTimeSlotDialog.show();
                        }
                    }
                    else
                    {
                        Snackbar.make(add,"TIME SLOT CANNOT START BEFORE END OF LAST TIME SLOT", Snackbar.LENGTH_LONG).show();

                        addTimeSlotDialog.show();
                    }
                }
            }
        });



        return view;
    }

    /**
     * Shows the closing dialog when the selected tab is the last one; otherwise it moves to the
     * next tab, which shows the next step.
     */
    private void addNextFragment()
    {
        try
        {

            // E.g. with 5 tabs and position 4 selected, 4+1 equals 5, so this is the final step.
            if(tabLayout.getTabCount()==tabLayout.getSelectedTabPosition()+1)
            {
                showSuccessDialog();
            }
            else
            {
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()+1).select();
            }

        }
        catch (Exception e)
        {

        }

    }

    /**
     * GETs the store's slot settings while a progress dialog is shown, then passes the body to
     * handleTimeSlotsListing. A new request queue is created for each call.
     */
    private void getTimeSlotsListing(String url)
    {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              materialDialog.dismiss();
                try
                {
                    handleTimeSlotsListing(response);
                }
                catch (Exception e)
                {
                    GlobalMethods.showToast(getContext(),"Error occurred");

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                materialDialog.dismiss();
                // Error text is read from resources only while the fragment is attached, since
                // getString needs an attached fragment.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(),getString(R.string.network_error));
            }
        });

        requestQueue.add(stringRequest);

        // After 5 seconds a toast warns about a slow connection if no response has arrived yet;
        // the request itself keeps running.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!stringRequest.hasHadResponseDelivered())
                {
                    GlobalMethods.showToast(getContext(),"Slow Network Connection.");
                }
            }
        },5000);


    }

    /**
     * Parses the listing: each group of fields is read in its own try block, so a missing or
     * malformed group leaves its defaults in place without skipping the rest.
     */
    private void handleTimeSlotsListing(String response)
    {

        try
        {
            JSONObject outputObject = new JSONObject(response);

            if(outputObject.optString("status_message").equalsIgnoreCase("success"))
            {
                try
                {
                    // E.g. "90" sets a 90 minute limit; an absent value gives optString's empty
                    // string, parseInt throws, and the earlier limit stays.
                    max_slot_duration_time = Integer.parseInt(outputObject.optJSONObject("data").optJSONObject("success").optString("max_slot_duration_time"));

                }
                catch (Exception e)
                {

                }
               try
               {
                   delivery_commitment_time = outputObject.optJSONObject("data").optJSONObject("success").optString("delivery_commitment_time");

                   // An empty commitment leaves the label unchanged and commitment_added false.
                   if(!delivery_commitment_time.equalsIgnoreCase(""))
                   {
                       delivery_commitment.setText("Delivery commitment "+delivery_commitment_time+" minutes\nClick to change.");
                       commitment_added = true;
                   }

                   // Parsed after the commitment, so a failure in that block also leaves the slot
                   // limit at 0.
                   max_time_slots_allowed = Integer.parseInt(outputObject.optJSONObject("data").optJSONObject("success").optString("max_delivery_slot_allow"));

               }
               catch (Exception e)
               {

               }

                try
                {
                    JSONArray timeSlotsArray = outputObject.optJSONObject("data").optJSONObject("success").optJSONArray("time_slot");

                    // Server slots are appended in response order after any slots already in the
                    // list, and the adapter is refreshed after each one.
                    for (int i=0;i<timeSlotsArray.length();i++)
                    {
                        JSONObject timeSlotObject = timeSlotsArray.optJSONObject(i);

                        TimeSlot timeSlot = new TimeSlot();

                        timeSlot.setTime_slot_id(timeSlotObject.getString("slot_id"));
                        timeSlot.setStart_time(timeSlotObject.getString("start_time"));
                        timeSlot.setEnd_time(timeSlotObject.getString("end_time"));
                        timeSlot.setOff_end_date(timeSlotObject.getString("off_start_date"));
                        timeSlot.setStatus(timeSlotObject.getString("displayStatus"));

                        timeSlots.add(timeSlot);
                        adapter.notifyDataSetChanged();
                    }

                }
                catch (Exception e)
                {

                }
            }
            else
            {
                GlobalMethods.showToast(getContext(),outputObject.optString("status_message"));

            }

            // Runs even when the status is not success, so an empty list shows the empty message.
            checkContent();
        }
        catch (Exception e)
        {
            GlobalMethods.showToast(getContext(),"Error occurred");
        }

    }

    /**
     * Builds the upload body, with mod set to UPDATE_STORE_TIME_SLOT and data_arr holding
     * store_id, delivery_commitment_time and the time_slot array. It then starts the upload.
     * timeSlotsArray must be prepared by the next button first.
     */
    private void setUploadObject()
    {
        try
        {

            inputObject = new JSONObject();

            inputObject.put("mod","UPDATE_STORE_TIME_SLOT");

            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id",getValueFromSharedPreferences("configuration_store_id"));
            dataObject.put("delivery_commitment_time",delivery_commitment_time);
            dataObject.put("time_slot",timeSlotsArray);

            inputObject.put("data_arr",dataObject);

            uploadTimeSlots("https://console.sellerhub.example/sapi/v3/store-update-detail");

        }
        catch (Exception e)
        {

        }
    }

    /**
     * With a non-null body this Volley constructor sends a POST of inputObject. A successful
     * status then moves the wizard forward through handleResponse.
     */
    private void uploadTimeSlots(String url)
    {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        JsonObjectRequest req = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Step 5 is recorded as soon as any response arrives, before its status is
                // checked.
                setStepNumberCompleted("5");
                materialDialog.dismiss();
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(),getString(R.string.network_error));
            }
        });

        // 5000 ms timeout with no retries, so the update is sent at most once and a slow server
        // ends in the error listener after about 5 seconds.
        req.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        0,
                        0.0f
                )
        );

        requestQueue.add(req);

        Handler handler = new Handler();

        // The warning uses the same 5 seconds as the timeout, so it can appear just before the
        // error toast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!req.hasHadResponseDelivered())
                {
                    GlobalMethods.showToast(getContext(),"Slow Network Connection.");
                }
            }
        },5000);



    }

    /**
     * A status_message of "success" in any letter case advances the wizard; any other value is
     * shown to the user, and a missing key shows a generic error.
     */
    private void handleResponse(JSONObject outputObject)
    {

        try
        {
            if(outputObject.getString("status_message").equalsIgnoreCase("success"))
            {

                addNextFragment();
            }
            else
            {
                GlobalMethods.showToast(getContext(),outputObject.getString("status_message"));
            }


        }
        catch (Exception e)
        {
            GlobalMethods.showToast(getContext(),"Error occurred");
        }

    }

    /**
     * Shown only from the last tab; pressing QUIT closes the hosting activity.
     */
    private void showSuccessDialog()
    {
        MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .title("Success")
                .content("You have successfully configured your store.")
                .positiveText("QUIT")
                .show();

        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                getActivity().finish();
            }
        });

    }

    /**
     * Prompts for a whole number of minutes, showing the current value as the dialog text; an
     * empty entry leaves the previous commitment unchanged.
     */
    private void showChangeDeliveryCommitmentDialog()
    {
        MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .title("Enter time in minutes")
                .content(delivery_commitment_time)
                .positiveText("SET")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("delivery commitment time", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {

                        if(!charSequence.toString().isEmpty())
                        {
                            delivery_commitment_time = charSequence.toString();
                            delivery_commitment.setText("Delivery commitment "+delivery_commitment_time+" minutes\nClick to change.");
                            commitment_added = true;
                        }

                    }
                })
                .show();
    }

    /**
     * Only switches to the empty state; code that adds slots has to show the grid itself.
     */
    private void checkContent()
    {
        if(timeSlots.isEmpty())
        {
            no_slots.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an UPDATE_WIZARD_STEP request for the given step without waiting for it. Responses and
     * errors are ignored, and the retry policy gives a 5000 ms timeout with up to 2 retries.
     */
    private void setStepNumberCompleted(String step_number)
    {
        try
        {
            JSONObject inputObject = new JSONObject();
            JSONObject object = new JSONObject();

            object.put("store_id",getValueFromSharedPreferences("configuration_store_id"));
            object.put("step_number",step_number);

            inputObject.put("mod","UPDATE_WIZARD_STEP");
            inputObject.put("data_arr",object);

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest req = new JsonObjectRequest("https://console.sellerhub.example/sapi/v3/store-update-detail", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            req.setRetryPolicy(
                    new DefaultRetryPolicy(
                            5000,
                            2,
                            0.0f
                    )
            );

            requestQueue.add(req);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * commit() writes to disk on the calling thread before returning, unlike apply().
     */
    private void saveValueInSharedPreferences(String key,String value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key has never been saved.
     */
    private String getValueFromSharedPreferences(String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key,"");
    }
}
