// Stand-in for the flexbox library (com.google.android.flexbox), which is not served for the support
// library: the main axis of a FlexboxLayoutManager (rows, left to right).
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
