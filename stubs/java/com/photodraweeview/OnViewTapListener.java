// Stand-in for the com.photodraweeview library (no registry here serves it): the tap callback of
// PhotoDraweeView.
package com.photodraweeview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
