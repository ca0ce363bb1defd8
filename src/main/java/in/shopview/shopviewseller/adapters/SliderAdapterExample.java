/*
 * Feeds images to an auto image slider in the store settings screen. Each slide shows either a
 * bitmap picked on the device or an image loaded from its URL with Glide. The slide's delete
 * button hands the position and URL back to StoreSettingsFragment.deleteImage.
 */
package in.shopview.shopviewseller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.StoreSettingsFragment;
import in.shopview.shopviewseller.models.SlideItem;

import java.util.ArrayList;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterVH> {

    private Context context;
    private ArrayList<SlideItem> slideItems;
    private StoreSettingsFragment storeSettingsFragment;

    public SliderAdapterExample(StoreSettingsFragment storeSettingsFragment, Context context, ArrayList<SlideItem> mSlideItems) {
        this.context = context;
        slideItems = mSlideItems;
        this.storeSettingsFragment = storeSettingsFragment;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {

        // Inflated with no parent, so the layout params set on the item's root view are not
        // applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        // "-1" marks a locally picked image that is held as a bitmap
        if(slideItems.get(position).getImageUrl().equalsIgnoreCase("-1")){
            viewHolder.imageViewBackground.setImageBitmap(slideItems.get(position).getBitmap());
        }
        else{
            // Glide loads the URL off the main thread and sets the image on the view when it
            // arrives.
            Glide.with(context)
                    .load(slideItems.get(position).getImageUrl())
                    .into(viewHolder.imageViewBackground);
        }
        viewHolder.delete.setOnClickListener(view -> {
            // The position is fixed when the slide is bound, and a local slide passes "-1" as its
            // URL, so the fragment can tell the two kinds apart.
            storeSettingsFragment.deleteImage(position,slideItems.get(position).getImageUrl());
        });


        viewHolder.imageViewBackground.setOnClickListener(view -> {

        });

    }

    @Override
    public int getCount() {

        // Counts every slide, local and remote.
        return slideItems.size();
    }
}
