/*
 * Shows a paged list of renovation designs with pull-to-refresh and load-more, and opens a detail
 * screen for a tapped row. getDisignList sends the current pagesize and offset through
 * CallServices, and the reply arrives in successCallBack or failCallBack. Those callbacks merge
 * rows into datalist, which the adapter shares by reference. onRefreshLoadComplete then advances
 * offSet and currage so the next load-more asks for the following page, while a pull-to-refresh
 * first rewinds them through resetParamsToDefault. isPullToRefresh, set by whichever gesture
 * started the request, decides whether a reply replaces the list or extends it.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Designs;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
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

public class RenovationDesignActivity extends BaseActivity {

	private MyInnerAdapter adapter;
	private List<Designs> datalist;	
	ListView designsListView;
	LoadMoreListViewContainer loadMoreListViewContainer;
    CloudLifeApp myApp;
    String type;
    Page page ;
    private EditText etSearch;
    private String pageSize = "10" ;
    /**
     * 1-based record index sent as "offset": 1, 11, 21, ... for pages one, two, three, since ten
     * records come per page.
     */
    private int offSet = 1;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.cell_select_pic_bg)
			.showImageForEmptyUri(R.drawable.cell_select_pic_bg)
			.showImageOnLoading(R.drawable.cell_select_pic_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
    Map<String,Object> paramsMap = new HashMap<String, Object>();
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * True makes the next successful reply clear datalist before adding rows; false makes it
     * append.
     */
    private boolean isPullToRefresh = false;
    /**
     * One holder field shared by getView; it is reassigned for every row bound.
     */
    InnerViewHolder h = null;
    /**
     * Page number that the next advance of offSet points at; it starts at 2 because the first
     * reply moves offSet to page two.
     */
    int currage = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renovation_design);
        designsListView = (ListView)findViewById(R.id.load_more_list_view);
        myApp = (CloudLifeApp)getApplicationContext();
        datalist = new ArrayList<Designs>();
        // Only this first load passes alert=true; refresh and load-more requests pass false.
        getDisignList(true);
        initTitleView();
        initView();
        event();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        // This zero-height header takes list position 0, so every data row sits one position after
        // its index in datalist.
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 0));
        designsListView.addHeaderView(headerMarginView);
    	mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
    	// Keeps the refresh header shown for at least 1000 ms even when the reply comes sooner.
    	mPtrFrameLayout.setLoadingMinTime(1000);
    	loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        adapter = new MyInnerAdapter(datalist);
        designsListView.setAdapter(adapter);
    }
    
    /**
     * 事件监听
     */
    private void event(){
    	 designsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            	 // Position 0 is the header and positions past datalist.size() are the footer,
	            	 // so only data rows open details; position - 1 maps back to datalist.
	            	 if (position>0 && position<=datalist.size()) {
		                Intent intent = new Intent(
		            			RenovationDesignActivity.this,
		            			DesignDetailsActivity.class);
		                intent.putExtra("decorationId", datalist.get(position -1).decorationId);
		                startActivity(intent);
	            	}

	            }
         }); 
    	leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			RenovationDesignActivity.this.finish();
			}
		});
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, designsListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isPullToRefresh = true;
                // Rewinds paging before the request, so the refresh fetches offset 1 again.
                resetParamsToDefault(); 
                getDisignList(false);
            }
        });
       
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

       			@Override
       			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
      	           isPullToRefresh = false;
                   getDisignList(false);
       			}
       		});   
      
    }
  
   	   
    /**
     * 还原到默认参数，只针对下拉刷新
     */
    private void resetParamsToDefault(){
    		pageSize = "10" ;
            offSet = 1;
            currage = 2;
    }
    /**
     * 获取装修设计列表
     * */
    public void getDisignList(boolean alert){
    	// Cleared so the request carries only the two paging keys.
    	paramsMap.clear();
    	paramsMap.put("pagesize",pageSize);
    	paramsMap.put("offset",offSet+"");
    	CallServices.getDisignList(this,paramsMap, baseHanlder, alert, "加载中...");
    }
   
	@Override
	 public void initTitleView(){
	    super.initTitleView();
		rightBtn.setVisibility(View.GONE);
		rightBtnOne.setVisibility(View.GONE);
		etSearch = (EditText)findViewById(R.id.etSearch);
		etSearch.setVisibility(View.GONE);
		titleTxt.setText("装修设计");
	 }
	  
    @Override
    public void successCallBack(String method,int status, String data) {
        super.successCallBack(method, status, data);
    	BaseData mBaseData = JSON.parseObject(data, BaseData.class);
    	if (mBaseData != null) {
    		// Integer.parseInt throws NumberFormatException if the code is not numeric.
    		int code = Integer.parseInt(mBaseData.code);
    		if (mBaseData.data != null) {
    			JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                List<Designs> pageDataList;
        	// Only code 0 changes the list; other codes still fall through to close the dialog and
        	// advance paging below.
        	switch (code) {
        	case 0:
                    pageDataList = new ArrayList<Designs>();
                    page = JSON.parseObject(jb.getString("page"),Page.class);
                    pageDataList = JSON.parseArray(jb.getString("list"), Designs.class);
                    if (isPullToRefresh){
                        datalist.clear();
                    }
                    datalist.addAll(pageDataList);
                    adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
    		}
    		}
    	// Runs after every reply that gets this far, including non-zero codes and null data.
    	HttpRequests.stopProgressDialog();
        onRefreshLoadComplete();
    }
    private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
        // Runs after a response arrives, so the pull-to-refresh header and the load-more
        // footer are released; the offset and page counter then advance.
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
        // Example with totalRecord 25: after the first reply 1 < 25 gives offSet 11 and currage 3;
        // then 21 and currage 4; then 31 and currage 5; after that 31 >= 25 leaves offSet
        // unchanged.
        if (hasMoreData()){
            offSet = (currage - 1) * 10 + 1 ;
        }
        // currage grows even when offSet stays put.
        currage++;
	}

    private boolean isEmptyData(){
        return datalist.size() < 0;
    }

    private boolean hasMoreData(){
        // Tests the offset just requested, before it is advanced; with no page parsed yet it
        // reports no more data.
        if(null == page ||  offSet >= page.totalRecord){
            return false;
        }
        return true;
    }

    @Override
    public void failCallBack(String method,String error) {
         super.failCallBack(method, error);
         // offSet and currage are left untouched, so a repeated load-more asks for the same offset
         // again.
         if (isPullToRefresh) {
             datalist.clear();
             adapter.notifyDataSetChanged();
         }
         mPtrFrameLayout.refreshComplete();
         loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
    }
    /**
	 * 友盟
	 */
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Sends getDuraion() as an int value under the event id "shijian17".
		MobclickAgent.onEventValue(this, "shijian17", null, (int) getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
        //友盟统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();	
	}
	
	private class MyInnerAdapter extends BaseAdapter {
		private List<Designs> mDesignsList  = null;
		
        public MyInnerAdapter(List<Designs> tempDesignsList) {
        	// Holds the same list object as datalist, so addAll followed by notifyDataSetChanged
        	// is enough to show new rows.
        	mDesignsList = tempDesignsList;
        }
        
        public void updateDatas(List<Designs> tempDesignsList){
        	// Swapping in another list breaks the link to datalist, and the caller has to call
        	// notifyDataSetChanged itself.
        	mDesignsList = tempDesignsList;
        }

		@Override
		public int getCount() {
			return mDesignsList == null ? 0 : mDesignsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDesignsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
	            Log.d("matt", "position" + position);
	            return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row carries its holder in its tag, so the child views are not looked up
			// again.
			if (convertView != null && convertView.getTag() != null) {
				h = (InnerViewHolder) convertView.getTag();
        	} else {
        		convertView = getLayoutInflater().inflate(R.layout.renovation_design_item_listview, null);
        		h = new InnerViewHolder();
        		h.titleTv = (TextView) convertView.findViewById(R.id.designDescTxt);
        		h.nameTv = (TextView) convertView.findViewById(R.id.designTitleTxt);
        		h.cNameTv = (TextView) convertView.findViewById(R.id.designNameTxt);
                h.ratingBar = (RatingBar)convertView.findViewById(R.id.stardardRatingbar);
                h.designImg = (ImageView)convertView.findViewById(R.id.designImg);
        		convertView.setTag(h);
        	}
			Designs mDesigns = mDesignsList.get(position);
			h.titleTv.setText(mDesigns.introduction);
			h.nameTv.setText(mDesigns.decorationName);
			h.cNameTv.setText(mDesigns.storeName);
            // Float.parseFloat throws NullPointerException for a null totalLevel and
            // NumberFormatException for non-numeric text.
            h.ratingBar.setRating(Float.parseFloat(mDesigns.totalLevel));
            // URL is the img_list_base_url string resource plus picUrl plus a fixed w=984&h=540
            // query; options show the placeholder while loading, on failure and for an empty URI,
            // and cache in memory and on disk.
            ImageLoader.getInstance().displayImage(
                    getResources().getString(R.string.img_list_base_url)
							+ mDesigns.picUrl+"?w=984&h=540", h.designImg, options);
        	return convertView;
		}		
	}
	
	/**
	 * Caches one row's child views; it is stored in the row's tag.
	 */
	private static class InnerViewHolder {
		TextView titleTv;
        TextView nameTv;
        TextView cNameTv;
        RatingBar ratingBar;
        ImageView designImg;
	}
}
