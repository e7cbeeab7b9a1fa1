/*
 * Turns a list of adverts into an auto-advancing, wrap-around picture carousel on a
 * ChildViewPager. The inner adapter builds one image page per advert and, for two or more adverts,
 * adds a copy of the last advert at the front and a copy of the first at the end. initViewPager
 * installs that adapter and starts on page 1. A page-change listener moves the pager from a copy
 * to the matching real page. A runnable posted on the pager advances one page every TIME ms while
 * the same adapter stays set, and single taps are mapped back to an advert index for the
 * OnViewPagerClickListener.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.AdvertData;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewPagerUtils {
    private ChildViewPager viewPager;
    //轮播10s
    private static final int TIME=10000;
    /**
     * Reposts itself on the pager after each step; it is built anew by every initViewPager call.
     */
    private Runnable viewpagerRunnable;
    /**
     * Read when a tap happens, not when the touch listener is made, so the latest initViewPager
     * call on this instance decides which listener every tap reaches.
     */
    private OnViewPagerClickListener clickListener;
    /**
     * Sets the adapter, the click and page-change listeners, and starts auto-advance every TIME
     * ms. The auto-advance stops once a later call gives the pager another adapter.
     */
    public void initViewPager(final Context context, final ChildViewPager viewPager, final List<AdvertData> lists,OnViewPagerClickListener clickListener){
        this.viewPager=viewPager;
        this.clickListener=clickListener;
        final ViewPagerAdapter adapter=new ViewPagerAdapter(lists,context);
        viewPager.setAdapter(adapter);
        // With copies present, index 1 is the first real advert; with a single advert there is
        // only index 0, and ViewPager clamps the request to it.
        viewPager.setCurrentItem(1);
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {

                int position=0;
                // getChildCount counts attached page views, not adverts, so with one page position
                // stays 0. Example: 3 adverts, current item 2 gives position 1, the second advert.
                if(viewPager.getChildCount()>1){
                    position=viewPager.getCurrentItem()-1;
                }
                // Only a real picture's index reaches the listener: not the copy pages, nor a tap
                // on an empty list.
                if(position>=0&&position<lists.size()){
                    if(RecycleViewPagerUtils.this.clickListener!=null){
                        RecycleViewPagerUtils.this.clickListener.onClick(position);
                    }

                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean isScrolled=false;
            @Override
            public void onPageSelected(final int index) {
                // 滑到首尾的占位页时，跳回对应的真实页
                if(lists.size()>1){
                    // Example with adverts a,b,c and pages [c,a,b,c,a]: index 0 goes to 3 (the
                    // real c), and index 4 goes to 1 (the real a). The jump is posted 150 ms later
                    // without animation, so it runs after the pager has selected the copy.
                    if (index < 1) {
                        final int  position=lists.size();
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(position, false);
                            }
                        }, 150);
                    }else if (index > lists.size()) {
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(1,false);
                            }
                        }, 150);
                    }
                }

                int text=index-1;
                if (text < 0) {
                    text = lists.size() - 1;
                }
                if (text >= lists.size()) {
                    text = 0;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // The states match ViewPager's SCROLL_STATE_DRAGGING (1), SETTLING (2) and IDLE
                // (0). isScrolled stays false only when a drag ends with no settling, such as
                // pulling against the first or last page; then the pager wraps to the other end
                // with animation.
                switch (state) {
                    case 1:// 手势滑动中
                        isScrolled = false;
                        break;
                    case 2:// 界面切换中
                        isScrolled = true;
                        break;
                    case 0:// 滑动结束
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isScrolled) {
                            viewPager.setCurrentItem(0);
                        } else if (viewPager.getCurrentItem() == 0 && !isScrolled) {
                            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                        }
                        break;
                }
            }
        });
        viewpagerRunnable=new Runnable(){
            @Override
            public void run() {
                // A newer setAdapter on this pager ends the loop, since the runnable returns
                // without reposting itself.
                if(viewPager.getAdapter()!=adapter){
                    return;
                }
                // If the pager's touchTime is less than a second old, this step is skipped and
                // checked again after another TIME ms.
                if(System.currentTimeMillis()-viewPager.touchTime<1000){
                    viewPager.postDelayed(viewpagerRunnable,TIME);
                }else{
                    int nowIndex=viewPager.getCurrentItem();
                    int count=viewPager.getAdapter().getCount();
                    // With zero or one page the loop ends here and is not reposted. From the last
                    // index the pager goes to 0 without animation; otherwise it animates one page
                    // forward, and landing on the tail copy sets off the jump back to index 1.
                    if(count>1){
                        if(nowIndex+1>=count){
                            viewPager.setCurrentItem(0,false);
                        }else{
                            viewPager.setCurrentItem(nowIndex+1);
                        }
                        viewPager.postDelayed(viewpagerRunnable,TIME);
                    }
                }
            }
        };
        viewPager.postDelayed(viewpagerRunnable,TIME);
    }
    public interface  OnViewPagerClickListener{
        public void onClick(int position);
    }

    /**
     * Keeps every page view for its whole life; getCount is the size of that list: n pages for
     * fewer than two adverts, n+2 for two or more.
     */
    public  class ViewPagerAdapter extends PagerAdapter {

        private Context mContext;
        private List<View> views=new ArrayList<View>();
        private List<AdvertData> lists;
        private DisplayImageOptions options;
        public ViewPagerAdapter(List<AdvertData> lists,Context context) {
            // The same placeholder drawable shows while loading, on failure and for an empty URL;
            // images are cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.zxh_back1)
                    .showImageForEmptyUri(R.drawable.zxh_back1)
                    .showImageOnLoading(R.drawable.zxh_back1)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).build();

            this.lists=lists;
            mContext=context;
            if(lists!=null&&lists.size()>0){
                for(int i=0;i<lists.size();i++){
                    View view=LayoutInflater.from(mContext).inflate(R.layout.pic_item, null);
                    ImageView imgView=(ImageView) view.findViewById(R.id.goods_pic_img);
                    // Each URL is the base-URL string resource plus the advert's picture path plus
                    // a fixed width and height query.
                    ImageLoader.getInstance().displayImage(mContext.getResources().getString(R.string.img_list_base_url)+lists.get(i).advertPicUrl+"?w=984&h=420", imgView, options);
                    views.add(view);
                }
            }
            // 首部加最后一张、尾部加第一张，用于循环滚动
            if(lists.size()>=2){
                View view=LayoutInflater.from(mContext).inflate(R.layout.pic_item, null);
                ImageView imgView=(ImageView) view.findViewById(R.id.goods_pic_img);
                ImageLoader.getInstance().displayImage(mContext.getResources().getString(R.string.img_list_base_url)+lists.get(lists.size()-1).advertPicUrl+"?w=984&h=420", imgView, options);
                // Example with adverts a,b,c: views become [c,a,b,c,a], so page i+1 shows advert
                // i.
                views.add(0,view);

                view=LayoutInflater.from(mContext).inflate(R.layout.pic_item, null);
                imgView=(ImageView) view.findViewById(R.id.goods_pic_img);
                ImageLoader.getInstance().displayImage(mContext.getResources().getString(R.string.img_list_base_url)+lists.get(0).advertPicUrl+"?w=984&h=420", imgView, options);
                views.add(views.size(),view);
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            // Pages are the prebuilt views, so this detaches the same view that instantiateItem
            // added; the view is kept and can be added again.
            pViewPager.removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every page.
            return POSITION_NONE;
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
