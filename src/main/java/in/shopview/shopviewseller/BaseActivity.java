package in.shopview.shopviewseller;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import in.shopview.shopviewseller.utilities.UtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Base of the screens that attach a picture (AddComplaintActivity, ComplaintDetailsActivity).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Opens the image picker; dataFetched gets the picked bitmap, its path and the compressed
     * image as Base64 text.
     */
    public void attachImage(Function3<? super Bitmap, ? super String, ? super String, Unit> dataFetched) {
        // Forwards to the Kotlin helper with this activity as host, so every subclass shares one
        // picker flow.
        UtilsKt.attachImage(this, dataFetched);
    }
}
