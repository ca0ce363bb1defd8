/*
 * Lets a seller load, extend and save the store's delivery time slots and delivery commitment
 * time. When the view is created it fetches the current slots and limits from the server into the
 * shared timeSlots list, which the two-column grid adapter displays. The add dialog appends
 * validated slots to that same list. The update button turns the list into a JSON array and posts
 * it, with the commitment time, in one update request.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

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

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.TimeSlotAdapter;
import in.shopview.shopviewseller.models.TimeSlot;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSlotsManageFragment extends Fragment {

    private BoldTextView no_slots, delivery_commitment;
    private RecyclerView recyclerView;
    private AppCompatButton update, add;
    /**
     * The adapter holds this same list, so every add or clear here must be followed by a notify
     * call for the grid to match it.
     */
    private ArrayList<TimeSlot> timeSlots = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private MaterialDialog addTimeSlotDialog;
    private TimePicker startTime, endTime;
    /**
     * Filled by the update click just before setUploadObject reads it, so it must be rebuilt
     * before each upload.
     */
    private JSONArray timeSlotsArray;
    private JSONObject inputObject;
    /**
     * start_time_value and end_time_value hold zero-padded 24-hour "HH:mm" text built in the add
     * dialog callback.
     */
    private String start_time_value, end_time_value, delivery_commitment_time;
    /**
     * Set to true when the server returns a non-empty commitment time or one is entered in the
     * commitment dialog.
     */
    private boolean commitment_added = false;
    /**
     * max_time_slots_allowed stays 0 until the listing response parses, so until then the add
     * button refuses every slot; max_slot_duration_time is a 60-minute default that the server
     * value replaces.
     */
    private int max_time_slots_allowed, max_slot_duration_time = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_slots_manage_fragment_view, container, false);

        update = (AppCompatButton) view.findViewById(R.id.update);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        no_slots = (BoldTextView) view.findViewById(R.id.no_slots);
        add = (AppCompatButton) view.findViewById(R.id.add);
        // The adapter receives the same timeSlots list this fragment edits, plus the empty-state
        // text and the list view.
        adapter = new TimeSlotAdapter(getActivity(), getContext(), timeSlots, no_slots, recyclerView);
        layoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        delivery_commitment = (BoldTextView) view.findViewById(R.id.delivery_commitment_time);

        // Built once and reused, so its two pickers keep their last chosen values each time the
        // dialog is shown again.
        addTimeSlotDialog = new MaterialDialog.Builder(getContext())
                .title("Choose start and end time")
                .customView(R.layout.custom_time_slot_chooser_dialog_layout, true)
                .positiveText("SET")
                .build();

        View view1 = addTimeSlotDialog.getCustomView();
        startTime = (TimePicker) view1.findViewById(R.id.start_time);
        endTime = (TimePicker) view1.findViewById(R.id.end_time);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no slots, uploading an empty array is allowed only if a commitment time
                    // is set, because deliveries then fall back to that time.
                    if (timeSlots.size() == 0) {
                        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                                .title("No Time Slot added")
                                .content("If you don't add any time slot then your deliveries will be based on the commitment time.")
                                .positiveText("YES, CONTINUE")
                                .negativeText("NO, ADD TIME SLOT")
                                .show();

                        // Continuing with no slots uploads an empty array only when a commitment
                        // time exists; otherwise an indefinite snackbar asks for one and nothing
                        // is sent.
                        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (commitment_added) {
                                    timeSlotsArray = new JSONArray();
                                    setUploadObject();
                                } else {
                                    Snackbar.make(update, "Set delivery commitment time, or at least add one time slot.", Snackbar.LENGTH_INDEFINITE)
                                            .show();
                                }
                            }
                        });

                        dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        });

                        dialog.show();
                    } else {
                        // Only start and end times are sent for each slot; the id and status held
                        // in TimeSlot are left out.
                        timeSlotsArray = new JSONArray();
                        for (int i = 0; i < timeSlots.size(); i++) {
                            JSONObject object = new JSONObject();
                            object.put("start_time", timeSlots.get(i).getStart_time());
                            object.put("end_time", timeSlots.get(i).getEnd_time());
                            timeSlotsArray.put(object);
                        }
                        setUploadObject();
                    }
                } catch (Exception e) {
                }
            }
        });

        delivery_commitment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeDeliveryCommitmentDialog();
            }
        });

        // The store id comes from preferences and is "" when the key is missing. A recreated view
        // loads the list again, so the last load's slots go first.
        timeSlots.clear();
        getTimeSlotsListing("https://console.marketplace.example/sapi/v3/seller-detail/DELIVERY_TIME_SLOT/" + getValueFromSharedPreferences("configuration_store_id"));

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared against the server limit; with the default of 0 every press shows the
                // maximum message.
                if (timeSlots.size() < max_time_slots_allowed) {
                    addTimeSlotDialog.show();
                } else {
                    Snackbar.make(add, "Maximum time slots added.", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        addTimeSlotDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // TimePicker reports hours as 0–23 whatever its display mode, so the built strings
                // are always 24-hour times.
                int startHour = startTime.getCurrentHour();
                int startMinute = startTime.getCurrentMinute();
                int endHour = endTime.getCurrentHour();
                int endMinute = endTime.getCurrentMinute();

                String startTimeText = String.valueOf(startHour);
                String startTimeTextMinute = String.valueOf(startMinute);
                String endTimeText = String.valueOf(endHour);
                String endTimeTextMinute = String.valueOf(endMinute);

                // Each part is padded to two digits, e.g. 9:5 becomes "09" and "05", giving
                // "09:05", which lets the string comparisons below order times correctly.
                if (startTimeText.length() < 2) {
                    startTimeText = "0" + startTimeText;
                }

                if (startTimeTextMinute.length() < 2) {
                    startTimeTextMinute = "0" + startTimeTextMinute;
                }

                if (endTimeText.length() < 2) {
                    endTimeText = "0" + endTimeText;
                }

                if (endTimeTextMinute.length() < 2) {
                    endTimeTextMinute = "0" + endTimeTextMinute;
                }

                start_time_value = startTimeText + ":" + startTimeTextMinute;
                end_time_value = endTimeText + ":" + endTimeTextMinute;

                // The first slot only needs its end after its start and a short enough duration;
                // later slots must also begin at or after the previous slot's end.
                if (timeSlots.size() == 0) {

                    // Plain string comparison works because both values are padded "HH:mm", e.g.
                    // "10:00" > "09:30"; equal times give 0 and are rejected.
                    if (end_time_value.compareToIgnoreCase(start_time_value) > 0) {
                        int startTotalMinutes = startHour * 60 + startMinute;
                        int endTotalMinutes = endHour * 60 + endMinute;

                        // Duration is measured in minutes, e.g. 09:00 to 10:30 gives 630 − 540 =
                        // 90, which exceeds the default 60 and is refused.
                        if ((endTotalMinutes - startTotalMinutes) <= max_slot_duration_time) {
                            // The new id is the list position counting from 1, and new slots start
                            // with status "ON".
                            TimeSlot slot = new TimeSlot(String.valueOf(timeSlots.size() + 1), start_time_value, end_time_value, "ON", "");
                            timeSlots.add(slot);
                            // The empty-state text is hidden here directly, since checkContent
                            // only ever shows it and never hides it.
                            no_slots.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyItemInserted(timeSlots.size() - 1);
                        } else {
                            Snackbar.make(add, "TIME SLOT DURATION MUST NOT EXCEED " + max_slot_duration_time + " MINUTES", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(add, "TIME SLOT NOT IN ORDER", Snackbar.LENGTH_LONG).show();
                        // An out-of-order choice reopens the dialog with the same picker values,
                        // while a duration failure only shows the message.
                        addTimeSlotDialog.show();
                    }

                } else {
                    TimeSlot slot;
                    // Only the last slot is checked, so slots stay in ascending order as long as
                    // the list was already ordered when loaded.
                    String last_time_slot_end_time = timeSlots.get(timeSlots.size() - 1).getEnd_time();

                    slot = new TimeSlot(String.valueOf(timeSlots.size() + 1), start_time_value, end_time_value, "ON", "");

                    // Starting exactly at the previous end is allowed, so back-to-back slots like
                    // 09:00–10:00 and 10:00–11:00 pass.
                    if (start_time_value.compareToIgnoreCase(last_time_slot_end_time) >= 0) {
                        if (end_time_value.compareToIgnoreCase(start_time_value) > 0) {
                            int startTotalMinutes = startHour * 60 + startMinute;
                            int endTotalMinutes = endHour * 60 + endMinute;
                            if ((endTotalMinutes - startTotalMinutes) <= max_slot_duration_time) {
                                timeSlots.add(slot);
                                adapter.notifyItemInserted(timeSlots.size() - 1);
                                checkContent();
                            } else {
                                Snackbar.make(add, "TIME SLOT DURATION MUST NOT EXCEED " + max_slot_duration_time + " MINUTES", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(add, "TIME SLOT NOT IN ORDER", Snackbar.LENGTH_LONG).show();
                            addTimeSlotDialog.show();
                        }
                    } else {
                        Snackbar.make(add, "TIME SLOT CANNOT START BEFORE END OF LAST TIME SLOT", Snackbar.LENGTH_LONG).show();
                        addTimeSlotDialog.show();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Fetches the listing with a GET and hands the body to handleTimeSlotsListing, showing a
     * progress dialog until Volley answers.
     */
    private void getTimeSlotsListing(String url) {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        // A new request queue is created for every call rather than shared.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                materialDialog.dismiss();
                try {
                    handleTimeSlotsListing(response);
                } catch (Exception e) {
                    GlobalMethods.showToast(getContext(), "Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                // getString needs the fragment attached, so the network message is skipped once it
                // has been detached.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        queue.add(stringRequest);
        // After five seconds a warning is shown if nothing has been delivered for the request yet;
        // the posted check is never cancelled, and the request continues either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stringRequest.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000L);
    }

    /**
     * Reads everything from data.success in the body; each group is parsed in its own try so one
     * failing group does not stop the others.
     */
    private void handleTimeSlotsListing(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optString("status_message").equalsIgnoreCase("success")) {
                try {
                    // If the value is missing or not a number, the parse fails and the previous
                    // duration limit (60 by default) stays.
                    max_slot_duration_time = Integer.parseInt(object.optJSONObject("data").optJSONObject("success").optString("max_slot_duration_time"));
                } catch (Exception e) {

                }

                try {
                    // optString returns "" for a missing key, so an empty value means no
                    // commitment and commitment_added stays false.
                    delivery_commitment_time = object.optJSONObject("data").optJSONObject("success").optString("delivery_commitment_time");
                    if (!delivery_commitment_time.equalsIgnoreCase("")) {
                        delivery_commitment.setText("Delivery commitment " + delivery_commitment_time + " minutes\nClick to change.");
                        commitment_added = true;
                    }
                    // Shares a try with the commitment parsing, so an exception there leaves the
                    // slot limit at 0.
                    max_time_slots_allowed = Integer.parseInt(object.optJSONObject("data").optJSONObject("success").optString("max_delivery_slot_allow"));
                } catch (Exception e) {

                }

                try {
                    // A missing array gives null and the loop throws at once; a slot missing any
                    // of these keys makes getString throw, keeping only the slots added before it.
                    JSONArray array = object.optJSONObject("data").optJSONObject("success").optJSONArray("time_slot");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.optJSONObject(i);
                        TimeSlot slot = new TimeSlot();
                        slot.setTime_slot_id(object1.getString("slot_id"));
                        slot.setStart_time(object1.getString("start_time"));
                        slot.setEnd_time(object1.getString("end_time"));
                        slot.setOff_end_date(object1.getString("off_start_date"));
                        slot.setStatus(object1.getString("displayStatus"));
                        timeSlots.add(slot);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            } else {
                GlobalMethods.showToast(getContext(), object.optString("status_message"));
            }
            // Runs on both success and failure status so an empty list shows its empty-state text.
            checkContent();
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Builds the body as {"mod": "UPDATE_STORE_TIME_SLOT", "data_arr": {store_id,
     * delivery_commitment_time, time_slot}}, then sends it.
     */
    private void setUploadObject() {
        try {
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_STORE_TIME_SLOT");
            JSONObject object = new JSONObject();
            object.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            object.put("delivery_commitment_time", delivery_commitment_time);
            object.put("time_slot", timeSlotsArray);
            inputObject.put("data_arr", object);

            uploadTimeSlots("https://console.marketplace.example/sapi/v3/store-update-detail");
        } catch (Exception e) {

        }
    }

    private void uploadTimeSlots(String url) {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // Given a non-null body and no method, Volley's JsonObjectRequest sends a POST with
        // inputObject as JSON.
        final JsonObjectRequest req = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                materialDialog.dismiss();
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        // A 5000 ms timeout with zero retries and no backoff means a save is attempted once, which
        // also matches the five-second slow-network check below.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        queue.add(req);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!req.hasHadResponseDelivered()) {
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000L);
    }

    /**
     * getString throws when status_message is missing, which falls to the generic error toast.
     */
    private void handleResponse(JSONObject outputObject) {
        try {
            if (outputObject.getString("status_message").equalsIgnoreCase("success")) {
                Snackbar.make(update, "Time slots updated successfully.", Snackbar.LENGTH_LONG).show();
            } else {
                GlobalMethods.showToast(getContext(), outputObject.getString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Shows the current value as content and accepts digits only; an empty input changes nothing,
     * and a new value is kept locally until the next update sends it.
     */
    private void showChangeDeliveryCommitmentDialog() {
        new MaterialDialog.Builder(getContext())
                .title("Enter time in minutes")
                .content(delivery_commitment_time)
                .positiveText("SET")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("delivery commitment time", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!input.toString().isEmpty()) {
                            delivery_commitment_time = input.toString();
                            commitment_added = true;
                            delivery_commitment.setText("Delivery commitment " + delivery_commitment_time + " minutes\nClick to change.");
                        }
                    }
                })
                .show();
    }

    /**
     * Only switches to the empty state; the non-empty state is restored by the first-slot branch
     * of the add dialog.
     */
    private void checkContent() {
        if (timeSlots.isEmpty()) {
            no_slots.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private String getValueFromSharedPreferences(String key) {
        // Returns "" when the key is absent, so the store id in both requests is then empty.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, "");
    }
}
