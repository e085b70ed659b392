/*
 * Setting holds one named setting: an int kind, the value it was built with, a current value that
 * can change, an optional tag and extra object, and visibility and editability flags. The class
 * also holds two static string transforms, encipher and decipher. On first use each one builds its
 * own AES-128 tables (S-box, four round tables, 44-word key schedule) into a static eight-slot
 * array, and then stores a stack depth in the array's last slot. Each call hashes the class and
 * method name found at that depth of the current call stack into a starting block. It then XORs
 * the string's chars with an AES output-feedback keystream grown from that block. The two paths
 * differ only in their table array, table builder and searched-for hash, and since the work is a
 * plain XOR, running a method again with the same starting block restores its input.
 */
package com.dorbefen.locationmanager.settings;

import android.support.annotation.Nullable;

/**
 * A plain data holder; every field is public, so callers may read or write them directly as well
 * as through getCurrent and setCurrent.
 */
class Setting {

    /**
     * TYPE_0 through TYPE_6 are the int values 0 to 6 offered for kind; nothing in this class
     * checks kind against them.
     */
    public static final int TYPE_0 =  0;
    public static final int TYPE_1 =  1;
    public static final int TYPE_2 =  2;
    public static final int TYPE_3 =  3;
    public static final int TYPE_4 =  4;
    public static final int TYPE_5 =  5;
    public static final int TYPE_6 =  6;

    /**
     * Stores whatever int the constructor received, unchecked.
     */
    public int kind;
    public String name;
    /**
     * The value given at construction; the shown code never reassigns it after init, so it stays
     * the starting value while current moves.
     */
    public Object value;
    public Object current;
    /**
     * Defaults used by the three-argument constructor: no tag, not visible, not editable, extra
     * null.
     */
    public String tag = null;
    public Boolean visible = false;
    public Boolean editable = false;
    public Object extra;

    /**
     * Leaves tag, visible, editable and extra at their field defaults.
     */
    public Setting(String name, int kind, Object value) {
        this.init(name, kind, value);
    }
    /**
     * A null visible or editable means keep the default false, but tag is copied even when null,
     * and a null extra leaves extra at its default null.
     */
    public Setting(String name, int kind, Object value, @Nullable Object extra, @Nullable String tag, @Nullable Boolean visible, @Nullable Boolean editable) {
        this.init(name, kind, value);
        this.tag = tag;
        if (visible != null) {
            this.visible = visible;
        }
        if (editable != null) {
            this.editable = editable;
        }
        if (extra != null) {
            this.extra = extra;
        }
    }

    /**
     * Shared by both constructors; current starts as the same reference as value, so a mutable
     * value object is shared by both fields until setCurrent replaces current.
     */
    private void init(String name, int kind, Object value) {
        this.name = name;
        this.kind = kind;
        this.value = value;
        this.current = this.value;
    }
    public Object getCurrent() { return this.current; }
    /**
     * Replaces only current; value keeps the object given at construction.
     */
    public void setCurrent(Object value) { this.current = value; }
    /**
     * Table set for encipher, null until its first call: slot 0 S-box, slots 1–4 round tables,
     * slot 5 the 44-word key schedule, slot 6 a four-word seed, slot 7 an Integer stack depth
     * written by verifyStack.
     */
    private static Object[] keyTables;

