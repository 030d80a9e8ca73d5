/*
 * Has the same callback shape as AsyncTaskListenerObject, but the only checked exception
 * implementations may throw is JSONException.
 */
package com.zalvitia.hp.origami.interfaces;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.enums.TaskType;

import org.json.JSONException;

public interface AsyncTaskListenerObjectGet {

    public void onTaskCompleted(ResponsePojoGet results, TaskType taskType) throws JSONException;
}
