/*
 * A blood group with an id and a display name. toString returns the name, which is the text a
 * spinner adapter shows for it.
 */
package com.zalvitia.hp.origami.Modals;

import java.io.Serializable;

/** A blood group as the backend lists it. */
public class BGPojo implements Serializable {
    private int bgId;
    private String bgName;

    public int getBgId() { return bgId; }
    public void setBgId(int bgId) { this.bgId = bgId; }
    public String getBgName() { return bgName; }
    public void setBgName(String bgName) { this.bgName = bgName; }

    @Override
    public String toString() { return bgName; }
}
