/*
 * Shows one complaint received as the Parcelable "complaint" intent extra: its content, contact
 * and house number, plus an acceptance row and a handling row that appear only when their times or
 * results are present. onCreate sets up the title bar and reads the extra. It then binds the views
 * and only after that fills them, because initData writes through the view fields. The title bar
 * keeps only a back button and a cart shortcut.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.Complaint;
import com.garretor.citicfuturecity.entity.Repair;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class ComplaintDetailsActivity extends BaseActivity {

	private Repair mRepair;

	private Complaint mComplaint;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default)
			.showImageOnLoading(R.drawable.goods_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	private TextView complaintTitleTxt;
	private TextView complaintContactValueTxt;
	private TextView complaintHouseNumValueTxt;
	private TextView complaintTimeTxt;
	private TextView complaintTaskKeyTxt;
	private TextView complaintTaskValueTxt;
	private TextView complaintTimeTxt1;
	private TextView complaintHandleKeyTxt;
	private TextView complaintHandleValueTxt;
	String houseId;
	String houseName;
	String buildRealName;
	RelativeLayout rl_btn_one;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_details);
		initTitleView();
		// Null when the extra is missing; initData then leaves every view with its layout
		// defaults.
		mComplaint = (Complaint) getIntent().getParcelableExtra("complaint");
		initView();
		initEvent();
		initData(mComplaint);
	}

	/**
	 * Sets text first, then visibility, then overwrites the six timeline views. As a result the
	 * acceptance row finally shows requireTime, a fixed label and a fixed system name, and the
	 * handling row shows resolveTime, resultMsg and receiver. The earlier date, type and status
	 * values are replaced.
	 */
	private void initData(Complaint complaint) {
		if (complaint != null) {
			complaintTitleTxt.setText(complaint.content);
			complaintContactValueTxt.setText(complaint.linker);
			complaintHouseNumValueTxt.setText(complaint.houseNumber);
			complaintTimeTxt.setText(complaint.date);
			complaintTaskKeyTxt.setText(complaint.type);
			complaintTaskValueTxt.setText(complaint.status);
			complaintTimeTxt1.setText(complaint.date);
			complaintHandleKeyTxt.setText(complaint.type);
			complaintHandleValueTxt.setText(complaint.status);
			// The acceptance row is shown only when requireTime is non-empty.
			if(!StringUtils.isEmpty(complaint.requireTime)){
				complaintTimeTxt.setVisibility(View.VISIBLE);
				complaintTaskKeyTxt.setVisibility(View.VISIBLE);	
				complaintTaskValueTxt.setVisibility(View.VISIBLE);	
			}else{
				complaintTimeTxt.setVisibility(View.GONE);
				complaintTaskKeyTxt.setVisibility(View.GONE);	
				complaintTaskValueTxt.setVisibility(View.GONE);	
				
			}
			
			// The handling row needs both resolveTime and resultMsg; if either is empty, all three
			// of its views are hidden.
			if(StringUtils.isEmpty(complaint.resolveTime)||StringUtils.isEmpty(complaint.resultMsg)){
				complaintTimeTxt1.setVisibility(View.GONE);
				complaintHandleKeyTxt.setVisibility(View.GONE);	
				complaintHandleValueTxt.setVisibility(View.GONE);	
			}else{
				complaintTimeTxt1.setVisibility(View.VISIBLE);
				complaintHandleKeyTxt.setVisibility(View.VISIBLE);	
				complaintHandleValueTxt.setVisibility(View.VISIBLE);	
			}
			
			
			complaintTimeTxt.setText(complaint.requireTime);
			complaintTaskKeyTxt.setText("投诉受理");
			complaintTaskValueTxt.setText("物业系统");
			complaintTimeTxt1.setText(complaint.resolveTime);
			complaintHandleKeyTxt.setText(complaint.resultMsg);
			complaintHandleValueTxt.setText(complaint.receiver);
		}
	}

	private void initView() {
		rl_btn_one = (RelativeLayout)findViewById(R.id.rl_btn_one);
		// This button row is always hidden on this screen.
		rl_btn_one.setVisibility(View.GONE);
		complaintTitleTxt = (TextView) findViewById(R.id.complaintTitleTxt);
		
		complaintContactValueTxt = (TextView) findViewById(R.id.complaintContactValueTxt);
		complaintHouseNumValueTxt = (TextView) findViewById(R.id.complaintHouseNumValueTxt);
		complaintTimeTxt = (TextView) findViewById(R.id.complaintTimeTxt);
		complaintTaskKeyTxt = (TextView) findViewById(R.id.complaintTaskKeyTxt);
		complaintTaskValueTxt = (TextView) findViewById(R.id.complaintTaskValueTxt);
		complaintTimeTxt1 = (TextView) findViewById(R.id.complaintTimeTxt1);
		complaintHandleKeyTxt = (TextView) findViewById(R.id.complaintHandleKeyTxt);
		complaintHandleValueTxt = (TextView) findViewById(R.id.complaintHandleValueTxt);
	}

	private void initEvent() {
		// The back button only closes this screen.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("投诉");
		leftBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_back));

		// The share button is hidden, though it still gets an icon.
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_share));
		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtnOne.setVisibility(View.VISIBLE);
		// The cart button logs analytics event "yhzx002" and opens the shopping cart with a
		// push-left transition.
		rightBtnOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ComplaintDetailsActivity.this, "yhzx002");
				Intent i = new Intent(getBaseContext(),
						ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}
}
