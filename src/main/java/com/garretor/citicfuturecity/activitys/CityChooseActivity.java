/*
 * Lets the user pick a city, either their current location or an entry in an alphabetically
 * sectioned list from the server, and returns the choice to the calling activity as its result.
 * Shortly after creation the activity starts location and requests the city list. The response
 * fills mCityList, and initData turns any list of cities (the full one or a search result) into
 * rows with group headers. The adapter and the index bar hold the same list objects, so initData
 * refills them in place and then notifies the adapter. Tapping a row or the located-city label
 * ends the activity with the name and code as result extras.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.CityAdapter;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.City;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.listviewfilter.IndexBarView;
import com.garretor.citicfuturecity.views.listviewfilter.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityChooseActivity extends BaseLocationActivity {

	private TextView textCityName;
	private EditText editCity;
	private PinnedHeaderListView pinListCity;
	private CityAdapter mCityAdapter;

	/**
	 * Request parameters, cleared before each call; the city list request sends none.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	/**
	 * Full city list from the last successful response; searches filter this list, not the
	 * displayed rows.
	 */
	List<City> mCityList;
	/**
	 * Set by the location callbacks; decides whether a tap on the location label returns the city
	 * or retries.
	 */
	boolean isLocationSuccess = false;
	/**
	 * Rows shown by the adapter: each group header entry followed by its cities.
	 */
	ArrayList<City> mListItems;
	ArrayList<String> mNameList;
	/**
	 * Row indexes of the header entries within mListItems, read by the adapter and the index bar.
	 */
	ArrayList<Integer> mListSectionPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_city_choose);
		initTitleView();
		titleTxt.setText("选择城市");
		textCityName = (TextView) findViewById(R.id.textCityName);
		editCity = (EditText) findViewById(R.id.editCity);
		pinListCity = (PinnedHeaderListView) findViewById(R.id.pinListCity);

		mCityList = new ArrayList<City>();

		mListItems = new ArrayList<City>();
		mListSectionPos = new ArrayList<Integer>();
		mNameList = new ArrayList<String>();

		// The adapter keeps these list references, so mListItems and mListSectionPos must stay the
		// same objects for the activity's lifetime.
		mCityAdapter = new CityAdapter(mContext, mListItems, mListSectionPos);

		setListAdaptor();

		setListeners();

		// Location and the network request start 200 ms after onCreate; the list stays empty until
		// the response arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestLocation();
				getCityList();
			}
		}, 200);
	}

	/**
	 * Scans the rows built so far for an entry whose areaName equals the group label. Only header
	 * entries carry the group label as their name, so this tells whether that group's header
	 * already exists.
	 */
	private boolean isInList(List<City> data, String indexChar) {
		for (City city : data) {
			if (indexChar.equals(city.areaName)) {
				return true;
			} 
		}
		return false;
	}

	/**
	 * Rebuilds the rows in one pass. When a city's group has no header yet, a header City named
	 * after the group is added first and its row index is recorded. For example, Anqing(A),
	 * Anshan(A), Beijing(B) gives rows [A, Anqing, Anshan, B, Beijing], section positions [0, 3]
	 * and a name list in the same order. A city whose header already exists goes at the current
	 * end, so cities sit under their header only when data is ordered by group. Empty data leaves
	 * all three lists empty.
	 */
	private void initData(List<City> data) {
		// Cleared rather than replaced, because the adapter and index bar hold these list objects.
		mListItems.clear();
		mNameList.clear();
		mListSectionPos.clear();
		List<City> list = new ArrayList<City>();
		for (City city : data) {
			if (isInList(list, city.areaGroups)) {
				list.add(city);
				mNameList.add(city.areaName);
			} else {
				City c = new City();
				c.areaName = city.areaGroups;
				c.areaGroups = city.areaGroups;
				list.add(c);
				mNameList.add(c.areaName);
				// Records the row position of the header just added, found by indexOf.
				mListSectionPos.add(list.indexOf(c));
				list.add(city);
				mNameList.add(city.areaName);
			}
		}
		mListItems.addAll(list);
		mCityAdapter.notifyDataSetChanged();
	}

	private void getCityList() {
		paramsMap.clear();
		CallServices.getCityList(this, paramsMap, baseHanlder, true, "请稍后...");
	}

	private void setListAdaptor() {
		pinListCity.setAdapter(mCityAdapter);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 绑定一个固定顶部显示的view，头部显示的循环标识
		View pinnedHeaderView = inflater.inflate(R.layout.pinner_header,
				pinListCity, false);
		pinListCity.setPinnedHeaderView(pinnedHeaderView);

		// 右侧快速索引
		IndexBarView indexBarView = (IndexBarView) inflater.inflate(
				R.layout.index_bar_view, pinListCity, false);
		// The index bar reads names and section positions from the same lists that initData
		// refills.
		indexBarView.setData(pinListCity, mNameList, mListSectionPos);
		pinListCity.setIndexBarView(indexBarView);
		// 中间提示view
		View previewTextView = inflater.inflate(R.layout.preview_view,
				pinListCity, false);
		pinListCity.setPreviewView(previewTextView);

		pinListCity.setOnScrollListener(mCityAdapter);
	}

	/**
	 * Returns the cities in the full list whose name contains the trimmed text. An empty or blank
	 * query matches every city, which restores the full list.
	 */
	private List<City> searchCity(String name) {
		List<City> list = new ArrayList<City>();
		String s = name.trim();
		for (City city : mCityList) {
			if (city.areaName.contains(s)) {
				list.add(city);
			}
		}
		System.out.println("list.size() ------------> " + list.size());
		return list;
	}

	void setListeners() {

		editCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged ----> " + s.toString());
				// Every edit rebuilds the sections from the filtered cities.
				initData(searchCity(s.toString()));
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		textCityName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before a location fix the label shows a status message, so a tap retries
				// location instead of returning the label text.
				if (isLocationSuccess) {
					// The located city is returned with an empty code.
					goBackWithData(textCityName.getText().toString(), "");
				} else {
					requestLocation();
					textCityName.setText("定位中...");
				}
			}
		});

		pinListCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception from reading the tapped row is printed, and the tap is ignored.
				try {
					City city = mCityAdapter.getItem(position);
					goBackWithData(city.areaName, city.areaCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stops location updates, then finishes with RESULT_OK and the values under "city_name" and
	 * "city_code".
	 */
	private void goBackWithData(String cityName, String cityCode) {
		stopLocation();
		Intent data = new Intent();
		data.putExtra("city_code", cityCode);
		data.putExtra("city_name", cityName);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		System.out.println("Json -------->" + data);

		BaseData mBaseData = JSON.parseObject(data, BaseData.class);

		if (mBaseData != null) {
			// The code string is parsed as an int; a non-numeric code throws here, before the
			// progress dialog is stopped.
			int code = Integer.parseInt(mBaseData.code);
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {

				case 1:

					break;
				case 0:

					// Code 0 with a non-empty "areas" value replaces the full list and rebuilds
					// the rows; an empty "areas" leaves the current list on screen.
					if ("getCityList".equals(method)) {
						if (!StringUtils.isEmpty(jb.getString("areas"))) {
							List<City> list = JSON.parseArray(
									jb.getString("areas"),
									City.class);
							mCityList.clear();
							mCityList.addAll(list);
							initData(mCityList);
						}
					}

					break;
				default:
					// Codes other than 0 and 1 show the server's desc text.
					ToastUtils.show(CityChooseActivity.this, mBaseData.desc);
					break;
				}
			}
		}
		// Also reached when the body does not parse to BaseData or carries no data.
		HttpRequests.stopProgressDialog();
	}

	@Override
	void onLocationFailed() {
		isLocationSuccess = false;
		textCityName.setText("获取位置失败，点击重试");
	}

	@Override
	void onLocationSuccess(BDLocation bdLocation) {
		isLocationSuccess = true;
		// String concatenation shows "null" if the location has no city name.
		textCityName.setText("" + bdLocation.getCity());
	}

}
