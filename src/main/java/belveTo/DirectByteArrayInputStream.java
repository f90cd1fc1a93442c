package belveTo;

import java.io.ByteArrayInputStream;

/**
 * A direct byte array input stream allowes the same byte array to be reused for subsequent use by partially allowing the underlying byte array to be exposed.
 */
public class DirectByteArrayInputStream
    extends ByteArrayInputStream {

    /**
     * Creates a new instance of <code>DirectByteArrayInputStream</code> for the given byter array.
     *
     * @param buf The byter array to "wrap"
     */
    public DirectByteArrayInputStream(byte[] buf) {
        super(buf);
    }

    /**
     * Creates a new instance of <code>DirectByteArrayInputStream</code> for the given byter array.
     *
     * @param buf             The byte array to "wrap"
     * @param offset The offset within the byte array to start from.
     * @param length The maximum length of the array.
     */
    public DirectByteArrayInputStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }


    /**
     * Sets the byter array and resets the position and the mark
     * to the start of the new array.
     *
     * @param buf The new value of the byter array.
     */
    public synchronized void setByteArray(byte[] buf) {
        // The array is used without copying, so any later change to it by the caller is seen by
        // subsequent reads. A null buf throws NullPointerException.
        this.buf = buf;
        this.pos = 0;
        this.count = buf.length;
        this.mark = 0;
    }

    /**
     * Sets the byter array and moves the position and the mark
     * to the given offset.
     *
     * @param buf             The new value of the byter array.
     * @param offset The new mark and position.
     * @param length The length parameter.
     */
    public synchronized void setByteArray(byte[] buf, int offset, int length) {
        this.buf = buf;
        int myCount = offset + length;
        this.pos = offset;
        // Count is clamped to the array end. For example, offset 10 and length 100 on a 50-byte
        // array give count 50. An offset at or past count makes read() return -1.
        this.count = Math.min(myCount, buf.length);
        this.mark = offset;
    }

}
