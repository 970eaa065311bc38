package com.prilanor.fancykey.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.AppHelper;
import com.rey.material.widget.Button;

/**
 * Opened by the keyboard when voice input is asked for but no speech recognizer is installed.
 * Download opens the store page of the voice search app; both buttons close the screen.
 */
public class VoiceInputInstallationActivity extends BaseActivity {
    private static final String VOICE_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";

    Button btnLater;
    Button btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input_installation);
        ButterKnife.bind(this);
    }

    void installVoiceInput(View view) {
        if (view.getId() == R.id.btn_download) {
            AppHelper.openMarketPage(this, VOICE_SEARCH_PACKAGE);
        }
        finish();
    }
}
