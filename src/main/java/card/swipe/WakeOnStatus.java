/*
 * Wakes every thread waiting on the shared lock object when the byte at index 3 of a packet is 176
 * to 179; other packets are ignored.
 */
package card.swipe;

final class WakeOnStatus {

    private Object waitNotify;

    public WakeOnStatus(SwipeDevice aDevice, Object waitNotify) {
        this.waitNotify = waitNotify;
    }

    public final void onPacket(byte[] packet) {
        // The packet needs at least four bytes. In a PacketFramer frame, index 3 is the first byte
        // after the start and length bytes.
        switch (packet[3] & 255) {
            case 176:
            case 177:
            case 178:
            case 179: {
                // awaken
                synchronized(waitNotify) {
                    waitNotify.notifyAll();
                }
                return;
            }
            default: {
                return;
            }
        }
    }


}
