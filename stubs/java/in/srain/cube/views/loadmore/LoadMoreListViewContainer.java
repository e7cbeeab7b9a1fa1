// Replacement for the cube-sdk load-more list container: wraps a ListView (its first ListView descendant),
// and once told there is more, asks its handler for the next page when the list's end is shown or the footer tapped.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListViewContainer extends FrameLayout implements LoadMoreContainer {

    private ListView listView;
    private LoadMoreHandler handler;
    private TextView footer;
    private boolean loading;
    private boolean hasMore;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a footer line to the list showing "loading", "tap to load more", "no more" or "no data". */
    public void useDefaultFooter() {
        if (footer != null) {
            return;
        }
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore();
            }
        });
        FrameLayout holder = new FrameLayout(getContext());
        holder.addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list().addFooterView(holder, null, false);
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
        list();
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        this.loading = false;
        this.hasMore = hasMore;
        if (emptyResult) {
            showFooter("暂无数据");
        } else if (hasMore && isEnabled()) {
            showFooter("点击加载更多");
        } else {
            showFooter("没有更多了");
        }
    }

    private void tryLoadMore() {
        if (loading || !hasMore || handler == null || !isEnabled()) {
            return;
        }
        loading = true;
        showFooter("加载中…");
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLoadMore(LoadMoreListViewContainer.this);
            }
        });
    }

    private void showFooter(String text) {
        if (footer != null) {
            footer.setText(text);
            footer.setVisibility(VISIBLE);
        }
    }

    /** The wrapped ListView, found once; its scroll listener is set here. */
    private ListView list() {
        if (listView == null) {
            listView = findListView(this);
            if (listView == null) {
                throw new IllegalStateException("LoadMoreListViewContainer needs a ListView inside it");
            }
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean hasItems = totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
                    if (hasItems && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        tryLoadMore();
                    }
                }
            });
        }
        return listView;
    }

    private static ListView findListView(ViewGroup group) {
        // Searches all descendants depth-first, while the cube-sdk container takes its first child
        // as the list.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
