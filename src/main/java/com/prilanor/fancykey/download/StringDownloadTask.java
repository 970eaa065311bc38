/*
 * Collects the response body in memory and delivers it as a String on success;
 * ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
 */
package com.prilanor.fancykey.download;

import java.io.ByteArrayOutputStream;

public class StringDownloadTask extends HttpTask<String> {

    private ByteArrayOutputStream buffer;

    public StringDownloadTask(String key, String url, HttpCallback<String> listener) {
        super(key, url, listener);

        buffer = new ByteArrayOutputStream();
    }

    @Override
    protected void writeChunk(byte[] bytes, int count) {
        buffer.write(bytes, 0, count);
    }

    @Override
    protected void onFinish() {
        listener.onSuccess(buffer.toString());
    }
}
