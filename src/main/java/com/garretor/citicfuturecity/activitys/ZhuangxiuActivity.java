/*
 * Shows a renovation screen with two grids: a fixed menu of six feature cells, and a grid of
 * companies that is filled from a server reply. onCreate builds the menu locally and then requests
 * the company list. The reply reaches successCallBack, which parses it, sets the column count and
 * installs the company adapter. Menu taps open feature screens, and three of them first check the
 * stored userId and customerType. Company taps pass the chosen Companys to a details screen.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Companys;
import com.garretor.citicfuturecity.entity.GoodsTeye;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ScreenUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhuangxiuActivity extends BaseActivity {

	/**
	 * renovationGv is the company grid, filled only after a successful reply; typeGv is the
	 * six-cell menu, filled in initView.
	 */
	private GridView renovationGv, typeGv;

	private List<GoodsTeye> renovationList;

	Map<String, Object> paramsMap = new HashMap<String, Object>();

	/**
	 * Built in setGridViewByType over typeList.
	 */
	public GridViewTyepAdapter adapter = null;
	private List<GoodsTeye> typeList = new ArrayList<GoodsTeye>();

	private GridViewZhuangXiuAdapter mAdapter;

	/**
	 * Every company image shows cate_default while loading, on failure or for an empty URI, and is
	 * cached in memory and on disk, so scrolling back reuses a decoded bitmap.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.cate_default)
			.showImageForEmptyUri(R.drawable.cate_default)
			.showImageOnLoading(R.drawable.cate_default).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initTitleView and initView look up views, and the request
		// is sent last so both grids already exist when its result is applied.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuangxiu);
		initTitleView();
		initView();
		initEvent();
		getCompanys();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("我要装修");
	}

	private void initView() {
		renovationGv = (GridView) findViewById(R.id.company_gridview);
		typeGv = (GridView) findViewById(R.id.type_gridview);

		// Menu position i here is the same position the click switch in setGridViewByType tests,
		// so swapping two cases here changes which screen each cell opens unless the click switch
		// is swapped too.
		for (int i = 0; i < 6; i++) {
			GoodsTeye gt = new GoodsTeye();
			switch (i) {
			case 0:
				gt.gdsCagyName = "装修设计";
				gt.bgRId = R.drawable.design_bg;
				gt.iconRId = R.drawable.design_icon;
				break;
			case 1:
				gt.gdsCagyName = "装修进展";
				gt.bgRId = R.drawable.process_bg;
				gt.iconRId = R.drawable.process_icon;
				break;
			case 2:
				gt.gdsCagyName = "装修流程";
				gt.bgRId = R.drawable.liucheng_bg;
				gt.iconRId = R.drawable.liucheng_icon;
				break;
			case 3:
				gt.gdsCagyName = "装修标准";
				gt.bgRId = R.drawable.stardard_bg;
				gt.iconRId = R.drawable.stardard_icon;
				break;
			case 4:
				gt.gdsCagyName = "报修投诉";
				gt.bgRId = R.drawable.repair_bg;
				gt.iconRId = R.drawable.repair_icon;
				break;
			case 5:
				gt.gdsCagyName = "返利查询";
				gt.bgRId = R.drawable.fanli_bg;
				gt.iconRId = R.drawable.fanli_icon;
				break;

			default:
				break;
			}

			// The default branch is never reached for i from 0 to 5, so every added entry has a
			// label, background and icon.
			typeList.add(gt);
		}

		setGridViewByType(typeList);
	}

	private void getCompanys() {
		// No parameters are sent; the true flag and loading_tip go with the call, and
		// successCallBack stops the progress dialog when the reply is handled.
		RequestParams params = new RequestParams();
		CallServices.getCompanys(this, params, baseHanlder, true, getResources()
				.getString(R.string.loading_tip));
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setGridViewByType(List<GoodsTeye> pageDataList) {
		adapter = new GridViewTyepAdapter(this, pageDataList);
		typeGv.setAdapter(adapter);
		typeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 1, 4 and 5 share one gate: an empty stored userId opens login with
				// isNotFirst false, a customerType of "0" opens RenZhengActivity, and only
				// otherwise is the feature opened and its analytics event sent. Positions 0, 2 and
				// 3 open without any check.
				switch (position) {
				case 0:
					Intent intent = new Intent(ZhuangxiuActivity.this,
							RenovationDesignActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(ZhuangxiuActivity.this, "hfw019");
					break;
				case 1:
					if (StringUtils.isEmpty(PreferencesUtils.getString(
							ZhuangxiuActivity.this, "userId"))) {
						Intent loginIntent = new Intent(ZhuangxiuActivity.this,
								LoginActivity.class);
						loginIntent.putExtra("isNotFirst", false);
						startActivity(loginIntent);
					} else {
						if (PreferencesUtils.getString(ZhuangxiuActivity.this,
								"customerType").equals("0")) {
							Intent renZhengIntent = new Intent(
									ZhuangxiuActivity.this,
									RenZhengActivity.class);
							startActivity(renZhengIntent);
						} else {
							Intent intent2 = new Intent(ZhuangxiuActivity.this,
									RenovationJinZhanActivity.class);
							MobclickAgent.onEvent(ZhuangxiuActivity.this,
									"hfw020");
							startActivity(intent2);
						}
					}
					break;
				case 2:
					Intent intent1 = new Intent(ZhuangxiuActivity.this,
							RenovationProcessActivity.class);
					MobclickAgent.onEvent(ZhuangxiuActivity.this, "hfw021");
					startActivity(intent1);
					break;
				case 3:
					Intent intent3 = new Intent(ZhuangxiuActivity.this,
							RenovationStandardActivity.class);
					startActivity(intent3);
					MobclickAgent.onEvent(ZhuangxiuActivity.this, "hfw022");
					break;
				case 4:
					if (StringUtils.isEmpty(PreferencesUtils.getString(
							ZhuangxiuActivity.this, "userId"))) {
						Intent loginIntent = new Intent(ZhuangxiuActivity.this,
								LoginActivity.class);
						loginIntent.putExtra("isNotFirst", false);
						startActivity(loginIntent);
					} else {
						if (PreferencesUtils.getString(ZhuangxiuActivity.this,
								"customerType").equals("0")) {
							Intent renZhengIntent = new Intent(
									ZhuangxiuActivity.this,
									RenZhengActivity.class);
							startActivity(renZhengIntent);
						} else {
							Intent intent4 = new Intent(ZhuangxiuActivity.this,
									RenovationBaoXiuTouShuActivity.class);
							startActivity(intent4);
							MobclickAgent.onEvent(ZhuangxiuActivity.this,
									"hfw023");
						}
					}

					break;
				case 5:
					if (StringUtils.isEmpty(PreferencesUtils.getString(
							ZhuangxiuActivity.this, "userId"))) {
						Intent loginIntent = new Intent(ZhuangxiuActivity.this,
								LoginActivity.class);
						loginIntent.putExtra("isNotFirst", false);
						startActivity(loginIntent);
					} else {
						if (PreferencesUtils.getString(ZhuangxiuActivity.this,
								"customerType").equals("0")) {
							Intent renZhengIntent = new Intent(
									ZhuangxiuActivity.this,
									RenZhengActivity.class);
							startActivity(renZhengIntent);
						} else {
							Intent intent5 = new Intent(ZhuangxiuActivity.this,
									RenovationFanLiActivity.class);
							MobclickAgent.onEvent(ZhuangxiuActivity.this,
									"hfw024");
							startActivity(intent5);
						}
					}

					break;
				default:
					break;
				}

				// Runs after whichever startActivity the switch chose, so every tap slides in from
				// the left.
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Called once per successful getCompanys reply; each call replaces the adapter and click
	 * listener with ones built over the new list.
	 */
	private void setGridViewByZhuangXiu(List<Companys> pageDataList) {
		mAdapter = new GridViewZhuangXiuAdapter(ZhuangxiuActivity.this,
				pageDataList);
		renovationGv.setAdapter(mAdapter);

		renovationGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The item comes from the adapter's list, and it can go into the intent as
				// "company" only because putExtra takes Companys as a Serializable or Parcelable.
				Companys c = (Companys) parent.getItemAtPosition(position);
				Intent intent = new Intent(ZhuangxiuActivity.this,RenovationDetailsActivity.class);
				intent.putExtra("company", c);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}

		});

	}

	@Override
	public void initControl() {
		super.initControl();
	}

	@Override
	public void setTranslucentStatus(boolean on) {
		super.setTranslucentStatus(on);

	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		// The whole body is parsed into BaseData; if that yields null, only the progress dialog is
		// stopped.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);

		if (mBaseData != null) {
			// The code arrives as a string; 0 means success, and any other value shows the
			// server's desc as a toast.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				// Only the getCompanys method is handled; a success reply for any other method
				// changes nothing.
				if ("getCompanys".equals(method)) {
					if (mBaseData.data != null) {
						JSONObject jb = JSON.parseObject(mBaseData.data
								.toString());
						List<Companys> pageDataList = new ArrayList<Companys>();
						// The company array sits under interiorInfo inside data, so data is turned
						// back into text and parsed a second time.
						pageDataList = JSON.parseArray(
								jb.getString("interiorInfo"), Companys.class);

						// column count follows the number of companies, at most 3
						if (pageDataList.size() == 1) {
							renovationGv.setNumColumns(1);
						} else if (pageDataList.size() == 2) {
							renovationGv.setNumColumns(2);
						} else {
							renovationGv.setNumColumns(3);
						}

						// An empty array falls through to the else branch, giving three columns
						// and no cells; five companies give three columns over two rows.
						setGridViewByZhuangXiu(pageDataList);
					}
				}
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}

		// Reached on every path, including a null parse, so the loading dialog never stays up
		// after a reply.
		HttpRequests.stopProgressDialog();

	}

	/**
	 * Failures go to BaseActivity unchanged; nothing on this screen reacts to them.
	 */
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}

	/**
	 * Adapter for the menu grid; each cell shows a label over a background and an icon, all taken
	 * from the GoodsTeye entry.
	 */
	public class GridViewTyepAdapter extends BaseAdapter {
		List<GoodsTeye> list;
		Context context;

		public GridViewTyepAdapter(Context _context, List<GoodsTeye> _list) {
			list = _list;
			context = _context;
		}

		@Override
		public int getCount() {
			// Returns 6 whatever the list holds, relying on initView having added exactly six
			// entries, since getView reads list.get(position).
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored. Each cell is forced
			// square at one third of the screen width, e.g. a 1080-pixel-wide screen gives 360 by
			// 360 cells.
			View view = LayoutInflater.from(context).inflate(
					R.layout.renovation_grid_item, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ScreenUtils.getScreenWidth(ZhuangxiuActivity.this) / 3,
					ScreenUtils.getScreenWidth(ZhuangxiuActivity.this) / 3);
			view.setLayoutParams(params);
			TextView name = (TextView) view.findViewById(R.id.text1);
			ImageView img = (ImageView) view.findViewById(R.id.image1);
			ImageView img1 = (ImageView) view.findViewById(R.id.image2);// 图片
			GoodsTeye mGoodsTeye = list.get(position);
			name.setText(mGoodsTeye.gdsCagyName);
			img.setBackgroundResource(mGoodsTeye.bgRId);
			img1.setBackgroundResource(mGoodsTeye.iconRId);
			return view;
		}

	}

	/**
	 * Adapter for the company grid; unlike the menu adapter, its count follows the size of the
	 * parsed list.
	 */
	public class GridViewZhuangXiuAdapter extends BaseAdapter {

		List<Companys> list;
		Context context;

		public GridViewZhuangXiuAdapter(Context _context, List<Companys> _list) {
			list = _list;
			context = _context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates afresh on each call, ignoring convertView, like the menu adapter.
			View view = LayoutInflater.from(context).inflate(
					R.layout.company_grid_item, null);
			TextView recomd_name = (TextView) view.findViewById(R.id.text1);
			ImageView recomd_ima = (ImageView) view.findViewById(R.id.image1);// 图片
			Companys mCompanys = list.get(position);
			recomd_name.setText(mCompanys.interiorName);
			// The image address is the img_list_base_url string resource followed by interiorImg,
			// so interiorImg is expected to be a path relative to that base.
			ImageLoader.getInstance().displayImage(
					getResources().getString(R.string.img_list_base_url)
							+ mCompanys.interiorImg, recomd_ima, options);
			return view;
		}

	}

	/**
	 * Pairs with onResume for page tracking, then reports a duration event whose value is
	 * getDuraion from BaseActivity, cast to int.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onEventValue(this, "shijian7", null,
				(int) getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with the onPause call so that each visit to the page is opened and
		// closed in the analytics agent.
		MobclickAgent.onResume(this);
	}

}
