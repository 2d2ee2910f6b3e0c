/*
 * Stand-in for material's AppBarLayout (com.google.android.material.appbar.AppBarLayout): only what the jetified
 * SmartRefreshLayout kernel (DesignUtil) links against, so its classes verify. The app has no AppBarLayout; this
 * one never scrolls, so its listeners are never called.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {

        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    public int getTotalScrollRange() {
        return 0;
    }
}
