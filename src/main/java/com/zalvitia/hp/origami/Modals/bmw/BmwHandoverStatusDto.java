/*
 * Plain holder of a previous hand-over date and a status, both as strings. Unlike the other waste
 * models it is not Serializable.
 */
package com.zalvitia.hp.origami.Modals.bmw;

public class BmwHandoverStatusDto {

    private String previousHandOverDate;
    private String status;

    public BmwHandoverStatusDto(String previousHandOverDate, String status) {
        this.previousHandOverDate = previousHandOverDate;
        this.status = status;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public BmwHandoverStatusDto() {
    }

    public String getPreviousHandOverDate() {
        return previousHandOverDate;
    }

    public void setPreviousHandOverDate(String previousHandOverDate) {
        this.previousHandOverDate = previousHandOverDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
