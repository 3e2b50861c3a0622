/*
 * Callback pair asking the implementer to hide or show its top bar.
 */
package com.lantazo.messenger.multimedia;

public interface TopBarListener {
    void OnHideTopBar();
    void OnShowTopBar();
}
