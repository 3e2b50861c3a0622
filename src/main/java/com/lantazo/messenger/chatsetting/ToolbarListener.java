/*
 * Callbacks MediaHistoryActivity implements to enter selection mode and show the selected count.
 */
package com.lantazo.messenger.chatsetting;

public interface ToolbarListener
{
    void onToolbarVisible();
    void onUpdateCount(int size);
}
