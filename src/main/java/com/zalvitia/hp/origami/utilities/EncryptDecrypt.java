package com.zalvitia.hp.origami.utilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies for the backend: AES/CBC with a key and IV that the backend shares,
 * Base64 text out. Replies come back as plain JSON.
 */
public class EncryptDecrypt {
    static final byte[] KEY = "0r1gam1-Cl1n1c-K".getBytes(StandardCharsets.UTF_8);
    static final byte[] IV = "0r1gam1-Cl1n1c-V".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
