package card.swipe;

/**
 * Stand-in for the magnetic card reader device. WakeOnStatus only holds one; the reader's driver
 * is hardware this build does not have, so the type carries nothing.
 */
public class SwipeDevice {
}
