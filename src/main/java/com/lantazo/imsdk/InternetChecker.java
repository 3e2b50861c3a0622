package com.lantazo.imsdk;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import com.lantazo.utils.ServerUrls;

/**
 * Checks that the app's server can really be reached, beyond the device reporting a network.
 * init takes the SDK's working folder, as the SDK's other entry points do.
 */
public class InternetChecker {
    private static InternetChecker instance;
    private final String workPath;

    private InternetChecker(String workPath) {
        this.workPath = workPath;
    }

    public static synchronized void init(String workPath) {
        if (instance == null || !instance.workPath.equals(workPath)) {
            instance = new InternetChecker(workPath);
        }
    }

    public static InternetChecker getInstance() {
        return instance;
    }

    /** True when a connection to the host of the app's HTTP API opens within three seconds. */
    public boolean checkInternetConnection() {
        Socket socket = new Socket();
        try {
            URL url = new URL(ServerUrls.getBaseUrl());
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            socket.connect(new InetSocketAddress(url.getHost(), port), 3000);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
