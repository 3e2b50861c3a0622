/*
 * Relays commands from an ad's web content to a native MraidAd handler and sends ready and
 * state-change events back into the page as injected JavaScript. handleMessage parses each
 * incoming message into a command name and at most one parameter. Outgoing calls go through the
 * NativeToJSBridge. Both collaborators are set through setters and cleared by dispose.
 */
package com.lantazo.adSdk.mraid;

import com.lantazo.adSdk.NativeToJSBridge;

public class MraidController {

    private NativeToJSBridge nativeToJSBridge;

    private MraidAd mraidAd;

    /**
     * Starts as Loading; only setState changes it.
     */
    private MraidConstants.State state = MraidConstants.State.Loading;

    public interface MraidAd {
        void open(MraidController controller, String url);
        void close(MraidController controller);
    }

    public void dispose() {
        mraidAd = null;
        nativeToJSBridge = null;
    }

    /**
     * The command is the last path segment before '?'. For example, "mraid/open?url=abc" gives
     * "open" and calls open(this, "abc"). A message with more than one '?', or a query with more
     * than one '=' (such as "url=a=b"), is dropped. Unknown commands are ignored.
     */
    public void handleMessage(String message){
        String[] splittedMessage = message.split("[?]");

        String[] arr = splittedMessage[0].split("/");
        String function = arr[arr.length - 1];

        switch (function){
            case "open":
                if (splittedMessage.length !=2){
                    return;
                }
                String[] splittedParameters = splittedMessage[1].split("=");
                if (splittedParameters.length != 2){
                    return;
                }
                // Commands that arrive with no handler set, or after dispose, are silently
                // ignored.
                if (mraidAd != null){
                    mraidAd.open(this, splittedParameters[1]);
                }
                break;

            case "close":
                if (mraidAd != null){
                    mraidAd.close(this);
                }
                break;

            default:
                break;
        }
    }

    public void sendReady(){
        nativeToJSBridge.injectJavascript("mraid.util.readyEvent();");
    }

    public void setMraidAd(MraidAd  mraidAd) {
        this.mraidAd = mraidAd;
    }

    public void setNativeToJSBridge(NativeToJSBridge  nativeToJSBridge) {
        this.nativeToJSBridge = nativeToJSBridge;
    }

    /**
     * Maps the enum to its lowercase name, so Expanded injects
     * mraid.util.stateChangeEvent('expanded');. setNativeToJSBridge must have been called first.
     */
    public void setState(MraidConstants.State state){
        this.state = state;

        String stateString = "";

        switch (state){
            case Default:
                stateString = "default";
                break;
            case Expanded:
                stateString = "expanded";
                break;
            case Loading:
                stateString = "loading";
                break;
            case Resized:
                stateString = "resized";
                break;
            case Hidden:
                stateString = "hidden";
                break;
        }
        nativeToJSBridge.injectJavascript("mraid.util.stateChangeEvent('" + stateString + "');");
    }
}
