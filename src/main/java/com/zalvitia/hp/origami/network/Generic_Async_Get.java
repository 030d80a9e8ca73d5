package com.zalvitia.hp.origami.network;

import android.content.Context;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;

/** GETs url + endpoint (no body) and hands the reply to the listener as Generic_Async_Post does. */
public class Generic_Async_Get extends Generic_Async_Post {

    public Generic_Async_Get(Context context, AsyncTaskListenerObject listener, TaskType taskType) {
        super(context, listener, taskType);
    }

    @Override
    protected ResponsePojoGet doInBackground(UploadObject... objects) {
        return request(objects[0], "GET", null);
    }
}
