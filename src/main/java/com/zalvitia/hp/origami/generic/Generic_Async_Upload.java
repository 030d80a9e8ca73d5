/*
 * Runs a multipart upload off the UI thread. doInBackground writes the param part, then one part
 * per document read whole from its path, then the closing boundary. It reads the reply through
 * Generic_Async_Post.fill, and the url passes through Generic_Async_Post.resolve for the
 * origami.server override. Only the reply text reaches the listener, so the HTTP code is not
 * passed on, and a failure passes the exception message in its place.
 */
package com.zalvitia.hp.origami.generic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvitia.hp.origami.Modals.Documents;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerFile;
import com.zalvitia.hp.origami.network.Generic_Async_Post;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sends the (encrypted) param and the files of getDocumentsToUpload() in one multipart POST, as
 * the part "param" and one part "files" per file, and hands the reply body to the listener on the
 * UI thread.
 */
public class Generic_Async_Upload extends AsyncTask<UploadObject, Void, String> {
    /**
     * Each part starts with "--" plus this value, and the body ends with "--" plus this value plus
     * "--".
     */
    private static final String BOUNDARY = "----OrigamiUpload";
    private final AsyncTaskListenerFile listener;
    private final TaskType taskType;

    /**
     * The context is not kept.
     */
    public Generic_Async_Upload(Context context, AsyncTaskListenerFile listener, TaskType taskType) {
        this.listener = listener;
        this.taskType = taskType;
    }

    @Override
    protected String doInBackground(UploadObject... objects) {
        UploadObject object = objects[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    Generic_Async_Post.resolve(object.getUrl() + object.getMethordName())).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                // Each part is its header, a blank line, the value, then CRLF before the next
                // delimiter.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"param\"\r\n\r\n"
                        + object.getParam() + "\r\n").getBytes(StandardCharsets.UTF_8));
                if (object.getDocumentsToUpload() != null) {
                    for (Documents document : object.getDocumentsToUpload()) {
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\""
                                + document.getDocName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                        // Each file is read whole into memory and written in one call. A path that
                        // cannot be read throws and ends the upload in the catch below.
                        out.write(Files.readAllBytes(new File(document.getDocPath()).toPath()));
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                }
                out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            ResponsePojoGet result = new ResponsePojoGet();
            // For codes of 400 and above, fill takes the body from the error stream, so the
            // listener receives error text in the same way as a normal reply.
            Generic_Async_Post.fill(result, connection);
            return result.getResponse();
        } catch (Exception e) {
            Log.e("Generic_Async_Upload", "upload failed", e);
            // getMessage can be null, and String.valueOf then passes the text "null".
            return String.valueOf(e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            listener.onTaskCompleted(result, taskType);
        } catch (Exception e) {
            // A listener exception is logged with its task type and does not propagate.
            Log.e("Generic_Async_Upload", "listener failed for " + taskType, e);
        }
    }
}
