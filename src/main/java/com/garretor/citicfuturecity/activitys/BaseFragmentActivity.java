/*
 * Base activity that each screen extends to get a shared slide-out side menu, status-bar tinting,
 * push-agent start-up, analytics hooks and a common way to receive request results. onCreate
 * inflates the menu layout, attaches it to a MenuDrawer, looks up the menu's rows and wires their
 * click handlers, and onResume then refreshes the menu from stored preferences. Login state, user
 * name, customer type and selected cell are all read from PreferencesUtils, which the logout
 * handler and the subclass screens also write. Request results arrive as Messages on baseHanlder
 * and are routed to the overridable successCallBack, failCallBack and onHandleMessage hooks.
 * onPause and onResume record timestamps so getDuraion can report how long the screen was last
 * visible.
 */
package com.garretor.citicfuturecity.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.MenuAdapter;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.interfaces.ICalcDuration;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.umeng.MyPushIntentService;
import com.garretor.citicfuturecity.utils.BitmapUtil;
import com.garretor.citicfuturecity.utils.DataCleanManager;
import com.garretor.citicfuturecity.utils.L;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ScreenUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.Subscribe;

import net.simonvt.menudrawer.MenuDrawer;

@SuppressLint("HandlerLeak")
public abstract class BaseFragmentActivity extends FragmentActivity implements ICalcDuration {
	/**
	 * Drawer that overlays the content; created in initMenu, so it is null until onCreate has run
	 * that far.
	 */
	public MenuDrawer mMenuDrawer;
	public ViewGroup menuView;
	public ViewGroup contentView;
	private PushAgent mPushAgent;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
	 * receiver leaks or unregistering throws.
	 */
	private CallbackReceiver callbackReceiver;

	public ImageView leftBtn;
	private LinearLayout myOrderLL,userCenter,serviceLL, feedbackLL, aboutLL, logoutLL, menuCellLL,vLL,clearDataLL;
	private Button loginBtn;
	private TextView userNameTv, labelTv, currentCell;
	public TextView titleTxt;
	public ImageButton rightBtn;
	public ImageButton rightBtnOne;
	private ListView mList;
	private MenuAdapter mAdapter;
	/**
	 * Every avatar load shows the default menu picture while loading, on failure and for an empty
	 * URI, and caches in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.menu_default_pic).showImageForEmptyUri(R.drawable.menu_default_pic).showImageOnLoading(R.drawable.menu_default_pic).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	public ViewGroup userPicLL;
	public ImageView userPic,menuVimg;
	/**
	 * Both timestamps are wall-clock milliseconds set in onResume and onPause; endTime stays 0
	 * until the first pause.
	 */
	private long startTime;
	private long endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the app-wide AppManager stack; onDestroy removes it again with
		// finishActivity.
		AppManager.getAppManager().addActivity(this);

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(CloudLifeApp.mRegisterCallback);
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		callbackReceiver = new CallbackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("callback_receiver_action");
		registerReceiver(callbackReceiver, filter);

