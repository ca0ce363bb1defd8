/*
 * Turns a bitmap into PNG bytes held in memory.
 */
package in.shopview.shopviewseller.utilities;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DbBitmapUtility {

    // The bitmap as PNG bytes.
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }
}
