/*
 * Caches a row's child views by id and stores itself as the row's tag, so KJAdapter can get it
 * back from a recycled row.
 */
package com.garretor.citicfuturecity.adapters;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * KJAdapter 的行缓存：按 id 记住本行找过的子 View
 */
public class AdapterHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    public AdapterHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id that is not found stores null, which get treats as absent, so it is looked up
            // again on the next call.
            views.put(viewId, view);
        }
        return view;
    }

    public AdapterHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
