// Stand-in for TedImagePicker's listener (its library needs data-binding, which no registry here serves).
package gun0912.tedimagepicker.builder.listener;

import android.net.Uri;

public interface OnSelectedListener {
    void onSelected(Uri uri);
}
