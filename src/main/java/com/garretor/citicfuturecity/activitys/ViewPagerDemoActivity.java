/*
 * Runs the first-run guide as one ViewPager page per TITLES entry, with a row of dots marking the
 * current page. initPages builds all pages and dots up front into two parallel lists. GuideAdapter
 * hands out those same page views, and page changes recolour the dots through selectDot. The skip
 * button and the last page's enter button both call goOn, which picks the next screen from the
 * stored "cellsId" and then closes the guide.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide, opened by SplashActivity: a few pages in a ViewPager. Skipping it, or the
 * button on the last page, leads on as Splash does: community choice when no "cellsId" is
 * stored, else the home screen.
 */
public class ViewPagerDemoActivity extends BaseActivity {

	private static final String[] TITLES = { "社区商城", "物业服务", "中信汇" };
	/**
	 * Must have as many entries as TITLES, which drives the loop in initPages.
	 */
	private static final String[] DESCS = { "限时特卖、团购、自营好货\n足不出户送到家",
			"在线缴费、报修投诉、社区公告\n一键办理", "活动报名、活动播报、楼盘动态\n邻里生活更精彩" };

	private ViewPager viewPager;
	private List<View> pages = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Set by goOn so that a second tap during the transition does not start the next screen twice.
	 */
	private boolean leaving = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initPages();
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// onPageSelected does not fire for the initial page, so the first dot is lit here by hand.
		selectDot(0);

		findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goOn();
			}
		});
	}

	private void initPages() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dotsLL = (LinearLayout) findViewById(R.id.ll_dots);
		// Dots are 8dp with half a dot of margin on each side, so neighbours sit 8dp apart.
		int dotSize = LocalDisplay.dip2px(8);
		for (int i = 0; i < TITLES.length; i++) {
			View page = inflater.inflate(R.layout.viewpager_item, null);
			((TextView) page.findViewById(R.id.guide_title)).setText(TITLES[i]);
			((TextView) page.findViewById(R.id.guide_desc)).setText(DESCS[i]);
			// Only the last page gets a visible enter button.
			if (i == TITLES.length - 1) {
				View enterBtn = page.findViewById(R.id.btn_enter);
				enterBtn.setVisibility(View.VISIBLE);
				enterBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goOn();
					}
				});
			}
			pages.add(page);

			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dotsLL.addView(dot, lp);
			dots.add(dot);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.bg_dot_focused : R.drawable.bg_dot_normal);
		}
	}

	/**
	 * Same routing as SplashActivity after its animation.
	 */
	private void goOn() {
		if (leaving) {
			return;
		}
		leaving = true;
		Intent intent;
		// With no stored cellsId, CellsSelectActivity opens with isFirst set; otherwise
		// HomeMainActivity opens.
		if (StringUtils.isEmpty(PreferencesUtils.getString(this, "cellsId"))) {
			intent = new Intent(this, CellsSelectActivity.class);
			intent.putExtra("isFirst", true);
		} else {
			intent = new Intent(this, HomeMainActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys: instantiateItem returns the view itself, so identity
			// decides the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same prebuilt view is reused each time, so destroyItem must detach it first,
			// because a view that still has a parent cannot be added again.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
