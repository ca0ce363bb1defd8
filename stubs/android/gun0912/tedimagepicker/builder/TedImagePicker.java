// Stand-in for TedImagePicker (its library needs data-binding, which no registry here serves): picks one
// image through the system's ACTION_GET_CONTENT and hands the chosen Uri to the listener.
package gun0912.tedimagepicker.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

public class TedImagePicker {

    private static OnSelectedListener pending;
    private final Context context;

    private TedImagePicker(Context context) {
        this.context = context;
    }

    public static TedImagePicker with(Context context) {
        return new TedImagePicker(context);
    }

    public void start(OnSelectedListener listener) {
        pending = listener;
        Intent intent = new Intent(context, PickerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Asks the system for one image and reports it to the listener given to start(). */
    public static class PickerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            OnSelectedListener listener = pending;
            pending = null;
            finish();
            if (resultCode == RESULT_OK && data != null && data.getData() != null && listener != null) {
                listener.onSelected(data.getData());
            }
        }
    }
}
