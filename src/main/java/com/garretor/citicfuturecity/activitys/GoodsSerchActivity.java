/*
 * Searches stores by the typed name and shows the results as a paged list of merchants, each with
 * a nested list of its products; past search terms are kept in preferences and offered as
 * autocomplete suggestions. The search button clears the results, sets offSet back to 1, sends a
 * query and saves the term. Pull-to-refresh resets paging and replaces the list when the reply
 * arrives, and load-more appends the next page. Replies come back through successCallBack or
 * failCallBack, which parse the page metadata, append merchants and stop the loading indicators.
 * offSet, page and isPullToRefresh are shared between the request and reply paths, so each reply
 * is handled according to whichever gesture set them last.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.Merchants;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Network replies reach this screen through the successCallBack and failCallBack overrides
 * inherited from BaseActivity.
 */
public class GoodsSerchActivity extends BaseActivity{
	View contentView;
	View menuView;
	ImageButton btnBack;
	ImageButton btnSearch;
	ImageButton btnDeleteText;
	TextView etSearch;
	private boolean hasNotMore=false;
	private ListView mPullRefreshListView;
	/**
	 * Accumulates merchants across pages; the outer adapter reads this same list directly, so
	 * clearing or appending here and then calling notifyDataSetChanged updates the screen.
	 */
	private List<Merchants> merchantsList;
	private List<Goods> goodsList;
	private ColorStateList redcolor;
	private MyInnerAdapter mMyInnerAdapter;
	private MyOutterAdapter mMyOuterAdapter;
	private Spinner  merchanSpinner;

