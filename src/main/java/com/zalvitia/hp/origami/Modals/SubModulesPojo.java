/*
 * A sub-module tile holding an id, name, description, logo and the parent module's id. Every field
 * is a string set through its own setter; there is no constructor and no toString. Because ids are
 * text, they compare as text, so "7" and "07" are different.
 */
package com.zalvitia.hp.origami.Modals;

/** One sub module tile: its id routes the tap, the rest is shown. */
public class SubModulesPojo {
    private String id;
    private String name;
    private String description;
    private String logo;
    private String moduleId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getModuleId() { return moduleId; }
    public void setModuleId(String moduleId) { this.moduleId = moduleId; }
}
