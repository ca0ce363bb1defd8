/*
 * Pager with one page per catalog product. Each page shows the description, prices with a "Rs."
 * prefix, size, unit and an image loaded by Glide; the progress bar is hidden whether the load
 * succeeds or fails. The update button and the delete icon pass the page's whole Catalog to
 * addOfferClick and delete on CatalogManagementActivity, so the context must be that activity. The
 * adapter sends no request of its own. Pages are plain views added to and removed from the
 * ViewPager container.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.shopview.shopviewseller.CatalogManagementActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Catalog;
import in.shopview.shopviewseller.utilities.CustomDialog;

import java.util.ArrayList;

public class CatalogProductAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Catalog> catalogs;
    private CustomDialog progressDialog;
    private String store_id;


    public CatalogProductAdapter(Context context, ArrayList<Catalog> catalogs, String store_id) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.catalogs = catalogs;
        this.store_id = store_id;
    }


    @Override
    public int getCount() {
        return catalogs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated views themselves, so identity comparison finds them. The cast
        // requires the root of the layout to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.catalog_product_item_view, container, false);

        final Catalog catalog = catalogs.get(position);

        ImageView catalogImage = itemView.findViewById(R.id.catalog_image);
        TextView catalogPrice = itemView.findViewById(R.id.catalog_price);
        TextView offerPrice = itemView.findViewById(R.id.offer_price);
        TextView description = itemView.findViewById(R.id.description);
        Button update = itemView.findViewById(R.id.update);
        TextView size = itemView.findViewById(R.id.size);
        TextView unit = itemView.findViewById(R.id.unit);
        ImageView delete = itemView.findViewById(R.id.delete);
        final ProgressBar progressBar=itemView.findViewById(R.id.progressBar);

        description.setText(catalog.getCatalog_description());
        // There is no space after the prefix: a price of "99" shows as "Price: Rs.99".
        catalogPrice.setText("Price: Rs." + catalog.getCatalog_price());
        offerPrice.setText("Offer Price: Rs." + catalog.getOffer_price());
        size.setText("Size: " + catalog.getSize());
        // The unit is shown exactly as stored, with no label.
        unit.setText(catalog.getUnit());

        Glide.with(mContext)
                .load(catalog.getCatalog_image_url())
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false leaves Glide's default handling of the target in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);

                        return false;
                    }
                })
                .into(catalogImage);

        // Passes the whole Catalog captured for this page, not just its id.
        update.setOnClickListener(v -> {
            ((CatalogManagementActivity)mContext).addOfferClick(catalog);
        });

        delete.setOnClickListener(v -> ((CatalogManagementActivity)mContext).delete(catalog));

        // ViewPager expects the page to be added here before it is returned.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned for this position.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Both the QUIT button and any dismissal of the dialog finish the Activity. This needs
     * mContext to be an Activity.
     */
    private void showSuccessDialog(String message){
        MaterialDialog materialDialog =new MaterialDialog.Builder(mContext)
                .title("Success")
                .content(message)
                .positiveText("QUIT")
                .show();

        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
                ((Activity)mContext).finish();
            }
        });

        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((Activity)mContext).finish();
            }
        });


    }
}
