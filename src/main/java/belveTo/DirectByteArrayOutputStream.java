package belveTo;

import java.io.ByteArrayOutputStream;

public class DirectByteArrayOutputStream
    extends ByteArrayOutputStream {
    public DirectByteArrayOutputStream() {
        super();
    }

    public DirectByteArrayOutputStream(int size) {
        super(size);
    }

    /**
     * Returns the internal buffer without copying. Only the first size() bytes are meaningful, and
     * later writes may grow the stream onto a new array, leaving this reference stale.
     */
    public synchronized byte[] getByteArray() {
        return buf;
    }

    /**
     * Swaps the underlying byter array with another byter array
     * so that memory is not copied. This byter array should
     * not be reused so if you swap arrays make sure you pass in
     * a byter array whose value is not going to be changed.
     * This will call the reset() method of the
     * DirectByteArrayOutputStream
     *
     * @param newBuf The new value of the underlying byte array.
     * @return The old value of the underlying byte array.
     */
    public synchronized byte[] swap(byte[] newBuf) {
        byte[] ret = buf;
        this.buf = newBuf;
        // reset() sets the count to zero, so the contents of newBuf are treated as empty and
        // overwritten by the next writes.
        reset();
        return ret;
    }
}
