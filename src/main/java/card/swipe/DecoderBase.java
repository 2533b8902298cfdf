/*
 * Base for waveform decoders: subclasses implement decode over a range of samples and fill the
 * offset and count fields the getters return.
 */
package card.swipe;

public abstract class DecoderBase {

    public DecoderBase() {
    }

    public DecoderBase(byte[] binaryWaveform) {
        // Java runs this call before the subclass's own field initializers and constructor body.
        decode(binaryWaveform, 0, binaryWaveform.length);
    }

    protected int startOffset;

    protected int bitOffset;

    protected int sampleCount;

    protected int endOffset;

    public abstract void decode(byte[] binaryWaveform, int sampleOffset, int sampleCount);

    public int getBitOffset() {
        return bitOffset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getEndOffset() {
        return endOffset;
    }

}
