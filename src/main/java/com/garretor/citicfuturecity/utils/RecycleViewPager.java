/*
 * Sets up an endless banner on a ChildViewPager from a list of image entries. With n ≥ 2 items the
 * adapter holds n + 2 pages: a copy of the last item first and a copy of the first item last. The
 * pager starts on page 1. When it lands on either copy, the page-change listener jumps silently to
 * the matching real page, so swiping looks circular. A self-reposting runnable moves one page
 * every 10 seconds, and single taps are mapped back to the index in the original list before
 * reaching the listener.
 */
package com.garretor.citicfuturecity.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.ViewPagerData;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播图（ViewPagerData.picUrl），与 activitys.RecycleViewPagerUtils 相同的做法：
 * 两张以上时首尾各加一张占位页，10 秒自动翻页，单击回调 OnViewPagerClickListener（可为 null）。
 */
public class RecycleViewPager {
    private static final int TIME = 10000;
    /**
     * Kept in a field so run can repost the same instance.
     */
    private Runnable viewpagerRunnable;
    /**
     * Replaced on every initViewPager call and read at tap time, so taps always go to the latest
     * listener.
     */
    private OnViewPagerClickListener clickListener;

    public void initViewPager(Context context, final ChildViewPager viewPager,
            final List<ViewPagerData> lists, OnViewPagerClickListener clickListener) {
        this.clickListener = clickListener;
        viewPager.setAdapter(new ViewPagerAdapter(context, lists));
        if (lists.size() > 1) {
            // Page 1 is the first real item; page 0 is the copy of the last.
            viewPager.setCurrentItem(1);
        }
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                int position = viewPager.getCurrentItem();
                if (lists.size() > 1) {
                    // With n = 3 the pages are [C, A, B, C, A]. Page 2 maps to index 1 (B), page 0
                    // maps to 2 (C), and page 4 gives 3, which wraps to 0 (A).
                    position = position - 1;
                    if (position < 0) {
                        position = lists.size() - 1;
                    } else if (position >= lists.size()) {
                        position = 0;
                    }
                }
                // With one item, page 0 is used as it is. With an empty list, no tap is reported.
                if (position >= 0 && position < lists.size()
                        && RecycleViewPager.this.clickListener != null) {
                    RecycleViewPager.this.clickListener.onClick(position);
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                if (lists.size() < 2) {
                    return;
                }
                // 到了首尾占位页，跳回对应的真实页
                final int target;
                // For n = 3, landing on page 0 jumps to page 3 (C), and landing on page 4 jumps to
                // page 1 (A).
                if (index < 1) {
                    target = lists.size();
                } else if (index > lists.size()) {
                    target = 1;
                } else {
                    return;
                }
                // The 150 ms delay lets the swipe onto the copy settle before the jump, and
                // passing false makes the jump unanimated.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(target, false);
                    }
                }, 150);
            }
        });
        // Single-item and empty banners never auto-scroll.
        if (lists.size() < 2) {
            return;
        }
        viewpagerRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop stops without reposting once the pager has no adapter.
                if (viewPager.getAdapter() == null) {
                    return;
                }
                // 最近 1 秒内被触摸过则推迟一轮
                if (System.currentTimeMillis() - viewPager.touchTime >= 1000) {
                    int next = viewPager.getCurrentItem() + 1;
                    // Past the last page it goes to page 0 without animation. Normally the
                    // trailing copy has already been swapped for page 1 by then.
                    if (next >= viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(0, false);
                    } else {
                        viewPager.setCurrentItem(next);
                    }
                }
                viewPager.postDelayed(viewpagerRunnable, TIME);
            }
        };
        viewPager.postDelayed(viewpagerRunnable, TIME);
    }

    public interface OnViewPagerClickListener {
        void onClick(int position);
    }

    private static class ViewPagerAdapter extends PagerAdapter {
        /**
         * Every page view is created up front and kept, so the adapter re-adds the same View
         * objects instead of building new ones.
         */
        private final List<View> views = new ArrayList<View>();

        ViewPagerAdapter(Context context, List<ViewPagerData> lists) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.goods_default)
                    .showImageForEmptyUri(R.drawable.goods_default)
                    .showImageOnLoading(R.drawable.goods_default)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
            // Each image address is this base string followed by picUrl.
            String base = context.getResources().getString(R.string.img_list_base_url);
            for (ViewPagerData data : lists) {
                views.add(page(context, base, data, options));
            }
            // 首部加最后一张、尾部加第一张
            if (lists.size() >= 2) {
                // The copies are separate views, not the same View added twice, because a View can
                // have only one parent.
                views.add(0, page(context, base, lists.get(lists.size() - 1), options));
                views.add(page(context, base, lists.get(0), options));
            }
        }

        private static View page(Context context, String base, ViewPagerData data, DisplayImageOptions options) {
            View view = LayoutInflater.from(context).inflate(R.layout.pic_item, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.goods_pic_img);
            imgView.setContentDescription(data.introduction);
            ImageLoader.getInstance().displayImage(base + data.picUrl, imgView, options);
            return view;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A view still attached from an earlier instantiateItem is detached first, because
            // adding a child that already has a parent throws.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
