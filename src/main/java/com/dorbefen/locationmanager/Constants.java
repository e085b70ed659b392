/*
 * Builds two independent sets of lookup tables for a ten-round, AES-128-style block transform and
 * uses each set to XOR a keystream over the characters of a string, so running the same state over
 * the output again restores the input. Each set is built lazily on the first call to its transform
 * and kept in a static Object array: slot 0 holds the S-box, slots 1 to 4 the round tables, slot 5
 * the 44-word key schedule, slot 6 the starting words and slot 7 a stack depth. The starting state
 * of every call mixes the hash of the class and method name found at that stored depth of the
 * current stack. Each Text constant is produced by passing its literal through the secondary
 * transform and then through the primary one.
 */
package com.dorbefen.locationmanager;

/**
 * Holds only static state and static methods, and both table arrays are filled on first use
 * instead of at class load.
 */
public class Constants {
    /**
     * Slot layout matters because decryptString casts each slot by position; slot 7 holds a boxed
     * int or stays null.
     */
    private static Object[] cipherTablesPrimary;
    /**
     * Has the same layout as the primary array but is filled by initCipherTablesSecondary and read
     * only by decryptStringSecondary.
     */
    private static Object[] cipherTablesSecondary;

    /**
     * Building these constants during class initialisation triggers both table builds, because the
     * inner call needs the secondary tables and the outer call the primary ones.
     */
    public static class Text {
        /**
         * Java evaluates the argument first, so decryptStringSecondary runs before decryptString,
         * and on the first constant the secondary tables are built before the primary tables.
         */
        public static final String textFirst = decryptString(decryptStringSecondary(""));
        public static final String textSecond = decryptString(decryptStringSecondary(""));
        public static final String textThird = decryptString(decryptStringSecondary(""));
        public static final String textFourth = decryptString(decryptStringSecondary(""));
    }


    /**
     * Fills cipherTablesPrimary and then records the stack depth that decryptString uses to pick
     * the frame whose name seeds its state.
     */
    private static final void initCipherTablesPrimary() {
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        
        int[] alog = new int[256];
        int tmp = 1;
        
        // alog[i] becomes 3 to the power i in GF(2^8): tmp ^ (tmp << 1) multiplies by 3, and XOR
        // with 0x11B brings an overflowing bit 8 back into range, so 0x80 gives 0x80 ^ 0x100 ^
        // 0x11B = 0x9B.
        for (int i = 0; i < 256; i++) {
            alog[i] = tmp;
            tmp = tmp ^ (tmp << 1) ^ ((tmp >>> 7) * 0x11B);
        }

        byte[] sbox = new byte[256];
        // Zero has no multiplicative inverse, so its entry is set directly to the affine constant.
        sbox[0] = 0x63;
        for (int i = 0; i < 255; i++) {
            // Because 3 to the power 255 is 1, alog[255 - i] is the inverse of alog[i]; for i = 0
            // both are 1.
            int srcVal = alog[255-i];
            // Copying the byte into bits 8 to 15 makes the following right shifts act as byte
            // rotations on the low 8 bits; for input 1, tmp is 0x101, XOR with 0x10, 0x8, 0x4 and
            // 0x2 gives 0x11F, and 0x1F ^ 0x63 stores 0x7C in sbox[1].
            tmp = srcVal | (srcVal << 8);
            tmp = tmp ^ (tmp >> 4) ^ (tmp >> 5) ^ (tmp >> 6) ^ (tmp >> 7);
            sbox[alog[i]] = (byte) (tmp ^ 0x63);
        }
        
        int t;
        
        for (int i = 0; i < 256; i++) {
            tmp = sbox[i] & 0xFF;
            
            // Doubles the S-box value in GF(2^8); a set top bit pushes bit 8 out, and XOR with
            // 0x11B clears it again.
            t = (tmp << 1) ^ ((tmp >>> 7) * 0x11B);
            // Packs the bytes little-endian as [2s, s, s, 3s], where s is sbox[i] and 3s is s ^
            // 2s, giving one column of the mixing step.
            t = (tmp << 8) ^ (tmp << 16) ^ ((tmp ^ t) << 24) ^ t;
            
            te0[i] = t;
            // Java masks shift counts to five bits, so >>> -8 shifts by 24 and the expression
            // rotates left by 8; te2 and te3 rotate by 16 and 24 in the same way.
            te1[i] = (t << 8) | (t >>> -8);
            te2[i] = (t << 16) | (t >>> -16);
            te3[i] = (t << 24) | (t >>> -24);
        }
        
        int[] rcon = new int[30];
        tmp = 1;
        
        // Round constants are successive doublings: 1, 2, 4 up to 0x80, and then 0x80 doubles to
        // 0x100 ^ 0x11B = 0x1B. Key expansion reads only the first ten of the 30 entries.
        for (int i = 0; i < 30; i++) {
            rcon[i] = tmp;
            tmp = (tmp << 1) ^ ((tmp >>> 7) * 0x11B);
        }
        
        // placeholder key
        byte[] key = new byte[16];
        
        int[] key_schedule = new int[44];
        // Each group of four key bytes becomes one little-endian word. The index expression
        // ((index >> 2) * 4) + (index & 3) equals index itself, so the words land in slots 0 to 3.
        for (int i = 0, index = 0; i < 16; i += 4, index++) {
            key_schedule[(((index) >> 2) * 4)+((index) & 3)] = (key[i] & 0xff) |
                ((key[i+1] & 0xff) << 8) |
                ((key[i+2] & 0xff) << 16) |
                (key[i+3] << 24);
        }
        
        int index = 4;
        // Expands the key to 44 words, four per round key for the initial step and ten rounds;
        // each word is the previous one XORed with the word four places back.
        while (index < 44) {
            int v = key_schedule[((index - 1) >> 2) * 4 + ((index - 1) & 3)];
            // Every fourth word takes the rotate, substitute and round-constant step; index 4 uses
            // rcon[0] = 1 and index 40 uses rcon[9].
            if (index % 4 == 0) {
                // With bytes packed little-endian, rotating right by 8 moves byte 1 into byte 0,
                // which is the byte rotation the standard expansion applies.
                v = substituteWord(sbox, rotateWordRight(v, 8)); 
                v ^= rcon[(index / 4)-1];
            }
            
            key_schedule[((index) >> 2) * 4 + ((index) & 3)] = v ^ key_schedule[((index - 4) >> 2) * 4 + ((index - 4) & 3)];
            index++;
        }

        int[] input = {};

        // Slot 7 starts as null and is written only by locatePrimaryFrame, so the array has to
        // exist before that call.
        cipherTablesPrimary = new Object[]{sbox, te0, te1, te2, te3, key_schedule, input,
            null
        };
        
        locatePrimaryFrame();
        return;
    }

