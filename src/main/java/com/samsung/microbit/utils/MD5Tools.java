/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.samsung.microbit.utils;

import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class MD5Tools {

    /**
     * 字符串的 MD5，32 位小写十六进制
     */
    public static String getMD5(String str) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff makes a byte such as -1 into 255, printed ff, and %02x pads a small value
            // such as 10 to 0a, so each byte gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
