/*
 * Pins TrackParser's reading of a card track. Both parseString and parseBytes fill the account
 * number and expiration date that the getters return. The account runs from the ';' start sentinel
 * to '=', and the date is the next four characters. Invalid input leaves earlier results
 * untouched.
 */
package card.swipe;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TrackParserTest {

    private static TrackParser parse(String track) {
        TrackParser parser = new TrackParser();
        parser.parseString(track);
        return parser;
    }

    @Test
    public void sentinelsBoundTheAccountAndTheTrack() {
        // The "%B...^x" part before ';' is skipped and everything after '?' is ignored.
        TrackParser parser = parse("%B123^x;4000123412341234=25121010000?77");
        assertEquals("4000123412341234", parser.getAccountNumber());
        assertEquals("2512", parser.getExpirationDate());
        // without a start sentinel nothing is read
        assertEquals("", parse("4000123412341234=2512101?").getAccountNumber());
    }

    @Test
    public void dateAndServiceCodeAreTakenByLength() {
        // the four characters after '=' are the date whatever they are, '?' included
        assertEquals("25?1", parse(";4000=25?1101?").getExpirationDate());
        // With no end sentinel, the four characters after '=' are still taken.
        assertEquals("0101", parse(";4000=0101101").getExpirationDate());
    }

    @Test
    public void trackCutShortLeavesPartialValues() {
        // Missing parts give short or empty values rather than an error.
        TrackParser parser = parse(";4000123=25");
        assertEquals("4000123", parser.getAccountNumber());
        assertEquals("25", parser.getExpirationDate());
        assertEquals("4000", parse(";4000").getAccountNumber());
    }

    @Test
    public void nibblesMapToTrackCharacters() {
        TrackParser parser = new TrackParser();
        // 0xB is ';', 0xD is '=', 0xF is '?'; the high four bits are ignored
        byte[] nibbles = {0x0B, 4, 0, 0, 0, 0x3D, 2, 5, 1, 2, 1, 0, 1, 9, 0x0F, 7};
        parser.parseBytes(nibbles, 0, nibbles.length);
        assertEquals("4000", parser.getAccountNumber());
        assertEquals("2512", parser.getExpirationDate());
        // Offset 1 and length 4 read {0x0B, 6, 0x0D, 3}, the track ";6=3". The leading 9 lies
        // outside the range.
        parser.parseBytes(new byte[]{9, 0x0B, 6, 0x0D, 3}, 1, 4);
        assertEquals("6", parser.getAccountNumber());
        assertEquals("3", parser.getExpirationDate());
    }

    @Test
    public void nullOrOutOfRangeInputKeepsEarlierResults() {
        TrackParser parser = parse(";4000123412341234=2512101?");
        parser.parseString(null);
        parser.parseString("");
        parser.parseBytes(null, 0, 1);
        // Offset 1 plus length 2 runs past the two-byte array, so the call is ignored, as is the
        // negative offset on the next line.
        parser.parseBytes(new byte[]{0x0B, 1}, 1, 2);
        parser.parseBytes(new byte[]{0x0B, 1}, -1, 1);
        assertEquals("4000123412341234", parser.getAccountNumber());
        assertEquals("2512", parser.getExpirationDate());
        // a valid empty range clears them
        parser.parseBytes(new byte[]{0x0B, 1}, 2, 0);
        assertEquals("", parser.getAccountNumber());
    }
}
