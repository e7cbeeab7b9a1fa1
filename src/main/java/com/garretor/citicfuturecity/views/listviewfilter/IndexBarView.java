/*
 * Draws one label per section of a grouped list and turns a press or drag on the strip into a jump
 * to that section. setData hands over the row texts and the header row positions, and both lists
 * are read again at every draw and touch. Cells share one height, capped at maxCellHeight, and the
 * column of cells is centred vertically. Drawing and hit-testing use the same cellHeight and
 * barTop, so a touch always maps to the label drawn under the finger.
 */
package com.garretor.citicfuturecity.views.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 分组列表右侧的字母索引条：显示各分组标题，按住或拖动时跳到对应分组并显示预览
 */
public class IndexBarView extends View {

    private PinnedHeaderListView listView;
    private ArrayList<String> names;
    private ArrayList<Integer> sectionPos;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxCellHeight;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        maxCellHeight = 20 * density;
    }

    /** names 为列表每行的文字，sectionPos 为分组标题行的位置；两者由调用方原地更新 */
    public void setData(PinnedHeaderListView listView, ArrayList<String> names, ArrayList<Integer> sectionPos) {
        this.listView = listView;
        this.names = names;
        this.sectionPos = sectionPos;
    }

    private int sectionCount() {
        return sectionPos == null ? 0 : sectionPos.size();
    }

    private float cellHeight() {
        // With a 400 px view, 5 sections and a 40 px cap, cells are min(40, 80) = 40 px; callers
        // return early when there are no sections.
        return Math.min(maxCellHeight, (float) getHeight() / sectionCount());
    }

    private float barTop() {
        return (getHeight() - cellHeight() * sectionCount()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = sectionCount();
        if (count == 0) {
            return;
        }
        float cell = cellHeight();
        float top = barTop();
        // ascent is negative, so this centres the text box in the cell: a 40 px cell with ascent
        // -11 and descent 3 gives a baseline 24 px below the cell top.
        float baseline = (cell - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawText(names.get(sectionPos.get(i)), getWidth() / 2f, top + cell * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = sectionCount();
        if (count == 0 || listView == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: with barTop 100 and 40 px cells, y 185 gives 85 / 40 = 2.125, so
                // section 2; touches above or below the cells are clamped to the first or last
                // section.
                int index = (int) ((event.getY() - barTop()) / cellHeight());
                index = Math.max(0, Math.min(count - 1, index));
                int position = sectionPos.get(index);
                listView.setSelection(position);
                listView.showPreview(names.get(position));
                break;
            default:
                // Up and cancel end the drag, so the preview letter is removed.
                listView.hidePreview();
                break;
        }
        return true;
    }
}
