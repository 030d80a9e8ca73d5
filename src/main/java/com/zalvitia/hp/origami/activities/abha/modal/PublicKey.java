package com.zalvitia.hp.origami.activities.abha.modal;

/** The ABHA service's public key and the cipher to use with it. */
public class PublicKey {
    private String publicKey;
    private String encryptionAlgorithm;

    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public String getEncryptionAlgorithm() { return encryptionAlgorithm; }
    public void setEncryptionAlgorithm(String encryptionAlgorithm) { this.encryptionAlgorithm = encryptionAlgorithm; }
}
