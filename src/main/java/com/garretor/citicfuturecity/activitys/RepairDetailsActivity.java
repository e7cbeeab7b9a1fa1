/*
 * Shows one repair record, passed in the "repair" Intent extra as a Parcelable, in a read-only
 * details layout. The preparer-date row and the handling row are each shown only when their source
 * fields are non-empty. The title bar offers back, which closes the screen, and a cart button,
 * which opens ShoppingCartActivity. onCreate must set up the title bar before initEvent uses
 * leftBtn, and initView before initData writes to the views.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.Repair;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class RepairDetailsActivity extends BaseActivity {

	String buildRealName;

	String houseName;

	String houseId;

	private Repair mRepair;

	private TextView complaintTitleTxt;
	private TextView complaintContactValueTxt;
	private TextView complaintHouseNumValueTxt;
	private TextView complaintTimeTxt;
	private TextView complaintTaskKeyTxt;
	private TextView complaintTaskValueTxt;
	private TextView complaintTimeTxt1;
	private TextView complaintHandleKeyTxt;
	private TextView complaintHandleValueTxt;
	private ImageView complaintHandleValueImg;

	RelativeLayout rl_btn_one;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_details);

		initTitleView();

		// If the extra is absent this is null, and initData then leaves every view as the layout
		// defines it.
		mRepair = getIntent().getParcelableExtra("repair");
		initView();
		initEvent();
		initData(mRepair);
	}

	private void initData(Repair re) {
		if (re != null) {
			complaintTitleTxt.setText(re.service);
			complaintContactValueTxt.setText(re.contactName);
			complaintHouseNumValueTxt.setText(re.number);
			
			// Example: with preparerDate "x" and an empty resultMsg, the three acceptance views
			// are shown and the three handling views are hidden.
			if (!StringUtils.isEmpty(re.preparerDate)) {
				complaintTimeTxt.setVisibility(View.VISIBLE);
				complaintTaskKeyTxt.setVisibility(View.VISIBLE);
				complaintTaskValueTxt.setVisibility(View.VISIBLE);
			} else {
				complaintTimeTxt.setVisibility(View.GONE);
				complaintTaskKeyTxt.setVisibility(View.GONE);
				complaintTaskValueTxt.setVisibility(View.GONE);
			}
			
			// The handling row needs both receiveTime and resultMsg; if either is empty, all three
			// handling views are hidden, even when receiveMan has a value.
			if (!StringUtils.isEmpty(re.receiveTime) && !StringUtils.isEmpty(re.resultMsg)) {
				complaintTimeTxt1.setVisibility(View.VISIBLE);
				complaintHandleKeyTxt.setVisibility(View.VISIBLE);
				complaintHandleValueTxt.setVisibility(View.VISIBLE);
			} else {
				complaintTimeTxt1.setVisibility(View.GONE);
				complaintHandleKeyTxt.setVisibility(View.GONE);
				complaintHandleValueTxt.setVisibility(View.GONE);
			}

			// The texts are written whether or not their rows are visible, so hidden views still
			// hold the record's values.
			complaintTimeTxt.setText(re.preparerDate);
			complaintTaskKeyTxt.setText("报修受理");
			complaintTaskValueTxt.setText("物业系统");
			
			complaintTimeTxt1.setText(re.receiveTime);
			complaintHandleKeyTxt.setText(re.resultMsg);
			complaintHandleValueTxt.setText(re.receiveMan);
			
		}
	}

	private void initView() {
		rl_btn_one = (RelativeLayout) findViewById(R.id.rl_btn_one);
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
		complaintHandleValueImg = (ImageView) findViewById(R.id.complaintHandleValueImg);
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RepairDetailsActivity.this.finish();

			}
		});
		

	}

	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("报修");
		leftBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_back));
		// INVISIBLE keeps the share button's space in the title bar while hiding it; the icon set
		// next has no visible effect unless the button is shown again.
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_share));
		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtnOne.setVisibility(View.VISIBLE);
		rightBtnOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the application context for both the analytics event and the Intent, then
				// plays the same slide-in animation as the other screens.
				MobclickAgent.onEvent(getBaseContext(),"yhzx002");
				Intent i = new Intent(getBaseContext(),
						ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

}
