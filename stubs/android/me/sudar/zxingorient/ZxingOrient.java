// Stand-in for ZxingOrient (me.sudar.zxingorient, camera barcode scanning, not served by any registry
// here): instead of the camera it opens a small screen where the code is typed, and hands it back as
// the scan result for parseActivityResult, like the library does.
package me.sudar.zxingorient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZxingOrient {

    public static final int REQUEST_CODE = 0x0000c0de;
    static final String SCAN_RESULT = "SCAN_RESULT";
    static final String EXTRA_INFO = "INFO";

    private final Activity activity;
    private String info = "";

    public ZxingOrient(Activity activity) {
        this.activity = activity;
    }

    public ZxingOrient setInfo(String info) {
        this.info = info;
        return this;
    }

    /**
     * This and the next three setters ignore their argument; the library applies them to its
     * scanner screen and beep.
     */
    public ZxingOrient setIcon(int icon) {
        return this;
    }

    public ZxingOrient setToolbarColor(String color) {
        return this;
    }

    public ZxingOrient setInfoBoxColor(String color) {
        return this;
    }

    public ZxingOrient setBeep(boolean beep) {
        return this;
    }

    public void initiateScan() {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(EXTRA_INFO, info);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** null for another request; a result with null contents when the scan was cancelled. */
    public static ZxingOrientResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) return null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new ZxingOrientResult(intent.getStringExtra(SCAN_RESULT));
        }
        return new ZxingOrientResult(null);
    }

    /** Takes the code as typed text, in place of the camera. */
    public static class ScanActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView info = new TextView(this);
            info.setText(getIntent().getStringExtra(EXTRA_INFO));
            EditText code = new EditText(this);
            code.setHint("Barcode");
            code.setInputType(InputType.TYPE_CLASS_NUMBER);
            Button done = new Button(this);
            done.setText("Done");
            done.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code.getText().toString()));
                finish();
            });
            layout.addView(info);
            layout.addView(code);
            layout.addView(done);
            setContentView(layout);
        }
    }
}
