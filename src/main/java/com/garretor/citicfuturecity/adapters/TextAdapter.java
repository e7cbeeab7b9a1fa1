/*
 * Builds plain TextView rows for a list of strings and highlights the one at selectedPosition with
 * its own text colour and background. Each bind sets a fresh click listener for that position. The
 * listener records the selection, redraws the list and then reports the click to the optional
 * listener.
 */
package com.garretor.citicfuturecity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 文字选项列表（分类格子、房间列表）：点击的一项高亮并回调
 */
public class TextAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#FF6600");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private Context context;
    private List<String> items;
    private int selectedBg;
    private int normalBg;
    /**
     * -1 means nothing is highlighted until a row is clicked or a position is set.
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    /**
     * @param selectedBg 选中项的背景资源
     * @param normalBg   其它项的背景资源
     */
    public TextAdapter(Context context, List<String> items, int selectedBg, int normalBg) {
        this.context = context;
        this.items = items;
        this.selectedBg = selectedBg;
        this.normalBg = normalBg;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** 只记下选中项，不刷新 */
    public void setSelectedPositionNoNotify(int position) {
        // The highlight changes only on the next redraw, for example when the adapter is first
        // shown or notifyDataSetChanged is called.
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // 10dp in pixels, rounded to the nearest pixel: density 1.5 gives 15 and density 2.75
            // gives 28.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(14);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        boolean selected = position == selectedPosition;
        view.setText(items.get(position));
        view.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        view.setBackgroundResource(selected ? selectedBg : normalBg);
        // Replaced on every bind, because a recycled view would otherwise keep the listener for
        // its old position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before notifyDataSetChanged so the redraw already shows the new
                // highlight; the callback comes after it.
                selectedPosition = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return view;
    }
}
