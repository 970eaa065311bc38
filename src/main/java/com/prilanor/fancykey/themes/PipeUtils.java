package com.prilanor.fancykey.themes;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pipe helper for OfficialThemeAppService: the caller hands the write end to the other app,
 * which streams a theme file into it.
 */
public class PipeUtils {

    private PipeUtils() {
    }

    /**
     * Opens a pipe and starts a thread that reads everything written to it into out. When the
     * writer closes its end, the callback runs on that thread with the complete data in out.
     * Returns the write end, for the other process.
     */
    public static ParcelFileDescriptor writeInBackground(final ByteArrayOutputStream out,
                                                         final ThreadCallback callback) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        final ParcelFileDescriptor readSide = pipe[0];
        Thread thread = new Thread("theme-pipe") {
            @Override
            public void run() {
                InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(readSide);
                boolean complete = false;
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    complete = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                // A broken transfer is dropped, so no partial theme file is handed on.
                if (complete && callback != null) {
                    callback.execute(this);
                }
            }
        };
        thread.start();
        return pipe[1];
    }
}
