/*
 * Base class that the app's activities extend to share title-bar lookup, a tinted translucent
 * status bar, registration with AppManager, and handlers that turn worker-thread messages into
 * overridable callbacks. The lifecycle hooks stop the HttpRequests progress dialog when the page
 * is left by back, paused or destroyed. They also record resume and pause times so getDuraion can
 * report how long the page was visible. Subclasses override successCallBack, failCallBack,
 * onHandleMessage and onUIHandleMessage, which the two handlers call on the main thread.
 */
package com.garretor.citicfuturecity.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.MenuAdapter;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.interfaces.ICalcDuration;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements ICalcDuration {

	// 系统样式管理类
	public SystemBarTintManager tintManager;
	// 左侧按钮
	public ImageButton leftBtn;
	// 右侧按钮
	public ImageButton rightBtn;
	// 右侧文字按钮
	public Button rightTextBtn;
	// 标题文字
	public TextView titleTxt;
	// 包裹文字按钮
	public ViewGroup titleLayout;
	// 右侧第二个按钮
	public ImageButton rightBtnOne;

	private ListView mList;
	private MenuAdapter mAdapter;
	
	/**
	 * Set in onResume, while endTime is set in onPause; both stay 0 until the first pass through
	 * those callbacks.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * 按键改变
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-press event (repeat count 0) stops the dialog and finishes; key
		// repeats are ignored here, and every event still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HttpRequests.stopProgressDialog();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and handed to finishActivity in onDestroy, so each instance goes through
		// both AppManager calls.
		AppManager.getAppManager().addActivity(this);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older devices skip it while the tint
		// setup below still runs.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_red);// 通知栏所需颜色
	}

	public void initControl() {

	}

	/**
	 * Call after setContentView with a layout that has these ids; otherwise findViewById returns
	 * null and the fields stay null.
	 */
	public void initTitleView() {
		leftBtn = (ImageButton) findViewById(R.id.left_btn);
		rightBtn = (ImageButton) findViewById(R.id.right_btn);
		rightBtnOne = (ImageButton)findViewById(R.id.right_btn_one);
		rightTextBtn = (Button) findViewById(R.id.right_text_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
	}

	/**
	 * 沉浸状态栏
	 * 
	 * @param on
	 */
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The flag change takes effect only once the modified params are set back on the window.
		win.setAttributes(winParams);
	}

	/**
	 * 加载等待动画析构
	 */
	@Override
	protected void onDestroy() {

		HttpRequests.stopProgressDialog();

		super.onDestroy();

		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {

		HttpRequests.stopProgressDialog();

		super.onPause();
		
		endTime = System.currentTimeMillis();

	}
	
	
	@Override
	public long getDuraion() {
		// Example: resumed at 1000 ms and paused at 4000 ms gives 3000; read before any pause, it
		// is 0 minus startTime, a negative number.
		return endTime - startTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
		
	}
	

	/**
	 * 基础Handler
	 */
	public Handler baseHanlder = new Handler() {

		@Override
		public void handleMessage(Message message) {

			// Results arrive in the message's Bundle under status, data, error and method; a
			// missing status reads as 0 and a missing string as null.
			Bundle b = message.getData();
			int status = b.getInt("status");
			String data = b.getString("data");
			String error = b.getString("error");
			String method = b.getString("method");

			// what 0 means the request failed, what 1 means it returned, and any other code is
			// passed to onHandleMessage.
			if (message.what == 0) {

				failCallBack(method, error);

			} else if (message.what == 1) {

				// 未做异常处理
				if (StringUtils.isEmpty(data)) {

					// A returned request whose data StringUtils.isEmpty reports as empty is
					// handled as a failure with the bundle's error text.
					failCallBack(method, error);

				} else {

					successCallBack(method, status, data);
				}
			} else {

				onHandleMessage(message);

			}

		};
	};

	/**
	 * Fills ListView lvId with rowNum rows of layout itemId; for rowNum 3 the data is {"0":"0"},
	 * {"1":"1"}, {"2":"2"}, and since the key and id arrays are empty, no row view takes text from
	 * them.
	 */
	protected void showList(int rowNum, int itemId, int lvId) {

		ListView mListView = (ListView) findViewById(lvId);
		String[] title = {};
		int[] ids = {};
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int j = 0; j < rowNum; j++) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put(String.valueOf(j), String.valueOf(j));
			data.add(dataMap);
		}

		SimpleAdapter adpater = new SimpleAdapter(BaseActivity.this, data, itemId, title, ids);
		mListView.setAdapter(adpater);
	}

	/**
	 * 主线程Handler，用来在线程中通知页面，适用于不带网络请求的操作
	 */
	public Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// Lets worker threads post UI updates that involve no network request; every message
			// goes straight to onUIHandleMessage without reading its bundle.
			onUIHandleMessage(msg);
		};
	};

	/**
	 * 加载完毕
	 */
	public void complete() {
		HttpRequests.stopProgressDialog();
	};

	/**
	 * 请求成功
	 *
	 * @param method
	 * @param status
	 * @param data
	 */
	public void successCallBack(String method, int status, String data) {
		
	}

	/**
	 * 请求失败
	 *
	 * @param method
	 * @param error
	 */
	public void failCallBack(String method, String error) {
		// Default failure handling shows the error text as a toast; a subclass that overrides this
		// loses the toast unless it calls super.
		ToastUtils.show(BaseActivity.this, error);
	}

	protected void onHandleMessage(Message msg) {
	};

	protected void onUIHandleMessage(Message msg) {
	};
	
	/**
	 * item 内容改变
	 * 
	 * @param event
	 */
	@Subscribe
	public void onEventMainThread(RefreshEvent event) {
		
		
		
	}
	
	
	/**
	 * 页面跳转参数类
	 *
	 */
	class JumpTrackAndData {
		
		//跳转轨迹Id
		private long trackId;
		//源页面类名
		private String from;
		//源页面
		private BaseActivity fromActivity;
		//目标页面类名
		private String to;
		//目标页面
		private BaseActivity toActivity;
		//传入数据
		private Bundle data;
		//是否杀死源页面
		private boolean isFinished;
		
		/**
		 * toActivity is not a constructor argument, so it stays null until setToActivity is
		 * called.
		 */
		public JumpTrackAndData(long trackId,String from,BaseActivity fromActivity,String to,Bundle data,boolean isFinished) {
			this.trackId = trackId;
			this.from = from;
			this.fromActivity = fromActivity;
			this.to = to;
			this.data = data;
			this.isFinished = isFinished;
		}

		public long getTrackId() {
			return trackId;
		}

		public void setTrackId(long trackId) {
			this.trackId = trackId;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public BaseActivity getFromActivity() {
			return fromActivity;
		}

		public void setFromActivity(BaseActivity fromActivity) {
			this.fromActivity = fromActivity;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public Bundle getData() {
			return data;
		}

		public void setData(Bundle data) {
			this.data = data;
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished(boolean isFinished) {
			this.isFinished = isFinished;
		}

		public BaseActivity getToActivity() {
			return toActivity;
		}

		public void setToActivity(BaseActivity toActivity) {
			this.toActivity = toActivity;
		}
		
	}
	
}
