/*
 * Carries one finished request back to its caller. Setters record what was asked, and callers read
 * back the code and the body, either as text or as raw bytes.
 */
package com.zalvitia.hp.origami.Modals;

/**
 * The reply of one request: the HTTP code as text ("200"), the body as text and as bytes, and
 * what was asked.
 */
public class ResponsePojoGet {
    private String url;
    private String requestParams;
    private String functionName;
    /**
     * The code is kept as a string, so callers compare it with the text "200", as the screens do,
     * rather than with a number.
     */
    private String responseCode;
    private String response;
    private byte[] responseBytes;

    public void setUrl(String url) { this.url = url; }
    public void setRequestParams(String requestParams) { this.requestParams = requestParams; }
    public void setFunctionName(String functionName) { this.functionName = functionName; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }
    public byte[] getResponseBytes() { return responseBytes; }
    public void setResponseBytes(byte[] responseBytes) { this.responseBytes = responseBytes; }

    @Override
    public String toString() {
        // The url and function name are joined with no separator, e.g. api/ and login print as
        // api/login. The byte body and the request params are left out of the printed form.
        return "ResponsePojoGet{url='" + url + functionName + "', responseCode='" + responseCode
                + "', response='" + response + "'}";
    }
}
