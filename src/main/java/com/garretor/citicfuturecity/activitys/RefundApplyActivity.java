/*
 * Lets the user request a refund for one item of an order, taking the order and the item from the
 * launching Intent and showing the item's picture, name, price, quantity, delivery mode and refund
 * amount. The user picks a reason, writes an explanation and can attach up to three photos through
 * PhotoPicker. Each photo is cropped, saved as a JPEG and uploaded at once, and the server's
 * picture URL is kept for its slot. The index field carries the chosen slot from openCarem through
 * onActivityResult to the upload response in successCallBack. The submit button sends the reason,
 * text and joined picture URLs, and its response also arrives in successCallBack.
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
import com.garretor.citicfuturecity.entity.ShoppingCartOrder;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderGoods;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.MD5;
import com.garretor.citicfuturecity.utils.PhotoPicker;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

public class RefundApplyActivity extends BaseActivity {
	
	private ImageView img_goods;
	private TextView tv_name;
	private TextView tv_price;
	private TextView tv_num;
	private TextView tv_wuliu;
	private TextView tv_refund_money;
	private Spinner sp_reason;
	private EditText et_content;
	private TextView tv_et_count;
	private ImageView img_upload1,img_upload2,img_upload3;
	private ImageView img_delete1,img_delete2,img_delete3;
	private Button btn_tijiao;
	/** 存放图片控件 */
	private List<ImageView> imageViewList;
	private List<ImageView> imageDelList;
	private List<String> imgList;
	PhotoPicker mPhotoPicker;
	ShoppingCartOrderGoods goods;
	ShoppingCartOrder order;
	/**
	 * Entry 0 is only a prompt, which refundApply rejects, and the selected position itself is
	 * sent as refundReason, so this order defines the codes sent to the server.
	 */
	private String[] REFUND_RESON = new String[]{"请选择退款原因","收到商品破损","收到商品与描述不符","商品质量问题","未按约定时间发货","其他"};
	private final int IMAGE_NUM = 3;
	/**
	 * Remote picture URLs by slot, written from the upload response and read by getPicString;
	 * imgList holds the matching local file paths.
	 */
	private String[] imgPaths = new String[IMAGE_NUM];
	/** 保存当前传入控件imgList下标  */
	int index = -1;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_apply);
		
		// Neither extra is checked: initView dereferences goods and refundApply reads order.type.
		order = (ShoppingCartOrder)getIntent().getSerializableExtra("ShoppingCartOrder");
		goods = (ShoppingCartOrderGoods)getIntent().getSerializableExtra("ShoppingCartOrderGoods");
		
		imgList = new ArrayList<String>();
		imageViewList = new ArrayList<ImageView>();
		imageDelList = new ArrayList<ImageView>();
		
		initTitleView();
		
		initView();
	}
	
	/**   
	 * 初始化图片上传 删除按钮
	 */
	private void initImageView(){
		// Resets all three slots to the add icon, with only the first visible and every delete
		// button hidden. The lists are filled only on the first call, so repeated calls from
		// deleteImage never add duplicates, and list position equals slot number 0 to 2.
		if(imageViewList.isEmpty()){
			imageViewList.add(img_upload1);
			imageViewList.add(img_upload2);
			imageViewList.add(img_upload3);
		}
		img_upload1.setVisibility(View.VISIBLE);
		img_upload2.setVisibility(View.INVISIBLE);
		img_upload3.setVisibility(View.INVISIBLE);
		
		img_upload1.setImageResource(R.drawable.add);
		img_upload2.setImageResource(R.drawable.add);
		img_upload3.setImageResource(R.drawable.add);
		
		if(imageDelList.isEmpty()){
			imageDelList.add(img_delete1);
			imageDelList.add(img_delete2);
			imageDelList.add(img_delete3);
		}
		
		img_delete1.setVisibility(View.INVISIBLE);
		img_delete2.setVisibility(View.INVISIBLE);
		img_delete3.setVisibility(View.INVISIBLE);
	}
	
	/**   
	 * 初始化图片删除按钮 监听器
	 */
	private void initImageDelListener(){
		for(int i=0;i<IMAGE_NUM;i++){
			// The tag carries the slot number, so each listener deletes the slot it was attached
			// to.
			imageDelList.get(i).setTag(i);
			imageDelList.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					deleteImage(position);
				}
			});
		}
	}
	
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("申请退款");
	}
	private void initView(){
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		img_goods = (ImageView)findViewById(R.id.img_goods);
		// The picture URL is the base URL resource followed by goodsImg and a fixed size query.
		ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+goods.goodsImg+"?w=220&h=164", img_goods,options);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name.setText(goods.productName);
		
		tv_price = (TextView)findViewById(R.id.tv_price);
		// saleMoney is a numeric string divided by 100 before formatting, so "1250" becomes 12.5;
		// a non-numeric value makes parseFloat throw.
		tv_price.setText(Util.convert(Float.parseFloat(goods.saleMoney)/100)+"元");
		
		tv_num = (TextView)findViewById(R.id.tv_num);
		tv_num.setText("x"+goods.number);
		
		tv_wuliu = (TextView)findViewById(R.id.tv_wuliu);
		// Only "0" shows in-store consumption; every other value shows home delivery.
		if(goods.logistics.equals("0")){
			tv_wuliu.setText("到店消费");
		}else{
			tv_wuliu.setText("送货到家");
		}
		
		tv_refund_money = (TextView)findViewById(R.id.tv_refund_money);
		// The refund shown is the full sale price of the item; refundApply does not send this
		// amount.
		tv_refund_money.setText(Util.convert(Float.parseFloat(goods.saleMoney)/100)+"元");
		sp_reason = (Spinner)findViewById(R.id.sp_reason);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getBaseContext(),R.layout.spinner_layout3,REFUND_RESON);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_reason.setAdapter(adapter);
		
		et_content = (EditText)findViewById(R.id.et_content);
		tv_et_count = (TextView)findViewById(R.id.tv_et_count);
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 500; nothing here stops longer input.
				tv_et_count.setText(et_content.getText().toString().length()+"/500");
			}
		});
		
		img_upload1 = (ImageView)findViewById(R.id.img_upload1);
		img_upload2 = (ImageView)findViewById(R.id.img_upload2);
		img_upload3 = (ImageView)findViewById(R.id.img_upload3);
		
		img_delete1 = (ImageView)findViewById(R.id.img_delete1);
		img_delete2 = (ImageView)findViewById(R.id.img_delete2);
		img_delete3 = (ImageView)findViewById(R.id.img_delete3);
		
		// Must follow the findViewById calls above, because it reads these fields;
		// initImageDelListener must follow it, because it reads imageDelList, which this call
		// fills.
		initImageView();
		
		initImageDelListener();
		
		img_upload1.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					openCarem(0);
				}
			});
		
		img_upload2.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					openCarem(1);
				}
			});
		
		img_upload3.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					openCarem(2);
				}
			});
		
		btn_tijiao = (Button)findViewById(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refundApply();
			}
		});
	}
	
	/**
	 * 打开相机
	 * @param flag
	 */
	private void openCarem(int flag) {
		// Remembers which slot was tapped so the later crop result and upload response land in it.
		index = flag;
		if(mPhotoPicker==null){
			mPhotoPicker = new PhotoPicker(RefundApplyActivity.this);
		}
		mPhotoPicker.showOption(btn_tijiao);
	}
	
	 /* 
     * 删除图片 并且 更新image控件显示
     */
	private void deleteImage(int index) {
		try {
			// Removing shifts later local paths down one place; an index with no photo throws, and
			// the method then returns without touching the views.
			imgList.remove(index);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		initImageView();
		int length = imgList.size();
		// Shifts the remote URLs down to match imgList. Example: three uploads, slot 0 deleted,
		// length 2: i=0 takes slot 1's URL, i=1 takes slot 2's, i=2 becomes "".
		for(int i=index;i<IMAGE_NUM;i++) {
			if(i < length) {
				imgPaths[i] = imgPaths[i+1];
			} else{
				imgPaths[i] = "";
			}
		}
		// Redraws the remaining photos into the first slots from their local files and shows their
		// delete buttons.
		for(int i=0;i<length;i++){
			ImageView iv = imageViewList.get(i);
			iv.setVisibility(View.VISIBLE);
			imageDelList.get(i).setVisibility(View.VISIBLE);
			System.out.println("deleteImage imgList["+i+"] ---------------> "+imgList.get(i));
			ImageLoader.getInstance().displayImage("file:///"+imgList.get(i), iv);
		}
		
		// The first slot after the photos becomes the visible add button again.
		if(length <IMAGE_NUM){
			imageViewList.get(length).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * take Photo
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Makes sure a picker exists even if openCarem has not run on this instance.
		if (mPhotoPicker == null) {
			mPhotoPicker = new PhotoPicker(this);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A camera shot or a gallery choice is passed on to cropping at 300 by 300; only the
			// crop result fills a slot.
			case PhotoPicker.REQUEST_CAMERA:
				mPhotoPicker
						.takePhotAction(300, 300);
				break;
			case PhotoPicker.REQUEST_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					mPhotoPicker.crop(uri, 300,
							300);
				}
				break;

			case PhotoPicker.REQUEST_CROP:
				// Ignores a crop result when no slot is pending.
				if(index <0|| index>IMAGE_NUM-1){
					return;
				}
				Bitmap bitmap = null;
				Uri uri = data.getData();
				// The crop result may carry the bitmap in the "data" extra instead of a URI;
				// either way the bitmap is saved to a file and its path appended to imgList.
				if (uri == null) {
					Bundle bundle = data.getExtras();
						if (bundle != null) {
							bitmap = (Bitmap) bundle.get("data");
							imgList.add(savebitmap(bitmap).getAbsolutePath());
						}
				} else {
					
					try {
						bitmap = decodeSampledBitmapFromUri(uri, 100, 100);
						imgList.add(savebitmap(bitmap).getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					// A slot picked again holds its new photo, which was added last.
					if (index < imgList.size() - 1) {
						imgList.set(index, imgList.remove(imgList.size() - 1));
					}
					// Shows the new picture in the slot that was tapped.
					switch(index){
					case 0:
						img_upload1.setImageBitmap(bitmap);
						break;
					case 1:
						img_upload2.setImageBitmap(bitmap);
						break;
					case 2:
						img_upload3.setImageBitmap(bitmap);
						break;
					}
					try {
						// The delete button appears before the upload; any exception from the
						// upload call is swallowed.
						imageDelList.get(index).setVisibility(View.VISIBLE);
						uploadPic(new File(imgList.get(index)));
					} catch (Exception e) {
					}
					mPhotoPicker.deleteTempFile();
				}
				break;
			}
		}
	}
	
	private void uploadPic(File file){
		// The sign is the lowercased MD5 of secretKey, "user", "aaa" and userId joined by "|";
		// "user" is sent as the module field and "aaa" as returnUrl, while channelFlag is sent as
		// "mobile".
		String userId = PreferencesUtils.getString(this, "userId");
		String secretKey = "YOUR_UPLOAD_SECRET_KEY";
		String channelFlag = "user";
		String attachStr = "aaa";
		
		String sss = secretKey + "|" + channelFlag + "|" + attachStr + "|"
				+ userId;
		String sign = MD5.getMD5(sss);

		sign = sign.toLowerCase();
		RequestParams params = new RequestParams();
		ArrayList<FormBodyPart> formBodyParts = new ArrayList<FormBodyPart>();
		try {
				formBodyParts.add(new FormBodyPart("userId", new StringBody(
						userId)));
				formBodyParts.add(new FormBodyPart("channelFlag", new StringBody(
						"mobile")));
				formBodyParts.add(new FormBodyPart("module", new StringBody(
						channelFlag)));
				formBodyParts.add(new FormBodyPart("ismovie", new StringBody(
						"0")));
				formBodyParts.add(new FormBodyPart("returnUrl", new StringBody(
						attachStr)));
				formBodyParts.add(new FormBodyPart("sign", new StringBody(
						sign)));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MultipartEntity multipartEntity = new MultipartEntity();
		FileBody fileBody = null;
			
			fileBody = new FileBody(file);
			// The file goes in a part named "files", ahead of the text fields.
			multipartEntity.addPart("files", fileBody);
		
		for (FormBodyPart part : formBodyParts) {
			multipartEntity.addPart(part);
		}
		params.setBodyEntity(multipartEntity);
		// The response comes back to successCallBack under the method name "uploadPic".
		CallServices.uploadPic(this,params, baseHanlder, true, "请稍后...");
	}
	private File savebitmap(Bitmap bmp){
		// Writes a JPEG at quality 100 to a new file; a failed write is only printed and the file
		// is still returned.
		File file = getFilePath();
		OutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	public static File getFilePath(){
		String path;
		File file=null;
		// Uses MyPic on external storage when it is mounted, else a fixed /udisk/MyPic; mkdir
		// creates only that last directory, and the name is the current time in milliseconds.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + "/MyPic/"; 
		}else{
			path = "/udisk" + "/MyPic/";
		}
		File appDir = new File(path);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = new Date().getTime()+".jpg";
		file = new File(appDir, fileName);
		return file;
	}
	
	/**
	 * bitmap压缩处理
	 * @param uri
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds flag is set and cleared before any stream is read; the stream is then decoded
		// once with the computed sample size.
		options.inJustDecodeBounds = true;
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bm;
	}
    
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Divides the smaller side by its requested size. Example: 400 by 300 with 100 by 100
		// requested: width is larger, so round(300 / 100) gives 3. Anything within the requested
		// size gives 1.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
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
	 * 申请退款
	 */
	private void refundApply(){
		// Checks run in order: reason first, then a non-blank explanation; each failure shows a
		// toast and sends nothing.
		if(sp_reason.getSelectedItemPosition()==0){
			ToastUtils.show(getBaseContext(), "亲，请选择退款原因!");
			return;
		}
		if(et_content.getText().toString().trim().equals("")){
			ToastUtils.show(getBaseContext(), "亲，退款说明不能为空!");
			return;
		}
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("orderUnique", goods.orderUnique);
		paramsMap.put("refundReason", sp_reason.getSelectedItemPosition()+"");
		paramsMap.put("refundDesc", et_content.getText().toString().trim());
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
		// Null when slot 0 has no uploaded picture.
		paramsMap.put("picUrl", getPicString());
		paramsMap.put("orderType", order.type);
		
		CallServices.refundApply(this, paramsMap, baseHanlder, true, "加载中...");
	}
	
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		// A numeric code "0" is success; any other code shows desc; a missing or empty code shows
		// a generic server error. A non-numeric code makes parseInt throw.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			if (mBaseData.code != null && !"".equals(mBaseData.code)) {
				int code = Integer.parseInt(mBaseData.code);
				switch (code) {
				case 0:
					if ("uploadPic".equals(method)) {
						if(!StringUtils.isEmpty(data)){
							JSONObject jb = JSON.parseObject(data);
							// Stores the returned picurl for the pending slot and reveals the next
							// add button; slot 2 has none after it.
							if (index != -1) {
								imgPaths[index] = jb.getString("picurl");
								if (index == 0) {
									img_upload2.setVisibility(View.VISIBLE);
								} else if (index == 1) {
									img_upload3.setVisibility(View.VISIBLE);
								}
								index = -1;
							}
						}
					}else{
						if("refundApply".equals(method)){
							ToastUtils.show(getBaseContext(), "申请已提交");
							// Result code 1 tells the calling screen that the request was
							// submitted.
							setResult(1);
							onBackPressed();
						}
					}
					
					HttpRequests.stopProgressDialog();
					break;
				default:
					HttpRequests.stopProgressDialog();
					ToastUtils.show(getBaseContext(), mBaseData.desc);
					break;
				}

			} else {
				ToastUtils.show(getBaseContext(), "服务器异常，请稍后再试！");
			}
		}
	}
	
	public String getPicString(){
		String str = null;
		// Joins URLs from slot 0 onward and stops at the first empty slot. Example: "a", "", "c"
		// gives "a"; an empty slot 0 gives null.
		if(!StringUtils.isEmpty(imgPaths[0])){
			str = imgPaths[0];
			if(!StringUtils.isEmpty(imgPaths[1])){
				str = str+","+imgPaths[1];
				if(!StringUtils.isEmpty(imgPaths[2])){
					str = str+","+imgPaths[2];
				}
			}
		}
		return str;
	}
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
