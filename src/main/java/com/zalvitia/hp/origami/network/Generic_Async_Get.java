package com.zalvitia.hp.origami.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;

/** GETs url + endpoint (no body) and hands the reply to the listener as Generic_Async_Post does. */
public class Generic_Async_Get extends AsyncTask<UploadObject, Void, ResponsePojoGet> {
    private final Context context;
    private final AsyncTaskListenerObject listener;
    private final TaskType taskType;

    public Generic_Async_Get(Context context, AsyncTaskListenerObject listener, TaskType taskType) {
        this.context = context;
        this.listener = listener;
        this.taskType = taskType;
    }

    @Override
    protected ResponsePojoGet doInBackground(UploadObject... objects) {
        return Generic_Async_Post.request(objects[0], "GET", null);
    }

    @Override
    protected void onPostExecute(ResponsePojoGet result) {
        try {
            listener.onTaskCompleted(result, taskType);
        } catch (Exception e) {
            Log.e("Generic_Async_Get", "listener failed for " + taskType, e);
        }
    }
}
