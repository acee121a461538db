/*
 * Renders one navigation drawer row from a DrawerItem: the constructor inflates the row layout and
 * keeps its TextView, and update sets the icon, text, typeface, background and colors. Every
 * visual property is set on both branches of each choice, so the same view can be updated again
 * with another item or highlight state and nothing from the earlier call is left behind.
 */
package com.fennonor.reddit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.reddit.R;
import com.fennonor.reddit.model.DrawerItem;
import com.fennonor.reddit.utils.AndroidUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class DrawerItemView extends LinearLayout {
    private TextView drawerItemText;

    public DrawerItemView(Context context) {
        super(context);
        drawerItemText = (TextView) LayoutInflater.from(context).inflate(R.layout.drawer_item, this, true)
                .findViewById(R.id.drawer_item_text);
    }

    public void update(DrawerItem drawerItem, boolean showBold) {
        // An icon id of 0 means no icon; the padding value is in pixels, and the icon is tinted
        // with the theme's primary text color.
        if (drawerItem.icon != 0) {
            drawerItemText.setCompoundDrawablePadding(12);
            Drawable drawable = AndroidUtils.getTintedDrawable(getContext(), drawerItem.icon, R.attr.text_primary);
            drawerItemText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            drawerItemText.setCompoundDrawablePadding(0);
            // Clearing the padding and the drawables matters when this view earlier showed an item
            // that had an icon.
            drawerItemText.setCompoundDrawables(null, null, null, null);
        }

        if (!showBold) {
            drawerItemText.setText(drawerItem.name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(AndroidUtils.getDrawableFromAttribute(getContext(), R.attr.link_background_drawable));
            }
            else {
                setBackgroundDrawable(AndroidUtils.getDrawableFromAttribute(getContext(), R.attr.link_background_drawable));
            }
            drawerItemText.setTextColor(getResources().getColorStateList(R.color.link_color2));
        }
        else {
            SpannableStringBuilder title = new SpannableStringBuilder();
            title.append(drawerItem.name);
            // The span runs from 0 to the name's length, so the whole label uses the semibold
            // font. The highlighted state also swaps to a solid background and white text.
            title.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "Whitney-Semibold.otf")), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            drawerItemText.setText(title);
            setBackgroundColor(getResources().getColor(R.color.upvote));
            drawerItemText.setTextColor(getResources().getColor(android.R.color.white));
        }
    }
}
