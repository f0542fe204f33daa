// Stand-in for varunest SparkButton (com.github.varunest:sparkbutton, not served by any registry): a
// heart toggle drawn on a canvas (filled red when checked, grey outline when not) that bounces when
// its animation is played. A click toggles it.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SparkButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean checked;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if (checked) playAnimation();
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Only shrinks to 0.6 and scales back over 300 ms; the library also plays its circle and
     * spark-dot burst.
     */
    public void playAnimation() {
        setScaleX(0.6f);
        setScaleY(0.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Draws a fixed heart; the library shows the active and inactive images set on it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        heart.reset();
        heart.moveTo(w / 2, h * 0.85f);
        heart.cubicTo(w * 0.05f, h * 0.55f, w * 0.1f, h * 0.1f, w / 2, h * 0.3f);
        heart.cubicTo(w * 0.9f, h * 0.1f, w * 0.95f, h * 0.55f, w / 2, h * 0.85f);
        heart.close();
        paint.setColor(checked ? Color.rgb(0xE5, 0x39, 0x35) : Color.GRAY);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, w / 16));
        canvas.drawPath(heart, paint);
    }
}
