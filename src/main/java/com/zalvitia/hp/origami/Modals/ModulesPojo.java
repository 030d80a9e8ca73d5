package com.zalvitia.hp.origami.Modals;

/** One module tile of the home grid. The logo is a url or the name of a drawable. */
public class ModulesPojo {
    private String id;
    private String name;
    private String description;
    private String logo;

    public ModulesPojo(String id, String name, String description, String logo) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.logo = logo;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getLogo() { return logo; }
}
