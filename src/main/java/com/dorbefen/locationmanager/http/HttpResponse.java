package com.dorbefen.locationmanager.http;

/**
 * Plain holder for an HTTP status code and body text, plus two static string transforms that share
 * no state with the instance fields.
 */
public class HttpResponse {
    /**
     * Starts as "" so responseText is never null, even when the constructor gets null.
     */
    public String responseText = "";
    public int status;

    public HttpResponse(int status, String responseText) {
        this.status = status;
        // A null body keeps the "" default rather than storing null.
        if (responseText != null) {
            this.responseText = responseText;
        }
    }

    /**
     * Only 200, 201 and 204 count as success; every other status, including other 2xx codes,
     * returns false.
     */
    public Boolean isSuccess() {
        return (status == 200 || status == 201 || status == 204);
    }

    /**
     * Each array is built on first use and then reused. Slot 0 is the S-box, 1 to 4 are the round
     * tables, 5 holds the 44 round-key words, 6 the four nonce words and 7 the caller stack depth.
     */
    private static Object[] cipherStateB;
    private static Object[] cipherStateA;

    /**
     * Runs each of the four bytes of word through sBox and packs the results back in the same byte
     * positions. The top byte is not masked, so its sign extension ends up above bit 24 only.
     */
    private static final int substituteWordA(byte[] sBox, int word) {
        int result = sBox[14] << 16;
        boolean flag = false;
        while (true) {
            while (!flag) {
                try {
                    result = (sBox[(word & 0xFF)] & 0xFF) | ((sBox[(word >> 8 & 0xFF)] & 0xFF) << 8) |
                            ((sBox[(word >> 16 & 0xFF)] & 0xFF) << 16) |
                            (sBox[(word >> 24 & 0xFF)] << 24);
                    return result;
                } catch (Exception e) {
                    flag = true;
                }
            }
            // Reached only if the packed lookup threw. It falls back to a single masked lookup
            // shifted down.
            try {
                result = sBox[(word & 0x7F)];
                return result >> 8;
            } catch (Exception e) {
            }

            return result;
        }
    }

    /**
     * Same byte-wise S-box substitution as substituteWordA; initCipherB uses this one for its key
     * schedule.
     */
    private static final int substituteWord(byte[] sBox, int word) {
        int result = sBox[14] << 16;
        boolean flag = false;
        while (true) {
            while (!flag) {
                try {
                    result = (sBox[(word & 0xFF)] & 0xFF) | ((sBox[(word >> 8 & 0xFF)] & 0xFF) << 8) |
                            ((sBox[(word >> 16 & 0xFF)] & 0xFF) << 16) |
                            (sBox[(word >> 24 & 0xFF)] << 24);
                    return result;
                } catch (Exception e) {
                    flag = true;
                }
            }
            try {
                word = word & 0x7F;
                result = sBox[word];
                result = result >> 8;
                return result;
            } catch (Exception e) {
            }

            return result;
        }
    }

    private static final int rotateRightA(int word, int distance) {
        // A negative shift count is taken mod 32, so this rotates right by distance. With distance
        // 8, 0x11223344 becomes 0x44112233.
        return word >>> distance | word << -distance;
    }

    private static final int rotateRight(int word, int distance) {
        // Same right rotation as rotateRightA; initCipherB uses this one.
        return word >>> distance | word << -distance;
    }

