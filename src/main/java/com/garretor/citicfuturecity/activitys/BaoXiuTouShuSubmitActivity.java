/*
 * Collects a repair or complaint report made of a text description capped at 500 characters, one
 * of the user's rooms, and up to five photos. Each photo is taken or picked through PhotoPicker,
 * cropped, saved as a JPEG and uploaded right away. The server's picture URL is kept per slot in
 * imgPaths. On submit, the house and user ids, the description, the comma-joined URLs and a type
 * flag go to the server. successCallBack branches on the method name, either opening the next
 * photo slot or closing the screen. The shared field index ties together the slot tapped, the crop
 * result and the upload reply.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.TextAdapter;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.MD5;
import com.garretor.citicfuturecity.utils.PhotoPicker;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.ExpandTabView2;
import com.garretor.citicfuturecity.views.WuyeLeft;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投诉、报修提交Activity
 *
 */
public class BaoXiuTouShuSubmitActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoxiu_toushu_submit);
		// Only "baoxiu" selects repair; any other value, null included, gets the complaint title
		// and flag, but only "tousu" is counted in onPause.
		type=this.getIntent().getStringExtra("type");//区分投诉还是报修
		content=(EditText) this.findViewById(R.id.et_content);
		hasnumTV=(TextView) this.findViewById(R.id.tv_num);
		picNumTv=(TextView) this.findViewById(R.id.pic_num);
		picOne = (ImageView) this.findViewById(R.id.pic1);
		picTwo = (ImageView) this.findViewById(R.id.pic2);
		picThree = (ImageView) this.findViewById(R.id.pic3);
		picFour = (ImageView) this.findViewById(R.id.pic4);
		picFive = (ImageView) this.findViewById(R.id.pic5);
		img_delete1=(ImageView) this.findViewById(R.id.img_delete1);
		img_delete2=(ImageView) this.findViewById(R.id.img_delete2);
		img_delete3=(ImageView) this.findViewById(R.id.img_delete3);
		img_delete4=(ImageView) this.findViewById(R.id.img_delete4);
		img_delete5=(ImageView) this.findViewById(R.id.img_delete5);

		// Must run after all ten image views are looked up, since it stores them in the slot lists
		// and binds the delete listeners.
		initImageView();
		wuye_addres=(TextView) this.findViewById(R.id.currentaddr);
		myApp=(CloudLifeApp) this.getApplicationContext();
		addBtn=(Button) this.findViewById(R.id.add_reciever_btn);
		expandTabView = (ExpandTabView2) this.findViewById(R.id.expandtab_view1);
		//提交内容限制
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				temp = s;

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows num - (num - length), which is simply the current length: 120
				// characters shows "120/500".
				int number = num - s.length();
				hasnumTV.setText(num-number + "/500");
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();

				// temp is the text seen by onTextChanged. Past 500 characters, the text from just
				// before the cursor to the selection end is deleted. setText then fires this
				// watcher again, and that pass stops because the length is no longer over the
				// limit.
				if(temp.length()>num) {

					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionEnd;
					content.setText(s);
					// setText moves the cursor, so the position saved before the reset is put
					// back.
					content.setSelection(tempSelection);
				}
			}
		});
		//获取用户信息，默认当前楼盘
		houseName=PreferencesUtils.getString(this, "buildName");
		// With several rooms, each of these preferences holds a "|"-joined list, and the first
		// entry is the default. houseNumber is never split, and only houseId is checked for "|".
		houseId=PreferencesUtils.getString(this, "houseId");
		buildRealName=PreferencesUtils.getString(this, "buildRealName");
		houseNumber=PreferencesUtils.getString(this, "houseNumber");

		if (houseId.contains("|")) {
			houseName=houseName.split("\\|")[0];
			houseId=houseId.split("\\|")[0];
			buildRealName=buildRealName.split("\\|")[0];
		}

		// The address label is the building name followed by the house number, e.g. "B3" + "1201".
		wuye_addres.setText(buildRealName+houseNumber);
		// 楼盘
		wuleLeft = new WuyeLeft(this);
		// initListener must be in place before any room is tapped, because the click handler below
		// does nothing while mOnSelectListener is null.
		initVaule();
		initListener();
		initTitleView();
		enent();
		wuleLeft.showText = "选择房间";
		// position indexes the same "|"-joined preference lists, so wuleLeft's items must share
		// their order. For example, houseId "11|22" with position 1 gives "22". Without "|", the
		// stored values are used whole.
		wuleLeft.adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (wuleLeft.mOnSelectListener != null) {
					wuleLeft.showText = wuleLeft.items[position];
					wuleLeft.mOnSelectListener.getValue(wuleLeft.itemsVaule[position], "选择成功");
					//用户信息默认当前楼盘
					houseName=PreferencesUtils.getString(BaoXiuTouShuSubmitActivity.this, "buildName");
					houseId=PreferencesUtils.getString(BaoXiuTouShuSubmitActivity.this, "houseId");
					buildRealName=PreferencesUtils.getString(BaoXiuTouShuSubmitActivity.this, "buildRealName");
					houseNumber=PreferencesUtils.getString(BaoXiuTouShuSubmitActivity.this, "houseNumber");
					//获取房间id
					if (houseId.contains("|")) {
						houseId=houseId.split("\\|")[position];
						houseName=houseName.split("\\|")[position];
						buildRealName=buildRealName.split("\\|")[position];
					}
					wuye_addres.setText(buildRealName+houseNumber);
				}
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initVaule() {
		// The order of mViewArray gives the tab index that getPositon returns; wuleLeft is tab 0.
		mViewArray.add(wuleLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(wuleLeft.getShowText(), 0);
	}
	private void initListener() {
		wuleLeft.setOnSelectListener(new WuyeLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// Only the display text is used; it becomes the tab title and the toast text.
				onRefresh(wuleLeft, showText);
			}
		});
	}

	private void onRefresh(View view, String showText) {
		// The open tab panel is closed first. The title changes only if it differs, and
		// getPositon's -1 for an unknown view skips the change.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Matches by reference, not equals, so only the exact registered view is found.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tab panel; the activity finishes only when no panel was open.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	CloudLifeApp myApp;
	TextView wuye_addres;//当前地址
	String houseId,houseName;
	String buildRealName,houseNumber;//小区名
	Button addBtn;
	EditText content;//提交内容
	TextView hasnumTV;
	/**
	 * Reused on every submit and cleared first, so no keys are left from an earlier attempt.
	 */
	Map<String, Object> paramsMap = new HashMap<>();
	ImageView picOne,picTwo,picThree,picFour,picFive;//五张照片展示
	private ImageView img_delete1,img_delete2,img_delete3,img_delete4,img_delete5;//删除按钮
	TextView picNumTv;
	PhotoPicker mPhotoPicker;
	private ExpandTabView2 expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	public WuyeLeft wuleLeft;
	String userId;
	private final int IMAGE_NUM = 5;
	/**
	 * Slot i holds the server URL of photo i, and null means empty. Deleting keeps the filled
	 * slots packed at the front.
	 */
	private String[] imgPaths = new String[IMAGE_NUM];
	private List<ImageView> imageViewList;
	private List<ImageView> imageDelList;
	/**
	 * Local file paths in slot order, used to redraw the thumbnails after a delete.
	 */
	private List<String> imgList;//本地图片地址集合
	/**
	 * The slot being filled. openCarem sets it, and it is reset to -1 once the upload reply is
	 * handled.
	 */
	int index;
	String type="";//投诉、报修
	int num=500;
	/**
	 * 初始化图片、数据
	 */
	private void initImageView() {
		// The lists are created once and kept across the repeated calls from deleteImage. Each
		// call resets every slot to the add icon, shows only the first slot and hides all delete
		// buttons; the caller then redraws what remains.
		if (null==imgList) {
			imgList=new ArrayList<>();
		}
		if (null==imageViewList) {
			imageViewList=new ArrayList<>();
		}

		if (imageViewList.isEmpty()) {
			imageViewList.add(picOne);
			imageViewList.add(picTwo);
			imageViewList.add(picThree);
			imageViewList.add(picFour);
			imageViewList.add(picFive);


		}
		picOne.setVisibility(View.VISIBLE);
		picTwo.setVisibility(View.INVISIBLE);
		picThree.setVisibility(View.INVISIBLE);
		picFour.setVisibility(View.INVISIBLE);
		picFive.setVisibility(View.INVISIBLE);
		picOne.setImageResource(R.drawable.add);
		picTwo.setImageResource(R.drawable.add);
		picThree.setImageResource(R.drawable.add);
		picFour.setImageResource(R.drawable.add);
		picFive.setImageResource(R.drawable.add);

		if (null==imageDelList) {
			imageDelList=new ArrayList<>();
		}

		if (imageDelList.isEmpty()) {
			imageDelList.add(img_delete1);
			imageDelList.add(img_delete2);
			imageDelList.add(img_delete3);
			imageDelList.add(img_delete4);
			imageDelList.add(img_delete5);
			// Listeners are bound only on the first fill, so repeated calls do not stack them.
			initImageDelListener();
		}
		img_delete1.setVisibility(View.INVISIBLE);
		img_delete2.setVisibility(View.INVISIBLE);
		img_delete3.setVisibility(View.INVISIBLE);
		img_delete4.setVisibility(View.INVISIBLE);
		img_delete5.setVisibility(View.INVISIBLE);

	}
	private void initImageDelListener() {
		for (int i = 0; i < IMAGE_NUM; i++) {
			// The tag carries the slot number, because one listener pattern serves all five
			// buttons.
			imageDelList.get(i).setTag(i);
			imageDelList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int _index=(Integer) v.getTag();
					deleteImage(_index);//执行删除本地图片操作
					if (imgList.size()>0) {
						picNumTv.setText(imgList.size() + "/5");
					}else {
						picNumTv.setText("0/5");
					}
				}
			});
		}
	}

	/**
	 * 删除单张图片
	 * @param index
	 */
	private void deleteImage(int index) {
		try {
			// A slot with no local path makes remove throw, and the method then returns with
			// nothing changed.
			imgList.remove(index);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		initImageView();//重新初始化图片
		int length = imgList.size();
		// Shifts the URLs left to keep them packed. With three photos and slot 1 deleted, length
		// is 2, imgPaths[1] takes imgPaths[2], and slots 2 to 4 become null.
		for (int i = index; i < IMAGE_NUM; i++) {
			if (i < length) {
				imgPaths[i] = imgPaths[i + 1];
			} else {
				imgPaths[i] = null;
			}
		}

		for (int i = 0; i < length; i++) {
			ImageView iv = imageViewList.get(i);
			iv.setVisibility(View.VISIBLE);
			imageDelList.get(i).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file:///" + imgList.get(i), iv);
		}
		// Reveals the add placeholder after the last photo while there is room; with five photos,
		// none is shown.
		if (length < IMAGE_NUM) {
			imageViewList.get(length).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 提交报修或投诉
	 */
	private void BaoXiuTouSu(){
		// userId is read fresh at submit time rather than taken from the field.
		userId=PreferencesUtils.getString(this, "userId");
		paramsMap.clear();
		paramsMap.put("houseId", houseId);
		paramsMap.put("userId", userId);
		paramsMap.put("content", content.getText().toString());
		// This is null when no photo was uploaded.
		paramsMap.put("picUrls", getPicString());//图片url，拼接字符串
		// The flag is "1" for repair and "0" for anything else.
		if ("baoxiu".equals(type)) {
			paramsMap.put("complRepairType", "1");//1是报修
		}else {
			paramsMap.put("complRepairType", "0");//0是投诉

		}
		try {
			CallServices.BaoXiuTouSu(this, paramsMap,
					baseHanlder, true,"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Joins URLs with commas and stops at the first null, so it relies on packed slots: [a, b,
	 * null, …] gives "a,b", and an empty slot 0 gives null.
	 */
	public String getPicString(){
		String picsString=null;
		if (imgPaths[0]!=null) {
			picsString=imgPaths[0];
			if (imgPaths[1]!=null) {
				picsString=picsString+","+imgPaths[1];
				if (imgPaths[2]!=null) {
					picsString=picsString+","+imgPaths[2];
					if (imgPaths[3]!=null) {
						picsString=picsString+","+imgPaths[3];
						if (imgPaths[4]!=null) {
							picsString=picsString+","+imgPaths[4];
						}
					}
				}
			}
		}
		return picsString;
	}

	/**
	 * 设置头部title
	 */
	@Override
	public void initTitleView() {
		super.initTitleView();
		if ("baoxiu".equals(type)) {
			titleTxt.setText("装修报修");
			content.setHint("描述报修具体内容");
			addBtn.setText("提交报修");
		}else {//点击投诉进入，title为投诉，内容提示描述内容，按钮提交投诉
			titleTxt.setText("装修投诉");
			content.setHint("描述投诉具体内容");
			addBtn.setText("提交投诉");
		}
	}
	/**
	 * 绑定点击事件
	 */
	private void enent() {
		this.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentText=content.getText().toString();
				// Blank content is refused with a toast; nothing else is checked before sending.
				if (StringUtils.isEmpty(contentText)) {
					ToastUtils.show(BaoXiuTouShuSubmitActivity.this,"亲 ,提交内容不能为空！");
				}else {
					BaoXiuTouSu();//报修或投诉
				}
			}
		});
		this.leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.picOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(0);
			}
		});
		this.picTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(1);
			}
		});
		this.picThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(2);
			}
		});
		this.picFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(3);
			}
		});
		this.picFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(4);
			}
		});
	}

	/**
	 * 弹出选图方式
	 * @param flag 	图片位置
	 */
	private void openCarem(int flag) {
		// Saved because the chosen image arrives later in onActivityResult. The picker is always
		// anchored on picOne, whatever the slot.
		index = flag;
		if (null == mPhotoPicker) {
			mPhotoPicker = new PhotoPicker(this);
		}
		mPhotoPicker.showOption(picOne);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPhotoPicker == null) {
			mPhotoPicker = new PhotoPicker(this);
		}

		// Cancelled results are ignored. Camera and gallery results go on to a 300×300 crop, and
		// only the crop result comes back as REQUEST_CROP to fill a slot.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case PhotoPicker.REQUEST_CAMERA:
				mPhotoPicker.takePhotAction(300, 300);
				break;
			case PhotoPicker.REQUEST_GALLERY:
				if (null != data) {
					Uri uri = data.getData();
					mPhotoPicker.crop(uri, 300, 300);
				}
				break;
			case PhotoPicker.REQUEST_CROP:
				if (index < 0 || index > IMAGE_NUM - 1) {
					return;
				}
				Uri uri = data.getData();
				Bitmap photo = null;
				// The crop returns either a bitmap in the "data" extra or a URI. A URI is decoded
				// with subsampling aimed at 100×100.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						photo = (Bitmap) bundle.get("data");
						imgList.add(savebitmap(photo).getAbsolutePath());
					}
				} else {
					try {
						photo = decodeSampledBitmapFromUri(uri, 100, 100);
						imgList.add(savebitmap(photo).getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (photo != null) {
					// A slot picked again holds its new photo, which was added last.
					if (index < imgList.size() - 1) {
						// Example: with photos in slots 0 to 2, picking slot 0 again appends a
						// fourth path. Since 0 < 3, that path is moved into slot 0 and the old
						// path is dropped.
						imgList.set(index, imgList.remove(imgList.size() - 1));
					}
					switch (index) {
						case 0:
							picOne.setImageBitmap(photo);
							break;
						case 1:
							picTwo.setImageBitmap(photo);
							break;
						case 2:
							picThree.setImageBitmap(photo);
							break;
						case 3:
							picFour.setImageBitmap(photo);
							break;
						case 4:
							picFive.setImageBitmap(photo);
							break;
						default:
							break;
					}

					try {
						// Any exception from showing the button or uploading is silently ignored.
						imageDelList.get(index).setVisibility(View.VISIBLE);
						File file = new File(imgList.get(index));
						uploadPic(file);
					} catch (Exception e) {
					}
					// The picker's temporary file is removed only after a photo was obtained.
					mPhotoPicker.deleteTempFile();
				}
				break;
			default:
				break;
		}
	}
	private void uploadPic(File file) {
		String userId = PreferencesUtils.getString(this, "userId");//获取当前用户id

		// The sign is the lowercase MD5 of a fixed prefix, "|user|aaa|" and the userId. "user" and
		// "aaa" match the module and returnUrl fields sent below.
		String md5 = MD5.getMD5("SIGN_KEY_PLACEHOLDER" + "|user|aaa|"+userId);
		String sign = md5.toLowerCase();//md5加密签名
		RequestParams params = new RequestParams();

		List<FormBodyPart> formBodyParts = new ArrayList<FormBodyPart>();
		try {
			formBodyParts.add(new FormBodyPart("userId",
					new StringBody(userId)));

			formBodyParts.add(new FormBodyPart("channelFlag",
					new StringBody("mobile")));
			formBodyParts.add(new FormBodyPart("module",
					new StringBody("user")));
			formBodyParts.add(new FormBodyPart("ismovie",
					new StringBody(
							"0")));
			formBodyParts.add(new FormBodyPart("returnUrl",
					new StringBody(
							"aaa")));
			formBodyParts.add(new FormBodyPart("sign",
					new StringBody(sign)));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MultipartEntity multipartEntity = new MultipartEntity();

		FileBody fileBody = new FileBody(file);
		// The image goes in a part named "files", followed by the text fields.
		multipartEntity.addPart("files", fileBody);

		for (FormBodyPart bodyPart : formBodyParts) {
			multipartEntity.addPart(bodyPart);

		}
		params.setBodyEntity(multipartEntity);
		// The reply comes back to successCallBack as method "uploadPic", which uses index to store
		// the URL.
		CallServices.uploadPic(this, params, baseHanlder, true,"请稍后...");

	}
	public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth,
											 int reqHeight) {
		Bitmap bm = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		try {
			// If the URI cannot be opened, the error is printed and null is returned.
			bm = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bm;
	}
	public int calculateInSampleSize(BitmapFactory.Options options,

									 int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// 根据需要的宽高以及图片实际的宽高，计算SampleSize
		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);

			}
		}
		return inSampleSize;

	}
 
	/**
	 * bitmap保存为file
	 * @param bmp
	 * @return
	 */
	private File savebitmap(Bitmap bmp) {
		File file = getFilePath();
		OutputStream outStream;

		try {
			outStream = new FileOutputStream(file);

			// JPEG at quality 100. A write failure is only printed, and the File is still
			// returned.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.flush();

			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}


	public static File getFilePath() {
		String file_dir;
		String storageState = Environment.getExternalStorageState();
		// Uses external storage when it is mounted, otherwise a fixed /udisk path. mkdir creates
		// only the last directory level.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			file_dir = Environment.getExternalStorageDirectory() + "/MyPic/";
		} else {
			file_dir = "/udisk/MyPic/";

		}

		File pic = new File(file_dir);
		if (!pic.exists()) {
			pic.mkdir();
		}
		// The name is the current time in milliseconds, so two saves in the same millisecond share
		// a file.
		String filename = new Date().getTime() + ".jpg";
		File file = null;
		file = new File(pic, filename);

		return file;
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		try {
			/*解析限定的json格式*/
			BaseData mBaseData = JSON.parseObject(data,BaseData.class);
			if (mBaseData!=null) {
				// A missing code shows the server-error toast. A non-numeric code throws and
				// reaches the same toast through the catch.
				if(mBaseData.code == null || "".equals(mBaseData.code)){
					ToastUtils.show(getBaseContext(),"服务器异常，请稍后再试！");
					return;
				}
				int code = Integer.parseInt(mBaseData.code);
				switch (code) {
					case 0:
						if ("uploadPic".equals(method)) {
							if (!StringUtils.isEmpty(data)) {
								JSONObject jb = JSON.parseObject(data);
								// -1 means no slot is waiting, so a stray reply stores nothing.
								if (index != -1) {
									imgPaths[index] = jb.getString("picurl");//获取服务器返回图片地址
									//展示对应的图片位置
									if (index==0) {
										// Filling slot i reveals slot i + 1; slot 4 has no next
										// slot.
										picTwo.setVisibility(View.VISIBLE);
									}else if (index==1) {
										picThree.setVisibility(View.VISIBLE);
									}else if (index==2) {
										picFour.setVisibility(View.VISIBLE);
									}else if (index==3) {
										picFive.setVisibility(View.VISIBLE);
									}
									// The count assumes slots are filled in order: slot 2 shows
									// "3/5".
									picNumTv.setText((index + 1)+"/5");
									index = -1;
								}
							}
						}else if("BaoXiuTouSu".equals(method)){
							if ("baoxiu".equals(type)) {
								ToastUtils.show(this, "已通知报修成功");
							}else {
								ToastUtils.show(this, "已通知投诉成功");
							}
							// The screen closes only after a successful submit; other codes show
							// "提交失败！".
							finish();
						}
						break;
					default:
						ToastUtils.show(this, "提交失败！");
						break;
				}
			}
		} catch (Exception ex) {
			ToastUtils.show(getBaseContext(),"服务器异常，请稍后再试！");
		}
		// The progress dialog is stopped after every success reply, including handled errors.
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
		// Usage time goes to the analytics agent under a separate event key per type, with
		// getDuraion's value cast to int.
		if ("baoxiu".equals(type)) {//报修页面使用时间统计
			MobclickAgent.onEventValue(BaoXiuTouShuSubmitActivity.this, "shijian14", null, (int)getDuraion());
		}else if ("tousu".equals(type)) {//投诉页面使用时间统计
			MobclickAgent.onEventValue(BaoXiuTouShuSubmitActivity.this, "shijian15", null, (int)getDuraion());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
