/*
 * Holds the reply to requesting a verification OTP: a success flag, false until set, a message,
 * and the txnId of the transaction.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

/** The reply to an OTP request of a verification. */
public class AbhaVerificationResponseAadhaarOtp {
    private boolean success;
    private String txnId;
    private String message;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
