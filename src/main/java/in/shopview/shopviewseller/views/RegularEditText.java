/*
 * An AppCompat EditText that adds only the two inflation constructors and keeps whatever typeface
 * the theme and layout give it.
 */
package in.shopview.shopviewseller.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText in the regular face, used from layouts.
 */
public class RegularEditText extends AppCompatEditText {

    public RegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
