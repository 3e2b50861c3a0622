package server;

import java.util.Map;

/**
 * STAND-IN for the app's server (not the real service): live streams, channels and media albums.
 */
final class MediaHandlers {
    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
    }
}
