/*
 * Fixed-capacity circular byte buffer. write advances head and read advances tail, each wrapping
 * to 0 at the end of data; available is the distance from tail to head. Equal head and tail count
 * as empty, so writing exactly the capacity from empty reports 0 available. write never checks
 * free space or moves tail, and read and peek never check available, so callers must check
 * available themselves before reading.
 */
package soldarix.com.soldarix_android.Ble;

public class RingBuffer {
    public byte[] data;
    private int head;
    private int tail;
  
    public RingBuffer(int mySize) {
        data = new byte[mySize];
        clear();
    }

    public void write(byte[] byteArray) {
        for (byte c : byteArray) {
            if (head >= data.length) {
                head = 0;
            }
            data[head++] = c;
        }
        if (head >= data.length) {
            head = 0;
        }
    }

    public void clear() {
        head = 0;
        tail = 0;
    }

    public int available() {
        if (head > tail) {
            return head - tail;
        } else if (head < tail) {
            // Wrapped case, e.g. capacity 8, tail 6, head 2: (8 - 6) + 2 = 4 bytes available.
            return (data.length - tail) + head;
        } else {
            return 0; // head == tail
        }
    }

    public byte read() {
        byte ret = data[tail++];
        if (tail >= data.length) {
            tail = 0;
            if (head >= data.length) {
                head = 0;
            }
        }
        return ret;
    }

    public byte[] readBytes(int size) {
        byte[] byteArray = new byte[size];
        for (int i = 0; i < size; i++) {
            byteArray[i] = read();
        }
        return byteArray;
    }

    /**
     * The index is relative to tail and wraps once, e.g. capacity 8, tail 7, lookAhead 2 gives
     * index 1; lookAhead must stay below the capacity.
     */
    public byte peek(int lookAhead) {
        int peekIndex = tail + lookAhead;
        if (peekIndex >= data.length) {
            peekIndex = peekIndex - data.length;
        }
        return data[peekIndex];
    }

    public String toString() {
        return "CircularBuffer(size=" + data.length + ", head=" + head + ", tail=" + tail + ")";
    }
}
