package edu.solnorex.talon.helpers;

import com.google.inject.Inject;

import edu.solnorex.talon.extensions.ByteExtensions;
import edu.solnorex.talon.extensions.StringExtensions;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a random IV, written as hex: the IV's 16 bytes, then the ciphertext. The 128-bit key
 * is the start of the SHA-256 of the publicKey setting. An empty string stays empty both ways.
 */
public class Encryption implements IEncryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private SecretKeySpec key;

    @Inject
    public Encryption(IConfig config) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(config.getPublicKey().getBytes("UTF-8"));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String plaintext) {
        if (plaintext == null || plaintext.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));

            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return ByteExtensions.toHex(result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Anything that is not a value encrypt wrote (empty, too short, damaged) decrypts to "".
     */
    public String decrypt(String ciphertext) {
        if (ciphertext == null || ciphertext.length() <= IV_LENGTH * 2) {
            return "";
        }
        try {
            byte[] bytes = StringExtensions.toByte(ciphertext);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
