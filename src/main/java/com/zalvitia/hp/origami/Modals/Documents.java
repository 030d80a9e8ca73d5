package com.zalvitia.hp.origami.Modals;

/** A file to upload: its name and local path. */
public class Documents {
    private String docName;
    private String docPath;

    public String getDocName() { return docName; }
    public void setDocName(String docName) { this.docName = docName; }
    public String getDocPath() { return docPath; }
    public void setDocPath(String docPath) { this.docPath = docPath; }

    @Override
    public String toString() { return docName + "=" + docPath; }
}
