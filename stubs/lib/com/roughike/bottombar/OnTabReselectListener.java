// Stand-in for the BottomBar library (com.roughike.bottombar): only the members this app calls.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

/** Told when the selected tab is tapped again. */
public interface OnTabReselectListener {
    void onTabReSelected(@IdRes int tabId);
}
