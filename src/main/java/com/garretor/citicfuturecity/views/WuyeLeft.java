/*
 * The constructor reads three pipe-separated strings from preferences, pairs them by index into
 * display names and ids, and shows the names in a ListView through TextAdapter. A row click stores
 * the row's name in showText and passes the id and name to the select listener.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.TextAdapter;
import com.garretor.citicfuturecity.utils.PreferencesUtils;

import java.util.Arrays;

/**
 * 房间选择下拉面板：列出用户的房间（与偏好里“|”分隔的 houseId/buildName/buildRealName 同序）。
 * 房间信息不全时构造会抛异常。
 */
public class WuyeLeft extends LinearLayout {

    public interface OnSelectListener {
        void getValue(String value, String showText);
    }

    public TextAdapter adapter;
    /**
     * Shown until a row is picked.
     */
    public String showText = "选择房间";
    /** 房间显示名 */
    public String[] items;
    /** 房间 id */
    public String[] itemsVaule;
    public OnSelectListener mOnSelectListener;

    public WuyeLeft(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // split takes a regex, so the pipe is escaped; "a|b" gives two ids, and trailing empty
        // pieces are dropped.
        String[] ids = PreferencesUtils.getString(context, "houseId").split("\\|");
        String[] realNames = PreferencesUtils.getString(context, "buildRealName").split("\\|");
        String[] names = PreferencesUtils.getString(context, "buildName").split("\\|");
        // The id count sets the size; a shorter realName or name list throws
        // ArrayIndexOutOfBoundsException in the loop.
        items = new String[ids.length];
        itemsVaule = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The two parts are joined with no separator: "A" and "101" give "A101".
            items[i] = realNames[i] + names[i];
            itemsVaule[i] = ids[i];
        }

        // Arrays.asList is backed by items, so the adapter shows the same names in the same order.
        adapter = new TextAdapter(context, Arrays.asList(items),
                R.drawable.wuye_left_item_selected, R.drawable.wuye_left_item_normal);
        adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // showText is set before the callback, so getShowText inside the listener already
                // returns the new name.
                showText = items[position];
                if (mOnSelectListener != null) {
                    // The listener gets the id at the clicked position along with its display
                    // name.
                    mOnSelectListener.getValue(itemsVaule[position], showText);
                }
            }
        });
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getShowText() {
        return showText;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mOnSelectListener = listener;
    }
}
