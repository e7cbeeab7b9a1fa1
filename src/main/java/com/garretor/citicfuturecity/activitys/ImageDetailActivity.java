/*
 * Shows one picture, named by the "pic" extra, sized to fill the screen, and closes on any touch
 * with a slide-to-bottom animation.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garretor.citicfuturecity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 展示单张图片
 */
public class ImageDetailActivity extends BaseActivity {

    private String pic;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // The window is sized to the full screen pixel size before the layout is set.
        getWindow().setLayout(metric.widthPixels,metric.heightPixels);
        setContentView(R.layout.image_detail);
        pic = getIntent().getStringExtra("pic");
        initView();
        // tintManager comes from BaseActivity, and turning off its status bar tint leaves this
        // screen without the colored status bar.
        tintManager.setStatusBarTintEnabled(false);
    }

    private void initView() {
        ImageView img = (ImageView) findViewById(R.id.img);
        // The URL is img_list_base_url plus pic plus a fixed "?w=500&h=500" size query.
        ImageLoader.getInstance().displayImage(
                getResources().getString(R.string.img_list_base_url) + pic
                        + "?w=500&h=500", img, options);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, so both touch and back exits slide the screen out to the
        // bottom.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }
}
