/*
 * Fills "<%= key %>" placeholders in the held template text from a caller-supplied map, and
 * provides two static transforms, decodeC and decodeG, that XOR characters with an AES-derived key
 * stream. On its first call, each transform builds its own static eight-slot table array:
 * substitution box, four round lookup tables, 44 round-key words, seed words and a stack depth.
 * Later calls reuse that array and seed the stream from the hash of the class and method name
 * found at that stack depth. decode reads the template one character at a time and hands each
 * placeholder body to readUntilMarker. Error messages and key cleanup use the nested
 * decodeC(decodeG(...)) calls.
 */
package com.dorbefen.locationmanager.support;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

public class StringDecoder {
  /**
   * Filled by initC: slot 0 is the substitution box, slots 1 to 4 the round lookup tables, 5 the
   * 44 round-key words, 6 the four seed words, and 7 the Integer stack depth set by
   * findCallerIndexC. It stays null until the first decodeC call.
   */
  private static Object[] tablesC;
  /**
   * Same eight-slot layout as tablesC, built by initG and read only by decodeG.
   */
  private static Object[] tablesG;
  /**
   * Template text given to the constructor; decode reads it fresh on each call and never changes
   * it.
   */
  private String input;

  public StringDecoder(String str) {
    this.input = str;
  }

  /**
   * Java keeps only the low five bits of a shift count, so -n acts as 32 - n and the pair forms a
   * right rotation. Example: v = 0x11223344, n = 8 gives 0x44112233.
   */
  private static final int rotateRightC(int v, int n) {
    return v >>> n | v << -n;
  }

  /**
   * Same right rotation as rotateRightC, used by the key expansion in initG.
   */
  private static final int rotateRightG(int v, int n) {
    return v >>> n | v << -n;
  }

  // Stores in slot 7 the stack depth of the frame whose class and method name hash to the expected value.
  private static final void findCallerIndexC() {
    // Set to 2 if reading the stack trace throws; the next pass of the loop then stores fallback
    // depth 3.
    int failed = 0;
    while (true) {
      if (failed != 0) {
        tablesC[7] = 3;
        return;
      }
      try {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int length = stackTrace.length;
        // Scans from index 1 upward, and the first frame whose class name followed by method name
        // hashes to 464672305 ends the search. If no frame matches, the method returns with slot 7
        // left unset.
        for (int depth = 1; depth < length; depth++) {
          StringBuilder builder = new StringBuilder();
          int appendFailed = 0;
          appended: {
            StringBuilder frameName;
            try {
              while (true) {
                // If appending failed, depth 4 is stored and the labelled block is left, so the
                // check after the block tests whatever the builder already holds.
                if (appendFailed != 0) {
                  tablesC[7] = 4;
                  break appended;
                }
                try {
                  frameName = builder.append(stackTrace[depth].getClassName())
                      .append(stackTrace[depth].getMethodName());
                  break;
                } catch (Exception e) {
                  appendFailed = 2;
                }
              }
            } catch (Throwable e) {
              // A Throwable escaping the append loop is rethrown, unless the text built so far
              // already has the expected hash.
              if (builder.toString().hashCode() != 464672305) {
                throw e;
              }
              tablesC[7] = depth;
              return;
            }
            if (frameName.toString().hashCode() == 464672305) {
              tablesC[7] = depth;
              return;
            }
            // A frame that does not match moves the search on to the next depth.
            continue;
          }
          if (builder.toString().hashCode() == 464672305) {
            tablesC[7] = depth;
            return;
          }
        }
      } catch (Exception e) {
        failed = 2;
        continue;
      }
      return;
    }
  }

  // Stores in slot 7 the stack depth of the frame whose class and method name hash to the expected value.
  private static final void findCallerIndexG() {
    // Same search as findCallerIndexC, but it matches hash 464672309 and writes into tablesG.
    int failed = 0;
    while (true) {
      if (failed != 0) {
        tablesG[7] = 3;
        return;
      }
      try {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int length = stackTrace.length;
        for (int depth = 1; depth < length; depth++) {
          StringBuilder builder = new StringBuilder();
          int appendFailed = 0;
          appended: {
            StringBuilder frameName;
            try {
              while (true) {
                if (appendFailed != 0) {
                  tablesG[7] = 4;
                  break appended;
                }
                try {
                  frameName = builder.append(stackTrace[depth].getClassName())
                      .append(stackTrace[depth].getMethodName());
                  break;
                } catch (Exception e) {
                  appendFailed = 2;
                }
              }
            } catch (Throwable e) {
              if (builder.toString().hashCode() != 464672309) {
                throw e;
              }
              tablesG[7] = depth;
              return;
            }
            if (frameName.toString().hashCode() == 464672309) {
              tablesG[7] = depth;
              return;
            }
            continue;
          }
          if (builder.toString().hashCode() == 464672309) {
            tablesG[7] = depth;
            return;
          }
        }
      } catch (Exception e) {
        failed = 2;
        continue;
      }
      return;
    }
  }

