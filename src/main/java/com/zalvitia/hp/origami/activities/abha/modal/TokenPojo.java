package com.zalvitia.hp.origami.activities.abha.modal;

/**
 * The ABHA session of the app (one at a time): the access token, the service's public key and
 * cipher, and the transaction of the flow under way.
 */
public class TokenPojo {
    private static TokenPojo instance = new TokenPojo();

    private String accessToken;
    private String tokenType;
    private String expiresIn;
    private String publicKey;
    private String methrdAlgo;
    private String transactionId;

    public static TokenPojo getInstance() {
        return instance;
    }

    /** Forgets the session: the next getInstance() has no token. */
    public static void clear() {
        instance = new TokenPojo();
    }

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getTokenType() { return tokenType; }
    public void setTokenType(String tokenType) { this.tokenType = tokenType; }
    public String getExpiresIn() { return expiresIn; }
    public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public String getMethrdAlgo() { return methrdAlgo; }
    public void setMethrdAlgo(String methrdAlgo) { this.methrdAlgo = methrdAlgo; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
}
