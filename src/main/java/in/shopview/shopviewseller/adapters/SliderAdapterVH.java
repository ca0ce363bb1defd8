/*
 * Holds a slider slide's image view and delete button, looked up once per inflated slide and
 * filled in by SliderAdapterExample.
 */
package in.shopview.shopviewseller.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.smarteist.autoimageslider.SliderViewAdapter;

import in.shopview.shopviewseller.R;

public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

    public ImageView imageViewBackground;
    public CardView delete;

    public SliderAdapterVH(View itemView) {
        super(itemView);
        imageViewBackground =  itemView.findViewById(R.id.iv_auto_image_slider);
        delete = itemView.findViewById(R.id.delete);
    }
}
