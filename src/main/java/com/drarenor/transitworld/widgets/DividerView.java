/*
 * Draws a dashed grey line through the centre of the view, and onDraw picks the line's direction
 * from the view's size at each draw.
 */
package com.drarenor.transitworld.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed line along the middle of the view, vertical when the view is taller than wide.
 */
public class DividerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF9E9E9E);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Each dash is 12 pixels drawn and 8 skipped, starting at phase 0, with a 4-pixel stroke.
        paint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A square view counts as wide, so it gets a horizontal line; a 10 by 10 view draws across
        // at y = 5.
        if (getHeight() > getWidth())
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        else
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
    }
}
