/*
 * Shows a focusable popup below an anchor view, with one tappable text row for each added option.
 * Options and their rows are appended in the same order, so a row's position is also its index in
 * the options list. A tap reports the choice first and then dismisses the popup, so the dismiss
 * listener runs after the selection listener.
 */
package com.seltavik.ld.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Small popup listing number options under the view it is shown for. Picking one dismisses the popup
 * and reports it to the OnItemSelectedListener as (dialog, position, value).
 */
public class NumberPickerDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(NumberPickerDialog dialog, int position, int value);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private Activity activity;
    private LinearLayout list;
    private PopupWindow popup;
    private ArrayList<NumberOption> options = new ArrayList<NumberOption>();
    private OnItemSelectedListener itemSelectedListener;
    private OnDismissListener dismissListener;

    /** orientation: LinearLayout.HORIZONTAL (0) or LinearLayout.VERTICAL (1). */
    public NumberPickerDialog(Activity activity, int orientation) {
        this.activity = activity;
        list = new LinearLayout(activity);
        list.setOrientation(orientation);
        list.setBackgroundColor(0xFFFFFFFF);
        // The last argument makes the popup focusable. Together with setOutsideTouchable, this
        // lets a tap outside close it without reporting any selection.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is read only when dismissal happens, so setOnDismissListener may be
                // called before or after show.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addOption(final NumberOption option) {
        // Taken before the add, so positions run 0, 1, 2 in insertion order; the third option
        // added gets 2, matching getOption(2).
        final int position = options.size();
        options.add(option);
        TextView item = new TextView(activity);
        item.setText(option.getTitle());
        // 12 dp in pixels: at density 2.0 this is 24, which gives 24 px left and right and 12 px
        // top and bottom.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is reported before dismiss(), so the popup is still showing during the
                // callback, and onDismiss follows it.
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(NumberPickerDialog.this, position, option.getValue());
                }
                popup.dismiss();
            }
        });
        list.addView(item);
    }

    public NumberOption getOption(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return options.get(position);
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
