/*
 * Renders a city list with section rows through PinnedHeaderAdapter. getExView fills either a city
 * row or a header row with the item's areaName. getIndex and configurePinnedHeader work from each
 * item's areaGroups, which they compare and show in upper case.
 */
package com.garretor.citicfuturecity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.City;
import com.garretor.citicfuturecity.views.listviewfilter.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class CityAdapter extends PinnedHeaderAdapter<City> {
	
	public CityAdapter(Context context,
			ArrayList<City> listItems,
			ArrayList<Integer> listSectionPos) {
		super(context, listItems, listSectionPos);
	}
	
	
	@Override
	public View getExView(int position, View convertView, ViewGroup parent) {
		City data = getItem(position);
		ViewHolder holder;
		int type = getItemViewType(position);
		// View type 0 inflates a city row and type 1 a header row. The holder keeps the TextView
		// in the view's tag, so recycled views skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = mLayoutInflater.inflate(R.layout.list_item_city, null);
				holder.textView = (TextView) convertView.findViewById(R.id.textCityName);
				break;
			case 1:
				convertView = mLayoutInflater.inflate(R.layout.layout_pinner_header, null);
				holder.textView = (TextView) convertView.findViewById(R.id.textIndex);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String concatenation turns a null areaName into the text "null".
		holder.textView.setText(data.areaName + "");
		return convertView;
	}


	
	@Override
	public int getIndex(int position) {
		int i;
		int count = getCount();
		getListItems();
		// Returns the first index whose upper-cased group equals the one at position. For example,
		// groups a, A, B with position 1 give 0. Returns 0 if nothing matches.
		for (i = 0; i < count; i++) {
			String inStart = getItem(position).areaGroups.toUpperCase(Locale.getDefault());
			String outStart = getItem(i).areaGroups.toUpperCase(Locale.getDefault());
			if (inStart.equals(outStart)) {
				return i;
			}
		}
		return 0;
	}


	@Override
	public void configurePinnedHeader(View v, int position) {
		TextView header = (TextView) v.findViewById(R.id.textIndex);
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		// A negative section position leaves the header's text unchanged.
		if (mCurrentSectionPosition > -1) {
			header.setText(getItem(position).areaGroups.toUpperCase(Locale.getDefault()));
		}
	}
	
	private class ViewHolder {
		TextView textView;
	}
}
