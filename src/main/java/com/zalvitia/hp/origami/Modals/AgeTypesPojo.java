package com.zalvitia.hp.origami.Modals;

import java.io.Serializable;

/** An age unit (years, months, days) as the backend lists it. */
public class AgeTypesPojo implements Serializable {
    private Integer ageId;
    private String ageName;

    public Integer getAgeId() { return ageId; }
    public void setAgeId(Integer ageId) { this.ageId = ageId; }
    public String getAgeName() { return ageName; }
    public void setAgeName(String ageName) { this.ageName = ageName; }

    @Override
    public String toString() { return ageName; }
}
