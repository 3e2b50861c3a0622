/*
 * Runs a loop that takes raw UDP datagrams from RawPacketQueue, reads the first byte to tell a
 * whole message from one chunk of a larger one, decrypts and parses the payload, and pushes the
 * resulting Packet onto ParsedPacketQueue, waking PacketQueueProcessor if it is waiting. Each
 * parsed packet with a positive server packet ID is acknowledged through CommunicationProvider. A
 * packet carrying a client packet ID has that ID removed from ShareHelper.pendingRequests, so the
 * sender stops resending it. Chunks are collected in ShareHelper.chunkCache under the frame's
 * unique key until every numbered chunk is present, then joined, decrypted and handled like a
 * whole packet. The loop runs until stopService clears the running flag.
 */
package actions;

import app.messages.Packet;
import app.messages.PacketFrame;
import app.messages.PacketParser;

import java.net.DatagramPacket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor already sets running, so start() alone begins the loop; after stopService the
 * run method returns.
 */
class PacketReceiver extends Thread {

    /**
     * Volatile so that a stopService call from another thread is seen by the loop on its next
     * check.
     */
    private volatile boolean running = false;

    public PacketReceiver() {
        running = true;
    }

    @Override
    public void run() {

        while (running) {

            try {
                // The emptiness check comes before pop because pop blocks while the queue is
                // empty; checking first lets an idle thread fall through to the timed wait below
                // and recheck running.
                if (!RawPacketQueue.getInstance().isEmpty()) {
                    DatagramPacket packet = RawPacketQueue.getInstance().pop();
                    if (packet != null) {

                        // Only getLength bytes are copied, since the datagram's backing array can
                        // be larger than what was received.
                        byte[] bytesInit = new byte[packet.getLength()];
                        System.arraycopy(packet.getData(), 0, bytesInit, 0, packet.getLength());

                        // low nibble: packet kind, values above 7 mark the login-key type; high nibble: encryption flag
                        int checkByte = bytesInit[0] & 0xF;
                        int type = 0;
                        // Example: a first byte of 0x1B gives low nibble 11, so checkByte becomes
                        // 3 and type 1, while encryption is 1; that frame takes the chunk branch.
                        if (checkByte > 7) {
                            checkByte = checkByte - 8;
                            type = 1;
                        }
                        // The mask drops the sign extension of the shift, so a first byte of 0xF3
                        // yields 15 rather than a negative value.
                        int encryption = (bytesInit[0] >> 4) & 0xF;
                        Packet p;
                        // After the adjustment checkByte is 0 to 7; 0 and 2 mean a whole message
                        // and 1 and 3 a single chunk, while other values match no case and the
                        // datagram is dropped.
                        switch (checkByte) {
                            case 0:
                            case 2: {
                                // Byte 0 is the kind byte, so the payload starts at index 1 and is
                                // decrypted with the encryption nibble, the key type and the
                                // sender's host address.
                                byte[] bytes = new byte[bytesInit.length - 1];
                                System.arraycopy(bytesInit, 1, bytes, 0, bytes.length);
                                bytes = PacketCrypto.decryptData(bytes, encryption, type, packet.getAddress().getHostAddress());
                                p = PacketParser.parseHeader(bytes, 0);
                                
                                // The acknowledgement goes back to the datagram's source address
                                // and port, and only when the parsed header carries a positive
                                // server packet ID.
                                if (p.getServerPacketID() > 0) {
                                    CommunicationProvider.getCommunicationProvider().sendConfirmationMessage(p.getAction(), p.getServerPacketID(), packet.getAddress(), packet.getPort());
                                }
                                // Removing the entry from pendingRequests is what stops the sender
                                // from resending the request this packet answers.
                                if (p.getClientPacketID() != null) {
                                    ResendPacket rp = com.lantazo.ring.ShareHelper.pendingRequests.remove(p.getClientPacketID());
                                }

                                // In this branch, action 200 is acknowledged and matched above but
                                // is not queued for processing.
                                if (p.getAction() != 200) {
                                    p.setCheckByte(checkByte);
                                    ParsedPacketQueue.getInstance().push(p);
                                    // The processor is notified only when it is waiting; notify
                                    // needs its monitor, hence the synchronized block.
                                    if (PacketQueueProcessor.getInstance().getState() == Thread.State.WAITING || PacketQueueProcessor.getInstance().getState() == Thread.State.TIMED_WAITING) {
                                        synchronized (PacketQueueProcessor.getInstance()) {
                                            PacketQueueProcessor.getInstance().notify();
                                        }
                                    }
                                }
                            }
                            break;
                            case 1:
                            case 3: {

                                // Unlike a whole packet, the chunk frame is parsed from the raw
                                // bytes starting at index 1; decryption is applied later, to the
                                // joined payload.
                                PacketFrame pf = PacketParser.parseBrokenPacket(bytesInit, 1);

                                int totalPackets = pf.getTotalPackets();
                                long uniqueKey = pf.getUniqueKey();
                                int action = pf.getAction();

                                // Each chunk is acknowledged with its frame's server packet ID as
                                // soon as it is parsed, before the validity checks below.
                                CommunicationProvider.getCommunicationProvider().sendConfirmationMessage(action, pf.getServerPacketID(), packet.getAddress(), packet.getPort());

                                byte[] data = pf.getData();

                                ConcurrentHashMap<Integer, byte[]> map = (ConcurrentHashMap<Integer, byte[]>) com.lantazo.ring.ShareHelper.chunkCache.get(uniqueKey);
                                int packetnumber = pf.getPacketNumber();
                                // Frames without data, or with a packet number outside 0 to
                                // totalPackets-1, are discarded; for example, chunk 5 of a 5-chunk
                                // message is dropped because the numbers run from 0 to 4.
                                if (data == null || totalPackets <= 0 || packetnumber < 0 || packetnumber >= totalPackets) {
                                    break;
                                }
                                // A repeated packet number overwrites the earlier chunk, so the
                                // map's size counts distinct chunk numbers only.
                                if (map != null) {
                                    map.put(packetnumber, data);
                                    com.lantazo.ring.ShareHelper.chunkCache.put(uniqueKey, map);
                                } else {
                                    map = new ConcurrentHashMap<Integer, byte[]>();
                                    map.put(packetnumber, data);
                                    com.lantazo.ring.ShareHelper.chunkCache.put(uniqueKey, map);
                                }

                                // all chunks received: join them in packet number order
                                if (totalPackets == map.size() && hasAllChunks(map, totalPackets)) {
                                    // The joined length is summed over all chunks first, so the
                                    // output array can be sized once.
                                    int length = 0;
                                    Iterator<byte[]> it = map.values().iterator();
                                    byte[] chunk;
                                    while (it.hasNext()) {
                                        chunk = it.next();
                                        length += chunk.length;
                                    }
                                    byte[] bytes = new byte[length];
                                    int pointer = 0;

                                    // Chunks are read by key 0, 1, 2 and so on, not in map
                                    // iteration order; for example, chunks of 500, 500 and 120
                                    // bytes give a 1120-byte array filled at offsets 0, 500 and
                                    // 1000.
                                    for (int i = 0; i < map.size(); i++) {
                                        byte[] temp = map.get(i);
                                        System.arraycopy(temp, 0, bytes, pointer, temp.length);
                                        pointer += temp.length;
                                    }
                                    bytes = PacketCrypto.decryptData(bytes, encryption, type, packet.getAddress().getHostAddress());
                                    p = PacketParser.parseHeader(bytes, 0);
                                    if (p.getServerPacketID() > 0) {
                                        CommunicationProvider.getCommunicationProvider().sendConfirmationMessage(p.getAction(), p.getServerPacketID(), packet.getAddress(), packet.getPort());
                                    }
                                    if (p.getClientPacketID() != null) {
                                        ResendPacket rp = com.lantazo.ring.ShareHelper.pendingRequests.remove(p.getClientPacketID());
                                    }
                                    p.setCheckByte(checkByte);
                                    // The reassembled packet's server packet ID is replaced by the
                                    // frame's unique key.
                                    p.setServerPacketID(pf.getUniqueKey());
                                    ParsedPacketQueue.getInstance().push(p);

                                    if (PacketQueueProcessor.getInstance().getState() == Thread.State.WAITING || PacketQueueProcessor.getInstance().getState() == Thread.State.TIMED_WAITING) {
                                        synchronized (PacketQueueProcessor.getInstance()) {
                                            PacketQueueProcessor.getInstance().notify();
                                        }
                                    }

                                    // The cache entry is removed only after a full reassembly;
                                    // partial sets stay in chunkCache.
                                    com.lantazo.ring.ShareHelper.chunkCache.remove(uniqueKey);
                                }
                            }
                            break;
                        }//one packet completed

                    }
                } else {
                    // A notify on this thread object ends this wait; it is bounded because a packet
                    // queued between the empty check and the wait finds no one waiting to notify.
                    try {
                        synchronized (this) {
                            this.wait(100);
                        }
                    } catch (Exception ex) {
                    }
                }//closes 'else'
            } catch (Exception e) {
            }

        }//closes 'while'
    }

    /**
     * Returns true only if every key from 0 to totalPackets-1 is present; keys at or above
     * totalPackets never reach the map because of the range check in run.
     */
    private static boolean hasAllChunks(ConcurrentHashMap<Integer, byte[]> map, int totalPackets) {
        for (int i = 0; i < totalPackets; i++) {
            if (!map.containsKey(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is read only between iterations, so an idle thread stops within about one 100 ms
     * wait; the thread is not interrupted.
     */
    public void stopService() {
        this.running = false;
    }

}
