// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// a deferred request, run in the background by a WrappedAsyncTask that gets the result in
// onPostExecute or the failure in onError, both on the main thread.
package io.imoji.sdk;

import android.os.AsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ApiTask<V> {

    public static abstract class WrappedAsyncTask<V> extends AsyncTask<Future<V>, Void, V> {
        private Throwable error;

        @SafeVarargs
        @Override
        protected final V doInBackground(Future<V>... params) {
            FutureTask<V> task = (FutureTask<V>) params[0];
            try {
                task.run();
                return task.get();
            } catch (ExecutionException e) {
                fail(e.getCause() != null ? e.getCause() : e);
            } catch (Exception e) {
                fail(e);
            }
            return null;
        }

        /** A failure ends the task as cancelled, so onPostExecute is not called with no result. */
        private void fail(Throwable e) {
            if (!isCancelled()) {
                error = e;
                cancel(false);
            }
        }

        @Override
        protected void onCancelled(V result) {
            super.onCancelled(result);
            if (error != null) {
                onError(error);
            }
        }

        @Override
        protected abstract void onPostExecute(V v);

        /** Called on the main thread when the request failed. */
        protected void onError(Throwable error) {
        }
    }

    private final Callable<V> callable;

    public ApiTask(Callable<V> callable) {
        this.callable = callable;
    }

    /** Runs the request on AsyncTask's pool; the returned task can be cancelled. */
    @SuppressWarnings("unchecked")
    public AsyncTask<Future<V>, Void, V> executeAsyncTask(WrappedAsyncTask<V> asyncTask) {
        return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FutureTask<>(callable));
    }
}
