/*
 * Turns a stream of samples, one level per call, into bytes by timing the gaps between level
 * changes. decodeBit counts samples and, on each change of level, measures the interval since the
 * last counted edge and steps the state held in the fields. A rising edge arms the decoder, an
 * edge 13 to 23 samples later starts a character, and each later in-range edge gives one bit:
 * eight data bits, a parity bit, then a stop bit of 1 that returns the byte. A gap longer than 24
 * samples sends it back to waiting for a rising edge.
 */
package card.swipe;

class BitDecoder {
    enum BitState {
        STARTBIT,
        SAMEBIT,
        NEXTBIT,
        STOPBIT,
        STARTBIT_FALL,
        DECODE
    }

    private BitState state = BitState.STARTBIT;
    private int lastBit;
    private int sampleIndex;
    /**
     * Sample index of the last edge that counted. Edges skipped as too short leave it unchanged,
     * so the next interval is still measured from the earlier edge.
     */
    private int lastEdgeIndex;
    private int onesCount;
    private int bitCount;
    /**
     * Data bits arrive least significant first. Each one shifts the word right and enters at bit
     * 7, so after eight bits the first bit sits in bit 0.
     */
    private int dataWord;

    public BitDecoder() {
    }

    // Lazily built lookup from BitState ordinals to switch case numbers.
    private static int[] bitStateSwitchMap;

    private static int[] getBitStateMap() {
        int[] cached = bitStateSwitchMap;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[BitState.values().length];
        try { map[BitState.DECODE.ordinal()] = 6; } catch (NoSuchFieldError ex) {}
        try { map[BitState.NEXTBIT.ordinal()] = 3; } catch (NoSuchFieldError ex) {}
        try { map[BitState.SAMEBIT.ordinal()] = 2; } catch (NoSuchFieldError ex) {}
        try { map[BitState.STARTBIT.ordinal()] = 1; } catch (NoSuchFieldError ex) {}
        try { map[BitState.STARTBIT_FALL.ordinal()] = 5; } catch (NoSuchFieldError ex) {}
        try { map[BitState.STOPBIT.ordinal()] = 4; } catch (NoSuchFieldError ex) {}
        bitStateSwitchMap = map;
        return map;
    }

    public final Integer decodeBit(int bit) {
        int result = 0;
        boolean gotChar = false;
        ++sampleIndex;
        if (bit != lastBit) {
            int edgeInterval = sampleIndex - lastEdgeIndex;
            switch (getBitStateMap()[state.ordinal()]) {
                case 1: {
                    if (lastBit == 0 && bit == 1) {
                        state = BitState.STARTBIT_FALL;
                        // Restarting the count here makes lastEdgeIndex 0 below, so the next
                        // interval is measured from this rising edge.
                        sampleIndex = 0;
                    }
                    break;
                }
                case 5: {
                    // Example: an edge 18 samples after the rising edge falls inside 13..23 and
                    // starts a character, clearing the word and both counters.
                    if (12 < edgeInterval && edgeInterval < 24) {
                        state = BitState.DECODE;
                        dataWord = 0;
                        bitCount = 0;
                        onesCount = 0;
                        break;
                    }
                    state = BitState.STARTBIT;
                    break;
                }
                case 6: {
                    if (12 < edgeInterval && edgeInterval < 24) {
                        if (bitCount < 8) {
                            dataWord = dataWord >> 1;
                            dataWord += (bit << 7);
                            ++bitCount;
                            onesCount += bit;
                            break;
                        }
                        // Ninth bit: three ones in the data need a 1 here and two need a 0, so the
                        // ones across all nine bits add up to an even number.
                        if (bitCount == 8) {
                            // parity bit must match the count of ones
                            if (bit == (onesCount & 1)) {
                                ++bitCount;
                                break;
                            }
                            state = BitState.STARTBIT;
                            break;
                        } else {
                            // Tenth bit is the stop bit. Only a 1 hands back the byte, and either
                            // way the decoder goes back to waiting for a rising edge.
                            if (bit == 1) {
                                gotChar = true;
                                result = dataWord;
                            }
                            state = BitState.STARTBIT;
                            break;
                        }
                    }
                    // An edge 12 or fewer samples after the last counted edge, or exactly 24, is
                    // skipped: null is returned early and lastEdgeIndex stays put. Longer gaps
                    // abandon the character.
                    if (edgeInterval <= 24) {
                        lastBit = bit;
                        return null;
                    }
                    state = BitState.STARTBIT;
                    break;
                }
            }
            lastEdgeIndex = sampleIndex;
        }
        lastBit = bit;
        if (gotChar) {
            return result;
        }
        return null;
    }
}
