/*
 * Adds a pinned section header, a right-edge index bar and a centred preview on top of a plain
 * ListView. onMeasure and onLayout size and place them after the list's own pass, and dispatchDraw
 * paints them over the rows. dispatchTouchEvent routes any gesture that begins on the bar to the
 * bar. Both the adapter's onScroll and this class's onLayout call configureHeaderView, which fills
 * the header for the first visible row and works out how far the next section's header pushes it
 * up. The bar calls showPreview and hidePreview while it is dragged.
 */
package com.garretor.citicfuturecity.views.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分组列表：顶部悬停当前分组标题（下一组标题到来时被顶上去），右侧字母索引条，
 * 拖动索引条时中间显示当前字母。三个附加 View 不是子 View，由本类测量和绘制。
 */
public class PinnedHeaderListView extends ListView {

    private PinnedHeaderAdapter<?> mAdapter;
    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderOffset;
    private IndexBarView mIndexBarView;
    private boolean mIndexTouching;
    private View mPreviewView;
    private boolean mPreviewVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves mAdapter null, which keeps the pinned header hidden.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter<?>) adapter : null;
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    public void setIndexBarView(IndexBarView view) {
        mIndexBarView = view;
        requestLayout();
    }

    public void setPreviewView(View view) {
        mPreviewView = view;
        requestLayout();
    }

    /** 按第一个可见行更新悬停标题 */
    public void configureHeaderView(int firstVisible) {
        // The header is hidden when there is no header view or no data, or when the first visible
        // row comes before every section header.
        if (mHeaderView == null || mAdapter == null || mAdapter.getCount() == 0
                || mAdapter.getCurrentSectionPosition(firstVisible) < 0) {
            mHeaderVisible = false;
            invalidate();
            return;
        }
        mAdapter.configurePinnedHeader(mHeaderView, firstVisible);
        // Measured and laid out again here because the adapter may have changed its text, and with
        // it its size.
        measureExtra(mHeaderView, getWidth(), false);
        mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        mHeaderOffset = 0;
        // getChildAt(1) is the on-screen row after the first visible one, that is position
        // firstVisible + 1.
        View next = getChildAt(1);
        if (next != null && firstVisible + 1 < mAdapter.getCount()
                && mAdapter.getItemViewType(firstVisible + 1) == 1
                && next.getTop() < mHeaderView.getMeasuredHeight()) {
            // When that row is a header overlapping the pinned one, the pinned header moves up by
            // the overlap: a 60 px header with the next row's top at 45 gives an offset of -15,
            // and at top 0 it is pushed fully off.
            mHeaderOffset = next.getTop() - mHeaderView.getMeasuredHeight();
        }
        mHeaderVisible = true;
        invalidate();
    }

    void showPreview(String text) {
        // Only a TextView preview gets the text; it is measured and centred again because the
        // width of the text can change.
        if (mPreviewView instanceof TextView) {
            ((TextView) mPreviewView).setText(text);
            measureExtra(mPreviewView, getWidth(), false);
            layoutPreview();
        }
        mPreviewVisible = true;
        invalidate();
    }

    void hidePreview() {
        mPreviewVisible = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        measureExtra(mHeaderView, width, false);
        measureExtra(mIndexBarView, width, true);
        measureExtra(mPreviewView, width, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            // Called here as well as on scroll so the header is correct after data or size
            // changes, once row positions are known.
            configureHeaderView(getFirstVisiblePosition());
        }
        if (mIndexBarView != null) {
            // Pinned to the right edge and as tall as the list.
            mIndexBarView.layout(width - mIndexBarView.getMeasuredWidth(), 0, width, b - t);
        }
        layoutPreview();
    }

    private void layoutPreview() {
        if (mPreviewView != null) {
            int left = (getWidth() - mPreviewView.getMeasuredWidth()) / 2;
            int top = (getHeight() - mPreviewView.getMeasuredHeight()) / 2;
            mPreviewView.layout(left, top, left + mPreviewView.getMeasuredWidth(),
                    top + mPreviewView.getMeasuredHeight());
        }
    }

    // 宽高取自 View 的布局参数；索引条高度与列表相同
    private void measureExtra(View view, int width, boolean fullHeight) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a positive width or height in the layout params counts as exact; match_parent and
        // wrap_content fall back to the list width and, for height, to the view's own natural
        // height.
        int widthSpec = lp != null && lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec;
        if (fullHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the extras sit on top; the preview is drawn last and covers both
        // the bar and the header.
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            drawExtra(canvas, mHeaderView, 0, mHeaderOffset);
        }
        if (mIndexBarView != null) {
            drawExtra(canvas, mIndexBarView, mIndexBarView.getLeft(), 0);
        }
        if (mPreviewView != null && mPreviewVisible) {
            drawExtra(canvas, mPreviewView, mPreviewView.getLeft(), mPreviewView.getTop());
        }
    }

    private void drawExtra(Canvas canvas, View view, int left, int top) {
        canvas.save();
        canvas.translate(left, top);
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIndexBarView != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The choice is made once per gesture, on the down event: every later event of a
                // gesture that began on the bar goes to the bar, even if the finger moves left.
                mIndexTouching = ev.getX() >= mIndexBarView.getLeft();
            }
            if (mIndexTouching) {
                MotionEvent event = MotionEvent.obtain(ev);
                // Shifted into the bar's own coordinates; the bar reads only y.
                event.offsetLocation(-mIndexBarView.getLeft(), 0);
                mIndexBarView.onTouchEvent(event);
                event.recycle();
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mIndexTouching = false;
                }
                // Consumed here, so the list never scrolls or clicks during a drag on the bar.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
