// Stand-in for ConvenientBanner's CBViewHolderCreator (not served): the page layout and the holder made over it.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
