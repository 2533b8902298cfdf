/*
 * Splits magnetic-stripe track data into account number, expiration, service code and
 * discretionary data. parseBytes maps the low four bits of each byte to a character, and
 * parseString reads characters directly. Both run the same state machine: skip to ';', collect the
 * account number up to '=', take the next four characters as expiration and three as service code,
 * then collect until '?'. A call overwrites the fields only when its input passes the checks;
 * otherwise earlier results stay. Only the account number and expiration have getters.
 */
package card.swipe;

public class TrackParser {

    /**
     * Indexed by nibble value: 0 to 9 give digits and 10 to 15 give ':' ';' '<' '=' '>' '?', so 11
     * is ';', 13 is '=' and 15 is '?'.
     */
    private static final char NIBBLE_CHARS[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', ':', ';', '<', '=', '>', '?'
    };
    enum ParseState {
        START,
        PRIMARY_ACCOUNT_NUMBER,
        EXPIRATION_DATE,
        SERVICE_CODE,
        DISCRETIONARY_DATA,
        END
    }

    /**
     * In parseBytes this gets every input character, including those before ';' and after '?';
     * parseString stores the whole string.
     */
    private String rawTrack = "";
    private String accountNumber = "";
    private String expirationDate = "";
    private String serviceCode = "";
    private String discretionaryData = "";

    // Lazily built lookup from ParseState ordinals to switch case numbers.
    private static int[] stateSwitchMap;

    /**
     * Maps each ParseState to the case number used in both parse switches, built on first use and
     * cached.
     */
    private static int[] getStateMap() {
        int[] cached = stateSwitchMap;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[ParseState.values().length];
        try { map[ParseState.DISCRETIONARY_DATA.ordinal()] = 5; } catch (NoSuchFieldError ex) {}
        try { map[ParseState.END.ordinal()] = 6; } catch (NoSuchFieldError ex) {}
        try { map[ParseState.EXPIRATION_DATE.ordinal()] = 3; } catch (NoSuchFieldError ex) {}
        try { map[ParseState.PRIMARY_ACCOUNT_NUMBER.ordinal()] = 2; } catch (NoSuchFieldError ex) {}
        try { map[ParseState.SERVICE_CODE.ordinal()] = 4; } catch (NoSuchFieldError ex) {}
        try { map[ParseState.START.ordinal()] = 1; } catch (NoSuchFieldError ex) {}
        stateSwitchMap = map;
        return map;
    }

    /**
     * Parse a series of nibbles (bytes containing 4-bit numbers) into a track.
     *
     * @param nibbles   Nibbles to parse.
     * @param start     Index of first element to parse.
     * @param count     Number of elements to parse.
     */
    public void parseBytes(byte[] nibbles, int start, int count) {
        ParseState state = ParseState.START;
        // A null array, a negative start or count, or a range past the end of the array leaves
        // every field from the last parse untouched.
        if (nibbles != null && start >= 0 && count >= 0 && start + count <= nibbles.length) {
            this.rawTrack = "";
            this.accountNumber = "";
            this.expirationDate = "";
            this.serviceCode = "";
            this.discretionaryData = "";
            int countdown = 0;
            for (int i = 0; i < count; ++i) {
                // Only the low nibble counts: 0x1B & 15 is 11, which gives ';'.
                char currentChar = NIBBLE_CHARS[nibbles[start + i] & 15];
                this.rawTrack = String.valueOf(this.rawTrack) + currentChar;
                switch (getStateMap()[state.ordinal()]) {
                    case 1: {
                        // Characters before the first ';' reach only rawTrack.
                        if (currentChar == ';') {
                            state = ParseState.PRIMARY_ACCOUNT_NUMBER;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // If '=' never arrives, everything after ';' ends up in the account
                        // number. The '=' itself is not stored.
                        if (currentChar == '=') {
                            state = ParseState.EXPIRATION_DATE;
                            countdown = 4;
                            break;
                        }
                        this.accountNumber = String.valueOf(this.accountNumber) + currentChar;
                        break;
                    }
                    case 3: {
                        this.expirationDate = String.valueOf(this.expirationDate) + currentChar;
                        // countdown was set to 4 at '=', so exactly four characters go into the
                        // expiration. Example: ';123=4567890?' gives account 123, expiration 4567,
                        // service code 890 and empty discretionary data.
                        if (--countdown > 0) {
                            break;
                        }
                        state = ParseState.SERVICE_CODE;
                        countdown = 3;
                        break;
                    }
                    case 4: {
                        this.serviceCode = String.valueOf(this.serviceCode) + currentChar;
                        if (--countdown > 0) {
                            break;
                        }
                        state = ParseState.DISCRETIONARY_DATA;
                        break;
                    }
                    case 5: {
                        // After '?' the state is END, which has no case, so later characters are
                        // ignored except for rawTrack.
                        if (currentChar == '?') {
                            state = ParseState.END;
                            break;
                        }
                        this.discretionaryData = String.valueOf(this.discretionaryData) + currentChar;
                    }
                }
            }
        }
    }

    public void parseString(String middleTracks) {
        ParseState state = ParseState.START;
        // A null or empty string returns without clearing the previous results.
        if (middleTracks != null && middleTracks.length() > 0) {
            this.rawTrack = middleTracks;
            this.accountNumber = "";
            this.expirationDate = "";
            this.serviceCode = "";
            this.discretionaryData = "";
            int countdown = 0;
            for (int i = 0; i < middleTracks.length(); ++i) {
                char currentChar = middleTracks.charAt(i);
                switch (getStateMap()[state.ordinal()]) {
                    case 1: {
                        if (currentChar == ';') {
                            state = ParseState.PRIMARY_ACCOUNT_NUMBER;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (currentChar == '=') {
                            state = ParseState.EXPIRATION_DATE;
                            countdown = 4;
                            break;
                        }
                        this.accountNumber = String.valueOf(this.accountNumber) + currentChar;
                        break;
                    }
                    case 3: {
                        this.expirationDate = String.valueOf(this.expirationDate) + currentChar;
                        if (--countdown > 0) {
                            break;
                        }
                        state = ParseState.SERVICE_CODE;
                        countdown = 3;
                        break;
                    }
                    case 4: {
                        this.serviceCode = String.valueOf(this.serviceCode) + currentChar;
                        if (--countdown > 0) {
                            break;
                        }
                        state = ParseState.DISCRETIONARY_DATA;
                        break;
                    }
                    case 5: {
                        if (currentChar == '?') {
                            state = ParseState.END;
                            break;
                        }
                        this.discretionaryData = String.valueOf(this.discretionaryData) + currentChar;
                    }
                }
            }
        }
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
}
