/*
 * Lets libGDX run inside a plain Android context with no Activity. It implements the backend's
 * application base so that AndroidGraphics, AndroidInput and AndroidFiles can be built around a
 * supplied listener, and it returns the GL view for the caller to place. initialize must run
 * first: it builds those objects and installs them, and this host, in the Gdx statics. pause,
 * resume and destroy then drive the input, the surface and the listener, and resume reinstalls the
 * statics each time. Logging calls discard their messages, and the audio, network, clipboard,
 * preferences and window getters return null.
 */
package com.prilanor.fancykey.keyboard.effects;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidInputFactory;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.util.SystemUtils;

/**
 * @see com.badlogic.gdx.backends.android.AndroidApplicationBase
 */
public class LibgdxAndroidHost implements AndroidApplicationBase {

    static {
        // Loads the native libraries when the class loads. An Error here is logged with its cause
        // and rethrown, so class loading fails.
        try {
            GdxNativesLoader.load();
        } catch (Error e) {
            Logger.e(e, "error");
            throw e;
        }
    }
	/**
	 * graphics, input and androidFiles stay null until initialize. pause and resume null-check
	 * them, so both can be called before that.
	 */
	protected AndroidGraphics graphics;
	protected AndroidInput input;
	protected AndroidFiles androidFiles;
	private ApplicationListener listener;
	/**
	 * postRunnable fills this queue under its own lock, and getRunnables hands it to the backend;
	 * destroy empties it.
	 */
	protected final Array<Runnable> runnables = new Array<Runnable>();
	/**
	 * Handed to the backend through getExecutedRunnables; nothing in this class adds to it or
	 * clears it.
	 */
	protected final Array<Runnable> pendingRunnables = new Array<Runnable>();
	protected final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<LifecycleListener>();
	/**
	 * Defaults to 2; setLogLevel and getLogLevel read and write it, and debug and log compare
	 * against it.
	 */
	protected int logLevel = 2;
	private com.badlogic.gdx.ApplicationLogger applicationLogger;
    /**
     * This is the application context rather than an Activity, which is why startActivity adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Bound to the main looper, so runOnUiThread runs its work on the main thread whichever thread
     * calls it.
     */
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    
    public LibgdxAndroidHost() {
        context = FancyKeyApplication.getAppContext();
    }

    /**
     * Builds the engine and returns its GL view, which the caller must add to a layout for
     * anything to draw.
     */
    public View initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        initializeEngine(listener, config);
        return graphics.getView();
    }

    private void initializeEngine(ApplicationListener listener, AndroidApplicationConfiguration config) {
        if (getSdkVersion() < 8)
            throw new GdxRuntimeException("LibGDX requires Android API Level 8 or later.");
        // When the config sets no resolution strategy, FillResolutionStrategy is used, which sizes
        // the surface to fill the view.
        graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
        // Input is attached to the graphics view, so graphics must be built first.
        input = AndroidInputFactory.newAndroidInput(this, getContext(), graphics.getView(), config);
        // result unused, only called for its side effect
        getContext().getFilesDir();
        // Internal files come from the app's assets, and local files are rooted at the absolute
        // path of the app's files directory.
        androidFiles = new AndroidFiles(getContext().getAssets(), getContext().getFilesDir().getAbsolutePath());

        this.listener = listener;

        // Engine code reaches the app, input, files and graphics through these statics, so they
        // must point at this host before the listener runs.
        Gdx.app = this;
        Gdx.input = getInput();
        Gdx.files = getFiles();
        Gdx.graphics = getGraphics();
    }

    /**
     * Starts true, so the first resume after initialize resumes everything. pause sets it to true
     * and resume sets it to false, so a second resume with no pause in between does nothing.
     */
    private boolean needsResume = true;

    public void pause() {
        if (input != null) {
            // An exception from input.onPause is caught and logged, so the surface and the
            // listener are still paused.
            try {
                input.onPause();
            } catch (Throwable e) {
                SystemUtils.logException(e);
            }
        }
        if (graphics != null)
            graphics.onPauseGLSurfaceView();
        if (listener != null)
            listener.pause();
        this.needsResume = true;
    }

    public void resume() {
        // The statics are reinstalled on every resume, even when nothing needs resuming, because
        // another host may have replaced them since.
        Gdx.app = this;
        Gdx.input = input;
        Gdx.files = androidFiles;
        Gdx.graphics = graphics;
        if (needsResume) {
            if (input != null)
                input.onResume();
            if (graphics != null)
                graphics.onResumeGLSurfaceView();
            if (listener != null)
                listener.resume();
            this.needsResume = false;
        }
    }

    public void destroy() {
        // Managed caches are cleared only while some app is installed in Gdx.app.
        if (graphics != null && Gdx.app != null)
            graphics.clearManagedCaches();

        // pause runs before dispose, so the listener sees pause and then dispose. Nulling the
        // listener makes a second destroy skip this block.
        if (listener != null && Gdx.app != null) {
            pause();
            listener.dispose();
            listener = null;
        }

        // The statics are cleared only when they still belong to this host, so another host's
        // statics are left alone.
        if (Gdx.app == this) {
            Gdx.app = null;
            Gdx.input = null;
            Gdx.files = null;
            Gdx.graphics = null;
        }
        runnables.clear();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Array<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public Array<Runnable> getExecutedRunnables() {
        return pendingRunnables;
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public AndroidInput getInput() {
        return input;
    }

    public Files getFiles() {
        return androidFiles;
    }

    @Override
    public void debug(String tag, String message) {
        if (logLevel >= 3) {
        }
    }

    @Override
    public void log(String tag, String message) {
        if (logLevel >= 2) {
        }
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
    }

    @Override
    public Application.ApplicationType getType() {
        return Application.ApplicationType.Android;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        // The lock guards the queue against concurrent posts. requestRendering, called through the
        // Gdx static, asks for a frame so the queued work runs even when continuous rendering is
        // off.
        synchronized (runnables) {
            runnables.add(runnable);
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public SnapshotArray<LifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    @Override
    public android.os.Handler getHandler() {
        return handler;
    }

    // The rest of the libGDX 1.9.10 Application contract. The effects need no audio, network,
    // clipboard, preferences or window of their own, so those give null.

    @Override
    public void log(String tag, String message, Throwable exception) {
    }

    @Override
    public void error(String tag, String message) {
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(com.badlogic.gdx.ApplicationLogger applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    @Override
    public com.badlogic.gdx.ApplicationLogger getApplicationLogger() {
        return applicationLogger;
    }

    @Override
    public int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        // Used Java heap in bytes: the heap the runtime has taken minus its free part.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return android.os.Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public com.badlogic.gdx.Audio getAudio() {
        return null;
    }

    @Override
    public com.badlogic.gdx.Net getNet() {
        return null;
    }

    @Override
    public com.badlogic.gdx.Preferences getPreferences(String name) {
        return null;
    }

    @Override
    public com.badlogic.gdx.utils.Clipboard getClipboard() {
        return null;
    }

    @Override
    public android.view.Window getApplicationWindow() {
        return null;
    }

    @Override
    public void exit() {
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        // Adds and removals share the lock on the SnapshotArray, so they don't race with each
        // other.
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            // Matches by identity (true), not by equals, and removes only the first match.
            lifecycleListeners.removeValue(listener, true);
        }
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void startActivity(android.content.Intent intent) {
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The flag
        // is added to the caller's Intent itself.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void useImmersiveMode(boolean use) {
    }

    @Override
    public WindowManager getWindowManager(){
        // Looks the window manager up from the application context on each call.
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
    }
   
}
