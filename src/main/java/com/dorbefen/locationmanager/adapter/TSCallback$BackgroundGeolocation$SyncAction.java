/*
 * Produces strings by XORing their characters with a keystream from a 128-bit AES-style block
 * cipher in T-table form. The cipher state is seeded from stored words XORed with the hash of one
 * stack frame's class and method name. The static `tables` array is built lazily on the first
 * `decode`. `initTables` fills the S-box, the four T-tables and the 44 round-key words, then calls
 * `findCallerDepth` to fix which stack frame is hashed. XOR is its own inverse, so running
 * `decode` again from the same calling method restores the input.
 */
package com.dorbefen.locationmanager.adapter;

public class TSCallback$BackgroundGeolocation$SyncAction {
    /**
     * Slot 0 holds the S-box, 1 to 4 the T-tables, 5 the round keys, 6 the seed words, and 7 the
     * boxed stack index of the frame that keys the stream; the array stays null until the first
     * decode.
     */
    private static Object[] tables;

    // Decodes the string with a keystream derived from the calling class and method.
    static final String decode(String string) {
        if (tables == null) {
            initTables();
        }
        StackTraceElement[] currentTrace=Thread.currentThread().getStackTrace();
        // The caller's class name and method name are joined and hashed, so the same input decoded
        // from a different method yields a different result.
        int whom=(currentTrace[((Integer) tables[7]).intValue()].getClassName()+currentTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        // The four seed words, each XORed with that hash, form the first 128-bit block that is
        // encrypted.
        int x0=((int[]) tables[6])[0] ^ whom;
        int x1=((int[]) tables[6])[1] ^ whom;
        int x2=((int[]) tables[6])[2] ^ whom;
        int x3=((int[]) tables[6])[3] ^ whom;
        int[] rk=(int[]) tables[5];
        int[] T0=(int[]) tables[1];
        int[] T1=(int[]) tables[2];
        int[] T2=(int[]) tables[3];
        int[] T3=(int[]) tables[4];
        byte[] SBox=(byte[]) tables[0];
        char[] chars=string.toCharArray();
        for(int i=0, l=chars.length; i<l; i++) {
            // generate
            if(i % 8 == 0) {
                // A new 128-bit block is made every 8 characters (8 × 16 bits); it encrypts the
                // previous block, so the keystream chains, and this line is the initial key
                // addition with rk[0..3].
                int k = 0, t0 = x0 ^ rk[k++], t1 = x1 ^ rk[k++], t2 = x2 ^ rk[k++], t3 = rk[k++] ^ x3;
                // Nine full rounds run, r = 4, 8, …, 36, consuming rk[4..39]; each output word
                // takes one byte from each of the four input words through the T-tables.
                for(int r = 4; r<40; r+=4) {
                    int u0=T0[t0 & 255] ^ T1[(t1>>8) & 255] ^ T2[(t2>>16) & 255] ^ T3[t3 >>>24] ^ rk[k++];
                    int u1=T0[t1 & 255] ^ T1[(t2>>8) & 255] ^ T2[(t3>>16) & 255] ^ T3[t0 >>>24] ^ rk[k++];
                    int u2=T0[t2 & 255] ^ T1[(t3>>8) & 255] ^ T2[(t0>>16) & 255] ^ T3[t1 >>>24] ^ rk[k++];
                    int u3=T0[t3 & 255] ^ T1[(t0>>8) & 255] ^ T2[(t1>>16) & 255] ^ T3[t2 >>>24] ^ rk[k++];
                    t0=u0;
                    t1=u1;
                    t2=u2;
                    t3=u3;
                }
                // The final round skips the T-tables and uses bare S-box bytes plus rk[40..43];
                // the top byte needs no & 255 mask because << 24 discards its sign-extension bits.
                x0=(SBox[t0 & 255] & 255) ^ ((SBox[(t1>>8) & 255] & 255)<<8) ^ ((SBox[(t2>>16) & 255] & 255)<<16) ^ (SBox[t3 >>>24]<<24) ^ rk[k++];
                x1=(SBox[t1 & 255] & 255) ^ ((SBox[(t2>>8) & 255] & 255)<<8) ^ ((SBox[(t3>>16) & 255] & 255)<<16) ^ (SBox[t0 >>>24]<<24) ^ rk[k++];
                x2=(SBox[t2 & 255] & 255) ^ ((SBox[(t3>>8) & 255] & 255)<<8) ^ ((SBox[(t0>>16) & 255] & 255)<<16) ^ (SBox[t1 >>>24]<<24) ^ rk[k++];
                x3=(SBox[t3 & 255] & 255) ^ ((SBox[(t0>>8) & 255] & 255)<<8) ^ ((SBox[(t1>>16) & 255] & 255)<<16) ^ (SBox[t2 >>>24]<<24) ^ rk[k];
            }
            // encrypt
            switch(i % 8) {
                case 0:
                    // Each block word feeds two characters, high half then low half; for example i
                    // = 10 gives case 2 and XORs with x1 >> 16, and the char cast keeps only the
                    // low 16 bits.
                    chars[i]=(char) (chars[i] ^ (x0 >> 16));
                    break;
                case 1:
                    chars[i]=(char) (chars[i] ^ x0);
                    break;
                case 2:
                    chars[i]=(char) (chars[i] ^ (x1 >> 16));
                    break;
                case 3:
                    chars[i]=(char) (chars[i] ^ x1);
                    break;
                case 4:
                    chars[i]=(char) (chars[i] ^ (x2 >> 16));
                    break;
                case 5:
                    chars[i]=(char) (chars[i] ^ x2);
                    break;
                case 6:
                    chars[i]=(char) (chars[i] ^ (x3 >> 16));
                    break;
                case 7:
                    chars[i]=(char) (chars[i] ^ x3);
                    break;
                default:
                    break;
            }
        }
        // toCharArray returns a fresh array, so the argument string is left unchanged.
        return new String(chars);
    }

    // Stores the stack depth of the frame whose class and method hash to the expected value.
    private static final void findCallerDepth() {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            int l = elements.length;
            // Index 0 is the frame of getStackTrace itself, so the search starts at 1 and stops at
            // the first frame whose joined name matches.
            for (int i = 1; i < l; i++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(elements[i].getClassName())
                            .append(elements[i].getMethodName());
                } catch (Exception e) {
                    // This fallback depth is kept only when no later frame matches, because the
                    // loop keeps scanning.
                    tables[7] = Integer.valueOf(4);
                }
                if (builder.toString().hashCode() == 800493797) {
                    tables[7] = Integer.valueOf(i);
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure during the scan itself sets depth 3 instead.
            tables[7] = Integer.valueOf(3);
        }
    }

    // Builds the AES lookup tables and expands the key.
    private static final void initTables() {
        int l;
        int x1;
        int m;
        int x2;
        int x3;
        int[] RS = new int[30];
        byte[] SBox = new byte[256];
        int[] powTbl = new int[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int x0 = 1;
        // powTbl[l] is 3^l in GF(2^8): x ^ (x << 1) multiplies by 3 and 283 (0x11B) reduces bit 8,
        // giving 1, 3, 5, 15, 17, ….
        for (l = 0; l < 256; l += 1) {
            powTbl[l] = x0;
            x0 = (x0 ^ (x0 << 1)) ^ ((x0 >>> 7) * 283);
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly.
        SBox[0] = (byte) 99;
        int i = 0, k;
        while (i < 255) {
            // Because 3 has order 255, powTbl[255 - i] is the inverse of powTbl[i].
            x1 = powTbl[255 - i];
            // The byte is doubled into 16 bits so that right shifts by 4 to 7 act as byte
            // rotations in the affine step; the byte cast then drops the upper bits.
            m = (x1 | (x1 << 8)) & -1;
            k = m;
            k ^= (m >> 4) ^ ((m >> 5) ^ ((m >> 6) ^ (m >> 7)));
            SBox[powTbl[i]] = (byte) (k ^ 99);
            i++;
        }
        i = 0;
        while (i < 256) {
            m = SBox[i] & 255;
            x2 = (m << 1) ^ ((m >>> 7) * 283);
            // Packs the column (2m, m, m, 3m) from low byte to high; x2 stays within 8 bits
            // because the reduction cancels bit 8.
            x3 = (m << 8) ^ (((x2 ^ m) << 24) ^ (m << 16)) ^ x2;
            T0[i] = x3;
            // T1 to T3 are T0 rotated by 8, 16 and 24 bits; Java masks shift counts to 5 bits, so
            // >>> -8 equals >>> 24.
            T1[i] = (x3 << 8) | (x3 >>> -8);
            T2[i] = (x3 << 16) | (x3 >>> -16);
            T3[i] = (x3 >>> -24) | (x3 << 24);
            i++;
        }
        i = 0;
        k = 1;
        // Round constants are successive doublings (1, 2, 4, …, 0x80, 0x1B, …); the key expansion
        // reads only the first ten.
        while (i < 30) {
            RS[i] = k;
            k = ((k >>> 7) * 283) ^ (k << 1);
            i++;
        }
        // placeholder key
        byte[] K = new byte[16];
        int[] roundKeys = new int[44];
        int t = 0;
        int r = 0;
        while (r < 16) {
            // For t in 0 to 3 the index reduces to t, and each word packs four key bytes
            // little-endian.
            roundKeys[((t >> 2) * 4 + t) & 3] = (((K[r] & 255) | ((K[r + 1] & 255) << 8)) | ((K[r + 2] & 255) << 16)) | (K[r + 3] << 24);
            r += 4;
            t++;
        }
        // Each word is the word four places back XORed with the previous word; every fourth one is
        // first rotated, substituted and mixed with a round constant.
        for (x0 = 4; x0 < 44; x0++) {
            x1 = roundKeys[(((x0 - 1) >> 2) * 4) + ((x0 - 1) & 3)];
            if (x0 % 4 != 0) {
                m = x1;
            } else {
                m = subWord(SBox, rotateRight(x1, 8)) ^ RS[(x0 / 4) - 1];
            }
            roundKeys[((x0 >> 2) * 4) + (x0 & 3)] = m ^ roundKeys[(((x0 - 4) >> 2) * 4) + ((x0 - 4) & 3)];
        }
        Object[] objArr = new Object[8];
        objArr[5] = roundKeys;
        objArr[0] = SBox;
        objArr[1] = T0;
        objArr[2] = T1;
        objArr[3] = T2;
        objArr[4] = T3;
        objArr[6] = new int[] {};
        // The table must be published before findCallerDepth runs, because that method writes slot
        // 7.
        tables = objArr;
        findCallerDepth();
    }

    private static final int subWord(byte[] tmp, int a) {
        // Applies the S-box to each of the four bytes independently.
        return ((tmp[a & 255] & 255) | ((tmp[(a >> 8) & 255] & 255) << 8)) | ((tmp[(a >> 16) & 255] & 255) << 16) | (tmp[(a >> 24) & 255] << 24);
    }

    private static final int rotateRight(int i, int amount) {
        // Java masks the shift count, so i << -amount equals i << (32 - amount); with amount 8
        // that is a left shift of 24.
        return (i >>> amount) | (i << (-amount));
    }
}
