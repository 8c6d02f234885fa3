// Stand-in for the BottomBar library (com.roughike.bottombar): only the members this app calls.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

/** Told when a tab becomes the selected one. */
public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
