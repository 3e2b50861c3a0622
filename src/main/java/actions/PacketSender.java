/*
 * Runs the outgoing UDP loop. Each pass sends the session keep-alive if it is due, then sends one
 * packet from PacketQueue, or resends entries of ShareHelper.pendingRequests that are still
 * unacknowledged, or waits for up to 15 seconds. A pending packet is resent every 3 seconds until
 * its resend count reaches 3, after which retryFailedPacket takes over: it re-registers with the
 * market, job or live channel server, or logs in again over HTTP and points every pending packet
 * at its server's current address. When startSendingAwayPacket stops the loop, up to three away
 * packets are sent before CommunicationProvider is stopped; stopService skips them. The static
 * sendDevidedPackets splits an encrypted message into chunks, each with its own header.
 */
package actions;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ring.jobs.JobRequests;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;
import app.messages.SendData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketSender extends Thread {

    private DatagramSocket socket;
    /**
     * newPacketArrived tells a running resend pass to stop so a freshly queued packet is sent
     * first; running keeps the main loop alive until startSendingAwayPacket or stopService clears
     * it.
     */
    private boolean newPacketArrived, running;
    /**
     * Failure counters for the market, job and live channel action groups; every third failure
     * triggers that server's registration and resets the counter to 0.
     */
    private int liveFailCount, marketFailCount, jobFailCount;
    /**
     * Per action, the number of recovery attempts made so far; every branch that reads it stops at
     * 3, and removeFailedAction clears an entry so attempts can start over.
     */
    private ConcurrentHashMap<Integer, Integer> failedActionCounts;
    /**
     * Encrypted session packet, rebuilt only when the session ID changes and otherwise reused for
     * every keep-alive.
     */
    private byte[] cachedSessionPacket;
    /**
     * Session ID that cachedSessionPacket was built from, compared with the current one before
     * each send.
     */
    private String sessionId;
    private String logTag = "DataPacketSender";


    public PacketSender(DatagramSocket socket) {

        running = true;
        this.socket = socket;
        this.sessionId = ServerUrls.getSessionId();
        this.failedActionCounts = new ConcurrentHashMap<>();
    }
    /**
     * Minimum gap in milliseconds between two sends of the same pending packet, and also the
     * longest a resend pass waits.
     */
    private long resendTimeoutMs = 3000;

    /**
     * Starts at construction time, so the first keep-alive goes out about 15 seconds after the
     * sender is created, not at once.
     */
    private long lastSessionSentMs = System.currentTimeMillis();

    /**
     * Handles a pending packet whose resend count reached 3. The entry is removed first, and
     * nothing happens if another thread already removed it, for instance on acknowledgement. The
     * packet is put back into pendingRequests only in the login branch below; in every other case
     * it leaves for good.
     */
    private void retryFailedPacket(String id) {
        ResendPacket rp = com.lantazo.ring.ShareHelper.pendingRequests.remove(id);
        if (rp == null) {
            return;
        }
        com.lantazo.ring.ShareHelper.errorLog(logTag, "FailedOVerCalled: "+rp.getAction());
        // Without a successful ping, the processor is told that no internet is available and the
        // packet stays dropped.
        if (NetworkUtils.internetCheckWithPing()) {
            try {
                // With an empty user identity, no recovery is attempted.
                if (UserHelper.getInstance(App.getContext()).getUserIdentity().length() > 0) {
                    InetAddress address = InetAddress.getByName(ServerUrls.getAuthServerIp());
                    int port = ServerUrls.getComPort();

                    // The failing action's group decides the recovery. When 4000 itself fails, a
                    // new market server address is requested with code 12, at most three times.
                    // Other market actions count toward marketFailCount. Example: on the third
                    // failure the counter goes back to 0, and if 4000 has been retried fewer than
                    // 3 times, a registration packet is sent and 4000's count rises by one.
                    if (PacketQueueProcessor.getInstance().getMarketServerAction().contains(rp.getAction())) {
                        if (rp.getAction() == 4000) {

                            int count = 0;
                            if (failedActionCounts.containsKey(rp.getAction())) {
                                count = failedActionCounts.get(rp.getAction());
                            }
                            if (count < 3) {
                                RequestSender.getMarketServerIPRequest(12);
                                failedActionCounts.put(rp.getAction(), count + 1);
                            }
                        } else {
                            marketFailCount++;
                            if (marketFailCount >= 3) {
                                marketFailCount = 0;
                                String userIdentity = UserHelper.getInstance(App.getContext()).getUserProfile().getUserIdentity();
                                long ownerTableID = UserHelper.getInstance(App.getContext()).getUserTableId();
                                int count = 0;
                                if (failedActionCounts.containsKey(4000)) {
                                    count = failedActionCounts.get(4000);
                                }
                                if (count < 3) {
                                    MarketplacePackets.sendMarketServerRegPacket(logTag, ownerTableID, userIdentity);
                                    failedActionCounts.put(4000, count + 1);
                                }
                            }
                        }                        

                    } else if (PacketQueueProcessor.getInstance().getJobServerAction().contains(rp.getAction())) {
                        if (rp.getAction() == 4500) {
                            int count = 0;
                            if (failedActionCounts.containsKey(rp.getAction())) {
                                count = failedActionCounts.get(rp.getAction());
                            }
                            if (count < 3) {
                                RequestSender.getMarketServerIPRequest(13);
                                failedActionCounts.put(rp.getAction(), count + 1);
                            }
                        } else {
                            jobFailCount++;
                            if (jobFailCount >= 3) {
                                jobFailCount = 0;
                                String userIdentity = UserHelper.getInstance(App.getContext()).getUserProfile().getUserIdentity();
                                long ownerTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
                                int count = 0;
                                if (failedActionCounts.containsKey(4500)) {
                                    count = failedActionCounts.get(4500);
                                }
                                if (count < 3) {
                                    JobRequests.sendJobServerRegPacket(logTag, ownerTableId, userIdentity);
                                    failedActionCounts.put(4500, count + 1);
                                }
                            }
                        }
                    } else if (PacketQueueProcessor.getInstance().getLiveChannelServerAction().contains(rp.getAction())) {
                        if (rp.getAction() == 1998) {
                            int count = 0;
                            if (failedActionCounts.containsKey(rp.getAction())) {
                                count = failedActionCounts.get(rp.getAction());
                            }
                            if (count < 3) {
                                RequestSender.getMarketServerIPRequest(14);
                                failedActionCounts.put(rp.getAction(), count + 1);
                            }
                        } else {
                            liveFailCount++;
                            if (liveFailCount >= 3) {
                                liveFailCount = 0;
                                String userIdentity = UserHelper.getInstance(App.getContext()).getUserProfile().getUserIdentity();
                                long ownerTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
                                int count = 0;
                                if (failedActionCounts.containsKey(1998)) {
                                    count = failedActionCounts.get(1998);
                                }
                                if (count < 3) {
                                    LiveStreamRequests.sendLiveServerRegPacket(logTag, ownerTableId, userIdentity);
                                    failedActionCounts.put(1998, count + 1);
                                }
                            }
                        }
                    } else {
                        // Actions outside the three groups count toward loginFailCount; on the
                        // third failure an HTTP login is made, and the failed packet is resent to
                        // the auth server only if that login succeeds.
                        loginFailCount++;

                        if (loginFailCount >= 3) {
                            loginFailCount = 0;
                            String userIdentity = UserHelper.getInstance(App.getContext()).getOwnerUserIdentity();

                            if (PacketQueueProcessor.makeLoginHTTPRequest(logTag, userIdentity, null)) {
                                try {
                                    address = InetAddress.getByName(ServerUrls.getAuthServerIp());
                                    port = ServerUrls.getComPort();
                                    rp.getPacket().setAddress(address);
                                    rp.getPacket().setPort(port);
                                    // Setting the count to 2 and the time to now gives this packet
                                    // exactly one more timed resend, 3 seconds later, before it
                                    // comes back here.
                                    rp.setNumberOfResend(2);
                                    rp.setResendTime(System.currentTimeMillis());
                                    socket.send(rp.getPacket());
                                    com.lantazo.ring.ShareHelper.pendingRequests.put(id, rp);
                                    com.lantazo.ring.ShareHelper.errorLog(logTag, "Send again request after login: "+ rp.getAction());

                                    // after a fresh login, point every pending packet at its server again
                                    for (String k : new HashSet<>(com.lantazo.ring.ShareHelper.pendingRequests.keySet())) {
                                        // The loop walks the HashSet copy of the keys, so removing
                                        // an entry below does not disturb it.
                                        ResendPacket temprp = com.lantazo.ring.ShareHelper.pendingRequests.get(k);

                                        int count = 0;

                                        if (failedActionCounts.containsKey(temprp.getAction())) {
                                            count = failedActionCounts.get(temprp.getAction());
                                        }
                                        // Each action is redirected at most 3 times; once its
                                        // count has reached 3, its packet is dropped from
                                        // pendingRequests instead. These counts share
                                        // failedActionCounts with the recovery branches above, so
                                        // re-registrations use them up too.
                                        if (count < 3) {
                                            failedActionCounts.put(temprp.getAction(), count + 1);
                                            // The auth server is the default target. Group actions
                                            // are pointed at their own server: 4000, 4500 and 1998
                                            // at that server's registration port, and the rest at
                                            // its communication port.
                                            address = InetAddress.getByName(ServerUrls.getAuthServerIp());
                                            port = ServerUrls.getComPort();

                                            if (PacketQueueProcessor.getInstance().getMarketServerAction().contains(temprp.getAction())) {
                                                if (temprp.getAction() == 4000) {
                                                    address = InetAddress.getByName(ServerUrls.getMarketServerIP());
                                                    port = ServerUrls.getMarketRegPort();
                                                } else {
                                                    address = InetAddress.getByName(ServerUrls.getMarketServerIP());
                                                    port = ServerUrls.getMarketComPort();
                                                }

                                            } else if (PacketQueueProcessor.getInstance().getJobServerAction().contains(temprp.getAction())) {
                                                if (temprp.getAction() == 4500) {
                                                    address = InetAddress.getByName(ServerUrls.getJobServerIP());
                                                    port = ServerUrls.getJobRegPort();
                                                } else {
                                                    address = InetAddress.getByName(ServerUrls.getJobServerIP());
                                                    port = ServerUrls.getJobComPort();
                                                }

                                            } else if (PacketQueueProcessor.getInstance().getLiveChannelServerAction().contains(temprp.getAction())) {
                                                if (temprp.getAction() == 1998) {
                                                    address = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                                                    port = ServerUrls.getLiveChannelRegPort();
                                                } else {
                                                    address = InetAddress.getByName(ServerUrls.getLiveChannelServerIP());
                                                    port = ServerUrls.getLiveChannelComPort();
                                                }
                                            }

                                            temprp.getPacket().setAddress(address);
                                            temprp.getPacket().setPort(port);
                                            // A packet that had used up its resends is set back to
                                            // 1, which gives it two more resends before it returns
                                            // to retryFailedPacket.
                                            if (temprp.getNumberOfResend() >= 3) {
                                                temprp.setNumberOfResend(1);
                                            }
                                        } else {
                                            com.lantazo.ring.ShareHelper.pendingRequests.remove(k);
                                        }
                                    }
                                    com.lantazo.ring.ShareHelper.errorLog(logTag, "Rewrite all packet ip & port.");
                                } catch (Exception ex) {
                                    com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
                                }
                            } else {
                                com.lantazo.ring.ShareHelper.debugLog(logTag, "http failed");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
            }
        } else {
            try {
                PacketQueueProcessor.getInstance().notifyNoInternetAvailable(true);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Makes one pass over pendingRequests, then waits. remainTime starts at resendTimeoutMs and
     * shrinks to the shortest time until a packet skipped in this pass becomes due; for example, a
     * packet last sent 1200 ms ago gives 3000 - 1200 = 1800, so the wait is at most 1800 ms.
     */
    private void resendPendingPackets() {
        long remainTime = resendTimeoutMs;
        try {

            Iterator packetIterator = com.lantazo.ring.ShareHelper.pendingRequests.keySet().iterator();
            while (packetIterator.hasNext()) {
                // Stops the pass as soon as setNewPacketArrived has been called, so run can send
                // the queued packet without waiting.
                if (newPacketArrived) {
                    break;
                }
                String clientPacketID = (String) packetIterator.next();
                ResendPacket rp = com.lantazo.ring.ShareHelper.pendingRequests.get(clientPacketID);
                if (rp != null) {
                    long offsetTime = (System.currentTimeMillis() - rp.getResendTime());
                    // The count and timestamp are updated before the send, so a send that throws
                    // still uses up one try.
                    if (rp.getNumberOfResend() < 3 && offsetTime >= resendTimeoutMs) {
                        try {
                            rp.setNumberOfResend(rp.getNumberOfResend() + 1);
                            rp.setResendTime(System.currentTimeMillis());
                            socket.send(rp.getPacket());
                        } catch (Exception ex) {
                            com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
                        }
                    } else {
                        long temp = resendTimeoutMs - offsetTime;
                        if (temp < remainTime) {
                            remainTime = temp;
                        }
                        // Recovery starts on the first pass after the third resend, without
                        // waiting for another timeout.
                        if (rp.getNumberOfResend() >= 3) {
                            retryFailedPacket(clientPacketID);
                        }
                    }
                }
            }

            if (!newPacketArrived) {
                try {
                    if (!com.lantazo.ring.ShareHelper.pendingRequests.isEmpty()) {
                        // The wait is the smaller of the time until the next resend is due and the
                        // time until the next keep-alive; for example, 1800 ms versus 900 ms gives
                        // a 900 ms wait. A zero or negative result skips the wait, and a notify on
                        // this sender ends it early.
                        long offsetSession = 15000L - (System.currentTimeMillis() - lastSessionSentMs);
                        long sleepTime = Math.min(remainTime, offsetSession);
                        if (sleepTime > 0L) {
                            synchronized (this) {
                                this.wait(sleepTime);
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
                }
            }
        } catch (Exception ex) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
        }
    }
    /**
     * Counts failures of actions outside the market, job and live channel groups; the third one
     * triggers an HTTP login and resets the count.
     */
    private int loginFailCount = 0;

    /**
     * Sends one away packet to the auth server's communication port: a JSON body with action 190,
     * the current session ID, a new packet ID and lsts 3, encrypted and wrapped by
     * CommunicationProvider. Errors are logged and not rethrown.
     */
    private void sendAwayPacket() {
        try {

            JSONObject jobj = new JSONObject();
            jobj.put(JsonKeys.action, 190);
            jobj.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(JsonKeys.packageId, SettingsState.getRandromPacketId());
            jobj.put("lsts", 3);
            byte[] bytes = CommunicationProvider.getCommunicationProvider().preProcessPacket(PacketCrypto.encryptData(jobj.toString().getBytes(),
                    1, 190), 3, 0, 1, 190);
            DatagramPacket dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ServerUrls.getAuthServerIp()), ServerUrls.getComPort());
            socket.send(dp);
        } catch (UnknownHostException ex) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
        } catch (JSONException ex) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
        } catch (IOException ex) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
        }

    }

    // sends the session packet to the auth server at most once every 15 seconds
    private void sendSessionKeepAlive() {
        String sessionId = ServerUrls.getSessionId();
        // With no session ID, nothing is sent and the timer is left unchanged, so a keep-alive
        // goes out as soon as an ID appears, provided 15 seconds have passed.
        if (sessionId.length() <= 0) {
            return;
        }

        long nowMs = System.currentTimeMillis();
        if (nowMs - lastSessionSentMs < 15000L) {
            // If the clock has gone backwards, the mark is pulled back to now; for example, a last
            // send at 100000 ms with now at 90000 ms gives a negative difference, and the next
            // keep-alive is then due at 105000 instead of 115000.
            if (nowMs < lastSessionSentMs) {
                lastSessionSentMs = nowMs;
            }
            return;
        }
        // The timestamp is updated before sending, so a failed send is not retried until the next
        // 15-second slot.
        lastSessionSentMs = nowMs;

        if (cachedSessionPacket == null || !this.sessionId.equals(sessionId)) {
            this.sessionId = sessionId;
            cachedSessionPacket = CommunicationProvider.getCommunicationProvider().preProcessPacket(
                    PacketCrypto.encryptData(this.sessionId.getBytes(), 1, 0),
                    1,
                    0,
                    1,
                    0);
        }

        try {
            DatagramPacket dp = new DatagramPacket(
                    cachedSessionPacket,
                    cachedSessionPacket.length,
                    InetAddress.getByName(ServerUrls.getAuthServerIp()),
                    ServerUrls.getComPort());
            socket.send(dp);
        } catch (UnknownHostException ex) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
        } catch (IOException ex) {
            com.lantazo.ring.ShareHelper.printStackTrace(logTag, ex);
        }
    }

    /**
     * Clears the recovery count for one action, so its re-registration or redirect attempts start
     * again from 0.
     */
    public void removeFailedAction(int action) {
        if (this.failedActionCounts != null) {
            this.failedActionCounts.remove(action);
        }
    }
    /**
     * Set by startSendingAwayPacket and cleared by stopService; when it is true after the main
     * loop ends, run sends away packets.
     */
    private boolean sendingAway = false;

    @Override
    public void run() {

        while (running) {
            try {
                this.sendSessionKeepAlive();
                // Each pass sends at most one queued packet, so the keep-alive check runs between
                // any two sends.
                if (!PacketQueue.getInstance().isEmpty()) {

                    ResendPacket rp = PacketQueue.getInstance().pop();

                    try {
                        socket.send(rp.getPacket());
                        // The flag is cleared whether or not the send worked, so the next resend
                        // pass is not cut short on account of this packet.
                        this.newPacketArrived = false;
                    } catch (Exception e) {
                        this.newPacketArrived = false;
                        com.lantazo.ring.ShareHelper.errorLog(logTag, e.toString());
                    }

                } else if (!com.lantazo.ring.ShareHelper.pendingRequests.isEmpty()) {
                    // Pending packets are handled only while PacketQueue is empty, so new sends
                    // always go before resends.
                    resendPendingPackets();
                } else {
                    long nowMs = System.currentTimeMillis();
                    // With nothing to send or resend, the thread sleeps until the next keep-alive
                    // is due; for example, a keep-alive sent 4000 ms ago gives an 11000 ms wait.
                    // Values outside 1 to 15000, as after a clock change, fall back to 15000.
                    long remainMs = 15000L - (nowMs - lastSessionSentMs);
                    if (remainMs <= 0 || remainMs > 15000L) {
                        remainMs = 15000L;
                    }

                    synchronized (this) {
                        this.wait(remainMs);
                    }
                }

            } catch (Exception e) {
                // Exceptions, including the InterruptedException that stopService causes during a
                // wait, are logged, and the loop checks running again.
                com.lantazo.ring.ShareHelper.errorLog(logTag, e.toString());
            }

        } //closes while loop
        // Sends up to three away packets 10 ms apart: loop values 1 and 2 are each followed by a
        // wait, and the third send ends the loop. A stopService call clears sendingAway and ends
        // it sooner.
        int loop = 0;
        while (sendingAway) {
            loop++;
            try {
                this.sendAwayPacket();
                com.lantazo.ring.ShareHelper.errorLog(logTag, "Sending Away Packet");

                if (loop < 3) {
                    synchronized (this) {
                        this.wait(10L);
                    }
                } else {
                    sendingAway = false;
                    break;
                }

            } catch (Exception e) {
                com.lantazo.ring.ShareHelper.printStackTrace(logTag,e);
            }

        } //closes while loop
        // Reached however the loops ended, so CommunicationProvider is stopped after both
        // startSendingAwayPacket and stopService.
        CommunicationProvider.stopCommunicationProvider(logTag);

    }

    public void setNewPacketArrived() {
        this.newPacketArrived = true;
    }

    /**
     * Ends the main loop after its current pass without interrupting it, so a wait already in
     * progress runs out first, for up to 15 seconds, before the away packets go out.
     */
    public void startSendingAwayPacket() {
        com.lantazo.ring.ShareHelper.debugLog(logTag, "startSendingAwayPacket");
        this.sendingAway = true;
        this.running = false;
    }

    /**
     * Clears both flags so no away packets are sent, and interrupts the thread so a wait in
     * progress ends at once.
     */
    public void stopService() {
        com.lantazo.ring.ShareHelper.debugLog(logTag, "stopService");
        this.running = false;
        this.sendingAway = false;
        this.interrupt();
    }

    /**
     * Writes the field ID, then the length as two big-endian bytes, then length bytes of source
     * starting at firstEntry, and returns the index just past them; for example, length 300 is
     * written as 0x01, 0x2C. Only the low 16 bits of length fit in the header.
     */
    private static int writeSizedBytes(int bodyId, byte[] source, int firstEntry, byte[] target, int idx, int length) {
        target[idx++] = (byte) bodyId;
        target[idx++] = (byte) (length >> 8);
        target[idx++] = (byte) length;
        System.arraycopy(source, firstEntry, target, idx, length);
        return idx + length;
    }

    /**
     * Writes the field ID, the byte count, then val big-endian in 1, 2 or 4 bytes, keeping only
     * its low bytes; for example, val 300 with length 2 gives 0x01, 0x2C. Any other length writes
     * just the two header bytes.
     */
    private static int writeVarInt(int bodyId, int val, int length, byte[] target, int idx) {
        target[idx++] = (byte) bodyId;
        target[idx++] = (byte) length;

        switch (length) {
        case 1:
            target[idx++] = (byte) val;
            break;
        case 2:
            target[idx++] = (byte) (val >> 8);
            target[idx++] = (byte) val;
            break;
        case 4:
            target[idx++] = (byte) (val >> 24);
            target[idx++] = (byte) (val >> 16);
            target[idx++] = (byte) (val >> 8);
            target[idx++] = (byte) val;
            break;
        }
        return idx;
    }

    /**
     * Writes the field ID and the length byte, then always all 8 bytes of val big-endian, whatever
     * length says.
     */
    private static int writeLong(int bodyId, long val, int length, byte[] target, int idx) {

        target[idx++] = (byte) bodyId;
        target[idx++] = (byte) length;
        target[idx++] = (byte) (val >>> 56);
        target[idx++] = (byte) (val >>> 48);
        target[idx++] = (byte) (val >>> 40);
        target[idx++] = (byte) (val >>> 32);
        target[idx++] = (byte) (val >>> 24);
        target[idx++] = (byte) (val >>> 16);
        target[idx++] = (byte) (val >>> 8);
        target[idx++] = (byte) val;
        return idx;
    }

    /**
     * Writes the field ID, a one-byte length, then the string's bytes in the platform default
     * charset; the string must encode to at most 255 bytes for the length byte to match.
     */
    private static int writeString(int bodyId, String val, byte[] target, int idx) {
        target[idx++] = (byte) bodyId;
        byte[] bytesVal = val.getBytes();
        int length = bytesVal.length;
        target[idx++] = (byte) length;

        System.arraycopy(bytesVal, 0, target, idx, length);
        return idx + length;
    }

    /**
     * Encrypts the message for the given version, wraps it through preProcessPacket, then splits
     * the result into chunks of at most ShareHelper.thumbHeight bytes. Each chunk gets its own
     * header carrying the action, a fresh packet ID, the part count, its sequence number and one
     * message ID shared by all chunks.
     */
    public static void sendDevidedPackets(SendData object, int version) {

        /**
         * encryption
         */
        object.encryptData(version);
        byte[] allEncryptedBytes = CommunicationProvider.getCommunicationProvider().preProcessPacket(object.getSendingBytes(), object.getRequestType(), 1,
                version, object.getAction());

        int offset = 0;
        int totalLength = allEncryptedBytes.length;
        int devidedPszie = ShareHelper.thumbHeight;
        // The part count is rounded up; for example, 2500 bytes with a chunk size of 1000 gives 2
        // full parts plus a 500-byte rest, so 3 parts.
        int totalParts = (totalLength / devidedPszie);
        if ((totalLength - (totalParts * devidedPszie)) > 0) {
            totalParts++;
        }
        
        // uId is the same for every chunk and ties them together, while currentRandomPacketId
        // below is new for each chunk.
        String uId = SettingsState.getRandromPacketId();
        int sequence = 0;
        while (offset < totalLength) {
            try {
                byte[] bodyBytes;
                int bodyLength = totalLength - offset;
                bodyLength = (bodyLength >= ShareHelper.thumbHeight) ? ShareHelper.thumbHeight : bodyLength;
                byte packetType = (byte) 16;
                if (version == 1) {
                    packetType = (byte) 24;
                }

                // The header is built in a 128-byte scratch array first, so all header fields
                // together must fit in 128 bytes.
                bodyBytes = new byte[128];
                int idx = 0;

                // The header's first byte is the packet type plus one: 17, or 25 when version is
                // 1.
                bodyBytes[idx++] = (byte) (packetType + 1);

                idx = writeVarInt(1, object.getAction(), 2, bodyBytes, idx);
                String currentRandomPacketId = SettingsState.getRandromPacketId();
                idx = writeString(10, currentRandomPacketId, bodyBytes, idx);
                // The part count and the sequence number take one byte each below 128 parts, and
                // two bytes from 128 parts on.
                if (totalParts < 128) {
                    idx = writeVarInt(4, totalParts, 1, bodyBytes, idx);
                    idx = writeVarInt(5, sequence++, 1, bodyBytes, idx);
                    
                } else {
                    idx = writeVarInt(4, totalParts, 2, bodyBytes, idx);
                    idx = writeVarInt(5, sequence++, 2, bodyBytes, idx);
                }
                idx = writeString(6, uId, bodyBytes, idx);
                // The long stored under pref_u_r_id, or 0 when it is absent, goes into every chunk
                // header.
                idx = writeLong(100, PrefsManager.getLong("pref_u_r_id", 0L), 8, bodyBytes, idx);

                // The final size is one leading byte, the header, three bytes of field ID and
                // length for the chunk, and the chunk itself. The header is placed from index 1
                // and the chunk right after it, and index 0 gets the request type last.
                int mainLength = idx + bodyLength + 3 + 1;
                byte[] finalBytes = new byte[mainLength];
                System.arraycopy(bodyBytes, 0, finalBytes, 1, idx);
                idx = writeSizedBytes(127, allEncryptedBytes, offset, finalBytes, idx + 1, bodyLength);
                finalBytes[0] = (byte) object.getRequestType();

                offset += bodyLength;
                // Each chunk is handed to CommunicationProvider with its own packet ID, together
                // with the message string and object.
                CommunicationProvider.getCommunicationProvider().sendBrokenPacketResender(object.getAction(), finalBytes, currentRandomPacketId,
                        object.getSendingMessageString(), object.getObject());
            } catch (Exception e) {
                // Any failure stops the remaining chunks from being sent.
                ShareHelper.printStackTrace("SendDevidedPacket", e);
                break;
            }
        }
    }

}
