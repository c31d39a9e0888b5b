// Stand-in for Flexbox's JustifyContent (not served): where the items of a line stand along the main axis.
package com.google.android.flexbox;

public final class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int CENTER = 2;

    private JustifyContent() {}
}
