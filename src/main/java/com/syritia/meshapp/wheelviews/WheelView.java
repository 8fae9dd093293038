package com.syritia.meshapp.wheelviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker wheel. It shows the current item in the middle with two neighbours above and
 * below; dragging up or down moves one item per item height. A cyclic wheel wraps around.
 */
public class WheelView extends View {

    /** Items shown above and below the current one. */
    private static final int SIDE_ITEMS = 2;

    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private Paint paint;
    private float itemHeight;
    /** Drag distance not yet turned into whole items. */
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        itemHeight = paint.getTextSize() * 2;
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        currentItem = validIndex(index);
        offset = 0;
        invalidate();
    }

    /**
     * @return the text of the current item, such as "07", or null without an adapter
     */
    public String getStringCurrentItem() {
        return adapter == null ? null : adapter.getItem(currentItem);
    }

    /**
     * Wraps the index on a cyclic wheel, else keeps it in range.
     */
    private int validIndex(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count <= 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (paint.measureText("0000") + getPaddingLeft() + getPaddingRight());
        int height = (int) (itemHeight * (SIDE_ITEMS * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        for (int i = -SIDE_ITEMS; i <= SIDE_ITEMS; i++) {
            int index = currentItem + i;
            if (!cyclic && (index < 0 || index >= adapter.getItemsCount())) {
                continue;
            }
            paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(adapter.getItem(validIndex(index)), getWidth() / 2f,
                    centerY + i * itemHeight + offset - textOffset, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by one item height shows the previous item, up the next one.
                int steps = (int) (offset / itemHeight);
                if (steps != 0) {
                    int wanted = currentItem - steps;
                    currentItem = validIndex(wanted);
                    // A wheel that is not cyclic stops at its ends.
                    offset = (cyclic || currentItem == wanted) ? offset - steps * itemHeight : 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
