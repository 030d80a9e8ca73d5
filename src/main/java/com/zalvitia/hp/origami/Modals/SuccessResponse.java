package com.zalvitia.hp.origami.Modals;

/**
 * The reply envelope of the backend: status, message and data, where data is the text of the
 * JSON array, object or plain value that the reply carries.
 */
public class SuccessResponse {
    private String status;
    private String message;
    private String data;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
