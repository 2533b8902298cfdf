/*
 * Declares an empty package-private class with no members.
 */
package card.swipe;

final class TrackConstants {
}
