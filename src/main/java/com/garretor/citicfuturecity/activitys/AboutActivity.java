/*
 * Shows an about page with a description cached in preferences under "aboutContent" and the
 * installed version name, plus one row that starts an update check and one that opens feedback.
 * Tapping the update row sends the local version code to the server through CallServices with
 * baseHanlder. The reply comes back in successCallBack, which passes the returned version details
 * to UpdateManager. The feedback row opens the login screen when no user id is stored, and the
 * feedback screen otherwise. Each pause and resume is reported to the analytics agent, and each
 * pause also sends a duration event.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.UpdateManager;
import com.garretor.citicfuturecity.utils.Util;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity implements View.OnClickListener{


    private TextView aboutDescTv;
    private LinearLayout updateLL;
    private LinearLayout feedbackLL;
    private TextView about_version_tv;
    Map<String, Object> paramsMap = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // These steps must follow setContentView because each one looks up views. initEvent also
        // depends on the fields that initView fills, and on leftBtn from the base title setup.
        initTitleView();
        initView();
        initEvent();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        titleTxt.setText("关于中信云生活");
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_red));  // 设置标题栏背景颜色
    }


    private void initView() {
        aboutDescTv = (TextView) findViewById(R.id.about_desc_tv);
        // The empty-string default means an about text that was never stored leaves the view
        // blank.
        aboutDescTv.setText(PreferencesUtils.getString(this, "aboutContent", ""));

        updateLL = (LinearLayout) findViewById(R.id.update_ll);
        feedbackLL =  (LinearLayout) findViewById(R.id.feedback_ll);
        about_version_tv = (TextView) findViewById(R.id.about_version_tv);
        String version = Util.getVerName(this);
        // The version name is shown appended directly to the fixed app title text, with no
        // separator.
        about_version_tv.setText("中信云生活" + version);
    }

    private void initEvent() {
        leftBtn.setOnClickListener(this);
        updateLL.setOnClickListener(this);
        feedbackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_ll:
                checkVersion();
                break;
            case R.id.feedback_ll:
                // Feedback needs a signed-in user, so an empty or missing stored userId sends the
                // user to LoginActivity instead.
                if(StringUtils.isEmpty(PreferencesUtils.getString(this, "userId"))){
                        Intent i = new Intent(this,LoginActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else{
                    Intent i = new Intent(this,MsgFanKuiActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            // The back arrow comes from the base class title bar and only closes this screen.
            case R.id.left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 检测版本更新
     */
    private void checkVersion() {
        RequestParams params = new RequestParams();
        // The numeric version code is sent as text, so a version code of 12 is sent as verNo "12".
        params.addQueryStringParameter("verNo", "" +Util.getVerCode(this));
        params.addQueryStringParameter("terType", "1");
        try {
            // The reply arrives asynchronously in successCallBack under the method name
            // "checkVersion". Both caught exceptions are only printed, so a failure here leaves
            // the screen unchanged and shows no message.
            CallServices.checkVersion(this,params, baseHanlder,false,getResources().getString(R.string.loading_tip));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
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

        // When the parse yields null, nothing happens: no toast is shown and the version prompt
        // does not appear.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);

        if (mBaseData != null ) {
            // The code arrives as a string and is parsed as an int. 0 counts as success, and any
            // other value shows the server's desc text in a toast.
            int code = Integer.parseInt(mBaseData.code);
            Log.e("", "DDDDDD=" + code);
            switch (code) {
                case 0:
                    // A successful "reciveInsert" reply closes the screen. A "checkVersion"
                    // success with null data does nothing.
                    if ("reciveInsert".equals(method)) {
                        finish();
                    } else if ("checkVersion".equals(method)) {
                        if (mBaseData.data != null) {
                            JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                            String versionNo = jb.getString("versionNo");
                            String versionName = jb.getString("versionName");
                            String versionPath = jb.getString("versionPath");
                            String type = jb.getString("type");
                            String versionDesc = jb.getString("versionDesc");
                            // The version fields are copied into a plain map for UpdateManager.
                            // versionPath is stored under the key "url", and the fixed "name"
                            // entry is added beside the server values.
                            HashMap<String, String> mHashMap = new HashMap<String, String>();
                            mHashMap.put("versionNo", versionNo);
                            mHashMap.put("versionName", versionName);
                            mHashMap.put("url", versionPath);
                            mHashMap.put("type", type);
                            mHashMap.put("versionDesc",versionDesc);
                            mHashMap.put("name", "CITIC_Smart_Community");
                            new UpdateManager(this, mHashMap).checkUpdate(true);
                        }
                    }
                    break;
                default:
                    ToastUtils.show(this, mBaseData.desc);
                    break;
            }
        }
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The value from getDuraion is cast to int and sent as this event's value on every pause.
        MobclickAgent.onEventValue(this, "shijian39", null, (int) getDuraion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }



}
