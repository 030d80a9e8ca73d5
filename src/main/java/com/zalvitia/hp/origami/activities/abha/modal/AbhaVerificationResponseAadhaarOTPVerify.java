/*
 * Carries the reply to verifying an OTP: a success flag, a message, the token and refresh token
 * with their lifetimes as text, and the Account entries found for what was verified. The outer
 * fields are set through setters, while each Account is fixed by its constructor and has no
 * setters.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

import java.util.List;

/** The reply to a verification OTP: the tokens and the ABHAs linked to what was verified. */
public class AbhaVerificationResponseAadhaarOTPVerify {
    private boolean success;
    private String message;
    private String token;
    private String refreshToken;
    /**
     * Both lifetimes are Strings, so callers must parse them before comparing them or doing
     * arithmetic with them.
     */
    private String expiresIn;
    private String refreshExpiresIn;
    /**
     * Null until setAccounts is called, which is not the same as an empty list meaning no linked
     * ABHA.
     */
    private List<Account> accounts;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public String getExpiresIn() { return expiresIn; }
    public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
    public String getRefreshExpiresIn() { return refreshExpiresIn; }
    public void setRefreshExpiresIn(String refreshExpiresIn) { this.refreshExpiresIn = refreshExpiresIn; }
    public List<Account> getAccounts() { return accounts; }
    public void setAccounts(List<Account> accounts) { this.accounts = accounts; }

    /** One ABHA linked to the verified number. */
    public static class Account {
        /**
         * The field is named ABHANumber and its getter getABHANumber, while the constructor
         * parameter is abhaNumber.
         */
        private final String ABHANumber;
        private final String name;
        private final String status;
        private final String profilePhoto;

        /**
         * Arguments go in the order number, name, status, photo. Because all four are Strings,
         * swapping two still compiles but mislabels the account.
         */
        public Account(String abhaNumber, String name, String status, String profilePhoto) {
            this.ABHANumber = abhaNumber;
            this.name = name;
            this.status = status;
            this.profilePhoto = profilePhoto;
        }

        public String getABHANumber() { return ABHANumber; }
        public String getName() { return name; }
        public String getStatus() { return status; }
        public String getProfilePhoto() { return profilePhoto; }
    }
}
