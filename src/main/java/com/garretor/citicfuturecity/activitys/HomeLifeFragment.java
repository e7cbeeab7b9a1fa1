/*
 * A home screen that wires tab buttons, two horizontal load-more scrollers, a vertical scroller, a
 * pull-to-refresh frame and a banner pager to screen navigation and to refresh events. A pull-down
 * posts the shared RefreshEvent with eventType 1 on the default EventBus. Reaching the bottom of
 * the vertical scroller, or tapping the load-more button, posts the same object with eventType 2.
 * onRefreshLoadComplete ends the pull-to-refresh indicator, and initViewPager fills the banner.
 * Every public method dereferences views found in onCreateView, so that method must run first.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.AdvertData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.fragment.BaseFragment;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.garretor.citicfuturecity.views.LoadMoreHorizontalScrollView;
import com.garretor.citicfuturecity.views.LoadMoreScrollView;
import com.garretor.citicfuturecity.views.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeLifeFragment extends BaseFragment {
	private static Handler handler;
	GridView recomd_gradview, ziying_grid;
	GridView hot_grid;
	LoadMoreListViewContainer loadMoreListViewContainer;
	private ChildViewPager viewPager;
	GridView gview;
	private TextView xianshiBtn;
	private TextView tuangouBtn;
	private TextView ziyinBtn;
	RelativeLayout relatv_itme;
	public MyScrollView myScrollView;
	public LinearLayout ll_xianshi;
	public LinearLayout ll_tuangou;
	public Button loadMoreBtnMain;
	private final String Tag = "HomeLifeFragment";
	private LoadMoreHorizontalScrollView loadMoreScrollXianshi;
	private LoadMoreHorizontalScrollView loadMoreScrollTuangou;
	List<Goods> GoodsListXianshi;
	List<Goods> GoodsListZiyin;
	List<Goods> GoodsListHot;
	List<AdvertData> goodsPicsLists = new ArrayList<AdvertData>();
	private View rootView;
	private PtrFrameLayout mPtrFrameLayout;
	/**
	 * One instance is reused for every post, and eventType is overwritten just before each post,
	 * so a subscriber that keeps the object sees only the latest type.
	 */
	RefreshEvent mRefreshEvent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		handler = new Handler();
		// The root view is inflated only once and kept across later onCreateView calls, so the
		// fragment keeps its view tree when it is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.hemo_activity_tab_chat,
					container, false);
		}
		mRefreshEvent = new RefreshEvent();
		/* 防止父容器非空时，在把小孩移除 */
		ViewGroup p = (ViewGroup) rootView.getParent();
		// A kept root view may still be attached to the previous container, and Android throws if
		// a view that already has a parent is added again.
		if (p != null) {
			p.removeView(rootView);
		}
		viewPager = (ChildViewPager) rootView
				.findViewById(R.id.viewPager_menu);
		gview = (GridView) rootView.findViewById(R.id.my_gridview);

		loadMoreBtnMain = (Button) rootView
				.findViewById(R.id.load_more_btn_mian);
		xianshiBtn = (TextView) rootView.findViewById(R.id.xianshiBtn);
		tuangouBtn = (TextView) rootView.findViewById(R.id.tuangouBtn);
		ziyinBtn = (TextView) rootView.findViewById(R.id.ziyinBtn);
		ll_xianshi = (LinearLayout) rootView.findViewById(R.id.ll_xianshi);
		ll_tuangou = (LinearLayout) rootView.findViewById(R.id.ll_tuangou);

		myScrollView = (MyScrollView) rootView
				.findViewById(R.id.goods_details_sv);
		loadMoreScrollXianshi = (LoadMoreHorizontalScrollView) rootView
				.findViewById(R.id.loadMoreScrollXianshi);
		loadMoreScrollTuangou = (LoadMoreHorizontalScrollView) rootView
				.findViewById(R.id.loadMoreScrollTuangou);

		mPtrFrameLayout = (PtrFrameLayout) rootView
				.findViewById(R.id.load_more_list_view_ptr_frame);
		// Even if refreshComplete comes sooner, the refresh header stays shown for at least 1000
		// ms.
		mPtrFrameLayout.setLoadingMinTime(1000);

		View headerMarginView = new View(getActivity());
		AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		headerMarginView.setLayoutParams(layoutparams);

		hot_grid = (GridView) rootView.findViewById(R.id.hot_grid);
		// These lists are replaced with new empty lists on every onCreateView, even when the root
		// view is reused.
		GoodsListXianshi = new ArrayList<Goods>();
		GoodsListZiyin = new ArrayList<Goods>();
		GoodsListHot = new ArrayList<Goods>();
		// This must come after the findViewById calls above, because every listener is set on a
		// field bound there.
		event();
		return rootView;
	}

	/**
	 * A listID of 0 selects the xianshi scroller and any other value selects the tuangou one; for
	 * example, setListSize(8, 1) sets loadMoreScrollTuangou.size to 8.
	 */
	public void setListSize(int listSize, int listID) {
		if (listID == 0)// 限时
			loadMoreScrollXianshi.size = listSize;
		else
			loadMoreScrollTuangou.size = listSize;
	}

	private void event() {

		loadMoreScrollXianshi
				.setOnLoadMoreLintener(new LoadMoreHorizontalScrollView.OnLoadMoreListener() {

					@Override
					public void onScrollBottomListener() {
						// This load-more gesture does not append items in place. It opens the full
						// list screen and marks loading finished right away.
						loadMoreScrollXianshi.loadStart();
						Intent intent = new Intent(getActivity(),
								XianShiActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						loadMoreScrollXianshi.loadFinish();
					}
				});
		loadMoreScrollTuangou
				.setOnLoadMoreLintener(new LoadMoreHorizontalScrollView.OnLoadMoreListener() {

					@Override
					public void onScrollBottomListener() {
						loadMoreScrollTuangou.loadStart();
						Intent intent = new Intent(getActivity(),
								GroupBuyActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						loadMoreScrollTuangou.loadFinish();
					}
				});
		loadMoreBtnMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 is the same request that the vertical scroller posts when it reaches the
				// bottom.
				mRefreshEvent.eventType = 2;
				EventBus.getDefault().post(mRefreshEvent);
			}

		});
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the content cannot scroll further up;
				// otherwise the gesture scrolls the content.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Type 1 marks a pull-to-refresh. The indicator keeps spinning until
				// onRefreshLoadComplete is called.
				mRefreshEvent.eventType = 1;
				EventBus.getDefault().post(mRefreshEvent);
			}
		});

		ziyinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ZhongXingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});

		tuangouBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GroupBuyActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});
		xianshiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						XianShiActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});
		myScrollView.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {
			@Override
			public void onScrollBottomListener() {
				// The scroller is put into its loading state before the type 2 request is posted.
				myScrollView.loadStart();
				mRefreshEvent.eventType = 2;
				EventBus.getDefault().post(mRefreshEvent);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		 setUserVisibleHint(true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The given list is stored by reference rather than copied, and the click handler reads
	 * goodsPicsLists at click time. Any later call that replaces it changes which item a tapped
	 * position maps to.
	 */
	void initViewPager(List<AdvertData> goodsPicsList) {
		goodsPicsLists = goodsPicsList;
		RecycleViewPagerUtils recycleViewPagerUtils = new RecycleViewPagerUtils();
		recycleViewPagerUtils.initViewPager(getActivity(), viewPager,
				goodsPicsLists, new RecycleViewPagerUtils.OnViewPagerClickListener() {
					@Override
					public void onClick(int position) {
						AdvertData ad=goodsPicsLists.get(position);
						// linkType "1" opens goods details with goodsId, "2" opens merchant
						// details with merchantId, and "3" opens group-buy details with goodsId.
						// Each one passes productNo, and any other value does nothing.
						if (ad.linkType.equals("1")) {
							Intent intent = new Intent(getActivity(),
									GoodsDetailsActivity.class);
							intent.putExtra("goodsId",
									goodsPicsLists.get(position).productNo);
							startActivity(intent);
						} else if (ad.linkType.equals("2")) {
							Intent intent = new Intent(getActivity(),
									MerchantDetailsActivity.class);
							intent.putExtra("merchantId",
									goodsPicsLists.get(position).productNo);
							startActivity(intent);
						} else if (ad.linkType.equals("3")) {
							Intent intent = new Intent(getActivity(),
									GroupBuyDetailsActivity.class);
							intent.putExtra("goodsId",
									ad.productNo);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page ends here to match the onPageStart call in onResume. The duration from
		// getDuraion is cast to int and sent as the value of the "shijian24" event.
		MobclickAgent.onPageEnd("MainScreen");
		MobclickAgent.onEventValue(getActivity(), "shijian24", null,
				(int) getDuraion());

	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	public void onRefreshLoadComplete() {
		// Ends the pull-to-refresh begun in onRefreshBegin. If this is never called, the header
		// stays in its refreshing state.
		mPtrFrameLayout.refreshComplete();
	}

	@Override
	public String getFragmentName() {
		// The name comes from the Tag constant, so it stays the same for every instance.
		return Tag;
	}
}
