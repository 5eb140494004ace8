// Stand-in for the flexbox library (com.google.android.flexbox), which is not served for the support
// library: a FlexboxLayoutManager goes on to a new line when the current one is full.
package com.google.android.flexbox;

public interface FlexWrap {
    int WRAP = 1;
}
