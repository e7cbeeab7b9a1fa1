/*
 * Shows a pull-to-refresh list of service entries, a rotating advert banner and two shortcut
 * tiles, but fetches no data itself. The host passes a RefreshData callback, which the fragment
 * calls once its activity is created and again on each pull-down. The host then pushes results
 * back through updateUiFromMain for the JSON list and updateUiFromMainAder for adverts. Both push
 * methods end in updateAndComplete, which redraws the list and stops the refresh indicator. The
 * adapter reads the fragment's citicHuiList field directly, so replacing that field and notifying
 * the adapter is the whole update path.
 */
package com.garretor.citicfuturecity.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.AdvertData;
import com.garretor.citicfuturecity.entity.CiticHui;
import com.garretor.citicfuturecity.fragment.BaseFragment;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class HomeCiticHuiFragment extends BaseFragment{
	private final String Tag = "HomeCiticHuiFragment";
	/**
	 * Inflated once and kept across onCreateView calls, so a recreated view hierarchy reuses the
	 * same root.
	 */
	View contactsView;
	private ListView mPullRefreshListView;
	/**
	 * Shared by the fragment and MyAdapter, which reads it on every call instead of keeping its
	 * own copy.
	 */
	public List<CiticHui> citicHuiList;
	public MyAdapter mMyAdapter;
	public List<AdvertData> advertData;
	RecycleViewPagerUtils recycleViewPagerUtils;
	private ArrayList<View> allListView;
	private ChildViewPager viewPager;
	private Runnable viewpagerRunnable;
    private static Handler handler;
	private RequestParams params;
    private RefreshData mRefreshData;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.title_bg)
			.showImageForEmptyUri(R.drawable.title_bg)
			.showImageOnLoading(R.drawable.title_bg)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	LoadMoreListViewContainer loadMoreListViewContainer;

	private PtrFrameLayout mPtrFrameLayout;

	/**
	 * The refresh indicator keeps spinning until the host answers through updateUiFromMain or
	 * updateUiFromMainAder.
	 */
	public interface RefreshData{
		public void onRefreshData();
	}
	@SuppressLint("ValidFragment")
	public HomeCiticHuiFragment(RefreshData refreshData) {
		super();
		mRefreshData = refreshData;
	}

	public HomeCiticHuiFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		handler = new Handler();
		if (contactsView == null) {
			contactsView = inflater.inflate(
					R.layout.hemo_activity_tab_contacts, container, false);
		}

		// A view can have only one parent, so a reused root still attached to an old container is
		// detached before it is returned again.
		ViewGroup view = (ViewGroup) contactsView.getParent();
		if (view != null) {
			view.removeView(contactsView);
		}
		viewPager = (ChildViewPager) contactsView
				.findViewById(R.id.viewPager_menu);
		// Keeps the list non-null so getCount works before any data arrives; entries delivered
		// before this point are replaced by the empty list.
		citicHuiList = new ArrayList<CiticHui>();
		initView();
		initEvent();
		return contactsView;
	}
	private void initView() {
		mPtrFrameLayout = (PtrFrameLayout) contactsView.findViewById(R.id.load_more_list_view_ptr_frame);
		mPullRefreshListView = (ListView) contactsView.findViewById(R.id.citic_hui_lsit);
		// The indicator stays visible for at least 1000 ms even if data comes back sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		// Adds an invisible header row of zero height; ListView wraps the adapter, so getView
		// still receives 0-based positions.
		View view = new View(getActivity());
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
		mPullRefreshListView.addHeaderView(view);

		loadMoreListViewContainer = (LoadMoreListViewContainer) contactsView.findViewById(R.id.load_more_list_view_container);

		loadMoreListViewContainer.useDefaultFooter();

		mMyAdapter = new MyAdapter(getActivity());
		mPullRefreshListView.setAdapter(mMyAdapter);

		/**
		 * 活动播报
		 */
		View ll_huodongbobao = contactsView.findViewById(R.id.ll_huodongbobao);
		ll_huodongbobao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),HuoDongBoBaoActivity.class);
				startActivity(intent);
				// The analytics event is sent after the activity start is requested, once per tap.
				MobclickAgent.onEvent(getActivity(), "zxh002");
			}
		});

		/**
		 * 楼盘动态
		 */
		View ll_loupandongtai = contactsView.findViewById(R.id.ll_loupandongtai);
		ll_loupandongtai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),LouPanDongTaiActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "zxh003");
			}
		});

	}
	private void initEvent() {
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// mRefreshData is set only by the one-argument constructor; a fragment recreated with
				// the no-argument constructor has none, so the refresh just ends.
				if (mRefreshData != null) {
					mRefreshData.onRefreshData();
				} else {
					frame.refreshComplete();
				}
			}
		});
	}
	
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for that URI; getActivity requires the
	 * fragment to be attached.
	 */
	protected void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent("android.intent.action.VIEW", uri);
		getActivity().startActivity(it);
	}

	/**
	 * The list is stored in goodsPicsLists so the click callback can look up the tapped banner by
	 * its position. For example, linkType "1" opens goods details with productNo as goodsId, and
	 * "2" opens merchant details with it as merchantId. Any other value does nothing.
	 */
	void initViewPager(final List<AdvertData> goodsPicsList) {
		goodsPicsLists = goodsPicsList;
		recycleViewPagerUtils = new RecycleViewPagerUtils();
		recycleViewPagerUtils.initViewPager(getActivity(), viewPager, goodsPicsList,
				new RecycleViewPagerUtils.OnViewPagerClickListener() {

					@Override
					public void onClick(int position) {
						AdvertData adv = goodsPicsLists.get(position);
						if(adv.linkType.equals("1")) {
							Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
							intent.putExtra("goodsId",goodsPicsLists.get(position).productNo);
							startActivity(intent);
						}else if(adv.linkType.equals("2")){
							Intent intent = new Intent(getActivity(), MerchantDetailsActivity.class);
							intent.putExtra("merchantId",goodsPicsLists.get(position).productNo);
							startActivity(intent);
						}
					}
				});
	}
	/**
	 * Holds the most recent advert list, and is replaced on every call to initViewPager.
	 */
	List<AdvertData> goodsPicsLists = new ArrayList<AdvertData>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Triggers the first load; without a callback the list stays empty until the host pushes
		// data on its own.
		if (mRefreshData != null) {
			mRefreshData.onRefreshData();
		}
	}

	/**
	 * The adapter keeps no data of its own. updateData swaps the outer list without notifying, so
	 * a redraw needs notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		public void updateData(List<CiticHui> temp) {
			citicHuiList = temp;
		}

		@Override
		public int getCount() {
			return citicHuiList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the CiticHui entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a freshly inflated row looks up its children; recycled rows take them from the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_zhongx_item, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.garretor_title_img);
				viewHolder.contentTv = (TextView) convertView.findViewById(R.id.garretor_content_tv);
				viewHolder.appBtn = (Button) convertView.findViewById(R.id.garretor_down_btn);
				viewHolder.urlBtn = (Button) convertView.findViewById(R.id.garretor_access_btn);
				viewHolder.v_line = (View) convertView.findViewById(R.id.vertical_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.contentTv.setText(citicHuiList.get(position).content);

			// Maps the ico string to a drawable. An unknown or null ico leaves whatever image the
			// row already shows.
			if("garretor_cb".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_cb);
			} else if("garretor_dc".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_dc);
			}else if("garretor_dch".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_dch);
			}else if("garretor_e".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_e);
			}else if("garretor_hhcy".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_hhcy);
			}else if("garretor_ly".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_ly);
			}else if("garretor_pt".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_pt);
			}else if("garretor_xc".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_xc);
			}else if("garretor_xt".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_xt);
			}else if("garretor_yh".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_yh);
			}else if("garretor_yl".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_yl);
			}else if("garretor_zq".equals(citicHuiList.get(position).ico)){
				viewHolder.img.setImageResource(R.drawable.garretor_zq);
			}

			// The app button and its divider are shown or hidden together, depending on whether
			// appUrl is empty.
			if(StringUtils.isEmpty(citicHuiList.get(position).appUrl)){
				viewHolder.appBtn.setVisibility(View.GONE);
				viewHolder.v_line.setVisibility(View.GONE);
			}else{
				viewHolder.appBtn.setVisibility(View.VISIBLE);
				viewHolder.v_line.setVisibility(View.VISIBLE);
			}
			// Listeners are rebound on every getView because rows are recycled. Each captures its
			// position and reads the list at click time.
			viewHolder.appBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!StringUtils.isEmpty(citicHuiList.get(position).appUrl)){
						openBrowser(citicHuiList.get(position).appUrl);
					}
				}
			});
			viewHolder.urlBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!StringUtils.isEmpty(citicHuiList.get(position).website)){
					openBrowser(citicHuiList.get(position).website);
					}
				}
			});
			return convertView;
		}

		private MyAdapter(Context context) {
		}
	}
	/**
	 * Static, so rows hold no reference to the fragment.
	 */
	static class ViewHolder {
		
        public ImageView img;
        public TextView contentTv;
        public Button appBtn;
        public Button urlBtn;
		public View v_line;
	}
	/**
	 * 接收更新数据
	 */
	public void updateUiFromMain(String temp) {
		// A null or empty string is ignored, leaving the list unchanged and the refresh indicator
		// running. Otherwise the JSON array is parsed into CiticHui entries that replace the list.
		if((!StringUtils.isEmpty(temp))) {
			citicHuiList = JSON.parseArray(temp,CiticHui.class);
			updateAndComplete();
		}
	}

	public void updateUiFromMainAder(List<AdvertData> list) {
			// Rebuilds the banner with the new adverts and also ends any refresh in progress.
			initViewPager(list);
			updateAndComplete();
	}
	private void updateAndComplete(){
		// Before onCreateView these are null, so a push that arrives early only stores data and
		// does not touch the views.
		if (mPtrFrameLayout != null && mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
			mPtrFrameLayout.refreshComplete();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Marks the fragment as visible before the base class saves its state.
		setUserVisibleHint(true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page timing opened by onPageStart in onResume. It then logs getDuraion(),
		// narrowed to an int, under its event id.
		MobclickAgent.onPageEnd("MainScreen");
		MobclickAgent.onEventValue(this.getActivity(), "shijian43", null,(int)getDuraion());
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}
	@Override
	public String getFragmentName() {
		// Fixed name reported to BaseFragment.
		return "HomeCiticHuiFragment";
	}
}
