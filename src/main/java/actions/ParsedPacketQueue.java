/*
 * Holds parsed packets between the receiving thread and their consumer in a fixed ring buffer of
 * 200 slots, shared as one lazily created instance. head == tail means empty, and one slot is
 * always left free, so at most 199 packets fit; for example, head 0 with tail 199 is full. push
 * waits while the buffer is full and pop while it is empty, each notifying the other side when it
 * leaves that state.
 */
package actions;

import app.messages.Packet;

public class ParsedPacketQueue {

    int capacity = 200;
    Packet[] buffer = new Packet[capacity];
    public int size = 0;
    int tail = 0, head = 0;

    private static volatile ParsedPacketQueue instance;

    private ParsedPacketQueue() {
    }

    synchronized private static void createInstance() {
        if (instance == null) {
            instance = new ParsedPacketQueue();
        }
    }

    public static ParsedPacketQueue getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public boolean isEmpty() {
        return head == tail;
    }

    public boolean isFull() {
        return (tail + 1) % buffer.length == head;
    }

    public synchronized Packet pop() {
        while (isEmpty()) {
            try {
                this.wait();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                // An interrupted pop restores the thread's interrupt flag and returns null instead
                // of a packet.
                return null;
            }
        }

        if (isFull()) {
            notify();
        }

        Packet data = buffer[head];
        buffer[head] = null;
        head = (head + 1) % buffer.length;
        size--;

        return data;
    }

    public synchronized void push(Packet data) {
        while (isFull()) {
            try {
                this.wait();
            } catch (InterruptedException ie) {

            }
        }

        if (isEmpty()) {
            notify();
        }

        buffer[tail] = data;
        tail = (tail + 1) % buffer.length;
        size++;
    }
}
