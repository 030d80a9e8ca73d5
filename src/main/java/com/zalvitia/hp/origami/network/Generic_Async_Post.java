/*
 * Makes one HTTP request per task off the UI thread and delivers a ResponsePojoGet to the listener
 * in onPostExecute. doInBackground calls request, which resolves the url, writes the body when
 * there is one and fills the result through fill. Generic_Async_Get reuses request with GET and no
 * body, and Generic_Async_Upload reuses resolve and fill.
 */
package com.zalvitia.hp.origami.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the param of an UploadObject to its url + endpoint and hands the reply to the listener on
 * the UI thread, always as a ResponsePojoGet with the HTTP code as text; a failed connection gives
 * code "0" and the error text.
 */
public class Generic_Async_Post extends AsyncTask<UploadObject, Void, ResponsePojoGet> {
    private final AsyncTaskListenerObject listener;
    private final TaskType taskType;

    /**
     * The context is not kept.
     */
    public Generic_Async_Post(Context context, AsyncTaskListenerObject listener, TaskType taskType) {
        this.listener = listener;
        this.taskType = taskType;
    }

    /**
     * The setting "origami.server" (a system property such as http://127.0.0.1:8089), when set,
     * replaces the scheme, host and port of a request url and keeps its path.
     */
    public static String resolve(String url) {
        String server = System.getProperty("origami.server");
        if (server == null || server.isEmpty()) return url;
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        // Trailing slashes are stripped from the server, then the url's path is appended from the
        // first '/' after "://". A server ending in '/' plus a url with path /api/getTests gives
        // the server without that slash, followed by /api/getTests. A url with no "://" or no path
        // gives the server alone.
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    @Override
    protected ResponsePojoGet doInBackground(UploadObject... objects) {
        return request(objects[0], "POST", objects[0].getParam());
    }

    static ResponsePojoGet request(UploadObject object, String method, String body) {
        ResponsePojoGet result = new ResponsePojoGet();
        result.setUrl(object.getUrl());
        result.setFunctionName(object.getMethordName());
        // Records the body sent, which is null for GET.
        result.setRequestParams(body);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(object.getUrl() + object.getMethordName())).openConnection();
            connection.setRequestMethod(method);
            // Connect waits 15 s and each read waits 30 s. A timeout throws into the catch and
            // gives code "0".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                // The body is sent as UTF-8 text exactly as given; callers pass it already
                // encrypted.
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            fill(result, connection);
        } catch (Exception e) {
            Log.e("Generic_Async_Post", "request failed", e);
            // "0" is never a real HTTP status, so callers that compare the code with "200" treat
            // it as a failure.
            result.setResponseCode("0");
            result.setResponse(String.valueOf(e.getMessage()));
        }
        return result;
    }

    public static void fill(ResponsePojoGet result, HttpURLConnection connection) throws java.io.IOException {
        int code = connection.getResponseCode();
        // For codes of 400 and above the body comes from getErrorStream, which can be null and
        // then leaves the response empty.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
        }
        result.setResponseCode(String.valueOf(code));
        // Both the raw bytes and their UTF-8 text are stored, for callers that need binary data
        // and for those that need text.
        result.setResponseBytes(bytes.toByteArray());
        result.setResponse(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    @Override
    protected void onPostExecute(ResponsePojoGet result) {
        try {
            // A listener exception is logged with its task type instead of propagating out of
            // onPostExecute.
            listener.onTaskCompleted(result, taskType);
        } catch (Exception e) {
            Log.e("Generic_Async_Post", "listener failed for " + taskType, e);
        }
    }
}
