/*
 * Callback that receives a raw string result together with the TaskType of the finished request.
 */
package com.zalvitia.hp.origami.interfaces;

import com.zalvitia.hp.origami.enums.TaskType;

import org.json.JSONException;

public interface AsyncTaskListenerFile {

    public void onTaskCompleted(String results, TaskType taskType) throws JSONException;
}
