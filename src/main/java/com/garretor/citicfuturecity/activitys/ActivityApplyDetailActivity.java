/*
 * Shows one activity's details and lets the user sign up or cancel. The ActivityBean extra fills
 * the title and summary right away, and getActivityDetail then fetches the times, organiser and
 * contact number and loads the description page into a WebView. The button's tag holds its state:
 * 1 for apply, 0 for cancel, 2 for closed. initStatus sets that tag from isEnd, activityStatus and
 * isApply. Apply opens ActivityApplyActivity for a result, and cancel posts a type "2" request.
 * Either outcome updates isApply and reruns initStatus, and pressing back returns a signed-up
 * state to the caller.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.ActivityBean;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;

public class ActivityApplyDetailActivity extends BaseActivity {

	private ActivityBean activityBean;

	private TextView tv_name;
	private TextView tv_property;
	private TextView tv_property_phone;
	private TextView tv_pubDate;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private TextView tv_topic;
	private TextView tv_content;
	private WebView wb_content;
	private Button btn_apply;
	private View v_phone_click;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_detail);

		activityBean = (ActivityBean) getIntent().getSerializableExtra("ActivityBean");

		initTitleView();
		initView();
		event();
		// The detail request is sent after initView, because its callback writes into the views
		// that initView looks up.
		getActivityDetail(activityBean.activityId);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();

		titleTxt.setText(activityBean.activityTitle);

	}

	private void initView() {

		tv_pubDate = (TextView)findViewById(R.id.tv_pubDate);
		// Publish date and topic come straight from the passed bean. The start and end times stay
		// blank until the detail reply fills them.
		tv_pubDate.setText("发布日期：" + activityBean.activityCreateTime);
		tv_startTime = (TextView)findViewById(R.id.tv_startTime);
		tv_startTime.setText("");
		tv_endTime = (TextView)findViewById(R.id.tv_endTime);
		tv_endTime.setText("");
		tv_topic = (TextView)findViewById(R.id.tv_topic);
		tv_topic.setText(activityBean.activityTopic);
		tv_property = (TextView)findViewById(R.id.tv_property);
		tv_property_phone = (TextView)findViewById(R.id.tv_property_phone);
		v_phone_click = findViewById(R.id.v_phone_click);

		wb_content = (WebView)findViewById(R.id.wb_content);
		//使用WebView加载显示url
		WebSettings webSettings = wb_content .getSettings();
		webSettings.setJavaScriptEnabled(true);
		//设置可以访问文件
		webSettings.setAllowFileAccess(true);
		//设置支持缩放
		webSettings.setBuiltInZoomControls(true);

		webSettings.setBuiltInZoomControls(false);  //隐藏缩放按钮
		webSettings.setSupportZoom(false);           //禁止缩放
		webSettings.setDisplayZoomControls(false);  //隐藏缩放按钮
		// Links tapped inside the description page are loaded by the custom client below.
		wb_content.setWebViewClient(new webViewClient());

		btn_apply = (Button)findViewById(R.id.btn_apply);
		// initStatus runs before the click listener is attached, and every branch sets a tag, so
		// the Integer cast in the listener always finds a value.
		initStatus();

		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag 2, for ended or closed, matches neither branch, so the tap does nothing.
				int status = (Integer) btn_apply.getTag();
				if(status == 1){//我要报名
					Intent intent = new Intent(getBaseContext(), ActivityApplyActivity.class);
					intent.putExtra("ActivityBean", activityBean);
					// Request code 0. The answer is handled in onActivityResult, which only checks
					// for a non-null Intent.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (status == 0){
					getActivityApply(activityBean.activityId);
				}
			}
		});

	}

	private void initStatus(){
		// 报名
		if (activityBean.isEnd == 0 && (activityBean.activityStatus == 0)) {
			if (activityBean.isApply > 0) {   // 已报名
				btn_apply.setTag(0);
				btn_apply.setText("取消报名");
				btn_apply.setTextColor(Color.WHITE);
				btn_apply.setBackgroundColor(Color.parseColor("#E51C23"));
			} else {    // 未报名
				btn_apply.setTag(1);
				btn_apply.setText("我要报名");
				btn_apply.setTextColor(Color.WHITE);
				btn_apply.setBackgroundColor(Color.parseColor("#E51C23"));
			}
		}else if((activityBean.isEnd == 1 && (activityBean.activityStatus == 0)) || (activityBean.isApply == 0 && (activityBean.activityStatus == 1))){
			btn_apply.setTag(2);
			btn_apply.setText("报名结束");
			btn_apply.setTextColor(Color.BLACK);
			btn_apply.setBackgroundColor(Color.parseColor("#f3f3f3"));
		}else{
			btn_apply.setTag(2);
			btn_apply.setText("已结束");
			btn_apply.setTextColor(Color.BLACK);
			btn_apply.setBackgroundColor(Color.parseColor("#f3f3f3"));
		}
	}

	private void event() {

		//设置左侧点击事件
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// The activity id is returned under "applyok" only when the user is currently signed up.
		// Otherwise no result is set before going back.
		if (activityBean.isApply > 0) {   // 已报名
			Intent data = new Intent();
			data.putExtra("applyok", ""+activityBean.activityId);
			setResult(0, data);
		}

		super.onBackPressed();

	}

	public void getActivityDetail(int activityId){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("activityId", "" + activityId);
		params.addQueryStringParameter("userId", PreferencesUtils.getString(this, "userId"));
		CallServices.getActivityDetail(this, params, baseHanlder, true, "加载中...");
	}

	private void getActivityApply(int activityId) {

		// The contact fields are sent empty because this request cancels. The success handler
		// treats it that way, clearing isApply.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();//报名参数
		paramsMap.put("activityId", "" + activityId);
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
		paramsMap.put("applyPersonNum", "");
		paramsMap.put("contactPerson","");
		paramsMap.put("contactPhone","");
		paramsMap.put("type","2");

		CallServices.getActivityApply(this, paramsMap, baseHanlder, true, "加载中...");
	}

	@SuppressWarnings("static-access")
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);

		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		int code = Integer.parseInt(mBaseData.code);
		switch (code) {
			case 0:
				if ("getActivityApply".equals(method)) {
					activityBean.isApply = 0;
					// Rerunning initStatus after clearing isApply turns the button back into
					// "apply" while the activity is still open.
					initStatus();
					ToastUtils.show(getBaseContext(), "取消报名成功！");

				}else if ("getActivityDetail".equals(method)) {
					if(mBaseData.data != null) {
						JSONObject jb = JSON.parseObject(mBaseData.data.toString());
						activityBean.activityStartTime = jb.getString("activityStartTime");
						activityBean.activityEndTime = jb.getString("activityEndTime");
						activityBean.activityDesc = jb.getString("activityDesc");
						activityBean.propertyName = jb.getString("propertyName");
						activityBean.activityCommunity = jb.getString("activityCommunity");
						// The houseIdList value is read but not stored or shown.
						jb.getString("houseIdList");

						tv_startTime.setText("" + activityBean.activityStartTime);
						tv_endTime.setText("" + activityBean.activityEndTime);
						tv_property.setText("组织者:" + activityBean.propertyName);
						// The value shown and dialled as the contact phone comes from the
						// activityCommunity field.
						tv_property_phone.setText("联系电话：" + activityBean.activityCommunity);

						v_phone_click.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_CALL dials right away rather than opening the dialler.
								// This requires the call-phone permission on the app side.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activityBean.activityCommunity));
								startActivity(intent);
							}
						});
						// The description page is built from the service base URL plus this
						// activity's id and the stored user id.
						wb_content.loadUrl(CallServices.baseUrl + "activity/desc.xhtml?activityId=" + activityBean.activityId + "&userId=" + PreferencesUtils.getString(this, "userId"));
					}
				}
				break;
			default:
				ToastUtils.show(getBaseContext(), mBaseData.desc);
				break;
		}
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		onRefreshLoadComplete();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	private void onRefreshLoadComplete() {
	}

	//重写WebViewClient
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each tapped link is loaded in this same WebView, and returning true stops the system
			// from opening it in another app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
									final int resultCode, final Intent data) {
		// Any returned Intent marks the user as signed up, whatever the request or result code.
		// When ActivityApplyActivity closes through its back arrow, it sets no result, so the
		// state stays unchanged.
		if (data != null) {   // 已报名
			activityBean.isApply = 1;
			initStatus();
		}

	}

}
