/*
 * Feeds a list of CitysListItem to a spinner and shows each item's name, using spinner_layout for
 * the closed view and spinner_layout2 for the drop-down; both layouts must contain spinner_text.
 */
package com.garretor.citicfuturecity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.CitysListItem;

import java.util.List;

/**
 * 省/市/区下拉框的适配器：每行显示名称
 */
public class CitysAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CitysListItem> list;

    public CitysAdapter(Context context, List<CitysListItem> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /** 换成新的数据 */
    public void update(List<CitysListItem> list) {
        // Does not notify, so the caller must call notifyDataSetChanged after swapping the list.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty spinner.
        return list == null ? 0 : list.size();
    }

    @Override
    public CitysListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // 行的id取自城市库的id：换了列表时下拉框即使停在同一位置也会报告新的选择
        return Long.parseLong(getItem(position).getPcode());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.spinner_layout);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.spinner_layout2);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row is reused as it is, and only its text is reset.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.spinner_text)).setText(getItem(position).getName());
        return convertView;
    }
}
