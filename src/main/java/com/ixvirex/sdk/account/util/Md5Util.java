/*
 * Computes MD5 digests of a UTF-8 string or a byte array and returns them as lowercase hexadecimal
 * text; missing MD5 or UTF-8 support is rethrown as an unchecked exception.
 */
package com.ixvirex.sdk.account.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String origin) {
        byte[] md5Bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            md5Bytes = digest.digest(origin.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e1) {
            throw new RuntimeException("Huh, MD5 should be supported?", e1);
        } catch (UnsupportedEncodingException e2) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e2);
        }

        StringBuilder hexValue = new StringBuilder(md5Bytes.length * 2);
        for (byte md5Byte : md5Bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives
            // "ff" instead of eight digits.
            int val = md5Byte & 0xFF;
            // Pads single-digit values, e.g. 10 becomes "0a", so every byte adds two characters
            // and the 16-byte digest always yields 32 characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String md5(byte[] origins) {
        byte[] md5Bytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            md5Bytes = digest.digest(origins);
        } catch (NoSuchAlgorithmException e1) {
            throw new RuntimeException("Huh, MD5 should be supported?", e1);
        }

        StringBuilder hexValue = new StringBuilder(md5Bytes.length * 2);
        for (byte md5Byte : md5Bytes) {
            int val = md5Byte & 0xFF;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
