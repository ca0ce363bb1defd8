/*
 * Builder collects labels, colors, button text size, the year range and the listener, and build()
 * hands it to the private constructor. The constructor lays out the popup in code: a white
 * vertical root holding a button row above a DatePicker limited to that year range. showPopWin
 * shows it at the bottom of the activity's decor view. Confirm reads the picker, closes the popup
 * and then calls the listener, while cancel only closes it. getDatePicker and getConfirmButton let
 * callers adjust the widgets after build().
 */
package in.shopview.shopviewseller.DateTimeWheel.DateWheel;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker popup: a DatePicker between the given years with cancel and confirm buttons. On
 * confirm the listener gets the date, month 1-based, and its "yyyy-MM-dd" text.
 */
public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final DatePicker datePicker;
    private final Button cancelButton, confirmButton;

    private DatePickerPopWin(final Builder builder) {
        // The content is a fresh LinearLayout at full width and wrapped height; the last argument
        // makes the popup focusable.
        super(new LinearLayout(builder.context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout root = (LinearLayout) getContentView();
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout buttons = new LinearLayout(builder.context);
        cancelButton = new Button(builder.context);
        cancelButton.setText(builder.textCancel);
        cancelButton.setTextSize(builder.btnTextSize);
        cancelButton.setTextColor(builder.colorCancel);
        confirmButton = new Button(builder.context);
        confirmButton.setText(builder.textConfirm);
        confirmButton.setTextSize(builder.btnTextSize);
        confirmButton.setTextColor(builder.colorConfirm);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        datePicker = new DatePicker(builder.context);
        Calendar min = Calendar.getInstance();
        // The range runs from 1 January 00:00:00 of minYear to 31 December 23:59:59 of maxYear, so
        // both end years can be picked in full; with the defaults that is 1900 to next year.
        min.set(builder.minYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(builder.maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
        root.addView(buttons);
        root.addView(datePicker);
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> {
            int year = datePicker.getYear();
            // DatePicker months are 0-based, so 2 for March becomes 3.
            int month = datePicker.getMonth() + 1;
            int day = datePicker.getDayOfMonth();
            // The values are read first, then the popup closes, and only then does the listener
            // run.
            dismiss();
            // Locale.US keeps ASCII digits, and %04d and %02d pad, so month 3 and day 5 appear as
            // 03 and 05.
            builder.listener.onDatePickCompleted(year, month, day,
                    String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
        });
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm = "CONFIRM", textCancel = "CANCEL";
        private int btnTextSize = 16, viewTextSize = 25;
        private int colorCancel = 0xFF999999, colorConfirm = 0xFF303F9F;
        /**
         * maxYear defaults to the year after the one current when the Builder is created.
         */
        private int minYear = 1900, maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) { this.textConfirm = textConfirm; return this; }

        public Builder textCancel(String textCancel) { this.textCancel = textCancel; return this; }

        public Builder btnTextSize(int btnTextSize) { this.btnTextSize = btnTextSize; return this; }

        public Builder viewTextSize(int viewTextSize) { this.viewTextSize = viewTextSize; return this; }

        public Builder colorCancel(int colorCancel) { this.colorCancel = colorCancel; return this; }

        public Builder colorConfirm(int colorConfirm) { this.colorConfirm = colorConfirm; return this; }

        /**
         * Both bounds are whole years and are turned into the picker's min and max dates in the
         * constructor.
         */
        public Builder minYear(int minYear) { this.minYear = minYear; return this; }

        public Builder maxYear(int maxYear) { this.maxYear = maxYear; return this; }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
