package com.prilanor.fancykey.download;

import com.prilanor.fancykey.util.CacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Streams the response body into filePath and hands the File to the listener on success.
 */
public class FileDownloadTask extends HttpTask<File> {

    /** {@code true} if downloading to an output file should append to an existing file. */
    private boolean appendMode = false;

    /** Where the file content should be downloaded to. */
    private String filePath;

    private FileOutputStream outputStream;

    public FileDownloadTask(String key, String url, String filePath, HttpCallback<File> listener) {
        super(key, url, listener);
        this.filePath = filePath;
    }

    @Override
    protected boolean prepare() {
        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }

            // With appendMode false this truncates any existing file before the download starts.
            outputStream = new FileOutputStream(filePath, appendMode);
            // appendMode is never set to true in this class, so no Range header is sent.
            if (appendMode && file.exists() && file.length() > 0) {
                // Resume downloading from the current file size.
                this.addHeader("RANGE", "bytes=" + file.length() + "-");
            }
        } catch (IOException e) {
            publishProgress(HttpTask.STATE_FAIL, -1, e.getLocalizedMessage(), e);
            return false;
        }

        return  true;
    }

    @Override
    protected void writeChunk(byte[] buffer, int count) throws IOException {
        outputStream.write(buffer, 0, count);
    }

    @Override
    protected void onFinish() {
        try {
            outputStream.flush();
            outputStream.close();
            listener.onSuccess(new File(filePath));
        } catch (IOException e) {
            // A flush or close failure is reported as a failure instead of a success.
            publishProgress(HttpTask.STATE_FAIL, -1, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs once the download has ended, unless it was cancelled. On success onFinish has already
     * closed the file; after a failure this closes it.
     */
    @Override
    protected void onPostExecute(Object result) {
        CacheUtils.closeQuietly(outputStream);
    }

    @Override
    protected void onCancelled() {
        CacheUtils.closeQuietly(outputStream);
        super.onCancelled();
    }

}
