/*
 * Shows the comments on one decoration design, named by the decorationId intent extra, and lets a
 * logged-in user post a rated comment. Comments are fetched in pages of eight through
 * CallServices, and successCallBack parses each reply. It fills the header summary and either
 * replaces or extends commentDataList, depending on isPullToRefresh, and the adapter renders that
 * list. Pull-to-refresh and scrolling to the bottom of MyScroll both call the same request method,
 * differing only in offSet and isPullToRefresh. Every reply or failure ends in
 * onRefreshLoadComplete. A toggle button swaps the list for the comment form.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.garretor.citicfuturecity.app.Const;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Comment;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.L;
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

public class RenovationDesignCommentActivity extends BaseActivity implements View.OnTouchListener, MyScrollView.OnScrollListener {
    /**
     * Id of the design whose comments are shown; it is read once from the intent and sent with
     * both the list request and a new comment.
     */
    private String decorationId;
    MyScrollView MyScroll;
    LinearLayout commentLayout;
    RatingBar commentBar;
    Button addCommentBtn;
    Button loadMoreBtn;
    EditText pingjiaContent;
    Button commentBtn;
    ListView mPullRefreshListView;
    LoadMoreListViewContainer loadMoreListViewContainer;
    GridViewPINAdapter adapter;
    private ImageView designImg;
    private CloudLifeApp myApp;
    TextView designTitleTxt;
    /**
     * Backing list shared by reference with the adapter, so changes appear after
     * notifyDataSetChanged; refresh replies clear it and load-more replies append to it.
     */
    List<Comment> commentDataList;
    TextView editTextNum;
    TextView myscore;
    RatingBar retBar;
    TextView myuser;
    /**
     * Paging info from the last list reply; its totalRecord is compared with the loaded count to
     * stop load-more and to hide loadMoreBtn. It is null until the first reply arrives.
     */
    Page page;
    String merCommentAug;
    String pageTotalRecord;
    /**
     * Copied from the reply's objectT; the value "1" hides the comment button, and any other value
     * shows it.
     */
    String commented;
    String userId;//当前登录用户id

    /**
     * 1-based index of the first record to request: 1 for the first page, and the loaded count
     * plus one when loading more.
     */
    private int offSet = 1;
    private int pageSize = 8;
    /**
     * When true, the next list reply replaces commentDataList instead of appending to it.
     */
    private boolean isPullToRefresh = false;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * True while the comment form is shown instead of the list; commentBtn flips it, and so does a
     * successful post.
     */
    private boolean isClicked = false;

    // 初始化图片加载类
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default).showImageOnLoading(R.drawable.goods_default)
            .cacheInMemory(true).cacheOnDisk(true)
            // 缓存在文件和内存中
            .imageScaleType(ImageScaleType.EXACTLY).build();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_comments);
        decorationId = getIntent().getStringExtra("decorationId");
        userId = PreferencesUtils.getString(this, "userId");
        initTitleView();
        initView();
        initEvent();
        // Set before the first request so the first reply replaces the empty list; true is the
        // loading flag handed to CallServices along with the loading text.
        isPullToRefresh = true;
        getDesignCommentList(true);
    }

    /**
     * Every branch installs a handler with a null view, so the frame checks its own content view.
     * Returning false leaves the touch unconsumed, so the list or scroll view still handles it.
     * This class installs no PtrHandler until a touch reaches one of these views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof WebView) {
            setRefreshView(null);
            L.d("WebView");
        } else if (v instanceof ListView) {
            setRefreshView(null);
            L.d("ListView");
        } else {
            setRefreshView(null);
            L.d("MyScroll");
        }
        return false;
    }

    @Override
    public void onScroll(int scrollY) {

    }

    /**
     * Replaces the frame's refresh handler; a non-null view would make the pull-down check look at
     * that view instead of the frame's content.
     */
    private void setRefreshView(final View view) {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return view != null ? PtrDefaultHandler
                                .checkContentCanBePulledDown(frame, view, header) : PtrDefaultHandler
                                .checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A pull restarts from the first page, and isPullToRefresh makes the reply replace
                // the list rather than extend it.
                isPullToRefresh = true;
                resetParamsToDefault();
                getDesignCommentList(false);
            }
        });
    }

    private void initView() {
        designImg = (ImageView) findViewById(R.id.designImg);
        designTitleTxt=(TextView)findViewById(R.id.designTitleTxt);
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
        // Keeps the refresh header visible for at least 1000 ms, even when the reply arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        // A zero-height header view, added before setAdapter as older Android versions require for
        // header views; ListView positions are then one ahead of adapter positions.
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mPullRefreshListView.addHeaderView(headerMarginView);

        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentDataList = new ArrayList<Comment>();
        adapter = new GridViewPINAdapter(this, commentDataList);
        loadMoreBtn = (Button) findViewById(R.id.load_more_btn);
        mPullRefreshListView.setAdapter(adapter);
        // Starts in list mode, with the list visible and the comment form hidden, matching
        // isClicked being false.
        mPullRefreshListView.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.GONE);
    }

    /**
     * 按钮点击事件
     */
    private void initEvent() {
        mPullRefreshListView.setOnTouchListener(this);
        MyScroll.setOnTouchListener(this);
        MyScroll.setOnScrollListener(this);
        MyScroll.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {
            @Override
            public void onScrollBottomListener() {
                // 已经是最后一条，不再加载
                if (RenovationDesignCommentActivity.this.page != null
                    && commentDataList.size() == RenovationDesignCommentActivity.this.page.totalRecord) {
                    return;
                }
                MyScroll.loadStart();
                isPullToRefresh = false;
                // The next page starts after the last loaded record: with 8 comments loaded,
                // offSet becomes 9, and isPullToRefresh being false makes the reply append.
                offSet = commentDataList.size() + 1;
                getDesignCommentList(false);
            }
        });

        // 显示已输入字数
        pingjiaContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only displays the count, e.g. "37/500"; nothing here caps the length.
                editTextNum.setText(s.length() + "/500");
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between the comment form and the list, and hides loadMoreBtn
                // while the form is open.
                isClicked = !isClicked;
                if (isClicked) {
                    commentBtn.setText("取消");
                    mPullRefreshListView.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    loadMoreBtn.setVisibility(View.GONE);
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
                // Reads the stored userId at click time, so a login done after this screen opened
                // is seen; with no id stored, the login screen opens and no comment is sent.
                if (StringUtils.isEmpty(PreferencesUtils.getString(RenovationDesignCommentActivity.this, "userId"))) {
                    Intent loginIntent = new Intent(RenovationDesignCommentActivity.this, LoginActivity.class);
                    loginIntent.putExtra("isNotFirst", false);
                    startActivity(loginIntent);
                } else {
                    insertComment();
                }
            }
        });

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
                finish();
            }
        });
    }

    /**
     * Returns paging to the first page of eight; called before a pull refresh and after posting a
     * comment.
     */
    private void resetParamsToDefault() {
        this.pageSize = 8;
        this.offSet = 1;
        this.currage = 2;
    }

    /**
     * Stops both the pull-refresh header and the scroll view's load-more state, and hides
     * loadMoreBtn once the loaded count equals totalRecord.
     */
    private void onRefreshLoadComplete() {
        mPtrFrameLayout.refreshComplete();
        MyScroll.loadFinish();
        if (this.page != null && commentDataList.size() == this.page.totalRecord) {
            loadMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 适配器
     */
    public class GridViewPINAdapter extends BaseAdapter {
        List<Comment> list;
        Context context;

        public GridViewPINAdapter(Context _context, List<Comment> _list) {
            this.list = _list;
            this.context = _context;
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
            View view = LayoutInflater.from(context).inflate(R.layout.listview_item2, null);
            TextView comment_username_tv = (TextView) view.findViewById(R.id.comment_username_tv);
            TextView comment_time_tv = (TextView) view.findViewById(R.id.comment_time_tv);
            TextView comment_content_tv = (TextView) view.findViewById(R.id.comment_content_tv);
            RatingBar room_ratingbar = (RatingBar) view.findViewById(R.id.room_ratingbar);
            ImageView comment_user_img = (ImageView) view.findViewById(R.id.comment_user_img);
            comment_username_tv.setText(list.get(position).nickName);
            comment_time_tv.setText(list.get(position).commentTime);
            comment_content_tv.setText(list.get(position).content);
            // score is converted through toString and parseFloat, so it must hold numeric text
            // such as "4.5".
            room_ratingbar.setRating(Float.parseFloat(list.get(position).score.toString()));
            // The avatar URL is the configured base URL, then userPic, then a query asking for a
            // 114 by 114 image.
            ImageLoader.getInstance().displayImage(
                            getResources().getString(R.string.img_list_base_url) + list.get(position).userPic
                                            + "?w=114&h=114", comment_user_img, options);
            return view;
        }
    }

    /**
     * Shared by both requests; each builder clears it first so keys from the other request are not
     * sent along.
     */
    private Map<String, Object> paramsMap = new HashMap<String, Object>();

    private boolean isEmptyData() {
        return this.commentDataList.size() < 0;
    }

    private boolean hasMoreData() {
        return this.page != null && this.offSet < this.page.totalRecord;
    }

    int currage = 2;

    /**
     * 装修标准 comment
     */
    private void getDesignCommentList(boolean laoding) {
        // Sends the current offSet and pageSize; whether the reply replaces or extends the list
        // depends on the isPullToRefresh value set by the caller.
        paramsMap.clear();
        paramsMap.put("offset", offSet + "");
        paramsMap.put("pagesize", pageSize + "");
        paramsMap.put("decorationId", decorationId);
        paramsMap.put("userId", userId);
        CallServices.getDesignCommentList(this, paramsMap, baseHanlder, laoding, "加载中...");
    }


    private void insertComment() {
        // Re-read so that this request and later list requests carry the id of a user who logged
        // in after the screen opened.
        userId = PreferencesUtils.getString(this, "userId");
        paramsMap.clear();
        paramsMap.put("content", pingjiaContent.getText().toString());
        paramsMap.put("commentType", "1");
        paramsMap.put("decorationId", decorationId);
        paramsMap.put("userId", userId);
        // The RatingBar value as text, e.g. "4.0" for four stars.
        paramsMap.put("score", commentBar.getRating() + "");
        try {
            // insertComment declares UnsupportedEncodingException, which is only printed here.
            CallServices.insertComment(this, paramsMap, baseHanlder, true, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void successCallBack(String method, int statusCode, String content) {
        super.successCallBack(method, statusCode, content);
        System.out.println(" data  --> " + content);
        // A code of 0 means success; any other code shows its desc as a toast. code must be an
        // integer string, or parseInt throws.
        BaseData mBaseData = JSON.parseObject(content, BaseData.class);
        if (mBaseData != null) {
            switch (Integer.parseInt(mBaseData.code)) {
            case 0:
                if (mBaseData.data != null) {
                    JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                    if ("getDesignCommentList".equals(method)) {
                        page = JSON.parseObject(jb.getString("page"), Page.class);
                        List<Comment> pageDataList = new ArrayList<Comment>();
                        // The summary fields and the list are only updated when the reply's list
                        // is non-empty; otherwise commentDataList stays as it was, even on a
                        // refresh.
                        if (!StringUtils.isEmpty(jb.getString("list"))) {
                            pageDataList = JSON.parseArray(jb.getString("list"), Comment.class);
                            JSONObject jbO = JSON.parseObject(jb.getString("objectT"));
                            merCommentAug = jbO.getString("totalScore"); // 总分
                            pageTotalRecord = jbO.getString("totalCommentCount"); // 总评论数
                            String mainPicUrl= jbO.getString("mainPicUrl"); // 案例图片
                            ImageLoader.getInstance().displayImage(Const.ImageURL + mainPicUrl,designImg);
                            String intro = jbO.getString("introduction"); // 简介
                            designTitleTxt.setText("" + intro);

                            if (jbO.containsKey("commented")) {
                                this.commented = jbO.getString("commented");
                                if (commented.equals("1")) {
                                    commentBtn.setVisibility(View.INVISIBLE);
                                } else {
                                    commentBtn.setVisibility(View.VISIBLE);
                                }
                            }
                            myscore.setText(merCommentAug);
                            // totalScore must parse as a float; it drives both the score text and
                            // the rating bar.
                            retBar.setRating(Float.parseFloat(merCommentAug));
                            int count = 0;
                            // A missing or non-numeric totalCommentCount leaves count at 0, which
                            // hides the count label.
                            try {
                                count = Integer.parseInt(pageTotalRecord);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (count > 0) {
                                myuser.setVisibility(View.VISIBLE);
                                myuser.setText(pageTotalRecord);
                            } else {
                                myuser.setVisibility(View.GONE);
                            }

                            // Refresh replies replace the list; load-more replies append to it.
                            if (isPullToRefresh) {
                                commentDataList.clear();
                            }
                            commentDataList.addAll(pageDataList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                // After a post, isClicked flips back, the comment button is hidden, the list
                // returns, and the first page is reloaded with the list cleared.
                if ("insertComment".equals(method)) {
                    ToastUtils.show(this, "发布评论成功");
                    isClicked = !isClicked;
                    commentBtn.setText("评价");
                    commentBtn.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                    isPullToRefresh = true;
                    resetParamsToDefault();
                    getDesignCommentList(true);
                } else {
                    L.d("方法名错误");
                }
                break;
            default:
                ToastUtils.show(this, mBaseData.desc);
                break;
            }
        }
        // Runs after every reply, whatever its code and even when parsing gives null, so the
        // progress dialog and loading indicators are stopped.
        HttpRequests.stopProgressDialog();
        this.onRefreshLoadComplete();
    }

    /**
     * A failed request still ends the refresh and load-more indicators.
     */
    public void failCallBack(String method, String data) {
        super.failCallBack(method, data);
        this.onRefreshLoadComplete();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
    }

}
