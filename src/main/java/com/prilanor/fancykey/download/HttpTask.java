/*
 * Fetches a URL with HttpURLConnection on an AsyncTask background thread and streams the body in
 * 4096-byte chunks to the subclass's writeChunk. Status travels through publishProgress as an
 * integer state code followed by arguments. onProgressUpdate, on the main thread, turns those
 * codes into listener calls, and success calls the subclass's onFinish. A task submitted through
 * HttpTaskManager removes its own key from the manager on failure, success or cancellation.
 * prepare runs before anything is published and can stop the request.
 */
package com.prilanor.fancykey.download;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper object that asynchronously fetches the content of a url
 * and invoke listener if download progress or status change.
 *
 * If download url is not able to reach, the download process
 * will be aborted and listener's onError will be called.
 *
 */
public abstract class HttpTask<T> extends AsyncTask<Object, Object, Object> {
    /**
     * Each state code is values[0] of a publishProgress call; STATE_FAIL is protected so
     * subclasses can report failures in the same shape: code, errCode, message, throwable.
     */
    private static final int STATE_START = 1;
    private static final int STATE_PROGRESS = 2;
    protected static final int STATE_FAIL = 3;
    private static final int STATE_SUCCESS = 4;

    /** The timeout value for the request connection. */
    private int connectTimeout = 10000;

    /** The timeout value for the request session. */
    private int readTimeout = 20000;

    /** The HTTP method used to request the url. */
    private String method = "GET";

    /** The HTTP headers that will be added to the request. */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Key under which HttpTaskManager tracks this task; submitting another task with the same key
     * cancels and replaces this one.
     */
    private String key;

    /** The url that this task will fetch. */
    private String url;

    /**
     * Time of the last progress update forwarded to the listener, in milliseconds; 0 lets the next
     * update through at once.
     */
    private long lastProgressTime;

    private HttpTaskManager manager;

    private String requestBody;

    protected HttpCallback<T> listener;

    public HttpTask(String key, String url, HttpCallback<T> listener) {
        this.key = key;
        this.url = url;
        this.listener = listener;
    }

    /**
     * The POST body written in doInBackground is the one stored by setBody.
     */
    public void usePostMethod(String body) {
        method = "POST";
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returning false ends doInBackground before STATE_START, so the listener hears nothing unless
     * the subclass publishes its own failure.
     */
    protected boolean prepare() { return true; }

    protected abstract void writeChunk(byte[] buffer, int count) throws IOException;

    protected abstract void onFinish();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body) {
        this.requestBody = body;
        // Counts bytes in the platform default charset, the same encoding doInBackground uses to
        // write the body.
        addHeader("Content-Length", Integer.toString(body.getBytes().length));
    }

    /**
     * Set by HttpTaskManager.submit; without it, completion and cancellation skip the map cleanup.
     */
    void setManager(HttpTaskManager manager) {
        this.manager = manager;
    }

    @Override
    protected Object doInBackground(Object... strings) {
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            if (!prepare()) {
                return null;
            }

            publishProgress(STATE_START);

            URL url = new URL(getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);

            // Headers must be added before the task runs, as prepare does with its Range header,
            // because they are copied only here.
            for(Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            // The body is written before connect(); getOutputStream opens the connection itself.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(requestBody.getBytes());
                out.flush();
            }

            connection.connect();

            // Any status other than 200 is reported as a failure, with the status code passed as
            // errCode.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                publishProgress(STATE_FAIL, connection.getResponseCode(), "responseCode != 200", null);
                return null;
            }

            // -1 when the server sends no length; progress is then never published, only start and
            // the final state.
            long contentLength = connection.getContentLength();

            input = connection.getInputStream();

            byte[] buffer = new byte[4096];
            long downloadSize = 0;

            int count;
            while ((count = input.read(buffer)) != -1) {
                // Cancellation is checked after each read; returning here skips STATE_SUCCESS, so
                // onFinish never runs and the listener hears only onCancel.
                if (isCancelled()) {
                    input.close();
                    return null;
                }

                downloadSize += count;

                if (contentLength > 0) {
                    // Both values are boxed as Long, matching the casts in onProgressUpdate.
                    publishProgress(STATE_PROGRESS, downloadSize, contentLength);
                }

                writeChunk(buffer, count);
            }

            publishProgress(STATE_SUCCESS);

        } catch (Exception e) {
            e.printStackTrace();
            // errCode -1 marks an exception rather than an HTTP status.
            publishProgress(STATE_FAIL, -1, e.getMessage(), e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // intended blank
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (manager != null) {
            manager.removeTask(key);
        }

        listener.onCancel();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Going through String.valueOf lets the boxed Integer code be read whatever its exact
        // object type.
        int progressType = Integer.valueOf(String.valueOf(values[0]));
        switch (progressType) {
            case HttpTask.STATE_START:
                listener.onStart();
                break;
            case HttpTask.STATE_PROGRESS:
                // call listener.onProgress every 500 milliseconds
                if (System.currentTimeMillis() - lastProgressTime > 500) {
                    listener.onProgress((Long) values[1], (Long) values[2]);
                    lastProgressTime = System.currentTimeMillis();
                }
                break;
            case HttpTask.STATE_FAIL:
                // The key is removed from the manager before the listener runs.
                if (manager != null) {
                    manager.removeTask(key);
                }
                listener.onError((Integer) values[1], (String) values[2], (Throwable) values[3]);
                break;
            case HttpTask.STATE_SUCCESS:
                if (manager != null) {
                    manager.removeTask(key);
                }
                // STATE_SUCCESS is published only after the whole body is read, so onFinish sees
                // complete data.
                onFinish();
                break;
        }

        super.onProgressUpdate(values);
    }

    /**
     * Called by HttpTaskManager.isTaskRunning so that the next progress update is forwarded
     * immediately.
     */
    public void resetProgressTimer() {
        lastProgressTime = 0;
    }

}
