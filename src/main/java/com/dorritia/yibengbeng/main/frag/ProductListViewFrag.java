/*
 * Declares an empty support-library fragment with no views or behavior.
 */
package com.dorritia.yibengbeng.main.frag;

import android.support.v4.app.Fragment;

public class ProductListViewFrag extends Fragment {
}
