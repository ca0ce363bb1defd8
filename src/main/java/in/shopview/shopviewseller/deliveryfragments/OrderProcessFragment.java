/*
 * Lets a seller move one order to a new status. onCreateView reads the order's current status,
 * requested date and time slot from the "detail_info" JSON argument. It then fills the status and
 * reason drop-downs from lists that the activity-scoped OrderStatusViewModel emits. Changing the
 * chosen status text shows either the reason section or the schedule section. On update,
 * statusUpdate builds a "data_arr" payload plus "mod" and posts it with Volley. It relies on the
 * lookup maps that the observers fill, and on order_status_id, which isAllowed uses to limit the
 * choices offered in the drop-down.
 */
package in.shopview.shopviewseller.deliveryfragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;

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
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class OrderProcessFragment extends Fragment {

    /**
     * order_id comes from the fragment arguments; store_id comes from the cached store details and
     * is sent as "added_by".
     */
    private String order_id, store_id;

    private View reasonView, datesView, timesView;
    private MaterialButton update;
    private TextView currentStatus, select1, reason_name;
    private TextView order_status, select;
    private EditText comments;
    private CardView orderStatusDropDown, reasonDropDown;

    private TextView scheduleDate, scheduleTimeStart, scheduleTimeEnd;
    private CustomDialog customDialog;
    private RequestQueue queue;

    private OrderStatusViewModel orderStatusViewModel;
    /**
     * Holds the date in yyyy-MM-dd form for the request. scheduleDate shows the same date in
     * dd-MMM-yyy form, and both are updated together by the argument parsing and by the date
     * picker.
     */
    private String schedule_date;
    /**
     * Only statuses with a non-empty mod name are kept, with no two sharing a status name.
     * isAllowed filters this list when the drop-down opens.
     */
    private ArrayList<OrderStatus> orderStatusesList;
    private ArrayList<String> orderStatusNames;
    private ArrayList<DropDownItem> dropDownItems, cancelReasonItems, delayReasonItems, declineReasonItems;
    private ArrayList<OrderStatusReason> cancelOrderStatusReasons, delayOrderStatusReasons, declineOrderStatusReasons;
    /**
     * orderStatusMap maps mod name to status name and orderStatusMapReverse maps status name back
     * to mod name. orderStatusReasonsMap maps a category prefix plus reason name to a reason id.
     */
    private Map<String, String> orderStatusMap, orderStatusReasonsMap, orderStatusMapReverse;
    /**
     * Id of the order's current status, as a string. It selects the allowed-status array in
     * isAllowed and is replaced after a successful change.
     */
    private String order_status_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.order_process_fragment_view, container, false);

        // Runs first so store_id is ready before any update can be sent.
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

        // Scoped to the activity, so the status and reason lists come from the activity's
        // ViewModelStore rather than this fragment's own.
        orderStatusViewModel = ViewModelProviders.of(getActivity()).get(OrderStatusViewModel.class);

        // The fragment must be created with arguments holding "order_id" and "detail_info"; args
        // is dereferenced without a check.
        Bundle args = getArguments();
        order_id = args.getString("order_id");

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

        // A failure at any step skips the rest of the block. For example, a time slot without "-"
        // makes the second nextToken throw, so the end time and the saved status are not set.
        try {
            JSONObject object = new JSONObject(args.getString("detail_info"));
            currentStatus.setText(object.optString("order_status_name"));
            order_status_id = object.optString("order_status");
            scheduleDate.setText(object.optString("request_date"));
            // The display date is converted back to yyyy-MM-dd so an untouched date can still be
            // sent with a schedule change.
            schedule_date = Helper.changeDateFormate(object.optString("request_date"),
                    "dd-MMM-yyy", "yyyy-MM-dd");
            // Splits a slot such as "10:00 AM - 12:00 PM" on "-", and trim removes the spaces.
            // This only works while the slot holds exactly one "-".
            StringTokenizer stringTokenizer = new StringTokenizer(object.optString("request_time_slot"),"-");
            scheduleTimeStart.setText(stringTokenizer.nextToken().trim());
            scheduleTimeEnd.setText(stringTokenizer.nextToken().trim());
            // Records the status shown on entry under "newly_changed_status"; a successful update
            // overwrites it with the new status name.
            GlobalMethods.saveValueInSharedPreferences(getContext(), "newly_changed_status",
                    object.optString("order_status_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns the visible status name into its mod name. For the placeholder "Select new
                // Status" this gives null, but statusUpdate rejects the placeholder before mod is
                // used.
                statusUpdate(orderStatusMapReverse.get(order_status.getText().toString()));

            }
        });

        order_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilt on every tap so that only statuses reachable from the current
                // order_status_id appear, and entries the observer appended earlier are dropped.
                // Each item id is the index in orderStatusesList.
                dropDownItems.clear();
                for (int i = 0; i < orderStatusesList.size(); i++) {
                    if (isAllowed(orderStatusesList.get(i))) {
                        dropDownItems.add(new DropDownItem(String.valueOf(i),
                                orderStatusesList.get(i).getStatus_name()));
                    }
                }
                // Empty when no status is allowed from the current one, or when the status list
                // has not arrived yet.
                if (dropDownItems.isEmpty()) {
                    GlobalMethods.showAlert(getContext(), currentStatus.getText().toString() +
                            "\nOrder status can't be changed!\n" +
                            "Please contact Admin " +
                            "if you still want to update the Order Status!");
                } else {
                    // The popup gets order_status as its target view. Any change to that view's
                    // text runs the TextWatcher below, which switches the visible sections.
                    GlobalMethods.setPopUpWindow(getContext(), orderStatusDropDown, dropDownItems,
                            order_status).showAsDropDown(select);
                }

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

        // The reason list depends on the chosen status category. For any other status, tapping the
        // reason does nothing.
        reason_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (order_status.getText().toString()) {
                    case "Order Cancelled": {
                        GlobalMethods.setPopUpWindow(getContext(), reasonDropDown, cancelReasonItems,
                                reason_name).showAsDropDown(select1);
                        break;
                    }
                    case "Order Declined": {
                        GlobalMethods.setPopUpWindow(getContext(), reasonDropDown, declineReasonItems,
                                reason_name).showAsDropDown(select1);
                        break;
                    }
                    case "Order Delayed": {
                        GlobalMethods.setPopUpWindow(getContext(), reasonDropDown, delayReasonItems,
                                reason_name).showAsDropDown(select1);
                        break;
                    }
                }

            }
        });

        // Keeps a status only if its mod name is non-empty and its name has not been seen yet, so
        // repeated emissions add nothing twice. Here the DropDownItem id is the index in the
        // emitted list, which can differ from the index in orderStatusesList.
        orderStatusViewModel.getOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatus>>() {
            @Override
            public void onChanged(ArrayList<OrderStatus> orderStatuses) {

                for (int i = 0; i < orderStatuses.size(); i++) {
                    if (!orderStatuses.get(i).getMod_name().isEmpty() &&
                            !orderStatusNames.contains(orderStatuses.get(i).getStatus_name())) {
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

                // Resets the reason whenever the status changes, so a reason picked under one
                // category cannot be sent under another. This also re-arms the reason check in
                // statusUpdate.
                reason_name.setText("Please select reason!");
                select.setText(order_status.getText().toString());
                // Both helpers set the comments field. So the GONE call must come before the
                // VISIBLE call, or comments would end up hidden. For example, "Order Delayed"
                // hides dates and times, then shows the reason and comments.
                switch (order_status.getText().toString()) {
                    case "Order Schedule": {
                        changeCancelOption(View.GONE);
                        changeScheduleOption(View.VISIBLE);
                        break;
                    }
                    case "Order Cancelled":
                    case "Order Declined":
                    case "Order Delayed": {
                        changeScheduleOption(View.GONE);
                        changeCancelOption(View.VISIBLE);
                        break;
                    }
                    // Covers the placeholder and every status without extra input; the comments
                    // field is hidden too.
                    default: {
                        changeCancelOption(View.GONE);
                        changeScheduleOption(View.GONE);
                        break;
                    }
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

                // Mirrors the picked reason into select1, the view the reason popup is anchored
                // to.
                select1.setText(reason_name.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Duplicate reasons are skipped through contains, which depends on OrderStatusReason's
        // equals. The "can_" prefix keeps a cancel reason's id apart from a decline or delay
        // reason with the same name, for example "can_" plus the reason name.
        orderStatusViewModel.getCancelOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatusReason>>() {
            @Override
            public void onChanged(ArrayList<OrderStatusReason> orderStatusReasons) {

                for (int i = 0; i < orderStatusReasons.size(); i++) {
                    if (!cancelOrderStatusReasons.contains(orderStatusReasons.get(i))) {
                        cancelOrderStatusReasons.add(orderStatusReasons.get(i));
                        cancelReasonItems.add(new DropDownItem(orderStatusReasons.get(i).getReason_id(),
                                orderStatusReasons.get(i).getReason_name()));
                        orderStatusReasonsMap.put("can_" + orderStatusReasons.get(i).getReason_name(),
                                orderStatusReasons.get(i).getReason_id());
                    }
                }
                // Clears any reason shown before the list changed, so the picked name always
                // matches a key in orderStatusReasonsMap.
                reason_name.setText("Please select reason!");

            }
        });

        // Same handling as the cancel reasons, with keys prefixed "del_".
        orderStatusViewModel.getDelayOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatusReason>>() {
            @Override
            public void onChanged(ArrayList<OrderStatusReason> orderStatusReasons) {

                for (int i = 0; i < orderStatusReasons.size(); i++) {
                    if (!delayOrderStatusReasons.contains(orderStatusReasons.get(i))) {
                        delayOrderStatusReasons.add(orderStatusReasons.get(i));
                        delayReasonItems.add(new DropDownItem(orderStatusReasons.get(i).getReason_id(),
                                orderStatusReasons.get(i).getReason_name()));
                        orderStatusReasonsMap.put("del_" + orderStatusReasons.get(i).getReason_name(),
                                orderStatusReasons.get(i).getReason_id());
                    }
                }
                reason_name.setText("Please select reason!");

            }
        });

        // Same handling again, with keys prefixed "dec_", which statusUpdate looks up for "Order
        // Declined".
        orderStatusViewModel.getDeclineOrderStatusList().observe(getActivity(), new Observer<ArrayList<OrderStatusReason>>() {
            @Override
            public void onChanged(ArrayList<OrderStatusReason> orderStatusReasons) {

                for (int i = 0; i < orderStatusReasons.size(); i++) {
                    if (!declineOrderStatusReasons.contains(orderStatusReasons.get(i))) {
                        declineOrderStatusReasons.add(orderStatusReasons.get(i));
                        declineReasonItems.add(new DropDownItem(orderStatusReasons.get(i).getReason_id(),
                                orderStatusReasons.get(i).getReason_name()));
                        orderStatusReasonsMap.put("dec_" + orderStatusReasons.get(i).getReason_name(),
                                orderStatusReasons.get(i).getReason_id());
                    }
                }
                reason_name.setText("Please select reason!");

            }
        });

        // The comments field starts hidden; only the two visibility helpers show it again.
        comments.setVisibility(View.GONE);

        return view;

    }

    /**
     * Shows or hides the reason section. It also sets comments, which changeScheduleOption sets as
     * well, so whichever helper runs last decides whether comments are visible.
     */
    private void changeCancelOption(int visibility) {

        reasonView.setVisibility(visibility);
        comments.setVisibility(visibility);

    }

    /**
     * Shows or hides the schedule date and time rows, plus comments.
     */
    private void changeScheduleOption(int visibility) {

        datesView.setVisibility(visibility);
        timesView.setVisibility(visibility);
        comments.setVisibility(visibility);

    }

    /**
     * Reads the cached "selected_store_details" JSON. Any failure is swallowed and store_id stays
     * null. org.json's put then removes the "added_by" key instead of storing a value.
     */
    private void setData() {
        try {
            store_id = new JSONObject(GlobalMethods.getResponse("selected_store_details")).
                    optJSONObject("store_info").optString("store_id");
        } catch (Exception e) {

        }
    }

    /**
     * Only shows the update button; the status passed in does not change what happens.
     */
    public void changeSelection(OrderStatus orderStatus) {
        update.setVisibility(View.VISIBLE);
    }

    /**
     * Validates in order: first that a real status was chosen, then, only while the reason section
     * is on screen, that a reason was picked. It then sends the change. mod is the chosen status's
     * mod name from orderStatusMapReverse.
     */
    private void statusUpdate(final String mod){
        try {
            if (order_status.getText().toString().equalsIgnoreCase("Select new Status")) {
                GlobalMethods.showAlert(getContext(), "Please select new Status!");
            } else if (reasonView.isShown() && reason_name.getText().toString()
                    .equalsIgnoreCase("Please select reason!")) {
                GlobalMethods.showAlert(getContext(), "Please select a reason!");
            } else {

                // A new progress dialog is made for each attempt. It is shown after the request is
                // queued and dismissed in both callbacks.
                customDialog = new CustomDialog(getContext());

                JSONObject requestJson = new JSONObject();
                JSONObject dataJson = new JSONObject();

                // Every payload carries these three fields. The switch below adds fields for the
                // four statuses that take extra input, and other statuses send only these.
                dataJson.put("order_id", order_id);
                dataJson.put("added_by", store_id);
                dataJson.put("added_type", "Store");


                switch (order_status.getText().toString()) {
                    case "Order Cancelled": {
                        dataJson.put("reason_comment", comments.getText().toString());
                        // The reason id is found by prefix plus the displayed reason name, for
                        // example "can_" followed by the chosen name. A name not in the map gives
                        // null, and put then leaves "reason_id" out.
                        dataJson.put("reason_id", orderStatusReasonsMap.get("can_" +
                                reason_name.getText().toString()));
                        break;
                    }
                    case "Order Declined": {
                        dataJson.put("reason_comment", comments.getText().toString());
                        dataJson.put("reason_id", orderStatusReasonsMap.get("dec_" +
                                reason_name.getText().toString()));
                        break;
                    }
                    case "Order Delayed": {
                        dataJson.put("reason_comment", comments.getText().toString());
                        dataJson.put("reason_id", orderStatusReasonsMap.get("del_" +
                                reason_name.getText().toString()));
                        break;
                    }
                    case "Order Schedule": {
                        dataJson.put("schedule_comment", comments.getText().toString());
                        // Sends the yyyy-MM-dd form kept in schedule_date, not the displayed text.
                        // The slot is rebuilt as "start - end", the same shape that onCreateView
                        // splits.
                        dataJson.put("schedule_date", schedule_date);
                        dataJson.put("schedule_time_slot", scheduleTimeStart.getText().toString() +
                                " - " + scheduleTimeEnd.getText().toString());
                        break;
                    }
                }

                requestJson.put("data_arr", dataJson);
                requestJson.put("mod", mod);

                // Created once on first use and reused; onDestroy stops it.
                if (queue == null) queue = Volley.newRequestQueue(getContext());

                JsonObjectRequest request = new JsonObjectRequest(
                        "https://console.marketplace.example/sapi/v3/order-status-change",
                        requestJson,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Dismissed before the isAdded check, so the dialog closes even if
                                // the fragment has been detached.
                                customDialog.dismiss();
                                if (!isAdded()) return;
                                // Success is judged by the "status" field in the response body,
                                // compared as the string "200", not by the HTTP code.
                                if (response.optString("status")
                                        .equalsIgnoreCase("200")) {
                                    // orderStatusMap turns mod back into the status name for the
                                    // label, the alert and the saved preference.
                                    currentStatus.setText(orderStatusMap.get(mod));
                                    GlobalMethods.showAlert(getContext(), "Order status " +
                                            "has been successfully changed to " + orderStatusMap.get(mod));

                                    // Raises the global flag that tells other screens their list
                                    // needs reloading.
                                    Flags.LIST_NEED_REFRESH = true;

                                    GlobalMethods.saveValueInSharedPreferences(getContext(), "newly_changed_status",
                                            orderStatusMap.get(mod));

                                    changeCancelOption(View.GONE);
                                    changeScheduleOption(View.GONE);
                                    // Putting the placeholder back runs the status TextWatcher
                                    // again. Its default branch hides all optional sections, and
                                    // the update button then fails the first check until a new
                                    // status is picked.
                                    order_status.setText("Select new Status");
                                    reason_name.setText("Please select reason!");

                                    // Finds the new status's id by name so that the next isAllowed
                                    // call uses the new status's allowed list. For example, after
                                    // moving to "Order Delayed", order_status_id becomes that
                                    // status's id.
                                    for (int i = 0; i < orderStatusesList.size(); i++) {
                                        if (orderStatusMap.get(mod).equalsIgnoreCase(orderStatusesList.get(i).getStatus_name())) {
                                            order_status_id = orderStatusesList.get(i).getStatus_id();
                                            break;
                                        }
                                    }

                                } else {
                                    // The server's "status_message" is shown as the reason for the
                                    // refusal.
                                    GlobalMethods.showAlert(getContext(), "Order status cannot " +
                                            "be changed to " + orderStatusMap.get(mod) + "\nReason: " + response.optString("status_message"));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                customDialog.dismiss();
                                // After the fragment is detached, getContext and getString cannot
                                // be relied on, so the callback stops once the dialog is closed.
                                if (!isAdded()) return;
                                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        // Every request carries the shared API headers from GlobalMethods.
                        return GlobalMethods.getApiHeaders();

                    }
                };

                // 30000 ms is the initial timeout for the request. The backoff multiplier is
                // Volley's default.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                queue.add(request);
                // Shown only after the request is queued; if anything above throws, the catch
                // below runs and no dialog appears.
                customDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the fragment is destroyed. The response callbacks
        // still guard with isAdded.
        if (queue != null) queue.stop();
    }

    /**
     * Offers years from the current year up to five years ahead. The picker's dateDesc is taken as
     * yyyy-MM-dd: it is shown as dd-MMM-yyy and stored raw in schedule_date, so the display and
     * the request value stay in step.
     */
    public void openDatePickerDialog(final TextView view) {

        Calendar calendar = Calendar.getInstance();

        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(getContext(),
                new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {

                        String dateChanged = Helper.changeDateFormate(dateDesc,
                                "yyyy-MM-dd", "dd-MMM-yyy");
                        view.setText(dateChanged);
                        schedule_date = dateDesc;

                    }
                }).textConfirm("CONFIRM").textCancel("CANCEL")
                .btnTextSize(16).viewTextSize(25).colorCancel(Color.parseColor("#999999"))
                .colorConfirm(Color.parseColor("#009900"))
                .minYear(calendar.get(Calendar.YEAR)).maxYear(calendar.get(Calendar.YEAR) + 5)
                .build();
        pickerPopWin.showPopWin(getActivity());

    }

    /**
     * Writes the picker's timeDesc straight into the target view; statusUpdate later reads both
     * time views as text.
     */
    public void openTimePickerDialog(final TextView view) {

        TimePickerPopWin timePickerPopWin = new TimePickerPopWin.Builder(getContext(),
                new TimePickerPopWin.OnTimePickedListener() {
                    @Override
                    public void onTimePickCompleted(int hour, int min, int sec, String meridium, String timeDesc) {
                        view.setText(timeDesc);
                    }
                }).textConfirm("CONFIRM").textCancel("CANCEL")
                .btnTextSize(16).viewTextSize(25).colorCancel(Color.parseColor("#999999"))
                .colorConfirm(Color.parseColor("#009900"))
                .build();
        timePickerPopWin.showPopWin(getActivity());

    }

    /**
     * Checks whether the candidate's status_id appears in the string array for the current
     * order_status_id. For example, with current id "5" and candidate id "6", it returns true only
     * if status_5_allowed contains "6". Ids without a case, including "2", use status_2_allowed.
     */
    private boolean isAllowed(OrderStatus orderStatus){
        // the statuses reachable from the current status are listed in array resources
        int status_list = R.array.status_2_allowed;
        switch (order_status_id) {
            case "3": {
                status_list = R.array.status_3_allowed;
                break;
            }
            case "4": {
                status_list = R.array.status_4_allowed;
                break;
            }
            case "5": {
                status_list = R.array.status_5_allowed;
                break;
            }
            case "6": {
                status_list = R.array.status_6_allowed;
                break;
            }
            case "7": {
                status_list = R.array.status_7_allowed;
                break;
            }
            case "8": {
                status_list = R.array.status_8_allowed;
                break;
            }
            case "9": {
                status_list = R.array.status_9_allowed;
                break;
            }
            case "10": {
                status_list = R.array.status_10_allowed;
                break;
            }
            case "11": {
                status_list = R.array.status_11_allowed;
                break;
            }
            case "12": {
                status_list = R.array.status_12_allowed;
                break;
            }
            case "13": {
                status_list = R.array.status_13_allowed;
                break;
            }
            case "14": {
                status_list = R.array.status_14_allowed;
                break;
            }
            case "15": {
                status_list = R.array.status_15_allowed;
                break;
            }
            case "16": {
                status_list = R.array.status_16_allowed;
                break;
            }
        }
        // The array holds ids as strings, so they are compared with the String status_id as text.
        if (Arrays.asList(getResources().getStringArray(status_list))
                .contains(orderStatus.getStatus_id())){
            return true;
        } else {
            return false;
        }
    }

}
