// Stand-in for Flexbox's FlexDirection (not served): the main axis of a flex layout.
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;

    private FlexDirection() {}
}
