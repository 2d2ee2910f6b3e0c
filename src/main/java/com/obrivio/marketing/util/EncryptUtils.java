/*
 * Signs request parameters and decrypts AES data. paramsSign copies the business parameters, adds
 * the stored token and a millisecond timestamp, then adds an MD5 signature over the sorted pairs
 * plus the stored salt; md5 renders the digest as lowercase hex. decryptByAES128 decodes Base64
 * and decrypts with AES-CBC, with key and IV padded or cut to 16 bytes by to16Bytes; decryptByAES
 * passes straight through to it.
 */
package com.obrivio.marketing.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口签名和数据解密
 */
public class EncryptUtils {

    /**
     * AES解密 (AES/CBC/PKCS5Padding)
     *
     * @param data Base64编码的密文
     * @param key  密钥, 取UTF-8字节, 不足16位补0, 超出截断
     * @param iv   偏移量, 同上
     * @return 明文, 解密失败返回null
     */
    public static String decryptByAES128(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // to16Bytes gives a 128-bit key and IV from any string.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(to16Bytes(key), "AES"), new IvParameterSpec(to16Bytes(iv)));
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, becomes null, so
            // callers must check the result.
            return null;
        }
    }

    public static String decryptByAES(String data, String key, String iv) {
        return decryptByAES128(data, key, iv);
    }

    private static byte[] to16Bytes(String s) {
        // Arrays.copyOf fills a short array with zero bytes and cuts a long one; length counts
        // UTF-8 bytes, so "abc" becomes 3 bytes plus 13 zeros.
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
    }

    /**
     * 获取sign和头文件: 在参数中加上token、timestamp和sign
     *
     * @param params 业务参数
     * @param ignore 不参与签名的参数名
     * @return 要提交的参数
     */
    @SuppressWarnings("rawtypes")
    public static Map paramsSign(Context context, Map<String, ?> params, Set<String> ignore) {
        // The input is copied so the caller's map is left unchanged; the token and timestamp put
        // next replace any entries with the same names.
        Map<String, Object> result = new HashMap<>(params);
        result.put("token", SpUtil.getSharedStringData(context, "user_token"));
        result.put("timestamp", String.valueOf(System.currentTimeMillis()));

        // sign = md5("k1=v1&k2=v2..." + md5_salt), keys sorted. Null values are left out, as the
        // request leaves them out.
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys as Strings, so {keyword=a, timestamp=1, token=t} signs
        // "keyword=a&timestamp=1&token=t" followed by the salt. A sign key already in the map is
        // skipped and then overwritten.
        for (Map.Entry<String, Object> entry : new TreeMap<>(result).entrySet()) {
            if ("sign".equals(entry.getKey()) || ignore.contains(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
        }
        sb.append(SpUtil.getSharedStringData(context, "md5_salt"));
        result.put("sign", md5(sb.toString()));
        return result;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a byte, %02x prints two lowercase hex digits and counts negatives as
                // unsigned, so the digest always becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // The checked exceptions are wrapped as unchecked, so paramsSign needs no try block.
            throw new RuntimeException(e);
        }
    }
}
