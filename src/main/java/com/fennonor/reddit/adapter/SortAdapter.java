/*
 * Spinner adapter whose rows all show the same shared title in a custom font, with the string at
 * that position below it. Rows are reused through a ViewHolder kept in the view's tag. setTitle
 * swaps the title and redraws only when it actually changes.
 */
package com.fennonor.reddit.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennonor.reddit.R;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SortAdapter extends ArrayAdapter<String> {

    /**
     * Shared by every row; only setTitle replaces it.
     */
    private String mTitle;
    private Context mContext;

    public SortAdapter(final Context context, final int resource, final int textViewResourceId, final String[] objects,
                       final String title) {
        super(context, resource, textViewResourceId, objects);
        this.mContext = context;
        this.mTitle = title;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated only when there is none to recycle. Storing the holder as the tag
        // lets later calls skip findViewById.
        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(R.layout.sort_spinner_item, null);

            // well set up the ViewHolder
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.sort_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.sort_subtitle);

            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //send spannable string with custom font to calligraphy
        SpannableString title = new SpannableString(mTitle);
        // The font span covers the whole title, from 0 to its length.
        title.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(holder.titleView.getContext().getAssets(), "Whitney-Medium.otf")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.titleView.setText(title);
        holder.subtitleView.setText(getItem(position));
        return convertView;

    }

    public void setTitle(final String subreddit) {
        // mTitle must be non-null, since equals is called on it. An equal title skips the redraw.
        if (!mTitle.equals(subreddit)) {
            mTitle = subreddit;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView titleView;
        TextView subtitleView;
    }
}
