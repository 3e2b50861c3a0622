/*
 * Callback delivering a ViewerDTO list tagged with a long user identity.
 */
package app.gift;

import com.lantazo.voicesdk.ViewerDTO;

import java.util.ArrayList;

public interface TopViewerListListener {
    void onTopViewerListUpdate(long userIdentity, ArrayList<ViewerDTO> viewerList);
}
