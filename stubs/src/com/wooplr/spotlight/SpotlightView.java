// Stand-in for wooplr Spotlight's SpotlightView (com.wooplr:Spotlight, not served by any registry): an
// overlay on the activity's window that dims everything but a circle around the target view, rings
// it, and shows a heading and a sub-heading beside it. Each usageId is shown once per install (kept in
// preferences); a later show() with the same id attaches nothing. A touch (and, if allowed, Back)
// dismisses it and tells the listener onUserClicked(usageId); with performClick the target is clicked
// too when the touch falls on it.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {
    private static final String PREFS = "spotlight_view_stand_in";

    private final Activity activity;
    private final LinearLayout texts;
    private final TextView heading;
    private final TextView subHeading;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int maskColor = 0x70000000;
    private int lineAndArcColor = Color.WHITE;
    private boolean showTargetArc = true;
    private boolean dismissOnTouch = true;
    private boolean dismissOnBackPress = true;
    private boolean performClick;
    private long introAnimationDuration = 400;
    private String usageId;
    private SpotlightListener listener;

    public SpotlightView(Context context) {
        super(context);
        activity = (Activity) context;
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        heading = new TextView(context);
        subHeading = new TextView(context);
        texts.addView(heading);
        texts.addView(subHeading);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(SpotlightListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) texts.getLayoutParams();
        int[] hole = hole();
        int pad = Math.max(16, getWidth() / 20);
        if (hole != null && hole[1] < getHeight() / 2) {
            lp.gravity = Gravity.TOP;
            lp.topMargin = hole[1] + hole[2] + pad;
        } else {
            lp.gravity = Gravity.TOP;
            lp.topMargin = Math.max(pad, (hole == null ? getHeight() / 2 : hole[1] - hole[2]) - pad - texts.getMeasuredHeight());
        }
        lp.leftMargin = pad;
        lp.rightMargin = pad;
        super.onLayout(changed, left, top, right, bottom);
    }

    /** Centre x, centre y and radius of the target's circle in this view, or null without a target. */
    private int[] hole() {
        if (target == null || !target.isAttachedToWindow()) return null;
        int[] t = new int[2];
        int[] me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        int radius = Math.max(target.getWidth(), target.getHeight()) / 2 + 20;
        return new int[]{t[0] - me[0] + target.getWidth() / 2, t[1] - me[1] + target.getHeight() / 2, radius};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) return;
        Bitmap layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mask = new Canvas(layer);
        mask.drawColor(maskColor);
        int[] hole = hole();
        if (hole != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStyle(Paint.Style.FILL);
            mask.drawCircle(hole[0], hole[1], hole[2], paint);
            paint.setXfermode(null);
            if (showTargetArc) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);
                paint.setColor(lineAndArcColor);
                mask.drawCircle(hole[0], hole[1], hole[2] + 6, paint);
            }
        }
        canvas.drawBitmap(layer, 0, 0, null);
        layer.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        int[] hole = hole();
        if (performClick && hole != null) {
            float dx = event.getX() - hole[0], dy = event.getY() - hole[1];
            if (dx * dx + dy * dy <= hole[2] * hole[2]) target.performClick();
        }
        if (dismissOnTouch) dismiss();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        parent.removeView(this);
        if (listener != null) listener.onUserClicked(usageId);
    }

    private void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (usageId != null && prefs.getBoolean(usageId, false)) return;
        if (usageId != null) prefs.edit().putBoolean(usageId, true).apply();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAlpha(0f);
        animate().alpha(1f).setDuration(introAnimationDuration).start();
        requestFocus();
    }

    public static class Builder {
        private final SpotlightView view;

        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long millis) {
            view.introAnimationDuration = millis;
            return this;
        }

        /** The stand-in always fades in; the reveal animation is not drawn. */
        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        /**
         * Ignored: the texts here appear only with the whole overlay's fade, while the library
         * fades the heading and sub-heading in over this duration.
         */
        public Builder fadeinTextDuration(long millis) {
            return this;
        }

        public Builder headingTvColor(int color) {
            view.heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            view.heading.setTextSize(sizeSp);
            return this;
        }

        public Builder headingTvText(String text) {
            view.heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            view.subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            view.subHeading.setTextSize(sizeSp);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            view.subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.maskColor = color;
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        /**
         * Ignored: this stub draws no line from the target to the texts, while the library
         * animates one over this duration; lineAndArcColor here colours only the ring.
         */
        public Builder lineAnimDuration(long millis) {
            return this;
        }

        public Builder lineAndArcColor(int color) {
            view.lineAndArcColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            view.dismissOnBackPress = dismiss;
            return this;
        }

        /** The stand-in can be dismissed as soon as it shows. */
        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder showTargetArc(boolean show) {
            view.showTargetArc = show;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            view.listener = listener;
            return this;
        }

        public SpotlightView show() {
            view.show();
            return view;
        }
    }
}
