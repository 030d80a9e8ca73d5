/*
 * Holds the fields that identify one invoice and turns them into a JSON request body. The fields
 * are final, so the object cannot change once built, and only the invoice number can be read from
 * outside.
 */
package com.zalvitia.hp.origami;

import org.json.JSONException;
import org.json.JSONObject;

/** The request that fetches one invoice: its id and number, the module that billed it, the patient. */
public class InvoiceItemRequestDTO {
    private final long invoiceId;
    private final String invoiceNumber;
    private final String moduleCode;
    private final long patientId;

    public InvoiceItemRequestDTO(long invoiceId, String invoiceNumber, String moduleCode, long patientId) {
        this.invoiceId = invoiceId;
        this.invoiceNumber = invoiceNumber;
        this.moduleCode = moduleCode;
        this.patientId = patientId;
    }

    public String getInvoiceNumber() { return invoiceNumber; }

    /**
     * The keys match the field names, e.g.
     * {"invoiceId":12,"invoiceNumber":"A1","moduleCode":"OPD","patientId":5}. A null number or
     * code makes put drop that key.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("invoiceId", invoiceId).put("invoiceNumber", invoiceNumber)
                .put("moduleCode", moduleCode).put("patientId", patientId);
    }
}
