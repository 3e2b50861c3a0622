/*
 * Fragment that inflates its layout once and keeps it across view recreation. Its visibility
 * callbacks and layout setup have empty bodies, and the pause and resume hooks only set and clear
 * a flag before calling the parent.
 */
package app.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;

public class CreateChannelFragment extends VisibleHintFragment {
    private View rootView;
    private Activity activity;
    /**
     * Set in onPause and cleared in onResume.
     */
    private boolean paused = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view lets initLayout run only on the first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.create_channel_fragment, null);
            initLayout();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (this.paused) {
            this.paused = false;
        }
        super.onResume();
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {

    }

    private void initLayout(){

    }
}
