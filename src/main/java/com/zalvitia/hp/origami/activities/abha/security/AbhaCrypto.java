package com.zalvitia.hp.origami.activities.abha.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts a value (Aadhaar, mobile, OTP, ...) with the public key that the ABHA service serves,
 * using the cipher it names.
 */
public class AbhaCrypto {
    public static String encrypt(String value, String publicKey, String algorithm) throws Exception {
        java.security.PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }
}
