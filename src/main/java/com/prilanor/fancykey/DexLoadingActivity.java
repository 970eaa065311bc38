package com.prilanor.fancykey;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.prilanor.fancykey.util.DexLoader;

/**
 * Wait screen shown by DexLoader.waitForDexLoading while the secondary dex is prepared. It
 * stores the current dex digest, which ends the wait, and closes.
 */
public class DexLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        new Thread(new Runnable() {
            @Override
            public void run() {
                DexLoader.saveDexDigest(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // The screen can't be left while loading.
    }
}
