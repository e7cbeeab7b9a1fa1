/*
 * Complaint screen: the user types up to 100 characters, picks a room from a drop-down tab and
 * submits. On create it reads the saved house, building and cell values from preferences. If a
 * cell id is present, it fetches the property list and stores the first entry's phone number for
 * the call button. Submitting sends the house id, phone, name and text through CallServices. Both
 * requests answer in successCallBack, which tells them apart by method name and closes the screen
 * after a successful complaint.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.TextAdapter;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.CellWuye;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.ExpandTabView2;
import com.garretor.citicfuturecity.views.WuyeLeft;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WuYeTouShuActivity extends BaseActivity {
	CloudLifeApp myApp;
	Button addBtn;
	EditText content;
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	TextView wuye_addres;
	String houseId;
	String userName;
	String phone;
	Button lianxiwuye;
	private List<CellWuye> cellsWuyeList;
	String useName;
	/**
	 * Character limit for the complaint text, used both by the counter and by the trimming in the
	 * text watcher.
	 */
	int num = 100;
	TextView hasnumTV;
	public WuyeLeft wuleLeft;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/** 选择栏信息 */
	private ExpandTabView2 expandTabView;
	private ListView fitListview;
	String buildRealName;
	String houseName;
	String cellsId;
	String houseNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_toushu);
		content = (EditText) findViewById(R.id.et_content);
		hasnumTV = (TextView) findViewById(R.id.tv_num);
		// num - num is zero, so the counter starts as "0/100".
		hasnumTV.setText(num - num + "/100");
		lianxiwuye = (Button) findViewById(R.id.lianxiwuye);
		wuye_addres = (TextView) findViewById(R.id.currentaddr);
		userName = PreferencesUtils.getString(this, "realName", "");
		addBtn = (Button) findViewById(R.id.add_reciever_btn);
		initTitleView();
		enent();
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 变化后的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// number is the count of characters still allowed, and num - number gives back the
				// typed length: 37 typed gives number 63 and the text "37/100".
				int number = num - s.length();
				hasnumTV.setText(num - number + "/100");
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();
				// 超过字数上限时删除光标前的字符
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					// Taken before setText because setText moves the cursor. The delete has run this
					// watcher again, which set selectionEnd to the cursor within the new end.
					int tempSelection = selectionEnd;
					content.setText(s);
					content.setSelection(tempSelection);
				}
			}
		});

		expandTabView = (ExpandTabView2) findViewById(R.id.expandtab_view1);
		buildRealName = PreferencesUtils.getString(WuYeTouShuActivity.this,
				"buildRealName");
		houseName = PreferencesUtils.getString(WuYeTouShuActivity.this,
				"buildName");
		houseId = PreferencesUtils.getString(WuYeTouShuActivity.this, "houseId");
		cellsId = PreferencesUtils.getString(WuYeTouShuActivity.this, "cellsId");
		houseNumber = PreferencesUtils.getString(WuYeTouShuActivity.this, "houseNumber");
	
		// When several houses are saved, each preference holds parallel "|"-joined values, and
		// segment i of each belongs to the same house; the first house is shown by default.
		if (houseId != null && houseId.contains("|")) {
			houseName = houseName.split("\\|")[0];
			houseId = houseId.split("\\|")[0];
			buildRealName = buildRealName.split("\\|")[0];
			houseNumber = houseNumber.split("\\|")[0];
		}

		// The property list, and with it the phone number used by the call button, is only
		// requested once a community cell id has been saved.
		if (cellsId != null && !cellsId.equals("")) {
			getWuyeList();
		} else {
			ToastUtils.show(WuYeTouShuActivity.this, "亲，请先选择社区");
		}

		wuye_addres.setText(buildRealName + houseNumber);
		// WuyeLeft is built before initVaule and initListener, because both read or register on
		// it, and the tab title is taken from its showText.
		wuleLeft = new WuyeLeft(this);
	
		initVaule();
		initListener();
		wuleLeft.showText = "选择房间";
		wuleLeft.adapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Picking a row first updates the tab title through the select listener,
						// then re-reads the preferences and keeps segment `position` of each
						// "|"-joined value, so the address matches the chosen room; houseId
						// "11|12" with position 1 gives "12".
						if (wuleLeft.mOnSelectListener != null) {
							wuleLeft.showText = wuleLeft.items[position];
							wuleLeft.mOnSelectListener.getValue(
									wuleLeft.itemsVaule[position], "选择成功");
							houseName = PreferencesUtils.getString(
									WuYeTouShuActivity.this, "buildName");
							houseId = PreferencesUtils.getString(
									WuYeTouShuActivity.this, "houseId");
							buildRealName = PreferencesUtils.getString(
									WuYeTouShuActivity.this, "buildRealName");
							houseNumber = PreferencesUtils.getString(
									WuYeTouShuActivity.this, "houseNumber");

							if (houseId != null && !houseId.equals("")) {
								if (houseId.contains("|")) {
									houseId = houseId.split("\\|")[position];
									houseName = houseName.split("\\|")[position];
									buildRealName = buildRealName
											.split("\\|")[position];
									houseNumber = houseNumber.split("\\|")[position];
								}
								wuye_addres.setText(buildRealName + houseNumber);

							} else {
								ToastUtils.show(WuYeTouShuActivity.this,
										"亲,暂时没查询到你的房间号");
							}

						}
					}
				});

		// ACTION_CALL dials straight away, using the number that successCallBack saved under
		// "propertyMobile".
		lianxiwuye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cellsId != null && !cellsId.equals("")) {
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ PreferencesUtils.getString(
											WuYeTouShuActivity.this, "propertyMobile")));
					startActivity(intent);
				} else {
					ToastUtils.show(WuYeTouShuActivity.this, "亲，请先选择社区");
				}
			}
		});
	}

	/**
	 * 初始化数据源
	 */
	private void initVaule() {
		// The single WuyeLeft view sits at index 0, matching the single tab title added below,
		// since the tab view pairs titles and views by index.
		mViewArray.add(wuleLeft);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(wuleLeft.getShowText(), 0);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		wuleLeft.setOnSelectListener(new WuyeLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(wuleLeft, showText);
			}
		});

	}

	/**
	 * Closes the open pop-up, then finds the view's tab index; the title is rewritten only when it
	 * differs, and an index of -1 from getPositon skips it.
	 */
	private void onRefresh(View view, String showText) {

		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(WuYeTouShuActivity.this, showText, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Matches by reference, not equals, so only the exact view instance added in initVaule is
	 * found.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Back first goes to the tab view, and the activity finishes only when onPressBack returns
	 * false.
	 */
	@Override
	public void onBackPressed() {
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	/**
	 * Always asks for the first page of 10 items; paramsMap is a shared field, so it is cleared to
	 * drop the values of an earlier request.
	 */
	private void getWuyeList() {
		@SuppressWarnings("unused")
		RequestParams params = new RequestParams();
		paramsMap.clear();
		paramsMap.put("pagesize", "10");
		paramsMap.put("offset", "1");
		CallServices.getWuyeList(this, paramsMap, baseHanlder, true, "请稍后...");

	}

	/**
	 * The value saved under "userName" is sent as the phone, and "realName" is sent as userName;
	 * houseId is whichever house was last chosen or the first one by default.
	 */
	private void postTouShu() {
		phone = PreferencesUtils.getString(this, "userName");
		useName = PreferencesUtils.getString(this, "realName");
		paramsMap.clear();
		paramsMap.put("houseId", houseId);
		paramsMap.put("phone", phone);
		paramsMap.put("userName", useName);
		paramsMap.put("content", content.getText().toString());
		try {
			CallServices.wuYeTouShu(this, paramsMap, baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("投诉");
	}

	private void enent() {
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String df = content.getText().toString();
				// Only a truly empty field is refused, so text made of spaces is still submitted.
				if (df == null || df.equals("")) {
					ToastUtils.show(WuYeTouShuActivity.this, "亲,您还未输入投诉内容");
				} else {

					postTouShu();
				}

			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		// The server code is parsed as an int, so a code that is not numeric throws here. Only
		// code 0 is acted on; any other code just reaches the dialog cleanup below.
		int code = Integer.parseInt(mBaseData.code);
		switch (code) {
		case 0: // 成功
			// Both requests share this callback, so the method name decides which result is
			// handled.
			if ("getWuyeList".equals(method)) {
				cellsWuyeList = JSON.parseArray(
						JSON.parseObject(mBaseData.data.toString()).getString(
								"list"), CellWuye.class);
				// Only the first property entry's number and phone are kept, overwriting any
				// earlier values under the same keys.
				if (cellsWuyeList != null && !cellsWuyeList.isEmpty()) {
					String property = cellsWuyeList.get(0).propertyNo;
					String propertyMbl = cellsWuyeList.get(0).propertyMobile;
					PreferencesUtils.putString(WuYeTouShuActivity.this,
							"propertyId", property);
					PreferencesUtils.putString(WuYeTouShuActivity.this,
							"propertyMobile", propertyMbl);
				}
			} else if ("wuYeTouShu".equals(method)) {
				ToastUtils.show(WuYeTouShuActivity.this, "已投诉成功");
				finish();

			}
			break;

		default:
			break;
		}
		// Runs for every code, so the dialog from either request is closed even when the server
		// reports failure.
		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// On each pause, the value from getDuraion, cast to int, is reported to the analytics
		// event "shijian23".
		MobclickAgent.onEventValue(this, "shijian23", null, (int)getDuraion());
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
