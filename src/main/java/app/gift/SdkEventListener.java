/*
 * Callback receiving SDK events as a bare int code, with no payload.
 */
package app.gift;

public interface SdkEventListener {
    public void sdkEventCallBack(int event);
}
