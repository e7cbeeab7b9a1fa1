// Replacement for the android-wheel WheelView: a vertical scrolling list of the adapter's items with the
// current one highlighted; tapping an item makes it current and tells the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends ScrollView {

    private static final int HIGHLIGHT = 0xFFE0E0E0;

    private final LinearLayout items;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int currentItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the adapter's items; the current item is kept, moved into the new range without telling listeners. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        items.removeAllViews();
        int count = itemCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        for (int i = 0; i < count; i++) {
            final int index = i;
            View item = adapter.getItem(i, null, items);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            items.addView(item);
        }
        showCurrent();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index (clamped to the items) current; listeners are told when it changes. */
    public void setCurrentItem(int index) {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        // An out-of-range index is clamped here, while android-wheel ignores it unless the wheel
        // is cyclic, in which case it wraps around.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrent();
        // Listeners hear only taps and setCurrentItem here, while android-wheel also tells them
        // each time a drag or fling moves the current item.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void showCurrent() {
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setBackgroundColor(i == currentItem ? HIGHLIGHT : 0);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (currentItem < items.getChildCount()) {
                    View current = items.getChildAt(currentItem);
                    smoothScrollTo(0, current.getTop() - (getHeight() - current.getHeight()) / 2);
                }
            }
        });
    }
}
