/*
 * Shows and edits the logged-in user's profile, switching between an info layout and an edit
 * layout on the same activity. The editing flag records which layout is showing, and onResume,
 * onKeyDown and the avatar callbacks check it. Displayed values come from preferences through
 * PreferencesUtils, and a successful save or avatar upload writes the new values back there before
 * redrawing. A user without a stored userId is sent to LoginActivity and this screen closes. The
 * avatar comes from the gallery with cropping or from the camera, is kept as a file and is
 * uploaded as a multipart form.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.BitmapUtil;
import com.garretor.citicfuturecity.utils.MD5;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心：资料来自登录时保存的 prefs，可编辑保存（addUserInfo）、换头像（上传），
 * 并进入修改手机号、认证身份、业主信息、修改密码
 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Positions 0 and 1 are the spinner positions; the selected string itself is sent and stored
	 * as "sex".
	 */
	private static final String[] SEXES = { "男", "女" };

	private ImageView userPicImg;
	private TextView nickTv, nameTv, phoneTv, addrTv, renzhengTv;
	private EditText nickEt, nameEt, emailEt;
	private Spinner sexSp;
	/**
	 * True while the edit layout is showing. The info views found earlier are then detached from
	 * the screen.
	 */
	private boolean editing;
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	/**
	 * The default picture is shown while loading, on failure and for an empty URI; images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_userpic)
			.showImageForEmptyUri(R.drawable.default_userpic).showImageOnLoading(R.drawable.default_userpic)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a stored userId the user must log in. The return keeps showInfo from running on
		// a finishing activity.
		if (StringUtils.isEmpty(PreferencesUtils.getString(this, "userId"))) {
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("isNotFirst", true);
			startActivity(i);
			finish();
			return;
		}
		showInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Phone, password and identity change on other screens; the stored values are shown again.
		if (!editing && nickTv != null) {
			fillInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 资料页（user_info）
	 */
	private void showInfo() {
		editing = false;
		// Each switch replaces the whole view tree, so the title bar, lookups and listeners are
		// set up again every time.
		setContentView(R.layout.user_info);
		initTitleView();
		titleTxt.setText("个人资料");
		rightTextBtn.setVisibility(View.VISIBLE);
		rightTextBtn.setText("编辑");
		rightTextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEdit();
			}
		});
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		userPicImg = (ImageView) findViewById(R.id.userinfo_mypic_img);
		nickTv = (TextView) findViewById(R.id.user_yezhu_nick);
		nameTv = (TextView) findViewById(R.id.user_name);
		phoneTv = (TextView) findViewById(R.id.user_phone);
		addrTv = (TextView) findViewById(R.id.user_addr);
		renzhengTv = (TextView) findViewById(R.id.user_yezhu_renz);

		findViewById(R.id.user_head).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCarem();
			}
		});
		phoneTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				go(new Intent(UserInfoActivity.this, MofifyMobileActivity.class));
			}
		});
		findViewById(R.id.user_renzheng).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an unverified user is sent to the property offices, as the service screens do.
				String type = PreferencesUtils.getString(UserInfoActivity.this, "customerType");
				// An empty type or "0" counts as unverified and opens verification; for example,
				// "2" instead shows "您已认证租户".
				if (StringUtils.isEmpty(type) || "0".equals(type)) {
					go(new Intent(UserInfoActivity.this, RenZhengActivity.class));
				} else {
					ToastUtils.show(UserInfoActivity.this, "您已" + customerTypeText(type));
				}
			}
		});
		findViewById(R.id.user_yezhu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				go(new Intent(UserInfoActivity.this, YezhuInfoActivity.class));
			}
		});
		findViewById(R.id.user_secreat).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(UserInfoActivity.this, ModifyPwdActivity.class);
				i.putExtra("type", "1");
				go(i);
			}
		});
		// Runs last because it writes into all the views found above.
		fillInfo();
	}

	private void fillInfo() {
		// The avatar URL is the base-URL string resource followed by the stored userPic.
		ImageLoader.getInstance().displayImage(
				getResources().getString(R.string.img_list_base_url) + PreferencesUtils.getString(this, "userPic", ""),
				userPicImg, options);
		nickTv.setText(text("nickName"));
		nameTv.setText(text("realName"));
		phoneTv.setText(text("mobile"));
		// The building name and house number are joined with no separator.
		addrTv.setText(text("buildName") + text("houseNumber"));
		renzhengTv.setText(customerTypeText(PreferencesUtils.getString(this, "customerType")));
	}

	/**
	 * 编辑页（user_info_save）
	 */
	private void showEdit() {
		editing = true;
		setContentView(R.layout.user_info_save);
		initTitleView();
		titleTxt.setText("编辑资料");
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo();
			}
		});

		nickEt = (EditText) findViewById(R.id.user_info_nickname);
		nameEt = (EditText) findViewById(R.id.user_info_name);
		sexSp = (Spinner) findViewById(R.id.user_info_sex);
		emailEt = (EditText) findViewById(R.id.user_info_email);
		Button saveBtn = (Button) findViewById(R.id.user_info_save);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SEXES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSp.setAdapter(adapter);
		// A stored "女" preselects position 1; any other value, including none, preselects 0.
		sexSp.setSelection(SEXES[1].equals(PreferencesUtils.getString(this, "sex")) ? 1 : 0);
		nickEt.setText(text("nickName"));
		nameEt.setText(text("realName"));
		emailEt.setText(text("eMail"));

		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String nickName = nickEt.getText().toString().trim();
		// Only the nickname is required; the other fields may be sent empty.
		if (StringUtils.isEmpty(nickName)) {
			ToastUtils.show(this, "昵称不能为空");
			return;
		}
		paramsMap.clear();
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
		paramsMap.put("nickName", nickName);
		paramsMap.put("realName", nameEt.getText().toString().trim());
		paramsMap.put("sex", SEXES[sexSp.getSelectedItemPosition()]);
		paramsMap.put("eMail", emailEt.getText().toString().trim());
		// The sent values stay in paramsMap, and successCallBack copies them into preferences, so
		// the map must not be refilled before the reply arrives.
		CallServices.addUserInfo(this, paramsMap, baseHanlder, true, "保存中...");
	}

	private void go(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private String text(String key) {
		String value = PreferencesUtils.getString(this, key);
		// Null preferences become "" so no "null" text is shown.
		return value == null ? "" : value;
	}

	/**
	 * Any other value, including null and "0", reads as unverified.
	 */
	private static String customerTypeText(String type) {
		if ("1".equals(type)) {
			return "认证业主";
		} else if ("2".equals(type)) {
			return "认证租户";
		} else if ("3".equals(type)) {
			return "认证住户";
		}
		return "未认证";
	}

	/**
	 * 头像：相册或拍照，同注册页
	 */
	private void openCarem() {
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 1 opens the camera, which writes to BitmapUtil.imageUri (request
						// 1). Item 0 opens the gallery with crop extras asking for an 80×80 square
						// returned in the result (request 0).
						if (item == 1) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtil.imageUri);
							startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("outputX", 80);
							intent.putExtra("outputY", 80);
							intent.putExtra("return-data", true);
							startActivityForResult(intent, 0);
						}
					}
				}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		File file = null;
		// Gallery result: a full bitmap is loaded from the returned URI, else the cropped bitmap
		// is taken from the "data" extra. Load errors are printed and leave photo null, so nothing
		// is uploaded.
		if (requestCode == 0 && data != null) {
			Bitmap photo = null;
			Uri uri = data.getData();
			try {
				if (uri != null) {
					photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				} else if (data.getExtras() != null) {
					photo = (Bitmap) data.getExtras().get("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (photo != null) {
				file = savebitmap(photo);
			}
		} else if (requestCode == 1) {
			// Camera result: the file is taken from BitmapUtil.getFilePath.
			file = BitmapUtil.getFilePath();
		}
		// The existence check skips the upload when no file was written.
		if (file != null && file.exists()) {
			// The local preview is drawn only on the info layout, since userPicImg is detached
			// while editing.
			if (userPicImg != null && !editing) {
				ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), userPicImg, options);
			}
			uploadPic(file);
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to BitmapUtil.getFilePath. On an error the trace is
	 * printed and the file is still returned; the caller's existence check then decides whether to
	 * upload.
	 */
	private File savebitmap(Bitmap bmp) {
		File file = BitmapUtil.getFilePath();
		try {
			OutputStream outStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 上传头像，参数与签名同注册页
	 */
	private void uploadPic(File file) {
		String userId = PreferencesUtils.getString(this, "userId");
		// MD5 of a fixed key string joined with "user", "aaa" and the userId by "|", lowercased;
		// "user" and "aaa" match the module and returnUrl fields sent below.
		String sign = MD5.getMD5("YOUR_UPLOAD_SIGN_KEY" + "|user|aaa|" + userId).toLowerCase();
		RequestParams params = new RequestParams();
		ArrayList<FormBodyPart> formBodyParts = new ArrayList<FormBodyPart>();
		try {
			formBodyParts.add(new FormBodyPart("userId", new StringBody(userId)));
			formBodyParts.add(new FormBodyPart("channelFlag", new StringBody("mobile")));
			formBodyParts.add(new FormBodyPart("module", new StringBody("user")));
			formBodyParts.add(new FormBodyPart("ismovie", new StringBody("0")));
			formBodyParts.add(new FormBodyPart("returnUrl", new StringBody("aaa")));
			formBodyParts.add(new FormBodyPart("sign", new StringBody(sign)));
		} catch (UnsupportedEncodingException e) {
			// Fields added before an encoding error are still sent; the rest are left out.
			e.printStackTrace();
		}
		MultipartEntity multipartEntity = new MultipartEntity();
		// The picture goes in the "files" part, followed by the text fields.
		multipartEntity.addPart("files", new FileBody(file));
		for (FormBodyPart part : formBodyParts) {
			multipartEntity.addPart(part);
		}
		params.setBodyEntity(multipartEntity);
		CallServices.uploadPic(this, params, baseHanlder, true, "上传中...");
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		HttpRequests.stopProgressDialog();
		// The upload reply is not read as BaseData. Parse errors are caught and end in the failure
		// toast.
		if ("uploadPic".equals(method)) {
			// The upload reply names the stored picture at its top level.
			String picurl = null;
			try {
				JSONObject jb = JSON.parseObject(data);
				picurl = jb == null ? null : jb.getString("picurl");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtils.isEmpty(picurl)) {
				ToastUtils.show(this, "头像上传失败");
			} else {
				// Only the returned name is stored; fillInfo adds the base URL when drawing it.
				PreferencesUtils.putString(this, "userPic", picurl);
				if (!editing) {
					fillInfo();
				}
			}
			return;
		}
		// Other replies use the BaseData form with code "0" for success.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData == null) {
			return;
		}
		if ("addUserInfo".equals(method)) {
			if ("0".equals(mBaseData.code)) {
				// The stored values are the ones that were sent, taken from paramsMap, not echoed
				// by the server.
				PreferencesUtils.putString(this, "nickName", (String) paramsMap.get("nickName"));
				PreferencesUtils.putString(this, "realName", (String) paramsMap.get("realName"));
				PreferencesUtils.putString(this, "sex", (String) paramsMap.get("sex"));
				PreferencesUtils.putString(this, "eMail", (String) paramsMap.get("eMail"));
				ToastUtils.show(this, "保存成功");
				// Returns to the info layout, which reads the values just stored.
				showInfo();
			} else {
				ToastUtils.show(this, mBaseData.desc);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the edit page first.
		if (editing && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Consumed so back returns to the info layout instead of closing the activity.
			showInfo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
