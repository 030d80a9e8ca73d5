/*
 * Holds one daily log as a plain serializable object: an id, client and facility fields, two
 * timestamps kept as text, and the list of its entry records, with getters, setters and a readable
 * toString and no other behaviour.
 */
package com.zalvitia.hp.origami.activities.biomedical.modal;

import java.io.Serializable;
import java.util.List;

public class BmwDailyLogResponse implements Serializable {

    private Long dailyLogId;
    private String clientName;
    private String facilityId;
    private String logCreatedOn;
    private String createdDate;
    /**
     * Entries of this log; serializing the object only succeeds if the list instance assigned here
     * is itself serializable, since its elements already are.
     */
    private List<BmwLogEntryResponse> entries;

    public Long getDailyLogId() {
        return dailyLogId;
    }

    public void setDailyLogId(Long dailyLogId) {
        this.dailyLogId = dailyLogId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getLogCreatedOn() {
        return logCreatedOn;
    }

    public void setLogCreatedOn(String logCreatedOn) {
        this.logCreatedOn = logCreatedOn;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public List<BmwLogEntryResponse> getEntries() {
        return entries;
    }

    public void setEntries(List<BmwLogEntryResponse> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        // Prints the entries through the list's own toString, which calls each entry's toString in
        // turn; a null list prints as null.
        return "BmwDailyLogResponse{" +
                "dailyLogId=" + dailyLogId +
                ", clientName='" + clientName + '\'' +
                ", facilityId='" + facilityId + '\'' +
                ", logCreatedOn='" + logCreatedOn + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", entries=" + entries +
                '}';
    }
}
