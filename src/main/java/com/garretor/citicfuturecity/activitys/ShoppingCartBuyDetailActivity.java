/*
 * Lists, read-only, the cart items passed in the "list" intent extra, with a title bar whose left
 * button closes the screen. The adapter reads buyList directly for each row. It reuses the
 * editable cart row layout but hides the selection checkbox and the quantity editor, and shows the
 * count as plain text instead.
 */
package com.garretor.citicfuturecity.activitys;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.ShoppingCartGoods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ShoppingCartBuyDetailActivity extends BaseActivity {

	private ListView lv_goods;
	/**
	 * Replaced in onCreate by the serialized list from the intent; the adapter sizes and fills
	 * rows from whatever this field holds.
	 */
	ArrayList<ShoppingCartGoods> buyList=new ArrayList<ShoppingCartGoods>();
	/**
	 * Uses the default goods image while loading, on failure and for an empty URI, and caches in
	 * memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default).showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_buy_detail);
		
		// Must run before initView, since the adapter set there reads buyList for its count.
		buyList= (ArrayList<ShoppingCartGoods>) getIntent().getSerializableExtra("list");
		
		initTitleView();
		initView();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("购物车");
	}

	private void initView() {
		
		leftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		lv_goods.setAdapter(new ShoppingCartAdapter());

	}

	public class ShoppingCartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are built straight from buyList, so the adapter gives out no item objects and
			// no distinct ids.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ShoppingCartGoods goods=buyList.get(position);

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shopping_cart_goods_item, null);
			}

			// A new holder is filled on every call and not stored on the view, so each bind looks
			// up all children again, even on recycled rows.
			ViewHolder holder = new ViewHolder();
			holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_price_market = (TextView) convertView.findViewById(R.id.tv_price_market);
			
			holder.tv_price_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加中划线
			holder.tv_wuliu = (TextView) convertView.findViewById(R.id.tv_wuliu);
			holder.ll_num = (LinearLayout) convertView.findViewById(R.id.ll_num);
			holder.ll_num_edit = (LinearLayout) convertView.findViewById(R.id.ll_num_edit);

			// The image URL is the base URL string resource plus the item's pic path, with a fixed
			// 220×164 size query.
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + goods.pic + "?w=220&h=164", holder.img_goods,
					options);

			holder.tv_name.setText(goods.productName);
			holder.tv_price.setText(goods.salePrice+"元");
			holder.tv_price_market.setText(goods.marketPrice+"元");
			holder.ll_num.setVisibility(View.VISIBLE);
			// Shows the fixed count block and hides the quantity editor, so counts cannot change
			// here.
			holder.ll_num_edit.setVisibility(View.GONE);
			

			TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);

			holder.cb_select.setVisibility(View.GONE);
			tv_num.setText("数量："+goods.number);
			
			//配送方式 0:到店消费  1:送货上门
			if(goods.logistics==0){
				holder.tv_wuliu.setText("到店消费");
			}else if(goods.logistics==1){
				holder.tv_wuliu.setText("送货到家");
			}

			// 只展示，不响应条目点击
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView img_goods;
			TextView tv_name;
			TextView tv_price;
			TextView tv_price_market;
			CheckBox cb_select;
			TextView tv_wuliu;
			LinearLayout ll_num_edit;
			LinearLayout ll_num;
		}

	}

}
