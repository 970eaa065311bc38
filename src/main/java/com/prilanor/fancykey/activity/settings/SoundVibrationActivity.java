/*
 * Settings screen for key-press sound and vibration. Two switches turn each feature on or off, and
 * two sliders set its level; every value is kept in UserSettings. onCreate binds the views and
 * wires the listeners once. onResume rereads the stored levels each time the screen shows, so the
 * switches and sliders follow prefs rather than their last on-screen state. A switch writes a
 * fixed starting level or 0, and a stored 0 means off. A slider release writes its own value and
 * plays a sample vibration or sound at that level.
 */
package com.prilanor.fancykey.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.BaseActivity;
import com.prilanor.fancykey.keyboard.VibrationHelper;
import com.prilanor.fancykey.keyboard.sound.SoundManager;
import com.prilanor.fancykey.views.SettingViewSwitchItem;
import com.rey.material.widget.Slider;

public class SoundVibrationActivity extends BaseActivity implements SettingViewSwitchItem.OnCheckedChangeListener {

    @BindView(R.id.sv_vibration)
    SettingViewSwitchItem vibration;

    @BindView(R.id.sv_volume)
    SettingViewSwitchItem volume;

    @BindView(R.id.slider_volume)
    Slider volumeSlider;

    private SoundManager soundManager;

    @BindView(R.id.slider_vibration)
    Slider vibrationSlider;

    private UserSettings prefs;

    private VibrationHelper vibrationController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_sound_vibration);
        // ButterKnife.bind must come after setContentView because it looks the views up in the
        // inflated layout; the @BindView fields are null until it runs.
        ButterKnife.bind(this);

        // prefs is read by the slider listeners set up next and by onResume, so it is assigned
        // before either can run.
        prefs = UserSettings.getInstance();

        setupControls();
    }

    private void setupControls() {
        // Both switches report to this activity's onCheckedChanged, which tells them apart by view
        // id.
        for (SettingViewSwitchItem switchItem : new SettingViewSwitchItem[]{vibration, volume}) {
            switchItem.setOnCheckedChangeListener(this);
        }
        vibrationController = new VibrationHelper();
        soundManager = SoundManager.getInstance();
        // The default sounds are loaded here so that a volume slider release can play one straight
        // away.
        soundManager.loadDefaultSounds(this);

        vibrationSlider.setAlwaysFillThumb(true);
        vibrationSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Only the finger lift is handled. Down and move events return false so the slider
                // still drags itself, while returning true on ACTION_UP means the slider sees the
                // lift only through the explicit call below.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The slider handles the release first, so a tap is read at its new position.
                    vibrationSlider.onTouchEvent(event);
                    final int vibrationIntensityValue = vibrationSlider.getValue();
                    // Example: releasing at 7 vibrates at level 7 and then stores 7 as the
                    // vibration level.
                    vibrationController.vibrate(vibrationIntensityValue);
                    prefs.setVibrationLevel(vibrationIntensityValue);
                    return true;
                }
                return false;
            }
        });

        volumeSlider.setAlwaysFillThumb(true);
        volumeSlider.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // As with the vibration slider, the release is passed on first so that
                    // getValue returns the position where the finger lifted.
                    volumeSlider.onTouchEvent(event);
                    final int newVolume = volumeSlider.getValue();
                    soundManager.playDefaultSound(SoundVibrationActivity.this, newVolume);

                    prefs.setKeyPressVolume(newVolume);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch is set without its callback, so restoring state neither logs an event nor
        // overwrites the stored volume; a stored 0 shows as off.
        volume.setCheckedWithoutCallback(prefs.getKeyPressVolume() > 0);
        // When volume is off the stored level is 0, which lies below this 1 to 10 range; the
        // slider still receives it but stays disabled.
        volumeSlider.setValueRange(1, 10, false); //min = 1, max = 10
        volumeSlider.setValue(prefs.getKeyPressVolume(), false);
        volumeSlider.setEnabled(volume.isChecked());

        vibration.setCheckedWithoutCallback(prefs.getVibrationLevel() > 0);
        vibrationSlider.setValueRange(1, 10, false);
        vibrationSlider.setValue(prefs.getVibrationLevel(), false);
        vibrationSlider.setEnabled(vibration.isChecked());
    }

    @OnClick(R.id.return_iv)
    void goBack() {
        // Leaving through the return icon behaves the same as the system back key.
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(final SettingViewSwitchItem switchItem, final boolean checked) {
        // Every switch change is logged with the item's text and its new state, before prefs are
        // written.
        EventTracker.getInstance().logEvent(switchItem.getText() + ": " + checked);

        int count;
        switch (switchItem.getId()) {
            case R.id.sv_volume:
                // Switching volume on starts it at 5 in the 1 to 10 range; switching it off stores
                // 0.
                count = checked ? 5 : 0;
                prefs.setKeyPressVolume(count);

                // The slider takes prefs.getEffectiveKeyPressVolume(), read after the write above, rather
                // than count.
                volumeSlider.setValue(prefs.getEffectiveKeyPressVolume(), false);
                // While disabled, the slider's touch listener is not called, so no release can
                // store a nonzero level while the switch is off.
                volumeSlider.setEnabled(checked);
                break;
            case R.id.sv_vibration:
                // Vibration starts at level 2 when switched on and is stored as 0 when switched
                // off.
                count = checked ? 2 : 0;
                prefs.setVibrationLevel(count);
                vibrationSlider.setValue(prefs.getEffectiveVibrationLevel(), false);
                vibrationSlider.setEnabled(checked);
                break;
        }
    }
}
