/*
 * Callback that receives a finished request's ResponsePojoGet and TaskType; implementations may
 * throw any Exception.
 */
package com.zalvitia.hp.origami.interfaces;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.enums.TaskType;

public interface AsyncTaskListenerObject {
    public void onTaskCompleted(ResponsePojoGet results, TaskType taskType) throws Exception;
}
