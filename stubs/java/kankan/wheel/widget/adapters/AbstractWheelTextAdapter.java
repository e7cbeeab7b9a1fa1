// Replacement for the android-wheel text adapter: each item is a TextView showing getItemText(index),
// or, with an item layout, that layout with its text view (the root when itemTextResource is 0) filled in.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private final int itemResource;
    private final int itemTextResource;
    private int textColor = 0xFF333333;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view;
        TextView text;
        if (itemResource != 0) {
            view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemResource, parent, false);
            text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
        } else {
            // An itemResource of 0 gives a TextView here, while in android-wheel 0 means no
            // resource and getItem gives null.
            text = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
            text.setGravity(Gravity.CENTER);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(0, padding, 0, padding);
            view = text;
        }
        text.setText(getItemText(index));
        text.setTextColor(textColor);
        return view;
    }
}
