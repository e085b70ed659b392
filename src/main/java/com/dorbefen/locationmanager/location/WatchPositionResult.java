/*
 * Holds the Location passed to a watch-position result, and also carries a static string cipher
 * that runs an AES-128 style block function as a keystream generator. The first call to decrypt
 * builds the S-box, the round tables and 44 key words into the shared state array, then finds the
 * stack depth of decrypt's caller. Each call hashes the caller's class and method name into a
 * starting block and encrypts it. The result yields eight 16-bit values, which are XORed into the
 * characters; the block is re-encrypted every eight characters. Since XOR undoes itself, one call
 * both encodes and decodes, but only from the same calling method.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

public class WatchPositionResult {

    private Location location;

    public WatchPositionResult(Location location) {
        this.location = location;
    }

// String cipher: an AES-style block function produces the keystream

private static Object[] state;
/**
 * Runs each of the four bytes of the word through the S-box and keeps their order. The top byte's
 * sign extension is harmless because the shift by 24 pushes those bits out.
 */
private static final int subWord(byte[] sbox, int word) {
int fallback = sbox[14] << 16;
boolean bl = false;
while (!bl) {
bl=true;
try { 
	return ((sbox[word & 0xff] & 0xff) | ((sbox[(word >> 8) & 0xff] & 0xff) << 8) |
				((sbox[(word >> 16) & 0xff] & 0xff) << 16) |
				(sbox[(word >> 24) & 0xff] << 24));
} catch (Exception ex0) {}}
bl = false;
while (!bl) {
bl=true;
try { 
	return (sbox[(word & 0x7f)] >> 8); 
} catch (Exception ex1) {}}
return fallback;}
private static final void findCallerIndex() {
boolean bl = false;
while (!bl) {
bl=true;
try { 
	StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			for (int i = 1, len = ste.length; i < len; i++) {
				StringBuilder sb = new StringBuilder();
				try {
					sb.append(ste[i].getClassName()).append(ste[i].getMethodName());
				} catch (Exception fallback) {
					state[7] = 4;
				}
				// Matches the frame of renderJson3561, which lies at the same depth as the caller inside decrypt
				if (sb.toString().hashCode() == 1532142655) {
					state[7] = i;
					return;
				}
			}
} catch (Exception ex2) {
	state[7] = 3;
}}
}
/**
 * Java masks int shift counts to five bits, so a shift by -amount acts as a shift by 32-amount;
 * amount 8 gives (value >>> 8) | (value << 24).
 */
