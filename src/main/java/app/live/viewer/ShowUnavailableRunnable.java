/*
 * Shows the viewer fragment's unavailable dialog with 2 and the reply's mg text, falling back to
 * the registration failure string when mg is absent.
 */
package app.live.viewer;

import com.lantazo.ringagent.R;

class ShowUnavailableRunnable implements Runnable {

    final StreamDetailsRunnable streamDetailsRunnable;

    ShowUnavailableRunnable(StreamDetailsRunnable streamDetailsRunnable) {
        this.streamDetailsRunnable = streamDetailsRunnable;
    }

    @Override
    public void run() {
        String mgs = streamDetailsRunnable.response.optString("mg",
                streamDetailsRunnable.viewerFragment.getResources().getString(R.string.registration_fail_msg));
        streamDetailsRunnable.viewerFragment.showunavailableDialog(2, mgs);
    }
}
