/** Stand-in for the (not served) youth Banner 1.4 Banner: pages the images through a ViewPager, loads them with the app's ImageLoader, auto-plays and reports taps. */
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-play keeps running while the user touches the pager, unlike the library's Banner, which
 * stops it on touch down and restarts it on release.
 */
public class Banner extends FrameLayout {
    private static final int DELAY = 2000;
    private final ViewPager viewPager;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private boolean autoPlay;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // Going from the last image back to index 0 scrolls the pager back across every
                // page, unlike the library, which pads the pager with a copy at each end so that
                // it loops seamlessly.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
                handler.postDelayed(this, DELAY);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        setWillNotDraw(false);
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener l) {
        listener = l;
        return this;
    }

    public Banner setBannerStyle(int style) {
        bannerStyle = style;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /** Builds the pages from the images given so far and starts auto-play. */
    public Banner start() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                if (imageLoader != null) {
                    imageLoader.displayImage(getContext(), images.get(position), imageView);
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnBannerClick(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        invalidate();
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(next);
        autoPlay = true;
        handler.postDelayed(next, DELAY);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    /** Circle indicator: one dot per image along the bottom, the current one filled white. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = images.size();
        // Any style other than CIRCLE_INDICATOR draws no indicator here, while in the library the
        // other style values show number or title indicators.
        if (bannerStyle != BannerConfig.CIRCLE_INDICATOR || count < 2) {
            return;
        }
        float r = 4 * getResources().getDisplayMetrics().density;
        float gap = 4 * r;
        float x = (getWidth() - gap * (count - 1)) / 2;
        float y = getHeight() - 3 * r;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : Color.argb(136, 0, 0, 0));
            canvas.drawCircle(x + i * gap, y, r, dotPaint);
        }
    }
}