	CloudLifeApp myApp;
	AutoCompleteTextView autoCompleteTextView = null;
	/**
	 * Paging metadata from the last successful reply; it stays null until the first one arrives,
	 * so hasMoreData is false before then.
	 */
	Page page;
	private RequestParams params;
	private String productSchema;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp=(CloudLifeApp)getApplicationContext();
		productSchema = getIntent().getStringExtra(
				"productSchema");
		setContentView(R.layout.activity_search);
		merchanSpinner=(Spinner)findViewById(R.id.spinner2);
		merchantsList = new ArrayList<Merchants>();
		goodsList=new ArrayList<Goods>();
		int marginTop = LocalDisplay.px2dip(36);
		int marginBottom = LocalDisplay.px2dip(36);
		initView();
		initEvent();
		autoCompleteTextView=(AutoCompleteTextView)findViewById(R.id.etSearch);
		// With a threshold of 1, suggestions are filtered after a single typed character.
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter is rebuilt on every tap so the suggestions include terms saved by
				// the latest search.
				initAutoComplete("history", autoCompleteTextView);
			}
		});
		merchanSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
			@Override
	        public void onItemSelected (AdapterView< ? > parent,
	                                    View view,
	                                    int position,
	                                    long id) {
	            // Assumes the spinner item view is a TextView; the selected entry is drawn in
	            // white.
	            TextView tv= (TextView) view;
	            tv.setTextColor (getResources (). getColor (R.color.white));
	            // Position 1 switches to the search-all screen, and finish() runs first so
	            // pressing back does not return here; position 0 keeps this screen.
	            if(position==1){
	            	finish();
					Intent intent = new Intent(GoodsSerchActivity.this,
							GoodsSerchAllActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
	            }
	        }
	 
	        @Override
	        public void onNothingSelected (AdapterView< ? > parent) {
	 
	        }
	    });
		
		

	}
	/**
	 * Prepends the current text and a comma to the comma-separated history, so the newest term
	 * comes first; e.g. history "tea,cake," and text "milk" gives "milk,tea,cake,", while text
	 * "cake" leaves it unchanged. The lookup uses field and the write uses the key "history"; the
	 * only caller passes "history".
	 */
	private void saveHistory(String field,AutoCompleteTextView autoCompleteTextView) {
		String text = autoCompleteTextView.getText().toString();
		SharedPreferences sp = getSharedPreferences("network_url", 0);
		String longhistory = sp.getString(field, "");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			// commit() writes synchronously, so the next initAutoComplete call sees the new term.
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	/**
	 * Offers at most the three most recent terms; e.g. "milk,tea,cake,soap," splits into four
	 * entries (String.split drops the trailing empty one) and keeps milk, tea and cake.
	 */
	private void initAutoComplete(String field, AutoCompleteTextView auto) {
		SharedPreferences sp = getSharedPreferences("network_url", 0);
		String longhistory = sp.getString("history", "");
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, hisArrays);
		if (hisArrays.length > 3) {
			String[] newArrays = new String[3];
			System.arraycopy(hisArrays, 0, newArrays, 0, 3);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, newArrays);
		}
		auto.setAdapter(adapter);
		// Shows the dropdown as soon as the field gains focus, without any typing; the listener is
		// registered again on each call.
		auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if(hasFocus){
					view.showDropDown();
				}
				
			}
		});

	}


	View footView;
    /**
     * 初始化View
     */
	LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrFrameLayout mPtrFrameLayout;
    /**
     * The zero-height header shifts every ListView position by one, which is why the item click
     * listener subtracts 1.
     */
    private void initView() {
    	footView = getLayoutInflater().inflate(R.layout.goods_listview_footview, null);
    	etSearch = (TextView) findViewById(R.id.etSearch);
    	btnDeleteText = (ImageButton) findViewById(R.id.btnDeleteText);
    	btnSearch = (ImageButton) findViewById(R.id.btnSearch);
    	btnBack = (ImageButton) findViewById(R.id.btnBack);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPullRefreshListView = (ListView) findViewById(R.id.load_more_list_view);

        // The refresh header stays visible for at least 1000 ms even when the reply is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);

    	View headerMarginView = new View(GoodsSerchActivity.this);
    	headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
    	mPullRefreshListView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();

        View emptyTv = LayoutInflater.from(GoodsSerchActivity.this).inflate(R.layout.empty_listview, null);
        mPullRefreshListView.setEmptyView(emptyTv);

        // The adapter is bound to merchantsList itself, not to a copy.
        mMyOuterAdapter = new MyOutterAdapter(merchantsList);
        mPullRefreshListView.setAdapter(mMyOuterAdapter);
    }

    private boolean isPullToRefresh;


    /**
     * One placeholder image is used while loading, on failure and for an empty URI, with memory
     * and disk caching shared by all product rows.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnFail(R.drawable.goods_default)
    .showImageForEmptyUri(R.drawable.goods_default)
    .showImageOnLoading(R.drawable.goods_default)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();

    /**
     * 初始化事件，监听器
     */
    private void initEvent() {
    	btnDeleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				
			}
		});
    	btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Old results are cleared and paging starts at offset 1 before the query, so the
				// reply fills an empty list whatever isPullToRefresh holds. Only this path passes
				// alert as true.
				merchantsList.clear();
				mMyOuterAdapter.notifyDataSetChanged();
				offSet=1;
				queryData(true);
				// The history is read from autoCompleteTextView, which is the same view as
				// etSearch because both are found by R.id.etSearch.
				saveHistory("history", autoCompleteTextView);
			}
		});
    	btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Tells successCallBack to clear the list before adding the reply's page.
                isPullToRefresh = true;
                resetParamsToDefault();
                queryData(false);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // A false flag makes the reply append to the existing results, using the offSet
                // that the last completed load advanced.
                isPullToRefresh = false;
                queryData(false);
            }
        });
        mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
    }

    /**
     * Starts paging over from the first page with 10 items per page.
     */
    private void resetParamsToDefault() {
        pageSize = "10";
        offSet=1;
    }

	/**
	 * Reused by every query and cleared first, so no keys carry over between requests.
	 */
	Map<String,Object> paramsMap=new HashMap<String,Object>();
	private String pageSize = "10";
	private int offSet = 1;
	private String payType="";
	private String sortType="";
	//获取商家数据
	private void queryData(boolean alert) {
		paramsMap.clear();
		String edtIn=etSearch.getText().toString();
		String center=PreferencesUtils.getString(this, "cellsId");
		paramsMap.put("offset", ""+offSet);
		paramsMap.put("storeName", edtIn);
		paramsMap.put("pagesize", pageSize);
		CallServices.getSearchGoods(this, paramsMap, baseHanlder, alert, "加载中...");
	}
	/**
	 * Runs after every success reply, including unparsable ones. The load-more container is told
	 * whether more pages exist, using offSet before it is advanced.
	 */
	private void onRefreshLoadComplete(){
        //刷新完毕
        mPtrFrameLayout.refreshComplete();
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
        if(hasMoreData()){
            // offSet is advanced only after a response, and only while pages remain.
            // The next queryData call then asks for the following page. For example, with offSet 1
            // and totalPage 3, a load completes and offSet becomes 2.
            offSet++;
        }
	}
	private boolean isEmptyData() {
		return merchantsList.size()<0;
	}

	/**
	 * Example: with offSet 2 and totalPage 3 this gives true; with offSet 3 it gives false, so no
	 * further load is offered and offSet stays 3.
	 */
	private boolean hasMoreData() {
		if ((page != null && offSet < page.totalPage)) {
			return true;
		} else {
			return false;
		}
	}
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		public MyOnItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the zero-height header, so positions 1 to size map to merchantsList
			// index position - 1; any other position is ignored.
			if (position >= 1 && position <= merchantsList.size()) {
				Intent intent = new Intent(GoodsSerchActivity.this,
						MerchantDetailsActivity.class);
				intent.putExtra("merchantId", merchantsList.get(position - 1).merchantNo+"");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void showList(int visible, int invisible, int disabled) {
		super.showList(visible, invisible, disabled);

	}

	@Override
	public void successCallBack(String requsetStr, int loadding,
			String responseStr) {
		// Code 0 with data parses the page and list; any other code with data shows the server's
		// desc text; null data parses nothing.
		super.successCallBack(requsetStr, loadding, responseStr);
		BaseData mBaseData = JSON.parseObject(responseStr, BaseData.class);
		if(mBaseData!=null){
			// Integer.parseInt throws NumberFormatException if code is null or not numeric.
			int code=Integer.parseInt(mBaseData.code);
			if(mBaseData.data != null){
				JSONObject jb=JSON.parseObject(mBaseData.data.toString());
				switch(code)
				{
				case 0:

		        	    // Only a pull-to-refresh reply replaces the results; load-more and search
		        	    // replies append to them.
		        	    if(isPullToRefresh){
                            merchantsList.clear();
                        }
						// Replaced on every successful reply, and hasMoreData reads it immediately
						// afterwards.
						page = JSON.parseObject(jb.getString("page"),
								Page.class);
		        	    List<Merchants> pageDataList = new ArrayList<Merchants>();
		        	    // When the list string is empty, nothing is appended and a no-more-data
		        	    // toast is shown instead.
		        	    if(!StringUtils.isEmpty(jb.getString("list"))){
		        	    	pageDataList = JSON.parseArray(jb.getString("list"),Merchants.class);
		        	        merchantsList.addAll(pageDataList);
		        	    }else{
		        	    	ToastUtils.show(this, "无更多数据");
		        	    }
						mMyOuterAdapter.notifyDataSetChanged();

						break;
				default:

						ToastUtils.show(this, mBaseData.desc);
					break;
				}

			}
			// The progress dialog is stopped only when the body parsed into a BaseData.
			HttpRequests.stopProgressDialog();
		}
        // Runs even when the body did not parse, so the indicators always stop and offSet may
        // still advance.
        onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String requsetStr, String responseStr) {
		super.failCallBack(requsetStr, responseStr);
        // A failed request still has to stop the refresh and load-more indicators; the failed page
        // can be asked for again.
        mPtrFrameLayout.refreshComplete();
        // Uses <= instead of hasMoreData's <, and offSet is not advanced; e.g. with offSet 3 and
        // totalPage 3 load-more stays available for the same page.
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), page != null && offSet <= page.totalPage);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);

	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired with the onResume call below.
		MobclickAgent.onPause(GoodsSerchActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(GoodsSerchActivity.this);
	}

    /**
     * getCount, getItem and getView read the activity's merchantsList, which is the list passed to
     * the constructor; updateDatas only replaces the stored field.
     */
    private class MyOutterAdapter extends BaseAdapter{

    	private List<Merchants> mMerchantsList;
		/**
		 * Holds the row positions whose full product list has been expanded; entries are only ever
		 * added.
		 */
		private TreeSet<Integer> mIsAllDataSet = new TreeSet<Integer>();

    	public MyOutterAdapter(List<Merchants> tempMerchantsList) {
			mMerchantsList = tempMerchantsList;
		}

    	public void updateDatas(List<Merchants> tempMerchantsList) {
			mMerchantsList = tempMerchantsList;
		}

    	@Override
		public int getCount() {
    		return merchantsList == null ? 0 : merchantsList.size();
		}

		@Override
		public Object getItem(int position) {
			return merchantsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("adapter", "position"+position);
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OutterViewHolder h = null;
			// A recycled row already carries its view holder as a tag, so the child lookups are
			// skipped.
			if(convertView != null && convertView.getTag() != null) {
				h = (OutterViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.shanghu_item, null);
				h = new OutterViewHolder();

				h.titleTv = (TextView) convertView.findViewById(R.id.hui_title);
				h.rattingBar = (RatingBar) convertView.findViewById(R.id.hui_vote_bar);
				h.commentsTv = (TextView) convertView.findViewById(R.id.hui_total_comment_num);
				h.payTypeTv = (TextView) convertView.findViewById(R.id.hui_pay_type);
				h.innerListView = (ListView) convertView.findViewById(R.id.list_item);
				h.footView = convertView.findViewById(R.id.hui_footview_ll);
				h.merchant_with_goods_devider = convertView.findViewById(R.id.merchant_with_goods_devider);
				convertView.setTag(h);
			}
			final Merchants mMerchants = merchantsList.get(position);
			h.titleTv.setText(mMerchants.storeName);
			// A null rating shows 0 stars; a non-numeric value makes Float.parseFloat throw.
			h.rattingBar.setRating(mMerchants.merCommentAug == null ? 0 : Float.parseFloat(mMerchants.merCommentAug));
			h.commentsTv.setText(mMerchants.sums + "评价");
			// payType is matched by substring, e.g. "0,1" shows the combined in-store/home label,
			// "0" alone shows in-store and "1" alone shows home.
			if(mMerchants.payType.contains("0") && mMerchants.payType.contains("1")) {
				h.payTypeTv.setText("到店/上门");
			} else if(mMerchants.payType.contains("0")) {
				h.payTypeTv.setText("到店");
			} else if(mMerchants.payType.contains("1")){
				h.payTypeTv.setText("上门");
			}
			// proList must be non-null, since its size is read unconditionally on the following
			// lines.
			if(mMerchants != null && mMerchants.proList.size() > 0) {
				h.merchant_with_goods_devider.setVisibility(View.VISIBLE);
			} else {
				h.merchant_with_goods_devider.setVisibility(View.GONE);
			}
			TextView moreInfoView = (TextView) h.footView.findViewById(R.id.more_goodsinfo);
			// Two products show while a row is collapsed, so e.g. five products give the label for
			// 3 more.
			moreInfoView.setText("更多"+ (mMerchants.proList.size() - 2) +"件商品");
			// An expanded row gets every product; otherwise a row with more than two shows only
			// the first two, through a subList view backed by proList.
			if(mIsAllDataSet.contains(position)) {
				mMyInnerAdapter = new MyInnerAdapter(mMerchants.proList);
			} else if(mMerchants != null && mMerchants.proList.size() > 2) {
				mMyInnerAdapter = new MyInnerAdapter(mMerchants.proList.subList(0, 2));
			} else {
				mMyInnerAdapter = new MyInnerAdapter(mMerchants.proList);
			}
			h.innerListView.setAdapter(mMyInnerAdapter);
			// The footer shows only while products are hidden, that is, more than two exist and
			// the inner adapter holds fewer than all of them.
			if(mMerchants != null && mMerchants.proList.size() > 2 && mMyInnerAdapter.getCount() != mMerchants.proList.size()) {
				h.footView.setVisibility(View.VISIBLE);
			} else {
				h.footView.setVisibility(View.GONE);
			}
			// Marking the position as expanded and refreshing the outer adapter rebinds this row
			// with the full product list and hides the footer.
			h.footView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hasNotMore = true;
					mMyInnerAdapter.updateDatas(mMerchants.proList);
					mIsAllDataSet.add(position);
					mMyOuterAdapter.notifyDataSetChanged();
				}
			});
			// The inner list has no header, and its items are a prefix of proList, so index maps
			// straight into proList.
			h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					Intent intent = new Intent(GoodsSerchActivity.this,
							GoodsDetailsActivity.class);
					intent.putExtra("goodsId", mMerchants.proList.get(index).productNo);
					intent.putExtra("goodsName", mMerchants.proList.get(index).productName);
					startActivity(intent);
				}
			});
			return convertView;
		}

    }

    /**
     * Caches the child views of a merchant row so recycled rows skip findViewById.
     */
    private static class OutterViewHolder{
    	ListView innerListView;
    	TextView titleTv;
    	RatingBar rattingBar;
    	TextView commentsTv;
    	TextView payTypeTv;
    	View footView;
    	View merchant_with_goods_devider;
    }

    private class MyInnerAdapter extends BaseAdapter{

    	private List<Goods> mGoodsList;

		public MyInnerAdapter(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

    	public void updateDatas(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

    	@Override
		public int getCount() {
    		return mGoodsList == null ? 0 : mGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("adapter", "position"+position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InnerViewHolder h = null;
			if(convertView != null && convertView.getTag() != null) {
				h = (InnerViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.goods_item, null);
				h = new InnerViewHolder();
				h.goodsImg = (ImageView) convertView.findViewById(R.id.hui_goods_img);
				h.titleTv = (TextView) convertView.findViewById(R.id.hui_goods_title);
				h.vipPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_vip_price);
				h.realPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_real_price);
				h.totalSaleNumTv = (TextView) convertView.findViewById(R.id.hui_total_sale_num);
				h.goods_devider = convertView.findViewById(R.id.goods_item_divider);
				convertView.setTag(h);
			}
			Goods mGoods = mGoodsList.get(position);
			// Dividers are hidden for every product row.
			h.goods_devider.setVisibility(View.GONE);
			if(mGoodsList.size() > 0) {
				// The image URL is the base URL string resource followed by productImg.
				ImageLoader.getInstance()
                .displayImage(getResources().getString(R.string.img_list_base_url)
                		+ mGoods.productImg,h.goodsImg, options);
			}
			h.titleTv.setText(mGoods.productName);
			// Both prices are converted with Double.valueOf and formatted by Util.convert before
			// the currency suffix is added.
			h.vipPriceTv.setText(Util.convert(Double.valueOf(mGoods.salePrice)) + "元");
			h.realPriceTv.setText(Util.convert(Double.valueOf(mGoods.marketPrice)) + "元");
			h.totalSaleNumTv.setText("已售" + mGoods.salesVolume);
			return convertView;
		}

    }

    private static class InnerViewHolder{
    	ImageView goodsImg;
    	TextView titleTv;
    	TextView vipPriceTv;
    	TextView realPriceTv;
    	TextView totalSaleNumTv;
    	View goods_devider;
    }
}
