/*
 * Buffers received datagrams for PacketReceiver in a 200-slot ring buffer, shared as one lazily
 * created instance. head == tail means empty, and one slot stays free, so at most 199 datagrams
 * fit; for example, head 5 with tail 4 is full. push blocks while the buffer is full and pop while
 * it is empty, each notifying the other side when it leaves that state, and both keep waiting when
 * interrupted.
 */
package actions;

import java.net.DatagramPacket;

public class RawPacketQueue {

    int capacity = 200;
    DatagramPacket[] buffer = new DatagramPacket[capacity];
    public int size = 0;
    int tail = 0, head = 0;

    private static RawPacketQueue instance;
    
    private RawPacketQueue() {
        
    }
    
    synchronized private static void createInstance() {
        if (instance == null) {
            instance = new RawPacketQueue();
        }
    }    
    
    public static RawPacketQueue getInstance() {
       
        if (instance == null) {
           createInstance();
        }      
        return instance;
    }
    
    /**
     * Drops the buffer and the shared instance, so the next getInstance call creates a fresh,
     * empty queue.
     */
    public synchronized void destroy(){
        buffer = null;
        instance = null;
    }
    
    public boolean isEmpty() {
        return head == tail;
    }

    public boolean isFull() {
        return (tail + 1) % buffer.length == head;
    }

    public synchronized DatagramPacket pop() {
        while (isEmpty()) {
            try {
                this.wait();
            } catch (InterruptedException ie) {

            }
        }

        if (isFull()) {
            notify();
        }

        DatagramPacket data = buffer[head];
        buffer[head] = null;
        head = (head + 1) % buffer.length;
        size--;

        return data;
    }

    public synchronized void push(DatagramPacket data) {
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
