/*
 * An AppCompat EditText whose two inflation constructors set the default bold typeface after the
 * superclass has applied the XML attributes, so the bold face replaces any typeface given in the
 * layout.
 */
package in.shopview.shopviewseller.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText in the bold face, used from layouts.
 */
public class BoldEditText extends AppCompatEditText {

    public BoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public BoldEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
