/*
 * Adapts a flat item list in which some positions are section header rows. On every scroll it
 * tells PinnedHeaderListView which row is first visible, so the list can refresh its pinned
 * header. Subclasses build the rows and fill the pinned header. The section positions list is only
 * read here and never changed.
 */
package com.garretor.citicfuturecity.views.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 带分组标题的列表适配器：sectionPos 里的位置是分组标题行(类型 1)，其余是普通行(类型 0)。
 * 作为列表的滚动监听，让 PinnedHeaderListView 更新顶部悬停的分组标题。
 */
public abstract class PinnedHeaderAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

    protected LayoutInflater mLayoutInflater;
    protected int mCurrentSectionPosition = -1;

    private ArrayList<T> mListItems;
    private ArrayList<Integer> mListSectionPos;

    public PinnedHeaderAdapter(Context context, ArrayList<T> listItems, ArrayList<Integer> listSectionPos) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mListItems = listItems;
        this.mListSectionPos = listSectionPos;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public T getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types returned by getItemViewType, so the list keeps separate
        // recycled views for header rows and plain rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getExView(position, convertView, parent);
    }

    public ArrayList<T> getListItems() {
        return mListItems;
    }

    /** position 所在分组的标题行位置，没有则为 -1 */
    public int getCurrentSectionPosition(int position) {
        int section = -1;
        for (Integer pos : mListSectionPos) {
            // Keeps the largest header position that is not after position, so the list need not
            // be sorted: with [0, 5, 9], position 7 gives 5, and a position before the first
            // header gives -1.
            if (pos <= position && pos > section) {
                section = pos;
            }
        }
        return section;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only this list type has a pinned header; any other list that scrolls with this listener
        // is ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** 生成一行 */
    public abstract View getExView(int position, View convertView, ViewGroup parent);

    /** position 所在分组的第一个位置 */
    public abstract int getIndex(int position);

    /** 把 position 所在分组的标题写进悬停标题 v */
    public abstract void configurePinnedHeader(View v, int position);
}
