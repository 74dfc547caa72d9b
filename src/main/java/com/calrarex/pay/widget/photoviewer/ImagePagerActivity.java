package com.calrarex.pay.widget.photoviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.ImageLoader;

/**
 * 大图浏览：左右滑动切换，点击图片关闭
 * extras: "image_urls" String[]，"image_index" int
 */
public class ImagePagerActivity extends Activity {

    private static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String EXTRA_IMAGE_INDEX = "image_index";

    ViewPager pager;
    TextView indicator;
    String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.papasdk_image_pager_activity);
        pager = (ViewPager) findViewById(R.id.image_pager);
        indicator = (TextView) findViewById(R.id.image_indicator);

        urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        if (urls == null) {
            urls = new String[0];
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(EXTRA_IMAGE_INDEX, index);
        }
        if (index < 0 || index >= urls.length) {
            index = 0;
        }

        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator(position);
            }
        });
        pager.setCurrentItem(index);
        refreshIndicator(index);
    }

    void refreshIndicator(int position) {
        if (urls.length > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setText((position + 1) + "/" + urls.length);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_IMAGE_INDEX, pager.getCurrentItem());
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.load(imageView, urls[position]);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
