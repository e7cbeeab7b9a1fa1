/*
 * Screen for adding, editing or deleting a user's delivery address. It fills a three-level
 * province, city and area picker from the local T_CITY table. When a receiveId extra is given, it
 * fetches that address to fill the form. onCreate picks the mode from that extra (typeAction 0
 * adds, 1 edits). The spinner listeners keep province, city and area current, and sendParm copies
 * them with the text fields into the shared paramsMap. Every server reply comes back through
 * successCallBack, which branches on the request's method name to fill the form or close the
 * screen.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.CitysAdapter;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.db.DBManager;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.CitysListItem;
import com.garretor.citicfuturecity.entity.ReciveInfoData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增或修改用户收货信息页面
 */
public class ReciveInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Form inputs. Their trimmed text is sent by sendParm and, after a delete, returned to the
	 * caller.
	 */
	private EditText recive_name;
	private EditText recive_phone;
	private EditText recive_addr;
	private EditText recive_youbian;

	/**
	 * Address parsed from the last getReciveInfo reply.
	 */
	private ReciveInfoData mReciveInfoData;
	/**
	 * Taken from the "receiveId" extra. Empty or absent means add mode; otherwise it is sent with
	 * the get, update and delete requests.
	 */
	private String receiveId;

	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private Spinner spinner3 = null;

	/**
	 * Names picked in the three spinners. They are set only by the item-selected listeners and
	 * sent by sendParm when non-empty.
	 */
	String province, city, area;
	private Button recive_UpdateorAdd;
	private CheckBox recive_check;
	CitysAdapter mCitysAdapter1, mCitysAdapter2, mCitysAdapter3;
	/**
	 * Rows behind each spinner. initSpinner1/2/3 each replace the field with a fresh list rather
	 * than clearing it, so an older reference keeps the old rows.
	 */
	List<CitysListItem> list1, list2, list3;
	/**
	 * Reopened at the start of every spinner load and closed at its end.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;
	CloudLifeApp mCloudLifeApp;

	/**
	 * The "action" extra. When it is "edit", a successful insert or update also closes the address
	 * list screens.
	 */
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_recive_info);
		initTitleView();
		receiveId = getIntent().getStringExtra("receiveId");
		initView();
		initEvent();
		type=getIntent().getStringExtra("action");

		// An absent or empty id selects add mode. Otherwise edit mode is chosen and the stored
		// address is fetched; its reply fills the form through successCallBack and update.
		if(StringUtils.isEmpty(receiveId)){
			typeAction=0;
		}else{
			typeAction=1;
		getReciveInfo();
		}
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		// The right title button is the delete action: onClick sends reciveDelete for the current
		// receiveId.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.delet_recive);
		// The same title is set in both add and edit mode.
		titleTxt.setText("新增收货地址");
	}
	
	private void updateColUi(){
		if (typeAction == 0) {
			recive_check.setEnabled(false);
		} else {
			recive_check.setChecked(true);
			recive_check.setEnabled(false);
		}
	}

	/**
	 * Each spinner gets its own adapter over an empty list, then only the province level is
	 * loaded; the city and area levels stay empty until a province is selected.
	 */
	private void initView() {
		recive_name = (EditText) findViewById(R.id.recive_name);
		recive_phone = (EditText) findViewById(R.id.recive_phone);
		recive_addr = (EditText) findViewById(R.id.recive_addr);
		recive_youbian = (EditText) findViewById(R.id.recive_youbian);
		recive_UpdateorAdd = (Button) findViewById(R.id.recive_UpdateorAdd);
		recive_check = (CheckBox) findViewById(R.id.recive_check);
		spinner1 = (Spinner) findViewById(R.id.sp_addr1);
		spinner2 = (Spinner) findViewById(R.id.sp_addr2);
		spinner3 = (Spinner) findViewById(R.id.sp_addr3);
		spinner1.setPrompt("省");
		spinner2.setPrompt("城市");
		spinner3.setPrompt("地区");
		list1 = new ArrayList<CitysListItem>();
		list2 = new ArrayList<CitysListItem>();
		list3 = new ArrayList<CitysListItem>();
		mCitysAdapter1 = new CitysAdapter(this, list1);
		spinner1.setAdapter(mCitysAdapter1);
		mCitysAdapter2 = new CitysAdapter(this, list2);
		spinner2.setAdapter(mCitysAdapter2);
		mCitysAdapter3 = new CitysAdapter(this, list3);
		spinner3.setAdapter(mCitysAdapter3);
		initSpinner1();
	}

	/*
	 * 数据更新
	 */
	private void update(ReciveInfoData reciveInfoData) {
		// Fills the form from a fetched address. In edit mode, status "0" shows the box checked
		// and locked, and any other status leaves it unchecked and editable. In add mode the box
		// is locked.
		if (reciveInfoData != null) {
			recive_name.setText(reciveInfoData.receiveName);
			recive_phone.setText(reciveInfoData.receivePhone);
			recive_addr.setText(reciveInfoData.receiveAddr);
			recive_youbian.setText(reciveInfoData.zipCode);
			
			if (typeAction == 0) {
				recive_check.setEnabled(false);
			} else {
				if ("0".equals(reciveInfoData.status)) {
					recive_check.setChecked(true);
					recive_check.setEnabled(false);
				} else {
					recive_check.setChecked(false);
					recive_check.setEnabled(true);
				}
			}
			
			// Levels are matched by name, top down. Matching the province reloads list2 through
			// initSpinner2, so the city loop searches the new province's cities; the city match
			// likewise reloads list3 before the area loop. The loops do not stop at a match, so
			// with duplicate names the last one is selected. With no match, the lower lists stay
			// as they were.
			for (int i = 0; i < list1.size(); i++) {
				CitysListItem item = list1.get(i);
				if (item.getName().equals(reciveInfoData.province)) {
					spinner1.setSelection(i);
					initSpinner2(item.getPcode());
				}
			}
			for (int m = 0; m < list2.size(); m++) {
				CitysListItem item = list2.get(m);
				if (item.getName().equals(reciveInfoData.city)) {
					spinner2.setSelection(m);
					initSpinner3(item.getPcode());
				}
			}
			for (int n = 0; n < list3.size(); n++) {
				CitysListItem item = list3.get(n);
				if (item.getName().equals(reciveInfoData.area)) {
					spinner3.setSelection(n);
				}
			}

		}
	}

	/**
	 * Checks name, phone, address and zip in that order and toasts only the first empty one. The
	 * check is on untrimmed text, so a field of spaces passes here, though sendParm then leaves it
	 * out. When all are filled, index 0 inserts and 1 updates; any other index does nothing.
	 */
	private void panduan(int index) {
		String recive_name1 = recive_name.getText().toString();
		String recive_phone1 = recive_phone.getText().toString();
		String recive_addr1 = recive_addr.getText().toString();
		String recive_youbian1 = recive_youbian.getText().toString();
		if (recive_name1 == null || recive_name1.length() == 0) {
			ToastUtils.show(this, "姓名不能为空");
		} else if (recive_phone1 == null || recive_phone1.length() == 0) {
			ToastUtils.show(this, "电话不能为空");
		} else if (recive_addr1 == null || recive_addr1.length() == 0) {
			ToastUtils.show(this, "地址不能为空");
		} else if (recive_youbian1 == null || recive_youbian1.length() == 0) {
			ToastUtils.show(this, "邮编不能为空");
		} else if (index == 0) {
			reciveInsert();
		} else if (index == 1) {
			reciveUpdate();
	    }
	}

	/*
	 * 添加
	 */
	private void reciveInsert() {
		// paramsMap is shared by every request, so it is cleared first. Otherwise keys from an
		// earlier request, such as receiveId or status, would ride along with this one.
		paramsMap.clear();
		String status;
		// A checked box maps to status "0" and an unchecked one to "1", the same way update reads
		// status "0" as checked.
		if (recive_check.isChecked()) {
			status = "0";
		} else {
			status = "1";
		}
		sendParm(status);
		// userId comes from preferences and is added after the form values.
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
		CallServices.reciveInsert(this, paramsMap, baseHanlder, true, "请稍后...");

	}

	/*
	 * 修改
	 */
	private void reciveUpdate() {
		paramsMap.clear();
		String status;
		if (recive_check.isChecked()) {
			status = "0";
		} else {
			status = "1";
		}
		sendParm(status);
		
		// Identifies the record to change; it is the only key the update adds beyond what the
		// insert sends.
		paramsMap.put("receiveId", receiveId);
		
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
		CallServices.reciveUpdate(this, paramsMap, baseHanlder, true, "请稍后...");

	}
   
	/*
	 * 删除
	 */
	private void reciveDelete() {
		// Status "9" is sent with only the id and user, no form fields.
		String status = "9";
		paramsMap.clear();
		paramsMap.put("receiveId", receiveId);
		paramsMap.put("status", status);
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
		// The update endpoint deletes on status 9; the reply is named "reciveDelete" for its branch.
		HttpRequests.post(this, "reciveDelete", baseHanlder, paramsMap, CallServices.baseUrl + getString(R.string.recive_update), true, "请稍后...");

	}
	
	private void getReciveInfo(){
		// The form is filled later, when successCallBack receives the "getReciveInfo" reply.
		// Exceptions while starting the request are only printed.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("receiveId", "" + receiveId);
		try {
			CallServices.getReciveInfo(ReciveInfoActivity.this, params, baseHanlder, true, "请稍后...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request parameters for insert, update and delete; each of them clears the map before filling
	 * it.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	/**
	 * Copies each form value into paramsMap only when its trimmed text is non-empty, so an empty
	 * field leaves its key out rather than sending a blank. Province, city and area come from the
	 * spinner fields, and parme becomes status.
	 */
	private void sendParm(String parme) {
		String receiveName = recive_name.getText().toString().trim();
		recive_phone.getText().toString().trim();
		if (!StringUtils.isEmpty(receiveName)) {
			paramsMap.put("receiveName", recive_name.getText().toString().trim());
		}
		if (!StringUtils.isEmpty(recive_phone.getText().toString().trim())) {
		paramsMap.put("receivePhone", recive_phone.getText().toString().trim());
		}
		if (!StringUtils.isEmpty(province)) {
			paramsMap.put("province", province);
		}
		if (!StringUtils.isEmpty(city)) {
			paramsMap.put("city", city);
		}
		if (!StringUtils.isEmpty(area)) {
			paramsMap.put("area", area);
		}
		if (!StringUtils.isEmpty(recive_addr.getText().toString().trim())) {
		paramsMap.put("receiveAddr", recive_addr.getText().toString()
				.trim());
		}
		if (!StringUtils.isEmpty(recive_youbian.getText().toString().trim())) {
		paramsMap.put("zipCode", recive_youbian.getText().toString().trim());
		}
		if (!StringUtils.isEmpty(parme) ) {
		paramsMap.put("status", parme);
		}
	}

	/**
	 * 0 for add, 1 for edit, set in onCreate. It chooses the checkbox state in update and the
	 * request in panduan.
	 */
	private int typeAction = 0;

	private void initEvent() {
		leftBtn.setOnClickListener(this);
		recive_UpdateorAdd.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// Listeners are attached after initView has already loaded the province list.
		spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
		spinner2.setOnItemSelectedListener(new SpinnerOnSelectedListener2());
		spinner3.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
	}

	@Override
	public void onClick(View v) {
		// Left closes the screen, right deletes, and the save button validates and then inserts or
		// updates depending on the mode.
		switch (v.getId()) {
		case R.id.right_btn:
			reciveDelete();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.recive_UpdateorAdd:
			panduan(typeAction);
			break;

		default:
			break;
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
		// Replies are told apart by the method name of their request. code must be an integer
		// string, and 0 means success; for any other code the dialog is closed and the server's
		// desc is shown.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0: //请求成功
				if ("getReciveInfo".equals(method)){
					// The data payload is turned back into text and parsed again as
					// ReciveInfoData.
					mReciveInfoData = JSON.parseObject(mBaseData.data.toString(),
							ReciveInfoData.class);
					update(mReciveInfoData);
				}
				if ("reciveInsert".equals(method)) {
					// With "edit", an insert closes both address list screens, while an update
					// closes only the manage screen.
					if("edit".equals(type)){
						AppManager.getAppManager().finishOneActivity(ManageRecieveAddressActivity.class);
						AppManager.getAppManager().finishOneActivity(RecieveAddressActivity.class);
					}
					finish();
				}
				if ("reciveUpdate".equals(method)) {
					// Saves the edited id under "receiveId" in preferences before closing.
					PreferencesUtils.putString(ReciveInfoActivity.this, "receiveId", receiveId);
					if("edit".equals(type)){
						AppManager.getAppManager().finishOneActivity(ManageRecieveAddressActivity.class);
					}
					finish();
				}
				if ("reciveDelete".equals(method)) {
					// Hands back result code 110 with the name, phone and address still in the
					// form.
					Intent i = new Intent();
					 i.putExtra("receiveName", recive_name.getText().toString().trim());
						i.putExtra("receivePhone",recive_phone.getText().toString().trim());
						i.putExtra("receiveAddr", recive_addr.getText().toString().trim());
						setResult(110, i);
						finish();
				}
				// Reached after every success branch, so the progress dialog closes whichever
				// request succeeded.
				HttpRequests.stopProgressDialog();
				break;
			default:
				HttpRequests.stopProgressDialog();
				ToastUtils.show(this, mBaseData.desc);
				break;
			}

		}
	}

	private void getReceiveAddress() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PreferencesUtils.getString(ReciveInfoActivity.this,
				"userId"));
		try {
			CallServices.getDefaultReceiveAddress(this, params, baseHanlder, false, "加载中...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
		// Messages other than 12 are left to the base handler alone.
		switch (msg.what) {
		case 12:
			setResult(1);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics agent records when this screen is shown and left.
		MobclickAgent.onPause(ReciveInfoActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(ReciveInfoActivity.this);
	}

	/**
	 * Loads the top-level rows (fatherid 0) of T_CITY into a new list1. Each item keeps its row id
	 * as pcode, which the next level uses as fatherid. cityname is a blob decoded as UTF-8 and
	 * trimmed.
	 */
	public void initSpinner1() {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		String sql;
		list1 = new ArrayList<CitysListItem>();

		try {
			sql = "select * from  T_CITY where fatherid=" + 0;
			Cursor cursor = db.rawQuery(sql, null);
			// The loop stops before the last row, and the block below adds it, so each row is read
			// once. On an empty result the first read throws, the empty catch swallows it, and the
			// list stays empty. Any row error likewise keeps only the rows read so far.
			for (cursor.moveToFirst(); !cursor.isLast(); cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("id"));
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("cityname"));
				String name = new String(bytes, "utf-8");
				CitysListItem CitysListItem1 = new CitysListItem();
				CitysListItem1.setName(name.trim());
				CitysListItem1.setPcode(code);
				list1.add(CitysListItem1);
			}

			if (cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("id"));
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("cityname"));
				String name = new String(bytes, "utf-8");
				CitysListItem CitysListItem1 = new CitysListItem();
				CitysListItem1.setName(name.trim());
				CitysListItem1.setPcode(code);
				list1.add(CitysListItem1);

			}

		} catch (Exception e) {

		}
		// Runs whether or not the query failed; the adapter then gets the new list.
		dbm.closeDatabase();
		db.close();
		mCitysAdapter1.update(list1);
		mCitysAdapter1.notifyDataSetChanged();
	}

	/**
	 * Works like initSpinner1, but loads the children of pcode, passed as a bound argument, into a
	 * new list2. update and the province listener read list2 right after this call.
	 */
	public void initSpinner2(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		String sql;
		list2 = new ArrayList<CitysListItem>();
		try {
			sql = "select * from T_CITY where fatherid=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			for (cursor.moveToFirst(); !cursor.isLast(); cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("id"));
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("cityname"));
				String name = new String(bytes, "utf-8");
				CitysListItem CitysListItem1 = new CitysListItem();
				CitysListItem1.setName(name.trim());
				CitysListItem1.setPcode(code);
				list2.add(CitysListItem1);
			}

			if (cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("id"));
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("cityname"));
				String name = new String(bytes, "utf-8");
				CitysListItem CitysListItem1 = new CitysListItem();
				CitysListItem1.setName(name.trim());
				CitysListItem1.setPcode(code);
				list2.add(CitysListItem1);

			}

		} catch (Exception e) {
		}

		dbm.closeDatabase();
		db.close();
		mCitysAdapter2.update(list2);
		mCitysAdapter2.notifyDataSetChanged();
	}

	/**
	 * Loads the areas under a city id into a new list3, the same way initSpinner2 loads cities.
	 */
	public void initSpinner3(String pcode) {

		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		String sql;
		list3 = new ArrayList<CitysListItem>();
		try {
			sql = "select * from T_CITY where fatherid=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			for (cursor.moveToFirst(); !cursor.isLast(); cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("id"));
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("cityname"));
				String name = new String(bytes, "utf-8");
				CitysListItem CitysListItem1 = new CitysListItem();
				CitysListItem1.setName(name.trim());
				CitysListItem1.setPcode(code);
				list3.add(CitysListItem1);
			}

			if (cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("id"));
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("cityname"));
				String name = new String(bytes, "utf-8");
				CitysListItem CitysListItem1 = new CitysListItem();
				CitysListItem1.setName(name.trim());
				CitysListItem1.setPcode(code);
				list3.add(CitysListItem1);

			}

		} catch (Exception e) {
		}

		dbm.closeDatabase();
		db.close();
		mCitysAdapter3.update(list3);
		mCitysAdapter3.notifyDataSetChanged();
	}

	/**
	 * On a province change, loads its cities and the first city's areas, and sets city and area to
	 * the first entries. When a list is empty, the earlier city or area value stays and is still
	 * sent.
	 */
	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			province = ((CitysListItem) parent.getItemAtPosition(pos)).getName();
			String pcode = ((CitysListItem) parent.getItemAtPosition(pos)).getPcode();
			initSpinner2(pcode);
			// initSpinner2 replaces the list2 field, so list2 here is the province's own city list
			// and not the one from before. A province without cities has no areas either: its own
			// code, asked again, finds no children.
			initSpinner3(list2.size() > 0 ? list2.get(0).getPcode() : pcode);
			if (list2.size() > 0) {
				city = list2.get(0).getName();
			}
			if (list3.size() > 0) {
				area = list3.get(0).getName();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * A city change reloads the areas but does not reset area; area changes only when the area
	 * spinner reports a selection.
	 */
	class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			city = ((CitysListItem) parent.getItemAtPosition(pos)).getName();
			String pcode = ((CitysListItem) parent.getItemAtPosition(pos)).getPcode();
			initSpinner3(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// The only place area follows the area spinner directly; the province listener sets it
			// only as a default.
			area = ((CitysListItem) parent.getItemAtPosition(pos)).getName();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
}
