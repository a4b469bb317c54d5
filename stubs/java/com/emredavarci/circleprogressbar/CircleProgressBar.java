// Stand-in for a circle progress view library that cannot be fetched in this build. It draws a
// background ring, a progress arc over it and "prefix + progress + suffix" in the middle.
package com.emredavarci.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    private int ringColor = Color.LTGRAY;
    private int progressColor = Color.BLUE;
    private float progress = 0f;
    private float maxValue = 100f;
    private String prefix = "";
    private String suffix = "%";

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    /** Sets the colour of the ring behind the progress arc, not the view's own background. */
    @Override
    public void setBackgroundColor(int color) {
        ringColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
        invalidate();
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (size - stroke) / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(stroke);
        canvas.drawOval(ringBounds, ringPaint);

        float sweep = maxValue > 0 ? 360f * progress / maxValue : 0f;
        sweep = Math.max(0f, Math.min(360f, sweep));
        arcPaint.setColor(progressColor);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawArc(ringBounds, -90f, sweep, false, arcPaint);

        textPaint.setTextSize(size / 5f);
        float textY = cy - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(prefix + formatProgress() + suffix, cx, textY, textPaint);
    }

    private String formatProgress() {
        if (progress == (long) progress) {
            return String.valueOf((long) progress);
        }
        return String.valueOf(progress);
    }
}
