package app.common;

import java.nio.charset.StandardCharsets;

/**
 * RC5-32/12/b block cipher (Rivest, 1994): 32-bit words, 12 rounds, a key of 0 to 255 bytes,
 * 64-bit blocks. Used to derive the x-at-sk header: the account id is the key and the x-at-ss
 * value from the server is the text. The text is encrypted in ECB mode after PKCS#5 padding
 * (1 to 8 bytes, each holding the pad length) and returned as lower-case hex.
 */
public class Rc5Cipher {

    private static final int ROUNDS = 12;
    private static final int P32 = 0xB7E15163;
    private static final int Q32 = 0x9E3779B9;
    private static final int BLOCK_SIZE = 8;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static Rc5Cipher instance;

    public Rc5Cipher() {
    }

    public static synchronized Rc5Cipher getInstance() {
        if (instance == null) {
            instance = new Rc5Cipher();
        }
        return instance;
    }

    /**
     * Encrypts plain (UTF-8) under key (UTF-8) and returns the cipher text as hex. A null plain
     * text counts as empty; a key longer than 255 bytes is cut to 255.
     */
    public String encryptToHex(String key, String plain) {
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        byte[] data = plain == null ? new byte[0] : plain.getBytes(StandardCharsets.UTF_8);
        return toHex(encrypt(keyBytes, pad(data)));
    }

    /**
     * Encrypts whole 8-byte blocks with the expanded key. data.length must be a multiple of 8.
     */
    byte[] encrypt(byte[] key, byte[] data) {
        int[] s = expandKey(key);
        byte[] out = new byte[data.length];
        for (int off = 0; off < data.length; off += BLOCK_SIZE) {
            int a = readWord(data, off) + s[0];
            int b = readWord(data, off + 4) + s[1];
            for (int i = 1; i <= ROUNDS; i++) {
                a = Integer.rotateLeft(a ^ b, b) + s[2 * i];
                b = Integer.rotateLeft(b ^ a, a) + s[2 * i + 1];
            }
            writeWord(out, off, a);
            writeWord(out, off + 4, b);
        }
        return out;
    }

    /**
     * The RC5 key schedule: the key bytes are loaded little-endian into c words L, the table S of
     * 2(r+1) words starts from the magic constants P32/Q32, and both are mixed 3*max(t, c) times.
     */
    private static int[] expandKey(byte[] key) {
        int b = Math.min(key.length, 255);
        int c = Math.max(1, (b + 3) / 4);
        int[] l = new int[c];
        for (int i = b - 1; i >= 0; i--) {
            l[i / 4] = (l[i / 4] << 8) + (key[i] & 0xFF);
        }

        int t = 2 * (ROUNDS + 1);
        int[] s = new int[t];
        s[0] = P32;
        for (int i = 1; i < t; i++) {
            s[i] = s[i - 1] + Q32;
        }

        int a = 0;
        int bw = 0;
        int i = 0;
        int j = 0;
        for (int k = 0; k < 3 * Math.max(t, c); k++) {
            a = s[i] = Integer.rotateLeft(s[i] + a + bw, 3);
            bw = l[j] = Integer.rotateLeft(l[j] + a + bw, a + bw);
            i = (i + 1) % t;
            j = (j + 1) % c;
        }
        return s;
    }

    private static byte[] pad(byte[] data) {
        int padLength = BLOCK_SIZE - (data.length % BLOCK_SIZE);
        byte[] padded = new byte[data.length + padLength];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < padded.length; i++) {
            padded[i] = (byte) padLength;
        }
        return padded;
    }

    private static int readWord(byte[] data, int off) {
        return (data[off] & 0xFF)
                | (data[off + 1] & 0xFF) << 8
                | (data[off + 2] & 0xFF) << 16
                | (data[off + 3] & 0xFF) << 24;
    }

    private static void writeWord(byte[] data, int off, int word) {
        data[off] = (byte) word;
        data[off + 1] = (byte) (word >>> 8);
        data[off + 2] = (byte) (word >>> 16);
        data[off + 3] = (byte) (word >>> 24);
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
