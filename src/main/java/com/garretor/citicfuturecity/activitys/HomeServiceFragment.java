/*
 * Shows a home-service screen: a banner pager of adverts above a grid of service categories, both
 * filled from outside through initViewPager and initData. A pull-down posts a RefreshEvent with
 * eventType 1 on the EventBus. The pull indicator is stopped only by updateAndComplete, which is
 * reached only through initData, so a refresh ends when new category data is passed in. Grid taps
 * are routed by the category's isCagy flag, the stored login and customer type, and gdsCagyEname
 * to an activity, often logging an analytics event. setActivityNewHint supplies a timestamp that
 * decides whether the "huodongbaoming" cell shows its new-item dot.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.AdvertData;
import com.garretor.citicfuturecity.entity.GoodsTeye;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.fragment.BaseFragment;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ScreenUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.google.zxing.MipcaActivityCapture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeServiceFragment extends BaseFragment {
	

	private final String Tag = "HomeServiceFragment";
	private GridView mGridView;
	private ChildViewPager viewPager;
	/**
	 * Kept across onCreateView calls so the inflated layout is reused instead of inflated again.
	 */
	View friendView;
	public GridViewTyepAdapter adapter = null;
	private ArrayList<View> allListView;// 存放要滑动的界面
	/**
	 * The goods_default image is shown while loading, on failure and for an empty URI; results are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.goods_default).showImageForEmptyUri(R.drawable.goods_default).showImageOnLoading(R.drawable.goods_default)
	.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Timestamp in "yyyy-MM-dd HH:mm:ss" form, set by setActivityNewHint; while it is null the
	 * new-item dot keeps the visibility given by the layout.
	 */
	private String oldReadTime;
	/**
	 * The banner click handler indexes this field by position, so it must hold the same list that
	 * was handed to the pager.
	 */
	List<AdvertData> goodsPicsLists = new ArrayList<>();
	private PtrFrameLayout mPtrFrameLayout;
	/**
	 * One instance is reused for every refresh post.
	 */
	RefreshEvent mRefreshEvent;
	
	/**
	 * Static, so it is shared by all instances and replaced on each onCreateView.
	 */
	private static Handler handler;
	private Runnable viewpagerRunnable;
	/**
	 * Same list object that the grid adapter reads from.
	 */
	List<GoodsTeye> mHuiCatList = new ArrayList<>();
	String typeId = "";
	String typeName = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		handler = new Handler();
		if (friendView == null){
			friendView = inflater.inflate(R.layout.hemo_activity_tab_friend, container, false);
		}
		// A reused view may still be attached to the previous container, and a view can have only
		// one parent, so it is detached before being returned.
		ViewGroup p = (ViewGroup) friendView.getParent();
		if (p != null) {
			p.removeView(friendView);
		}
		
		mPtrFrameLayout = (PtrFrameLayout) friendView.findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header up for at least 1000 ms even if new data arrives sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mRefreshEvent = new RefreshEvent();
		viewPager = (ChildViewPager) friendView.findViewById(R.id.viewPager_menu);
		mGridView = (GridView) friendView.findViewById(R.id.my_gridview);
		initView();
		event();
		return friendView;
	}

	private void event() {
		
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts only when the content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mRefreshEvent.eventType = 1;
				EventBus.getDefault().post(mRefreshEvent);
			}
		});
	}
	/**
	 * Null checks let this run before the view or adapter exists; it is also called when no
	 * refresh is running, which just redraws the grid.
	 */
	private void updateAndComplete(){
		if (mPtrFrameLayout!=null&&adapter!=null) {
			adapter.notifyDataSetChanged();
			mPtrFrameLayout.refreshComplete();
		}
	}
	private void initView() {
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Needs onCreateView to have run first, because setGridViewByType uses mGridView.
	 */
	public void initData(final List<GoodsTeye> pageDataList) {
		this.mHuiCatList = pageDataList;
		setGridViewByType(pageDataList);
	}
	/**
	 * A banner tap with linkType "1" opens goods details with productNo as goodsId, "2" opens
	 * merchant details with productNo as merchantId, and any other value does nothing.
	 */
	void initViewPager(List<AdvertData> goodsPicsList){
		this.goodsPicsLists = goodsPicsList;
		RecycleViewPagerUtils recycleViewPagerUtils = new RecycleViewPagerUtils();
		recycleViewPagerUtils.initViewPager(getActivity(), viewPager, goodsPicsList, new RecycleViewPagerUtils.OnViewPagerClickListener() {
			@Override
			public void onClick(int position) {
				if (goodsPicsLists.get(position).linkType.equals("1")) {
					Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
					intent.putExtra("goodsId", goodsPicsLists.get(position).productNo);
					startActivity(intent);
				}else if (goodsPicsLists.get(position).linkType.equals("2")) {
					Intent intent = new Intent(getActivity(), MerchantDetailsActivity.class);
					intent.putExtra("merchantId", goodsPicsLists.get(position).productNo);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Builds a new adapter on every call, so the grid always shows the latest list.
	 */
	private void setGridViewByType(final List<GoodsTeye> pageDataList) {
		adapter = new GridViewTyepAdapter(getActivity(), pageDataList);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoodsTeye g = (GoodsTeye)parent.getItemAtPosition(position);
				// Categories flagged "1" all open HuiLifeActivity with the id, name and ename;
				// only two enames also log an event.
				if(g!= null && "1".equals(g.isCagy)){
					Intent intent = new Intent(getActivity(), HuiLifeActivity.class);
					intent.putExtra("goodsTypeId", g.gdsCagyId);
					intent.putExtra("goodsTypeName", g.gdsCagyName);
					intent.putExtra("goodsTypeEName", g.gdsCagyEname);
					if ("woyaoxiche".equals(g.gdsCagyEname)) {
						MobclickAgent.onEvent(getActivity(), "hfw008");
					}else if ("jiazhengfuwu".equals(g.gdsCagyEname)) {
						MobclickAgent.onEvent(getActivity(), "hfw009");
					}
					startActivity(intent);
				}else{
					// This category opens without any login check and returns early, so the slide
					// transition below is skipped.
					if ("woyaozhuangxiu".equals(g.gdsCagyEname)) {
						Intent in = new Intent(getActivity(), ZhuangxiuActivity.class);
						startActivity(in);
						MobclickAgent.onEvent(getActivity(), "hfw007");
						return;
					}
					// No stored userId sends the user to login, whatever category was tapped.
					if (StringUtils.isEmpty(PreferencesUtils.getString(getActivity(), "userId"))) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("isNotFirst", false);
						startActivity(intent);
					}else{
						// A customerType of "0" sends the user to RenZhengActivity before any
						// ename is checked; an ename that matches no branch starts nothing, yet
						// the transition below still runs.
						if (PreferencesUtils.getString(getActivity(), "customerType").equals("0")) {
							Intent intent = new Intent(getActivity(), RenZhengActivity.class);
							startActivity(intent);
						}else if ("shequgonggao".equals(g.gdsCagyEname)) {
							Intent intent = new Intent(getActivity(), CommtyActivity.class);
							MobclickAgent.onEvent(getActivity(), "hfw002");
							startActivity(intent);
						}else if ("huodongbaoming".equals(g.gdsCagyEname)) {
							MobclickAgent.onEvent(getActivity(), "hfw003");
							Intent intent = new Intent(getActivity(), ActivityApplyListActivity.class);
							startActivity(intent);
						}else if ("zaixianjiaofei".equals(g.gdsCagyEname)) {
							MobclickAgent.onEvent(getActivity(), "hfw005");
							Intent intent = new Intent(getActivity(), JARWuYeActivity.class);
							startActivity(intent);
						}else if ("baoxiutousu".equals(g.gdsCagyEname)) {
							MobclickAgent.onEvent(getActivity(), "hfw006");
							Intent intent = new Intent(getActivity(), RepairComplaintActivity.class);
							startActivity(intent);
						}else if ("shequbus".equals(g.gdsCagyEname)) {
							MobclickAgent.onEvent(getActivity(), "hfw010");
							Intent intent = new Intent(getActivity(), ShequBusActivity2.class);
							startActivity(intent);
						}else if ("lanqiuchang".equals(g.gdsCagyEname)) {
							MobclickAgent.onEvent(getActivity(), "hfw011");
							Intent intent = new Intent(getActivity(), BassketballActivity.class);
							startActivity(intent);
						}else if ("shoufeibiaozhun".equals(g.gdsCagyEname)) {
							Intent intent = new Intent(getActivity(), WuYeBiaoZhunActivity.class);
							startActivity(intent);
						}else if ("shoujikaimen".equals(g.gdsCagyEname)) {
							MobclickAgent.onEvent(getActivity(), "hfw004");
							Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
							startActivity(intent);
						}else if ("zhoubianfuwu".equals(g.gdsCagyEname)) {
							Intent intent = new Intent(getActivity(), ServerCommtyActivity.class);
							startActivity(intent);
						}
					}
				}
				
				// Applied after every path except the early return above.
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// Called only after the new adapter is set, so the guard in updateAndComplete passes and
		// any running refresh is stopped.
		updateAndComplete();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		setUserVisibleHint(true);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Reads the list by reference; the item id is just the position.
	 */
	public class GridViewTyepAdapter extends BaseAdapter{
		List<GoodsTeye> list;
		Context context;
		public GridViewTyepAdapter(Context _context, List<GoodsTeye> _list) {
			list = _list;
			context = _context;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.fragment_service_grid_item, null);
			// Each cell is a square one third of the screen width, e.g. 1080 px wide gives 360 by
			// 360.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(getActivity())/3, ScreenUtils.getScreenWidth(getActivity())/3);
			convertView.setLayoutParams(params);
			View view1 = convertView.findViewById(R.id.v_new_hint);
			TextView recomd_name = (TextView) convertView.findViewById(R.id.text1);
			ImageView recomd_ima = (ImageView) convertView.findViewById(R.id.image1);
			ImageView recomd_ima2 = (ImageView) convertView.findViewById(R.id.image2);
			GoodsTeye mGoodsTeye = list.get(position);
			recomd_name.setText(mGoodsTeye.gdsCagyName);
			// Image URLs are the base URL string resource with bigIcon or smallIcon appended.
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+mGoodsTeye.bigIcon, recomd_ima, options);
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+mGoodsTeye.smallIcon, recomd_ima2, options);
			//如果是活动报名，特殊处理
			if("huodongbaoming".equals(list.get(position).gdsCagyEname)){
				// The dot stays only while the stored read time is not strictly later than
				// oldReadTime: with timeL 5000 and a read of 5000 it is shown, with a read of 5001
				// it is hidden. A parse failure prints the trace and leaves the dot as it was.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dt;
				try {
					if(oldReadTime != null){
						dt = sdf.parse(oldReadTime);
						long timeL = dt.getTime();
						long read = PreferencesUtils.getLong(getActivity(), "readActivityTime");
						if(read > timeL){
							view1.setVisibility(View.GONE);
						}else{
							view1.setVisibility(View.VISIBLE);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				// Every other category always hides the dot.
				view1.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	/**
	 * Only stores the value; it takes effect the next time the grid cells are drawn.
	 */
	public void setActivityNewHint(String t){
		oldReadTime = t;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		// Reports getDuraion as an int event value, so any fraction is cut off.
		MobclickAgent.onEventValue(getActivity(), "shijian1", null, (int)getDuraion());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The host must be a HomeMainActivity, or this cast fails on every resume.
		HomeMainActivity act = (HomeMainActivity)getActivity();
		act.getActivityIdlist();
	}

	@Override
	public String getFragmentName() {
		return Tag;
	}
}