    // Stores in slot 7 the stack depth of the frame whose class and method name hash to the expected value.
    private static final void findCallerDepthA() {
        boolean failed = false;
        while (true) {
            if (failed) {
                // If walking the stack threw, slot 7 falls back to depth 3 so later lookups still
                // have an index.
                cipherStateA[7] = Integer.valueOf(3);
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Depth 0 is skipped; the search starts one frame in.
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder frameName = new StringBuilder();
                    boolean appendFailed = false;
                    appending: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed) {
                                    // If appending a frame name failed, slot 7 is set to 4 and the
                                    // search moves on to the next frame.
                                    cipherStateA[7] = Integer.valueOf(4);
                                    break appending;
                                }
                                try {
                                    appended = frameName.append(stackTrace[depth].getClassName())
                                            .append(stackTrace[depth].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = true;
                                }
                            }
                        } catch (Throwable e) {
                            // A throwable is swallowed only when the partial name already matches;
                            // otherwise it propagates.
                            if (frameName.toString().hashCode() != -709461175) {
                                throw e;
                            }
                            cipherStateA[7] = Integer.valueOf(depth);
                            return;
                        }
                        // The first frame from the top that matches wins. If nothing matches, slot
                        // 7 stays null and the casts in decodeA fail.
                        if (appended.toString().hashCode() == -709461175) {
                            cipherStateA[7] = Integer.valueOf(depth);
                            return;
                        }
                        continue;
                    }
                    if (frameName.toString().hashCode() == -709461175) {
                        cipherStateA[7] = Integer.valueOf(depth);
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

    // Builds the S-box, the round tables and the round keys, then locates the calling frame.
    private static final void initCipherA() {
        int[] powers = new int[256];
        byte[] sBox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = power;
            // Multiplies by 3 in GF(2^8) reduced by 283 (0x11B), so powers holds 3^i: 1, 3, 5, 15,
            // ... The value stays below 256.
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero has no inverse, so its entry is set directly to 99 (0x63), the affine constant.
        sBox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                // 3 has order 255, so powers[255 - i] is the multiplicative inverse of powers[i].
                int inverse = powers[255 - i];
                int spread = inverse | inverse << 8;
                // Doubling the byte into 16 bits makes the shifts act as left rotations. XORing
                // the four rotations and 0x63 gives the affine step.
                sBox[powers[i]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int value = sBox[i] & 0xff;
                // Doubles value in GF(2^8). For example, 0x80 gives 0x100 ^ 0x11B = 0x1B.
                int doubled = value << 1 ^ (value >>> 7) * 283;
                // Packs 2v, v, v, 3v from the low byte to the high byte. This is one column of the
                // mixing step, with the substitution folded in.
                int column = (value << 8 ^ ((value ^ doubled) << 24 ^ value << 16) ^ doubled) & ~0;
                table0[i] = column;
                // Shifting by -8 equals shifting by 24, so table1 to table3 are table0 rotated
                // left by 8, 16 and 24 bits.
                table1[i] = column << 8 | column >>> -8;
                table2[i] = column << 16 | column >>> -16;
                table3[i] = column >>> -24 | column << 24;
            }
            int roundConstant = 1;
            for (int i = 0; i < 30; i++) {
                roundConstants[i] = roundConstant;
                // Round constants double each step (1, 2, 4, ..., 0x80, 0x1B, 0x36); only the
                // first ten are read.
                roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
            }
        } catch (Exception e) {
            // the tables keep what was computed so far
        }
        byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] streamKey = new int[44];
        int keyWords = 0;
        for (int offset = 0; offset < 16; offset += 4) {
            // Since + binds tighter than &, this is ((keyWords >> 2) * 4 + keyWords) & 3, which
            // gives slots 0 to 3 in order.
            int slot = (keyWords >> 2) * 4 + keyWords & 3;
            try {
                streamKey[slot] = keyBytes[offset] & 0xFF | (keyBytes[offset + 1] & 0xFF) << 8
                        | (keyBytes[offset + 2] & 0xFF) << 16 | keyBytes[offset + 3] << 24;
            } catch (Exception e) {
                break;
            }
            keyWords++;
        }
        try {
            // Expands the four key words to 44, enough for eleven 4-word round keys.
            for (int i = 4; i < 44; i++) {
                int temp = streamKey[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                // Every fourth word is rotated, substituted and mixed with the next round
                // constant; i / 4 - 1 runs from 0 to 9.
                if (i % 4 == 0) {
                    temp = substituteWordA(sBox, rotateRightA(temp, 8)) ^ roundConstants[i / 4 - 1];
                }
                streamKey[(i >> 2) * 4 + (i & 3)] = temp ^ streamKey[(i - 4 >> 2) * 4 + (i - 4 & 3)];
            }
        } catch (Exception e) {
            // the round keys keep what was expanded so far
        }
        int[] nonce = {0, 0, 0, 0};
        Object[] state = new Object[8];
        state[0] = sBox;
        state[1] = table0;
        state[2] = table1;
        state[3] = table2;
        state[4] = table3;
        state[5] = streamKey;
        state[6] = nonce;
        cipherStateA = state;
        // Must run after cipherStateA is assigned, because it writes slot 7 of that array.
        findCallerDepthA();
    }

