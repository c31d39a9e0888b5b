// Stand-in for bigkoo AlertView's OnItemClickListener (not served): told which item was picked (-1: cancel).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
