package com.zalvitia.hp.origami.activities.abha.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the request bodies of the ABHA service: AES/CBC with a key and IV that the service
 * shares, Base64 text out.
 */
public class AESCryptoP {
    static final byte[] KEY = "Abha-Gateway-Key".getBytes(StandardCharsets.UTF_8);
    static final byte[] IV = "Abha-Gateway-IV!".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** The body of a call whose reply the service encrypts for the app; the same cipher. */
    public String encryptResponse(String plain) throws Exception {
        return encrypt(plain);
    }
}
