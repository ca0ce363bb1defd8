package in.shopview.shopviewseller.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms its picture with a two-finger pinch, from the fitted size up to four
 * times that, around the point between the fingers. Zooming back to the fitted size, or a new
 * bitmap, restores the layout's scale type.
 */
public class ZoomableImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector scaleDetector;
    private ScaleType fittedScaleType;
    private Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read after super, so this is the scale type set in the layout, which resetZoom restores.
        fittedScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1 to 4: at zoom 3, a pinch factor of 2 gives 4, not 6.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // Back at the fitted size, control goes back to the fitted scale type.
                if (newZoom == 1f) {
                    resetZoom();
                    return true;
                }
                if (zoom == 1f) {
                    // Start from the fitted picture the view is showing now.
                    zoomMatrix.set(getImageMatrix());
                    // The image matrix is only applied under the MATRIX scale type.
                    setScaleType(ScaleType.MATRIX);
                }
                // The scale is relative to the current zoom: going from 2 to 3 scales the matrix
                // by 1.5.
                float factor = newZoom / zoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                zoom = newZoom;
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Reset first, so the new bitmap is laid out with the fitted scale type.
        resetZoom();
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always true, so the view keeps getting the moves of a pinch. Single-finger touches do
        // nothing.
        return true;
    }

    private void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        setScaleType(fittedScaleType);
    }
}
