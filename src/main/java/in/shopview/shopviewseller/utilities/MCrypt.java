/*
 * Encrypts and decrypts short strings with AES in CBC mode without cipher padding, using one key
 * and IV that each instance builds from the class constants. encrypt pads the UTF-8 bytes with
 * spaces to whole 16-byte blocks and returns raw cipher bytes, which callers turn into hex with
 * bytesToHex. decrypt takes such a hex string back to bytes, decrypts them and strips the trailing
 * spaces and zero bytes.
 */
package in.shopview.shopviewseller.utilities;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/NoPadding with a fixed key and IV, shared with the server: the store id in web links
 * (hex of encrypt(store_id)) and the stored store password (hex, read back with decrypt). The
 * text is padded with spaces to a multiple of 16 bytes; decrypt drops that padding again.
 */
public class MCrypt {

    private static final String KEY = "ShopViewSellerK1";
    private static final String IV = "ShopViewSellerV1";
    private static final String TRANSFORMATION = "AES/CBC/NoPadding";

    /**
     * Built once per instance; each call gets a fresh Cipher, so calls share no cipher state.
     */
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public MCrypt() {
        keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String text) throws Exception {
        // Null or empty input is refused before any cipher work.
        if (text == null || text.length() == 0)
            throw new Exception("Empty string");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // NoPadding accepts only whole 16-byte blocks, so the space padding must come first; 5
        // bytes of text become one 16-byte block.
        return cipher.doFinal(padWithSpaces(text.getBytes(StandardCharsets.UTF_8)));
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // hexToBytes throws on an odd length or a non-hex pair, and doFinal throws when the byte
        // count is not a multiple of 16.
        return trimPadding(cipher.doFinal(hexToBytes(code)));
    }

    public static String bytesToHex(byte[] data) {
        if (data == null)
            return null;
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // High nibble then low; masking after the shift drops sign extension, so byte -1
            // (0xFF) gives "ff".
            hex.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
            hex.append(Character.forDigit(data[i] & 0xF, 16));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("Odd hex length");
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    private static byte[] padWithSpaces(byte[] data) {
        // Rounds up to the next block: 17 bytes give (17 + 15) / 16 * 16 = 32, while 16 stays 16.
        int length = (data.length + 15) / 16 * 16;
        byte[] padded = new byte[length];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < length; i++) {
            padded[i] = ' ';
        }
        return padded;
    }

    private static byte[] trimPadding(byte[] data) {
        int length = data.length;
        // Trailing spaces of the original text are removed along with the padding, so "ab "
        // decrypts to "ab".
        while (length > 0 && (data[length - 1] == ' ' || data[length - 1] == 0)) {
            length--;
        }
        byte[] trimmed = new byte[length];
        System.arraycopy(data, 0, trimmed, 0, length);
        return trimmed;
    }
}
