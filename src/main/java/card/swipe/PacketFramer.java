/*
 * Rebuilds frames from a byte stream that is fed one value at a time. feed runs a four-state
 * machine: a start byte of 35, two length bytes read big-endian, then payload until the three
 * header bytes plus the length have arrived. At that point it returns a copy of the whole frame,
 * header included; every other call returns null. Each call stamps the time, and a partial frame
 * left idle for 500 ms or more is dropped on the next call; markActivity refreshes the stamp
 * without feeding a byte.
 */
package card.swipe;

import android.os.SystemClock;

final class PacketFramer {
    enum FrameState {
        INITIAL,
        LENGTH1,
        LENGTH2,
        DATA
    }

    private FrameState state = FrameState.INITIAL;
    private byte[] buffer;
    private int writeIndex;
    private int expectedLength;
    private long lastActivityMillis;

    public PacketFramer() {
        // 305 bytes holds the three header bytes plus the largest accepted length of 302.
        this.buffer = new byte[305];
    }

    public final void markActivity() {
        lastActivityMillis = SystemClock.elapsedRealtime();
    }

    private static int[] cachedFrameStateMap;

    private static int[] getFrameStateMap() {
        int[] cached = cachedFrameStateMap;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[FrameState.values().length];
        try { map[FrameState.DATA.ordinal()] = 4; } catch (NoSuchFieldError ex) {}
        try { map[FrameState.INITIAL.ordinal()] = 1; } catch (NoSuchFieldError ex) {}
        try { map[FrameState.LENGTH1.ordinal()] = 2; } catch (NoSuchFieldError ex) {}
        try { map[FrameState.LENGTH2.ordinal()] = 3; } catch (NoSuchFieldError ex) {}
        cachedFrameStateMap = map;
        return map;
    }


    public final byte[] feed(int value) {
        byte[] result = null;
        // a partial frame is dropped after 500 ms of inactivity
        if (this.state != FrameState.INITIAL && Math.abs(SystemClock.elapsedRealtime() - this.lastActivityMillis) >= 500L) {
            this.state = FrameState.INITIAL;
        }
        switch (getFrameStateMap()[this.state.ordinal()]) {
            case 1: {
                // Bytes other than 35 are dropped while waiting for a frame start.
                if (value == 35) {
                    this.writeIndex = 0;
                    this.expectedLength = 0;

                    int i = 0;
                    int nextIndex = i + 1;
                    this.buffer[i] = (byte) value;

                    this.writeIndex = nextIndex;
                    this.state = FrameState.LENGTH1;
                    break;
                }
                break;
            }
            case 2: {
                int index = this.writeIndex;
                this.writeIndex = index + 1;
                this.buffer[index] = (byte) value;
                // High length byte; only the low 8 bits of value are used.
                this.expectedLength = ((value & 255) << 8);
                this.state = FrameState.LENGTH2;
                break;
            }
            case 3: {
                int index = this.writeIndex;
                this.writeIndex = index + 1;
                this.buffer[index] = (byte) value;
                this.expectedLength += (value & 255);
                // Example: length bytes 0x00 0x05 give 5, so the frame completes at 8 bytes.
                // Lengths below 3 or above 302 drop the frame.
                if (this.expectedLength >= 3 && this.expectedLength <= 302) {
                    this.state = FrameState.DATA;
                    break;
                }
                else {
                    this.state = FrameState.INITIAL;
                    break;
                }
            }
            case 4: {
                if (this.writeIndex < this.expectedLength + 3) {
                    // With the length capped at 302 the last write lands at index 304, so this
                    // bound holds for every accepted length.
                    if (this.writeIndex + 1 <= this.buffer.length) {
                        this.buffer[this.writeIndex] = (byte) value;
                    }
                    this.writeIndex++;
                }
                // Checked after the write, so the byte that completes the frame returns it in the
                // same call.
                if (this.writeIndex >= this.expectedLength + 3) {
                    if (this.writeIndex <= this.buffer.length) {
                        result = new byte[this.writeIndex];
                        System.arraycopy(this.buffer, 0, result, 0, this.writeIndex);
                    }
                    this.state = FrameState.INITIAL;
                }
                break;
            }
            default: {
                this.state = FrameState.INITIAL;
                break;
            }
        }
        // Stamped on every call, ignored bytes in INITIAL included, so the 500 ms window runs from
        // the most recent byte.
        this.lastActivityMillis = SystemClock.elapsedRealtime();
        return result;
    }
}
