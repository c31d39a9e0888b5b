// Stand-in for Flexbox's AlignItems (not served): where the items of a line stand across it.
package com.google.android.flexbox;

public final class AlignItems {
    public static final int FLEX_START = 0;

    private AlignItems() {}
}
