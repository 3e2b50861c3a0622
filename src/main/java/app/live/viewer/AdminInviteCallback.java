/*
 * Answers the admin invite dialog opened by AdminActionRunnable by sending a reply through
 * VoiceSdkHelper with the room, stream and member details that the runnable holds. ok adopts the
 * offered admin status unless the stored status is 1, then sends 7. cancel changes no status and
 * sends 8.
 */
package app.live.viewer;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.voicecall.utils.DialogHelper;

class AdminInviteCallback implements DialogHelper.OkCancelListener {

    private final AdminActionRunnable actionRunnable;

    AdminInviteCallback(AdminActionRunnable actionRunnable) {
        this.actionRunnable = actionRunnable;
    }

    @Override
    public void cancel() {
        // Both replies pass the current user's utId; run opened the dialog only when that equals
        // the runnable's targetUtId.
        long targetUTId = LiveStreamingHelper.getInstance().getUtId();
        VoiceSdkHelper.inviteFromAdmin(targetUTId, actionRunnable.roomId, 8,
                actionRunnable.streamId, actionRunnable.userName, actionRunnable.memberUtId, actionRunnable.memberName, actionRunnable.memberImage, 0);
    }

    @Override
    public void ok() {
        if (LiveStreamingHelper.getInstance().getViewerAdminStatus() != 1) {
            LiveStreamingHelper.getInstance().setViewerAdminStatus(actionRunnable.adminStatus);
        }

        long targetUTId = LiveStreamingHelper.getInstance().getUtId();
        VoiceSdkHelper.inviteFromAdmin(targetUTId, actionRunnable.roomId, 7, actionRunnable.streamId,
                actionRunnable.userName, actionRunnable.memberUtId, actionRunnable.memberName, actionRunnable.memberImage, 0);
    }
}
