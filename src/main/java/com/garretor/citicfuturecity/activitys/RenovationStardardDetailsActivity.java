/*
 * Shows a renovation standard's detail page in a WebView above a paged list of user comments, and
 * lets a logged-in user post a rating and text comment. onCreate reads the RenovationStardard
 * extra, loads the detail URL for its standarId, wires views and listeners, then requests the
 * first comment page. List requests and comment posts share paramsMap and both answer through
 * successCallBack, which fills commentDataList, updates the score summary and, after a successful
 * post, resets paging and reloads. The isPullToRefresh flag, set before each list request, decides
 * whether the response replaces or extends the list.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Comment;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RenovationStardard;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.L;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.LoadMoreScrollView;
import com.garretor.citicfuturecity.views.MyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own touch and scroll listener; touches on the list, the WebView or the scroll view
 * all reinstall the pull-to-refresh handler checked against MyScroll.
 */
public class RenovationStardardDetailsActivity extends BaseActivity implements View.OnTouchListener, MyScrollView.OnScrollListener {

    MyScrollView MyScroll;
    List<Comment> commentDataList;
    GridViewPINAdapter adapter;
    ListView mPullRefreshListView;
    LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrFrameLayout mPtrFrameLayout;
    Button commentBtn, loadMoreBtn, addCommentBtn;
    LinearLayout commentLayout, webViewLayOut;
    TextView myscore, myuser, editTextNum;
    RatingBar retBar, commentBar;
    EditText pingjiaContent;
    private CloudLifeApp myApp;
    private RenovationStardard mRenovationStardard;