    /**
     * Applies the S-box to each of the four bytes of word in place, the SubWord step of the AES
     * key schedule; each index is masked to 0–255 for the 256-entry table, and the top byte needs
     * no mask because shifting left by 24 drops its sign bits. Example: word 0x00000001 gives
     * sBox[1] in the low byte and sBox[0], which is 0x63, in the three upper bytes.
     */
    private static final int substituteWord(byte[] sBox, int word) {
        int fallbackDone = 0;
        int result = sBox[14] << 16;
        int done = 0;
        while (done == 0) {
            done = 3;
            int low = word & 0xff;
            try {
                int lower = sBox[low] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16;
                result = sBox[word >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception ex) {}
        }
        while (fallbackDone == 0) {
            fallbackDone = 2;
            int low = word & 0x7f;
            try {
                return sBox[low] >> 8;
            } catch (Exception ex) {}
        }
        return result;
    }

    // Builds the S-box, round tables and expanded key used by decipher.
    private static final void buildCipherTables() {
        // expTab will hold the powers of 3 in GF(2^8); the inverse of 3^n is then read from it, so
        // no division is ever done.
        int[] expTab = new int[256];
        byte[] sBox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];
        int xtime = 1;
        // Each step multiplies by 3: x XOR 2x, where (x >>> 7) * 283 removes the reduction
        // polynomial 0x11B once bit 8 is set. Trace: 1, 3, 5 (3^6), 15 (5^10), 17 (15^30).
        for (int n = 0; n < 256; n++) {
            expTab[n] = xtime;
            xtime ^= xtime << 1 ^ (xtime >>> 7) * 283;
        }
        // Zero is never a power of 3, so the loop below never writes index 0; its S-box entry is
        // set here to the affine constant 0x63.
        sBox[0] = 99;
        int tableStage = 0;
        while (true) {
            if (tableStage == 0) {
                tableStage = 2;
                try {
                    // Because 3 generates the field, n from 0 to 254 visits every nonzero byte
                    // exactly once.
                    for (int n = 0; n < 255; n++) {
                        // 3^255 is 1, so 3^(255-n) is the multiplicative inverse of 3^n.
                        int inverse = expTab[255 - n];
                        // The byte is doubled into 16 bits so that right shifts by 4, 5, 6 and 7
                        // act as left rotations by 4, 3, 2 and 1 in the low eight bits; the (byte)
                        // cast keeps those bits, and XOR with 0x63 completes the AES affine
                        // transform.
                        int spread = inverse | inverse << 8;
                        sBox[expTab[n]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
                    }
                    for (int n = 0; n < 256; n++) {
                        // doubled is 2·s in the field; res packs, from low byte to high, 2s, s, s
                        // and 3s (s XOR 2s), one MixColumns column for input byte s.
                        int sub = sBox[n] & 0xff;
                        int doubled = sub << 1 ^ (sub >>> 7) * 283;
                        int res = (sub << 8 ^ ((sub ^ doubled) << 24 ^ sub << 16) ^ doubled) & ~0;
                        t0[n] = res;
                        // Java uses only the low five bits of a shift count, so res >>> -8 is res
                        // >>> 24; t1, t2 and t3 are res rotated left by 8, 16 and 24. Example:
                        // 0xAABBCCDD gives t1 = 0xBBCCDDAA.
                        t1[n] = res << 8 | res >>> -8;
                        t2[n] = res << 16 | res >>> -16;
                        t3[n] = res >>> -24 | res << 24;
                    }
                    // Round constants 1, 2, 4, … 128, then 27 (0x1B) after reduction; 30 are made
                    // but the key schedule reads only rcon[0] to rcon[9].
                    int roundConst = 1;
                    for (int n = 0; n < 30; n++) {
                        rcon[n] = roundConst;
                        roundConst = (roundConst >>> 7) * 283 ^ roundConst << 1;
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
            // 16-byte cipher key that the load loop below packs into the first four schedule
            // words.
            byte[] key = new byte[16];
            int keyStage = 0;
            while (true) {
                if (keyStage == 0) {
                    keyStage++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception ex) {
                        continue;
                    } catch (Throwable ex) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw ex;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // 44 words give the 11 four-word round keys that ten AES-128 rounds plus the
                // initial whitening need.
                int[] wkey = new int[44];
                int expandStage = 0;
                expand: while (expandStage == 0) {
                    expandStage += 3;
                    int wordIndex = 0;
                    int byteIndex = 0;
                    load: while (true) {
                        int loadStage = 0;
                        while (true) {
                            if (loadStage == 0) {
                                loadStage += 3;
                                if (byteIndex < 16) {
                                    // Here + binds before &, so target is ((wordIndex >> 2) * 4 +
                                    // wordIndex) & 3, which equals wordIndex for 0–3, the only
                                    // values reached before byteIndex hits 16.
                                    int target = (wordIndex >> 2) * 4 + wordIndex & 3;
                                    try {
                                        // Little-endian packing: key[byteIndex] becomes the lowest
                                        // byte; the top byte needs no mask because << 24 discards
                                        // its sign bits.
                                        wkey[target] = key[byteIndex] & 0xff | (key[byteIndex + 1] & 0xff) << 8
                                                | (key[byteIndex + 2] & 0xff) << 16 | key[byteIndex + 3] << 24;
                                        byteIndex += 4;
                                        wordIndex++;
                                        // This break leaves only the inner loop; the load loop
                                        // restarts with loadStage 0 and packs the next word, and
                                        // once byteIndex is 16 control falls through to expansion.
                                        break;
                                    } catch (Exception ex) {
                                        continue;
                                    }
                                }
                            }
                            int index = 4;
                            while (index < 44) {
                                // (x >> 2) * 4 + (x & 3) equals x, so prevIndex is index - 1 and
                                // the store below writes wkey[index].
                                int prevIndex = (index - 1 >> 2) * 4 + (index - 1 & 3);
                                try {
                                    int word = wkey[prevIndex];
                                    if (index % 4 == 0) {
                                        // On little-endian words a right rotation by 8 moves byte
                                        // 1 into byte 0, AES RotWord; index 4 uses rcon[0] = 1 and
                                        // index 40 uses rcon[9].
                                        word = subWord(sBox, rotate(word, 8)) ^ rcon[index / 4 - 1];
                                    }
                                    // w[i] = temp XOR w[i-4], the standard AES-128 recurrence.
                                    wkey[(index >> 2) * 4 + (index & 3)] = word ^ wkey[(index - 4 >> 2) * 4 + (index - 4 & 3)];
                                    index++;
                                } catch (Exception ex) {
                                    continue expand;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }
                // XORed with the stack-name hash in decipher to form the starting block.
                int[] seed = {0, 0, 0, 0};
                // Slot 7 stays empty here; verifyCallerStack fills it, which is why tables must be
                // assigned before that call.
                Object[] built = new Object[8];
                built[0] = sBox;
                built[1] = t0;
                built[2] = t1;
                built[3] = t2;
                built[4] = t3;
                built[5] = wkey;
                built[6] = seed;
                tables = built;
                verifyCallerStack();
                return;
            }
        }
    }

    /**
     * Table set for decipher, with the same slot layout as keyTables; null until decipher first
     * runs.
     */
    private static Object[] tables;

    /**
     * Same byte-wise S-box lookup as substituteWord; this copy serves the key schedule in
     * buildCipherTables.
     */
    private static final int subWord(byte[] sBox, int word) {
        int fallbackDone = 0;
        int result = sBox[14] << 16;
        int done = 0;
        while (done == 0) {
            done = 3;
            int low = word & 0xff;
            try {
                int lower = sBox[low] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16;
                result = sBox[word >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception ex) {}
        }
        while (fallbackDone == 0) {
            fallbackDone = 2;
            int low = word & 0x7f;
            try {
                return sBox[low] >> 8;
            } catch (Exception ex) {}
        }
        return result;
    }

    // Builds the S-box, round tables and expanded key used by encipher.
    private static final void initKeyTables() {
        // Same construction as buildCipherTables, step for step, but the result goes to keyTables
        // and its depth slot is filled by verifyStack.
        int[] expTab = new int[256];
        byte[] sBox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];
        int xtime = 1;
        for (int n = 0; n < 256; n++) {
            expTab[n] = xtime;
            // Powers of 3 modulo 0x11B, as in the other builder.
            xtime ^= xtime << 1 ^ (xtime >>> 7) * 283;
        }
        sBox[0] = 99;
        int tableStage = 0;
        while (true) {
            if (tableStage == 0) {
                tableStage = 2;
                try {
                    for (int n = 0; n < 255; n++) {
                        int inverse = expTab[255 - n];
                        int spread = inverse | inverse << 8;
                        sBox[expTab[n]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
                    }
                    for (int n = 0; n < 256; n++) {
                        int sub = sBox[n] & 0xff;
                        int doubled = sub << 1 ^ (sub >>> 7) * 283;
                        // Packs 2s, s, s, 3s from low to high byte; the three rotations below make
                        // the other round tables.
                        int res = (sub << 8 ^ ((sub ^ doubled) << 24 ^ sub << 16) ^ doubled) & ~0;
                        t0[n] = res;
                        t1[n] = res << 8 | res >>> -8;
                        t2[n] = res << 16 | res >>> -16;
                        t3[n] = res >>> -24 | res << 24;
                    }
                    int roundConst = 1;
                    for (int n = 0; n < 30; n++) {
                        rcon[n] = roundConst;
                        roundConst = (roundConst >>> 7) * 283 ^ roundConst << 1;
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
            byte[] key = new byte[16];
            int keyStage = 0;
            while (true) {
                if (keyStage == 0) {
                    keyStage++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception ex) {
                        continue;
                    } catch (Throwable ex) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw ex;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // Eleven round keys of four words each.
                int[] wkey = new int[44];
                int expandStage = 0;
                expand: while (expandStage == 0) {
                    expandStage += 3;
                    int wordIndex = 0;
                    int byteIndex = 0;
                    load: while (true) {
                        int loadStage = 0;
                        while (true) {
                            if (loadStage == 0) {
                                loadStage += 3;
                                if (byteIndex < 16) {
                                    int target = (wordIndex >> 2) * 4 + wordIndex & 3;
                                    try {
                                        wkey[target] = key[byteIndex] & 0xff | (key[byteIndex + 1] & 0xff) << 8
                                                | (key[byteIndex + 2] & 0xff) << 16 | key[byteIndex + 3] << 24;
                                        byteIndex += 4;
                                        wordIndex++;
                                        break;
                                    } catch (Exception ex) {
                                        continue;
                                    }
                                }
                            }
                            int index = 4;
                            while (index < 44) {
                                int prevIndex = (index - 1 >> 2) * 4 + (index - 1 & 3);
                                try {
                                    int word = wkey[prevIndex];
                                    if (index % 4 == 0) {
                                        // Uses rotateWord and substituteWord, the copies kept for
                                        // this path.
                                        word = substituteWord(sBox, rotateWord(word, 8)) ^ rcon[index / 4 - 1];
                                    }
                                    wkey[(index >> 2) * 4 + (index & 3)] = word ^ wkey[(index - 4 >> 2) * 4 + (index - 4 & 3)];
                                    index++;
                                } catch (Exception ex) {
                                    continue expand;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }
                int[] seed = {0, 0, 0, 0};
                Object[] built = new Object[8];
                built[0] = sBox;
                built[1] = t0;
                built[2] = t1;
                built[3] = t2;
                built[4] = t3;
                built[5] = wkey;
                built[6] = seed;
                // Assigned before verifyStack, which writes the depth into keyTables[7].
                keyTables = built;
                verifyStack();
                return;
            }
        }
    }

    /**
     * Builds its tables on the first call and reuses them afterwards.
     */
    static final String decipher(String enccode) {
        if (tables == null) {
            buildCipherTables();
        }

        // m hashes the class name plus method name of the frame at the depth in tables[7], so the
        // keystream depends on the call path: the same text reached from a different frame
        // produces a different result.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int m = (ste[((Integer) tables[7]).intValue()].getClassName()
                + ste[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) tables[6];
        // The four starting-block words, each the stack hash XORed with one seed word.
        int k0 = m ^ seed[0];
        int k1 = m ^ seed[1];
        int k2 = m ^ seed[2];
        int k3 = m ^ seed[3];
        int[] wkey = (int[]) tables[5];
        int[] t0 = (int[]) tables[1];
        int[] t1 = (int[]) tables[2];
        int[] t2 = (int[]) tables[3];
        int[] t3 = (int[]) tables[4];
        byte[] sBox = (byte[]) tables[0];
        // Works on a char copy, so the input String is untouched; a null argument throws
        // NullPointerException here, and an empty one skips the loop and returns an empty string.
        char[] code = enccode.toCharArray();
        charcode: for (int pass = 0; pass == 0; pass = 1) {
            int cipherLen;
            int i;
            try {
                cipherLen = code.length;
                i = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (i >= cipherLen) {
                        break charcode;
                    }
                    // A new keystream block is generated every 8 characters.
                    if (i % 8 == 0) {
                        // Initial whitening with round key words 0–3.
                        int s0 = k0 ^ wkey[0];
                        int s1 = k1 ^ wkey[1];
                        int s2 = k2 ^ wkey[2];
                        int s3 = wkey[3] ^ k3;
                        int round;
                        // Each pass runs two full rounds (round keys round and round + 4), so four
                        // passes cover round keys 4–35 and the loop leaves with round = 36.
                        for (round = 4; round < 36; round += 4) {
                            // Output column j takes byte 0 of s_j, byte 1 of s_j+1, byte 2 of
                            // s_j+2 and byte 3 of s_j+3 through t0–t3, folding SubBytes, ShiftRows
                            // and MixColumns into four lookups.
                            int r0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
                                    ^ wkey[round];
                            int r1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
                                    ^ wkey[round + 1];
                            int r2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
                                    ^ wkey[round + 2];
                            int r3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
                                    ^ wkey[round + 3];
                            round += 4;
                            s0 = t0[r0 & 0xff] ^ t1[r1 >> 8 & 0xff] ^ t2[r2 >> 16 & 0xff] ^ t3[r3 >>> 24]
                                    ^ wkey[round];
                            int mixed = t0[r1 & 0xff] ^ t1[r2 >> 8 & 0xff] ^ t2[r3 >> 16 & 0xff] ^ t3[r0 >>> 24];
                            s1 = wkey[round + 1] ^ mixed;
                            s2 = t0[r2 & 0xff] ^ t1[r3 >> 8 & 0xff] ^ t2[r0 >> 16 & 0xff] ^ t3[r1 >>> 24]
                                    ^ wkey[round + 2];
                            s3 = t0[r3 & 0xff] ^ t1[r0 >> 8 & 0xff] ^ t2[r1 >> 16 & 0xff] ^ t3[r2 >>> 24]
                                    ^ wkey[round + 3];
                        }
                        // Ninth round with key words 36–39.
                        int r0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
                                ^ wkey[round];
                        int r1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
                                ^ wkey[round + 1];
                        int r2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
                                ^ wkey[round + 2];
                        int r3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
                                ^ wkey[round + 3];
                        // Final round at key words 40–43 uses the S-box alone, because AES skips
                        // MixColumns in the last round.
                        int last = round + 4;
                        int w0 = sBox[r0 & 0xff] & 0xff ^ (sBox[r1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r3 >>> 24] << 24;
                        // Each output block overwrites k0–k3, so the next block encrypts this one:
                        // output-feedback mode, where block n is the starting block encrypted n
                        // times.
                        k0 = wkey[last + 0] ^ w0;
                        int w1 = sBox[r1 & 0xff] & 0xff ^ (sBox[r2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r0 >>> 24] << 24;
                        k1 = wkey[last + 1] ^ w1;
                        int w2 = sBox[r2 & 0xff] & 0xff ^ (sBox[r3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r1 >>> 24] << 24;
                        k2 = wkey[last + 2] ^ w2;
                        int w3 = sBox[r3 & 0xff] & 0xff ^ (sBox[r0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r2 >>> 24] << 24;
                        k3 = wkey[last + 3] ^ w3;
                    }
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // Eight chars of 16 bits use all 128 bits of a block: even positions
                            // take a word's high half (k >> 16), odd ones its low half. Example: i
                            // = 10 gives 10 % 8 = 2, the high 16 bits of k1 from the block made at
                            // i = 8.
                            switch (i % 8) {
                                case 0:
                                    code[i] = (char) (k0 >> 16 ^ code[i]);
                                    break;
                                case 1:
                                    // Compound ^= narrows back to char, keeping only the low 16
                                    // bits of k0.
                                    code[i] ^= k0;
                                    break;
                                case 2:
                                    code[i] = (char) (k1 >> 16 ^ code[i]);
                                    break;
                                case 3:
                                    code[i] ^= k1;
                                    break;
                                case 4:
                                    code[i] = (char) (k2 >> 16 ^ code[i]);
                                    break;
                                case 5:
                                    code[i] ^= k2;
                                    break;
                                case 6:
                                    code[i] = (char) (k3 >> 16 ^ code[i]);
                                    break;
                                case 7:
                                    code[i] ^= k3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        // Moves to the next char; a multiple of 8 triggers the next keystream
                        // block.
                        step = i + 1;
                        i = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Each char has been XORed with the keystream, so calling this again with the same stack
        // hash gives back the original text.
        return new String(code);
    }
    /**
     * Same steps as decipher but with keyTables, initKeyTables and the depth from verifyStack; the
     * transform itself is identical XOR with an AES output-feedback keystream.
     */
    static final String encipher(String enccode) {
        if (keyTables == null) {
            initKeyTables();
        }

        // The depth in keyTables[7] was counted inside verifyStack and is reused here as an index
        // into this method's own stack trace.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int m = (ste[((Integer) keyTables[7]).intValue()].getClassName()
                + ste[((Integer) keyTables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) keyTables[6];
        int k0 = m ^ seed[0];
        int k1 = m ^ seed[1];
        int k2 = m ^ seed[2];
        int k3 = m ^ seed[3];
        int[] wkey = (int[]) keyTables[5];
        int[] t0 = (int[]) keyTables[1];
        int[] t1 = (int[]) keyTables[2];
        int[] t2 = (int[]) keyTables[3];
        int[] t3 = (int[]) keyTables[4];
        byte[] sBox = (byte[]) keyTables[0];
        // Null input throws at toCharArray; empty input returns an empty string.
        char[] code = enccode.toCharArray();
        charcode: for (int pass = 0; pass == 0; pass = 1) {
            int cipherLen;
            int i;
            try {
                cipherLen = code.length;
                i = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (i >= cipherLen) {
                        break charcode;
                    }
                    // A new keystream block is generated every 8 characters.
                    if (i % 8 == 0) {
                        int s0 = k0 ^ wkey[0];
                        int s1 = k1 ^ wkey[1];
                        int s2 = k2 ^ wkey[2];
                        int s3 = wkey[3] ^ k3;
                        int round;
                        // Two rounds per pass over key words 4–35, ending with round = 36.
                        for (round = 4; round < 36; round += 4) {
                            int r0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
                                    ^ wkey[round];
                            int r1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
                                    ^ wkey[round + 1];
                            int r2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
                                    ^ wkey[round + 2];
                            int r3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
                                    ^ wkey[round + 3];
                            round += 4;
                            s0 = t0[r0 & 0xff] ^ t1[r1 >> 8 & 0xff] ^ t2[r2 >> 16 & 0xff] ^ t3[r3 >>> 24]
                                    ^ wkey[round];
                            int mixed = t0[r1 & 0xff] ^ t1[r2 >> 8 & 0xff] ^ t2[r3 >> 16 & 0xff] ^ t3[r0 >>> 24];
                            s1 = wkey[round + 1] ^ mixed;
                            s2 = t0[r2 & 0xff] ^ t1[r3 >> 8 & 0xff] ^ t2[r0 >> 16 & 0xff] ^ t3[r1 >>> 24]
                                    ^ wkey[round + 2];
                            s3 = t0[r3 & 0xff] ^ t1[r0 >> 8 & 0xff] ^ t2[r1 >> 16 & 0xff] ^ t3[r2 >>> 24]
                                    ^ wkey[round + 3];
                        }
                        int r0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
                                ^ wkey[round];
                        int r1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
                                ^ wkey[round + 1];
                        int r2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
                                ^ wkey[round + 2];
                        int r3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
                                ^ wkey[round + 3];
                        // The last round uses the S-box alone with key words 40–43.
                        int last = round + 4;
                        int w0 = sBox[r0 & 0xff] & 0xff ^ (sBox[r1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r3 >>> 24] << 24;
                        // Output feeds back as the next input block.
                        k0 = wkey[last + 0] ^ w0;
                        int w1 = sBox[r1 & 0xff] & 0xff ^ (sBox[r2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r0 >>> 24] << 24;
                        k1 = wkey[last + 1] ^ w1;
                        int w2 = sBox[r2 & 0xff] & 0xff ^ (sBox[r3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r1 >>> 24] << 24;
                        k2 = wkey[last + 2] ^ w2;
                        int w3 = sBox[r3 & 0xff] & 0xff ^ (sBox[r0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sBox[r1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[r2 >>> 24] << 24;
                        k3 = wkey[last + 3] ^ w3;
                    }
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // Even positions use a word's high 16 bits, odd positions its low 16
                            // bits.
                            switch (i % 8) {
                                case 0:
                                    code[i] = (char) (k0 >> 16 ^ code[i]);
                                    break;
                                case 1:
                                    code[i] ^= k0;
                                    break;
                                case 2:
                                    code[i] = (char) (k1 >> 16 ^ code[i]);
                                    break;
                                case 3:
                                    code[i] ^= k1;
                                    break;
                                case 4:
                                    code[i] = (char) (k2 >> 16 ^ code[i]);
                                    break;
                                case 5:
                                    code[i] ^= k2;
                                    break;
                                case 6:
                                    code[i] = (char) (k3 >> 16 ^ code[i]);
                                    break;
                                case 7:
                                    code[i] ^= k3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        step = i + 1;
                        i = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Output chars can take any 16-bit value, because each is input XOR keystream.
        return new String(code);
    }

    /**
     * Rotates right by bits.
     */
    private static final int rotate(int value, int bits) { return (value >>> bits) | (value << -bits); }
    /**
     * value << -bits equals value << (32 - bits) under Java's five-bit shift count, so for bits 8
     * this is (v >>> 8) | (v << 24); 0x11223344 becomes 0x44112233.
     */
    private static final int rotateWord(int value, int bits) { return (value >>> bits) | (value << -bits); }

    // Stores in keyTables[7] the stack index of the frame whose class and method name match the expected hash.
    private static final void verifyStack() {
        // Set when walking the stack throws; the next pass then writes the fallback depth 3 and
        // returns.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                keyTables[7] = 3;
                return;
            }
            try {
                // This trace is taken inside verifyStack, so the depth found is counted from this
                // frame and later reused as an index into encipher's trace.
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                int stackSize = stack.length;
                // Scans from index 1 upward and stops at the first frame whose class name plus
                // method name hashes to the fixed constant, storing that index.
                for (int stackIndex = 1; stackIndex < stackSize; stackIndex++) {
                    StringBuilder clsName = new StringBuilder();
                    int appendFailed = 0;
                    frame: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    // If appending a frame's names threw, 4 is stored and the
                                    // partly built string is still checked against the hash below.
                                    keyTables[7] = 4;
                                    break frame;
                                }
                                try {
                                    appended = clsName.append(stack[stackIndex].getClassName())
                                            .append(stack[stackIndex].getMethodName());
                                    break;
                                } catch (Exception ex) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable ex) {
                            // A Throwable from the append loop propagates unless what was appended
                            // so far already matches the hash, in which case that index is kept.
                            if (clsName.toString().hashCode() != 1564905694) {
                                throw ex;
                            }
                            keyTables[7] = stackIndex;
                            return;
                        }
                        // Match found: record this depth and stop scanning.
                        if (appended.toString().hashCode() == 1564905694) {
                            keyTables[7] = stackIndex;
                            return;
                        }
                        continue;
                    }
                    // Reached only after an append failure; a match on the partial name still
                    // overrides the 4 stored above.
                    if (clsName.toString().hashCode() == 1564905694) {
                        keyTables[7] = stackIndex;
                        return;
                    }
                }
            } catch (Exception ex) {
                failed = 2;
                continue;
            }
            return;
        }
    }

    // Stores in tables[7] the stack index of the frame whose class and method name match the expected hash.
    private static final void verifyCallerStack() {
        // Same search as verifyStack, writing to tables for decipher and looking for a different
        // hash constant.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                tables[7] = 3;
                return;
            }
            try {
                // Depth is counted from this frame and reused by decipher as an index into its own
                // trace.
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                int stackSize = stack.length;
                // The first frame from index 1 whose class and method names hash to the constant
                // wins.
                for (int stackIndex = 1; stackIndex < stackSize; stackIndex++) {
                    StringBuilder clsName = new StringBuilder();
                    int appendFailed = 0;
                    frame: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    // Fallback 4 after an append failure, replaced below if the
                                    // partial name matches.
                                    tables[7] = 4;
                                    break frame;
                                }
                                try {
                                    appended = clsName.append(stack[stackIndex].getClassName())
                                            .append(stack[stackIndex].getMethodName());
                                    break;
                                } catch (Exception ex) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable ex) {
                            // Rethrows unless the partial name already matches.
                            if (clsName.toString().hashCode() != -891019255) {
                                throw ex;
                            }
                            tables[7] = stackIndex;
                            return;
                        }
                        // Match: store this depth in tables[7] and return.
                        if (appended.toString().hashCode() == -891019255) {
                            tables[7] = stackIndex;
                            return;
                        }
                        continue;
                    }
                    // Checks the partial name left after an append failure.
                    if (clsName.toString().hashCode() == -891019255) {
                        tables[7] = stackIndex;
                        return;
                    }
                }
            } catch (Exception ex) {
                failed = 2;
                continue;
            }
            return;
        }
    }
}
