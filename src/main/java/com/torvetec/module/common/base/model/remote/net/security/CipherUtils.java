/*
 * Turns a string into Base64 cipher text under a key string and back again. encrypt and decrypt
 * each call cipher, which derives the AES key again on every call and returns a Cipher set up for
 * one message with the given IV. A text can only be decrypted with the same key string and the
 * same SALT, ITERATIONS and key length used to encrypt it.
 */
package com.torvetec.module.common.base.model.remote.net.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of request bodies, responses and local caches. The AES key is derived
 * from the key text with PBKDF2; the result is the Base64 text (BytesEncoder) of a random 16-byte
 * IV followed by the AES/CBC/PKCS5Padding cipher text.
 */
public class CipherUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Changing SALT or ITERATIONS changes every derived key, so text written before the change can
     * no longer be decrypted.
     */
    private static final byte[] SALT = "torvetec.cipher".getBytes(StandardCharsets.UTF_8);
    private static final int ITERATIONS = 1000;
    /**
     * 16 bytes is the AES block size, which CBC needs as its IV length.
     */
    private static final int IV_LENGTH = 16;

    public static String encrypt(String plainText, String key) throws InvalidKeyException,
            InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on each call makes two encryptions of the same text under the same key
        // differ.
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv)
                .doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Example: 5 bytes of plain text pad to one 16-byte block, so 16 IV bytes plus 16 cipher
        // bytes give 32 bytes and 44 Base64 characters on a single line.
        return BytesEncoder.encode(ByteBuffer.allocate(IV_LENGTH + encrypted.length)
                .put(iv).put(encrypted).array());
    }

    public static String decrypt(String cipherText, String key) throws InvalidKeyException,
            InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        // trim drops surrounding whitespace, and BytesEncoder.decode also accepts url-safe and
        // unpadded text.
        byte[] data = BytesEncoder.decode(cipherText.trim());
        // 16 bytes or fewer is only an IV with no cipher block at all, so it is rejected before
        // cipher is ever built.
        if (data.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("cipher text too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(data, 0, iv, 0, IV_LENGTH);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv)
                .doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws InvalidKeyException,
            InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException {
        // A null or empty key fails here as InvalidKeyException before any key derivation.
        if (key == null || key.isEmpty()) {
            throw new InvalidKeyException("empty key");
        }
        // PBKDF2 with a 128-bit length gives a 16-byte key, so the cipher is AES-128.
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(key.toCharArray(), SALT, ITERATIONS, 128))
                .getEncoded();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A bad IV is rethrown as InvalidKeyException, so callers only handle the exceptions this
        // class declares.
        try {
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
        return cipher;
    }
}
