/*
 * Callback pair for parsed packets and for locally produced results.
 */
package actions;

import app.messages.Packet;

public interface PacketListener {
	public void onReceivedMessage(Packet packet);
	public void onLocalDataReceived(int callFor, Object object);
}
