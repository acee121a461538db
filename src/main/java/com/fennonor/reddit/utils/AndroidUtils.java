package com.fennonor.reddit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers for theme attributes, tinted drawables, the soft keyboard and screen sizes. The
 * attribute readers resolve against the context's theme, so an Activity context gives the
 * chosen theme's values.
 */
public class AndroidUtils {

    public static int getColorFromAttribute(Context context, int attr) {
        return resolveAttribute(context, attr).data;
    }

    /**
     * A new drawable on each call, so views can share an attribute without sharing state.
     */
    public static Drawable getDrawableFromAttribute(Context context, int attr) {
        return ContextCompat.getDrawable(context, resolveAttribute(context, attr).resourceId);
    }

    public static String getStringFromAttribute(Context context, int attr) {
        return resolveAttribute(context, attr).string.toString();
    }

    private static TypedValue resolveAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue;
    }

    /**
     * Tints with the theme colour named by colorAttr.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorAttr) {
        return tint(context, drawableRes, getColorFromAttribute(context, colorAttr));
    }

    /**
     * Tints with the colour resource colorRes.
     */
    public static Drawable getTintedDrawableWithColor(Context context, int drawableRes, int colorRes) {
        return tint(context, drawableRes, ContextCompat.getColor(context, colorRes));
    }

    /**
     * The drawable is mutated first, so other users of the same resource keep their colour.
     */
    private static Drawable tint(Context context, int drawableRes, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Forces the keyboard up. Dialogs call it before their window exists, so no view is asked
     * for; hideKeyboard takes it down again.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Draws the drawable at its intrinsic size, so it must have one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The density is the display's, the same for every context, so ImageUtils' conversion is used.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return ImageUtils.convertDpToPixel(dp);
    }

    /**
     * The density is the display's, the same for every context, so ImageUtils' conversion is used.
     */
    public static float convertPixelToDp(Context context, float px) {
        return ImageUtils.convertPixelsToDp(px);
    }
}
