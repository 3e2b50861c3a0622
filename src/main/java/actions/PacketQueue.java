package actions;

/**
 * Fixed ring buffer shared through a lazy singleton. One slot always stays empty so full and empty
 * can be told apart, so it holds at most 199 items.
 */
public class PacketQueue {

	private static PacketQueue instance;

	int capacity = 200;
	ResendPacket[] buffer;
	public int count = 0;
	int tail = 0;// index of where the next item is inserted.
	int head = 0;// index of the next item to remove.(if any)

	private PacketQueue() {
		buffer = new ResendPacket[capacity];
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new PacketQueue();
		}
	}

	public static void destroySelfWithCheck() {
		PacketQueue queue = instance;
		if (queue != null) {
			queue.destroy();
		}
	}

	public static PacketQueue getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	public synchronized void destroy() {
		buffer = null;
		instance = null;
	}

	public boolean isEmpty() {
		return head == tail;// also true on intialization.
	}

	public boolean isFull() {
		// With head 0 and tail 199: (199 + 1) % 200 == 0, so the queue is full.
		return ((tail + 1) % buffer.length == head);
	}

	/**
	 * Blocks while empty. If the queue is full, it notifies before removing so a blocked push can
	 * go on.
	 */
	public synchronized ResendPacket pop() {
		while (isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}

		// notify the thread producin i.e. push().
		if (isFull()) {
			notify();
		}
		ResendPacket rp = buffer[head];
		buffer[head] = null;
		head = (head + 1) % buffer.length;
		count--;
		return rp;
	}

	/**
	 * Blocks while full. If the queue is empty, it notifies before inserting so a blocked pop can
	 * go on.
	 */
	public synchronized void push(ResendPacket resendPacket) {
		while (isFull()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		if (isEmpty()) {
			// notify the thread consuming i.e. pop.
			notify();
		}
		buffer[tail] = resendPacket;
		tail = (tail + 1) % buffer.length;
		count++;
	}
}
