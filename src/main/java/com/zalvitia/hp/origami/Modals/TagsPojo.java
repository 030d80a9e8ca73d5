/*
 * A tag with a text id and a name. toString returns the name, so the tag shows by name wherever it
 * is rendered as text.
 */
package com.zalvitia.hp.origami.Modals;

/** A tag that the clinic puts on patients. */
public class TagsPojo {
    private String tagId;
    private String tagName;

    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }
    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }

    @Override
    public String toString() { return tagName; }
}
