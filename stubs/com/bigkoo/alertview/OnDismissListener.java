// Stand-in for bigkoo AlertView's OnDismissListener (not served): told when the AlertView goes away.
package com.bigkoo.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
