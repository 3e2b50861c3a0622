/*
 * Runs the app's UDP channel. One socket is shared by three threads: a receive loop on this
 * thread, a PacketSender thread that drains PacketQueue, and a PacketReceiver thread that is woken
 * when raw datagrams are pushed to RawPacketQueue. The send methods frame the payload with
 * preProcessPacket and pick the auth, market, job or live-channel server from action sets
 * registered in PacketQueueProcessor at construction. They then wrap the datagram in a
 * ResendPacket, queue it and wake the sender, and several also record it in
 * ShareHelper.pendingRequests. getCommunicationProvider builds and starts the instance lazily, and
 * stopCommunicationProvider tears it down; the run loop's exit check uses the static running flag
 * and instance field.
 */
package actions;

import com.lantazo.channel.utils.ChannelCodeList;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.jobs.JobsConstants;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;

import app.messages.SendData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CommunicationProvider extends Thread {

    /**
     * Current provider. It is replaced when its socket is missing or closed and set to null by
     * stopCommunicationProvider; run() stops looping once this no longer points at its own thread.
     */
    private static CommunicationProvider instance;
    private DatagramSocket socket;
    /**
     * Static, so each new instance's constructor sets it back to true; stopCommunicationProvider
     * clears it to end the receive loop.
     */
    private static boolean running;
    /**
     * Receive buffer size in bytes; DatagramSocket.receive truncates datagrams longer than this.
     */
    private int bufferSize = 2048;
    private static String tag = "CommunicationProvider";
    private PacketSender sendingThread = null;
    private PacketReceiver processingThread = null;

    private CommunicationProvider() {
        running = true;
        try {
            // The system chooses the local port. The same socket is handed to PacketSender and
            // read by run().
            this.socket = new DatagramSocket();
            // Creates the processor singleton before the threads start and before the action sets
            // below are filled.
            PacketQueueProcessor.getInstance();
            sendingThread = new PacketSender(this.socket);
            sendingThread.start();
            processingThread = new PacketReceiver();
            processingThread.start();

            // These sets drive routing in the send methods: an action found in one of them goes to
            // that server instead of the auth server. Both the live-gift ids and the channel codes
            // go into the live-channel set.
            PacketQueueProcessor.getInstance().addMarketServerAction(MarketUtils.emptyIntArray);
            PacketQueueProcessor.getInstance().addJobServerAction(JobsConstants.actionCodes);
            PacketQueueProcessor.getInstance().addLiveChannelServerAction(LiveUtils.liveGiftIds);
            PacketQueueProcessor.getInstance().addLiveChannelServerAction(ChannelCodeList.allowedCodes);
        } catch (Exception e) {
            // Failures are only logged. If the socket could not be made it stays null, and
            // ensureStarted then does not start the receive loop.
            ShareHelper.printStackTrace(tag, e);
        }
    }

    /**
     * Synchronized so concurrent callers build only one instance. It rechecks the same condition
     * that getCommunicationProvider tested without the lock.
     */
    private static synchronized void ensureStarted() {
        if (instance == null || instance.socket == null || instance.socket.isClosed()) {
            instance = new CommunicationProvider();
            if (instance.socket != null) {
                // The instance thread runs the receive loop in run(). It is started only when a
                // socket exists.
                instance.start();
            }
        }
    }

    private void queuePacketForSend(SendData sendData, int isCrypt) {
        try {

            // Runs before getSendingBytes is read below, so the framed payload is the output of
            // encryptData.
            sendData.encryptData(isCrypt);
            // The default route is the auth server's com port, and the three sets below override
            // it. Example: action 4000 from the market set goes to the market registration port,
            // while any other market action goes to the market com port. 4500 and 1998 play the
            // same role for the job and live-channel servers.
            InetAddress ip = InetAddress.getByName(ServerUrls.getAuthServerIp());
            int port = ServerUrls.getComPort();
            if (PacketQueueProcessor.getInstance().getMarketServerAction().contains(sendData.getAction())) {
                if (sendData.getAction() == 4000) {
                    ip = InetAddress.getByName(ServerUrls.getMarketServerIP());
                    port = ServerUrls.getMarketRegPort();
                } else {
                    ip = InetAddress.getByName(ServerUrls.getMarketServerIP());
                    port = ServerUrls.getMarketComPort();
                }
            } else if (PacketQueueProcessor.getInstance().getJobServerAction().contains(sendData.getAction())) {
                if (sendData.getAction() == 4500) {
                    ip = InetAddress.getByName(ServerUrls.getJobServerIP());
                    port = ServerUrls.getJobRegPort();
                } else {
                    ip = InetAddress.getByName(ServerUrls.getJobServerIP());
                    port = ServerUrls.getJobComPort();
                }
            } else if (PacketQueueProcessor.getInstance().getLiveChannelServerAction().contains(sendData.getAction())) {
                if (sendData.getAction() == 1998) {
                    ip = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                    port = ServerUrls.getLiveChannelRegPort();
                } else {
                    ip = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                    port = ServerUrls.getLiveChannelComPort();
                }
            }

            // The header's resend count starts at 0.
            byte[] sendingByte = preProcessPacket(sendData.getSendingBytes(), sendData.getRequestType(), 0, isCrypt, sendData.getAction());
            DatagramPacket packet = new DatagramPacket(sendingByte, sendingByte.length, ip, port);

            // The ResendPacket carries the datagram together with the JSON text, return object and
            // action, with a send count of 0 and the current time.
            ResendPacket resendPacket = new ResendPacket();
            resendPacket.setPacket(packet);
            resendPacket.setNumberOfResend(0);
            resendPacket.setResendTime(System.currentTimeMillis());
            resendPacket.setSendingJsonString(sendData.getSendingMessageString());
            resendPacket.setReturnObject(sendData.getObject());
            resendPacket.setAction(new Integer(sendData.getAction()));
            PacketQueue.getInstance().push(resendPacket);
            // The flag is set before the wake-up. notify is sent only when the thread is WAITING
            // or TIMED_WAITING, and it must be inside a synchronized block on the same object, or
            // it throws IllegalMonitorStateException.
            sendingThread.setNewPacketArrived();
            if (sendingThread.getState() == Thread.State.TIMED_WAITING || sendingThread.getState() == Thread.State.WAITING) {
                synchronized (sendingThread) {
                    sendingThread.notify();
                }
            }
            // Recorded under the SendData packet id. stopCommunicationProvider and the clear
            // methods empty this map.
            ShareHelper.pendingRequests.put(sendData.getPacketId(), resendPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }

    }

    /**
     * Unsynchronized fast path that falls through to ensureStarted when the instance is missing or
     * its socket is closed. It can still return an instance whose socket is null if construction
     * failed.
     */
    public static CommunicationProvider getCommunicationProvider() {
        if (instance == null || instance.socket == null || instance.socket.isClosed()) {
            ensureStarted();
        }
        return instance;
    }

    /**
     * The steps run in this order: clear running so run() leaves its loop, stop both worker
     * threads, then close the socket. Closing makes a blocked receive throw, so run() rechecks the
     * flag. Pending requests and the send queue are dropped as well.
     */
    public static synchronized void stopCommunicationProvider(String reason) {
        if (instance != null) {
            TickScheduler.dispose();
            running = false;
            ShareHelper.pendingRequests.clear();

            if (instance.processingThread != null) {
                instance.processingThread.stopService();
            }
            if (instance.sendingThread != null) {
                instance.sendingThread.stopService();
            }
            if (instance.socket != null) {
                instance.socket.close();
            }
            PacketQueue.destroySelfWithCheck();
            instance.sendingThread = null;
            instance.socket = null;
            // After this, the next getCommunicationProvider call builds a fresh instance with a
            // new socket.
            instance = null;
        }

    }

    /**
     * Drops pending requests, the outgoing PacketQueue, and received raw datagrams still waiting
     * in RawPacketQueue.
     */
    public void clearMesageList() {
        ShareHelper.pendingRequests.clear();
        PacketQueue.getInstance().destroy();
        RawPacketQueue.getInstance().destroy();
    }

    /**
     * Same as clearMesageList, but RawPacketQueue is left in place.
     */
    public void clearSendingMesageListOnly() {
        ShareHelper.pendingRequests.clear();
        PacketQueue.getInstance().destroy();
    }

    /**
     * Frames a payload as header, action and payload. Bytes 4-11 hold the user's ring id from
     * prefs in big-endian order, and encrypted packets insert two encrypted id bytes at 12-13.
     * Example: a 100-byte encrypted payload gives 116 bytes, with the action at 14-15 and the
     * payload from 16. The same payload unencrypted gives 114 bytes, with the action at 12-13.
     */
    public byte[] preProcessPacket(byte[] sendBuffer, int requiredResponse, int resendCount, int isCrypt, int action) {
        int sendBufferFullLength = sendBuffer.length;
        byte[] fullPacket = null;
        if (isCrypt == 1) {
            fullPacket = new byte[sendBufferFullLength + 16];
        } else {
            fullPacket = new byte[sendBufferFullLength + 14];
        }
        /* first byte is the request type..*/
        fullPacket[0] = (byte) requiredResponse;
        /* 2nd byte holds the header flags plus the resend count..*/
        int lengthHeader = (byte) 0x10;
        // Encrypted packets add 8 to this byte, so with resendCount 0 byte 1 is 0x18 when
        // encrypted and 0x10 when plain. resendCount is added as is, so on a plain packet a count
        // of 8 would produce the same byte as the encrypted flag.
        if (isCrypt == 1) {
            lengthHeader = (byte) (lengthHeader + 8);
        }
        fullPacket[1] = (byte) (lengthHeader + resendCount);
        /* 3rd & 4th bytes carry the version number..*/
        fullPacket[2] = 0x20;
        // Trace: for version 256, 256>>>8 is 1, masked to 1 and OR'd with 0x20, so byte 2 becomes
        // 0x21; byte 3 takes the low byte, 0x00.
        int version = Integer.parseInt("256");
        fullPacket[2] = (byte) ((byte) ((byte) (version >>> 8) & 0xf) | fullPacket[2]);
        fullPacket[3] = (byte) version;
        /* next 8 bytes are the ringId..*/
        long myRingId = PrefsManager.getLong("pref_u_r_id", 0L);
        // The ring id is 0 when the preference is unset.
        fullPacket[4] = (byte) (myRingId >>> 56);
        fullPacket[5] = (byte) (myRingId >>> 48);
        fullPacket[6] = (byte) (myRingId >>> 40);
        fullPacket[7] = (byte) (myRingId >>> 32);
        fullPacket[8] = (byte) (myRingId >>> 24);
        fullPacket[9] = (byte) (myRingId >>> 16);
        fullPacket[10] = (byte) (myRingId >>> 8);
        fullPacket[11] = (byte) myRingId;
        int offset = 0;
        if (isCrypt == 1) {
            // Only the two low bytes of the masked ring id are encrypted, and only the first two
            // bytes of the encryption result are copied into positions 12-13.
            long isCryptById = myRingId & ShareHelper.ALL_FLAGS_MASK;
            byte[] bInt = new byte[]{
                    (byte) (isCryptById >>> 8), (byte) isCryptById,};
            byte[] encrypedInt = PacketCrypto.encryptData(bInt, isCrypt, action);
            System.arraycopy(encrypedInt,
                    0, fullPacket,
                    12, 2);
        }
        // The action and payload start after the two encrypted bytes when they are present.
        if (isCrypt == 1) {
            offset = 14;
        } else {
            offset = 12;
        }
        fullPacket[offset] = (byte) (action >>> 8);
        fullPacket[offset + 1] = (byte) action;
        System.arraycopy(sendBuffer,
                0, fullPacket,
                offset + 2, sendBufferFullLength);
        return fullPacket;
    }

    /**
     * Delegates to the sender; does nothing once sendingThread is null.
     */
    public void removeFailedAction(int action) {
        if (sendingThread != null) {
            sendingThread.removeFailedAction(action);
        }
    }

    @Override
    public void run() {
        // Stops looping once running is cleared or a newer instance has replaced this one.
        while (running && instance == this) {
            try {
                // Each datagram gets a fresh buffer because the packet object itself is queued.
                // Reusing one buffer would overwrite data still waiting in RawPacketQueue.
                byte[] receiveData = new byte[bufferSize];
                DatagramPacket dpReceieve = new DatagramPacket(receiveData, bufferSize);
                this.socket.receive(dpReceieve);
                // Zero-length datagrams are dropped.
                if (dpReceieve.getLength() > 0) {
                    RawPacketQueue.getInstance().push(dpReceieve);
                    // Same wake pattern as the send side: notify only a waiting processor, while
                    // holding its monitor.
                    if (processingThread != null && (processingThread.getState() == Thread.State.WAITING || processingThread.getState() == Thread.State.TIMED_WAITING)) {
                        synchronized (processingThread) {
                            processingThread.notify();
                        }
                    }
                }
            } catch (Exception ex) {
                // Receive errors, including those after close, are logged, and the loop then
                // rechecks running and whether this is still the current instance.
                ShareHelper.printStackTrace(tag, ex);
            }
        }
    }

    public void sendAwayPacket() {
        try {
            // Does nothing while communication is halted. Errors, including an interrupted join,
            // are only logged.
            if (ServerUrls.isDontHaltCommunication()) {
                sendingThread.startSendingAwayPacket();
                if (sendingThread.getState() == Thread.State.TIMED_WAITING || sendingThread.getState() == Thread.State.WAITING) {
                    synchronized (sendingThread) {
                        sendingThread.notify();
                    }
                }
                // The caller stops the provider next, which would drop the away packets: the
                // sending thread sends them and ends first.
                sendingThread.join(1000);
            }
        } catch (Exception ex) {
            ShareHelper.errorLog(tag, " " + ex.toString());
        }
    }

    /**
     * Takes a byte message that is already framed, so preProcessPacket is not called here. Routing
     * uses only the com ports; registration ports are never chosen, even for 4000, 4500 or 1998.
     */
    protected void sendBrokenPacketResender(int action, byte[] byteMessage, String clientPacketId, String sendingJsonString, Object object) {
        try {

            InetAddress ip = InetAddress.getByName(ServerUrls.getAuthServerIp());
            int port = ServerUrls.getComPort();
            if (PacketQueueProcessor.getInstance().getMarketServerAction().contains(action)) {
                ip = InetAddress.getByName(ServerUrls.getMarketServerIP());
                port = ServerUrls.getMarketComPort();
            } else if (PacketQueueProcessor.getInstance().getJobServerAction().contains(action)) {
                ip = InetAddress.getByName(ServerUrls.getJobServerIP());
                port = ServerUrls.getJobComPort();
            } else if (PacketQueueProcessor.getInstance().getLiveChannelServerAction().contains(action)) {
                ip = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                port = ServerUrls.getLiveChannelComPort();
            }

            DatagramPacket packet = new DatagramPacket(byteMessage, byteMessage.length, ip, port);

            ResendPacket resendPacket = new ResendPacket();
            resendPacket.setPacket(packet);
            resendPacket.setNumberOfResend(0);
            resendPacket.setResendTime(System.currentTimeMillis());
            resendPacket.setSendingJsonString(sendingJsonString);
            resendPacket.setReturnObject(object);
            resendPacket.setAction(new Integer(action));
            PacketQueue.getInstance().push(resendPacket);
            sendingThread.setNewPacketArrived();
            if (sendingThread.getState() == Thread.State.WAITING || sendingThread.getState() == Thread.State.TIMED_WAITING) {
                synchronized (sendingThread) {
                    sendingThread.notify();
                }
            }
            // Keyed by the caller's clientPacketId rather than a SendData id.
            ShareHelper.pendingRequests.put(clientPacketId, resendPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }

    }

    /**
     * Sends a reply straight on the socket to the sender's address and port, bypassing PacketQueue
     * and pendingRequests, so it goes out once with no resend. Before encryption the payload is a
     * 2-byte action, an 8-byte big-endian friendUtId, then the session id bytes; a 32-byte session
     * id gives 42 bytes.
     */
    public void sendConfirmationMessage(int action, long friendUtId, InetAddress comingIP, int receivedPortNumber) {
        try {
            byte[] sessionId = ServerUrls.getSessionId().getBytes();
            // Encrypts only when the session id has bytes. Otherwise the reply goes plain with the
            // 14-byte framing.
            int isCrypt = sessionId.length > 0 ? 1 : 0;
            byte[] data = new byte[2 + 8 + sessionId.length];
            data[0] = (byte) (action >> 8);
            data[1] = (byte) action;
            data[2] = (byte) (friendUtId >> 56);
            data[3] = (byte) (friendUtId >> 48);
            data[4] = (byte) (friendUtId >> 40);
            data[5] = (byte) (friendUtId >> 32);
            data[6] = (byte) (friendUtId >> 24);
            data[7] = (byte) (friendUtId >> 16);
            data[8] = (byte) (friendUtId >> 8);
            data[9] = (byte) friendUtId;
            System.arraycopy(sessionId, 0, data, 10, sessionId.length);

            // The sender's host address is passed to the encryption along with the action.
            data = PacketCrypto.encryptData(data, isCrypt, action, comingIP.getHostAddress());

            // Request type 2, resend count 0.
            byte[] sendingByte = preProcessPacket(data, 2, 0, isCrypt, action);
            DatagramPacket dp = new DatagramPacket(sendingByte, sendingByte.length, comingIP, receivedPortNumber);
            socket.send(dp);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public void sendPacketWithProperCheck(SendData sendData) {
        try {
            // While communication is halted the packet is silently dropped.
            if (ServerUrls.isDontHaltCommunication()) {
                // Payloads longer than ShareHelper.thumbWidth are split by PacketSender. Shorter
                // ones are queued whole, encrypted (1).
                if (sendData.getSendingBytes().length > ShareHelper.thumbWidth) {
                    PacketSender.sendDevidedPackets(sendData, 1);
                } else {
                    queuePacketForSend(sendData, 1);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }

    }

    /**
     * Always encrypted and queued like queuePacketForSend, but never stored in pendingRequests and
     * never split by size.
     */
    public void sendPacketWithoutResender(SendData sendData) {
        try {
            if (ServerUrls.isDontHaltCommunication()) {
                sendData.encryptData(1);
                InetAddress ip = InetAddress.getByName(ServerUrls.getAuthServerIp());
                int port = ServerUrls.getComPort();
                if (PacketQueueProcessor.getInstance().getMarketServerAction().contains(sendData.getAction())) {
                    if (sendData.getAction() == 4000) {
                        ip = InetAddress.getByName(ServerUrls.getMarketServerIP());
                        port = ServerUrls.getMarketRegPort();
                    } else {
                        ip = InetAddress.getByName(ServerUrls.getMarketServerIP());
                        port = ServerUrls.getMarketComPort();
                    }
                } else if (PacketQueueProcessor.getInstance().getJobServerAction().contains(sendData.getAction())) {
                    if (sendData.getAction() == 4500) {
                        ip = InetAddress.getByName(ServerUrls.getJobServerIP());
                        port = ServerUrls.getJobRegPort();
                    } else {
                        ip = InetAddress.getByName(ServerUrls.getJobServerIP());
                        port = ServerUrls.getJobComPort();
                    }
                } else if (PacketQueueProcessor.getInstance().getLiveChannelServerAction().contains(sendData.getAction())) {
                    if (sendData.getAction() == 1998) {
                        ip = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                        port = ServerUrls.getLiveChannelRegPort();
                    } else {
                        ip = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                        port = ServerUrls.getLiveChannelComPort();
                    }
                }

                byte[] sendingByte = preProcessPacket(sendData.getSendingBytes(), sendData.getRequestType(), 0, 1, sendData.getAction());
                DatagramPacket packet = new DatagramPacket(sendingByte, sendingByte.length, ip, port);

                ResendPacket resendPacket = new ResendPacket();
                resendPacket.setPacket(packet);
                resendPacket.setNumberOfResend(0);
                resendPacket.setResendTime(System.currentTimeMillis());
                resendPacket.setSendingJsonString(sendData.getSendingMessageString());
                resendPacket.setReturnObject(sendData.getObject());
                resendPacket.setAction(sendData.getAction());
                PacketQueue.getInstance().push(resendPacket);
                sendingThread.setNewPacketArrived();
                if (sendingThread.getState() == Thread.State.TIMED_WAITING || sendingThread.getState() == Thread.State.WAITING) {
                    synchronized (sendingThread) {
                        sendingThread.notify();
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    /**
     * Unencrypted counterpart of sendPacketWithProperCheck: it applies the same size split with
     * isCrypt 0.
     */
    public void sendSessionLessPacketWithProperCheck(SendData sendData) {
        try {
            if (ServerUrls.isDontHaltCommunication()) {
                if (sendData.getSendingBytes().length > ShareHelper.thumbWidth) {
                    PacketSender.sendDevidedPackets(sendData, 0);
                } else {
                    queuePacketForSend(sendData, 0);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }

    }

    /**
     * Unlike the ProperCheck variants, this has no halt check and no size split. The packet is
     * queued unencrypted and recorded in pendingRequests.
     */
    public void sendSessionLessPacketWithResender(SendData sendData) {
        try {

            InetAddress ip = InetAddress.getByName(ServerUrls.getAuthServerIp());
            int port = ServerUrls.getComPort();
            if (PacketQueueProcessor.getInstance().getMarketServerAction().contains(sendData.getAction())) {
                if (sendData.getAction() == 4000) {
                    ip = InetAddress.getByName(ServerUrls.getMarketServerIP());
                    port = ServerUrls.getMarketRegPort();
                } else {
                    ip = InetAddress.getByName(ServerUrls.getMarketServerIP());
                    port = ServerUrls.getMarketComPort();
                }
            } else if (PacketQueueProcessor.getInstance().getJobServerAction().contains(sendData.getAction())) {
                if (sendData.getAction() == 4500) {
                    ip = InetAddress.getByName(ServerUrls.getJobServerIP());
                    port = ServerUrls.getJobRegPort();
                } else {
                    ip = InetAddress.getByName(ServerUrls.getJobServerIP());
                    port = ServerUrls.getJobComPort();
                }
            } else if (PacketQueueProcessor.getInstance().getLiveChannelServerAction().contains(sendData.getAction())) {
                if (sendData.getAction() == 1998) {
                    ip = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                    port = ServerUrls.getLiveChannelRegPort();
                } else {
                    ip = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                    port = ServerUrls.getLiveChannelComPort();
                }
            }

            // Logs the chosen destination through the error log on every call.
            ShareHelper.errorLog(tag, "IP: " + ip + " Port: " + port);
            sendData.encryptData(0);

            byte[] sendingByte = preProcessPacket(sendData.getSendingBytes(), sendData.getRequestType(), 0, 0, sendData.getAction());
            DatagramPacket packet = new DatagramPacket(sendingByte, sendingByte.length, ip, port);

            ResendPacket resendPacket = new ResendPacket();
            resendPacket.setPacket(packet);
            resendPacket.setNumberOfResend(0);
            resendPacket.setResendTime(System.currentTimeMillis());
            resendPacket.setSendingJsonString(sendData.getSendingMessageString());
            resendPacket.setReturnObject(sendData.getObject());
            resendPacket.setAction(new Integer(sendData.getAction()));
            PacketQueue.getInstance().push(resendPacket);
            sendingThread.setNewPacketArrived();
            if (sendingThread.getState() == Thread.State.TIMED_WAITING || sendingThread.getState() == Thread.State.WAITING) {
                synchronized (sendingThread) {
                    sendingThread.notify();
                }
            }
            ShareHelper.pendingRequests.put(sendData.getPacketId(), resendPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

}
