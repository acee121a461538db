package com.fennonor.reddit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The navigation drawer panel. It takes the system window insets without padding itself, so it
 * reaches under the status bar (MyActivity pads the drawer list instead), and darkens the part the
 * status bar covers.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
    private static final int SCRIM_COLOR = 0x44000000;
    private int mTopInset;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mTopInset = insets.getSystemWindowInsetTop();
        invalidate();
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), mTopInset);
        canvas.drawColor(SCRIM_COLOR);
        canvas.restore();
    }
}
