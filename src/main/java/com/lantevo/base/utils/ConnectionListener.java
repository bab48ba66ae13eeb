/*
 * Callbacks a screen implements to switch between offline and online display.
 */
package com.lantevo.base.utils;

public interface ConnectionListener {
    void showOffLineMode();

    void showOnLineMode();

    void hideBackButton();

    void showOffLineModeDialog(boolean streaming);
}
