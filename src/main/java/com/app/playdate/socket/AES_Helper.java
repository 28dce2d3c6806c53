/*
 * Static string helpers for chat text: AES encryption keyed by a SHA-256 hash of a password with
 * Base64 output, and plain Base64 wrapping of UTF-8 text without line breaks.
 */
package com.app.playdate.socket;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * encrypt/decrypt: AES with a key derived from the password (the access key); encode/decode: the
 * chat text's transport form (Base64 of UTF-8). None throws: a failure gives null or the input.
 */
public class AES_Helper {

    public static String encrypt(String plain, String password) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, password).doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String encrypted, String password) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String password) throws Exception {
        // The SHA-256 digest is 32 bytes, but the key spec below takes only its first 16, so the
        // cipher runs as AES-128.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        // Both directions build the cipher the same way, so decrypt only recovers text that was
        // encrypted with the same password.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }

    public static String encode(String text) {
        // Null in gives null out; decode reverses this, so "hi" encodes to "aGk=" and decodes back
        // to "hi".
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    public static String decodeFromString(String text) {
        // Same result as decode, under a second name.
        return decode(text);
    }
}
