package com.seltavik.ld.lang.callback;

/** Tells the host activity which category was picked in CategoryFragment. */
public interface OnItemSelectedListener {
    /**
     * Called once per pick with the chosen category's id and name.
     */
    void onCategorySelected(int categoryId, String categoryName);
}
