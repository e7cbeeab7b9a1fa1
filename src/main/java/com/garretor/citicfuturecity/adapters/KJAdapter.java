/*
 * Base for list adapters that inflate one row layout and leave filling it to convert in a
 * subclass. getView makes an AdapterHolder for each new row and gets it back from the tag of a
 * recycled row. It then hands that holder, with the item at that position, to convert.
 */
package com.garretor.citicfuturecity.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 通用列表适配器：按行布局生成行，子类在 convert 里填数据。数据集合由调用方持有并修改。
 */
public abstract class KJAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes show after notifyDataSetChanged.
     */
    private final Collection<T> datas;
    private final int itemLayoutId;
    private final LayoutInflater inflater;

    public KJAdapter(AbsListView view, Collection<T> datas, int itemLayoutId) {
        this.datas = datas;
        this.itemLayoutId = itemLayoutId;
        this.inflater = LayoutInflater.from(view.getContext());
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        // Lists are indexed directly; other collections are walked from the start, so position n
        // costs n+1 steps in iteration order.
        if (datas instanceof List) {
            return ((List<T>) datas).get(position);
        }
        Iterator<T> it = datas.iterator();
        for (int i = 0; i < position; i++) {
            it.next();
        }
        return it.next();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, parent, false);
            holder = new AdapterHolder(convertView);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }
        // 不监听滚动状态（列表的滚动监听归加载更多容器），isScrolling 恒为 false
        convert(holder, getItem(position), false);
        return convertView;
    }

    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);
}
