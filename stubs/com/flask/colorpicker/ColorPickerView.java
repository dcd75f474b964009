// Replacement for QuadFlask's colour picker, which isn't served here: `density` colours around a
// wheel, the selected one in the middle; a touch picks the colour at its angle.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER }

    private final int[] colors;
    private int selectedColor;
    private OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        colors = new int[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[] {360f * i / density, 1f, 1f});
        }
        selectedColor = initialColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        float swatch = radius * 0.15f, ring = radius - swatch;
        for (int i = 0; i < colors.length; i++) {
            double angle = 2 * Math.PI * i / colors.length;
            float x = cx + (float) (ring * Math.cos(angle)), y = cy + (float) (ring * Math.sin(angle));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(x, y, swatch, paint);
            if (colors[i] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(swatch / 4);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(x, y, swatch, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        canvas.drawCircle(cx, cy, radius * 0.35f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        if (event.getAction() != MotionEvent.ACTION_UP || Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) * 0.2) {
            return true;
        }
        // Here the angle alone picks a full-saturation colour, only on ACTION_UP and outside the
        // inner fifth. QuadFlask's wheel also varies colours with distance from the centre.
        double degrees = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        selectedColor = colors[(int) Math.round(degrees * colors.length / 360) % colors.length];
        invalidate();
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
