/*
 * Shows the decoration progress for the stored user, either as a web page or as a paged list,
 * depending on what the server returns. About half a second after onCreate, getJinZhan sends
 * offset, pagesize and userId through CallServices, and the reply arrives in successCallBack. When
 * isLinked is "1", the web view loads the returned webAddr and the list frame is hidden. When it
 * is "0", the items are appended to the list, or replace the old ones after a pull or a detail
 * result. The pull handler, the load-more handler and the result callback all share the paging
 * state (offSet, currage, page), and each trigger sets isPullToRefresh before it asks for data.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.AdapterHolder;
import com.garretor.citicfuturecity.adapters.KJAdapter;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.DecorationProgress;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.DG_ListView;
import com.garretor.citicfuturecity.views.ProgressWebView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 装修进展
 */
public class RenovationJinZhanActivity extends BaseActivity {
	private Context mContext;
	private ProgressWebView webView;
	/**
	 * Number of records asked for per request, sent as "pagesize".
	 */
	private int pageSize = 10;
	/**
	 * One-based record offset sent as "offset"; onRefreshLoadComplete moves it forward after a
	 * successful load.
	 */
	private int offSet = 1;
	/**
	 * Shows the same placeholder while loading, on failure and for an empty URI, and caches
	 * thumbnails in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.goods_default)
	.showImageForEmptyUri(R.drawable.goods_default)
	.showImageOnLoading(R.drawable.goods_default)
	.cacheInMemory(true).cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY).build();
	private boolean isPullToRefresh;
	private List<DecorationProgress> decorationProgressList;//装修进展
	private DecorationAdapter decorationAdapter;
	/** pull to refresh and load more */
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private DG_ListView listView;
	/**
	 * Prefix joined to each picture path in the adapter.
	 */
	private String imageUrl;
	Page page;
	/**
	 * Reused for every request and cleared first, so no stale key carries over.
	 */
	Map<String, Object> paramsMap= new HashMap<String, Object>();
	/**
	 * Number of the page after the one just fetched, used to compute offSet; it starts at 2
	 * because page one uses offSet 1.
	 */
	int currage = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mContext = this;
	setContentView(R.layout.activity_renovation_jinzhan);
	 imageUrl=getResources().getString(R.string.img_list_base_url);
	initTitleView();
	    webView = (ProgressWebView) findViewById(R.id.webView);
	    mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
	    loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
	    listView = (DG_ListView) findViewById(R.id.load_more_list_view);
	    decorationProgressList=new ArrayList<DecorationProgress>();
	    decorationAdapter = new DecorationAdapter(listView,decorationProgressList, R.layout.listview_decoration_progress_item);
	    listView.setAdapter(decorationAdapter);
	    event();
	    initEmptyListView();
	 initWebViewSetting();
	 // The first load waits 500 ms and shows the loading dialog (isAlert true).
	 new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getJinZhan(true);
			}
		}, 500);
	}
	/**
	 * The text view is added to the list's parent because setEmptyView only switches visibility
	 * and does not place the view in the layout.
	 */
	private void initEmptyListView() {
		TextView  textView = new TextView(mContext);
		textView.setText("暂无装修进展");
		AbsListView.LayoutParams  params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		listView.setEmptyView(textView);
		((ViewGroup)listView.getParent()).addView(textView);
	}
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// On failure the header and footer are closed so they do not stay busy; offSet is left
		// unchanged, so the next try asks for the same page.
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("装修进展");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Sends the time spent on this screen as the event value when it is left.
		MobclickAgent.onEventValue(this, "shijian18", null,(int)getDuraion());
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * isAlert decides whether the "加载中..." dialog is shown: the first load and the reload after a
	 * detail screen pass true, while pull and load-more pass false. userId is read from
	 * preferences on each call.
	 */
	private void getJinZhan(boolean isAlert) {
		paramsMap.clear();
		paramsMap.put("offset", "" + offSet);
		paramsMap.put("pagesize", "" + pageSize);
		paramsMap.put("userId", "" + PreferencesUtils.getString(this, "userId"));
		try {
			CallServices.getProgressList(this, paramsMap, baseHanlder, isAlert, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	 private void initWebViewSetting() {
		 webView.getSettings().setJavaScriptEnabled(true);
		 // Returning true after loadUrl keeps every link tapped in the page inside this web view.
		 webView.setWebViewClient(new WebViewClient() {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 view.loadUrl(url);
		 return true;
		 }
		 });
		 }
	 @Override
		public void successCallBack(String method, int status, String data) {
			super.successCallBack(method, status, data);
			System.out.println("data ----------------> " + data);
			boolean loaded = false;
			// The reply is parsed into BaseData, and its data field is parsed again as a JSON
			// object.
			BaseData mBaseData = JSON.parseObject(data, BaseData.class);
			if (mBaseData != null) {
				int code = Integer.parseInt(mBaseData.code);
				JSONObject jb = null;
				// When data is missing, neither branch nor the toast runs and loaded stays false.
				if (mBaseData.data != null){
				jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
				case 0:
					String isLinked=jb.getString("isLinked");
					/** 判断是否关联施工方 */ 
					if("1".equals(isLinked)){
						webView.setVisibility(View.VISIBLE);
						mPtrFrameLayout.setVisibility(View.GONE);
						webView.loadUrl(jb.getString("webAddr"));
					}else if("0".equals(isLinked)){
						webView.setVisibility(View.GONE);
						mPtrFrameLayout.setVisibility(View.VISIBLE);
						// page holds totalRecord, which hasMoreData and onLoadMore compare
						// against.
						page = JSON.parseObject(jb.getString("page"), Page.class);
						/** 判断是否需要清除数据 */ 
						if(isPullToRefresh){
							decorationProgressList.clear();
						}
						/** 判断分页数据 */ 
						List<DecorationProgress> pageDataList=JSON.parseArray(jb.getString("list"), DecorationProgress.class);;
						if(pageDataList != null && pageDataList.size() != 0){
						    decorationProgressList.addAll(pageDataList);
						}
						decorationAdapter.notifyDataSetChanged();
					}
					// Code 0 counts as loaded even when isLinked is neither "1" nor "0".
					loaded = true;
					break;
				default:
					// Any nonzero code shows the server's desc text.
					ToastUtils.show(this, mBaseData.desc);
					}
				}
			}
			// The dialog is closed in every case; paging state advances only when the code is zero.
			HttpRequests.stopProgressDialog();
			if (loaded) {
				onRefreshLoadComplete();
			} else {
				mPtrFrameLayout.refreshComplete();
				loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
			}
		}
	 private void event() {
		 // The title back button goes back through web history before closing the screen.
		 leftBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			 if (webView.canGoBack()){
			 webView.goBack();
			 }else{
			 finish();
			 }
			 }
			 });
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is checked against the list bounds before the item is read.
				if(position >= 0 && position < decorationProgressList.size()){
					DecorationProgress decorationProgress=decorationProgressList.get(position);
					if(decorationProgress != null){
						Intent intent = new Intent();
						intent.putExtra("decoration", decorationProgress);
						intent.setClass(RenovationJinZhanActivity.this, DecorationProgressDetailActivity.class);
						// Request code 100 is matched in onActivityResult to reload the list.
						startActivityForResult(intent, 100);
					}
				}
				
			}
		});
		 mPtrFrameLayout.setPtrHandler(new PtrHandler() {			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,listView, header);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				resetParamsToDefault();
				getJinZhan(false);
			}
		});	
		
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Ends the footer without a request once the list holds totalRecord items; for
				// example, 20 records with 20 items shown.
				if (page != null && page.totalRecord == decorationProgressList.size()) {
					loadMoreListViewContainer.loadMoreFinish(false, false);
					return;
				}
				isPullToRefresh = false;
				getJinZhan(false);
			}
		});
	 }
	 
	 
	 /**
	  * Restores page-one state: offSet 1 and currage 2.
	  */
	 private void resetParamsToDefault() {
			pageSize = 10;
			offSet = 1;
			currage=2;
		}
	 
	 /**
	  * Runs after a successful load so the pull header and the load-more footer never stay
	  * stuck in their busy state.
	  */
	 private void onRefreshLoadComplete() {
			mPtrFrameLayout.refreshComplete();
			loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
			if(hasMoreData()){
					// With pageSize 10, the first success has currage 2, giving offSet 11 and then
					// currage 3; the next success gives offSet 21. When hasMoreData is false,
					// offSet stays the same.
					offSet = ((currage-1)*pageSize)+1;
			} 
			// The page counter advances after every successful load, so
			// currage always points at the page after the one just fetched.
			currage++;
		}
	 private boolean isEmptyData() {
			return decorationProgressList.size()<0;
		}

		private boolean hasMoreData() {
			// Checked before offSet moves forward, so it compares the offset just requested; for
			// example, offSet 11 with totalRecord 15 gives true.
			return page != null && offSet<page.totalRecord;
		}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		 // The back key steps back through web history first and uses the default handling only
		 // when there is none.
		 if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			 webView.goBack();
			 handled=true;
		 } else
			 handled=  super.onKeyDown(keyCode, event);
		 return handled;
	 }
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		 // Reloads page one in place of the items shown.
		 if (100 == requestCode && RESULT_OK == resultCode) {
			 isPullToRefresh = true;
			 resetParamsToDefault();
			 getJinZhan(true);
		 }
	 }

	 /** 装修进展  数据 */
		 private class DecorationAdapter extends KJAdapter<DecorationProgress> {
			private int width;
			private static final int IMAGE_NUM = 3;

			public DecorationAdapter(AbsListView view,Collection<DecorationProgress> mDatas, int itemLayoutId) {
				super(view, mDatas, itemLayoutId);
			}

			@Override
			public void convert(AdapterHolder helper, final DecorationProgress item,boolean isScrolling) {
			  helper.setText(R.id.textProject, ""+item.projectName);
			  helper.setText(R.id.textDate, ""+item.createTime);
			  helper.setText(R.id.textProjectManager, "项目经理："+item.projectManager);
			  helper.setText(R.id.textPhone, "联系电话："+item.managerMobile);
			  int size=0;
			  LinearLayout linearLayout=(LinearLayout) helper.getView(R.id.linearImages);
			  if(item.decorationProgressPicList!=null) size = item.decorationProgressPicList.size();
			  // Old thumbnails are removed before rebuilding because list rows are recycled.
			  linearLayout.removeAllViews();
			  helper.setText(R.id.textContent, "");
			  if(size>0){
				  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				  // The screen width minus 150 px is split into IMAGE_NUM square cells; for
				  // example, 1080 becomes 930 and then 310 px per thumbnail.
				  width = wm.getDefaultDisplay().getWidth() - 150;
				  width=width/IMAGE_NUM;
				  // Only the first picture entry is used; its progressPicUrl holds comma-separated
				  // paths, and only the first three are shown.
				  DecorationProgress.PImage pImageUrl=item.decorationProgressPicList.get(0);
					if (!TextUtils.isEmpty(pImageUrl.progressPicUrl)) {
					  String [] images=(pImageUrl.progressPicUrl).split(",");
					  int total=images.length;
					  if(total > IMAGE_NUM){
						  total = IMAGE_NUM;
					  }
					  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
					  params.setMargins(6, 6, 6, 6);
					  for(int i=0;i<total;i++){
						  ImageView imageView = new ImageView(RenovationJinZhanActivity.this);
					      linearLayout.addView(imageView, params);
					      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					      ImageLoader.getInstance().displayImage(imageUrl+images[i],imageView, options);
					  }
					  
					}
					// The description comes from the same first entry. Rows with no pictures keep
					// the empty text set above.
					helper.setText(R.id.textContent,""+pImageUrl.picDesc);
			     }
			  ImageView imageView=(ImageView) helper.getView(R.id.imageCall);
			  imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		   // Dials the manager's number directly with ACTION_CALL, which needs the
		    		   // CALL_PHONE permission.
		    		   Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + item.managerMobile));
		    		   mContext.startActivity(intent);
				}
			});
			}
		}	
}