    static final String decodeA(String dataStr) {
        // Initialisation is lazy and has no lock, so concurrent first calls may each build the
        // state; the last assignment wins.
        if (cipherStateA == null)
            initCipherA();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The key comes from the class and method name of the frame at the stored depth. The
        // result therefore depends on the calling method and the call depth, so moving the call
        // changes the output.
        int _key = (new StringBuilder().append(stackTrace[((Integer) cipherStateA[7])
                .intValue()].getClassName()).append(stackTrace[((Integer) cipherStateA[7]).intValue()].getMethodName())).toString().hashCode();
        int[] k = (int[]) cipherStateA[6];
        // The counter block starts as the key hash XORed with each nonce word.
        int s1 = _key ^ k[0];
        int s2 = _key ^ k[1];
        int s3 = _key ^ k[2];
        int s4 = _key ^ k[3];
        int[] U = (int[]) cipherStateA[5];
        int[] T2 = (int[]) cipherStateA[1];
        int[] T3 = (int[]) cipherStateA[2];
        int[] T4 = (int[]) cipherStateA[3];
        int[] T5 = (int[]) cipherStateA[4];
        byte[] sBox = (byte[]) cipherStateA[0];
        // A null dataStr throws here, before any try. An empty string comes back empty.
        char[] dataChars = dataStr.toCharArray();
        boolean flag = false;
        while (true) {
            while (!flag) {
                try {
                    int length = dataChars.length;
                    for (int offset = 0; offset < length; offset++) {
                        // every eight chars the counter block is encrypted again to give the next keystream block
                        if (offset % 8 == 0) {
                            int s5 = s1 ^ U[0];
                            int s6 = s2 ^ U[1];
                            int s7 = s3 ^ U[2];
                            int s8 = s4 ^ U[3];
                            int i = 4;
                            // Each loop pass does two rounds. Four passes plus the round below
                            // make nine table rounds, with round keys 4 to 39.
                            while (i < 36) {
                                int t1 = (((T2[(s5 & 0xFF)] ^ T3[(s6 >> 8 & 0xFF)]) ^ T4[(s7 >> 16 & 0xFF)]) ^ T5[(s8 >>> 24)]) ^ U[i];
                                int t2 = (((T2[(s6 & 0xFF)] ^ T3[(s7 >> 8 & 0xFF)]) ^ T4[(s8 >> 16 & 0xFF)]) ^ T5[(s5 >>> 24)]) ^ U[i + 1];
                                int t3 = (((T2[(s7 & 0xFF)] ^ T3[(s8 >> 8 & 0xFF)]) ^ T4[(s5 >> 16 & 0xFF)]) ^ T5[(s6 >>> 24)]) ^ U[i + 2];
                                int t4 = (((T2[(s8 & 0xFF)] ^ T3[(s5 >> 8 & 0xFF)]) ^ T4[(s6 >> 16 & 0xFF)]) ^ T5[(s7 >>> 24)]) ^ U[i + 3];
                                i += 4;

                                s5 = (((T2[(t1 & 0xFF)] ^ T3[(t2 >> 8 & 0xFF)]) ^ T4[(t3 >> 16 & 0xFF)]) ^ T5[(t4 >>> 24)]) ^ U[i];
                                s6 = (((T2[(t2 & 0xFF)] ^ T3[(t3 >> 8 & 0xFF)]) ^ T4[(t4 >> 16 & 0xFF)]) ^ T5[(t1 >>> 24)]) ^ U[i + 1];
                                s7 = (((T2[(t3 & 0xFF)] ^ T3[(t4 >> 8 & 0xFF)]) ^ T4[(t1 >> 16 & 0xFF)]) ^ T5[(t2 >>> 24)]) ^ U[i + 2];
                                s8 = (((T2[(t4 & 0xFF)] ^ T3[(t1 >> 8 & 0xFF)]) ^ T4[(t2 >> 16 & 0xFF)]) ^ T5[(t3 >>> 24)]) ^ U[i + 3];
                                i += 4;
                            }

                            // Ninth table round, using round-key words 36 to 39.
                            int t5 = (((T2[(s5 & 0xFF)] ^ T3[(s6 >> 8 & 0xFF)]) ^ T4[(s7 >> 16 & 0xFF)]) ^ T5[(s8 >>> 24)]) ^ U[i];
                            int t6 = (((T2[(s6 & 0xFF)] ^ T3[(s7 >> 8 & 0xFF)]) ^ T4[(s8 >> 16 & 0xFF)]) ^ T5[(s5 >>> 24)]) ^ U[i + 1];
                            int t7 = (((T2[(s7 & 0xFF)] ^ T3[(s8 >> 8 & 0xFF)]) ^ T4[(s5 >> 16 & 0xFF)]) ^ T5[(s6 >>> 24)]) ^ U[i + 2];
                            int t8 = (((T2[(s8 & 0xFF)] ^ T3[(s5 >> 8 & 0xFF)]) ^ T4[(s6 >> 16 & 0xFF)]) ^ T5[(s7 >>> 24)]) ^ U[i + 3];
                            i += 4;

                            // The last round uses the S-box only and round keys 40 to 43.
                            // Overwriting s1 to s4 means the next block encrypts this output.
                            s1 = (((((sBox[(t5 & 0xFF)] & 0xFF) ^ ((sBox[(t6 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t7 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t8 >>> 24)] << 24))) ^ U[i + 0];
                            s2 = (((((sBox[(t6 & 0xFF)] & 0xFF) ^ ((sBox[(t7 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t8 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t5 >>> 24)] << 24))) ^ U[i + 1];
                            s3 = (((((sBox[(t7 & 0xFF)] & 0xFF) ^ ((sBox[(t8 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t5 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t6 >>> 24)] << 24))) ^ U[i + 2];
                            s4 = (((((sBox[(t8 & 0xFF)] & 0xFF) ^ ((sBox[(t5 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t6 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t7 >>> 24)] << 24))) ^ U[i + 3];
                        }
                        try {
                            // Each 32-bit output word covers two chars, high half first. The char
                            // cast keeps the low 16 bits.
                            switch (offset % 8) {
                                case 0:
                                    // XOR undoes itself, so passing the result through again from
                                    // the same caller restores the input.
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s1 >> 16));
                                    break;
                                case 1:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s1);
                                    break;
                                case 2:
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s2 >> 16));
                                    break;
                                case 3:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s2);
                                    break;
                                case 4:
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s3 >> 16));
                                    break;
                                case 5:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s3);
                                    break;
                                case 6:
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s4 >> 16));
                                    break;
                                case 7:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s4);
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Returns a new String; the argument is left unchanged.
                    return new String(dataChars);
                } catch (Exception e) {
                    flag = true;
                }
            }
            // Reached only if the loop threw; the chars already transformed are kept.
            return new String(dataChars);
        }
    }

    static final String decodeB(String dataStr) {
        // Same lazy, unlocked initialisation as decodeA, but with its own state in cipherStateB.
        if (cipherStateB == null)
            initCipherB();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Keyed by the caller frame at cipherStateB[7], so this transform and decodeA give different
        // results for the same input.
        int _key = (new StringBuilder().append(stackTrace[((Integer) cipherStateB[7])
                .intValue()].getClassName()).append(stackTrace[((Integer) cipherStateB[7]).intValue()].getMethodName())).toString().hashCode();
        int[] k = (int[]) cipherStateB[6];
        int s1 = _key ^ k[0];
        int s2 = _key ^ k[1];
        int s3 = _key ^ k[2];
        int s4 = _key ^ k[3];
        int[] U = (int[]) cipherStateB[5];
        int[] T2 = (int[]) cipherStateB[1];
        int[] T3 = (int[]) cipherStateB[2];
        int[] T4 = (int[]) cipherStateB[3];
        int[] T5 = (int[]) cipherStateB[4];
        byte[] sBox = (byte[]) cipherStateB[0];
        // A null dataStr throws here, and an empty one returns "".
        char[] dataChars = dataStr.toCharArray();
        boolean flag = false;
        while (true) {
            while (!flag) {
                try {
                    int length = dataChars.length;
                    for (int offset = 0; offset < length; offset++) {
                        // every eight chars the counter block is encrypted again to give the next keystream block
                        if (offset % 8 == 0) {
                            int s5 = s1 ^ U[0];
                            int s6 = s2 ^ U[1];
                            int s7 = s3 ^ U[2];
                            int s8 = s4 ^ U[3];
                            int i = 4;
                            // Four passes of two rounds each, the same layout as decodeA.
                            while (i < 36) {
                                int t1 = (((T2[(s5 & 0xFF)] ^ T3[(s6 >> 8 & 0xFF)]) ^ T4[(s7 >> 16 & 0xFF)]) ^ T5[(s8 >>> 24)]) ^ U[i];
                                int t2 = (((T2[(s6 & 0xFF)] ^ T3[(s7 >> 8 & 0xFF)]) ^ T4[(s8 >> 16 & 0xFF)]) ^ T5[(s5 >>> 24)]) ^ U[i + 1];
                                int t3 = (((T2[(s7 & 0xFF)] ^ T3[(s8 >> 8 & 0xFF)]) ^ T4[(s5 >> 16 & 0xFF)]) ^ T5[(s6 >>> 24)]) ^ U[i + 2];
                                int t4 = (((T2[(s8 & 0xFF)] ^ T3[(s5 >> 8 & 0xFF)]) ^ T4[(s6 >> 16 & 0xFF)]) ^ T5[(s7 >>> 24)]) ^ U[i + 3];
                                i += 4;

                                s5 = (((T2[(t1 & 0xFF)] ^ T3[(t2 >> 8 & 0xFF)]) ^ T4[(t3 >> 16 & 0xFF)]) ^ T5[(t4 >>> 24)]) ^ U[i];
                                s6 = (((T2[(t2 & 0xFF)] ^ T3[(t3 >> 8 & 0xFF)]) ^ T4[(t4 >> 16 & 0xFF)]) ^ T5[(t1 >>> 24)]) ^ U[i + 1];
                                s7 = (((T2[(t3 & 0xFF)] ^ T3[(t4 >> 8 & 0xFF)]) ^ T4[(t1 >> 16 & 0xFF)]) ^ T5[(t2 >>> 24)]) ^ U[i + 2];
                                s8 = (((T2[(t4 & 0xFF)] ^ T3[(t1 >> 8 & 0xFF)]) ^ T4[(t2 >> 16 & 0xFF)]) ^ T5[(t3 >>> 24)]) ^ U[i + 3];
                                i += 4;
                            }

                            int t5 = (((T2[(s5 & 0xFF)] ^ T3[(s6 >> 8 & 0xFF)]) ^ T4[(s7 >> 16 & 0xFF)]) ^ T5[(s8 >>> 24)]) ^ U[i];
                            int t6 = (((T2[(s6 & 0xFF)] ^ T3[(s7 >> 8 & 0xFF)]) ^ T4[(s8 >> 16 & 0xFF)]) ^ T5[(s5 >>> 24)]) ^ U[i + 1];
                            int t7 = (((T2[(s7 & 0xFF)] ^ T3[(s8 >> 8 & 0xFF)]) ^ T4[(s5 >> 16 & 0xFF)]) ^ T5[(s6 >>> 24)]) ^ U[i + 2];
                            int t8 = (((T2[(s8 & 0xFF)] ^ T3[(s5 >> 8 & 0xFF)]) ^ T4[(s6 >> 16 & 0xFF)]) ^ T5[(s7 >>> 24)]) ^ U[i + 3];
                            i += 4;

                            // Final S-box round; the next block feeds on this output.
                            s1 = (((((sBox[(t5 & 0xFF)] & 0xFF) ^ ((sBox[(t6 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t7 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t8 >>> 24)] << 24))) ^ U[i + 0];
                            s2 = (((((sBox[(t6 & 0xFF)] & 0xFF) ^ ((sBox[(t7 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t8 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t5 >>> 24)] << 24))) ^ U[i + 1];
                            s3 = (((((sBox[(t7 & 0xFF)] & 0xFF) ^ ((sBox[(t8 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t5 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t6 >>> 24)] << 24))) ^ U[i + 2];
                            s4 = (((((sBox[(t8 & 0xFF)] & 0xFF) ^ ((sBox[(t5 >> 8 & 0xFF)] & 0xFF) << 8)) ^ ((sBox[(t6 >> 16 & 0xFF)] & 0xFF) << 16)) ^ (sBox[(t7 >>> 24)] << 24))) ^ U[i + 3];
                        }
                        try {
                            // Two chars per output word, high 16 bits first.
                            switch (offset % 8) {
                                case 0:
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s1 >> 16));
                                    break;
                                case 1:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s1);
                                    break;
                                case 2:
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s2 >> 16));
                                    break;
                                case 3:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s2);
                                    break;
                                case 4:
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s3 >> 16));
                                    break;
                                case 5:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s3);
                                    break;
                                case 6:
                                    dataChars[offset] = (char) (dataChars[offset] ^ (s4 >> 16));
                                    break;
                                case 7:
                                    dataChars[offset] = (char) (dataChars[offset] ^ s4);
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The transform is an XOR with the keystream, so applying it twice from the
                    // same frame returns the input.
                    return new String(dataChars);
                } catch (Exception e) {
                    flag = true;
                }
            }
            return new String(dataChars);
        }
    }

    // Stores in slot 7 the stack depth of the frame whose class and method name hash to the expected value.
    private static final void findCallerDepthB() {
        boolean failed = false;
        while (true) {
            if (failed) {
                // Fallback depth 3 if walking the stack threw.
                cipherStateB[7] = Integer.valueOf(3);
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder frameName = new StringBuilder();
                    boolean appendFailed = false;
                    appending: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed) {
                                    cipherStateB[7] = Integer.valueOf(4);
                                    break appending;
                                }
                                try {
                                    appended = frameName.append(stackTrace[depth].getClassName())
                                            .append(stackTrace[depth].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = true;
                                }
                            }
                        } catch (Throwable e) {
                            // Rethrows unless the partial name already hashes to the value this
                            // search looks for.
                            if (frameName.toString().hashCode() != -709461174) {
                                throw e;
                            }
                            cipherStateB[7] = Integer.valueOf(depth);
                            return;
                        }
                        // Stops at the first frame from the top whose name matches; with no match
                        // cipherStateB[7] stays null.
                        if (appended.toString().hashCode() == -709461174) {
                            cipherStateB[7] = Integer.valueOf(depth);
                            return;
                        }
                        continue;
                    }
                    if (frameName.toString().hashCode() == -709461174) {
                        cipherStateB[7] = Integer.valueOf(depth);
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

    // Builds the S-box, the round tables and the round keys, then locates the calling frame.
    private static final void initCipherB() {
        int[] powers = new int[256];
        byte[] sBox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        sBox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                int inverse = powers[255 - i];
                int spread = inverse | inverse << 8;
                sBox[powers[i]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int value = sBox[i] & 0xff;
                int doubled = value << 1 ^ (value >>> 7) * 283;
                int column = (value << 8 ^ ((value ^ doubled) << 24 ^ value << 16) ^ doubled) & ~0;
                table0[i] = column;
                table1[i] = column << 8 | column >>> -8;
                table2[i] = column << 16 | column >>> -16;
                table3[i] = column >>> -24 | column << 24;
            }
            int roundConstant = 1;
            for (int i = 0; i < 30; i++) {
                roundConstants[i] = roundConstant;
                roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
            }
        } catch (Exception e) {
            // the tables keep what was computed so far
        }
        byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] streamKey = new int[44];
        int keyWords = 0;
        for (int offset = 0; offset < 16; offset += 4) {
            int slot = (keyWords >> 2) * 4 + keyWords & 3;
            try {
                streamKey[slot] = keyBytes[offset] & 0xFF | (keyBytes[offset + 1] & 0xFF) << 8
                        | (keyBytes[offset + 2] & 0xFF) << 16 | keyBytes[offset + 3] << 24;
            } catch (Exception e) {
                break;
            }
            keyWords++;
        }
        try {
            for (int i = 4; i < 44; i++) {
                int temp = streamKey[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % 4 == 0) {
                    // Uses substituteWord and rotateRight, which compute the same result as
                    // substituteWordA and rotateRightA.
                    temp = substituteWord(sBox, rotateRight(temp, 8)) ^ roundConstants[i / 4 - 1];
                }
                streamKey[(i >> 2) * 4 + (i & 3)] = temp ^ streamKey[(i - 4 >> 2) * 4 + (i - 4 & 3)];
            }
        } catch (Exception e) {
            // the round keys keep what was expanded so far
        }
        int[] nonce = {0, 0, 0, 0};
        Object[] state = new Object[8];
        state[0] = sBox;
        state[1] = table0;
        state[2] = table1;
        state[3] = table2;
        state[4] = table3;
        state[5] = streamKey;
        state[6] = nonce;
        cipherStateB = state;
        // Must run after cipherStateB is assigned, since it writes cipherStateB[7].
        findCallerDepthB();
    }
}