private static final int rotateRight(int value, int amount) {
return (value >>> amount) | (value << (-amount));}
private static final void renderJson3561() {
		int[] xt = new int[256];
		byte[] sbox = new byte[256];
		int[] t0 = new int[256], t1 = new int[256], t2 = new int[256], t3 = new int[256], rcon = new int[30];

		// Fills xt[i] with 3 to the power i in GF(2^8), reduced by 0x11b: xt[0]=1, xt[1]=3,
		// xt[2]=3^6=5.
		for (int i = 0, x = 1; i < 256; i++) {
			xt[i] = x;
			x ^= (x << 1) ^ ((x >>> 7) * 0x11b);
		}


		// Zero has no multiplicative inverse, so its entry is set directly; the loop fills the
		// other 255.
		sbox[0] = 0x63;
		boolean bl = false;
		while (!bl) {
		bl=true;
			try {
				for (int i = 0; i < 255; i++) {
					// Because 3 has order 255, xt[255-i] is the inverse of xt[i]. Doubling it into
					// 16 bits makes right shifts by 4 to 7 act as 8-bit left rotations, and the
					// byte cast keeps the low 8 bits.
					int x = xt[255 - i];
					x |= x << 8;
					sbox[xt[i]] = (byte) (x ^ ((x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7)) ^ 0x63);
				}

				for (int i = 0; i < 256; i++) {
					int x = sbox[i] & 0xff,
						a = ((x << 1) ^ ((x >>> 7) * 0x11b)),
						b = (x << 8) ^ ((x ^ a) << 24) ^ (x << 16) ^ a,
						c = ~0;
					// Packs 2x, x, x and 3x of the S-box output, low byte first. t1 to t3 rotate
					// that word left by 8, 16 and 24 bits, so one lookup covers each row position.
					t0[i] = b & c;
					t1[i] = t0[i] << 8 | t0[i] >>> -8;
					t2[i] = t0[i] << 16 | t0[i] >>> -16;
					t3[i] = t0[i] << 24 | t0[i] >>> -24;
				}
				// Successive doublings in GF(2^8) give 1, 2, 4 ... 0x80, then 0x1b and 0x36. Key
				// expansion reads only rcon[0] through rcon[9].
				for (int i = 0, z = 1; i < 30; i++) {
					rcon[i] = z;
					z = (z >>> 7) * 0x11b ^ (z << 1);
				}
			} catch (Exception ex3) {}
		}
		// 128-bit cipher key (placeholder values)
		byte[] seed = new byte[16];
		bl = false;
		while (!bl) {
		bl=true;
			try {seed[0] = 0;
		seed[1] = 0;
		seed[2] = 0;
		seed[3] = 0;
		seed[4] = 0;
		seed[5] = 0;
		seed[6] = 0;
		seed[7] = 0;
		seed[8] = 0;
		seed[9] = 0;
		seed[10] = 0;
		seed[11] = 0;
		seed[12] = 0;
		seed[13] = 0;
		seed[14] = 0;
		seed[15] = 0;
		} catch (Exception ex4) {}}

		// Key expansion into 44 round-key words
		int[] w = new int[44];
		bl = false;
		while (!bl) {
		bl=true;
			// The index expression reduces to z, so this packs the 16 key bytes into w[0] to w[3],
			// low byte first.
			for (int i = 0, z = 0; i < 16;)
				w[z & 3 | ((z++ >> 2) * 4)] = (seed[i++] & 0xff) | ((seed[i++] & 0xff) << 8) |
						((seed[i++] & 0xff) << 16) | (seed[i++] << 24);

			for (int i = 4, x; i < 44; i++) {
				x = w[((i - 1) >> 2) * 4 | ((i - 1) & 3)];
				// Every fourth word is rotated one byte, substituted and XORed with a round
				// constant; i=4 uses rcon[0]=1.
				if ((i % 4) == 0) x = subWord(sbox, rotateRight(x, 8)) ^ rcon[i / 4 - 1];
				w[((i >> 2) * 4 | (i & 3))] = x ^ w[((i - 4) >> 2) * 4 | ((i - 4) & 3)];
			}
		}

		int[] iv = {};

		// Slot 7 receives the caller frame index
		state = new Object[]{sbox, t0, t1, t2, t3, w, iv, null};

		// This must run after state is assigned, because findCallerIndex writes into slot 7.
		findCallerIndex();
}
// The keystream is seeded from the calling method's class and method name
static final String decrypt(String raw) { if (state == null) renderJson3561();
// The nonce is the hash of the caller's class and method name, so the same input gives different
// output from different callers.
StackTraceElement[] ste = Thread.currentThread().getStackTrace(); int nonce = (ste[(int)state[7]].getClassName() + ste[(int)state[7]].getMethodName()).hashCode();
int a = nonce ^ ((int[]) state[6])[0], b = nonce ^ ((int[])state[6])[1], c = nonce ^ ((int[])state[6])[2], d = nonce ^ ((int[])state[6])[3];
int i, r, a2, b2, c2, d2, x1, x2, x3, x4;
final int[] w = ((int[])state[5]), t0 = ((int[])state[1]), t1 = ((int[])state[2]),
t2 = ((int[])state[3]), t3 = ((int[])state[4]); final byte[] sbox = ((byte[])state[0]); char[] chars = raw.toCharArray();
try {
for (i=0; i<chars.length; i++) {
			// Every 8 chars the previous keystream block is encrypted again
			if ((i % 8) == 0) {
				// After the initial key XOR, the loop runs r=4, 12, 20, 28 with two rounds each
				// and leaves r=36. One more round uses w[36..39], then the S-box-only round uses
				// w[40..43], for ten rounds in all.
				a2 = (a ^ w[0]);
				b2 = (b ^ w[1]);
				c2 = (c ^ w[2]);
				d2 = (w[3] ^ d);

				for (r = 4; r < 36; r += 8) {
					x1 = t0[a2 & 0xff] ^ t1[(b2 >> 8) & 0xff] ^ t2[(c2 >> 16) & 0xff] ^ t3[(d2 >>> 24)] ^ w[r];
					x2 = t0[b2 & 0xff] ^ t1[(c2 >> 8) & 0xff] ^ t2[(d2 >> 16) & 0xff] ^ t3[(a2 >>> 24)] ^ w[r + 1];
					x3 = t0[c2 & 0xff] ^ t1[(d2 >> 8) & 0xff] ^ t2[(a2 >> 16) & 0xff] ^ t3[(b2 >>> 24)] ^ w[r + 2];
					x4 = t0[d2 & 0xff] ^ t1[(a2 >> 8) & 0xff] ^ t2[(b2 >> 16) & 0xff] ^ t3[(c2 >>> 24)] ^ w[r + 3];

					a2 = t0[x1 & 0xff] ^ t1[(x2 >> 8) & 0xff] ^ t2[(x3 >> 16) & 0xff] ^ t3[(x4 >>> 24)] ^ w[r + 4];
					b2 = t0[x2 & 0xff] ^ t1[(x3 >> 8) & 0xff] ^ t2[(x4 >> 16) & 0xff] ^ t3[(x1 >>> 24)] ^ w[r + 5];
					c2 = t0[x3 & 0xff] ^ t1[(x4 >> 8) & 0xff] ^ t2[(x1 >> 16) & 0xff] ^ t3[(x2 >>> 24)] ^ w[r + 6];
					d2 = t0[x4 & 0xff] ^ t1[(x1 >> 8) & 0xff] ^ t2[(x2 >> 16) & 0xff] ^ t3[(x3 >>> 24)] ^ w[r + 7];
				}

				x1 = t0[a2 & 0xff] ^ t1[(b2 >> 8) & 0xff] ^ t2[(c2 >> 16) & 0xff] ^ t3[(d2 >>> 24)] ^ w[r];
				x2 = t0[b2 & 0xff] ^ t1[(c2 >> 8) & 0xff] ^ t2[(d2 >> 16) & 0xff] ^ t3[(a2 >>> 24)] ^ w[r + 1];
				x3 = t0[c2 & 0xff] ^ t1[(d2 >> 8) & 0xff] ^ t2[(a2 >> 16) & 0xff] ^ t3[(b2 >>> 24)] ^ w[r + 2];
				x4 = t0[d2 & 0xff] ^ t1[(a2 >> 8) & 0xff] ^ t2[(b2 >> 16) & 0xff] ^ t3[(c2 >>> 24)] ^ w[r + 3];

				r += 4;
				// The new a to d are both this block's keystream and the input for the next
				// block's encryption.
				a = ((sbox[x1 & 0xff] & 0xff) ^ ((sbox[(x2 >> 8) & 0xff] & 0xff) << 8) ^
						((sbox[(x3 >> 16) & 0xff] & 0xff) << 16) ^
						(sbox[(x4 >>> 24)] << 24)) ^ w[r];
				b = ((sbox[x2 & 0xff] & 0xff) ^ ((sbox[(x3 >> 8) & 0xff] & 0xff) << 8) ^
						((sbox[(x4 >> 16) & 0xff] & 0xff) << 16) ^
						(sbox[(x1 >>> 24)] << 24)) ^ w[r + 1];
				c = ((sbox[x3 & 0xff] & 0xff) ^ ((sbox[(x4 >> 8) & 0xff] & 0xff) << 8) ^
						((sbox[(x1 >> 16) & 0xff] & 0xff) << 16) ^
						(sbox[(x2 >>> 24)] << 24)) ^ w[r + 2];
				d = ((sbox[x4 & 0xff] & 0xff) ^ ((sbox[(x1 >> 8) & 0xff] & 0xff) << 8) ^
						((sbox[(x2 >> 16) & 0xff] & 0xff) << 16) ^
						(sbox[(x3 >>> 24)] << 24)) ^ w[r + 3];
			}
			// Each word serves two characters: the high half through >>16 and a char cast, the low
			// half through ^=, which narrows to char. For example i=9 uses the low half of a from
			// the second block.
			switch (i % 8) {
				case 0:
					chars[i] = (char) ((a >> 16) ^ chars[i]);
					break;

				case 1:
					chars[i] ^= a;
					break;

				case 2:
					chars[i] = (char) ((b >> 16) ^ chars[i]);
					break;

				case 3:
					chars[i] ^= b;
					break;

				case 4:
					chars[i] = (char) ((c >> 16) ^ chars[i]);
					break;

				case 5:
					chars[i] ^= c;
					break;

				case 6:
					chars[i] = (char) ((d >> 16) ^ chars[i]);
					break;

				case 7:
					chars[i] ^= d;
					break;
			}
}}
catch (Exception ex5) {
			}
		return new String(chars);
}

    public Location getLocation() {
        return location;
    }
}
