/*
 * Holds one stored record (numeric id, uuid, timestamp and a parsed JSON payload) and passes
 * unlock and destroy requests for it to the LocationDAO it was built with. The rest of the class
 * is a pair of static text transforms, encodeText and decodeText. On first use each one builds AES
 * lookup tables and an 11-round key schedule, caches them in its own static Object array, and
 * records a stack-frame index. Each call then XORs the characters with a keystream made by
 * encrypting four words seeded from a hash of one caller frame's class and method name. The
 * constructor uses this pair to produce the text of its parse-error message.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {
    // properties
    public Integer id = null;
    /**
     * Ends up as a JSONObject or a JSONArray, depending on the payload's first character, or stays
     * null when the constructor fails to parse the payload.
     */
    public Object json = null;
    /**
     * Set by the first destroy call and not cleared anywhere in this class; it becomes true even
     * when the DAO reports that the destroy failed.
     */
    public boolean destroyed = false;

    /**
     * Each unlock and destroy call passes this model to this DAO, so a null dao makes those calls
     * throw NullPointerException.
     */
    private LocationDAO dao = null;
    private String uuid;
    private String timestamp;

    public LocationModel(LocationDAO dao, Integer id, String uuid, String timestamp, String json) {
        this.dao = dao;

        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;

        try {
            // The json argument must be non-null and non-empty: charAt(0) would throw
            // NullPointerException or StringIndexOutOfBoundsException, and the catch below handles
            // only JSONException.
            if (json.charAt(0) == '{') {
                this.json = new JSONObject(json);
            } else if (json.charAt(0) == '[') {
                this.json = new JSONArray(json);
            } else {
                // Any other first character, including leading whitespace, is turned into a
                // JSONException so that it takes the same logging path as a malformed object or
                // array.
                throw new JSONException(decodeText(encodeText("")));
            }
        } catch (JSONException e) {
            // The failure is logged and not rethrown, so the caller still gets a model whose json
            // field is null.
            TSLog.logger.error(TSLog.error(decodeText(encodeText("")) + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever the DAO reports for this record; this class adds no logic of its own.
     */
    public Boolean unlock() {
        return dao.unlock(this);
    }

    public Boolean destroy() {
        // The flag is set before the DAO call, so it is already true if that call throws.
        destroyed = true;
        return dao.destroy(this);
    }

    public Integer getId() {
        return id;
    }

    public Object getJson() {
        return json;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUUID() {
        return uuid;
    }


    // String cipher state: [0] S-box, [1..4] round tables, [5] key schedule,
    // [6] initial counter words, [7] index of the caller's stack frame.
    private static Object[] encodeState = null;
    /**
     * Uses the same slot layout as encodeState but is a separate array, filled by initDecodeState
     * on the first decodeText call. Both arrays stay null until first use, and the null check is
     * not synchronized, so concurrent first calls can each build the tables; the last assignment
     * wins.
     */
    private static Object[] decodeState = null;

    /**
     * Builds the S-box, four round tables and a 44-word key schedule, then stores them with the
     * fixed starting words in decodeState. It finishes by letting verifyCallerStack fill slot 7.
     */
    private static final void initDecodeState() {
        // 1. initialize the AES S-Box and other AES tables
        int[] tmp_pow = new int[256];
        byte[] sBox = new byte[256];
        int[] tmp_combined = new int[256];
        int[] tmp_combined_sBox = new int[256];
        int[] tmp_combined_sBox_shifted = new int[256];
        int[] tmp_combined_sBox_shifted_shifted = new int[256];
        int[] rcon = new int[30];

        // powers of 3 in GF(2^8)
        int j = 1;
        // Multiplies j by 3 in GF(2^8), reducing by 283 (0x11B) whenever bit 8 is set. For
        // example: 1, then 1^2 = 3, then 3^6 = 5, then 5^10 = 15.
        for (int i = 0; i < 256; i++)
        {
            tmp_pow[i] = j;
            j ^= j << 1 ^ (j >>> 7) * 283;
        }

        // Zero is not a power of 3, so the loop below never writes index 0; its entry is set
        // directly to the affine constant.
        sBox[0] = 99;

        try {
            // The inverse of 3^i is 3^(255-i). Doubling the byte into 16 bits makes the low byte
            // of combined >> 4..7 equal to left rotations of the byte by 4..1 bits, which together
            // with ^ 0x63 gives the AES affine step.
            for (int i = 0; i < 255; i++)
            {
                final int mid_pow = tmp_pow[255 - i];
                final int combined = mid_pow | mid_pow << 8;
                sBox[tmp_pow[i]] = (byte) (combined ^ (combined >> 4 ^ combined >> 5 ^ combined >> 6 ^ combined >> 7) ^ 0x63);
            }

            // For s = sBox[i] and x = 2s in GF(2^8), the word packs the bytes (2s, s, s, 3s) from
            // low to high. These are one column of the mix step, so a single lookup does
            // substitution and mixing together.
            for (int i = 0; i < 256; i++)
            {
                final int sBox_i_combined = sBox[i] & 0xff;
                final int sBox_i_combined_shifted_x = sBox_i_combined << 1 ^ (sBox_i_combined >>> 7) * 283;
                final int tmp_combined_i = (sBox_i_combined << 8 ^ ((sBox_i_combined ^ sBox_i_combined_shifted_x) << 24 ^ sBox_i_combined << 16) ^ sBox_i_combined_shifted_x) & ~0;

                tmp_combined[i] = tmp_combined_i;
                // Java uses only the low 5 bits of a shift count, so >>> -8 acts as >>> 24 and
                // this entry is the base word rotated left by 8. The next two lines rotate it by
                // 16 and 24.
                tmp_combined_sBox[i] = tmp_combined_i << 8 | tmp_combined_i >>> -8;
                tmp_combined_sBox_shifted[i] = tmp_combined_i << 16 | tmp_combined_i >>> -16;
                tmp_combined_sBox_shifted_shifted[i] = tmp_combined_i >>> -24 | tmp_combined_i << 24;
            }

            // Compute the round constants
            int rc = 1;
            // Repeated doubling gives 1, 2, 4, ..., 128, then 128 << 1 ^ 283 = 27. Only rcon[0..9]
            // are read, because i / 4 - 1 runs from 0 to 9 for i = 4..40.
            for (int i = 0; i < 30; i++)
            {
                rcon[i] = rc;
                rc = (rc >>> 7) * 283 ^ rc << 1;
            }
        } catch (Exception e) {
        }


        // 2. Key Expansion

        // 128-bit key
        byte[] keyBytesCode = new byte[16];
        keyBytesCode[0] = (byte) 0x00;
        keyBytesCode[1] = (byte) 0x00;
        keyBytesCode[2] = (byte) 0x00;
        keyBytesCode[3] = (byte) 0x00;
        keyBytesCode[4] = (byte) 0x00;
        keyBytesCode[5] = (byte) 0x00;
        keyBytesCode[6] = (byte) 0x00;
        keyBytesCode[7] = (byte) 0x00;
        keyBytesCode[8] = (byte) 0x00;
        keyBytesCode[9] = (byte) 0x00;
        keyBytesCode[10] = (byte) 0x00;
        keyBytesCode[11] = (byte) 0x00;
        keyBytesCode[12] = (byte) 0x00;
        keyBytesCode[13] = (byte) 0x00;
        keyBytesCode[14] = (byte) 0x00;
        keyBytesCode[15] = (byte) 0x00;

        // The 44 words are 11 round keys of 4 words each: one key for the initial XOR, one for
        // each of the nine full rounds, and one for the final round.
        int[] keySchedule = new int[44];

        try {
            for (int i = 0, k = 0; k < 16; k += 4)
            {
                // every 4 bytes of the key form one little-endian word
                keySchedule[(i >> 2) * 4 + i & 3] = keyBytesCode[k] & 0xff | (keyBytesCode[k + 1] & 0xff) << 8
                        | (keyBytesCode[k + 2] & 0xff) << 16 | keyBytesCode[k + 3] << 24;
                i++;
            }

            // The index (i >> 2) * 4 + (i & 3) equals i for non-negative i; for example, i = 7
            // gives 4 + 3. Every fourth word first has its previous word rotated, byte-substituted
            // and XORed with a round constant.
            for (int i = 4; i < 44; i++)
            {
                int keySchedule_prevIndex = keySchedule[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % 4 == 0)
                {
                    keySchedule_prevIndex = substitutionWord(sBox, rotationWord(keySchedule_prevIndex, 8)) ^ rcon[i / 4 - 1];
                }
                // keySchedule[i] = keySchedule[i-4] ^ t
                keySchedule[(i >> 2) * 4 + (i & 3)] = keySchedule_prevIndex ^ keySchedule[(i - 4 >> 2) * 4 + (i - 4 & 3)];
            }
        } catch (Exception e) {
        }

        // Fixed starting words. decodeText XORs each of them with the caller-frame hash to form
        // the first block input.
        int[] keyFirst = new int[]{-1755842167, -795014710, -271031592, 2123750621};

        // Slot 7 is left empty here; verifyCallerStack writes the frame index into it.
        Object[] stateObject = new Object[8];
        stateObject[0] = sBox;
        stateObject[1] = tmp_combined;
        stateObject[2] = tmp_combined_sBox;
        stateObject[3] = tmp_combined_sBox_shifted;
        stateObject[4] = tmp_combined_sBox_shifted_shifted;
        stateObject[5] = keySchedule;
        stateObject[6] = keyFirst;

        // The array must be published before verifyCallerStack runs, because that method writes
        // into decodeState[7]; running it first would hit a null array.
        decodeState = stateObject;

        verifyCallerStack();
    }

    /**
     * Builds the same tables and key schedule as initDecodeState and stores them in encodeState.
     * It differs only in its starting words, its own copies of the rotate and substitute helpers,
     * and its frame-matching method.
     */
    private static final void initEncodeField() {
        // 1. initialize the AES S-Box and other AES tables
        int[] tmp_pow = new int[256];
        byte[] sBox = new byte[256];
        int[] tmp_combined = new int[256];
        int[] tmp_combined_sBox = new int[256];
        int[] tmp_combined_sBox_shifted = new int[256];
        int[] tmp_combined_sBox_shifted_shifted = new int[256];
        int[] rcon = new int[30];

        // powers of 3 in GF(2^8)
        int j = 1;
        for (int i = 0; i < 256; i++)
        {
            tmp_pow[i] = j;
            j ^= j << 1 ^ (j >>> 7) * 283;
        }

        sBox[0] = 99;

        try {
            for (int i = 0; i < 255; i++)
            {
                final int mid_pow = tmp_pow[255 - i];
                final int combined = mid_pow | mid_pow << 8;
                sBox[tmp_pow[i]] = (byte) (combined ^ (combined >> 4 ^ combined >> 5 ^ combined >> 6 ^ combined >> 7) ^ 0x63);
            }

            for (int i = 0; i < 256; i++)
            {
                final int sBox_i_combined = sBox[i] & 0xff;
                final int sBox_i_combined_shifted_x = sBox_i_combined << 1 ^ (sBox_i_combined >>> 7) * 283;
                final int tmp_combined_i = (sBox_i_combined << 8 ^ ((sBox_i_combined ^ sBox_i_combined_shifted_x) << 24 ^ sBox_i_combined << 16) ^ sBox_i_combined_shifted_x) & ~0;

                tmp_combined[i] = tmp_combined_i;
                tmp_combined_sBox[i] = tmp_combined_i << 8 | tmp_combined_i >>> -8;
                tmp_combined_sBox_shifted[i] = tmp_combined_i << 16 | tmp_combined_i >>> -16;
                tmp_combined_sBox_shifted_shifted[i] = tmp_combined_i >>> -24 | tmp_combined_i << 24;
            }

            // Compute the round constants
            int rc = 1;
            for (int i = 0; i < 30; i++)
            {
                rcon[i] = rc;
                rc = (rc >>> 7) * 283 ^ rc << 1;
            }
        } catch (Exception e) {
        }


        // 2. Key Expansion

        // 128-bit key
        byte[] keyBytesCode = new byte[16];
        keyBytesCode[0] = (byte) 0x00;
        keyBytesCode[1] = (byte) 0x00;
        keyBytesCode[2] = (byte) 0x00;
        keyBytesCode[3] = (byte) 0x00;
        keyBytesCode[4] = (byte) 0x00;
        keyBytesCode[5] = (byte) 0x00;
        keyBytesCode[6] = (byte) 0x00;
        keyBytesCode[7] = (byte) 0x00;
        keyBytesCode[8] = (byte) 0x00;
        keyBytesCode[9] = (byte) 0x00;
        keyBytesCode[10] = (byte) 0x00;
        keyBytesCode[11] = (byte) 0x00;
        keyBytesCode[12] = (byte) 0x00;
        keyBytesCode[13] = (byte) 0x00;
        keyBytesCode[14] = (byte) 0x00;
        keyBytesCode[15] = (byte) 0x00;

        int[] keySchedule = new int[44];

        try {
            for (int i = 0, k = 0; k < 16; k += 4)
            {
                // every 4 bytes of the key form one little-endian word
                keySchedule[(i >> 2) * 4 + i & 3] = keyBytesCode[k] & 0xff | (keyBytesCode[k + 1] & 0xff) << 8
                        | (keyBytesCode[k + 2] & 0xff) << 16 | keyBytesCode[k + 3] << 24;
                i++;
            }

            for (int i = 4; i < 44; i++)
            {
                int keySchedule_prevIndex = keySchedule[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % 4 == 0)
                {
                    keySchedule_prevIndex = substitutionWordSecond(sBox, rotationWordSecond(keySchedule_prevIndex, 8)) ^ rcon[i / 4 - 1];
                }
                // keySchedule[i] = keySchedule[i-4] ^ t
                keySchedule[(i >> 2) * 4 + (i & 3)] = keySchedule_prevIndex ^ keySchedule[(i - 4 >> 2) * 4 + (i - 4 & 3)];
            }
        } catch (Exception e) {
        }

        // These starting words differ from the ones in initDecodeState; encodeText combines them
        // with the caller-frame hash in the same way.
        int[] keyFirst = new int[]{0, 0, 0, 0};

        Object[] stateObject = new Object[8];
        stateObject[0] = sBox;
        stateObject[1] = tmp_combined;
        stateObject[2] = tmp_combined_sBox;
        stateObject[3] = tmp_combined_sBox_shifted;
        stateObject[4] = tmp_combined_sBox_shifted_shifted;
        stateObject[5] = keySchedule;
        stateObject[6] = keyFirst;

        // Published before verifyCallerStackSecond runs, for the same reason as in
        // initDecodeState: that method writes encodeState[7].
        encodeState = stateObject;

        verifyCallerStackSecond();
    }


    /**
     * Lazily builds encodeState, then turns text into a new string of the same length by XORing
     * every character with keystream bits. The text must be non-null, because toCharArray would
     * otherwise throw.
     */
    static final String encodeText(final String text) {
        if (encodeState == null) {
            initEncodeField();
        }

        final StackTraceElement[] stackTraceArray = Thread.currentThread().getStackTrace();
        // The index stored in slot 7 is applied to the stack of this call, not to the stack seen
        // while the state was being built. The class name and method name at that position are
        // concatenated and hashed.
        final int encodedIntStackTrace = (stackTraceArray[((Integer) encodeState[7]).intValue()].getClassName()
                + stackTraceArray[((Integer) encodeState[7]).intValue()].getMethodName()).hashCode();

        final int[] keyFirst = (int[]) encodeState[6];
        // All four block words start from the same hash, made distinct by the four differing fixed
        // words.
        int w0 = encodedIntStackTrace ^ keyFirst[0];
        int w1 = encodedIntStackTrace ^ keyFirst[1];
        int w2 = encodedIntStackTrace ^ keyFirst[2];
        int w3 = encodedIntStackTrace ^ keyFirst[3];

        final int[] keySchedule = (int[]) encodeState[5];
        final int[] t0 = (int[]) encodeState[1];
        final int[] t1 = (int[]) encodeState[2];
        final int[] t2 = (int[]) encodeState[3];
        final int[] t3 = (int[]) encodeState[4];
        final byte[] sBox = (byte[]) encodeState[0];
        // The characters are changed in a fresh array, so the argument string itself is left
        // untouched.
        final char[] integers = text.toCharArray();

        for (int idx = 0; idx < integers.length; idx++) {
            // every 8 chars the counter words are encrypted again to give the next keystream block
            if (idx % 8 == 0) {
                try {
                    // Initial round-key XOR with schedule words 0..3.
                    int s0 = w0 ^ keySchedule[0];
                    int s1 = w1 ^ keySchedule[1];
                    int s2 = w2 ^ keySchedule[2];
                    int s3 = keySchedule[3] ^ w3;

                    int i;
                    // Each pass runs two rounds: i = 4 uses keys 4..7 and then 8..11, and so on up
                    // to the pass that starts at 28 and uses 32..35. That gives eight rounds
                    // before i reaches 36 and the loop exits.
                    for (i = 4; i < 36; i += 4)
                    {
                        int mid_T0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24] ^ keySchedule[i];
                        int mid_T1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24] ^ keySchedule[i + 1];
                        int mid_T2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24] ^ keySchedule[i + 2];
                        int mid_T3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24] ^ keySchedule[i + 3];

                        i += 4;

                        s0 = t0[mid_T0 & 0xff] ^ t1[mid_T1 >> 8 & 0xff] ^ t2[mid_T2 >> 16 & 0xff] ^ t3[mid_T3 >>> 24] ^ keySchedule[i];
                        s1 = keySchedule[i + 1] ^ (t0[mid_T1 & 0xff] ^ t1[mid_T2 >> 8 & 0xff] ^ t2[mid_T3 >> 16 & 0xff] ^ t3[mid_T0 >>> 24]);
                        s2 = t0[mid_T2 & 0xff] ^ t1[mid_T3 >> 8 & 0xff] ^ t2[mid_T0 >> 16 & 0xff] ^ t3[mid_T1 >>> 24] ^ keySchedule[i + 2];
                        s3 = t0[mid_T3 & 0xff] ^ t1[mid_T0 >> 8 & 0xff] ^ t2[mid_T1 >> 16 & 0xff] ^ t3[mid_T2 >>> 24] ^ keySchedule[i + 3];
                    }

                    // The ninth full round, using schedule words 36..39.
                    int mid_T0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24] ^ keySchedule[i];
                    int mid_T1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24] ^ keySchedule[i + 1];
                    int mid_T2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24] ^ keySchedule[i + 2];
                    int mid_T3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24] ^ keySchedule[i + 3];

                    // final round
                    final int last = i + 4;
                    // The last round (keys 40..43) uses only the S-box with no mixing. Its output
                    // replaces w0..w3, so the block for characters 8..15 is the encryption of the
                    // block used for characters 0..7.
                    w0 = keySchedule[last] ^ (sBox[mid_T0 & 0xff] & 0xff ^ (sBox[mid_T1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T3 >>> 24] << 24);
                    w1 = keySchedule[last + 1] ^ (sBox[mid_T1 & 0xff] & 0xff ^ (sBox[mid_T2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T0 >>> 24] << 24);
                    w2 = keySchedule[last + 2] ^ (sBox[mid_T2 & 0xff] & 0xff ^ (sBox[mid_T3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T1 >>> 24] << 24);
                    w3 = keySchedule[last + 3] ^ (sBox[mid_T3 & 0xff] & 0xff ^ (sBox[mid_T0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T2 >>> 24] << 24);
                } catch (Exception e) {
                    // This break leaves the outer for loop, so from this index onward the
                    // characters are returned unchanged.
                    break;
                }
            }

            // Each word covers two characters: even positions take its high 16 bits and odd
            // positions its low 16. For example, idx 9 gives case 1 and uses the low half of w0
            // from the second block.
            switch (idx % 8) {
                case 0:
                    integers[idx] = (char) (w0 >> 16 ^ integers[idx]);
                    break;

                case 1:
                    // Compound ^= narrows the int result to char, which keeps only the low 16 bits
                    // of w0.
                    integers[idx] ^= w0;
                    break;

                case 2:
                    integers[idx] = (char) (w1 >> 16 ^ integers[idx]);
                    break;

                case 3:
                    integers[idx] ^= w1;
                    break;

                case 4:
                    integers[idx] = (char) (w2 >> 16 ^ integers[idx]);
                    break;

                case 5:
                    integers[idx] ^= w2;
                    break;

                case 6:
                    integers[idx] = (char) (w3 >> 16 ^ integers[idx]);
                    break;

                case 7:
                    integers[idx] ^= w3;
                    break;
                default:
                    break;
            }
        }

        // Because the transform is a plain XOR, running it again with the same starting words and
        // the same matched frame gives back the input.
        return new String(integers);
    }


    /**
     * Works exactly like encodeText but reads decodeState, and so uses that state's starting words
     * and frame index.
     */
    static final String decodeText(final String text) {
        if (decodeState == null) {
            initDecodeState();
        }

        final StackTraceElement[] stackTraceArray = Thread.currentThread().getStackTrace();
        // Slot 7 was set by verifyCallerStack; the hash of the frame at that depth in this call
        // seeds the block words.
        final int encodedIntStackTrace = (stackTraceArray[((Integer) decodeState[7]).intValue()].getClassName()
                + stackTraceArray[((Integer) decodeState[7]).intValue()].getMethodName()).hashCode();

        final int[] keyFirst = (int[]) decodeState[6];
        int w0 = encodedIntStackTrace ^ keyFirst[0];
        int w1 = encodedIntStackTrace ^ keyFirst[1];
        int w2 = encodedIntStackTrace ^ keyFirst[2];
        int w3 = encodedIntStackTrace ^ keyFirst[3];

        final int[] keySchedule = (int[]) decodeState[5];
        final int[] t0 = (int[]) decodeState[1];
        final int[] t1 = (int[]) decodeState[2];
        final int[] t2 = (int[]) decodeState[3];
        final int[] t3 = (int[]) decodeState[4];
        final byte[] sBox = (byte[]) decodeState[0];
        final char[] integers = text.toCharArray();

        for (int idx = 0; idx < integers.length; idx++) {
            // every 8 chars the counter words are encrypted again to give the next keystream block
            if (idx % 8 == 0) {
                try {
                    int s0 = w0 ^ keySchedule[0];
                    int s1 = w1 ^ keySchedule[1];
                    int s2 = w2 ^ keySchedule[2];
                    int s3 = keySchedule[3] ^ w3;

                    int i;
                    for (i = 4; i < 36; i += 4)
                    {
                        int mid_T0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24] ^ keySchedule[i];
                        int mid_T1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24] ^ keySchedule[i + 1];
                        int mid_T2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24] ^ keySchedule[i + 2];
                        int mid_T3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24] ^ keySchedule[i + 3];

                        i += 4;

                        s0 = t0[mid_T0 & 0xff] ^ t1[mid_T1 >> 8 & 0xff] ^ t2[mid_T2 >> 16 & 0xff] ^ t3[mid_T3 >>> 24] ^ keySchedule[i];
                        s1 = keySchedule[i + 1] ^ (t0[mid_T1 & 0xff] ^ t1[mid_T2 >> 8 & 0xff] ^ t2[mid_T3 >> 16 & 0xff] ^ t3[mid_T0 >>> 24]);
                        s2 = t0[mid_T2 & 0xff] ^ t1[mid_T3 >> 8 & 0xff] ^ t2[mid_T0 >> 16 & 0xff] ^ t3[mid_T1 >>> 24] ^ keySchedule[i + 2];
                        s3 = t0[mid_T3 & 0xff] ^ t1[mid_T0 >> 8 & 0xff] ^ t2[mid_T1 >> 16 & 0xff] ^ t3[mid_T2 >>> 24] ^ keySchedule[i + 3];
                    }

                    int mid_T0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24] ^ keySchedule[i];
                    int mid_T1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24] ^ keySchedule[i + 1];
                    int mid_T2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24] ^ keySchedule[i + 2];
                    int mid_T3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24] ^ keySchedule[i + 3];

                    // final round
                    final int last = i + 4;
                    w0 = keySchedule[last] ^ (sBox[mid_T0 & 0xff] & 0xff ^ (sBox[mid_T1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T3 >>> 24] << 24);
                    w1 = keySchedule[last + 1] ^ (sBox[mid_T1 & 0xff] & 0xff ^ (sBox[mid_T2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T0 >>> 24] << 24);
                    w2 = keySchedule[last + 2] ^ (sBox[mid_T2 & 0xff] & 0xff ^ (sBox[mid_T3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T1 >>> 24] << 24);
                    w3 = keySchedule[last + 3] ^ (sBox[mid_T3 & 0xff] & 0xff ^ (sBox[mid_T0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[mid_T1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[mid_T2 >>> 24] << 24);
                } catch (Exception e) {
                    // An exception here stops processing, and the rest of the characters are
                    // copied unchanged.
                    break;
                }
            }

            switch (idx % 8) {
                case 0:
                    integers[idx] = (char) (w0 >> 16 ^ integers[idx]);
                    break;

                case 1:
                    integers[idx] ^= w0;
                    break;

                case 2:
                    integers[idx] = (char) (w1 >> 16 ^ integers[idx]);
                    break;

                case 3:
                    integers[idx] ^= w1;
                    break;

                case 4:
                    integers[idx] = (char) (w2 >> 16 ^ integers[idx]);
                    break;

                case 5:
                    integers[idx] ^= w2;
                    break;

                case 6:
                    integers[idx] = (char) (w3 >> 16 ^ integers[idx]);
                    break;

                case 7:
                    integers[idx] ^= w3;
                    break;
                default:
                    break;
            }
        }

        return new String(integers);
    }


    /**
     * Rotates right: for example, rotationWord(0x11223344, 8) gives 0x00112233 | 0x44000000 =
     * 0x44112233. The shift -amount acts as 32 - amount because Java masks shift counts to 5 bits.
     */
    private final static int rotationWord(int element, int amount)
    {
        return element >>> amount | element << -amount;
    }

    /**
     * Same body as rotationWord; only initEncodeField calls it.
     */
    private final static int rotationWordSecond(int element, int amount)
    {
        return element >>> amount | element << -amount;
    }

    /**
     * Replaces each of the four bytes of word with its S-box entry. The top byte's sign extension
     * is shifted out by << 24, and every index is masked into 0..255.
     */
    private final static int substitutionWord(byte sBox[], int word)
    {
        int result = sBox[14] << 16;
        try {
            int lowBytes = sBox[word & 0xff] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16;
            result = sBox[word >> 24 & 0xff] << 24 | lowBytes;
            return result;
        } catch (Exception e) {
        }
        try {
            return sBox[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same body as substitutionWord; only initEncodeField calls it.
     */
    private final static int substitutionWordSecond(byte sBox[], int word)
    {
        int result = sBox[14] << 16;
        try {
            int lowBytes = sBox[word & 0xff] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16;
            result = sBox[word >> 24 & 0xff] << 24 | lowBytes;
            return result;
        } catch (Exception e) {
        }
        try {
            return sBox[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return result;
    }

    // Stores the index of the stack frame whose class and method name hash to the expected value.
    private static final void verifyCallerStack(){
        // If the scan throws an Exception, the loop runs once more and stores 3 as the frame
        // index.
        boolean failed = false;

        while (true) {
            if (failed) {
                decodeState[7] = 3;
                return;
            }
            try {
                final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                final int elementsCount = stackTraceElements.length;

                // Starts at 1, so frame 0 is never compared. The first frame whose class name plus
                // method name hashes to the constant is taken; if none matches, slot 7 is left
                // unset.
                for (int increment = 1; increment < elementsCount; increment++) {
                    StringBuilder str = new StringBuilder();
                    try {
                        str.append(stackTraceElements[increment].getClassName())
                                .append(stackTraceElements[increment].getMethodName());
                    } catch (Exception e) {
                        decodeState[7] = 4;
                    } catch (Throwable e) {
                        // For a non-Exception Throwable, the frame is still accepted if the text
                        // built so far matches; otherwise the error is rethrown and the catch for
                        // Exception below does not handle it.
                        if (str.toString().hashCode() != 1381771601) {
                            throw e;
                        }
                        decodeState[7] = increment;
                        return;
                    }

                    if (str.toString().hashCode() == 1381771601) {
                        decodeState[7] = increment;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = true;
                continue;
            }
            return;
        }
    }

    // Stores the index of the stack frame whose class and method name hash to the expected value.
    private static final void verifyCallerStackSecond(){
        // Same scan as verifyCallerStack, but it compares against its own hash constant and writes
        // encodeState[7]; the fallback on an Exception is again 3.
        boolean failed = false;

        while (true) {
            if (failed) {
                encodeState[7] = 3;
                return;
            }
            try {
                final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                final int elementsCount = stackTraceElements.length;

                for (int increment = 1; increment < elementsCount; increment++) {
                    StringBuilder str = new StringBuilder();
                    try {
                        str.append(stackTraceElements[increment].getClassName())
                                .append(stackTraceElements[increment].getMethodName());
                    } catch (Exception e) {
                        encodeState[7] = 4;
                    } catch (Throwable e) {
                        if (str.toString().hashCode() != 2098836114) {
                            throw e;
                        }
                        encodeState[7] = increment;
                        return;
                    }

                    // The first matching frame wins. If no frame matches, the method returns with
                    // encodeState[7] still unset.
                    if (str.toString().hashCode() == 2098836114) {
                        encodeState[7] = increment;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = true;
                continue;
            }
            return;
        }
    }
}
