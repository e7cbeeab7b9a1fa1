/*
 * Shows one repair or complaint record with its pictures and a paged comment list, and lets the
 * user rate the outcome or post a comment with up to five uploaded pictures. onCreate reads the
 * record from the intent and requests its detail. successCallBack dispatches every server reply by
 * method name, and a detail reply always chains into a request for the comment page at offSet.
 * Picked pictures travel from crop to a saved JPEG file and then to an upload, whose returned
 * server path lands in imgPaths; getPicString later joins those paths into the comment request.
 * Every request builder clears and refills the shared paramsMap, while offSet, page and
 * isPullToRefresh decide whether a comment page replaces or extends commentDataList.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BXTSBean;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Comment;
import com.garretor.citicfuturecity.entity.CommonPics;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.ViewPagerData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.MD5;
import com.garretor.citicfuturecity.utils.PhotoPicker;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.RecycleViewPager;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.garretor.citicfuturecity.views.LoadMoreScrollView;
import com.garretor.citicfuturecity.views.MyScrollView;
import com.garretor.citicfuturecity.views.PopSubmitMsgDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the scroll listener so that MyScroll, registered in initEvent, reports each vertical
 * offset to onScroll.
 */
public class BaoXiuTouSuDetailActivity extends BaseActivity implements
        MyScrollView.OnScrollListener {

    /**
     * The five preview slots for comment pictures; slot i shows entry i of imgList and, once
     * uploaded, corresponds to imgPaths[i].
     */
    ImageView picOne, picTwo, picThree, picFour, picFive;
    private ImageButton addImgBtn;
    private EditText contentEt;
    private HorizontalScrollView horScrollView;
    private FrameLayout resultFrameLayout, resultFrameLayoutTop;
    /**
     * Both lists are filled once in initImageView in slot order (picOne..picFive and
     * img_delete1..img_delete5), so a position in one list matches the same position in the other.
     */
    private List<ImageView> imageViewList, imageDelList;
    LoadMoreListViewContainer loadMoreListViewContainer;
    private ImageView img_delete1, img_delete2, img_delete3, img_delete4,
            img_delete5;
    private Button okBtn, unOkBtn, commentBtn;
    /**
     * 1 after the satisfied button, 2 after submitting the dissatisfied dialog; the doSatisfied
     * success branch reads it and then resets it to 0.
     */
    private int isNotOk;
    /**
     * Set to 1 by the dissatisfied dialog and not cleared anywhere here, so from then on every
     * successful comment post reloads the whole detail instead of only the comment list.
     */
    private int isNotMsg;
    private ImageView imageResult;
    private TextView bxtsContentTxt, bxtsTimeTxt, bxtsStatusTxt, bxtsPeopleTxt, bxtsHouseNumTxt;
    private Button loadMoreBtn;
    private LinearLayout linearImages;
    private PtrFrameLayout mPtrFrameLayout;
    BXTSBean mBXTSBean;
    ListView msgListView;
    CommentAdapter commentAdapter;
    List<Comment> commentDataList;
    PhotoPicker mPhotoPicker;
    private ChildViewPager viewPager;
    Dialog mDialog;
    /**
     * Intent extra; the value "baoxiu" makes insertComment send msgType 1, anything else
     * (including null) sends 0.
     */
    String type;
    private LinearLayout linearImgs, resultLayout, bottomLayout, topLayout;
    private static final int IMAGE_NUMS = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxiutousu_detail);
        // The record must be present: getBaoXiuTouSuDetali and getPingjiaList read its
        // complRepairId without a null check.
        mBXTSBean = getIntent().getParcelableExtra("BXTSBean");
        type = getIntent().getStringExtra("type");
        // Read before the first request because getBaoXiuTouSuDetali and insertComment send this
        // userId.
        userId = PreferencesUtils.getString(BaoXiuTouSuDetailActivity.this, "userId");
        initTitleView();
        // initView must run before initEvent, which attaches listeners to the views it looks up.
        initView();
        initEvent();
        // The first load shows a progress dialog; its success reply then requests the first
        // comment page.
        getBaoXiuTouSuDetali(true);

    }

    private void initView() {
        resultFrameLayout = (FrameLayout) findViewById(R.id.resultFrameLayout);
        resultFrameLayoutTop = (FrameLayout) findViewById(R.id.resultFrameLayoutTop);

        horScrollView = (HorizontalScrollView) findViewById(R.id.horScrollView);
        loadMoreBtn = (Button) findViewById(R.id.load_more_btn);

        MyScroll = (MyScrollView) findViewById(R.id.myScroll);
        // A zero-height header; it is added before setAdapter, which older platform versions
        // require for header views.
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));

        msgListView = (ListView) findViewById(R.id.pingjia_listview);
        msgListView.addHeaderView(headerMarginView);
        commentDataList = new ArrayList<Comment>();
        // The adapter keeps a reference to this same list, so it must be changed in place and
        // followed by notifyDataSetChanged; assigning a new list to the field would leave the
        // adapter showing the old one.
        commentAdapter = new CommentAdapter(this, commentDataList);
        msgListView.setAdapter(commentAdapter);

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the pull-to-refresh header visible for at least 1000 ms even when the reply comes
        // back sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);

        bxtsContentTxt = (TextView) findViewById(R.id.bxtsContentTxt);
        bxtsTimeTxt = (TextView) findViewById(R.id.bxtsTimeTxt);
        bxtsPeopleTxt = (TextView) findViewById(R.id.bxtsPeopleTxt);
        bxtsStatusTxt = (TextView) findViewById(R.id.bxtsStatusTxt);
        bxtsHouseNumTxt = (TextView) findViewById(R.id.bxtsHouseNumTxt);
        imageResult = (ImageView) findViewById(R.id.resultImg);
        linearImages = (LinearLayout) findViewById(R.id.linearImages);
        resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        topLayout = (LinearLayout) findViewById(R.id.topLayout);

        okBtn = (Button) findViewById(R.id.okBtn);
        unOkBtn = (Button) findViewById(R.id.unOkBtn);
        commentBtn = (Button) findViewById(R.id.commentBtn);
        addImgBtn = (ImageButton) findViewById(R.id.addImgBtn);
        contentEt = (EditText) findViewById(R.id.contentEt);
        picOne = (ImageView) findViewById(R.id.pic1);
        picTwo = (ImageView) findViewById(R.id.pic2);
        picThree = (ImageView) findViewById(R.id.pic3);
        picFour = (ImageView) findViewById(R.id.pic4);
        picFive = (ImageView) findViewById(R.id.pic5);
        img_delete1 = (ImageView) findViewById(R.id.img_delete1);
        img_delete2 = (ImageView) findViewById(R.id.img_delete2);
        img_delete3 = (ImageView) findViewById(R.id.img_delete3);
        img_delete4 = (ImageView) findViewById(R.id.img_delete4);
        img_delete5 = (ImageView) findViewById(R.id.img_delete5);
        // Needs the pic and delete views found above, because it puts them into imageViewList and
        // imageDelList.
        initImageView();
    }

    private void initEvent() {
        MyScroll.setOnScrollListener(this);
        // leftBtn is not declared here; the back control simply closes the screen.
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Lets a pull start a refresh only when the content is already scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks the next comment page as a replacement, resets paging to offset 1, and
                // reloads the detail, whose success reply requests that first page.
                isPullToRefresh = true;
                resetParamsToDefault();
                getBaoXiuTouSuDetali(false);
            }

        });

        addImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current slot pointer; openCarem stores it back into index before
                // showing the picker.
                openCarem(index);
            }
        });

        MyScroll.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {

            @Override
            public void onScrollBottomListener() {
                // Moves resultLayout out of the inline container into the top container, the same
                // switch onScroll makes when the bottom is reached.
                if (resultFrameLayoutTop.getVisibility() != View.VISIBLE) {
                    if (resultFrameLayout.getChildCount() > 0) {
                        resultFrameLayout.removeAllViews();
                    }

                    if (resultFrameLayoutTop.getChildCount() <= 0) {
                        resultFrameLayoutTop.addView(resultLayout);
                    }
                    resultFrameLayoutTop.setVisibility(View.VISIBLE);
                    resultFrameLayout.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams paramScroll = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The bottom bar's measured height plus 60 px keeps the end of the content clear
                // of that bar; before the first layout pass the measured height is 0.
                paramScroll.bottomMargin = bottomLayout.getMeasuredHeight() + 60;
                topLayout.setLayoutParams(paramScroll);

                // Re-applies button and panel visibility from the stored status, since the panel
                // has just changed containers.
                changeBottomUI();
                // Loads more when no comment page has arrived yet or fewer comments are held than
                // page.totalRecord; offSet is the 1-based position of the next record, e.g. 10
                // loaded gives offset 11. When every record is held, nothing is requested.
                if (page == null) {
                    MyScroll.loadStart();
                    isPullToRefresh = false;
                    offSet = commentDataList.size() + 1;
                    getPingjiaList(false);

                } else if (commentDataList.size() != page.totalRecord) {
                    MyScroll.loadStart();
                    isPullToRefresh = false;
                    offSet = commentDataList.size() + 1;
                    getPingjiaList(false);
                }

            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copied into the field because insertComment reads content, not the edit text.
                content = contentEt.getText().toString();
                insertComment();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording 1 makes the doSatisfied success branch show the result image and
                // reload the record.
                isNotOk = 1;

                doSatisfied(isNotOk);
            }
        });

        unOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dissatisfied path first asks for a reason in a popup anchored at the button.
                showOption(unOkBtn);
            }
        });

    }

    /**
     * Creates the picker once and reuses it; onActivityResult also creates one if the activity was
     * recreated and the field is null.
     */
    private void openCarem(int flag) {
        index = flag;
        if (mPhotoPicker == null) {
            mPhotoPicker = new PhotoPicker(BaoXiuTouSuDetailActivity.this);
        }
        mPhotoPicker.showOption(picOne);
    }

    /**
     * Joins uploaded server paths with commas in slot order and stops at the first empty slot,
     * e.g. {"a","b",null,...} gives "a,b". It returns null when slot 0 is empty, and relies on
     * deleteImage shifting paths left so that no gaps remain.
     */
    public String getPicString() {
        String str = null;
        if (imgPaths[0] != null) {
            str = imgPaths[0];
            if (imgPaths[1] != null) {
                str = str + "," + imgPaths[1];
                if (imgPaths[2] != null) {
                    str = str + "," + imgPaths[2];
                    if (imgPaths[3] != null) {
                        str = str + "," + imgPaths[3];
                        if (imgPaths[4] != null) {
                            str = str + "," + imgPaths[4];
                        }

                    }

                }

            }

        }
        return str;

    }

    private void getBaoXiuTouSuDetali(boolean alert) {
        // paramsMap is shared by every request, so each builder clears it first to drop keys from
        // the previous call.
        paramsMap.clear();
        paramsMap.put("complRepairId", mBXTSBean.complRepairId);
        paramsMap.put("userId", userId);
        try {
            // The detail reply arrives in successCallBack under the method name
            // getBaoXiuTouSuDetail.
            CallServices.getBaoXiuTouSuDetail(
                    BaoXiuTouSuDetailActivity.this, paramsMap, baseHanlder,
                    alert, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void getPingjiaList(boolean alert) {
        paramsMap.clear();
        // offSet is 1-based; pagesize is normally 10, see resetParamsToDefault.
        paramsMap.put("offset", "" + offSet);
        paramsMap.put("pagesize", "" + pageSize);
        paramsMap.put("complRepairId", mBXTSBean.complRepairId);
        CallServices.getBXTSDetailCommentMsgList(this, paramsMap,
                baseHanlder, alert, "加载中...");
    }

    /**
     * The parameter type hides the field type; it carries the rating value, 1 or 2, sent as the
     * satisfied field.
     */
    private void doSatisfied(int type) {
        paramsMap.clear();
        paramsMap.put("satisfied", "" + type);
        if (mBXTSBean != null) {
            paramsMap.put("complRepairId", mBXTSBean.complRepairId);
        }
        CallServices.doSatisfied(this, paramsMap, baseHanlder, true,
                "加载中...");
    }

    /**
     * Sends the content field as it stands at call time, so the caller must set content first.
     */
    private void insertComment() {
        paramsMap.clear();
        paramsMap.put("content", content);
        // Same mapping as the type field: "baoxiu" gives msgType 1, otherwise 0.
        if ("baoxiu".equals(type)) {
            paramsMap.put("msgType", "1");
        } else {
            paramsMap.put("msgType", "0");
        }

        if (mBXTSBean != null) {
            paramsMap.put("complRepairId", mBXTSBean.complRepairId);
        }
        paramsMap.put("userId", userId);
        // May be null when no picture has been uploaded, see getPicString.
        paramsMap.put("picUrls", getPicString());
        try {
            CallServices.insertCommentMsg(this, paramsMap, baseHanlder,
                    true, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns paging to the first page of 10 records; callers also set isPullToRefresh so that the
     * page replaces the list.
     */
    private void resetParamsToDefault() {
        pageSize = 10;
        offSet = 1;
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators after any reply, and hides the
     * load-more button once every record reported by page.totalRecord is loaded.
     */
    private void onRefreshLoadComplete() {
        mPtrFrameLayout.refreshComplete();
        MyScroll.loadFinish();
        if (page != null && commentDataList.size() == page.totalRecord) {
            loadMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Last numeric status parsed by changeState; -1 until the detail arrives, which changeBottomUI
     * treats like any unknown status and hides the rating controls.
     */
    int state = -1;

    // Moves the result panel between the inline and the top container depending on whether the bottom is reached
    @Override
    public void onScroll(int scrollY) {
        // tmp is the bottom edge of the visible area in content coordinates.
        int tmp = scrollY + MyScroll.getHeight();
        // value starts at Integer.MAX_VALUE, so the first calls pass. After the bottom is reached,
        // value holds that bottom edge and deeper positions are ignored. Example with range 2000
        // and height 800: scrollY 1150 gives tmp 1950 ≥ 1940, so the panel moves to the top and
        // value = 1950; scrollY 1200 (tmp 2000) is then skipped; scrollY 500 (tmp 1300) moves the
        // panel back inline.
        if (tmp <= value) {
            int range = MyScroll.computeVerticalScrollRange();
            // Anything within 60 px of the end of the scroll range counts as the bottom.
            if (tmp >= range - 60) {
                value = tmp;
                if (resultFrameLayoutTop.getVisibility() != View.VISIBLE) {
                    if (resultFrameLayout.getChildCount() > 0) {
                        resultFrameLayout.removeAllViews();
                    }

                    if (resultFrameLayoutTop.getChildCount() <= 0) {
                        resultFrameLayoutTop.addView(resultLayout);
                    }
                    resultFrameLayoutTop.setVisibility(View.VISIBLE);
                    resultFrameLayout.setVisibility(View.GONE);
                }
            } else {
                if (resultFrameLayout.getVisibility() != View.VISIBLE) {
                    if (resultFrameLayoutTop.getChildCount() > 0) {
                        resultFrameLayoutTop.removeAllViews();
                    }

                    if (resultFrameLayout.getChildCount() <= 0) {
                        resultFrameLayout.addView(resultLayout);
                        // Inline visibility is set only when the panel is actually re-added here.
                        resultFrameLayout.setVisibility(View.VISIBLE);
                    }

                    resultFrameLayoutTop.setVisibility(View.GONE);
                }
            }

            RelativeLayout.LayoutParams paramScroll = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Unlike the load-more path and successCallBack, no extra 60 px is added to this
            // margin.
            paramScroll.bottomMargin = bottomLayout.getMeasuredHeight();
            topLayout.setLayoutParams(paramScroll);

            changeBottomUI();
        }

    }

    /**
     * Bottom edge recorded the last time the bottom was reached; onScroll ignores positions whose
     * bottom edge lies below it.
     */
    private int value = Integer.MAX_VALUE;


    /**
     * Creates the picture dialog and stores its pager in the viewPager field; the caller binds
     * pictures to viewPager only after this call has set it.
     */
    private void showBigImgDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        View v = LayoutInflater.from(c).inflate(R.layout.bigimg_dialog, null);
        viewPager = (ChildViewPager) v.findViewById(R.id.viewPager_menu);
        builder.setView(v);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

    }

    /**
     * Does nothing while no picture dialog exists; otherwise it closes the dialog and also
     * finishes the activity.
     */
    public void stopProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            finish();

        }
    }

    /**
     * Reused for every picture tap; initViewPager clears it before refilling.
     */
    private List<ViewPagerData> bigImgDataList = new ArrayList<ViewPagerData>();

    /**
     * Copies each comment picture's URL and description into pager entries, keeping their order.
     */
    private void initViewPager(List<CommonPics> msgPicLists) {
        bigImgDataList.clear();
        for (int i = 0; i < msgPicLists.size(); i++) {
            ViewPagerData vd = new ViewPagerData();
            CommonPics cp = msgPicLists.get(i);
            vd.picUrl = cp.msgPicUrl;
            vd.introduction = cp.msgPicDesc;
            bigImgDataList.add(vd);
        }

    }

    private void changeResult(String s) {
        int state = Integer.parseInt(s);
        String str = "";
        switch (state) {

            default:
                break;
        }
        bxtsStatusTxt.setText(str);
    }

    /**
     * Reapplies only the visibility part of changeState from the stored state, without touching
     * the status text, colour or result image. Only status 2 shows the rating buttons and result
     * panel.
     */
    private void changeBottomUI() {
        switch (state) {
            case 0:
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 1:
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 2:
                okBtn.setVisibility(View.VISIBLE);
                unOkBtn.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;

            default:
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Parses the status string, so null or non-numeric text throws NumberFormatException. Statuses
     * 0 to 3 each set their own label and colour; only 2 shows the rating controls and only 3
     * shows the result image. Unknown values hide everything and leave the label empty.
     */
    private void changeState(String s) {
        state = Integer.parseInt(s);
        String str = "";
        switch (state) {
            case 0:
                str = "未处理";
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                bxtsStatusTxt.setTextColor(getResources().getColor(
                        R.color.weichuli));
                imageResult.setVisibility(View.GONE);
                break;
            case 1:
                str = "处理中";
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                imageResult.setVisibility(View.GONE);
                bxtsStatusTxt.setTextColor(getResources().getColor(
                        R.color.chulizhong));
                break;
            case 2:
                str = "已处理";
                okBtn.setVisibility(View.VISIBLE);
                unOkBtn.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                imageResult.setVisibility(View.GONE);
                bxtsStatusTxt.setTextColor(getResources().getColor(
                        R.color.yichuli));
                break;
            case 3:
                str = "已完成";
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                imageResult.setVisibility(View.VISIBLE);
                bxtsStatusTxt.setTextColor(getResources().getColor(
                        R.color.yiwancheng));
                break;

            default:
                okBtn.setVisibility(View.GONE);
                unOkBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                imageResult.setVisibility(View.GONE);
                break;

        }
        bxtsStatusTxt.setText(str);
    }

    /**
     * Replaced by each detail reply with the parsed picture list; update checks it for null before
     * use.
     */
    List<CommonPics> commonPicsList = new ArrayList<CommonPics>();
    /**
     * Server paths of uploaded comment pictures, one per slot; a slot is filled by the uploadPic
     * success branch and emptied by deleteImage or after a comment is posted.
     */
    private final int IMAGE_NUM = 5;
    private String[] imgPaths = new String[IMAGE_NUM];

    /**
     * Writes the record's text fields when a bean is given, then rebuilds the picture column from
     * commonPicsList.
     */
    private void update(BXTSBean b) {

       if(b!=null){
           bxtsContentTxt.setText(b.complRepairContent);

           changeState(b.complRepairStatus);
           bxtsTimeTxt.setText(b.complRepairTime);
           bxtsPeopleTxt.setText("报修人:" + b.realName);
           bxtsHouseNumTxt.setText("房间号:" + b.houseNumber);
       }

        if (commonPicsList != null) {

            LocalDisplay.init(this);
            int size = commonPicsList.size();
            // More than five pictures shows only the first three; five or fewer shows them all,
            // e.g. 7 shows 3 and 4 shows 4.
            if (size > 5) {
                size = 3;
            }
            // One params object is shared by every picture view; bottomMargin is set after the
            // first addView and each view then receives it through setLayoutParams.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LocalDisplay.SCREEN_WIDTH_DP, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Cleared first so that a refresh does not append a second copy of the pictures.
            linearImages.removeAllViews();
            for (int i = 0; i < size; i++) {
                final CommonPics mCommonPics = commonPicsList.get(i);
                ImageView imageView = new ImageView(this);
                linearImages.addView(imageView, params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                params.bottomMargin = 30;
                imageView.setLayoutParams(params);
                // The stored picture path is relative and is prefixed with the base URL from
                // resources.
                ImageLoader
                        .getInstance()
                        .displayImage(
                                getResources().getString(
                                        R.string.img_list_base_url)
                                        + mCommonPics.complRepairPicUrl,
                                imageView);

            }
        }

    }

    /**
     * 1-based position of the next comment record to request, and the page size sent with it.
     */
    public int offSet = 1;
    public int pageSize = 10;
    /**
     * Paging info from the last comment reply; null until the first one arrives, and compared by
     * its totalRecord against the loaded count.
     */
    private Page page;

    /**
     * Per-row cache of looked-up views stored in the row's tag; imgLists holds pic1..pic5 in order
     * so that comment picture i maps to imgLists[i].
     */
    private class MsgViewHoder {
        TextView comment_uname_tv, comment_time_tv, comment_content_tv;
        ImageView comment_user_img;
        ImageView pic1, pic2, pic3, pic4, pic5;
        List<ImageView> imgLists = new ArrayList<ImageView>();
        HorizontalScrollView horScrollViewItem;
    }

    /**
     * Renders commentDataList rows; the list is shared with the activity, which appends pages and
     * calls notifyDataSetChanged.
     */
    public class CommentAdapter extends BaseAdapter {

        List<Comment> list;
        /**
         * Shared across getView calls and overwritten at the start of each; click listeners
         * capture the row's Comment, not this holder.
         */
        MsgViewHoder msgViewHoder;
        Context context;

        public CommentAdapter(Context _context, List<Comment> _list) {
            this.list = _list;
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
            // New rows inflate and cache their views; recycled rows reuse the holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_msg, null);
                msgViewHoder = new MsgViewHoder();
                msgViewHoder.comment_uname_tv = (TextView) convertView
                        .findViewById(R.id.comment_username_tv);
                msgViewHoder.comment_time_tv = (TextView) convertView
                        .findViewById(R.id.comment_time_tv);
                msgViewHoder.comment_content_tv = (TextView) convertView
                        .findViewById(R.id.comment_content_tv);
                msgViewHoder.comment_user_img = (ImageView) convertView
                        .findViewById(R.id.comment_user_img);
                msgViewHoder.pic1 = (ImageView) convertView
                        .findViewById(R.id.pic1);
                msgViewHoder.pic2 = (ImageView) convertView
                        .findViewById(R.id.pic2);
                msgViewHoder.pic3 = (ImageView) convertView
                        .findViewById(R.id.pic3);
                msgViewHoder.pic4 = (ImageView) convertView
                        .findViewById(R.id.pic4);
                msgViewHoder.pic5 = (ImageView) convertView
                        .findViewById(R.id.pic5);
                msgViewHoder.horScrollViewItem = (HorizontalScrollView) convertView
                        .findViewById(R.id.horScrollViewItem);
                msgViewHoder.imgLists.add(msgViewHoder.pic1);
                msgViewHoder.imgLists.add(msgViewHoder.pic2);
                msgViewHoder.imgLists.add(msgViewHoder.pic3);
                msgViewHoder.imgLists.add(msgViewHoder.pic4);
                msgViewHoder.imgLists.add(msgViewHoder.pic5);
                convertView.setTag(msgViewHoder);
            } else {
                msgViewHoder = (MsgViewHoder) convertView.getTag();
            }
            final Comment c = list.get(position);

            msgViewHoder.comment_uname_tv.setText(c.nickName);
            msgViewHoder.comment_time_tv.setText(c.createTime);
            msgViewHoder.comment_content_tv.setText(c.content);

            // The avatar is requested with w=114 and h=114 query parameters and uses the shared
            // placeholder options.
            ImageLoader.getInstance().displayImage(
                    getResources().getString(R.string.img_list_base_url)
                            + c.logoUrl + "?w=114&h=114",
                    msgViewHoder.comment_user_img, options);

            // All five slots are hidden first because a recycled row keeps the visibility set for
            // its previous comment.
            int imgListSize = c.msgPicList.size();
            for (int i = 0; i < msgViewHoder.imgLists.size(); i++) {
                msgViewHoder.imgLists.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < imgListSize; i++) {
                ImageLoader.getInstance().displayImage(
                        getResources()
                                .getString(R.string.img_list_base_url)
                                + c.msgPicList.get(i).msgPicUrl,
                        msgViewHoder.imgLists.get(i), options);
                msgViewHoder.imgLists.get(i).setVisibility(View.VISIBLE);

                msgViewHoder.imgLists.get(i).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The order matters: the pager list is filled first, the dialog
                                // then creates viewPager, and only then does RecycleViewPager bind
                                // the list to it.
                                initViewPager(c.msgPicList);
                                showBigImgDialog(BaoXiuTouSuDetailActivity.this);
                                RecycleViewPager recycleViewPager = new RecycleViewPager();
                                recycleViewPager.initViewPager(
                                        getBaseContext(), viewPager,
                                        bigImgDataList, null);

                            }
                        });
            }

            return convertView;
        }

    }

    private String content;
    private String userId;

    /**
     * Shows the same default drawable while loading, on failure and for an empty URL, and caches
     * images in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * When true, the next non-empty comment page replaces commentDataList instead of being
     * appended; load-more sets it false.
     */
    private boolean isPullToRefresh = false;

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        // Every reply is parsed into the common envelope first; a reply without a code shows an
        // error toast and returns early, skipping the margin update and onRefreshLoadComplete at
        // the end.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            if (mBaseData.code == null || "".equals(mBaseData.code)) {
                ToastUtils.show(getBaseContext(), "服务器异常，请稍后再试！");
                return;
            }
            // Code 0 is success and is then dispatched by method name; any other code only shows
            // the failure toast. Non-numeric codes throw NumberFormatException.
            int code = Integer.parseInt(mBaseData.code);
            switch (code) {
                case 0:
                    if ("uploadPic".equals(method)) {

                        JSONObject jb = JSON.parseObject(data);
                        // onActivityResult appended the local file before uploading, so the upload
                        // belongs to the last slot, e.g. two picked images give index 1, so
                        // imgPaths[1] gets picurl and picTwo becomes visible.
                        if (imgList.size() != 0) {
                            index = imgList.size() - 1;
                        } else {
                            index = -1;
                        }
                        if (imgList.size() > 0) {
                            horScrollView.setVisibility(View.VISIBLE);
                        } else {
                            horScrollView.setVisibility(View.GONE);
                        }
                        if (index != -1) {
                            imgPaths[index] = jb.getString("picurl");
                            if (index == 0) {
                                picOne.setVisibility(View.VISIBLE);
                            } else if (index == 1) {
                                picTwo.setVisibility(View.VISIBLE);
                            } else if (index == 2) {
                                picThree.setVisibility(View.VISIBLE);
                            } else if (index == 3) {
                                picFour.setVisibility(View.VISIBLE);
                            } else if (index == 4) {
                                picFive.setVisibility(View.VISIBLE);
                            }
                        }
                        // Closes the HttpRequests progress dialog opened for the upload.
                        HttpRequests.stopProgressDialog();
                    }
                    else if ("getBaoXiuTouSuDetail".equals(method)) {
                        if (mBaseData.data != null) {
                            JSONObject jb = JSON
                                    .parseObject(mBaseData.data.toString());

                            // The detail payload holds the record under complainReairDetail
                            // (spelled that way) and its pictures under complRepairPicList;
                            // commonPicsList must be replaced before update reads it.
                            BXTSBean bb = JSON.parseObject(
                                    jb.getString("complainReairDetail"),
                                    BXTSBean.class);
                            commonPicsList = JSON.parseArray(
                                    jb.getString("complRepairPicList"),
                                    CommonPics.class);

                            update(bb);
                        }
                        // The comment page is requested even when the detail payload is empty.
                        getPingjiaList(false);

                    } else if ("getBXTSDetailCommentMsgList"
                            .equals(method)) {
                        if (mBaseData.data != null) {
                            JSONObject jb = JSON
                                    .parseObject(mBaseData.data.toString());
                            page = JSON.parseObject(jb.getString("page"),
                                    Page.class);
                            List<Comment> pageDataList = new ArrayList<Comment>();
                            // The list is cleared only when the reply carries a non-empty list, so
                            // a refresh that returns no comments keeps the rows already shown.
                            if (!StringUtils.isEmpty(jb.getString("list"))) {
                                pageDataList = JSON.parseArray(
                                        jb.getString("list"), Comment.class);
                                if (isPullToRefresh) {
                                    commentDataList.clear();
                                }
                                commentDataList.addAll(pageDataList);

                            }
                            commentAdapter.notifyDataSetChanged();
                        }
                        HttpRequests.stopProgressDialog();

                    } else if ("insertCommentMsg".equals(method)) {
                        // After a successful post, the text, every uploaded path, the local
                        // picture list and the preview slots are reset, and paging goes back to a
                        // replacing first page.
                        ToastUtils.show(this, "提交成功！");
                        contentEt.setText("");
                        for (int i = 0; i < imgPaths.length; i++) {
                            imgPaths[i] = null;
                        }
                        imgList.clear();
                        initImageView();
                        isPullToRefresh = true;
                        resetParamsToDefault();

                        // After the dissatisfied dialog, the whole record is reloaded because its
                        // status may have changed; otherwise only the comment list is refreshed.
                        if (isNotMsg == 1) {
                            getBaoXiuTouSuDetali(true);
                        } else {
                            getPingjiaList(true);
                        }

                    } else if ("doSatisfied".equals(method)) {
                        // A satisfied rating shows the result image and reloads the record; any
                        // other rating hides the image. The rating panel is hidden either way and
                        // the flag returns to 0.
                        if (isNotOk == 1) {
                            imageResult.setVisibility(View.VISIBLE);
                            isPullToRefresh = true;
                            resetParamsToDefault();
                            getBaoXiuTouSuDetali(true);
                        } else {
                            imageResult.setVisibility(View.GONE);
                        }
                        resultLayout.setVisibility(View.GONE);
                        isNotOk = 0;

                    }
                    break;
                default:
                    ToastUtils.show(this, "提交失败！");

            }
        }
        // Runs for every reply that parsed, including failure codes: it pushes topLayout above the
        // bottom bar plus 60 px and ends the refresh indicators.
        RelativeLayout.LayoutParams paramScroll = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramScroll.bottomMargin = bottomLayout.getMeasuredHeight() + 60;
        topLayout.setLayoutParams(paramScroll);
        onRefreshLoadComplete();
    }

    @Override
    public void failCallBack(String method, String error) {
        // Only delegates to the base class; no screen state is changed here.
        super.failCallBack(method, error);
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("报修投诉详情");
    }

    PopSubmitMsgDialog ppd;

    /**
     * On submit, the popup's text becomes the comment content; doSatisfied is sent with 2, then
     * insertComment, and isNotMsg is set so that a successful post reloads the whole record.
     */
    public void showOption(View v) {
        ppd = new PopSubmitMsgDialog(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnSubmit:
                        content = ppd.contentEdit.getText().toString();
                        isNotOk = 2;
                        doSatisfied(isNotOk);
                        insertComment();
                        isNotMsg = 1;
                        ppd.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // Shown at the bottom centre of the window; the anchor only supplies the window token.
        ppd.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Slot pointer for picked pictures; after a crop or upload it is set to imgList.size() - 1,
     * and -1 when the list is empty.
     */
    int index;

    /**
     * Handles picker results only when the result is RESULT_OK: a camera shot and a gallery pick
     * are each passed on to a 300x300 crop, and the crop result becomes a new picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPhotoPicker == null) {
            mPhotoPicker = new PhotoPicker(this);
        }
        if (resultCode == RESULT_OK) {// 如果返回码是可以用的
            switch (requestCode) {

                case PhotoPicker.REQUEST_CAMERA:
                    mPhotoPicker.takePhotAction(300, 300);
                    break;
                case PhotoPicker.REQUEST_GALLERY:
                    if (data != null) {
                        Uri uri = data.getData();
                        mPhotoPicker.crop(uri, 300, 300);
                    }

                    break;
                case PhotoPicker.REQUEST_CROP:
                    // A crop is accepted only while the previous slot pointer lies between 0 and
                    // 4.
                    if (index >= 0 && index <= IMAGE_NUM - 1) {
                        Uri photoUri = data.getData();
                        Bitmap photo = null;
                        // The crop result arrives either as a Uri or as a bitmap under the "data"
                        // extra; each is saved as a JPEG and its path appended to imgList.
                        if (photoUri == null) {
                            /* 取得extra中的默认图片 */
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                photo = (Bitmap) bundle.get("data");

                                imgList.add(savebitmap(photo).getAbsolutePath());
                            }
                        } else {
                            try {
                                // Decoded with a 100x100 target; a failure leaves photo null and
                                // nothing is appended.
                                photo = decodeSampledBitmapFromUri(photoUri,
                                        100, 100);
                                imgList.add(savebitmap(photo).getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (photo != null) {
                            // Points index at the entry just appended so that the matching preview
                            // slot gets the bitmap.
                            if (imgList.size() != 0) {
                                index = imgList.size() - 1;
                            } else {
                                index = -1;
                            }
                            switch (index) {
                                case 0:
                                    picOne.setImageBitmap(photo);
                                    break;
                                case 1:
                                    picTwo.setImageBitmap(photo);
                                    break;
                                case 2:
                                    picThree.setImageBitmap(photo);
                                    break;
                                case 3:
                                    picFour.setImageBitmap(photo);
                                    break;
                                case 4:
                                    picFive.setImageBitmap(photo);
                                    break;
                                default:
                                    break;

                            }
                            // Shows the slot's delete icon and uploads the saved file; any
                            // exception here is caught and ignored, so neither happens for an
                            // out-of-range slot.
                            try {
                                imageDelList.get(index).setVisibility(View.VISIBLE);
                                File file = new File(imgList.get(index));
                                uploadPic(file);
                            } catch (Exception e) {

                            }
                            // Removes the picker's temporary file after the picture has been
                            // copied to the app's own file.
                            mPhotoPicker.deleteTempFile();

                        }

                    }

                    break;

            }

        }
    }

    /**
     * Local file paths of picked pictures in slot order; created lazily by initImageView and used
     * by deleteImage to redraw the slots.
     */
    private List<String> imgList;

    /**
     * Resets all five slots to hidden "add" placeholders with hidden delete icons, building both
     * view lists only once. It does not clear imgList; callers either clear it first or redraw the
     * remaining entries afterwards, as deleteImage does.
     */
    private void initImageView() {
        if (imgList == null) {
            imgList = new ArrayList<String>();
        }
        if (imageViewList == null) {
            imageViewList = new ArrayList<ImageView>();
        }
        if (imageViewList.isEmpty()) {
            imageViewList.add(picOne);
            imageViewList.add(picTwo);
            imageViewList.add(picThree);
            imageViewList.add(picFour);
            imageViewList.add(picFive);
        }
        picOne.setVisibility(View.INVISIBLE);
        picTwo.setVisibility(View.INVISIBLE);
        picThree.setVisibility(View.INVISIBLE);
        picFour.setVisibility(View.INVISIBLE);
        picFive.setVisibility(View.INVISIBLE);
        picOne.setImageResource(R.drawable.add);
        picTwo.setImageResource(R.drawable.add);
        picThree.setImageResource(R.drawable.add);
        picFour.setImageResource(R.drawable.add);
        picFive.setImageResource(R.drawable.add);
        if (imageDelList == null) {
            imageDelList = new ArrayList<ImageView>();
        }
        if (imageDelList.isEmpty()) {
            imageDelList.add(img_delete1);
            imageDelList.add(img_delete2);
            imageDelList.add(img_delete3);
            imageDelList.add(img_delete4);
            imageDelList.add(img_delete5);
            // Registered only on the first call, when imageDelList is still empty, so repeated
            // resets do not add listeners again.
            initImageDelListener();
        }
        img_delete1.setVisibility(View.INVISIBLE);
        img_delete2.setVisibility(View.INVISIBLE);
        img_delete3.setVisibility(View.INVISIBLE);
        img_delete4.setVisibility(View.INVISIBLE);
        img_delete5.setVisibility(View.INVISIBLE);
        // The preview strip is shown only while at least one local picture exists.
        if (imgList.size() > 0) {
            horScrollView.setVisibility(View.VISIBLE);
        } else {
            horScrollView.setVisibility(View.GONE);
        }

    }

    private void initImageDelListener() {
        for (int i = 0; i < IMAGE_NUM; i++) {
            // The tag carries the slot number so that the shared listener knows which picture to
            // delete.
            imageDelList.get(i).setTag(i);
            imageDelList.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int _index = (Integer) v.getTag();
                    deleteImage(_index);
                    if (imageDelList.size() != 0) {
                        // imageDelList always holds the five icons, so after a deletion index
                        // becomes 4.
                        index = imageDelList.size() - 1;
                    } else {
                        index = -1;
                    }
                }
            });
        }
    }

    /**
     * Removes one picture, resets every slot, shifts the server paths left, and redraws the
     * remaining local files. Example: paths {a,b,c} with slot 0 deleted gives length 2, so
     * imgPaths becomes {b,c,null,null,null}.
     */
    private void deleteImage(int index) {

        try {
            // An index with no picture makes remove throw; the method then returns with nothing
            // changed.
            imgList.remove(index);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        initImageView();
        int length = imgList.size();
        int i;
        for (i = index; i < IMAGE_NUM; i++) {
            if (i < length) {
                imgPaths[i] = imgPaths[i + 1];
            } else {
                imgPaths[i] = null;
            }
        }
        for (i = 0; i < length; i++) {
            ImageView iv = imageViewList.get(i);
            iv.setVisibility(View.VISIBLE);
            imageDelList.get(i).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file:///" + imgList.get(i),
                    iv);

        }
    }

    /**
     * Rounds the ratio of each source dimension to its target and uses the height ratio when the
     * image is wider than tall, otherwise the width ratio. E.g. 2000x1000 with target 100x100
     * gives ratios 20 and 10 and returns 10; images within both targets return 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 宽大于高时取高的比率，否则取宽的比率
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Reads the sample size from options before any decode, then decodes the stream once with
     * those options; returns null when the Uri cannot be opened.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth,
                                             int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(uri), null, options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bm;

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a new file from getFilePath; on a write
     * failure the exception is printed and the same File is still returned.
     */
    private File savebitmap(Bitmap bmp) {
        File file = getFilePath();
        try {

            OutputStream outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Uses a MyPic folder on external storage when it is mounted, otherwise a fixed fallback path.
     * mkdir creates only that last folder level, and the file name is the current time in
     * milliseconds plus .jpg.
     */
    public static File getFilePath() {
        String path;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + "/MyPic/";

        } else {
            path = "/udisk/MyPic/";
        }
        File appDir = new File(path);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = new Date().getTime() + ".jpg";
        File file = new File(appDir, fileName);

        return file;
    }

    /**
     * Shared by every request builder; each one clears it before adding its own keys.
     */
    Map<String, Object> paramsMap = new HashMap<String, Object>();

    private void uploadPic(File file) {
        // This local userId hides the field and is read again from preferences for the upload.
        String userId = PreferencesUtils.getString(
                BaoXiuTouSuDetailActivity.this, "userId");
        // request signature: lower-case MD5 of key, module, return url and user id
        String flag = MD5
                .getMD5("UPLOAD_SIGN_KEY_PLACEHOLDER|user|aaa|"
                        + userId);
        // Lower-cased before being sent as the sign field.
        String sign = flag.toLowerCase();
        RequestParams params = new RequestParams();
        ArrayList<FormBodyPart> formBodyParts = new ArrayList<FormBodyPart>();
        try {
            formBodyParts.add(new FormBodyPart("userId", new StringBody(
                            userId)));
            formBodyParts.add(new FormBodyPart("channelFlag", new StringBody(
                            "mobile")));
            formBodyParts.add(new FormBodyPart("module", new StringBody("user")));
            formBodyParts.add(new FormBodyPart("ismovie", new StringBody(
                            "0")));
            formBodyParts.add(new FormBodyPart("returnUrl", new StringBody(
                            "aaa")));
            formBodyParts.add(new FormBodyPart("sign", new StringBody(sign)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MultipartEntity multipartEntity = new MultipartEntity();
        FileBody fileBody = new FileBody(file);
        // The picture goes in the part named files, followed by the plain form fields built above.
        multipartEntity.addPart("files", fileBody);
        for (FormBodyPart part : formBodyParts) {
            multipartEntity.addPart(part);
        }

        params.setBodyEntity(multipartEntity);

        // The reply reaches successCallBack under uploadPic, which stores the returned picurl in
        // the last slot.
        CallServices.uploadPic(BaoXiuTouSuDetailActivity.this, params,
                baseHanlder, true, "请稍后...");
    }

    /**
     * Found in initView and used by initEvent, onScroll and the load-more callbacks; it must be
     * set before initEvent runs.
     */
    MyScrollView MyScroll;
}
