/*
 * Callback contract for a toggle's new boolean value and for a reset; both return Void, so
 * implementations can only return null.
 */
package com.seltavik.ld.lang.callback;

public interface BooleanCallback {
	Void onToggle(boolean newValue) ;
	Void onReset() ;
}
