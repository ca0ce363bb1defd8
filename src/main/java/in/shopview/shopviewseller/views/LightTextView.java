/*
 * An AppCompat TextView whose two inflation constructors set the sans-serif-light family in normal
 * style after the superclass has applied the XML attributes, so this face replaces any typeface
 * given in the layout.
 */
package in.shopview.shopviewseller.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the light face, used from layouts.
 */
public class LightTextView extends AppCompatTextView {

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
