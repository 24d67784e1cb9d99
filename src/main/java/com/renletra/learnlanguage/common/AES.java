/*
 * Thin wrappers over the utilcode library's encryption and conversion helpers, used by the asset
 * import: an MD5 hex digest, hex-to-bytes parsing, and a decrypt entry point.
 */
package com.renletra.learnlanguage.common;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;

/**
 * Hash and hex helpers for the asset import in DBService.
 */
public class AES {

    /** MD5 of the text as a hex string (upper case). */
    public static String getMD5Str(String str) {
        return EncryptUtils.encryptMD5ToString(str);
    }

    public static byte[] parseHexStr2Byte(String hexStr) {
        // Two hex characters make one byte, so "0A1F" gives the bytes 0x0A and 0x1F.
        return ConvertUtils.hexString2Bytes(hexStr);
    }

    // Only reached when CommonConstants.isEncrypted is true; the bundled assets are plain JSON, so there is no decoder.
    public static byte[] decrypt(byte[] content, String key) {
        throw new UnsupportedOperationException("encrypted assets are not supported");
    }
}