  // Reads a template key up to the closing "%>".
  private static String readUntilMarker(Reader reader) throws IOException {
    // Collects every character up to the first "%>". A '%' followed by anything else keeps both
    // characters, so "a%b%>" yields "a%b" before the removal step.
    StringBuilder templateKeyBuilder = new StringBuilder();
    int charInt;
    while ((charInt = reader.read()) != -1) {
      char c = (char) charInt;
      if (c == '%') {
        charInt = reader.read();
        // The input ended right after a '%', so no closing marker can follow.
        if (charInt == -1) {
          throw new IllegalStateException(decodeC(decodeG("")));
        }
        c = (char) charInt;
        if (c == '>') {
          // Removes every occurrence of the text returned by the nested decode calls from the key
          // before returning it.
          return templateKeyBuilder.toString().replace(decodeC(decodeG("")), "");
        }
        templateKeyBuilder.append('%');
        templateKeyBuilder.append(c);
        continue;
      }
      templateKeyBuilder.append(c);
    }
    // The reader ran out before any "%>" was seen.
    throw new IllegalStateException(decodeC(decodeG("")));
  }

  /**
   * The argument is ignored; the result is always the same nested decode call used for the
   * messages above.
   */
  private static String constantText(String s) {
    return decodeC(decodeG(""));
  }

  /**
   * Key-expansion SubWord: the low three bytes go through the box and are masked to 0..255. The
   * top byte is not masked because its sign-extended bits shift out past bit 31. With the box from
   * initC, word 0 maps to 0x63636363 because sbox[0] is 99. The later branches run only if the
   * first lookup throws.
   */
  private static final int substituteG(byte[] sbox, int word) {
    int fallbackTried = 0;
    int result = sbox[14] << 16;
    int attempted = 0;
    while (attempted == 0) {
      attempted = 3;
      int low = word & 0xff;
      try {
        int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
        result = sbox[word >> 24 & 0xff] << 24 | lower;
        return result;
      } catch (Exception e) {
      }
    }
    while (fallbackTried == 0) {
      fallbackTried = 2;
      int index = word & 0x7f;
      try {
        return sbox[index] >> 8;
      } catch (Exception e) {
      }
    }
    return result;
  }

