/*
 * Collects a repair request: the user writes up to 500 characters, picks a house from a dropdown
 * fed by pipe-joined preference values, and adds up to three photos. Each photo slot opens
 * PhotoPicker. The cropped result is saved as a local JPEG in imgList, shown in its slot and
 * uploaded at once, and the server's picurl then lands in imgPaths at the slot held by index.
 * Submitting sends the house, the user, the text and the comma-joined imgPaths through
 * CallServices, and successCallBack tells the two kinds of reply apart by method name. Deleting a
 * photo shifts both lists left and redraws the slots.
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
import android.widget.ListView;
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

public class WuYeBaoXiuActivity extends BaseActivity {

	TextView hasnumTV;
	EditText content;
	ImageView picOne, picTwo, picThree;
	ImageView img_delete1,img_delete2,img_delete3;
	String houseName, houseId, buildRealName;
	String phone;
	String useName;
	CloudLifeApp myApp;
	TextView wuye_addres;
	String houseNumber;
	String userName;
	/**
	 * Reused on each submit and cleared first, so no key from an earlier attempt remains.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	 Button addBtn;
	/**
	 * Views given to expandTabView as its tab contents; getPositon finds a tab by matching against
	 * this list.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ExpandTabView2 expandTabView;
	public WuyeLeft wuleLeft;
	private ListView fitListview;
	/**
	 * Local file paths of the chosen photos in slot order, so slot i shows imgList[i].
	 */
	private List<String> imgList;
	/**
	 * The three photo slots in slot order, filled once by initImageView; imageDelList below holds
	 * their delete buttons in the same order.
	 */
	private List<ImageView> imageViewList;
	private List<ImageView> imageDelList;
	private final  int IMAGE_NUM = 3;  //最多能够添加的图
	/**
	 * Resets every slot to the add picture with only the first one visible, and hides all delete
	 * buttons; callers then redraw from imgList. The lists are filled and the delete listeners
	 * attached only when the lists are empty, so calling this again adds no duplicate listeners.
	 */
	private void initImageView(){
		if(imgList == null){
			imgList = new ArrayList<String>();
		}
		if(imageViewList == null){
			imageViewList = new ArrayList<ImageView>();
		}
		if(imageViewList.isEmpty()){
			imageViewList.add(picOne);
			imageViewList.add(picTwo);
			imageViewList.add(picThree);
		}
		picOne.setVisibility(View.VISIBLE);
		picTwo.setVisibility(View.INVISIBLE);
		picThree.setVisibility(View.INVISIBLE);
		picOne.setImageResource(R.drawable.add);
		picTwo.setImageResource(R.drawable.add);
		picThree.setImageResource(R.drawable.add);
		
		if(imageDelList == null){
			imageDelList = new ArrayList<ImageView>();
		}
		if(imageDelList.isEmpty()){
			imageDelList.add(img_delete1);
			imageDelList.add(img_delete2);
			imageDelList.add(img_delete3);
			initImageDelListener();
		}
		img_delete1.setVisibility(View.INVISIBLE);
		img_delete2.setVisibility(View.INVISIBLE);
		img_delete3.setVisibility(View.INVISIBLE);
		
	}
	
	
	/**
	 * Tags each delete button with its slot number, so the shared click code can tell at click
	 * time which slot to delete.
	 */
	private void initImageDelListener(){
		for (int i = 0; i < IMAGE_NUM; i++) {
			imageDelList.get(i).setTag(i);
			imageDelList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int _index = (Integer)v.getTag();
					deleteImage(_index);
				}
			});
		}
	}
	
	/**
	 * Removes the local path at index and rebuilds the slots. The imgPaths entries after index
	 * move one step left, each remaining photo is reloaded from its file with its delete button
	 * shown, and the first free slot shows the add picture. If index holds no photo, remove throws
	 * and the method returns with nothing changed.
	 */
	private void deleteImage(int index){
		try {
			imgList.remove(index);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The reset is needed so that the slot which held the last photo goes back to its hidden
		// state before the redraw.
		initImageView();
		int length = imgList.size();
		// Example: paths [a,b,c] with slot 0 deleted leaves length 2, so imgPaths becomes
		// [b,c,null].
		for (int i = index; i < IMAGE_NUM; i++) {
			if(i<length ){
				imgPaths[i] = imgPaths[i+1];
			}else{
				imgPaths[i] = null;
			}
			
		}
		for (int i = 0; i < length; i++) {
			ImageView iv = imageViewList.get(i);
			iv.setVisibility(View.VISIBLE);
			imageDelList.get(i).setVisibility(View.VISIBLE);
			System.out.println("deleteImage imgList["+i+"] ---------------> "+imgList.get(i));
			ImageLoader.getInstance().displayImage("file:///"+imgList.get(i), iv);
		}
		// For example, with one photo left, slot 1 becomes the add button and slot 2 stays hidden.
		if(length<IMAGE_NUM){
			imageViewList.get(length).setVisibility(View.VISIBLE);
		}
		
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_save);
		content = (EditText) findViewById(R.id.et_content);
		hasnumTV = (TextView) findViewById(R.id.tv_num);
		picOne = (ImageView) findViewById(R.id.pic1);
		picTwo = (ImageView) findViewById(R.id.pic2);
		picThree = (ImageView) findViewById(R.id.pic3);
		img_delete1 = (ImageView) findViewById(R.id.img_delete1);
		img_delete2 = (ImageView) findViewById(R.id.img_delete2);
		img_delete3 = (ImageView) findViewById(R.id.img_delete3);
		// Must come after the findViewById calls above, because it puts these views into the slot
		// lists.
		initImageView();
		wuye_addres = (TextView) findViewById(R.id.currentaddr);
		myApp = (CloudLifeApp) getApplicationContext();
		userName = PreferencesUtils.getString(this, "realName", "");
		addBtn = (Button)findViewById(R.id.add_reciever_btn);
		/**
		 * 物业信息
		 */
		expandTabView = (ExpandTabView2) findViewById(R.id.expandtab_view1);
		
		// Limits the text to num (500) characters and shows the count as length/500.
		content.addTextChangedListener(new TextWatcher() {
			private int selectionEnd;
			private int selectionStart;
			private CharSequence temp;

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
				int number = num - s.length();
				// num - number equals s.length(), so 12 typed characters show as 12/500.
				hasnumTV.setText(num - number + "/" + 500);
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();
				// Past the limit, the character just before the selection start is deleted and the
				// shortened text is put back into the field.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					content.setText(s);
					content.setSelection(tempSelection);
				}

			}
		});

		// Preferences can hold several houses joined by "|". By default the first entry of each of
		// the four lists is used, e.g. houseId "12|34" gives "12", so the four lists must share
		// one order.
		houseName = PreferencesUtils.getString(this, "buildName");
		houseId = PreferencesUtils.getString(this, "houseId");
		buildRealName = PreferencesUtils.getString(this, "buildRealName");
		houseNumber = PreferencesUtils.getString(this, "houseNumber");
		if (houseId.contains("|")) {
			houseName = houseName.split("\\|")[0];
			houseId = houseId.split("\\|")[0];
			buildRealName = buildRealName.split("\\|")[0];
			houseNumber = houseNumber.split("\\|")[0];
		}
		wuye_addres.setText(buildRealName + houseNumber);
		// 物业左侧
		wuleLeft = new WuyeLeft(this);
		initVaule();
		initListener();
		initTitleView();
		enent();
		wuleLeft.showText = "选择房间";
		// 地址切换
		wuleLeft.adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// mOnSelectListener is set by initListener. A chosen row re-reads the four
				// preference lists and takes the entry at that row's position, e.g. position 1 of
				// "12|34" gives "34".
				if (wuleLeft.mOnSelectListener != null) {
					wuleLeft.showText = wuleLeft.items[position];
					wuleLeft.mOnSelectListener.getValue(
							wuleLeft.itemsVaule[position], "选择成功");
					houseName = PreferencesUtils.getString(
							WuYeBaoXiuActivity.this, "buildName");
					houseId = PreferencesUtils.getString(
							WuYeBaoXiuActivity.this, "houseId");
					buildRealName = PreferencesUtils.getString(
							WuYeBaoXiuActivity.this, "buildRealName");
					houseNumber = PreferencesUtils.getString(
							WuYeBaoXiuActivity.this, "houseNumber");
					if (houseId.contains("|")) {
						houseId = houseId.split("\\|")[position];
						houseName = houseName.split("\\|")[position];
						buildRealName = buildRealName.split("\\|")[position];
						houseNumber = houseNumber.split("\\|")[position];
					}
					wuye_addres.setText(buildRealName + houseNumber);
				}
			}
		});
	}

	/**
	 * Registers wuleLeft as the only tab, with one label, and titles that tab from the view's
	 * current text.
	 */
	private void initVaule() {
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
				onRefresh(wuleLeft, showText);
			}
		});
	}

	/**
	 * Closes the open dropdown, retitles the tab of view when the text differs, and toasts the
	 * text.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Matches by reference and returns -1 when the view is not a registered tab.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	
	@Override
	public void onBackPressed() {
		// The back press goes to the tab view first; the activity finishes only when onPressBack
		// returns false.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	/**
	 * 提交报修
	 */
	private void wuYeBaoXxiu() {
		// phone comes from the userName preference and the name from realName; pic is null when
		// slot 0 has no uploaded URL.
		phone = PreferencesUtils.getString(this, "userName");
		useName = PreferencesUtils.getString(this, "realName");
		paramsMap.clear();
		paramsMap.put("houseId", houseId);
		paramsMap.put("phone", phone);
		paramsMap.put("userName", useName);
		paramsMap.put("content", content.getText().toString());
		paramsMap.put("pic", getPicString());
		try {
			// The reply arrives in successCallBack with the method name wuYeBaoXxiu.
			CallServices.wuYeBaoXxiu(this, paramsMap, baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins uploaded URLs from slot 0 onward with commas and stops at the first empty slot. For
	 * example, [u1, u2, null] gives "u1,u2", [u1, null, u3] gives "u1", and an empty slot 0 gives
	 * null.
	 */
	public String getPicString(){
		String str = null;
		if(imgPaths[0]!=null){
			str = imgPaths[0];
			if(imgPaths[1]!=null){
				str = str+","+imgPaths[1];
				if(imgPaths[2]!=null){
					str = str+","+imgPaths[2];
				}
			
			}
		}
		return str;
		
	}

	// 设置标题
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("报修");
	}

	/**
	 * Wires the submit, back and three photo buttons. Submit only needs text that passes
	 * StringUtils.isEmpty, so photos are optional.
	 */
	private void enent() {
		// 提交
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contentText = content.getText().toString();
				if (StringUtils.isEmpty(contentText)) {
					ToastUtils.show(WuYeBaoXiuActivity.this, "亲 ,提交内容不能为空！");
				} else {
					wuYeBaoXxiu();
				}
			}
		});
		// 返回
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		picOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(0);
			}
		});

		picTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(1);
			}
		});

		picThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCarem(2);
			}
		});

	}

	/**
	 * The slot that is waiting for a photo or for its upload reply; it is set to -1 once the
	 * upload reply has been handled.
	 */
	int index;

	/**
	 * Records the slot for onActivityResult and the upload reply, then shows the picker's options
	 * anchored on picOne, whichever slot was tapped.
	 */
	private void openCarem(int flag) {
		index = flag;
		if (mPhotoPicker == null) {
			mPhotoPicker = new PhotoPicker(this);

		}
		mPhotoPicker.showOption(picOne);
	}
	
	PhotoPicker mPhotoPicker;
	/**
	 * Server URLs per slot, written by the uploadPic reply and joined by getPicString.
	 */
	private String[] imgPaths = new String[IMAGE_NUM];
	int num = 500;

	

	/**
	 * Camera and gallery results are sent on for cropping at 300x300. The crop result carries the
	 * photo, which is saved to a file and placed in the slot held by index.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPhotoPicker == null) {
			mPhotoPicker = new PhotoPicker(this);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 拍照获取
			case PhotoPicker.REQUEST_CAMERA:
				mPhotoPicker.takePhotAction(300, 300);
				break;

			// 从图库获取
			case PhotoPicker.REQUEST_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					// 把获取到的照片裁剪！
					mPhotoPicker.crop(uri, 300, 300);

				}
				break;
			// 裁剪后获取
			case PhotoPicker.REQUEST_CROP:
				// Only slots 0 to 2 pass; while index is -1 a crop result is ignored.
				if (index >= 0 && index <= IMAGE_NUM-1) {
					Bitmap photo = null;  
		            Uri uri = data.getData();  
		            if (uri == null) {  
		                
		                // With no URI the bitmap comes from the "data" extra; otherwise it is
		                // decoded from the URI.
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
					
					if(photo != null){
						// A slot picked again holds its new photo, which was added last.
						if (index < imgList.size() - 1) {
							// Example: with imgList [a,b], picking slot 0 again adds c to give
							// [a,b,c]; c is then removed and set at 0, which gives [c,b].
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

						default:
							break;
						}

						// The slot's file, imgList[index], is uploaded.
						try {
							imageDelList.get(index).setVisibility(View.VISIBLE);
							uploadPic(new File(imgList.get(index)));
						} catch (Exception e) {
						}
						
						// The picker's temporary file is removed once the photo has its own saved
						// copy.
						mPhotoPicker.deleteTempFile();
					}
				}
				break;
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadPic(File file) {
		
		// Sends the file as the multipart part "files" along with fixed fields. sign is the
		// lowercase MD5 of the fixed prefix, module, returnUrl and userId joined by "|", so the
		// module "user" and returnUrl "aaa" sent below must match the signed values.
		String userId = PreferencesUtils.getString(this, "userId");

		String sign_unString = "SIGN_KEY_PLACEHOLDER" + "|" + "user" + "|" + "aaa" + "|" + userId;
		String sign = MD5.getMD5(sign_unString);
		sign = sign.toLowerCase();

		RequestParams params = new RequestParams();
		
		List<FormBodyPart> formBodyParts = new ArrayList<FormBodyPart>();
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
		multipartEntity.addPart("files", fileBody);
		// 循环添加表单数据
		for (FormBodyPart fp : formBodyParts) {
			multipartEntity.addPart(fp);
		}
		params.setBodyEntity(multipartEntity);

		// The reply comes to successCallBack with the method name uploadPic.
		CallServices.uploadPic(this, params, baseHanlder, true, "请稍后...");
	}

	
	
	/**
	 * Decodes the image at uri using a sample size from calculateInSampleSize, and returns null
	 * when the stream can't be opened.
	 */
	public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try {
			bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * Divides by the shorter side. For example, a 1200x800 image with a 100x100 request gives
	 * round(800/100) = 8, while an image no larger than the request gives 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int h = options.outHeight;
		int w = options.outWidth;
		int inSampleSize = 1;
		if (h > reqHeight || w > reqWidth) {
			if (w > h) {
				inSampleSize = Math.round((float) h / (float) reqHeight);
			} else{
				inSampleSize = Math.round((float) w / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Writes bmp as a JPEG at quality 100 to a new file; a write error is only printed, and the
	 * file is still returned.
	 */
	private File savebitmap(Bitmap bmp) {
		
		File file = getFilePath();
		OutputStream outStream = null;
		try {
			
			outStream = new FileOutputStream(file);
			// 把位图输出到指定的文件中
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
		
	}
	
	/**
	 * Uses MyPic under external storage when it is mounted, else /udisk/MyPic/. mkdir creates only
	 * that last folder, and the file is named by the current time in milliseconds.
	 */
	public static File getFilePath() {

		String appDir = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 appDir = Environment.getExternalStorageDirectory() + "/MyPic/";
		} else {
			 appDir = "/udisk/MyPic/";
		}

		File dir = new File(appDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		String fileName = new Date().getTime() + ".jpg";
		File file = new File(dir, fileName);
		return file;
	}

	/**
	 * Parses the reply as BaseData, and an empty code shows a server error and returns. Code 0 for
	 * wuYeBaoXxiu closes the screen. For uploadPic it stores picurl in imgPaths[index], reveals
	 * the next slot and sets index to -1 so that a later reply can't overwrite that slot. Any
	 * other code shows a failure toast.
	 */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			if (mBaseData.code == null || "".equals(mBaseData.code)) {
				ToastUtils.show(getBaseContext(), "服务器异常，请稍后再试！");
				return;
			}
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if ("wuYeBaoXxiu".equals(method)) {
					ToastUtils.show(this, "已通知报修成功");
					finish();
				} else if ("uploadPic".equals(method)) {
					
					if (!StringUtils.isEmpty(data)) {
						JSONObject jb = JSON.parseObject(data);
						if(index!=-1){
							imgPaths[index] = jb.getString("picurl");
							// Slot 2 has no next slot to reveal.
							if(index==0){
								picTwo.setVisibility(View.VISIBLE);
							}else if(index==1){
								picThree.setVisibility(View.VISIBLE);
							}
							index = -1;
						}
						
					}
				}
				break;

			default:
				ToastUtils.show(this, "提交失败！");
				break;
			}
		}

		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);

	}

	// 友盟统计
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Reports event shijian16 with getDuraion() cast to int as its value.
		MobclickAgent.onEventValue(this, "shijian16", null, (int) getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
