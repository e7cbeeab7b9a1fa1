/*
 * Base activity for fragment screens that share a title bar, a red status bar tint and one path
 * for network results. onCreate adds the activity to AppManager, and onDestroy removes it.
 * baseHanlder reads status, data, error and method from each message bundle. It sends what 0 to
 * failCallBack and what 1 to successCallBack, or to failCallBack when data is empty; any other
 * code goes to onHandleMessage. onResume and onPause record timestamps so getDuraion can report
 * how long the screen was last visible.
 */
package com.garretor.citicfuturecity.activitys;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.List;
import java.util.Map;

/**
 * Lint is silenced for the two anonymous Handler subclasses below, which keep an implicit
 * reference to the activity.
 */
@SuppressLint("HandlerLeak")
public abstract class BaseFragmentActivityTwo extends FragmentActivity  implements ICalcDuration {

	public ViewGroup titleLayout;
	public ImageButton leftBtn;
	public ImageButton rightBtn;
	public ImageButton rightBtnOne;
	public TextView titleTxt;
	public SystemBarTintManager tintManager;// 通知栏下沉相关
	/**
	 * startTime is set in onResume and endTime in onPause, so getDuraion gives a useful value only
	 * after a pause that follows a resume; before the first pause, endTime is still 0.
	 */
	private long startTime;
	private long endTime;
	private MenuAdapter mAdapter;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it, though the
		// tint manager is still created below.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_red);// 通知栏所需颜色
	}

	/**
	 * Empty hook that subclasses may override to set up their views.
	 */
	public void initControl() {

	}

	/**
	 * These lookups return null unless setContentView has already run, so subclasses must call
	 * this after setting their layout.
	 */
	public void initTitleView() {
		leftBtn = (ImageButton) findViewById(R.id.left_btn);
		rightBtn = (ImageButton) findViewById(R.id.right_btn);
		rightBtnOne = (ImageButton) findViewById(R.id.right_btn_one);
		titleTxt = (TextView) findViewById(R.id.title_txt);
	}

	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();

		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets only the translucent bit, and AND with its complement clears only that bit; all
		// other window flags are kept.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Changes to winParams take effect only once they are written back to the window.
		win.setAttributes(winParams);
	}

	/**
	 * 网络请求成功时handler回调,子类可以重写方法做自定义处理
	 * 
	 * @param method
	 *            网络接口方法名，用来区分是哪个接口
	 * @param status
	 *            网络返回的标识
	 * @param data
	 *            网络返回的数据
	 */
	public void successCallBack(String method, int status, String data) {
	}

	/**
	 * 网络请求失败时handler回调,子类可以重写方法做自定义处理
	 * 
	 * @param method
	 *            网络接口方法名，用来区分是哪个接口
	 * @param error
	 *            网络返回的错误信息
	 */
	public void failCallBack(String method, String error) {
		// By default the error text is shown as a toast, so overrides that call super keep this
		// behaviour.
		ToastUtils.show(this, error);
	}

	/**
	 * 子类自定义handler事件处理
	 * 
	 * @param msg
	 */
	protected void onHandleMessage(Message msg) {
		
	};
	
	/**
	 * 子类自定义ui handler事件处理
	 * 
	 * @param msg
	 */
	protected void onUIHandleMessage(Message msg) {
		
	};

	/**
	 * 网络请求完成的handler回调
	 */
	public void complete() {
		HttpRequests.stopProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// Any progress dialog left by HttpRequests is dismissed before the activity is torn down,
		// as it also is in onPause and complete.
		HttpRequests.stopProgressDialog();
		super.onDestroy();

		// Pairs with addActivity in onCreate, removing this instance from the AppManager registry.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 公共handler
	 */
	public Handler baseHanlder = new Handler() {
		// A Handler built without a Looper binds to the creating thread, so this runs on the
		// thread that constructed the activity.
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Keys missing from the bundle give 0 for status and null for the strings.
			int status = b.getInt("status");
			String data = b.getString("data");
			String error = b.getString("error");
			String method = b.getString("method");
			if (msg.what == 0) {// 请求失败
				failCallBack(method, error);
			} else if (msg.what == 1) {// 请求成功
				// A success message carrying no data is treated as a failure and passes along
				// whatever error it holds, which may be null.
				if (StringUtils.isEmpty(data)) {
					failCallBack(method, error);
				} else {
					successCallBack(method, status, data);
				}
			} else {
				// Codes other than 0 and 1 are left to subclasses.
				onHandleMessage(msg);
			}
		}
	};
	
	/**
	 * 在UI线程运行的handler
	 */
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
		
			onUIHandleMessage(msg);
			
		}
	};

	@Override
	public long getDuraion() {
		// For example, a resume at 1000 ms followed by a pause at 4500 ms gives 3500 ms.
		return endTime - startTime;
	}
	
	@Override
	protected void onPause() {
		HttpRequests.stopProgressDialog();
		super.onPause();
	
		// endTime is set after super.onPause, so a subclass reads the new duration only once its
		// own super.onPause call has returned.
		endTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Builds rowNum placeholder rows, each a map such as {"0":"0"}. With empty from and to arrays,
	 * SimpleAdapter binds no fields, so every row is just an inflated itemId layout.
	 */
	protected void showList(int rowNum,int itemId,int lvId){
		ListView view = (ListView) findViewById(lvId);
		String[] strs = {};
		int[] ids = {};
		List<Map<String, String>> data= new ArrayList<Map<String,String>>();
		for(int i=0;i<rowNum;i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put(String.valueOf(i), String.valueOf(i));
			data.add(map);
		}
		SimpleAdapter adpater = new SimpleAdapter(this, data, itemId, strs, ids);
		view.setAdapter(adpater);
	}
	
	/**
	 * 跳转跟踪与传递的数据
	 * [根据数据跳转界面]
	 *
	 */
	class JumpTrackAndData {

		private long trackId;// 跳转track标识，每个track标识一条路径
		private String from;// 从哪个组件跳转过来
		private BaseFragmentActivityTwo fromActivity;// 源activity
		private String to;// 跳转到哪个组件
		private BaseFragmentActivityTwo toActivity;// 目的activity
		private Bundle data;// 跳转数据
		private boolean isFinished;// 跳转之后是否结束掉源界面

		/**
		 * toActivity is not set here and stays null until setToActivity is called.
		 */
		public JumpTrackAndData(long trackId, String from, BaseFragmentActivityTwo fromActivity, String to, Bundle data,
				boolean isFinished) {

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

		public BaseFragmentActivityTwo getFromActivity() {
			return fromActivity;
		}

		public void setFromActivity(BaseFragmentActivityTwo fromActivity) {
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

		public BaseFragmentActivityTwo getToActivity() {
			return toActivity;
		}

		public void setToActivity(BaseFragmentActivityTwo toActivity) {
			this.toActivity = toActivity;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity, not auto-repeats; the event is still passed
		// to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 接收被观察者指定的数据
	 * @param event
	 */
	@Subscribe
	public void onEventMainThread(RefreshEvent event){
		
	}
}
