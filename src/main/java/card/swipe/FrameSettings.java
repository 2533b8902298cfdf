/*
 * Takes seven integers and a level, but neither body keeps any state.
 */
package card.swipe;

final class FrameSettings {

    public FrameSettings(int param1, int param2, int param3, int param4, int param5, int param6, int param7) {

    }

    public final void setLevel(int param1) {

    }
}
