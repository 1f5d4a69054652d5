/*
 * Callback contract with three separate, parameterless actions that an implementer must each
 * handle.
 */
package com.seltavik.ld.lang.callback;

public interface ActionCallbacks {
    void onFirstAction();
    void onSecondAction();
    void onThirdAction();
}
