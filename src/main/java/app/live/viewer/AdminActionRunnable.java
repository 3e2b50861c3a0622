/*
 * Carries one admin action for a live room and, when run, acts only if the target utId is the
 * current user's. Action 6 with a positive adminStatus opens the admin invite dialog. Its
 * AdminInviteCallback later reads this object's fields to send the reply. Action 9 drops the
 * member from LiveUtils.viewerById and posts a removal notice to the chat. Any other action does
 * nothing.
 */
package app.live.viewer;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ringagent.R;

class AdminActionRunnable implements Runnable {
    final LiveViewerFragment viewerFragment;

    /**
     * AdminInviteCallback reads these fields when the invite dialog is answered, so they must
     * still hold the invite's room, stream and member details then.
     */
    final long targetUtId;
    final int action;
    final int adminStatus;
    final long roomId;
    final String streamId;
    final String userName;
    final long memberUtId;
    final String memberName;
    final String memberImage;

    AdminActionRunnable(LiveViewerFragment liveViewerFragment, long targetUtId, int action, int adminStatus, long roomId, String streamId, String userName, long memberUtId, String memberName, String memberImage) {
        this.viewerFragment = liveViewerFragment;
        this.targetUtId = targetUtId;
        this.action = action;
        this.adminStatus = adminStatus;
        this.roomId = roomId;
        this.streamId = streamId;
        this.userName = userName;
        this.memberUtId = memberUtId;
        this.memberName = memberName;
        this.memberImage = memberImage;
    }

    @Override
    public void run() {

        if (targetUtId == LiveStreamingHelper.getInstance().getUtId()) {
            switch (action) {
                case 6:
                    if (this.adminStatus > 0) {
                        viewerFragment.showAdminInviteDialog(new AdminInviteCallback(this));
                    }
                    break;
                case 9:
                    // A stored admin status of 1 is kept; any other value, for example 2, is reset
                    // to 0.
                    if (LiveStreamingHelper.getInstance().getViewerAdminStatus() != 1) {
                        LiveStreamingHelper.getInstance().setViewerAdminStatus(0);
                    }

                    LiveUtils.viewerById.remove(this.memberUtId);
                    viewerFragment.blockMessage = viewerFragment.getResources().getString(R.string.admin_remove_msg);
                    viewerFragment.liveChatController.sendSpecialChatWithoutName(this.memberName, this.memberUtId, viewerFragment.blockMessage, 1);

                    break;
            }
        }
    }
}
