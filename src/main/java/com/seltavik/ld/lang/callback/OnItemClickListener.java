/*
 * Callback contract that passes a clicked item's view together with its position.
 */
package com.seltavik.ld.lang.callback;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
