/*
 * Queues transient messages so that one is current and at most one waits, with a newer request
 * replacing the waiting one. Callers pass a Displayable, which is held only weakly, and report
 * back through onShown and onDismissed: onShown starts the timeout, and onDismissed promotes the
 * waiting request. Timeouts are main-thread messages that carry their Request as both object and
 * token, so each request's timer can be cancelled on its own. Changes to current and pending
 * happen under one lock.
 */
package com.lantazo.voicecall.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class SnackbarManager {

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static SnackbarManager instance;

    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    interface Displayable {
        void show();

        void dismiss(int event);
    }

    private final Object lock = new Object();
    private final android.os.Handler handler;

    private Request current;
    private Request pending;

    private SnackbarManager() {
        handler = new android.os.Handler(Looper.getMainLooper(), new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Code 0 is the only message handled: the timeout posted by scheduleTimeout.
                switch (message.what) {
                    case 0:
                        handleTimeout((Request) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    public void show(int duration, Displayable callback) {
        synchronized (lock) {
            // Showing the message already on screen again only updates its duration and restarts
            // its timer.
            if (isCurrent(callback)) {
                current.duration = duration;
                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            }
            if (isPending(callback)) {
                pending.duration = duration;
            } else {
                pending = new Request(duration, callback);
            }
            // The displayed message is asked to dismiss with event 4, and the pending one appears
            // once onDismissed reports back; if nothing is displayed, or its callback was
            // collected, the pending one is shown at once.
            if (current == null || !dismissRequest(current, 4)) {
                current = null;
                showNext();
            }
        }
    }

    private void showNext() {
        if (pending != null) {
            current = pending;
            pending = null;
            // A collected callback leaves nothing current and the pending slot empty.
            Displayable callback = current.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                current = null;
            }
        }
    }

    private static class Request {
        private final WeakReference<Displayable> callbackRef;
        private int duration;

        Request(int duration, Displayable callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        /**
         * Compares by identity; a null callback or a cleared reference never matches.
         */
        boolean matches(Displayable callback) {
            return callback != null && callbackRef.get() == callback;
        }
    }

    private boolean isCurrent(Displayable callback) {
        return current != null && current.matches(callback);
    }

    private boolean isPending(Displayable callback) {
        return pending != null && pending.matches(callback);
    }

    public void onDismissed(Displayable callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (pending != null) {
                    showNext();
                }
            }
        }
    }

    public void onShown(Displayable callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    public void dismiss(Displayable callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // This only asks the callback to dismiss; current stays set until onDismissed
                // arrives.
                dismissRequest(current, event);
            } else if (isPending(callback)) {
                dismissRequest(pending, event);
            }
        }
    }

    public void restoreTimeout(Displayable callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    public void cancelTimeout(Displayable callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Stops the timer without clearing current; restoreTimeout later starts a full new
                // countdown.
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    private boolean dismissRequest(Request request, int event) {
        Displayable callback = request.callbackRef.get();
        if (callback != null) {
            callback.dismiss(event);
            return true;
        }
        return false;
    }

    private void handleTimeout(Request request) {
        synchronized (lock) {
            // A timeout for a request that is no longer current or pending is ignored; dismissals
            // from a timeout pass event 2.
            if (current == request || pending == request) {
                dismissRequest(request, 2);
            }
        }
    }

    private void scheduleTimeout(Request request) {
        // -2 means shown until dismissed explicitly
        if (request.duration == -2) {
            return;
        }
        // Positive durations are milliseconds, -1 gives 1500 ms, and any other value, such as 0,
        // gives 2750 ms.
        int timeout = LONG_DURATION_MS;
        if (request.duration > 0) {
            timeout = request.duration;
        } else if (request.duration == -1) {
            timeout = SHORT_DURATION_MS;
        }
        // Clears any earlier timer for the same request so that a restart never leaves two
        // timeouts queued.
        handler.removeCallbacksAndMessages(request);
        handler.sendMessageDelayed(Message.obtain(handler, 0, request), timeout);
    }
}
