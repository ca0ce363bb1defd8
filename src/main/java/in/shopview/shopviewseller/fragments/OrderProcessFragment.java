/*
 * Shows one order's current status and lets the store move it to a new status, sending the change
 * to the order-status endpoint. onCreateView reads the order JSON passed in the arguments. It also
 * observes status and reason lists from the activity-scoped OrderStatusViewModel and fills shared
 * maps and drop-down lists from them. Text watchers on the chosen status show the reason, schedule
 * or token sections as needed. statusUpdate reads those maps and the visible inputs to build the
 * request. Token chips are loaded for the store, and a token already bound to the order can be
 * released through a confirmation dialog.
 */
package in.shopview.shopviewseller.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.ComplaintListingActivity;
import in.shopview.shopviewseller.DateTimeWheel.DateWheel.DatePickerPopWin;
import in.shopview.shopviewseller.DateTimeWheel.TimeWheel.TimePickerPopWin;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.DropDownItem;
import in.shopview.shopviewseller.models.OrderStatus;
import in.shopview.shopviewseller.models.OrderStatusReason;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.Helper;
import in.shopview.shopviewseller.viewmodels.OrderStatusViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessFragment extends Fragment {

    /**
     * Display widgets; select and select1 mirror the chosen status and reason text next to their
     * drop-down anchors.
     */
    private TextView order_status, reason_name, select, select1, currentStatus, scheduleDate, scheduleTimeStart,
            scheduleTimeEnd;
    private CardView orderStatusDropDown, reasonDropDown;
    private View datesView, timesView, reasonView, tokenNumber;
    private EditText comments;
    private MaterialButton update;
    private ArrayList<OrderStatus> orderStatusesList;
    /**
     * Reasons already merged from the view model, one list per reason-bearing status; these lists
     * are used to skip duplicates when the view model emits again.
     */
    private ArrayList<OrderStatusReason> cancelOrderStatusReasons, delayOrderStatusReasons,
            declineOrderStatusReasons;
    /**
     * orderStatusMap maps a status mod_name to its display name, and orderStatusMapReverse maps
     * the display name back to mod_name. orderStatusReasonsMap maps a prefixed reason name such as
     * "can_" plus the name to that reason's id.
     */
    private Map<String, String> orderStatusMap, orderStatusReasonsMap, orderStatusMapReverse;
    private ArrayList<String> orderStatusNames;
    private CustomDialog customDialog;
    private RequestQueue queue;
    /**
     * Drop-down rows for the status popup and for each of the three reason popups; the status rows
     * are rebuilt on every status click.
     */
    private ArrayList<DropDownItem> dropDownItems, cancelReasonItems, delayReasonItems, declineReasonItems;
    private OrderStatusViewModel orderStatusViewModel;
    private String order_id;
    private String schedule_date;
    /**
     * order_status_id is the order's current status id and chooses the allowed-transition array in
     * isAllowed. selectedTokenNumber stays null until a token chip is tapped.
     */
    private String order_status_id, store_id, selectedTokenNumber;
    private ChipGroup tokenChipGroup;
    private Chip tokenChip;
    /**
     * Set to true only once loadTokens has added at least one chip; it gates showing the token
     * section for "Order Packed".
     */
    private boolean showTokenNumber = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu, so the complaints
        // action would not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_process_fragment_view, container, false);

        // Must run before loadTokens, because the token URL is built from the store_id that
        // setData reads.
        setData();

        orderStatusesList = new ArrayList<>();
        orderStatusNames = new ArrayList<>();
        dropDownItems = new ArrayList<>();

        cancelOrderStatusReasons = new ArrayList<>();
        delayOrderStatusReasons = new ArrayList<>();
        declineOrderStatusReasons = new ArrayList<>();
        cancelReasonItems = new ArrayList<>();
        declineReasonItems = new ArrayList<>();
        delayReasonItems = new ArrayList<>();
        orderStatusMap = new HashMap<>();
        orderStatusReasonsMap = new HashMap<>();
        orderStatusMapReverse = new HashMap<>();

        // Scoped to the activity, so the lists come from whatever that activity's view model has
        // loaded, and the observers below are tied to the activity lifecycle rather than the
        // fragment view.
        orderStatusViewModel = ViewModelProviders.of(getActivity()).get(OrderStatusViewModel.class);

        Bundle bundle = getArguments();
        // The arguments must carry "order_id" and "detail_info"; a missing bundle makes this line
        // throw before any view is bound.
        order_id = bundle.getString("order_id");

        update = view.findViewById(R.id.update);
        currentStatus = view.findViewById(R.id.currentStatus);
        order_status = view.findViewById(R.id.order_status);
        orderStatusDropDown = view.findViewById(R.id.orderStatusDropDown);
        select = view.findViewById(R.id.select);
        scheduleDate = view.findViewById(R.id.scheduleDate);
        scheduleTimeStart = view.findViewById(R.id.scheduleTimeStart);
        scheduleTimeEnd = view.findViewById(R.id.scheduleTimeEnd);
        reasonView = view.findViewById(R.id.reasonView);
        datesView = view.findViewById(R.id.datesView);
        timesView = view.findViewById(R.id.timesView);
        comments = view.findViewById(R.id.comments);
        select1 = view.findViewById(R.id.select1);
        reason_name = view.findViewById(R.id.reason_name);
        reasonDropDown = view.findViewById(R.id.reasonDropDown);
        tokenNumber = view.findViewById(R.id.tokenNumber);
        tokenChipGroup = view.findViewById(R.id.tokenChipGroup);
        tokenChip = view.findViewById(R.id.tokenChip);
        // Hidden until the user picks "Order Packed" and tokens have been loaded.
        tokenNumber.setVisibility(View.GONE);

        loadTokens();

        try {
            JSONObject object = new JSONObject(bundle.getString("detail_info"));

            currentStatus.setText(object.optString("order_status_name"));
            order_status_id = object.optString("order_status");
            scheduleDate.setText(object.optString("request_date"));
            // The display date is kept as-is in scheduleDate, and a "yyyy-MM-dd" copy is kept in
            // schedule_date for the request, so an untouched date can still be sent.
            schedule_date = Helper.changeDateFormate(object.optString("request_date"), "dd-MMM-yyy",
                    "yyyy-MM-dd");

            // Splits the slot on "-": "10:00 AM - 12:00 PM" gives "10:00 AM " and " 12:00 PM",
            // which trim to the two time fields. A slot with no "-" makes the second nextToken
            // throw, and the catch below skips the rest of this block, including the token chip.
            StringTokenizer st = new StringTokenizer(object.optString("request_time_slot"), "-");
            scheduleTimeStart.setText(st.nextToken().trim());
            scheduleTimeEnd.setText(st.nextToken().trim());

            // Stores the current status name in shared preferences; a successful update later
            // overwrites it with the new name.
            GlobalMethods.saveValueInSharedPreferences(getContext(), "newly_changed_status",
                    object.optString("order_status_name"));
            // A non-empty token_number means the order already holds a token. The chip shows it,
            // and its close icon asks before releasing it.
            if (!object.optString("token_number").isEmpty()) {
                tokenChip.setVisibility(View.VISIBLE);
                tokenChip.setText("   Token: " + object.optString("token_number") + "   ");
                tokenChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tokenReleaseConfirm();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the shown status name back into its mod_name. While the placeholder
                // "Select new Status" is shown this lookup finds no entry, and statusUpdate
                // rejects the placeholder text before the mod is used.
                statusUpdate(orderStatusMapReverse.get(order_status.getText().toString()));
            }
        });

        order_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is rebuilt on every click so that it reflects the current
                // order_status_id. After a successful update this changes, and a different set of
                // target statuses is offered.
                dropDownItems.clear();
                for (int i = 0; i < orderStatusesList.size(); i++) {
                    if (isAllowed(orderStatusesList.get(i)))
                        dropDownItems.add(new DropDownItem(String.valueOf(i),
                                orderStatusesList.get(i).getStatus_name()));
                }

                // Empty when no loaded status appears in the allowed array for the current status,
                // so the user is told the order is locked instead of seeing an empty popup.
                if (dropDownItems.isEmpty())
                    GlobalMethods.showAlert(getContext(), currentStatus.getText().toString() +
                            "\nOrder status can't be changed!\nPlease contact Admin if you still want to update the " +
                            "Order Status!");
                else
                    GlobalMethods.setPopUpWindow(getContext(), orderStatusDropDown, dropDownItems, order_status)
                            .showAsDropDown(select);
            }
        });

        scheduleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePickerDialog(scheduleDate);
            }
        });

        scheduleTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePickerDialog(scheduleTimeStart);
            }
        });

        scheduleTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePickerDialog(scheduleTimeEnd);
            }
        });

        reason_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reason list is chosen by the shown status text; for any other status the
                // click does nothing.
                switch (order_status.getText().toString()) {
                    case "Order Cancelled":
                        GlobalMethods.setPopUpWindow(getContext(), reasonDropDown, cancelReasonItems, reason_name)
                                .showAsDropDown(select1);
                        break;

                    case "Order Declined":
                        GlobalMethods.setPopUpWindow(getContext(), reasonDropDown, declineReasonItems, reason_name)
                                .showAsDropDown(select1);
                        break;

                    case "Order Delayed":
                        GlobalMethods.setPopUpWindow(getContext(), reasonDropDown, delayReasonItems, reason_name)
                                .showAsDropDown(select1);
                        break;

                }

            }
        });

        orderStatusViewModel.getOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatus>>() {
            @Override
            public void onChanged(ArrayList<OrderStatus> orderStatuses) {

                // A status is taken only if its mod_name is non-empty and its display name has not
                // been seen yet. Statuses without a mod_name can't be sent, and the name check
                // stops repeat emissions from adding duplicates. Here the row id is the index in
                // the emitted list, while the click handler uses the index in orderStatusesList.
                for (int i = 0; i < orderStatuses.size(); i++) {
                    if (!orderStatuses.get(i).getMod_name().isEmpty() && !orderStatusNames
                            .contains(orderStatuses.get(i).getStatus_name())) {
                        orderStatusesList.add(orderStatuses.get(i));
                        orderStatusNames.add(orderStatuses.get(i).getStatus_name());
                        dropDownItems.add(new DropDownItem(String.valueOf(i),
                                orderStatuses.get(i).getStatus_name()));
                        orderStatusMap.put(orderStatuses.get(i).getMod_name(),
                                orderStatuses.get(i).getStatus_name());
                        orderStatusMapReverse.put(orderStatuses.get(i).getStatus_name(),
                                orderStatuses.get(i).getMod_name());
                    }
                }

            }
        });

        order_status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any status change clears the chosen reason, because the reason lists differ per
                // status, and hides the token section until the "Order Packed" case shows it
                // again.
                reason_name.setText("Please select reason!");
                select.setText(order_status.getText().toString());
                tokenNumber.setVisibility(View.GONE);

                switch (order_status.getText().toString()) {

                    case "Order Cancelled":
                    case "Order Declined":
                    case "Order Delayed":
                        // Schedule is hidden before reasons are shown because both helpers set the
                        // shared comments field. Run in the other order, the second call would
                        // leave comments hidden.
                        changeScheduleOption(View.GONE);
                        changeCancelOption(View.VISIBLE);
                        break;

                    case "Order Schedule":
                        changeCancelOption(View.GONE);
                        changeScheduleOption(View.VISIBLE);
                        break;

                    case "Order Packed":
                        // No break here: it falls into default so the reason and schedule sections
                        // are hidden too, leaving only the token section.
                        if (showTokenNumber)
                            tokenNumber.setVisibility(View.VISIBLE);

                    default:
                        changeCancelOption(View.GONE);
                        changeScheduleOption(View.GONE);
                        break;


                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reason_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the label beside the reason anchor in step with the chosen reason.
                select1.setText(reason_name.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        orderStatusViewModel.getCancelOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatusReason>>() {
            @Override
            public void onChanged(ArrayList<OrderStatusReason> orderStatusReasons) {
                for (int i = 0; i < orderStatusReasons.size(); i++) {
                    // The contains check depends on how OrderStatusReason defines equality. The
                    // name is stored with the "can_" prefix so that a reason name also used for
                    // delay or decline keeps its own id.
                    if (!cancelOrderStatusReasons.contains(orderStatusReasons.get(i))) {
                        cancelOrderStatusReasons.add(orderStatusReasons.get(i));
                        cancelReasonItems.add(new DropDownItem(orderStatusReasons.get(i).getReason_id(),
                                orderStatusReasons.get(i).getReason_name()));
                        orderStatusReasonsMap.put("can_" + orderStatusReasons.get(i).getReason_name(),
                                orderStatusReasons.get(i).getReason_id());
                    }
                }
                // Each emission resets the reason to the placeholder, which also resets select1
                // through the watcher above.
                reason_name.setText("Please select reason!");
            }
        });

        orderStatusViewModel.getDelayOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatusReason>>() {
            @Override
            public void onChanged(ArrayList<OrderStatusReason> orderStatusReasons) {
                for (int i = 0; i < orderStatusReasons.size(); i++) {
                    if (!delayOrderStatusReasons.contains(orderStatusReasons.get(i))) {
                        delayOrderStatusReasons.add(orderStatusReasons.get(i));
                        delayReasonItems.add(new DropDownItem(orderStatusReasons.get(i).getReason_id(),
                                orderStatusReasons.get(i).getReason_name()));
                        // "del_" keys the delay reasons; statusUpdate builds the same prefix when
                        // the shown status is "Order Delayed".
                        orderStatusReasonsMap.put("del_" + orderStatusReasons.get(i).getReason_name(),
                                orderStatusReasons.get(i).getReason_id());
                    }
                }
                reason_name.setText("Please select reason!");
            }
        });

        orderStatusViewModel.getDeclineOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatusReason>>() {
            @Override
            public void onChanged(ArrayList<OrderStatusReason> orderStatusReasons) {
                for (int i = 0; i < orderStatusReasons.size(); i++) {
                    if (!declineOrderStatusReasons.contains(orderStatusReasons.get(i))) {
                        declineOrderStatusReasons.add(orderStatusReasons.get(i));
                        declineReasonItems.add(new DropDownItem(orderStatusReasons.get(i).getReason_id(),
                                orderStatusReasons.get(i).getReason_name()));
                        // "dec_" keys the decline reasons, matching the "Order Declined" lookup in
                        // statusUpdate.
                        orderStatusReasonsMap.put("dec_" + orderStatusReasons.get(i).getReason_name(),
                                orderStatusReasons.get(i).getReason_id());
                    }
                }
                reason_name.setText("Please select reason!");
            }
        });

        // Comments start hidden and appear only with the reason or schedule sections.
        comments.setVisibility(View.GONE);
        return view;
    }

    /**
     * Shows or hides the reason picker together with comments; comments is shared with
     * changeScheduleOption, so the last call wins.
     */
    private void changeCancelOption(int visibility) {

        reasonView.setVisibility(visibility);
        comments.setVisibility(visibility);

    }

    /**
     * Shows or hides the date and time pickers together with comments.
     */
    private void changeScheduleOption(int visibility) {
        datesView.setVisibility(visibility);
        timesView.setVisibility(visibility);
        comments.setVisibility(visibility);
    }

    // Update Status
    private void statusUpdate(final String mod) {

        try {

            // The placeholder text means nothing has been picked; it is checked before anything
            // else reads the maps.
            if (order_status.getText().toString().equalsIgnoreCase("Select new Status")) {
                GlobalMethods.showAlert(getContext(), "Please select new Status!");
                return;
            }
            // A reason is required only while the reason section is actually on screen. isShown
            // also checks the parent views, so a section hidden higher up is not checked.
            if (reasonView.isShown() && reason_name.getText().toString().equalsIgnoreCase("Please select reason!")) {
                GlobalMethods.showAlert(getContext(), "Please select a reason!");
                return;
            }

            customDialog = new CustomDialog(getContext());

            JSONObject json = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("order_id", order_id);
            data_arr.put("added_by", store_id);
            data_arr.put("added_type", "Store");
            // Sent with every status change; it holds the chip tapped in loadTokens, if any.
            data_arr.put("token_number", selectedTokenNumber);

            switch (order_status.getText().toString()) {

                case "Order Cancelled":
                    data_arr.put("reason_comment", comments.getText().toString());
                    // For example, the cancel reason "Out of stock" is looked up as "can_Out of
                    // stock", the key written by the cancel-reason observer.
                    data_arr.put("reason_id", orderStatusReasonsMap.get("can_" + reason_name.getText().toString()));
                    break;

                case "Order Declined":
                    data_arr.put("reason_comment", comments.getText().toString());
                    data_arr.put("reason_id", orderStatusReasonsMap.get("dec_" + reason_name.getText().toString()));
                    break;

                case "Order Delayed":
                    data_arr.put("reason_comment", comments.getText().toString());
                    data_arr.put("reason_id", orderStatusReasonsMap.get("del_" + reason_name.getText().toString()));
                    break;

                case "Order Schedule":

                    data_arr.put("schedule_comment", comments.getText().toString());
                    // schedule_date is either the value parsed from detail_info or the raw
                    // "yyyy-MM-dd" string from the date picker. The time slot is rebuilt with " -
                    // " between the two picked times.
                    data_arr.put("schedule_date", schedule_date);
                    data_arr.put("schedule_time_slot", scheduleTimeStart.getText().toString() + " - " +
                            scheduleTimeEnd.getText().toString());

                    break;

            }

            json.put("data_arr", data_arr);
            json.put("mod", mod);

            // The queue is made once and kept in the field so that onDestroy can stop it.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "https://console.sellerhub.example/sapi/v3/order-status-change", json,
                    response -> {
                        customDialog.dismiss();
                        // The fragment may have been detached while the request was in flight;
                        // stopping here avoids using a null context or dead views.
                        if (!isAdded()) return;
                        if (response.optString("status").equalsIgnoreCase("200")) {
                            // mod is the mod_name that was sent, so orderStatusMap turns it back
                            // into the display name for the label, the alert and the saved
                            // preference.
                            currentStatus.setText(orderStatusMap.get(mod));
                            GlobalMethods.showAlert(getContext(), "Order status has been successfully changed to " +
                                    orderStatusMap.get(mod));
                            // A shared static flag, set so that an order list elsewhere can see
                            // that it should reload.
                            Flags.LIST_NEED_REFRESH = true;

                            GlobalMethods.saveValueInSharedPreferences(getContext(), "newly_changed_status",
                                    orderStatusMap.get(mod));

                            changeCancelOption(View.GONE);
                            changeScheduleOption(View.GONE);
                            // Resetting to the placeholder also fires the status watcher, which
                            // hides the token section and resets the reason text.
                            order_status.setText("Select new Status");
                            reason_name.setText("Please select reason!");

                            // Finds the id of the new status by display name so that isAllowed
                            // then offers the transitions from the new status. If no name matches,
                            // the old id is kept.
                            for (int i = 0; i < orderStatusesList.size(); i++) {
                                if (orderStatusMap.get(mod).equalsIgnoreCase(orderStatusesList.get(i).getStatus_name())) {
                                    order_status_id = orderStatusesList.get(i).getStatus_id();
                                    break;
                                }
                            }

                        } else {
                            GlobalMethods.showAlert(getContext(), "Order status cannot be changed to " +
                                    orderStatusMap.get(mod) + "\nReason: " +
                                    response.optString("status_message"));
                        }

                    },
                    error -> {
                        customDialog.dismiss();
                        if (!isAdded()) return;
                        GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Sets a 30000 ms timeout with a backoff multiplier of 1.0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1, 1.0f));

            queue.add(jsonObjectRequest);

            // The progress dialog is shown after queuing; both response paths dismiss it.
            customDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setData() {
        try {
            // Reads a stored store-details response and takes store_info.store_id from it. Any
            // parse failure is ignored and leaves store_id null.
            JSONObject jsonObject = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
            store_id = jsonObject.optJSONObject("store_info").optString("store_id");
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Inflates through the activity's inflater rather than the one passed in; the menu holds
        // the complaints action handled below.
        getActivity().getMenuInflater().inflate(R.menu.order_complaints, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_complaints:
                Intent intent = new Intent(getContext(), ComplaintListingActivity.class);
                intent.putExtra("order_id", order_id);
                // Opens the complaint list for this order with an empty store_id. The method
                // returns the superclass result for every item, even after handling the complaints
                // action.
                intent.putExtra("store_id", "");
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void changeSelection(OrderStatus orderStatus) {
        update.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only the queue held in the field, which statusUpdate creates; loadTokens and
        // releaseToken use their own local queues.
        if (queue != null) queue.stop();
    }

    public void openDatePickerDialog(final TextView view) {

        Calendar calendar = Calendar.getInstance();
        // The picker allows years from the current one to five years on.
        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(getContext(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {

                // dateDesc arrives as "yyyy-MM-dd". The field shows it in the same display format
                // as the order detail, and schedule_date keeps the raw form for the request.
                String changedDateFormat = Helper.changeDateFormate(dateDesc, "yyyy-MM-dd", "dd-MMM-yyy");

                view.setText(changedDateFormat);
                schedule_date = dateDesc;
            }
        })
                .textConfirm("CONFIRM") //text of confirm button
                .textCancel("CANCEL") //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                .minYear(calendar.get(Calendar.YEAR)) //min year in loop
                .maxYear(calendar.get(Calendar.YEAR) + 5) // max year in loop
                .build();
        pickerPopWin.showPopWin(getActivity());
    }

    public void openTimePickerDialog(final TextView view) {

        // The same picker is used for both ends of the slot; the picked text is written to
        // whichever field was tapped and read back in statusUpdate.
        TimePickerPopWin pickerPopWin = new TimePickerPopWin.Builder(getContext(), new TimePickerPopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int hour, int minute, int second, String meridiem, String timeDesc) {
                view.setText(timeDesc);
            }
        })
                .textConfirm("CONFIRM") //text of confirm button
                .textCancel("CANCEL") //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                .build();
        pickerPopWin.showPopWin(getActivity());

    }

    private boolean isAllowed(OrderStatus orderStatus) {

        // Any current id not listed below, including "2", uses the status_2_allowed array.
        int idArray = R.array.status_2_allowed;

        switch (order_status_id) {

            case "3":
                idArray = R.array.status_3_allowed;
                break;

            case "4":
                idArray = R.array.status_4_allowed;
                break;

            case "5":
                idArray = R.array.status_5_allowed;
                break;

            case "6":
                idArray = R.array.status_6_allowed;
                break;

            case "7":
                idArray = R.array.status_7_allowed;
                break;

            case "8":
                idArray = R.array.status_8_allowed;
                break;

            case "9":
                idArray = R.array.status_9_allowed;
                break;

            case "10":
                idArray = R.array.status_10_allowed;
                break;

            case "11":
                idArray = R.array.status_11_allowed;
                break;

            case "12":
                idArray = R.array.status_12_allowed;
                break;

            case "13":
                idArray = R.array.status_13_allowed;
                break;

            case "14":
                idArray = R.array.status_14_allowed;
                break;

            case "15":
                idArray = R.array.status_15_allowed;
                break;

            case "16":
                idArray = R.array.status_16_allowed;
                break;

        }

        // Each array resource lists the status ids reachable from the current status. For example,
        // when order_status_id is "5", a candidate appears in the drop-down only if its status_id
        // is in status_5_allowed.
        String[] allowedStatus = getResources().getStringArray(idArray);
        List<String> allowedStatusArray = Arrays.asList(allowedStatus);

        if (allowedStatusArray.contains(orderStatus.getStatus_id()))
            return true;
        else
            return false;


    }

    private void loadTokens() {
        try {

            // store_id is appended to the path, so this relies on setData having run first.
            String url = "https://console.sellerhub.example/sapi/v3/store-detail/order_token_detail/" + store_id;
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        // The token list is read from data.success.token_number; a missing level
                        // causes a null dereference, which the catch below swallows, so no chips
                        // appear.
                        JSONArray tokenArray = new JSONObject(response).optJSONObject("data").optJSONObject("success").optJSONArray("token_number");
                        ArrayList<Chip> chipArray = new ArrayList<>();

                        for (int i = 0; i < tokenArray.length(); i++) {
                            // Set inside the loop, so an empty array leaves it false and the token
                            // section never appears for "Order Packed".
                            showTokenNumber = true;
                            int id = tokenArray.optInt(i);
                            Chip chip = new Chip(getContext());
                            chip.setTextColor(Color.parseColor("#ffffff"));
                            chip.setChipBackgroundColorResource(R.color.colorDarkerGrey);
                            chip.setText(String.valueOf(id));
                            // Tapping a chip makes it the selected token. Every chip in chipArray
                            // is repainted grey first, then this one is highlighted, so only one
                            // chip looks selected at a time.
                            chip.setOnClickListener(view -> {

                                selectedTokenNumber = chip.getText().toString();
                                for (int j = 0; j < chipArray.size(); j++) {
                                    chipArray.get(j).setChipBackgroundColorResource(R.color.colorDarkerGrey);
                                }
                                chip.setChipBackgroundColorResource(R.color.colorSparePart);

                            });
                            chipArray.add(chip);
                            // Chips are appended to whatever tokenChipGroup already holds; the
                            // group is not cleared first.
                            tokenChipGroup.addView(chip);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tokenReleaseConfirm() {
        try {
            // Builds a confirmation dialog from a custom layout. The window background is made
            // transparent so only the layout's own shape shows.
            View view = View.inflate(getContext(), R.layout.dialog_alert_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.show();

            ((TextView) view.findViewById(R.id.message)).setText("Are you sure to release this Token?");
            ((MaterialButton) view.findViewById(R.id.ok)).setText("Yes");
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The token is released first and then the dialog is closed; the progress
                    // dialog from releaseToken takes over.
                    releaseToken();
                    alertDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseToken() {

        try {
            CustomDialog customDialog = new CustomDialog(getContext());

            JSONObject json = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("order_id", order_id);
            // Release is sent to the same status-change endpoint, told apart by the mod value, and
            // the payload carries only the order id.
            json.put("mod", "ORDER_TOKEN_RELEASE");
            json.put("data_arr", data_arr);

            RequestQueue queue = Volley.newRequestQueue(getContext());
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "https://console.sellerhub.example/sapi/v3/order-status-change", json,
                    response -> {
                        customDialog.dismiss();
                        // Skips UI work if the fragment was detached while the request was
                        // pending.
                        if (!isAdded()) return;
                        if (response.optString("status").equalsIgnoreCase("200")) {

                            // The snackbar is anchored on the chip before it is hidden, and hiding
                            // the chip removes the way to release the token again.
                            Snackbar.make(tokenChip, "Token Released!", Snackbar.LENGTH_LONG).show();
                            tokenChip.setVisibility(View.GONE);

                        } else
                            GlobalMethods.showAlert(getContext(), response.optString("status_message"));

                    },
                    error -> {
                        // Failures only close the progress dialog; no message is shown.
                        customDialog.dismiss();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };

            queue.add(jsonObjectRequest);

            customDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
