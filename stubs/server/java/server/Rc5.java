// Part of the stand-in of the app's server (see StandInServer): the server side of the x-at-sk
// session key. It stands in for the real server's check of that header. The key is RC5-32/12/b
// (Rivest 1994: 32-bit words, 12 rounds, 64-bit blocks) in ECB mode over the PKCS#5-padded
// x-at-ss secret, keyed with the account id, written out as lower-case hex. Written here on its
// own, not borrowed from the app, so that the check is a real comparison of two implementations.
package server;

import java.nio.charset.StandardCharsets;

final class Rc5 {
    private static final int ROUNDS = 12;
    private static final int P32 = 0xB7E15163;
    private static final int Q32 = 0x9E3779B9;

    private Rc5() {
    }

    /** The x-at-sk value the app should send for this account id and x-at-ss secret. */
    static String sessionKey(String accountId, String secret) {
        byte[] key = accountId.getBytes(StandardCharsets.UTF_8);
        byte[] text = secret.getBytes(StandardCharsets.UTF_8);
        int pad = 8 - text.length % 8;
        byte[] block = new byte[text.length + pad];
        System.arraycopy(text, 0, block, 0, text.length);
        for (int i = text.length; i < block.length; i++) {
            block[i] = (byte) pad;
        }
        int[] s = schedule(key);
        StringBuilder hex = new StringBuilder();
        for (int off = 0; off < block.length; off += 8) {
            int a = word(block, off) + s[0];
            int b = word(block, off + 4) + s[1];
            for (int r = 1; r <= ROUNDS; r++) {
                a = Integer.rotateLeft(a ^ b, b) + s[2 * r];
                b = Integer.rotateLeft(b ^ a, a) + s[2 * r + 1];
            }
            hex.append(hexWord(a)).append(hexWord(b));
        }
        return hex.toString();
    }

    private static int[] schedule(byte[] key) {
        int b = Math.min(key.length, 255);
        int c = Math.max(1, (b + 3) / 4);
        int[] l = new int[c];
        for (int i = b - 1; i >= 0; i--) {
            l[i / 4] = (l[i / 4] << 8) + (key[i] & 0xFF);
        }
        int t = 2 * ROUNDS + 2;
        int[] s = new int[t];
        s[0] = P32;
        for (int i = 1; i < t; i++) {
            s[i] = s[i - 1] + Q32;
        }
        int a = 0, x = 0, i = 0, j = 0;
        for (int k = 0; k < 3 * Math.max(t, c); k++) {
            a = s[i] = Integer.rotateLeft(s[i] + a + x, 3);
            x = l[j] = Integer.rotateLeft(l[j] + a + x, a + x);
            i = (i + 1) % t;
            j = (j + 1) % c;
        }
        return s;
    }

    private static int word(byte[] d, int off) {
        return (d[off] & 0xFF) | (d[off + 1] & 0xFF) << 8 | (d[off + 2] & 0xFF) << 16 | (d[off + 3] & 0xFF) << 24;
    }

    /** A word as its four bytes in little-endian order, each as two hex digits. */
    private static String hexWord(int w) {
        StringBuilder sb = new StringBuilder(8);
        for (int k = 0; k < 4; k++) {
            int v = (w >>> (8 * k)) & 0xFF;
            sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 0xF, 16));
        }
        return sb.toString();
    }
}
