package in.shopview.shopviewseller.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView for the app's message texts, used from layouts.
 */
public class ShopViewTextView extends AppCompatTextView {

    /**
     * Keeps the typeface from the theme or layout. Without a Context-only constructor it is built
     * from layouts only.
     */
    public ShopViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopViewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
