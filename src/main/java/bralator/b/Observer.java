package bralator.b;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 锁屏页面基类. A lock-screen page, shown over the keyguard. LockScreenManager keeps pages as
 * observers so that one page can finish the others. onCreate runs the page's steps in order:
 * init, window, content view, views, data.
 */
public abstract class Observer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        onCreateInit();
        // Window features and flags must be set before the content view.
        onWindowInit();
        setContentView(getLayoutId());
        onInitViews();
        onBindData();
    }

    /** The page's layout resource. */
    protected abstract int getLayoutId();

    protected abstract void onCreateInit();

    protected abstract void onWindowInit();

    /** Runs after the content view is set. */
    protected abstract void onInitViews();

    protected abstract void onBindData();
}
