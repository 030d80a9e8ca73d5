/*
 * Holds the reply to an email verification request: a transaction id and a message, with no
 * success flag.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

/** The reply to an email verification request. */
public class EmailVerificationResponse {
    private String txnId;
    private String message;

    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
