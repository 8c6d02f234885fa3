package com.pelvivan.newlife.base;

import android.app.Fragment;

/**
 * Base of the four tab fragments that MainActivity switches with hide/show.
 */
public class HiddenStateFragment extends Fragment {
}
