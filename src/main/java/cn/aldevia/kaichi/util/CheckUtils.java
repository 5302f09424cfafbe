/*
 * Computes an MD5 checksum of a file by streaming it through a MessageDigest in 8 KB chunks, then
 * formatting the 16-byte digest as hex text.
 */
package cn.aldevia.kaichi.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File integrity checks.
 */
public class CheckUtils {

    /**
     * Lower-case hex MD5 of the file's contents.
     */
    public static String getMD5(String filePath) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the file handle even when a read throws, and the
            // IOException still reaches the caller.
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
            // "ff" and the result is always 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
