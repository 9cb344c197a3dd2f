/*
 * Draws a horizontal progress bar as two line segments, orange up to the reached point and grey
 * for the rest, followed by the percentage in orange. The progress is clamped when set and redrawn
 * on a later frame through postInvalidate.
 */
package com.weldetra.plugins.customsion.util.http;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条，右侧以数字显示百分比
 */
public class CustomNumberProgressBar extends View {
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    // 可在任意线程调用
    public void setProgressPostInvalidate(int progress) {
        // Clamping keeps the value in 0..100, so 150 draws as 100% and -5 as 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // Leaves room for the text plus an 8 px gap; for example a width of 300, no padding and
        // text 30 wide give a bar 262 wide.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 8;
        float reached = getPaddingLeft() + barWidth * progress / 100;
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#FF8030"));
        canvas.drawLine(getPaddingLeft(), centerY, reached, centerY, paint);
        paint.setColor(Color.parseColor("#CCCCCC"));
        canvas.drawLine(reached, centerY, getPaddingLeft() + barWidth, centerY, paint);
        paint.setColor(Color.parseColor("#FF8030"));
        // Shifting the baseline by half of descent plus ascent centres the text vertically on the
        // bar line.
        canvas.drawText(text, getPaddingLeft() + barWidth + 8, centerY - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