    /**
     * 1-based record position sent as "offset", not a page number: with 8 comments loaded, the
     * next bottom-scroll request sends offset 9.
     */
    private int offSet = 1;
    /**
     * Number of comments asked for per request; resetParamsToDefault puts it back to 8.
     */
    private int pageSize = 8;
    /**
     * When true, the next list response clears commentDataList before adding its items; it is set
     * true for the first load, pull refresh and after posting, and false for bottom-scroll loads.
     */
    private boolean isPullToRefresh = false;
    /**
     * Tracks whether the comment form is open; each commentBtn click flips it and a successful
     * post flips it back.
     */
    private boolean isClicked = false;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default).showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default).cacheInMemory(true) // 加载图片时会在内存中加载缓存
            .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
            .imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Paging info from the latest list response; null until the first one arrives, and its
     * totalRecord is compared with the list size to decide whether more can be loaded.
     */
    Page page;
    /**
     * Filled from the response's "objectT" object: average score, total comment count, and "1"
     * when the current user has already commented.
     */
    String merCommentAug, pageTotalRecord, commented;
    private WebView webView1;
    int currage = 2;
    /**
     * Reused by every request and cleared before each fill, so keys from a comment post never mix
     * into a list request or the reverse.
     */
    private Map<String, Object> paramsMap = new HashMap<String, Object>();
    /**
     * Read at creation and again at each post; list requests send whichever value was read last.
     */
    String userId;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renovation_stardard_details);
        // The intent must carry this Parcelable under "renovationStardard"; its standarId is used
        // for the page URL and every request.
        mRenovationStardard = (RenovationStardard) this.getIntent().getParcelableExtra("renovationStardard");
        userId=PreferencesUtils.getString(this,"userId");
        // 初始化actionBar
        initTitleView();
        webView1 = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView1.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // The page address is the service base URL plus a path from string resources, with the
        // standard id appended as the standardId query parameter.
        String url = CallServices.baseUrl
                + getResources().getString(
                R.string.renovation_stardard_details);
        webView1.setWebViewClient(new webViewClient());
        loadUrl(url + "?standardId=" + mRenovationStardard.standarId);
        // 初始化View
        initView();
        // 初始化事件
        initEvent();
        // Set before the first load so the first response replaces the list rather than appending
        // to it.
        isPullToRefresh = true;

        // true asks CallServices to show the "加载中..." progress dialog during this first load.
        getPingjiaList(true);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        webViewLayOut = (LinearLayout) findViewById(R.id.webViewLayOut);
        MyScroll = (MyScrollView) findViewById(R.id.MyScroll);

        editTextNum = (TextView) findViewById(R.id.tv_num);
        myscore = (TextView) findViewById(R.id.myscore);
        retBar = (RatingBar) findViewById(R.id.goods_comment_ratingbar);
        commentBar = (RatingBar) findViewById(R.id.ret_score);
        myuser = (TextView) findViewById(R.id.myuser);
        pingjiaContent = (EditText) findViewById(R.id.pingjia_content);

        mPullRefreshListView = (ListView) findViewById(R.id.pingjia_listview);
        commentBtn = (Button) findViewById(R.id.commentBtn);
        addCommentBtn = (Button) findViewById(R.id.addCommentBtn);

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the pull-to-refresh header visible for at least 1000 ms even when the response
        // arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);

        // 给ListView加一段高度为0的空白header
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mPullRefreshListView.addHeaderView(headerMarginView);

        // 评价内容
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentDataList = new ArrayList<Comment>();
        // 评价适配器
        adapter = new GridViewPINAdapter(this, commentDataList);
        loadMoreBtn = (Button) findViewById(R.id.load_more_btn);
        mPullRefreshListView.setAdapter(adapter);
        // The list starts visible and the comment form hidden; commentBtn swaps these two.
        mPullRefreshListView.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing while webView1 is still null, that is before onCreate has looked it up.
     */
    public void loadUrl(String url) {
        if (webView1 != null) {
            webView1.loadUrl(url);
        }
    }

    /**
     * Keeps navigation inside this WebView: every link is loaded into the same view and true tells
     * the WebView the load was handled here.
     */
    private class webViewClient extends WebViewClient {

        /**
         * Only the most recently retried URL is remembered, so two URLs failing in turn each
         * trigger a reload again; String.valueOf turns a null failingUrl into "null" so the
         * comparison cannot throw.
         */
        private String retriedUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error reloads the page once for each failing URL; a repeated error for the
            // same URL is not reloaded again.
            if (!String.valueOf(failingUrl).equals(retriedUrl)) {
                retriedUrl = String.valueOf(failingUrl);
                view.reload(); // 出错时重新加载
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }

    /**
     * When progress reaches 100, initializes LocalDisplay and logs the WebView's height, content
     * height and measured height; it changes no layout.
     */
    private class webChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                LocalDisplay.init(RenovationStardardDetailsActivity.this);
                int webViewH = webView1.getMeasuredHeight();
                int h = webView1.getHeight();
                int hh = webView1.getContentHeight();
                int i = LocalDisplay.SCREEN_HEIGHT_PIXELS;
                L.d(h + "Chrome webView1 getHeight");
                L.d(hh + "Chrome webView1 getContentHeight");
                L.d(webViewH + "Chrome webView1 getMeasuredHeight");
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof WebView) {

            setRefreshView(MyScroll);
            L.d("WebView");
        } else if (v instanceof ListView) {

            setRefreshView(MyScroll);
            L.d("ListView");
        } else {
            setRefreshView(MyScroll);
            L.d("MyScroll");
        }
        return false;
    }

    @Override
    public void onScroll(int scrollY) {

    }

    private void setRefreshView(final View view) {
        // Replaces the frame's handler each call; a pull starts only when PtrDefaultHandler
        // reports the given view, or MyScroll if null, can be pulled down.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return view != null ? PtrDefaultHandler.checkContentCanBePulledDown(frame, view, header) : PtrDefaultHandler.checkContentCanBePulledDown(frame, MyScroll, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull refresh goes back to the first record, reloads without the progress
                // dialog, and the response replaces the list.
                isPullToRefresh = true;
                resetParamsToDefault();
                getPingjiaList(false);
            }
        });
    }

    private void initEvent() {
        mPullRefreshListView.setOnTouchListener(this);
        webView1.setOnTouchListener(this);
        MyScroll.setOnTouchListener(this);
        MyScroll.setOnScrollListener(this);

        MyScroll.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {
            @Override
            public void onScrollBottomListener() {
                // 判断是否已经加载了全部评价

                if (page == null || commentDataList.size() != page.totalRecord) {
                    // Starts the bottom loading indicator; onRefreshLoadComplete ends it after the
                    // response or failure.
                    MyScroll.loadStart();
                    isPullToRefresh = false;
                    offSet = commentDataList.size() + 1;
                    getPingjiaList(false);
                }
            }
        });

        pingjiaContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 500, e.g. "12/500" after twelve characters.
                editTextNum.setText((s.length() + "/500"));
            }
        });
        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the form hides the list and the load-more button; closing it restores
                // them and the "评价" label.
                isClicked = !isClicked;
                if (isClicked) {
                    commentBtn.setText("取消");
                    mPullRefreshListView.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    loadMoreBtn.setVisibility(View.GONE);
                    // Posting the scroll defers it until the visibility changes above have been
                    // handled, so it reaches the form's new bottom.
                    new Handler().post(new Runnable() {
                        public void run() {
                            MyScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);
                    commentBtn.setText("评价");
                }
            }
        });
        addCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked from stored preferences at click time; with no userId the user
                // is sent to LoginActivity with isNotFirst false and nothing is posted.
                if(StringUtils.isEmpty(PreferencesUtils.getString(RenovationStardardDetailsActivity.this,"userId"))){
                    Intent intent=new Intent(RenovationStardardDetailsActivity.this,LoginActivity.class);
                    intent.putExtra("isNotFirst",false);
                    startActivity(intent);
                }else{
                    insertComment();
                }
            }
        });
        setRefreshView(MyScroll);
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("装修标准详情");
        leftBtn.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_back));

        rightBtn.setVisibility(View.INVISIBLE);
        rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_share));
        rightBtnOne.setVisibility(View.GONE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenovationStardardDetailsActivity.this.finish();
            }
        });
    }

    /**
     * 重置pageSize、offSet参数到默认值
     */
    private void resetParamsToDefault() {
        // Called before a pull refresh and after a successful post so the next list request starts
        // at the first record.
        pageSize = 8;
        offSet = 1;
        this.currage = 2;
    }

    private void onRefreshLoadComplete() {
        // Ends both the pull-refresh header and the bottom-load indicator, whichever started the
        // request; it runs after every parsed response and every failure.
        mPtrFrameLayout.refreshComplete();// 下拉刷新
        MyScroll.loadFinish();
        // The load-more button is hidden once the list holds exactly totalRecord comments.
        if (page != null && commentDataList.size() == page.totalRecord) {
            loadMoreBtn.setVisibility(View.GONE);
        }
    }

    // 评价列表是否为空
    private boolean isEmptyData() {
        return commentDataList.size() < 0;
    }

    /**
     * 列表是否还有更多数据
     *
     * @return
     */
    private boolean hasMoreData() {
        // true while offSet is below page.totalRecord; false before the first list response.
        return page != null ? offSet < page.totalRecord : false;
    }

    /**
     * 下载评价列表
     *
     * @param isShow 是否显示等待进度条
     */
    private void getPingjiaList(boolean isShow) {
        paramsMap.clear();
        // offset and pagesize go as strings; the reply reaches successCallBack under the method
        // name "getZXBZPL".
        paramsMap.put("offset", offSet + "");
        paramsMap.put("pagesize", pageSize + "");
        paramsMap.put("standardId", mRenovationStardard.standarId);
        paramsMap.put("userId", userId);
        CallServices.getRenovationStardardDetailCommentList(
                RenovationStardardDetailsActivity.this, paramsMap,
                baseHanlder, isShow, "加载中...");

    }

    private void insertComment() {
        // Re-read here because the user may have logged in through LoginActivity after this screen
        // was created.
        userId = PreferencesUtils.getString(this, "userId");
        paramsMap.clear();
        paramsMap.put("content", pingjiaContent.getText().toString());
        paramsMap.put("commentType", "0");
        paramsMap.put("standardId", mRenovationStardard.standarId);
        paramsMap.put("userId",userId);
        // The rating bar value goes as its float text, e.g. a four-star rating sends "4.0";
        // commentType is always "0" from this screen.
        paramsMap.put("score", commentBar.getRating() + "");
        try {
            CallServices.insertComment(
                    RenovationStardardDetailsActivity.this, paramsMap,
                    baseHanlder, true, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void successCallBack(String method, int code, String data) {
        super.successCallBack(method, code, data);
        // The response's code field must be a numeric string; "0" is success, and any other code
        // shows the server's desc text in a toast.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            int stateCode = Integer.parseInt(mBaseData.code);
            switch (stateCode) {
                case 0:
                    if (mBaseData.data != null) {
                        JSONObject jb = JSON.parseObject(mBaseData.data
                                .toString());
                        if ("getZXBZPL".equals(method)) {
                            // The page info is replaced on every list response, but items and
                            // summary fields are handled only when "list" is non-empty; an empty
                            // list leaves the current items and summary as they were.
                            page = JSON.parseObject(jb.getString("page"),
                                    Page.class);
                            List<Comment> pageDataList = new ArrayList<Comment>();
                            if (!StringUtils.isEmpty(jb.getString("list"))) {
                                pageDataList = JSON.parseArray(jb.getString("list"), Comment.class);
                                JSONObject jbO = JSON.parseObject(jb.getString("objectT"));
                                merCommentAug = jbO.getString("totalScore");
                                pageTotalRecord = jbO.getString("totalCount");
                                commented = jbO.getString("commented");
                                // "1" hides the comment button with INVISIBLE, which keeps its
                                // space in the layout; any other value shows it.
                                if (commented.equals("1")) {
                                    commentBtn.setVisibility(View.INVISIBLE);

                                } else {
                                    commentBtn.setVisibility(View.VISIBLE);

                                }

                                myscore.setText(merCommentAug);
                                // totalScore must parse as a float, e.g. "4.5" shows as text and
                                // as four and a half stars on retBar.
                                retBar.setRating((Float
                                        .parseFloat(merCommentAug)));

                                // The count is shown only when above zero, e.g. "0" hides myuser
                                // entirely.
                                if (Integer.parseInt(pageTotalRecord) > 0) {
                                    myuser.setVisibility(View.VISIBLE);
                                    myuser.setText(pageTotalRecord);
                                } else {
                                    myuser.setVisibility(View.GONE);
                                }
                                // 清除之前的数据
                                if (isPullToRefresh) {
                                    commentDataList.clear();
                                }
                                commentDataList.addAll(pageDataList);
                            }
                            // 刷新列表数据
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if ("insertComment".equals(method)) {
                        ToastUtils.show(this, "发布评论成功");
                        // The form was open when posting, so flipping isClicked returns it to
                        // false to match the closed form shown next.
                        isClicked = !isClicked;
                        commentBtn.setText("评价");
                        // The comment button is hidden with GONE after posting; the reload's
                        // "commented" flag then sets it again only if that response includes list
                        // items.
                        commentBtn.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                        loadMoreBtn.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        // Reloads from the first record with the progress dialog so the new
                        // comment and updated score appear.
                        isPullToRefresh=true;
                        resetParamsToDefault();
                        getPingjiaList(true);
                    } else {
                        L.d("方法名错误");
                    }
                    break;
                default:
                    ToastUtils.show(this, mBaseData.desc);
                    break;
            }
        }
        // The progress dialog is closed after every parsed response, including error codes, while
        // failCallBack only finishes the refresh indicators.
        HttpRequests.stopProgressDialog();
        onRefreshLoadComplete();
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        onRefreshLoadComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
    }

    /**
     * Holds the activity's commentDataList by reference, so clearing or extending that list and
     * calling notifyDataSetChanged updates the rows.
     */
    public class GridViewPINAdapter extends BaseAdapter {
        Context context;
        List<Comment> list;

        public GridViewPINAdapter(Context _context, List<Comment> _list) {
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
            // A new row is inflated on every call from listview_item2.
            View view = LayoutInflater.from(context).inflate(R.layout.listview_item2, null);

            TextView comment_username_tv = (TextView) view.findViewById(R.id.comment_username_tv);
            TextView comment_time_tv = (TextView) view.findViewById(R.id.comment_time_tv);
            TextView comment_content_tv = (TextView) view.findViewById(R.id.comment_content_tv);
            RatingBar room_ratingbar = (RatingBar) view.findViewById(R.id.room_ratingbar);

            // 用户头像
            ImageView comment_user_img = (ImageView) view.findViewById(R.id.comment_user_img);
            comment_username_tv.setText(list.get(position).nickName);
            comment_time_tv.setText(list.get(position).commentTime);
            comment_content_tv.setText(list.get(position).content);
            // score's text form is parsed to a float, e.g. "3.5" gives three and a half stars.
            room_ratingbar.setRating((Float.parseFloat((list.get(position)).score.toString())));
            // Avatar URL is the image base URL plus userPic plus "?w=114&h=114"; the shared
            // options show goods_default while loading, on failure or for an empty URI.
            ImageLoader
                    .getInstance()
                    .displayImage(

                            getResources().getString(R.string.img_list_base_url)
                                    + list.get(position).userPic + "?w=114&h=114",
                            comment_user_img,
                            RenovationStardardDetailsActivity.this.options);
            return view;
        }
    }
}
