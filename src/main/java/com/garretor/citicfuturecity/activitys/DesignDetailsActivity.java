/*
 * Shows one decoration design's details. onCreate reads the "decorationId" extra, finds the views,
 * wires the buttons and then requests the details. successCallBack parses the reply, fills the
 * texts and rating through update, and fills the picture carousel. The phone number that update
 * stores is what the call button dials later, so until a good reply arrives that button only shows
 * a toast. The comment button forwards the same decorationId.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Designs;
import com.garretor.citicfuturecity.entity.ViewPagerData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.RecycleViewPager;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 装修设计详情：案例图片、简介、评分，电话咨询，进入评价页。
 * 由 RenovationDesignActivity 和 SplashActivity 的外链打开，extra "decorationId"。
 */
public class DesignDetailsActivity extends BaseActivity {

    /**
     * Set once in onCreate and used three ways: as the request parameter, as the extra for the
     * comment screen, and as the id of a fallback carousel page.
     */
    private String decorationId;
    /** 设计单位电话，来自详情接口的 mobile */
    private String mobile;

    private ChildViewPager viewPager;
    private TextView designTitleTxt, designNameTxt, designStyleTxt, designDescTxt, myscore;
    private RatingBar ratingBar;
    private Button callBtn, commentBtn;

    /**
     * The order matters: the layout must be set before findViewById, and the views must exist
     * before listeners are attached and before the request whose reply writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_details);
        decorationId = getIntent().getStringExtra("decorationId");
        initTitleView();
        initView();
        initEvent();
        getDesignDetails();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("设计详情");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        viewPager = (ChildViewPager) findViewById(R.id.viewPager_menu);
        designTitleTxt = (TextView) findViewById(R.id.designTitleTxt);
        designNameTxt = (TextView) findViewById(R.id.designNameTxt);
        designStyleTxt = (TextView) findViewById(R.id.designStyleTxt);
        designDescTxt = (TextView) findViewById(R.id.designDescTxt);
        myscore = (TextView) findViewById(R.id.myscore);
        ratingBar = (RatingBar) findViewById(R.id.stardardRatingbar);
        callBtn = (Button) findViewById(R.id.callBtn);
        commentBtn = (Button) findViewById(R.id.commentBtn);
    }

    private void initEvent() {
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobile stays null until a successful details reply runs update, and it stays
                // empty if the reply has no "mobile" key, so a tap in either case shows a toast
                // instead of dialing.
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.show(DesignDetailsActivity.this, "暂无联系电话");
                    return;
                }
                // ACTION_CALL dials directly instead of opening the dialer, which Android allows
                // only with the call-phone permission granted.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                startActivity(intent);
            }
        });
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DesignDetailsActivity.this, RenovationDesignCommentActivity.class);
                intent.putExtra("decorationId", decorationId);
                startActivity(intent);
            }
        });
    }

    /**
     * The id is sent as a query-string parameter; successCallBack matches the reply by the method
     * name "getDisignDetails".
     */
    private void getDesignDetails() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("decorationId", decorationId);
        CallServices.getDisignDetails(this, params, baseHanlder, true,
                getResources().getString(R.string.loading_tip));
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        // Closed before any early return, so the dialog also goes away for replies that are
        // ignored or rejected below.
        HttpRequests.stopProgressDialog();
        if (!"getDisignDetails".equals(method)) {
            return;
        }
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData == null) {
            return;
        }
        // Code "0" means success; any other code, or a reply without data, shows the server's desc
        // or a generic message, and the screen keeps its layout defaults.
        if (!"0".equals(mBaseData.code) || mBaseData.data == null) {
            ToastUtils.show(this, StringUtils.isEmpty(mBaseData.desc) ? "服务器异常，请稍后再试！" : mBaseData.desc);
            return;
        }
        // data: {decorationInfo: 设计（Designs 字段 + mobile, totalScore, totalCommentCount）, picList: [ViewPagerData]}
        JSONObject jb = JSON.parseObject(mBaseData.data.toString());
        JSONObject info = jb.getJSONObject("decorationInfo");
        // Without decorationInfo the text fields, rating and phone stay unset, but the carousel
        // can still be filled from picList.
        if (info != null) {
            update(JSON.parseObject(info.toJSONString(), Designs.class), info);
        }
        List<ViewPagerData> picList = new ArrayList<ViewPagerData>();
        // picList is parsed only when it is present and non-empty, so the list stays empty instead
        // of parsing a missing value.
        if (!StringUtils.isEmpty(jb.getString("picList"))) {
            picList.addAll(JSON.parseArray(jb.getString("picList"), ViewPagerData.class));
        }
        // Fallback page: with no picList, the design's own picture becomes a single carousel page.
        // For example, a missing picList and picUrl "a.jpg" give one page showing a.jpg with the
        // design's introduction.
        if (picList.isEmpty() && info != null && !StringUtils.isEmpty(info.getString("picUrl"))) {
            ViewPagerData vd = new ViewPagerData();
            vd.picUrl = info.getString("picUrl");
            vd.introduction = info.getString("introduction");
            vd.decorationId = decorationId;
            picList.add(vd);
        }
        // Runs on every successful reply, even with an empty list.
        new RecycleViewPager().initViewPager(this, viewPager, picList, null);
    }

    /**
     * Fields that Designs maps are read from d; keys that Designs does not carry are read straight
     * from the raw info object.
     */
    private void update(Designs d, JSONObject info) {
        mobile = info.getString("mobile");
        designTitleTxt.setText(StringUtils.isEmpty(d.decorationName) ? "" : d.decorationName);
        designNameTxt.setText("设计单位：" + (StringUtils.isEmpty(d.storeName) ? "" : d.storeName));
        // The style row is hidden when there is no style, so no bare "风格：" label appears.
        if (StringUtils.isEmpty(d.decorationStyle)) {
            designStyleTxt.setVisibility(View.GONE);
        } else {
            designStyleTxt.setText("风格：" + d.decorationStyle);
            designStyleTxt.setVisibility(View.VISIBLE);
        }
        designDescTxt.setText(StringUtils.isEmpty(d.introduction) ? "" : d.introduction);

        // 有评价时用平均分，否则用设计自身的等级
        String score = info.getString("totalScore");
        if (StringUtils.isEmpty(score)) {
            // Example: totalScore missing and totalLevel "4" give a score string of "4".
            score = d.totalLevel;
        }
        float rating = 0;
        // A missing or non-numeric score falls back to 0. parseFloat throws NullPointerException
        // on null and NumberFormatException on text such as "abc", and both are caught here.
        try {
            rating = Float.parseFloat(score);
        } catch (Exception e) {
            rating = 0;
        }
        ratingBar.setRating(rating);
        // Shows the float form, so "4" displays as "4.0" and an unparsable score as "0.0".
        myscore.setText(String.valueOf(rating));
        String count = info.getString("totalCommentCount");
        // Example: a count of "12" labels the button "查看评价(12)"; an empty count leaves the plain
        // label.
        commentBtn.setText(StringUtils.isEmpty(count) ? "查看评价" : "查看评价(" + count + ")");
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        // A failure only closes the dialog; the views keep what they showed.
        HttpRequests.stopProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
