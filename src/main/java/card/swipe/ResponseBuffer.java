/*
 * Holds a 16-byte response buffer and a ready flag.
 */
package card.swipe;

import java.util.Arrays;

final class ResponseBuffer {

    private byte[] buffer;

    private boolean ready;

    public ResponseBuffer() {
        this.buffer = new byte[16];
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns the internal array itself, so callers write into it directly.
     */
    public final byte[] getBuffer() {
        return buffer;
    }

    public final boolean getReady() {
        return ready;
    }

    /**
     * Zeroes the contents and leaves the ready flag as it is.
     */
    public final void clear() {
        Arrays.fill(this.buffer, (byte)0);
    }

}
