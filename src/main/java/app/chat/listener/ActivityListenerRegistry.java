/*
 * Process-wide registry that routes integer action codes to listeners: a caller subscribes one
 * listener to several codes at once, notifyActivity calls every listener registered for one code
 * with a payload, and removal unsubscribes by code. One lazily created instance holds a map from
 * code to listener list. All three operations lock on that map, so registration and delivery from
 * different threads run one at a time.
 */
package app.chat.listener;

import com.lantazo.ring.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityListenerRegistry {
    /**
     * volatile lets the double-checked lazy creation in getInstence hand other threads a fully
     * constructed instance.
     */
    private static volatile ActivityListenerRegistry instance;
    private Map<Integer, ArrayList<ActionListener>> listenersByAction = new HashMap<>();

    private ActivityListenerRegistry() {
    }

    public static ActivityListenerRegistry getInstence() {
        if (instance == null) {
            synchronized (ActivityListenerRegistry.class) {
                if (instance == null) {
                    instance = new ActivityListenerRegistry();
                }
            }
        }
        return instance;
    }

    public void addActionReceiveListener(int[] actions, ActionListener listener) {
        synchronized (listenersByAction) {
            for (int no : actions) {
                if (!listenersByAction.containsKey(no)) listenersByAction.put(no, new ArrayList<>());
                ArrayList<ActionListener> actionArray = listenersByAction.get(no);
                String classname = listener.getClass().getName();
                for (ActionListener tmp : actionArray) {
                    // Any listener of the same runtime class already on this code is replaced, so
                    // each class has at most one entry per code. The break right after remove
                    // stops iterating over a list that was just modified.
                    if (tmp.getClass().getName().equals(classname)) {
                        actionArray.remove(tmp);
                        break;
                    }
                }
                ShareHelper.debugLog("ActivityListener","add actn = " + no + " " + classname );
                listenersByAction.get(no).add(listener);
            }
        }
    }

    public void notifyActivity(int actionType, Object objec) {
        try {
            synchronized (listenersByAction) {
                if (listenersByAction.containsKey(actionType)) {
                    // Listeners run while the map lock is held. If one throws, the rest for this
                    // code are skipped and the exception is only logged.
                    for (ActionListener listener : listenersByAction.get(actionType)) {
                        listener.onReceivedAction(actionType, objec);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ActivityListener",e);
        }
    }

    public void removeActionReceiveListener(int[] actions, ActionListener listener) {
        synchronized (listenersByAction) {
            for (int no : actions) {
                if (listenersByAction.containsKey(no)) {
                    ShareHelper.debugLog("ActivityListener","remove actn = " + no );
                    // Removes by equality rather than by class, and leaves an empty list in the
                    // map.
                    listenersByAction.get(no).remove(listener);
                }
            }
        }
    }

    public interface ActionListener {
        void onReceivedAction(int action, Object object);

        void onClickMultimedia(int type, Object object);
    }
}
