/*
 * Reader over a fixed String with position, mark and reset, each guarded by the Reader lock. close
 * drops the string, after which every method other than close and markSupported throws IOException
 * "Stream closed". close itself can be repeated.
 */
package belveTo;

import java.io.IOException;
import java.io.Reader;

class MyStringReader extends Reader {

    private String buf;               // String to read from
    private int pos;                 // Current reading position
    private int markedPos;           // Position marked
    private int count;               // String's length

    public MyStringReader(String s) {
        buf = s;
        count = s.length();
        pos = 0;
        markedPos = 0;
    }

    @Override
    public void close() {
        synchronized (lock) {
            buf = null;
        }
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        synchronized (lock) {
            if (buf == null) {
                throw new IOException("Stream closed");
            }

            markedPos = pos;
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read() throws IOException {
        synchronized (lock) {
            if (buf == null) {
                throw new IOException("Stream closed");
            }
            if (pos < count) {
                // A char ranges from 0 to 65535, so a real character never equals the -1 end
                // marker.
                return buf.charAt(pos++) & 0xFFFF;
            } else {
                return -1;
            }
        }
    }

    @Override
    public int read(char cbuf[], int off, int len) throws IOException {
        synchronized (lock) {
            if (buf == null) {
                throw new IOException("Stream closed");
            }
            if ((off < 0) || (len < 0) || (off + len > cbuf.length)) {
                throw new ArrayIndexOutOfBoundsException();
            }
            if (pos >= count) {
                return -1;
            }

            // Copies at most len chars: pos 8, count 10 and len 5 give n 10 and return 2. At the
            // end of the string -1 is returned, even for len 0.
            int n = Math.min(count, pos + len);

            buf.getChars(pos, n, cbuf, off);

            int read = n - pos;
            pos = n;

            return read;
        }
    }

    @Override
    public boolean ready() throws IOException {
        if (buf == null) {
            throw new IOException("Stream closed");
        }

        return true;
    }

    @Override
    public void reset() throws IOException {
        synchronized (lock) {
            if (buf == null) {
                throw new IOException("Stream closed");
            }

            pos = markedPos;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        synchronized (lock) {
            if (buf == null) {
                throw new IOException("Stream closed");
            }

            // A negative n skips nothing, and the skip is capped at the remaining chars: count 10,
            // pos 7 and n 5 skip 3.
            long r = Math.min(count - pos, n < 0 ? 0 : n);

            pos += (int) r;

            return r;
        }
    }
}