  // Builds the AES lookup tables and expands the key into round keys.
  private static final void initC() {
    // powers[i] holds 3 to the power i in GF(2^8) under the polynomial 283 (0x11B). The update
    // multiplies by 2, folds in 283 when bit 7 was set, then XORs in the old value. This gives 1,
    // 3, 5, 15, and 0x80 becomes 0x9B.
    int[] powers = new int[256];
    byte[] sbox = new byte[256];
    int[] table0 = new int[256];
    int[] table1 = new int[256];
    int[] table2 = new int[256];
    int[] table3 = new int[256];
    int[] rcon = new int[30];
    int power = 1;
    for (int index = 0; index < 256; index++) {
      powers[index] = power;
      power ^= power << 1 ^ (power >>> 7) * 283;
    }
    // Zero is no power of 3, so the loop below never reaches it and its entry is set here.
    sbox[0] = 99;
    int tablesBuilt = 0;
    while (true) {
      if (tablesBuilt == 0) {
        tablesBuilt = 2;
        try {
          // The inverse of powers[index] is powers[255 - index]. Copying the byte into bits 8 to
          // 15 turns the right shifts by 4 to 7 into left rotations of the low byte, and the cast
          // keeps the low 8 bits. Example: index 0 gives inverse 1, doubled 0x0101, XOR result
          // 0x011F, then XOR 0x63 gives 0x7C, which is sbox[1].
          for (int index = 0; index < 255; index++) {
            int inverse = powers[255 - index];
            int doubled = inverse | inverse << 8;
            sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
          }
          for (int index = 0; index < 256; index++) {
            int value = sbox[index] & 0xff;
            // Doubling in GF(2^8): XOR with 283 clears the bit shifted into position 8, so the
            // result stays within 0..255; for 0x80 it gives 0x1B.
            int doubledValue = value << 1 ^ (value >>> 7) * 283;
            // Packs one column, little-endian: the low byte is 2v, the next two bytes are v, and
            // the top byte is 3v. For sbox[0] = 0x63 the word is 0xA56363C6.
            int word = (value << 8 ^ ((value ^ doubledValue) << 24 ^ value << 16) ^ doubledValue) & ~0;
            table0[index] = word;
            // Tables 1 to 3 hold the same word rotated left by 8, 16 and 24 bits, so each round
            // needs one lookup per byte position.
            table1[index] = word << 8 | word >>> -8;
            table2[index] = word << 16 | word >>> -16;
            table3[index] = word >>> -24 | word << 24;
          }
          int rconValue = 1;
          // Round constants by repeated doubling: 1, 2, 4, up to 0x80, then 0x1B and 0x36.
          // Expansion reads only indices 0 to 9.
          for (int index = 0; index < 30; index++) {
            rcon[index] = rconValue;
            rconValue = (rconValue >>> 7) * 283 ^ rconValue << 1;
          }
        } catch (Exception e) {
          continue;
        }
      }
      // Sixteen key bytes written in two halves of eight; the second half is also written on the
      // retry and Throwable paths before anything reads it.
      byte[] key = new byte[16];
      int keyStep = 0;
      while (true) {
        if (keyStep == 0) {
          keyStep++;
          try {
            key[0] = 0;
            key[1] = 0;
            key[2] = 0;
            key[3] = 0;
            key[4] = 0;
            key[5] = 0;
            key[6] = 0;
            key[7] = 0;
          } catch (Exception e) {
            continue;
          } catch (Throwable e) {
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
            throw e;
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
        // Four words come from the key and 40 are derived, giving the eleven 4-word round keys
        // that ten rounds need.
        int[] roundKeys = new int[44];
        int expanded = 0;
        expansion:
        while (expanded == 0) {
          expanded += 3;
          int wordIndex = 0;
          int offset = 0;
          loading:
          while (true) {
            int step = 0;
            while (true) {
              if (step == 0) {
                step += 3;
                if (offset < 16) {
                  // Because + binds tighter than &, slot is ((wordIndex >> 2) * 4 + wordIndex) &
                  // 3. For wordIndex 0 to 3 this equals wordIndex, so the four key words land in
                  // slots 0 to 3.
                  int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                  try {
                    // Little-endian word from four key bytes. The top byte needs no mask because
                    // its sign bits shift out.
                    roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                        | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                    offset += 4;
                    wordIndex++;
                    break;
                  } catch (Exception e) {
                    continue;
                  }
                }
              }
              // Reached once offset hits 16. Each word is the previous word XOR the word four
              // back. At every fourth position the previous word is first rotated, passed through
              // substituteC and XORed with rcon[position / 4 - 1]; for position 4 that constant is
              // rcon[0] = 1. The index form (p >> 2) * 4 + (p & 3) always equals p.
              int position = 4;
              while (position < 44) {
                int previous = (position - 1 >> 2) * 4 + (position - 1 & 3);
                try {
                  int temp = roundKeys[previous];
                  if (position % 4 == 0) {
                    // In little-endian packing, rotating right by 8 moves byte 1 into the low
                    // byte, which matches the standard RotWord on a big-endian word.
                    temp = substituteC(sbox, rotateRightC(temp, 8)) ^ rcon[position / 4 - 1];
                  }
                  roundKeys[(position >> 2) * 4 + (position & 3)] = temp ^ roundKeys[(position - 4 >> 2) * 4 + (position - 4 & 3)];
                  position++;
                } catch (Exception e) {
                  continue expansion;
                }
              }
              break loading;
            }
          }
          break;
        }
        int[] seed = {0, 0, 0, 0};
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = table0;
        tables[2] = table1;
        tables[3] = table2;
        tables[4] = table3;
        tables[5] = roundKeys;
        tables[6] = seed;
        // The array is published before the depth search, because findCallerIndexC writes slot 7
        // into tablesC itself.
        tablesC = tables;
        findCallerIndexC();
        return;
      }
    }
  }

  // Builds the AES lookup tables and expands the key into round keys.
  private static final void initG() {
    // Same construction as initC, using substituteG and rotateRightG, and stored in tablesG.
    int[] powers = new int[256];
    byte[] sbox = new byte[256];
    int[] table0 = new int[256];
    int[] table1 = new int[256];
    int[] table2 = new int[256];
    int[] table3 = new int[256];
    int[] rcon = new int[30];
    int power = 1;
    for (int index = 0; index < 256; index++) {
      powers[index] = power;
      power ^= power << 1 ^ (power >>> 7) * 283;
    }
    sbox[0] = 99;
    int tablesBuilt = 0;
    while (true) {
      if (tablesBuilt == 0) {
        tablesBuilt = 2;
        try {
          for (int index = 0; index < 255; index++) {
            int inverse = powers[255 - index];
            int doubled = inverse | inverse << 8;
            sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
          }
          for (int index = 0; index < 256; index++) {
            int value = sbox[index] & 0xff;
            int doubledValue = value << 1 ^ (value >>> 7) * 283;
            int word = (value << 8 ^ ((value ^ doubledValue) << 24 ^ value << 16) ^ doubledValue) & ~0;
            table0[index] = word;
            table1[index] = word << 8 | word >>> -8;
            table2[index] = word << 16 | word >>> -16;
            table3[index] = word >>> -24 | word << 24;
          }
          int rconValue = 1;
          for (int index = 0; index < 30; index++) {
            rcon[index] = rconValue;
            rconValue = (rconValue >>> 7) * 283 ^ rconValue << 1;
          }
        } catch (Exception e) {
          continue;
        }
      }
      byte[] key = new byte[16];
      int keyStep = 0;
      while (true) {
        if (keyStep == 0) {
          keyStep++;
          try {
            key[0] = 0;
            key[1] = 0;
            key[2] = 0;
            key[3] = 0;
            key[4] = 0;
            key[5] = 0;
            key[6] = 0;
            key[7] = 0;
          } catch (Exception e) {
            continue;
          } catch (Throwable e) {
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
            throw e;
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
        int[] roundKeys = new int[44];
        int expanded = 0;
        expansion:
        while (expanded == 0) {
          expanded += 3;
          int wordIndex = 0;
          int offset = 0;
          loading:
          while (true) {
            int step = 0;
            while (true) {
              if (step == 0) {
                step += 3;
                if (offset < 16) {
                  int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                  try {
                    roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                        | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                    offset += 4;
                    wordIndex++;
                    break;
                  } catch (Exception e) {
                    continue;
                  }
                }
              }
              int position = 4;
              while (position < 44) {
                int previous = (position - 1 >> 2) * 4 + (position - 1 & 3);
                try {
                  int temp = roundKeys[previous];
                  if (position % 4 == 0) {
                    temp = substituteG(sbox, rotateRightG(temp, 8)) ^ rcon[position / 4 - 1];
                  }
                  roundKeys[(position >> 2) * 4 + (position & 3)] = temp ^ roundKeys[(position - 4 >> 2) * 4 + (position - 4 & 3)];
                  position++;
                } catch (Exception e) {
                  continue expansion;
                }
              }
              break loading;
            }
          }
          break;
        }
        int[] seed = {0, 0, 0, 0};
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = table0;
        tables[2] = table1;
        tables[3] = table2;
        tables[4] = table3;
        tables[5] = roundKeys;
        tables[6] = seed;
        // Published before findCallerIndexG runs so that it can write slot 7.
        tablesG = tables;
        findCallerIndexG();
        return;
      }
    }
  }

  // XORs the characters with an AES key stream seeded by the caller's class and method name.
  public static final String decodeG(String x) {
    // Builds the tables only when tablesG is still null; every later call reuses them.
    if (tablesG == null) {
      initG();
    }
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // The class plus method name of the frame at the stored depth sets the stream. The same input
    // decoded from a different frame depth or caller can therefore give different output.
    int callerHash = (stackTrace[((Integer) tablesG[7]).intValue()].getClassName()
        + stackTrace[((Integer) tablesG[7]).intValue()].getMethodName()).hashCode();
    int[] seed = (int[]) tablesG[6];
    // All four state words start as the caller hash XOR the matching seed word.
    int s0 = callerHash ^ seed[0];
    int s1 = callerHash ^ seed[1];
    int s2 = callerHash ^ seed[2];
    int s3 = callerHash ^ seed[3];
    int[] roundKeys = (int[]) tablesG[5];
    int[] table0 = (int[]) tablesG[1];
    int[] table1 = (int[]) tablesG[2];
    int[] table2 = (int[]) tablesG[3];
    int[] table3 = (int[]) tablesG[4];
    byte[] sbox = (byte[]) tablesG[0];
    // Works on a copy of the characters; a null x throws NullPointerException here.
    char[] chars = x.toCharArray();
    outer:
    for (int pass = 0; pass == 0; pass = 1) {
      int length;
      int position;
      try {
        length = chars.length;
        position = 0;
      } catch (Exception e) {
        continue;
      }
      while (true) {
        int step;
        try {
          if (position >= length) {
            break outer;
          }
          // Eight 16-bit characters use up one 128-bit block. At positions 0, 8, 16 and so on the
          // current state is encrypted again and replaces s0 to s3, so each block's stream is the
          // encryption of the previous one.
          if (position % 8 == 0) {
            // Initial round-key addition with words 0 to 3.
            int a0 = s0 ^ roundKeys[0];
            int a1 = s1 ^ roundKeys[1];
            int a2 = s2 ^ roundKeys[2];
            int a3 = roundKeys[3] ^ s3;
            int rnd;
            // Each pass does two rounds, because rnd grows by 4 inside the body and by 4 in the
            // header. The header sees 4, 12, 20 and 28, so round keys 4 to 35 are used and rnd
            // leaves the loop at 36.
            for (rnd = 4; rnd < 36; rnd += 4) {
              // Column i takes byte 0 of ai, byte 1 of a(i+1), byte 2 of a(i+2) and byte 3 of
              // a(i+3), which performs the row shift. The unsigned >>> keeps the top-byte index
              // within 0..255.
              int f0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                  ^ roundKeys[rnd];
              int f1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                  ^ roundKeys[rnd + 1];
              int f2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                  ^ roundKeys[rnd + 2];
              int f3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                  ^ roundKeys[rnd + 3];
              rnd += 4;
              a0 = table0[f0 & 0xff] ^ table1[f1 >> 8 & 0xff] ^ table2[f2 >> 16 & 0xff] ^ table3[f3 >>> 24]
                  ^ roundKeys[rnd];
              int mixed = table0[f1 & 0xff] ^ table1[f2 >> 8 & 0xff] ^ table2[f3 >> 16 & 0xff] ^ table3[f0 >>> 24];
              a1 = roundKeys[rnd + 1] ^ mixed;
              a2 = table0[f2 & 0xff] ^ table1[f3 >> 8 & 0xff] ^ table2[f0 >> 16 & 0xff] ^ table3[f1 >>> 24]
                  ^ roundKeys[rnd + 2];
              a3 = table0[f3 & 0xff] ^ table1[f0 >> 8 & 0xff] ^ table2[f1 >> 16 & 0xff] ^ table3[f2 >>> 24]
                  ^ roundKeys[rnd + 3];
            }
            // Ninth round, using round keys 36 to 39.
            int r0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                ^ roundKeys[rnd];
            int r1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                ^ roundKeys[rnd + 1];
            int r2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                ^ roundKeys[rnd + 2];
            int r3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                ^ roundKeys[rnd + 3];
            int last = rnd + 4;
            // The final round uses only the substitution box with keys 40 to 43 and no column
            // mixing. The unmasked top byte is safe because its sign bits shift past bit 31.
            int o0 = sbox[r0 & 0xff] & 0xff ^ (sbox[r1 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r3 >>> 24] << 24;
            s0 = roundKeys[last + 0] ^ o0;
            int o1 = sbox[r1 & 0xff] & 0xff ^ (sbox[r2 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r0 >>> 24] << 24;
            s1 = roundKeys[last + 1] ^ o1;
            int o2 = sbox[r2 & 0xff] & 0xff ^ (sbox[r3 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r1 >>> 24] << 24;
            s2 = roundKeys[last + 2] ^ o2;
            int o3 = sbox[r3 & 0xff] & 0xff ^ (sbox[r0 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r2 >>> 24] << 24;
            s3 = roundKeys[last + 3] ^ o3;
          }
          step = 0;
        } catch (Exception e) {
          break;
        }
        while (true) {
          if (step == 0) {
            step = 3;
            try {
              // Even positions XOR in the high 16 bits of a state word, and odd positions XOR in
              // its low 16 bits, because the compound ^= narrows to char. Example: with s0 =
              // 0x12345678, position 0 XORs 0x1234 and position 1 XORs 0x5678. Since XOR undoes
              // itself, applying the call again with the same caller and tables restores the
              // input.
              switch (position % 8) {
                case 0:
                  chars[position] = (char) (s0 >> 16 ^ chars[position]);
                  break;
                case 1:
                  chars[position] ^= s0;
                  break;
                case 2:
                  chars[position] = (char) (s1 >> 16 ^ chars[position]);
                  break;
                case 3:
                  chars[position] ^= s1;
                  break;
                case 4:
                  chars[position] = (char) (s2 >> 16 ^ chars[position]);
                  break;
                case 5:
                  chars[position] ^= s2;
                  break;
                case 6:
                  chars[position] = (char) (s3 >> 16 ^ chars[position]);
                  break;
                case 7:
                  chars[position] ^= s3;
                  break;
                default:
                  break;
              }
            } catch (Exception e) {
              continue;
            }
          }
          try {
            // step is reused as scratch for the next position; it is only compared with 0 after
            // being reset.
            step = position + 1;
            position = step;
            break;
          } catch (Exception e) {
          }
        }
      }
    }
    return new String(chars);
  }

  // XORs the characters with an AES key stream seeded by the caller's class and method name.
  public static final String decodeC(String x) {
    // Lazily builds tablesC on the first call. Apart from that, the method mirrors decodeG on its
    // own tables and stack depth.
    if (tablesC == null) {
      initC();
    }
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    int callerHash = (stackTrace[((Integer) tablesC[7]).intValue()].getClassName()
        + stackTrace[((Integer) tablesC[7]).intValue()].getMethodName()).hashCode();
    int[] seed = (int[]) tablesC[6];
    int s0 = callerHash ^ seed[0];
    int s1 = callerHash ^ seed[1];
    int s2 = callerHash ^ seed[2];
    int s3 = callerHash ^ seed[3];
    int[] roundKeys = (int[]) tablesC[5];
    int[] table0 = (int[]) tablesC[1];
    int[] table1 = (int[]) tablesC[2];
    int[] table2 = (int[]) tablesC[3];
    int[] table3 = (int[]) tablesC[4];
    byte[] sbox = (byte[]) tablesC[0];
    char[] chars = x.toCharArray();
    outer:
    for (int pass = 0; pass == 0; pass = 1) {
      int length;
      int position;
      try {
        length = chars.length;
        position = 0;
      } catch (Exception e) {
        continue;
      }
      while (true) {
        int step;
        try {
          if (position >= length) {
            break outer;
          }
          if (position % 8 == 0) {
            int a0 = s0 ^ roundKeys[0];
            int a1 = s1 ^ roundKeys[1];
            int a2 = s2 ^ roundKeys[2];
            int a3 = roundKeys[3] ^ s3;
            int rnd;
            for (rnd = 4; rnd < 36; rnd += 4) {
              int f0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                  ^ roundKeys[rnd];
              int f1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                  ^ roundKeys[rnd + 1];
              int f2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                  ^ roundKeys[rnd + 2];
              int f3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                  ^ roundKeys[rnd + 3];
              rnd += 4;
              a0 = table0[f0 & 0xff] ^ table1[f1 >> 8 & 0xff] ^ table2[f2 >> 16 & 0xff] ^ table3[f3 >>> 24]
                  ^ roundKeys[rnd];
              int mixed = table0[f1 & 0xff] ^ table1[f2 >> 8 & 0xff] ^ table2[f3 >> 16 & 0xff] ^ table3[f0 >>> 24];
              a1 = roundKeys[rnd + 1] ^ mixed;
              a2 = table0[f2 & 0xff] ^ table1[f3 >> 8 & 0xff] ^ table2[f0 >> 16 & 0xff] ^ table3[f1 >>> 24]
                  ^ roundKeys[rnd + 2];
              a3 = table0[f3 & 0xff] ^ table1[f0 >> 8 & 0xff] ^ table2[f1 >> 16 & 0xff] ^ table3[f2 >>> 24]
                  ^ roundKeys[rnd + 3];
            }
            int r0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                ^ roundKeys[rnd];
            int r1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                ^ roundKeys[rnd + 1];
            int r2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                ^ roundKeys[rnd + 2];
            int r3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                ^ roundKeys[rnd + 3];
            int last = rnd + 4;
            int o0 = sbox[r0 & 0xff] & 0xff ^ (sbox[r1 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r3 >>> 24] << 24;
            s0 = roundKeys[last + 0] ^ o0;
            int o1 = sbox[r1 & 0xff] & 0xff ^ (sbox[r2 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r0 >>> 24] << 24;
            s1 = roundKeys[last + 1] ^ o1;
            int o2 = sbox[r2 & 0xff] & 0xff ^ (sbox[r3 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r1 >>> 24] << 24;
            s2 = roundKeys[last + 2] ^ o2;
            int o3 = sbox[r3 & 0xff] & 0xff ^ (sbox[r0 >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[r1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r2 >>> 24] << 24;
            s3 = roundKeys[last + 3] ^ o3;
          }
          step = 0;
        } catch (Exception e) {
          break;
        }
        while (true) {
          if (step == 0) {
            step = 3;
            try {
              switch (position % 8) {
                case 0:
                  chars[position] = (char) (s0 >> 16 ^ chars[position]);
                  break;
                case 1:
                  chars[position] ^= s0;
                  break;
                case 2:
                  chars[position] = (char) (s1 >> 16 ^ chars[position]);
                  break;
                case 3:
                  chars[position] ^= s1;
                  break;
                case 4:
                  chars[position] = (char) (s2 >> 16 ^ chars[position]);
                  break;
                case 5:
                  chars[position] ^= s2;
                  break;
                case 6:
                  chars[position] = (char) (s3 >> 16 ^ chars[position]);
                  break;
                case 7:
                  chars[position] ^= s3;
                  break;
                default:
                  break;
              }
            } catch (Exception e) {
              continue;
            }
          }
          try {
            step = position + 1;
            position = step;
            break;
          } catch (Exception e) {
          }
        }
      }
    }
    return new String(chars);
  }

  /**
   * Same byte-wise substitution as substituteG, used during initC's key expansion.
   */
  private static final int substituteC(byte[] sbox, int word) {
    int fallbackTried = 0;
    int result = sbox[14] << 16;
    int attempted = 0;
    while (attempted == 0) {
      attempted = 3;
      int low = word & 0xff;
      try {
        int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
        result = sbox[word >> 24 & 0xff] << 24 | lower;
        return result;
      } catch (Exception e) {
      }
    }
    while (fallbackTried == 0) {
      fallbackTried = 2;
      int index = word & 0x7f;
      try {
        return sbox[index] >> 8;
      } catch (Exception e) {
      }
    }
    return result;
  }

  // Replaces each "<%= key %>" in the input with the mapped value.
  public String decode(HashMap<String, String> substitutionMap) throws IOException {
    // Each call starts a new reader over input, so decode can be called repeatedly with different
    // maps.
    StringReader reader = new StringReader(input);
    StringWriter writer = new StringWriter();
    int charInt;
    while ((charInt = reader.read()) != -1) {
      char c = (char) charInt;
      if (c == '<') {
        charInt = reader.read();
        // A template that ends with a lone '<' keeps it.
        if (charInt == -1) {
          writer.write("<");
          break;
        }
        c = (char) charInt;
        if (c == '%') {
          charInt = reader.read();
          // A template that ends with "<%" keeps both characters.
          if (charInt == -1) {
            writer.write("<%");
            break;
          }
          c = (char) charInt;
          // Only the sequence "<%=" opens a placeholder; readUntilMarker consumes the rest of it
          // through "%>".
          if (c == '=') {
            String key = readUntilMarker(reader);
            // A missing key throws IllegalArgumentException with the key at the end of the
            // message. A key present but mapped to null passes this check, and Writer.append then
            // writes "null".
            if (substitutionMap.containsKey(key)) {
              writer.append(substitutionMap.get(key));
            } else {
              throw new IllegalArgumentException(decodeC(decodeG("")) + key);
            }
            continue;
          }
          // "<%" followed by any other character is copied as is, and that third character is not
          // checked again. So "<%<%=k%>" comes out unchanged.
          writer.write("<");
          writer.write("%");
          writer.write(charInt);
          continue;
        }
        // '<' followed by anything other than '%' copies both characters without checking the
        // second again. So "<<%=k%>" leaves the placeholder unexpanded.
        writer.write("<");
        writer.write(charInt);
        continue;
      }
      writer.write(c);
    }
    return writer.toString();
  }
}
