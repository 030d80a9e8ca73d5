/*
 * Describes one request for the network tasks through plain fields. Screens fill in the url, the
 * endpoint name, the encrypted param and the task type before passing the object to
 * Generic_Async_Post; uploads also add a list of Documents.
 */
package com.zalvitia.hp.origami.Modals;

import com.zalvitia.hp.origami.enums.TaskType;

import java.util.List;

/**
 * One request for the network tasks: the base url, the endpoint, the (encrypted) body, the task
 * type and, for uploads, the files to send.
 */
public class UploadObject {
    private String url;
    private String methordName;
    private String param;
    private String masterName;
    private TaskType tasktype;
    private List<Documents> documentsToUpload;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getMethordName() { return methordName; }
    public void setMethordName(String methordName) { this.methordName = methordName; }
    public String getParam() { return param; }
    public void setParam(String param) { this.param = param; }
    public String getMasterName() { return masterName; }
    public TaskType getTasktype() { return tasktype; }
    public void setTasktype(TaskType tasktype) { this.tasktype = tasktype; }
    public List<Documents> getDocumentsToUpload() { return documentsToUpload; }
    public void setDocumentsToUpload(List<Documents> documentsToUpload) { this.documentsToUpload = documentsToUpload; }

    @Override
    public String toString() {
        // The log line gives only the number of files, 0 when the list is null, and leaves out the
        // encrypted param. For example, two documents print as documents=2.
        return "UploadObject{url='" + url + "', methordName='" + methordName + "', tasktype=" + tasktype
                + ", documents=" + (documentsToUpload == null ? 0 : documentsToUpload.size()) + "}";
    }
}
