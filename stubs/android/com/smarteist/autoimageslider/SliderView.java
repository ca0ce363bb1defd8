// Stand-in for Android-Image-Slider's SliderView (com.smarteist.autoimageslider, not served by any registry
// here): a ViewPager over a SliderViewAdapter that turns its pages every few seconds, forth and back.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the pages in a bare ViewPager with no page indicator or transformation, turning them on a
 * timer that the view posts to itself again after each turn.
 */
public class SliderView extends FrameLayout {

    private final ViewPager pager;
    private int scrollTimeInSec = 2;
    private int direction = 1;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = pager.getCurrentItem() + direction;
                if (next < 0 || next >= count) {
                    direction = -direction;
                    next = pager.getCurrentItem() + direction;
                }
                pager.setCurrentItem(next);
            }
            postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(final SliderViewAdapter sliderAdapter) {
        final PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return sliderAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                SliderViewAdapter.ViewHolder holder = sliderAdapter.onCreateViewHolder(container);
                sliderAdapter.onBindViewHolder(holder, position);
                container.addView(holder.itemView);
                return holder.itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        sliderAdapter.setObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        pager.setAdapter(adapter);
    }

    /**
     * Empty here, so no indicator is drawn, while the library shows one animated in the chosen
     * way.
     */
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /**
     * A value of 1 starts backward and any other value starts forward; either way the cycle
     * bounces at both ends, unlike the library, which keeps back-and-forth as its own setting.
     */
    public void setAutoCycleDirection(int autoCycleDirection) {
        direction = autoCycleDirection == 1 ? -1 : 1;
    }

    public void setScrollTimeInSec(int time) {
        scrollTimeInSec = time;
    }

    public void startAutoCycle() {
        removeCallbacks(cycle);
        postDelayed(cycle, scrollTimeInSec * 1000L);
    }
}