    // Stores the stack depth of the frame whose class and method name hash matches; left unset if none does.
    private static final void locatePrimaryFrame() {
        try {
            int startAt = 1;
            
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = startAt; i < stack.length; i++) {
                // The frame is matched by comparing a hash of the class name joined with the
                // method name against a fixed value, and the first match from the top of the stack
                // wins.
                if ((stack[i].getClassName()+stack[i].getMethodName()).hashCode() == -629155431) {
                    cipherTablesPrimary[7] = i;
                    return;
                }
            }
        }
        catch (Exception e) {
            // If reading the stack throws, depth 3 is stored as a fixed fallback.
            cipherTablesPrimary[7] = 3;
        }
    }

    private static final int rotateRight(int value, int steps) {
        // A negative shift count is masked to its low five bits, so value << -8 shifts by 24 and
        // the result rotates right by the given steps.
        return (value >>> steps) | (value << -steps);    
    }
    private static final int rotateWordRight(int w, int b) {
        return rotateRight(w, b);
      }

    private static final int substituteWord(byte[] sbox, int w) {
        // Applies the S-box to each of the four bytes; the top byte needs no mask because sign
        // bits from the byte are shifted out by << 24.
        return ((sbox[(w) & 0xFF] & 0xFF)
                | ((sbox[(w >> 8) & 0xFF] & 0xFF) << 8)
                | ((sbox[(w >> 16) & 0xFF] & 0xFF) << 16)
                | (sbox[(w >> 24) & 0xFF] << 24));
    }
    
    /**
     * Runs the primary keystream over the characters of the input and returns a new String of the
     * same length. XOR is its own inverse, so two passes with the same starting state return the
     * input.
     */
    static final String decryptString(String input0) {
        if (cipherTablesPrimary == null)
            initCipherTablesPrimary();
                
        StackTraceElement[] stack = Thread.currentThread().getStackTrace(); 
        // The depth recorded during the first table build is applied unchanged to each later
        // call's own stack, so the frame it picks, and with it the starting state, depend on the
        // call being nested to the same depth.
        int keyslotIndex = (stack[(int) cipherTablesPrimary[7]].getClassName()+stack[(int) cipherTablesPrimary[7]].getMethodName()).hashCode(); 
        
        int[] initialVector = (int[]) cipherTablesPrimary[6];
        // The 128-bit state starts as the frame hash XORed into each of the four starting words.
        int a = keyslotIndex ^ initialVector[0];
        int b = keyslotIndex ^ initialVector[1];
        int c = keyslotIndex ^ initialVector[2];
        int d = keyslotIndex ^ initialVector[3];
        
        int[] key_schedule = (int[]) cipherTablesPrimary[5];
        
        int tmp2 = 0;
        int tmp4;
        int tmp3 = 0;

        int te0 [] = (int []) cipherTablesPrimary[1];
        int te1 [] = (int []) cipherTablesPrimary[2];
        int te2 [] = (int []) cipherTablesPrimary[3];
        int te3 [] = (int []) cipherTablesPrimary[4];
                    
        byte[] sbox = (byte []) cipherTablesPrimary[0];
            
        char[] chars = input0.toCharArray();
        boolean done = false;
        while (!done) {
            try {
                int length = chars.length;
                int index = 0;
                while (index < length) {
                    // Every 8 characters the state is run through a fresh block transform to give new keystream words.
                    if (index % 8 == 0) {
                        // XOR with the first round key whitens the state before the rounds;
                        // because the state is not reset, each new block transforms the previous
                        // block's output, chaining like output feedback.
                        a = a ^ key_schedule[0];
                        b = b ^ key_schedule[1];
                        c = c ^ key_schedule[2];
                        d = d ^ key_schedule[3];
                        // Each pass runs two table rounds and advances tmp2 by 8 in total, so
                        // passes at 4, 12, 20 and 28 give eight rounds using words 4 to 35, and
                        // the loop leaves tmp2 at 36.
                        for (tmp2 = 4; tmp2 < 36; tmp2 += 4) {
                            tmp3 = (te0[a & 0xFF] ^ te1[(b >> 8) & 0xFF] ^ te2[(c >> 16) & 0xFF] ^ te3[(d >>> 24)]) ^ key_schedule[tmp2];
                            tmp4 = (te0[b & 0xFF] ^ te1[(c >> 8) & 0xFF] ^ te2[(d >> 16) & 0xFF] ^ te3[(a >>> 24)]) ^ key_schedule[tmp2 + 1];
                            int tmp6 = (te0[c & 0xFF] ^ te1[(d >> 8) & 0xFF] ^ te2[(a >> 16) & 0xFF] ^ te3[(b >>> 24)]) ^ key_schedule[tmp2 + 2];
                            int tmp7 = (te0[d & 0xFF] ^ te1[(a >> 8) & 0xFF] ^ te2[(b >> 16) & 0xFF] ^ te3[(c >>> 24)]) ^ key_schedule[tmp2 + 3];
                            tmp2 += 4;
                            a = (te0[tmp3 & 0xFF] ^ te1[(tmp4 >> 8) & 0xFF] ^ te2[(tmp6 >> 16) & 0xFF] ^ te3[(tmp7 >>> 24)]) ^ key_schedule[tmp2];
                            b = (te0[tmp4 & 0xFF] ^ te1[(tmp6 >> 8) & 0xFF] ^ te2[(tmp7 >> 16) & 0xFF] ^ te3[(tmp3 >>> 24)]) ^ key_schedule[tmp2 + 1];
                            c = (te0[tmp6 & 0xFF] ^ te1[(tmp7 >> 8) & 0xFF] ^ te2[(tmp3 >> 16) & 0xFF] ^ te3[(tmp4 >>> 24)]) ^ key_schedule[tmp2 + 2];
                            d = (te0[tmp7 & 0xFF] ^ te1[(tmp3 >> 8) & 0xFF] ^ te2[(tmp4 >> 16) & 0xFF] ^ te3[(tmp6 >>> 24)]) ^ key_schedule[tmp2 + 3];
                        }
                        
                        // A ninth full round uses key words 36 to 39 after the loop.
                        tmp3 = (te0[a & 0xFF] ^ te1[(b >> 8) & 0xFF] ^ te2[(c >> 16) & 0xFF] ^ te3[(d >>> 24)]) ^ key_schedule[tmp2];
                        tmp4 = (te0[b & 0xFF] ^ te1[(c >> 8) & 0xFF] ^ te2[(d >> 16) & 0xFF] ^ te3[(a >>> 24)]) ^ key_schedule[tmp2 + 1];
                        int tmp6 = (te0[c & 0xFF] ^ te1[(d >> 8) & 0xFF] ^ te2[(a >> 16) & 0xFF] ^ te3[(b >>> 24)]) ^ key_schedule[tmp2 + 2];
                        int tmp7 = (te0[d & 0xFF] ^ te1[(a >> 8) & 0xFF] ^ te2[(b >> 16) & 0xFF] ^ te3[(c >>> 24)]) ^ key_schedule[tmp2 + 3];
                        tmp2 = tmp2 + 4;
                        // The tenth round uses the plain S-box with no column mixing, because it
                        // is the last round, and key words 40 to 43.
                        a = (((sbox[tmp3 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp4 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp6 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp7 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 0];
                        
                        b = (((sbox[tmp4 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp6 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp7 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp3 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 1];
                        
                        c = (((sbox[tmp6 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp7 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp3 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp4 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 2];
                        
                        d = (((sbox[tmp7 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp3 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp4 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp6 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 3];
                    }
    
                    // Each keystream word covers two characters: high half first, then low half.
                    switch (index % 8) {
                        case 0:
                            // Casting to char keeps the low 16 bits, so with a = 0x12345678 the
                            // character at offset 0 is XORed with 0x1234 and the one at offset 1
                            // with 0x5678.
                            chars[index] ^= (char) (a >> 16);
                            break;
                        case 1:
                            chars[index] ^= (char) a;
                            break;
                        case 2:
                            chars[index] ^= (char) (b >> 16);
                            break;
                        case 3:
                            chars[index] ^= (char) b;
                            break;
                        case 4:
                            chars[index] ^= (char) (c >> 16);
                            break;
                        case 5:
                            chars[index] ^= (char) c;
                            break;
                        case 6:
                            chars[index] ^= (char) (d >> 16);
                            break;
                        case 7:
                            chars[index] ^= (char) d;
                            break;
                        default:
                            break;
                    }
                    index++;
                }
                // Reaching here ends the outer loop, so it runs once on success.
                done = true;
            } catch (Exception e) {
                // On any exception the loop also stops, and the characters already XORed are
                // returned together with the rest left unchanged.
                done = false;
                break;
            }
        }
        
        return new String(chars);
    }


    /**
     * Mirrors initCipherTablesPrimary but fills cipherTablesSecondary and locates the frame
     * through a different hash.
     */
    private static final void initCipherTablesSecondary() {
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        
        int[] alog = new int[256];
        int tmp = 1;
        
        for (int i = 0; i < 256; i++) {
            alog[i] = tmp;
            tmp = tmp ^ (tmp << 1) ^ ((tmp >>> 7) * 0x11B);
        }

        byte[] sbox = new byte[256];
        sbox[0] = 0x63;
        for (int i = 0; i < 255; i++) {
            int srcVal = alog[255-i];
            tmp = srcVal | (srcVal << 8);
            tmp = tmp ^ (tmp >> 4) ^ (tmp >> 5) ^ (tmp >> 6) ^ (tmp >> 7);
            sbox[alog[i]] = (byte) (tmp ^ 0x63);
        }
        
        int t;
        
        for (int i = 0; i < 256; i++) {
            tmp = sbox[i] & 0xFF;
            
            t = (tmp << 1) ^ ((tmp >>> 7) * 0x11B);
            t = (tmp << 8) ^ (tmp << 16) ^ ((tmp ^ t) << 24) ^ t;
            
            te0[i] = t;
            te1[i] = (t << 8) | (t >>> -8);
            te2[i] = (t << 16) | (t >>> -16);
            te3[i] = (t << 24) | (t >>> -24);
        }
        
        int[] rcon = new int[30];
        tmp = 1;
        
        for (int i = 0; i < 30; i++) {
            rcon[i] = tmp;
            tmp = (tmp << 1) ^ ((tmp >>> 7) * 0x11B);
        }
        
        // placeholder key
        byte[] key = new byte[16];
        
        int[] key_schedule = new int[44];
        for (int i = 0, index = 0; i < 16; i += 4, index++) {
            key_schedule[(((index) >> 2) * 4)+((index) & 3)] = (key[i] & 0xff) |
                ((key[i+1] & 0xff) << 8) |
                ((key[i+2] & 0xff) << 16) |
                (key[i+3] << 24);
        }
        
        int index = 4;
        while (index < 44) {
            int v = key_schedule[((index - 1) >> 2) * 4 + ((index - 1) & 3)];
            if (index % 4 == 0) {
                // Uses rotateRight directly; the shift count 8 matches the one the primary
                // expansion passes through rotateWordRight.
                v = substituteWordAlt(sbox, rotateRight(v, 8)); 
                v ^= rcon[(index / 4)-1];
            }
            
            key_schedule[((index) >> 2) * 4 + ((index) & 3)] = v ^ key_schedule[((index - 4) >> 2) * 4 + ((index - 4) & 3)];
            index++;
        }

        int[] input = {};

        cipherTablesSecondary = new Object[]{sbox, te0, te1, te2, te3, key_schedule, input,
            null
        };
        
        // Has to run after cipherTablesSecondary is assigned, because it writes slot 7 of that
        // array.
        locateSecondaryFrame();
        return;
    }

    // Stores the stack depth of the frame whose class and method name hash matches; left unset if none does.
    private static final void locateSecondaryFrame() {
        try {
            int startAt = 1;
            
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = startAt; i < stack.length; i++) {
                // Only the first frame from the top of the stack whose joined class and method
                // name gives this hash is recorded.
                if ((stack[i].getClassName()+stack[i].getMethodName()).hashCode() == -342863761) {
                    cipherTablesSecondary[7] = i;
                    return;
                }
            }
        }
        catch (Exception e) {
            // When reading the stack fails, depth 3 becomes the fallback here too.
            cipherTablesSecondary[7] = 3;
        }
    }

    /**
     * Byte-wise S-box substitution identical to substituteWord, used only by the secondary key
     * expansion.
     */
    private static final int substituteWordAlt(byte[] sbox, int w) {
        return ((sbox[(w) & 0xFF] & 0xFF)
                | ((sbox[(w >> 8) & 0xFF] & 0xFF) << 8)
                | ((sbox[(w >> 16) & 0xFF] & 0xFF) << 16)
                | (sbox[(w >> 24) & 0xFF] << 24));

    }
    
    /**
     * Applies the same keystream scheme with the secondary tables; the Text constants feed its
     * result into decryptString.
     */
    static final String decryptStringSecondary(String input0) {
        if (cipherTablesSecondary == null)
            initCipherTablesSecondary();
                
        StackTraceElement[] stack = Thread.currentThread().getStackTrace(); 
        // The stored depth indexes the current call's stack, so the seed depends on nesting depth
        // just as in the primary path.
        int keyslotIndex = (stack[(int) cipherTablesSecondary[7]].getClassName()+stack[(int) cipherTablesSecondary[7]].getMethodName()).hashCode(); 
        
        int[] initialVector = (int[]) cipherTablesSecondary[6];
        int a = keyslotIndex ^ initialVector[0];
        int b = keyslotIndex ^ initialVector[1];
        int c = keyslotIndex ^ initialVector[2];
        int d = keyslotIndex ^ initialVector[3];
        
        int[] key_schedule = (int[]) cipherTablesSecondary[5];
        
        int tmp2 = 0;
        int tmp4;
        int tmp3 = 0;

        int te0 [] = (int []) cipherTablesSecondary[1];
        int te1 [] = (int []) cipherTablesSecondary[2];
        int te2 [] = (int []) cipherTablesSecondary[3];
        int te3 [] = (int []) cipherTablesSecondary[4];
                    
        byte[] sbox = (byte []) cipherTablesSecondary[0];
            
        char[] chars = input0.toCharArray();
        boolean done = false;
        while (!done) {
            try {
                int length = chars.length;
                int index = 0;
                while (index < length) {
                    // Every 8 characters the state is run through a fresh block transform to give new keystream words.
                    if (index % 8 == 0) {
                        a = a ^ key_schedule[0];
                        b = b ^ key_schedule[1];
                        c = c ^ key_schedule[2];
                        d = d ^ key_schedule[3];
                        // Four passes of two rounds each cover key words 4 to 35 and leave tmp2 at
                        // 36 for the two closing rounds.
                        for (tmp2 = 4; tmp2 < 36; tmp2 += 4) {
                            tmp3 = (te0[a & 0xFF] ^ te1[(b >> 8) & 0xFF] ^ te2[(c >> 16) & 0xFF] ^ te3[(d >>> 24)]) ^ key_schedule[tmp2];
                            tmp4 = (te0[b & 0xFF] ^ te1[(c >> 8) & 0xFF] ^ te2[(d >> 16) & 0xFF] ^ te3[(a >>> 24)]) ^ key_schedule[tmp2 + 1];
                            int tmp6 = (te0[c & 0xFF] ^ te1[(d >> 8) & 0xFF] ^ te2[(a >> 16) & 0xFF] ^ te3[(b >>> 24)]) ^ key_schedule[tmp2 + 2];
                            int tmp7 = (te0[d & 0xFF] ^ te1[(a >> 8) & 0xFF] ^ te2[(b >> 16) & 0xFF] ^ te3[(c >>> 24)]) ^ key_schedule[tmp2 + 3];
                            tmp2 += 4;
                            a = (te0[tmp3 & 0xFF] ^ te1[(tmp4 >> 8) & 0xFF] ^ te2[(tmp6 >> 16) & 0xFF] ^ te3[(tmp7 >>> 24)]) ^ key_schedule[tmp2];
                            b = (te0[tmp4 & 0xFF] ^ te1[(tmp6 >> 8) & 0xFF] ^ te2[(tmp7 >> 16) & 0xFF] ^ te3[(tmp3 >>> 24)]) ^ key_schedule[tmp2 + 1];
                            c = (te0[tmp6 & 0xFF] ^ te1[(tmp7 >> 8) & 0xFF] ^ te2[(tmp3 >> 16) & 0xFF] ^ te3[(tmp4 >>> 24)]) ^ key_schedule[tmp2 + 2];
                            d = (te0[tmp7 & 0xFF] ^ te1[(tmp3 >> 8) & 0xFF] ^ te2[(tmp4 >> 16) & 0xFF] ^ te3[(tmp6 >>> 24)]) ^ key_schedule[tmp2 + 3];
                        }
                        
                        tmp3 = (te0[a & 0xFF] ^ te1[(b >> 8) & 0xFF] ^ te2[(c >> 16) & 0xFF] ^ te3[(d >>> 24)]) ^ key_schedule[tmp2];
                        tmp4 = (te0[b & 0xFF] ^ te1[(c >> 8) & 0xFF] ^ te2[(d >> 16) & 0xFF] ^ te3[(a >>> 24)]) ^ key_schedule[tmp2 + 1];
                        int tmp6 = (te0[c & 0xFF] ^ te1[(d >> 8) & 0xFF] ^ te2[(a >> 16) & 0xFF] ^ te3[(b >>> 24)]) ^ key_schedule[tmp2 + 2];
                        int tmp7 = (te0[d & 0xFF] ^ te1[(a >> 8) & 0xFF] ^ te2[(b >> 16) & 0xFF] ^ te3[(c >>> 24)]) ^ key_schedule[tmp2 + 3];
                        tmp2 = tmp2 + 4;
                        // The last round substitutes through the S-box only and XORs key words 40
                        // to 43.
                        a = (((sbox[tmp3 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp4 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp6 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp7 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 0];
                        
                        b = (((sbox[tmp4 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp6 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp7 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp3 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 1];
                        
                        c = (((sbox[tmp6 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp7 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp3 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp4 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 2];
                        
                        d = (((sbox[tmp7 & 0xFF] & 0xFF)
                                | ( (sbox[(tmp3 >> 8) & 0xFF] & 0xFF) << 8 )
                                | ( (sbox[(tmp4 >> 16) & 0xFF] & 0xFF) << 16) | sbox[(tmp6 >>> 24)] << 24))
                                ^ key_schedule[tmp2 + 3];
                    }
    
                    // Each keystream word covers two characters: high half first, then low half.
                    switch (index % 8) {
                        case 0:
                            // Each state word supplies two characters, the high half at the even
                            // offset and the low half at the following odd offset.
                            chars[index] ^= (char) (a >> 16);
                            break;
                        case 1:
                            chars[index] ^= (char) a;
                            break;
                        case 2:
                            chars[index] ^= (char) (b >> 16);
                            break;
                        case 3:
                            chars[index] ^= (char) b;
                            break;
                        case 4:
                            chars[index] ^= (char) (c >> 16);
                            break;
                        case 5:
                            chars[index] ^= (char) c;
                            break;
                        case 6:
                            chars[index] ^= (char) (d >> 16);
                            break;
                        case 7:
                            chars[index] ^= (char) d;
                            break;
                        default:
                            break;
                    }
                    index++;
                }
                done = true;
            } catch (Exception e) {
                done = false;
                // The exception path returns the partially processed characters, as in the primary
                // transform.
                break;
            }
        }
        
        // The returned string always has the input's length, since characters are only XORed in
        // place.
        return new String(chars);
    }

}
