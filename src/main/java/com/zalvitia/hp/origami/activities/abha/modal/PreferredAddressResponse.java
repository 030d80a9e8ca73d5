/*
 * Holds the reply to saving an ABHA address: a success flag, which is false until set, and a
 * message.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

/** The reply to saving an ABHA address. */
public class PreferredAddressResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
