/*
 * Completes registration by collecting a nickname and a password, with an optional avatar taken
 * from the gallery or the camera. openCarem starts one of two image requests, and onActivityResult
 * turns the result into a saved JPEG whose path is kept in filePath. register sends the nickname
 * and password, and successCallBack handles the reply. On code 0 the reply's user profile is
 * stored in preferences, then the avatar is uploaded through uploadPic, which reads the userId
 * just stored, and the home screen is opened. On code 1 the user is sent to login.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.BitmapUtil;
import com.garretor.citicfuturecity.utils.MD5;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterDetailActivity extends BaseActivity {
	private ImageView creame_smal, add_creame;
	private EditText userNickEt,  pwdEt, confirmPwdEt;
	private Button regBtn;
	private byte[] mContent;
	private TextView register;
	private Bitmap myBitmap;
	/**
	 * Null until an image result arrives; the avatar is uploaded after registration only when this
	 * is set.
	 */
	private String filePath;
	private RelativeLayout linearLayouTtitleBar;
	/**
	 * Cleared before each request, so only the fields set there are sent.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerdetail);
		initTitleView();
		creame_smal = (ImageView) findViewById(R.id.creame_smal);
		add_creame = (ImageView) findViewById(R.id.add_creame);
		regBtn = (Button) findViewById(R.id.register_btn);
		userNickEt = (EditText)findViewById(R.id.user_nick_et);
		pwdEt = (EditText)findViewById(R.id.password_et);
		confirmPwdEt = (EditText)findViewById(R.id.confirm_password_et);
		userNickEt.setHint(getResources().getString(R.string.userinput));
		pwdEt.setHint(getResources().getString(R.string.usersecreat));
		confirmPwdEt.setHint(getResources().getString(R.string.usersecreat1));
		linearLayouTtitleBar = (RelativeLayout) findViewById(R.id.linearLayouTtitleBar);
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("注册");
	}

	private void openCarem() {
		// The dialog index doubles as the request code: 0 for the gallery, 1 for the camera, as
		// checked in onActivityResult.
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(RegisterDetailActivity.this)
				.setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 1 为拍照，其余为从相册选择
						if (item == 1) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its picture to this URI instead of returning it,
							// so the request-1 branch of onActivityResult takes the path from
							// BitmapUtil rather than from the result intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									BitmapUtil.imageUri);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							// These extras ask for a square 80x80 crop with the bitmap returned
							// inline, which is why onActivityResult also looks for a "data" extra.
							intent.putExtra("crop", "true");
							// Aspect ratio
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							// Output size
							intent.putExtra("outputX", 80);
							intent.putExtra("outputY", 80);
							intent.putExtra("return-data", true);
							startActivityForResult(intent, 0);
						}
					}
				}).create();
		dlg.show();
	}
	
	private void register() {
		paramsMap.clear();
		paramsMap.put("nickName",  userNickEt.getText().toString().trim());
		// The password is trimmed before sending, although the match check in regBtn compares the
		// untrimmed text.
		paramsMap.put("pwd",  pwdEt.getText().toString().trim());
		CallServices.register(this, paramsMap, baseHanlder, true, "注册中...");
	}

	private void initEvent() {
		add_creame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCarem();
			}
		});
		creame_smal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCarem();
			}
		});
		regBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phon =  userNickEt.getText().toString();
				String serre = pwdEt.getText().toString();
				String serre2 =confirmPwdEt.getText().toString();
				// The fields are checked untrimmed, so a field holding only spaces counts as
				// filled.
				if (phon != null && phon.length() != 0 && serre != null && serre.length() != 0 &&
						serre2 != null && serre2.length() != 0) {
					// Exact comparison: "abc " and "abc" do not match, while "abc " twice passes
					// and "abc" is sent.
					if (serre.equals(serre2)) {
						register();
					} else {
						Toast.makeText(RegisterDetailActivity.this, "2次输入密码不一致！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterDetailActivity.this, "亲，填写不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userNickEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each field hides its hint while focused and restores it from resources when
				// focus leaves.
				if (hasFocus) {
					userNickEt.setHint(null);
				} else {
					userNickEt.setHint(getResources().getString(
							R.string.userinput));
				}
			}
		});
		pwdEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdEt.setHint(null);
				} else {
					pwdEt.setHint(getResources()
							.getString(R.string.usersecreat));
				}
			}
		});
		confirmPwdEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					confirmPwdEt.setHint(null);
				} else {
					confirmPwdEt.setHint(getResources()
							.getString(R.string.usersecreat1));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		// The value -1 is RESULT_OK; a cancelled picker is ignored, and filePath keeps any earlier
		// choice.
		if (resultCode == -1) {
			if (requestCode == 0) {
				Uri uri = data.getData();
				// With no URI, the picker returned the cropped bitmap in the extras instead; if
				// the extras are missing too, nothing changes.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data"); // 提取缩略图
						creame_smal.setImageBitmap(photo);
						filePath = savebitmap(photo).getAbsolutePath();
					}
				} else {
					try {
						// A full bitmap is decoded from the content URI; failures are only
						// printed, leaving filePath as before.
						Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, uri);
						creame_smal.setImageBitmap(photo);
						filePath = savebitmap(photo).getAbsolutePath();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == 1) {
				// The path comes from BitmapUtil and the file is shown through ImageLoader with a
				// file URI; no bitmap is decoded here.
				filePath = BitmapUtil.getFilePath().getAbsolutePath();
				ImageLoader.getInstance().displayImage("file:///" + filePath,
						creame_smal);
			}
		}
	}

	private File savebitmap(Bitmap bmp) {
		// Both gallery cases write to the file BitmapUtil supplies, at JPEG quality 100. On an
		// exception the trace is printed and the File is still returned, so the caller gets a path
		// whether or not the write completed.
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
	
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// Code 0 is success and code 1 sends the user to login; these hold for every method
			// name, including "uploadPic".
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if ("register".equals(method)) {
					// The data payload is re-serialized and parsed as a JSON object so its fields
					// can be read by key.
					JSONObject jb = JSON.parseObject(mBaseData.data.toString());
					PreferencesUtils.putString(RegisterDetailActivity.this, "customerType", jb.getString("customerType"));
					PreferencesUtils.putString(RegisterDetailActivity.this, "nickName", jb.getString("nickName"));
					PreferencesUtils.putString(RegisterDetailActivity.this, "userPic", jb.getString("userPic"));
					PreferencesUtils.putString(RegisterDetailActivity.this, "realName", jb.getString("realName"));
					PreferencesUtils.putString(RegisterDetailActivity.this, "sessionId", jb.getString("sessionId"));
					PreferencesUtils.putString(RegisterDetailActivity.this, "userId", jb.getString("userId"));
					// Optional keys are written only when present, so values already stored under
					// those preference names stay unchanged otherwise; "orgId" is stored under
					// "cellsNo" and "number" under "houseNumber".
					if (jb.containsKey("orgId")) {
						PreferencesUtils.putString(RegisterDetailActivity.this, "cellsNo", jb.getString("orgId"));// 社区id
					}
					if (jb.containsKey("buildRealName")) {
						PreferencesUtils.putString(RegisterDetailActivity.this, "buildRealName", jb.getString("buildRealName"));// 楼号
					}
					if (jb.containsKey("buildName")) {
						PreferencesUtils.putString(RegisterDetailActivity.this, "buildName", jb.getString("buildName"));// 楼号
					}
					if (jb.containsKey("houseId")) {
						PreferencesUtils.putString(RegisterDetailActivity.this, "houseId", jb.getString("houseId"));// 房间号id
					}
					if (jb.containsKey("number")) {
						PreferencesUtils.putString(RegisterDetailActivity.this, "houseNumber", jb.getString("number"));// 房间号数字
					}
					PreferencesUtils.putString(RegisterDetailActivity.this, "sex", jb.getString("sex"));
					PreferencesUtils.putString(RegisterDetailActivity.this, "eMail", jb.getString("eMail"));
					PreferencesUtils.putString(RegisterDetailActivity.this, "mobile", jb.getString("mobile"));
					// 上传图片
					if (filePath != null) {
						uploadPic(new File(filePath));
					}

					Intent i = new Intent(RegisterDetailActivity.this, HomeMainActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else if ("uploadPic".equals(method)) {

				}
				break;
			case 1:
				Intent i = new Intent(RegisterDetailActivity.this, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				// This screen is finished so that Back from the login screen does not return here.
				finish();
				break;
			default:
				ToastUtils.show(RegisterDetailActivity.this, mBaseData.desc);
				break;
			}
		}
		// The progress dialog is closed on every path, including a reply that parses to null.
		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void uploadPic(File file) {
		String userId = PreferencesUtils.getString(RegisterDetailActivity.this, "userId");
		// The signature is the MD5 of the key, the module "user", the returnUrl "aaa" and the
		// userId, joined with "|" and lowercased; those same values are sent as form fields below.
		String md5 = MD5.getMD5("YOUR_UPLOAD_SIGN_KEY"
				+ "|user|aaa|" + userId);
		String sign = md5.toLowerCase();
		RequestParams params = new RequestParams();
		ArrayList<FormBodyPart> formBodyParts = new ArrayList<FormBodyPart>();
		// If a StringBody cannot be built, the trace is printed and the parts already added are
		// still sent.
		try {
			formBodyParts.add(new FormBodyPart("userId", new StringBody(userId)));
			formBodyParts.add(new FormBodyPart("channelFlag", new StringBody("mobile")));
			formBodyParts.add(new FormBodyPart("module", new StringBody("user")));
			formBodyParts.add(new FormBodyPart("ismovie", new StringBody("0")));
			formBodyParts.add(new FormBodyPart("returnUrl", new StringBody("aaa")));
			formBodyParts.add(new FormBodyPart("sign", new StringBody(sign)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MultipartEntity multipartEntity = new MultipartEntity();
		FileBody fileBody = new FileBody(file);
		// The image goes in a part named "files", followed by the text fields in the order listed
		// above.
		multipartEntity.addPart("files", fileBody);
		for (FormBodyPart part : formBodyParts) {
			multipartEntity.addPart(part);
		}
		params.setBodyEntity(multipartEntity);
		CallServices.uploadPic(RegisterDetailActivity.this, params, baseHanlder,true, "请稍后...");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
