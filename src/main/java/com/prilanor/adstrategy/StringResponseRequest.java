/*
 * Collects an HttpTask's body chunks in memory and, on finish, hands the whole body to the
 * listener as one string decoded with the platform default charset.
 */
package com.prilanor.adstrategy;

import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.download.HttpTask;

import java.io.ByteArrayOutputStream;

public class StringResponseRequest extends HttpTask {

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public StringResponseRequest(String taskid, String url, HttpCallback<String> listener){
        super(taskid, url, listener);
    }

    @Override
    protected void writeChunk(byte[] buf, int len) {
        buffer.write(buf, 0, len);
    }

    @Override
    protected void onFinish() {
        listener.onSuccess(buffer.toString());
    }
}
