/*
 * Fixed-size byte ring: add writes at head and wraps to the start, get and move consume from tail,
 * and read peeks relative to tail without consuming. add never advances tail, so writing more than
 * the free space overwrites unread bytes.
 */
package soldarix.com.soldarix_android.ble;

public class CircularBuffer {

    public byte[] buffer;
    private int head;
    private int tail;


    public CircularBuffer (int size) {
        buffer = new byte[size];
        clear();
    }


    public void clear() {
        head = 0;
        tail = 0;
    }

    public byte[] move(int amt) {
        byte[] result = new byte[amt];

        for (int i = 0; i < amt; i++) {
            result[i] = get();
        }


        return result;
    }

    public void add(byte[] data) {
        for (byte b : data) {
            if (head >= buffer.length)
                head = 0;
            buffer[head++] = b ;
        }
        if (head >= buffer.length)
            head = 0;
    }

    /**
     * For size 8, tail 6 and head 2 this gives 8 - 6 + 2 = 4; equal head and tail give 0.
     */
    public int count() {
        int result = 0;
        if (head > tail) {
            result = head - tail;
        } else {
            if (head < tail) {
                result = buffer.length - tail;
                result += head;
            }
        }

        return result;
    }

    /**
     * offset counts from tail and wraps only once, so it must be below the buffer length.
     */
    public byte read(int offset) {
        int index = offset + tail;
        if (index >= buffer.length)
            index = index - buffer.length; // this also extends to the front
        return buffer[index];
    }

    public int readInt(int offset) {
        byte b = read(offset);
        int i = 0xFF & b;
        return i;
    }

    public byte get() {
        byte result = buffer[tail++];
        if (tail >= buffer.length) {
            tail = 0;
            if (head >= buffer.length)
                head = 0;
        }

        return result;
    }

    /**
     * pos is an absolute index, not relative to head or tail, and wraps once like read.
     */
    public void write(int pos, byte value) {
        int index = pos;
        if (index >= buffer.length)
            index = index - buffer.length; // this also extends to the front
        buffer[index] = value;
    }

    @Override
    public String toString() {
        return "CircularBuffer(size=" + buffer.length + ", head=" + head + ", tail=" + tail + ")";
    }

}
