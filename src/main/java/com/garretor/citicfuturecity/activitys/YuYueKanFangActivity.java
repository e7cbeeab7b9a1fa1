/*
 * Lets a user book a house viewing: name and phone are prefilled from stored preferences, a
 * spinner picks the form of address, and tapping the time field opens a bottom popup with a date
 * wheel and an hour wheel. The hour choices live in the shared TIMES array, which dayAndTime
 * rebuilds whenever the chosen date changes; today offers only the hours after now, while other
 * days offer 10:00 to 23:00. The wheel listeners write the choice straight into tv_time and
 * remember dateIndex and timeIndex for the next popup. Tapping the bottom bar validates the fields
 * and sends them through CallServices, and a code-0 reply closes the screen.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * @Description: 预约看房
 */

public class YuYueKanFangActivity extends BaseActivity {

	private EditText et_name ,et_phone;
	private TextView tv_time;
	private LinearLayout ll_buttom;
	private Spinner sp_sex;
	AbstractWheelTextAdapter dateAdapter,timeAdapter;
/**
 * Wheel positions remembered between popups; initView sets both to 0.
 */
private int dateIndex,timeIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyuekanfang);
		// TIMES has to be built here, before initView, because initView reads TIMES[0]; sdf is a
		// field initializer and is therefore already set.
		mDate=sdf.format(new Date());
		dayAndTime(mDate);
		initTitleView();
		initView();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("预约看房");
	
		
	}
	private void initView() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YuYueKanFangActivity.this.finish();
				
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setText(PreferencesUtils.getString(this, "realName"));
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setText(PreferencesUtils.getString(this, "userName"));
		ll_buttom = (LinearLayout) findViewById(R.id.ll_buttom);
		ll_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getYuYueKanFang(true);
				
			}
		});
		sp_sex = (Spinner) findViewById(R.id.sp_sex);
		String [] SEX = {"先生","女士"};
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_layout4,SEX);
		_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_sex.setAdapter(_Adapter);

		tv_time = (TextView) findViewById(R.id.tv_time);
    	String[] dates = getDateArray();
    
    // The field starts at today's first remaining hour, which matches item 0 on both wheels.
    tv_time.setText(dates[0] + " " + TIMES[0]);
		dateIndex=0;
		timeIndex=0;
		tv_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeBoard();
				showTimeSelect();
			}
		});
	}

	public void closeBoard() {
		// peekDecorView returns null while the window has no decor yet, and then there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showTimeSelect() {
		View contentView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.yuyuekanfang_time_select, null);
		final WheelView wv_date = (WheelView) contentView.findViewById(R.id.wv_date);
		final WheelView wv_time = (WheelView) contentView.findViewById(R.id.wv_time);
		final TextView tv_pop_time = (TextView) contentView.findViewById(R.id.tv_pop_time);
		TextView okBtn = (TextView) contentView.findViewById(R.id.okBtn);
		final String[] dates = getDateArray();
		// Resets TIMES to today's hours so it matches date item 0 before any saved date is
		// restored.
		dayAndTime(dates[0]);

		
		
		
		
		tv_pop_time.setText(dates[0] + " " + TIMES[0]);
		dateAdapter = new WheelAdapter(getBaseContext(),dates);
		dateAdapter.setTextColor(Color.parseColor("#222222"));
		wv_date.setViewAdapter(dateAdapter);
		wv_date.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds TIMES for the new date, so the hour adapter has to be replaced
				// afterwards to show the new list.
				dayAndTime(dates[newValue]);

				timeAdapter = new WheelAdapter(getBaseContext(), TIMES);
				wv_time.setViewAdapter(timeAdapter);
				// A shorter day's hours (today's) can leave the hour wheel past their end.
				int hour = Math.min(wv_time.getCurrentItem(), TIMES.length - 1);

				// Example: at 20:xx today TIMES holds 21:00 to 23:00, so a wheel left at index 10
				// is clamped to 2 and shows 23:00.
				tv_time.setText(dates[newValue] + " "
						+ TIMES[hour]);
				tv_pop_time.setText(dates[newValue] + " "
						+ TIMES[hour]);
				dateIndex=newValue;
			}
		});
		
		timeAdapter = new WheelAdapter(getBaseContext(), TIMES);
		wv_time.setViewAdapter(timeAdapter);
		wv_time.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_time.setText(dates[wv_date.getCurrentItem()] + " "
						+ TIMES[newValue]);
				tv_pop_time.setText(dates[wv_date.getCurrentItem()] + " "
						+ TIMES[newValue]);
				timeIndex=newValue;
			}
		});
		  
		// The listeners are attached before the saved indexes are restored, so moving the date
		// wheel off item 0 rebuilds TIMES for that date before the hour wheel is set.
		wv_date.setCurrentItem(dateIndex);
		wv_time.setCurrentItem(timeIndex);
		
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.anim.slide_in_bottom);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0,
				0);
		popupWindow.setOutsideTouchable(true);
		// OK only dismisses the popup, because the wheel listeners have already written the choice
		// into tv_time.
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	// 日期选项
	public String[] getDateArray(){
		// One day in milliseconds is 86,400,000, which still fits in an int before widening; i *
		// day is then computed as a long.
		long day = 1000*60*60*24;
		long currentTime =  System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Fifteen dates: index 0 is today and index 14 is fourteen days later, in the same
		// yyyy-MM-dd pattern as sdf, so dayAndTime can spot today by string equality.
		String[] dates = new String[15];
		for(int i=0;i<dates.length;i++){
			long time = currentTime + i * day;
			String dateStr = sdf.format(time);
			dates[i] = dateStr;
		}
		
		return dates;
	}
	private void getYuYueKanFang(final boolean alert) {
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		// The checks are ordered so that only one toast shows, with a combined message when both
		// fields are empty; the request is sent only when both are non-blank after trimming.
		if (name.equals("") && phone.equals("")) {
			ToastUtils.show(getBaseContext(), "姓名和电话不能为空！");
		} else if (name.equals("")) {
			ToastUtils.show(getBaseContext(), "姓名不能为空！");
		} else if (phone.equals("")) {
			ToastUtils.show(getBaseContext(), "电话不能为空！");
		} else {
			RequestParams params = new RequestParams();
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("name", name);
			paramsMap.put("mobile", phone);
			// The time is sent as the displayed text: a yyyy-MM-dd date, a space, and an HH:00
			// hour.
			paramsMap.put("time", tv_time.getText().toString().trim());
			paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
			// The selected position plus one, so 先生 sends "1" and 女士 sends "2".
			paramsMap.put("sex", (sp_sex.getSelectedItemPosition()+1) + "");

			// The reply returns through successCallBack, which acts only when the method is
			// "getYuYueKanFang".
			CallServices.getYuYueKanFang(this, paramsMap, baseHanlder,
					alert, "加载中...");
		}

	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (null != mBaseData) {
			// A missing or non-numeric code throws NumberFormatException here, which skips
			// stopProgressDialog below.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if ("getYuYueKanFang".equals(method)) {
					ToastUtils.show(getBaseContext(), mBaseData.desc);
					YuYueKanFangActivity.this.finish();
				}
				break;
			default:
				ToastUtils.show(getBaseContext(), mBaseData.desc);
				break;
			}
		}

		// This runs after every reply that parses, whatever its code, to close the progress
		// dialog.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		onRefreshLoadComplete();
	}

	private void onRefreshLoadComplete() {
		
	}
	
	private class WheelAdapter extends AbstractWheelTextAdapter{
		
		private String[] array = new String[0];

		protected WheelAdapter(Context context,String[] array) {
			// The item and text resource ids are zero because getItem builds its own centred
			// TextView for each row.
			super(context, 0,0);
			this.array = array;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView view = new TextView(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			view.setText(getItemText(index));
			view.setGravity(Gravity.CENTER);
			int dp5 = LocalDisplay.dip2px(5);
			view.setPadding(0, dp5, 0, dp5);
			view.setLayoutParams(lp);
			view.setTextSize(18);
			view.setTextColor(Color.parseColor("#222222"));
			return view;
		}

		@Override
		public int getItemsCount() {
			return array.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return array[index];
		}
		
	}
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	String mDate;
	/**
	 * Current hour labels, replaced as a whole by timeGen; both wheel listeners and tv_time index
	 * into this array.
	 */
	private String[] TIMES;

	/**
	 * Fills TIMES with zero-padded whole hours from start to end inclusive; for example,
	 * timeGen(15, 23) gives 9 entries, "15:00" to "23:00".
	 */
	private void timeGen(int start, int end) {
		int len = end - start + 1;
		TIMES = new String[len];
		for (int i = start; i <= end; i++) {
			String t = "";
			if (i < 10) {
				t = "0" + i;
			} else {
				t = "" + i;
			}
			TIMES[i - start] = t + ":00";
		}
	}

	// 时间选项
	private void dayAndTime(final String date) {
		// 当前时间
		mDate = sdf.format(new Date());
		
		// mDate is recomputed just above on every call, so a screen left open past midnight
		// compares against the new day.
		if (mDate.equals(date)) {
			Calendar ca = Calendar.getInstance();
			// 得到的是24小时制，不用担心12小时的问题
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			
			
			// Before 10:00 or from 23:00 on, the clamp to 9 yields 10:00 to 23:00; otherwise the
			// list starts at the next hour, so 14:xx gives 15:00 to 23:00. start therefore always
			// falls between 10 and 23, and TIMES is never empty.
			if (hour < 10) {
				hour = 9;
			}
			if (hour > 22) {
				hour = 9;
			}
			timeGen(hour + 1, 23);
		} else {
			// Any other day offers the full 14 hours, 10:00 to 23:00.
			timeGen(10, 23);
		}
	}

}
