/*
 * Callback contract for comment actions, refreshing the UI after an action, and retrying a comment
 * upload.
 */
package com.lantazo.newsfeed.likecomment.listener;

public interface CommentActionListener {

    public void performAction(int action, String commentId, Object extraData, boolean isSuccess);

    public void updateUI(int action);

    public void onRetryToUpload(Object commentObject);
}
