// Stand-in for bigkoo AlertView (not served): shown as a real android.app.AlertDialog. Items are the destructive
// ones then the others, numbered from 0; cancel is -1. An alert of at most two items shows them as buttons,
// anything else as a list.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final AlertDialog.Builder mBuilder;
    private OnDismissListener mOnDismissListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context,
                     Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<>();
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        mBuilder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (style == Style.Alert && items.size() <= 2) {
            if (items.size() > 0) mBuilder.setPositiveButton(items.get(0), click(onItemClickListener, 0));
            if (items.size() > 1) mBuilder.setNeutralButton(items.get(1), click(onItemClickListener, 1));
        } else {
            mBuilder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, which);
                }
            });
        }
        if (cancel != null) mBuilder.setNegativeButton(cancel, click(onItemClickListener, -1));
    }

    private DialogInterface.OnClickListener click(final OnItemClickListener listener, final int position) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onItemClick(AlertView.this, position);
            }
        };
    }

    public AlertView setCancelable(boolean isCancelable) {
        mBuilder.setCancelable(isCancelable);
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    /**
     * Each call builds and shows a new system dialog with the platform's look. The library instead
     * attaches its own view to the activity's content view and animates it in and out.
     */
    public void show() {
        mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) mOnDismissListener.onDismiss(AlertView.this);
            }
        });
        mBuilder.show();
    }
}
