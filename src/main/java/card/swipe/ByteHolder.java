/*
 * Holds one byte array reference; setData stores it and getData returns it without copying.
 */
package card.swipe;

final class ByteHolder {

    private byte[] data;

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

}
