/*
 * Holds the ABHA addresses suggested for a transaction, with its txnId, or an Error carrying a
 * message instead. Nothing here stops both, or neither, from being set, so a reader has to check
 * each one.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

import java.util.List;

/** The ABHA addresses suggested for a transaction, or the error that came instead. */
public class SuggestionsReaponse {
    private String txnId;
    private List<String> abhaAddressList;
    private Error error;

    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public List<String> getAbhaAddressList() { return abhaAddressList; }
    public void setAbhaAddressList(List<String> abhaAddressList) { this.abhaAddressList = abhaAddressList; }
    public Error getError() { return error; }
    public void setError(Error error) { this.error = error; }

    /**
     * Its message is fixed by the constructor and has no setter.
     */
    public static class Error {
        private final String message;

        public Error(String message) { this.message = message; }

        public String getMessage() { return message; }
    }
}
