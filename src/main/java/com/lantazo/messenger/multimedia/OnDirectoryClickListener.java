/*
 * Callback that reports the position of a clicked directory entry.
 */
package com.lantazo.messenger.multimedia;

public interface OnDirectoryClickListener {
    void OnDirectoryClick(int position);
}
