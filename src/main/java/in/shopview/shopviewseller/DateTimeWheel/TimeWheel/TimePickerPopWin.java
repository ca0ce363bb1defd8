/*
 * Same shape as the date popup. Builder collects labels, colors, button text size and the
 * listener, and build() runs the private constructor, which stacks a button row above a TimePicker
 * in a white vertical layout. showPopWin shows it at the bottom of the activity. Confirm reads the
 * hour and minute, closes the popup, then calls the listener with a 12-hour text, while cancel
 * only closes it.
 */
package in.shopview.shopviewseller.DateTimeWheel.TimeWheel;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A time picker popup: a TimePicker with cancel and confirm buttons. On confirm the listener gets
 * the hour (0-23), minute, second 0, "AM"/"PM" and the text "hh:mm AM".
 */
public class TimePickerPopWin extends PopupWindow {

    public interface OnTimePickedListener {
        void onTimePickCompleted(int hour, int minute, int second, String meridium, String timeDesc);
    }

    private final TimePicker timePicker;
    private final Button cancelButton, confirmButton;

    private TimePickerPopWin(final Builder builder) {
        // The content is a fresh LinearLayout at full width and wrapped height, and the popup is
        // focusable.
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
        timePicker = new TimePicker(builder.context);
        root.addView(buttons);
        root.addView(timePicker);
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> {
            // getHour gives 0-23 whether the picker displays 12- or 24-hour time.
            int hour = timePicker.getHour();
            int minute = timePicker.getMinute();
            String meridium = hour < 12 ? "AM" : "PM";
            // The 12-hour display value: hour 0 gives 12 AM, 12 gives 12 PM, and 13 gives 1 PM,
            // which with minute 5 is written "01:05 PM".
            int shown = hour % 12 == 0 ? 12 : hour % 12;
            dismiss();
            // The second is always 0 because the picker offers no seconds.
            builder.listener.onTimePickCompleted(hour, minute, 0, meridium,
                    String.format(Locale.US, "%02d:%02d %s", shown, minute, meridium));
        });
    }

    public TimePicker getTimePicker() {
        return timePicker;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static class Builder {
        private final Context context;
        private final OnTimePickedListener listener;
        private String textConfirm = "CONFIRM", textCancel = "CANCEL";
        private int btnTextSize = 16, viewTextSize = 25;
        private int colorCancel = 0xFF999999, colorConfirm = 0xFF303F9F;

        public Builder(Context context, OnTimePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) { this.textConfirm = textConfirm; return this; }

        public Builder textCancel(String textCancel) { this.textCancel = textCancel; return this; }

        public Builder btnTextSize(int btnTextSize) { this.btnTextSize = btnTextSize; return this; }

        public Builder viewTextSize(int viewTextSize) { this.viewTextSize = viewTextSize; return this; }

        public Builder colorCancel(int colorCancel) { this.colorCancel = colorCancel; return this; }

        public Builder colorConfirm(int colorConfirm) { this.colorConfirm = colorConfirm; return this; }

        public TimePickerPopWin build() {
            return new TimePickerPopWin(this);
        }
    }
}
