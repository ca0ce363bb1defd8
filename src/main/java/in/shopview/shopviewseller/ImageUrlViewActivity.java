/*
 * Loads the image at the intent's URL into a zoomable view, with the toolbar's up arrow acting as
 * back.
 */
package in.shopview.shopviewseller;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import in.shopview.shopviewseller.views.ZoomableImageView;

/**
 * Shows the image at extra "image_url" full size; it can be zoomed with a pinch.
 */
public class ImageUrlViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_url_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ZoomableImageView image = (ZoomableImageView) findViewById(R.id.image);
        // Glide.with(this) ties the request to this activity's lifecycle, so a load still running
        // when the screen closes is cancelled.
        Glide.with(this).load(getIntent().getStringExtra("image_url")).into(image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up is treated as back, so the screen just closes.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
