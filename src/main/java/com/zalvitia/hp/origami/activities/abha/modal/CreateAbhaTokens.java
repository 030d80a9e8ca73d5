/*
 * Holds an ABHA session's access token, refresh token and their two lifetimes, all as Strings. It
 * is Serializable so it can travel inside CreateAbhaResponse.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

import java.io.Serializable;

/** The tokens of an ABHA session. */
public class CreateAbhaTokens implements Serializable {
    private String token;
    private String refreshToken;
    /**
     * The lifetimes stay as text, so parse them before comparing or adding; no numeric form is
     * kept here.
     */
    private String expiresIn;
    private String refreshExpiresIn;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public String getExpiresIn() { return expiresIn; }
    public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
    public String getRefreshExpiresIn() { return refreshExpiresIn; }
    public void setRefreshExpiresIn(String refreshExpiresIn) { this.refreshExpiresIn = refreshExpiresIn; }
}
