// Stand-in for com.google.android.voiceime.VoiceRecognitionTrigger (Android voice-IME sample code,
// never published to a registry): tells an input method whether a speech recognizer is installed,
// starts it, and commits the best result into the field being edited.
package com.google.android.voiceime;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;

public class VoiceRecognitionTrigger {
    private final InputMethodService inputMethodService;
    private final String resultAction;
    private boolean installed;
    private BroadcastReceiver resultReceiver;

    public VoiceRecognitionTrigger(InputMethodService inputMethodService) {
        this.inputMethodService = inputMethodService;
        this.resultAction = inputMethodService.getPackageName() + ".VOICE_RECOGNITION_RESULT";
        installed = findRecognizer();
    }

    private boolean findRecognizer() {
        return !inputMethodService.getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    /** Re-checks the recognizer, which may have been installed or removed since the last input. */
    public void onStartInputView() {
        installed = findRecognizer();
    }

    public boolean isInstalled() {
        return installed;
    }

    /** Recognition runs on the network, so it is enabled only while a network is connected. */
    public boolean isEnabled() {
        ConnectivityManager cm = (ConnectivityManager) inputMethodService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void startVoiceRecognition() {
        startVoiceRecognition(null);
    }

    /**
     * Starts the recognizer activity; it hands its results back through a PendingIntent broadcast
     * because an input method cannot start an activity for result.
     */
    public void startVoiceRecognition(String language) {
        registerResultReceiver();
        Intent results = new Intent(resultAction).setPackage(inputMethodService.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        intent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT,
                PendingIntent.getBroadcast(inputMethodService, 0, results, flags));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        inputMethodService.startActivity(intent);
    }

    private void registerResultReceiver() {
        if (resultReceiver != null) {
            return;
        }
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<String> texts = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                InputConnection ic = inputMethodService.getCurrentInputConnection();
                if (texts != null && !texts.isEmpty() && ic != null) {
                    ic.commitText(texts.get(0), 1);
                }
            }
        };
        IntentFilter filter = new IntentFilter(resultAction);
        if (Build.VERSION.SDK_INT >= 33) {
            inputMethodService.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            inputMethodService.registerReceiver(resultReceiver, filter);
        }
    }
}