		// GoodsDetailsActivity keeps the default status bar; every other subclass gets a
		// translucent, red-tinted one.
		if (!getClass().equals(GoodsDetailsActivity.class)) {
			// FLAG_TRANSLUCENT_STATUS is only honoured from KitKat on, so older devices just get
			// the tint call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
			}

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(com.garretor.citicfuturecity.R.color.title_red);
		}
		// The menu layout must be inflated before initMenu hands it to the drawer and before
		// initControl searches it for rows; initEvents then needs the views initControl found.
		this.menuView = (ViewGroup) LayoutInflater.from(this).inflate(com.garretor.citicfuturecity.R.layout.menu_main, null);
		initMenu();
		initControl();
		initEvents();

	}

	/**
	 * Looks the title-bar views up in the activity's own content, not in the menu, so it finds
	 * them only after a subclass has set a layout that contains these ids.
	 */
	public void initTitleView() {
		leftBtn = (ImageView) findViewById(com.garretor.citicfuturecity.R.id.user_pic_btn);
		userPicLL = (ViewGroup) findViewById(com.garretor.citicfuturecity.R.id.user_pic_ll);
		rightBtn = (ImageButton) findViewById(com.garretor.citicfuturecity.R.id.right_btn);
		rightBtnOne = (ImageButton) findViewById(com.garretor.citicfuturecity.R.id.right_btn_one);
		titleTxt = (TextView) findViewById(com.garretor.citicfuturecity.R.id.title_txt);
	}

	private void initMenu() {
		// Integer division runs before the multiply, so a 1081-pixel-wide screen gives 1081 / 4 =
		// 270, then 270 * 3 = 810.
		int menuSize = (ScreenUtils.getScreenWidth(this)) / 4 * 3;
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
		mMenuDrawer.setTouchMode(1);
		mMenuDrawer.setContentView(contentView);
		mMenuDrawer.setMenuView(menuView);
		mMenuDrawer.setMaxAnimationDuration(3000);
		mMenuDrawer.setHardwareLayerEnabled(false);
		// The drawer width comes from the menu_width dimension resource; the cast drops any
		// fractional pixel.
		mMenuDrawer.setMenuSize((int) getResources().getDimension(R.dimen.menu_width));

	}

	public void initControl() {

		myOrderLL = (LinearLayout) menuView.findViewById(R.id.menu_myorder_layout);
		userCenter = (LinearLayout) menuView.findViewById(R.id.user_center);
		serviceLL = (LinearLayout) menuView.findViewById(R.id.menu_service_layout);
		feedbackLL = (LinearLayout) menuView.findViewById(R.id.menu_feedback_layout);
		aboutLL = (LinearLayout) menuView.findViewById(R.id.menu_about_layout);
		logoutLL = (LinearLayout) menuView.findViewById(R.id.menu_logout_layout);
		clearDataLL = (LinearLayout) menuView.findViewById(R.id.menu_clear_data_layout);
		menuCellLL = (LinearLayout) menuView.findViewById(R.id.menu_cells_layout);
		vLL = (LinearLayout) menuView.findViewById(R.id.menu_v_layout);
		loginBtn = (Button) menuView.findViewById(R.id.menu_login_btn);
		userNameTv = (TextView) menuView.findViewById(R.id.menu_user_name_tv);
		labelTv = (TextView) menuView.findViewById(R.id.menu_user_label_tv);
		currentCell = (TextView) menuView.findViewById(R.id.menu_current_cell_tv);
		// Unlike the other lookups this searches the activity's view tree rather than menuView.
		userPic = (ImageView) findViewById(R.id.menu_img_user_icon);
		menuVimg = (ImageView) menuView.findViewById(R.id.menu_v_img);
		
	}

	private void gotoLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("isNotFirst", true);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Rebuilds the menu header from preferences; called on every resume and after logout so
	 * changes made on other screens show up.
	 */
	private void updateUI() {
		String myPic = PreferencesUtils.getString(this, "userPic");

		// The avatar URL is the img_list_base_url string with the stored userPic appended; with no
		// stored picture the image options fall back to the default picture.
		ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + myPic, userPic, options);

		// An empty userId means logged out. The logout row is made INVISIBLE rather than GONE, so
		// it keeps its space in the layout.
		if (StringUtils.isEmpty(PreferencesUtils.getString(this, "userId"))) {
			loginBtn.setVisibility(View.VISIBLE);
			userNameTv.setVisibility(View.GONE);
			menuVimg.setVisibility(View.GONE);
			logoutLL.setVisibility(View.INVISIBLE);
			labelTv.setVisibility(View.GONE);
		} else {
			loginBtn.setVisibility(View.GONE);
			userNameTv.setVisibility(View.VISIBLE);
			labelTv.setVisibility(View.VISIBLE);
			logoutLL.setVisibility(View.VISIBLE);
			// Name and label are set only when both nickName and customerType are non-empty;
			// otherwise they keep whatever text they already had.
			if (!StringUtils.isEmpty(PreferencesUtils.getString(this, "nickName")) && !StringUtils.isEmpty(PreferencesUtils.getString(this, "customerType"))) {
				userNameTv.setText(PreferencesUtils.getString(this, "nickName"));
				// Types 1, 2 and 3 each set their own label and show the badge, 0 hides the badge,
				// and any other value leaves label and badge as they were.
				if ("1".equals(PreferencesUtils.getString(this, "customerType"))) {
					labelTv.setText("认证业主");
					menuVimg.setVisibility(View.VISIBLE);
				} else if ("2".equals(PreferencesUtils.getString(this, "customerType"))) {
					labelTv.setText("认证租户");
					menuVimg.setVisibility(View.VISIBLE);
				} else if ("3".equals(PreferencesUtils.getString(this, "customerType"))) {
					labelTv.setText("认证住户");
					menuVimg.setVisibility(View.VISIBLE);
				} else if ("0".equals(PreferencesUtils.getString(this, "customerType"))) {
					labelTv.setText("未认证");
					menuVimg.setVisibility(View.GONE);
				}
			}
		}
		// Runs in both states, so the selected cell shows even when logged out.
		currentCell.setText(PreferencesUtils.getString(this, "cellsName"));
	}

	public void initEvents() {

		userCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BaseFragmentActivity.this, UserInfoActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				MobclickAgent.onEvent(BaseFragmentActivity.this, "yhzx010");
			}
		});
		// Logged-out users are sent to login; logged-in users open the user info screen, the same
		// target as the userCenter row.
		userPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(PreferencesUtils.getString(BaseFragmentActivity.this, "userId"))) {
					gotoLogin();
				} else {
					Intent i = new Intent(BaseFragmentActivity.this, UserInfoActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BaseFragmentActivity.this, LoginActivity.class);
				i.putExtra("isNotFirst", true);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		menuCellLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BaseFragmentActivity.this, CellsSelectActivity.class);
				i.putExtra("isFirst", false);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				MobclickAgent.onEvent(BaseFragmentActivity.this, "yhzx009");
			}
		});

		myOrderLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(PreferencesUtils.getString(BaseFragmentActivity.this, "userId"))) {
					gotoLogin();
				} else {
					MobclickAgent.onEvent(BaseFragmentActivity.this, "yhzx004");
					Intent i = new Intent(BaseFragmentActivity.this, MyOrderActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		clearDataLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNoticeDialog("清除缓存");
				MobclickAgent.onEvent(BaseFragmentActivity.this, "yhzx008");
			}
		});
		feedbackLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(PreferencesUtils.getString(BaseFragmentActivity.this, "userId"))) {
					gotoLogin();
				} else {
					Intent i = new Intent(BaseFragmentActivity.this, MsgFanKuiActivity.class);
					startActivity(i);
					MobclickAgent.onEvent(BaseFragmentActivity.this, "yhzx006");
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		});
		serviceLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNoticeDialog("联系客服");
				MobclickAgent.onEvent(BaseFragmentActivity.this, "yhzx005");
			}
		});
		aboutLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BaseFragmentActivity.this, AboutActivity.class);
				startActivity(i);
				MobclickAgent.onEvent(BaseFragmentActivity.this, "yhzx007");
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		logoutLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values to keep across logout are read first, because clearPreferences below
				// wipes every key.
				String phonesd = PreferencesUtils.getString(BaseFragmentActivity.this, "userName");
				String cellName = PreferencesUtils.getString(BaseFragmentActivity.this, "cellsName");
				String cellId = PreferencesUtils.getString(BaseFragmentActivity.this, "cellsId");
				String addr = PreferencesUtils.getString(BaseFragmentActivity.this, "addr");
				String propertyId = PreferencesUtils.getString(BaseFragmentActivity.this, "propertyId");
				String propertyMobile = PreferencesUtils.getString(BaseFragmentActivity.this, "propertyMobile");
				String cellsNo = PreferencesUtils.getString(BaseFragmentActivity.this, "cellsNo");
				PreferencesUtils.clearPreferences(BaseFragmentActivity.this);
				// Restores the saved values; userName is stored back under the key phonesd, and
				// userId is not restored, so updateUI sees the user as logged out.
				PreferencesUtils.putString(BaseFragmentActivity.this, "cellsNo", cellsNo);
				PreferencesUtils.putString(BaseFragmentActivity.this, "phonesd", phonesd);
				PreferencesUtils.putString(BaseFragmentActivity.this, "cellsId", cellId);
				PreferencesUtils.putString(BaseFragmentActivity.this, "cellsName", cellName);
				PreferencesUtils.putString(BaseFragmentActivity.this, "addr", addr);
				PreferencesUtils.putString(BaseFragmentActivity.this, "propertyId", propertyId);
				PreferencesUtils.putString(BaseFragmentActivity.this, "propertyMobile", propertyMobile);
				// The Handler is created on the main thread inside a click, so updateUI runs on
				// the UI thread about 200 ms after the preferences are rewritten.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						updateUI();

					}
				}, 200);
			}
		});
	}

	/**
	 * The string passed by the service row selects the call dialog; any other value, including the
	 * one the clear-cache row passes, selects the cache-clearing dialog.
	 */
	private void showNoticeDialog(String type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		if ("联系客服".equals(type)) {
			builder.setTitle("提示");
			builder.setMessage("确定要拨打客服电话吗?");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Dials the number stored under tel; if none is stored the default empty
					// string yields the bare URI tel:.
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + PreferencesUtils.getString(BaseFragmentActivity.this, "tel", "")));
					startActivity(intent);

				}
			});
		} else {
			builder.setTitle("清除缓存");
			builder.setMessage("确定要清除缓存吗?");

			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Empties both image-loader caches, then deletes the MyPic and CrashLogs
					// folders that BitmapUtil.getPath resolves.
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();
					DataCleanManager.cleanCustomCache(BitmapUtil.getPath("MyPic/"));
					DataCleanManager.cleanCustomCache(BitmapUtil.getPath("CrashLogs/"));
					ToastUtils.show(getBaseContext(), "清除成功");

				}
			});
		}
		// Both dialog variants share this cancel button, which only dismisses.
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog noticeDialog = builder.create();
		noticeDialog.show();

	}

	/**
	 * Sets or clears just the translucent-status bit with OR or AND-NOT, leaving other window
	 * flags intact; setAttributes is needed because changing the copied params alone does not
	 * apply them.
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
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing from a request so it does not outlive the
		// activity window.
		HttpRequests.stopProgressDialog();
		unregisterReceiver(callbackReceiver);
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	};

	@Override
	protected void onStart() {
		super.onStart();
	};

	@Override
	protected void onPause() {
		// Hides any request progress dialog whenever the screen leaves the foreground.
		HttpRequests.stopProgressDialog();
		super.onPause();
		endTime = System.currentTimeMillis();
		MobclickAgent.onPause(this);
	}

	@Override
	public long getDuraion() {
		return endTime - startTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menu refresh happens on every resume so that returning from login, logout or cell
		// selection updates the header.
		updateUI();
		this.startTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
	}

	class CallbackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in onCreate is handled; the work is posted to uiHandler
			// so it runs on the main thread.
			if (intent.getAction().equals("callback_receiver_action")) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {

					}
				});
			}
		}
	}

	/**
	 * Public helper that just dismisses the shared request progress dialog.
	 */
	public void complete() {
		HttpRequests.stopProgressDialog();
	}

	public Handler baseHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the request result from the bundle; a missing status key reads as 0, and
			// missing strings read as null.
			Bundle b = msg.getData();
			int status = b.getInt("status");
			String data = b.getString("data");
			String error = b.getString("error");
			String method = b.getString("method");

			// what: 0 = request failed, 1 = request succeeded
			if (msg.what == 0) {
				failCallBack(method, error);
			} else if (msg.what == 1) {
				// A successful request with an empty body is treated as a failure and reported
				// with the error text.
				if (StringUtils.isEmpty(data)) {
					failCallBack(method, error);
				} else {
					successCallBack(method, status, data);
				}
			} else {
				// Any other what value is left to the subclass through onHandleMessage.
				onHandleMessage(msg);
			}

		}
	};

	/**
	 * Forwards every message unchanged to onUIHandleMessage, which subclasses override.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onUIHandleMessage(msg);
		}
	};

	/**
	 * Empty hook; subclasses override it to handle a non-empty successful response for the given
	 * method.
	 */
	public void successCallBack(String method, int code, String response) {

	}

	/**
	 * Default failure handling shows the error text as a toast and logs it together with the
	 * method name.
	 */
	public void failCallBack(String method, String response) {
		ToastUtils.show(this, response);
		L.d("matt", response + "method:" + method);
	}

	protected void onHandleMessage(Message msg) {

	}

	protected void onUIHandleMessage(Message msg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes the activity; the event is still
		// passed on to super and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe
	public void onEventMainThread(RefreshEvent event) {
	}

}
