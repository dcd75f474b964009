// Replacement for itangqi's WaveLoadingView, which isn't served here: a circle with a border that
// is filled from the bottom up to progressValue (0 to 100) in waveColor.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a still, flat fill instead of the library's moving waves; progressValue 50 puts the top of
 * the fill at the circle's centre.
 */
public class WaveLoadingView extends View {
    private int waveColor = Color.RED;
    private int borderColor = Color.RED;
    private int progressValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();

    /**
     * Custom XML attributes are not read here, unlike the library view.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getWaveColor() {
        return waveColor;
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progress) {
        progressValue = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, border = 3 * getResources().getDisplayMetrics().density;
        float radius = Math.min(cx, cy) - border;
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xB3FFFFFF);
        canvas.drawPaint(paint);
        paint.setColor(waveColor);
        paint.setAlpha(160);
        canvas.drawRect(0, cy + radius - 2 * radius * progressValue / 100f, getWidth(), getHeight(), paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
