/*
 * Plays keyboard click sounds through SoundPool, keeping two independent sets of pool, cached
 * sample ids, theme sound files and current sound name: one set is used when the caller's Context
 * is an Activity and the other for any other Context. applyTheme loads the theme's samples, which
 * are a silent clip, the two bundled default clips, or theme files with default fallbacks, and
 * resets that set when the theme's sound name changes. The play methods turn a key into a sample
 * name and resolve it through loadSound. loadSound returns a cached id, or loads the file and
 * reports back through a SoundCallback. The id then goes to a single-thread executor that plays it
 * at the user's key-press volume.
 */
package com.prilanor.fancykey.keyboard.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundManager {
    /**
     * Published through double-checked locking in getInstance; volatile lets other threads see a
     * fully built instance.
     */
    private static volatile SoundManager instance = null;
    /**
     * Holds the sample id of the bundled default_a clip once loadDefaultSounds has run;
     * playDefaultSound reads index 0.
     */
    private int[] defaultIds;
    /**
     * The pool that defaultIds were loaded into, so releasePool can tell when releasing a pool
     * also drops the default sample and must reload it.
     */
    private SoundPool defaultPool;
    // Activities get their own pool, ids and files; everything else shares the other set
    private SoundPool soundPool;
    private SoundPool activitySoundPool;
    /**
     * Maps a sample name to a SoundPool sample id. An entry is added only after a load completes
     * with status 0, or directly when applyThemeSound preloads bundled clips. The map is cleared
     * with the pool, since ids are only valid in the pool that issued them.
     */
    private Map<String, Integer> loadedIds = new HashMap<>();
    private Map<String, Integer> activityLoadedIds = new HashMap<String, Integer>();
    /**
     * Theme-supplied files keyed by sample name; while null, loadSound fails every name that is
     * not already cached.
     */
    private Map<String, File> soundFiles;
    private Map<String, File> activitySoundFiles;
    /**
     * Sound name of the last applied theme; applyThemeSound reloads only when the theme's name
     * differs from this.
     */
    private String soundName;
    private String activitySoundName;
    /**
     * Captured when the singleton is built; all bundled raw clips load through it, whatever
     * Context a caller passes.
     */
    private Context appContext = FancyKeyApplication.getAppContext();
    /**
     * Created lazily in playAsync, so playback runs in submit order on one background thread.
     */
    private ExecutorService executor;

    public SoundManager(){
        initSoundPools();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    private void initSoundPools() {
        // Before Lollipop the stream constructor is used, with up to 30 simultaneous streams;
        // later versions use the builder with attributes mapped to the legacy music stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
            activitySoundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes attr = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            soundPool = new SoundPool.Builder().setAudioAttributes(attr).build();

            AudioAttributes actAttr = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            activitySoundPool = new SoundPool.Builder().setAudioAttributes(actAttr).build();
        }
    }

    /**
     * Replaces only the pool for the Context's side with a fresh one, built the same way as in
     * initSoundPools.
     */
    private void recreatePool(final Context context) {
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activitySoundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
            } else {
                AudioAttributes actAttr = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
                activitySoundPool = new SoundPool.Builder().setAudioAttributes(actAttr).build();
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
            } else {
                AudioAttributes attr = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
                soundPool = new SoundPool.Builder().setAudioAttributes(attr).build();
            }
        }
    }

    /**
     * This and the accessors below all split on instanceof Activity. A caller must keep passing
     * the same kind of Context so that its loads and plays hit the same pool and caches.
     */
    private SoundPool poolFor (Context context) {
        return context instanceof Activity ? activitySoundPool : soundPool;
    }

    private Map<String, Integer> loadedIdsFor (Context context) {
        return context instanceof Activity ? activityLoadedIds : loadedIds;
    }

    private Map<String, File> soundFilesFor (Context context) {
        return context instanceof Activity ? activitySoundFiles : soundFiles;
    }

    private void setSoundFiles (Context context, Map<String, File> files) {
        if (context instanceof Activity) {
            activitySoundFiles = files;
        } else {
            soundFiles = files;
        }
    }

    private String soundNameFor (Context context) {
        return context instanceof Activity ? activitySoundName : soundName;
    }

    private void setSoundName(Context context, String name) {
        if (context instanceof Activity) {
            this.activitySoundName = name;
        } else {
            this.soundName = name;
        }
    }


    /**
     * Queues playback on the executor so the caller returns at once; the executor is rebuilt if it
     * was never made or has been shut down.
     */
    private void playAsync(final Context context, final Integer soundId, final float volume) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                playSound(context, soundId, volume);
            }
        });
    }

    /**
     * Returns true only when SoundPool reports a nonzero stream id.
     */
    private boolean playSound(Context context, Integer soundId, float volume) {
        boolean playing = false;

        if (soundId != null) {
            // Volume arrives on a 0 to 10 scale: 7 becomes 0.7, 15 is clamped down to 1.0, and 0
            // or less skips playback.
            volume = volume / 10.0f;
            // A missing pool is rebuilt and the theme reapplied; applyTheme reloads samples only
            // when the theme's sound name differs from the one stored for this side.
            if (poolFor(context) == null) {
                recreatePool(context);
                applyTheme(context);
            }
            if (volume > 1.0f) {
                volume = 1.0f;
            }
            if (volume > 0.0f) {
                // Equal left and right volume, priority 1, no loop, normal rate.
                int streamId = poolFor(context).play(soundId, volume, volume, 1, 0, 1.0f);
                if (streamId != 0) {
                    playing = true;
                }
            }
        }

        return playing;
    }

    /**
     * Precondition: loadDefaultSounds has run, so defaultIds holds the bundled clip's id.
     */
    public void playDefaultSound(final Context context, int volume) {
        playAsync(context, defaultIds[0], volume);
    }

    /**
     * Tries the sample for this key's position first. If the position has no name or the theme has
     * no such file, it falls back to the generic char sample, and stays silent if that also fails.
     */
    public void playCharKey(final Context context, int row, int col) {
        playForPosition(context, row, col, new SoundCallback() {
            @Override
            public void onLoaded(int id) {
                playAsync(context,  id, UserSettings.getInstance().getEffectiveKeyPressVolume());
            }

            @Override
            public void onFailed() {
                loadSound(context, "kb_btn_sound_char", new SoundCallback() {
                    @Override
                    public void onLoaded(int id) {
                        playAsync(context,  id, UserSettings.getInstance().getEffectiveKeyPressVolume());
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });
    }

    /**
     * Same position lookup as playCharKey, but it falls back to the generic number sample.
     */
    public void playNumberKey(final Context context, int row, int col) {
        playForPosition(context, row, col, new SoundCallback() {
            @Override
            public void onLoaded(int id) {
                playAsync(context,  id, UserSettings.getInstance().getEffectiveKeyPressVolume());
            }

            @Override
            public void onFailed() {
                loadSound(context, "kb_btn_sound_number", new SoundCallback() {
                    @Override
                    public void onLoaded(int id) {
                        playAsync(context,  id, UserSettings.getInstance().getEffectiveKeyPressVolume());
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });
    }


    /**
     * Maps a key position to a sample name. Row 0 uses the column as is, row 1 names use the
     * column plus one, and row 2 names use the column plus two. So row 1 col 0 loads
     * kb_btn_sound_row_1_col_1, and row 2 col 0 loads kb_btn_sound_row_2_col_2. Row 0 covers
     * columns 0 to 9, row 1 columns 0 to 8 and row 2 columns 0 to 6; any other position fails at
     * once.
     */
    private void playForPosition(Context context, int row, int col, SoundCallback callback) {
        if (row == 0 && col == 0) {
            loadSound(context, "kb_btn_sound_row_0_col_0", callback);

        } else if (row == 0 && col == 1) {
            loadSound(context, "kb_btn_sound_row_0_col_1", callback);
        } else if (row == 0 && col == 2) {
            loadSound(context, "kb_btn_sound_row_0_col_2", callback);

        } else if (row == 0 && col == 3) {
            loadSound(context, "kb_btn_sound_row_0_col_3", callback);

        } else if (row == 0 && col == 4) {
            loadSound(context, "kb_btn_sound_row_0_col_4", callback);

        } else if (row == 0 && col == 5) {
            loadSound(context, "kb_btn_sound_row_0_col_5", callback);

        } else if (row == 0 && col == 6) {
            loadSound(context, "kb_btn_sound_row_0_col_6", callback);

        } else if (row == 0 && col == 7) {
            loadSound(context, "kb_btn_sound_row_0_col_7", callback);

        } else if (row == 0 && col == 8) {
            loadSound(context, "kb_btn_sound_row_0_col_8", callback);

        } else if (row == 0 && col == 9) {
            loadSound(context, "kb_btn_sound_row_0_col_9", callback);
        } else if (row == 1 && col == 0) {
            loadSound(context, "kb_btn_sound_row_1_col_1", callback);

        } else if (row == 1 && col == 1) {
            loadSound(context, "kb_btn_sound_row_1_col_2", callback);
        } else if (row == 1 && col == 2) {
            loadSound(context, "kb_btn_sound_row_1_col_3", callback);

        } else if (row == 1 && col == 3) {
            loadSound(context, "kb_btn_sound_row_1_col_4", callback);

        } else if (row == 1 && col == 4) {
            loadSound(context, "kb_btn_sound_row_1_col_5", callback);

        } else if (row == 1 && col == 5) {
            loadSound(context, "kb_btn_sound_row_1_col_6", callback);

        } else if (row == 1 && col == 6) {
            loadSound(context, "kb_btn_sound_row_1_col_7", callback);

        } else if (row == 1 && col == 7) {
            loadSound(context, "kb_btn_sound_row_1_col_8", callback);

        } else if (row == 1 && col == 8) {
            loadSound(context, "kb_btn_sound_row_1_col_9", callback);
        } else if (row == 2 && col == 0) {
            loadSound(context, "kb_btn_sound_row_2_col_2", callback);

        } else if (row == 2 && col == 1) {
            loadSound(context, "kb_btn_sound_row_2_col_3", callback);
        } else if (row == 2 && col == 2) {
            loadSound(context, "kb_btn_sound_row_2_col_4", callback);

        } else if (row == 2 && col == 3) {
            loadSound(context, "kb_btn_sound_row_2_col_5", callback);

        } else if (row == 2 && col == 4) {
            loadSound(context, "kb_btn_sound_row_2_col_6", callback);

        } else if (row == 2 && col == 5) {
            loadSound(context, "kb_btn_sound_row_2_col_7", callback);

        } else if (row == 2 && col == 6) {
            loadSound(context, "kb_btn_sound_row_2_col_8", callback);
        } else {
            callback.onFailed();
        }
    }

    /**
     * A cached id is passed back at once on the caller's thread. Otherwise the theme file is
     * loaded asynchronously, and the callback runs when SoundPool reports completion. The call
     * fails when no theme files are set or the theme has no file for the name.
     */
    private void loadSound(final Context context, final String name, final SoundCallback callback) {
        if (loadedIdsFor(context).containsKey(name)) {
            callback.onLoaded(loadedIdsFor(context).get(name));
        } else {
            if (soundFilesFor(context) == null) {
                callback.onFailed();
            } else {
                File file = soundFilesFor(context).get(name);
                if (file != null) {
                    final int sampleId;
                    try {
                        // load returns a sample id at once, but the sample can only be played
                        // after the completion listener fires.
                        sampleId = poolFor(context).load(file.getAbsolutePath(), 1);
                    } catch (Exception e) {
                        callback.onFailed();
                        SystemUtils.logException(e);
                        return;
                    }
                    // A pool holds one listener, so setting it replaces any earlier listener on
                    // this pool; the id check makes this one ignore completions of other samples.
                    poolFor(context).setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int loadedId, int status) {
                            if (loadedId != sampleId) {
                                return;
                            }
                            // Only successful loads are cached, so a name that failed to load is
                            // tried again on the next press.
                            if (status != 0) {
                                callback.onFailed();
                                return;
                            }
                            loadedIdsFor(context).put(name, loadedId);
                            callback.onLoaded(loadedId);
                        }
                    });
                } else {
                    callback.onFailed();
                }
            }
        }
    }

    /**
     * Plays the generic space sample; a failed load is ignored.
     */
    public void playSpaceKey(final Context context) {
        loadSound(context, "kb_btn_sound_space", new SoundCallback() {
            @Override
            public void onLoaded(int id) {
                playAsync(context,  id, UserSettings.getInstance().getEffectiveKeyPressVolume());
            }

            @Override
            public void onFailed() {

            }
        });
    }

    public void playFunctionKey(final Context context) {
        loadSound(context, "kb_btn_sound_function", new SoundCallback() {
            @Override
            public void onLoaded(int id) {
                playAsync(context,  id, UserSettings.getInstance().getEffectiveKeyPressVolume());
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Load outcome for loadSound: onLoaded receives a sample id from the pool for the caller's
     * side, and onFailed means there is no playable sample.
     */
    private interface SoundCallback {
        void onLoaded(int id);

        void onFailed();
    }

    /**
     * Applies the sound of whatever theme ThemeManager reports for this Context.
     */
    public void applyTheme(Context context) {
        applyThemeSound(context, ThemeManager.getInstance().getTheme(context));
    }

    /**
     * Loads default_a into the pool for this Context's side and remembers that pool. It does
     * nothing while defaultIds is non-empty; releasePool resets it by setting it to null.
     */
    public void loadDefaultSounds(Context context) {
        if (defaultIds == null || defaultIds.length == 0) {
            defaultIds = new int[1];
            defaultPool = poolFor(context);
            try {
                defaultIds[0] = poolFor(context).load(appContext, R.raw.default_a, 1);
            } catch (Exception e) {
                SystemUtils.logException(e);
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }
    }

    private void applyThemeSound(Context context, Theme theme) {
        // Does nothing when the theme's sound name equals the stored one for this side, so
        // reapplying the same theme keeps the loaded samples.
        if (!android.text.TextUtils.equals(theme.getSoundName(), soundNameFor(context))) {
            setSoundName (context, theme.getSoundName());
            // Ids belong to the old pool. So once anything is cached or theme files are set, the
            // pool is released and rebuilt, and the cache and files are cleared before the new set
            // loads.
            if (!loadedIdsFor(context).isEmpty() || soundFilesFor(context) != null) {
                releasePool(context);
                loadedIdsFor(context).clear();
                setSoundFiles (context, (Map<String, File>)null);
            }
            // The silent theme maps all four generic names to one silent clip. Positional names
            // stay uncached; with no theme files they fail and fall back to these generic names.
            if (android.text.TextUtils.equals(theme.getSoundName(), "silent")) {
                try {
                    int id = poolFor(context).load(appContext, R.raw.silent, 1);
                    loadedIdsFor(context).put("kb_btn_sound_char", id);
                    loadedIdsFor(context).put("kb_btn_sound_function", id);
                    loadedIdsFor(context).put("kb_btn_sound_space", id);
                    loadedIdsFor(context).put("kb_btn_sound_number", id);
                } catch (Exception e) {
                    SystemUtils.logException(e);
                }
            } else if (android.text.TextUtils.equals(theme.getSoundName(), "default")) {
                try {
                    int charId = poolFor(context).load(appContext, R.raw.default_a, 1);
                    int keyId = poolFor(context).load(appContext, R.raw.default_b, 1);
                    loadedIdsFor(context).put("kb_btn_sound_char", charId);
                    loadedIdsFor(context).put("kb_btn_sound_function", keyId);
                    loadedIdsFor(context).put("kb_btn_sound_space", keyId);
                    loadedIdsFor(context).put("kb_btn_sound_number", charId);
                } catch (Exception e) {
                    SystemUtils.logException(e);
                }
            } else {
                // A custom theme's files are used where present. Both bundled clips load, but they
                // fill only the generic names the theme lacks; positional names load lazily from
                // the files through loadSound.
                setSoundFiles(context, theme.getSoundFiles());
                try {
                    int charId = poolFor(context).load(appContext, R.raw.default_a, 1);
                    int keyId = poolFor(context).load(appContext, R.raw.default_b, 1);
                    if (soundFilesFor(context).get("kb_btn_sound_char") == null) {
                        loadedIdsFor(context).put("kb_btn_sound_char", charId);
                    }
                    if (soundFilesFor(context).get("kb_btn_sound_function") == null) {
                        loadedIdsFor(context).put("kb_btn_sound_function", keyId);
                    }
                    if (soundFilesFor(context).get("kb_btn_sound_space") == null) {
                        loadedIdsFor(context).put("kb_btn_sound_space", keyId);
                    }
                    if (soundFilesFor(context).get("kb_btn_sound_number") == null) {
                        loadedIdsFor(context).put("kb_btn_sound_number", charId);
                    }
                } catch (Exception e) {
                    SystemUtils.logException(e);
                }
            }
        }
    }


    /**
     * Releasing frees every sample in the pool. If the default clip lived there, defaultIds is
     * cleared so that loadDefaultSounds loads it again into the new pool.
     */
    private void releasePool(final Context context) {
        if (poolFor(context) != null) {
            boolean reloadDefault = defaultPool == poolFor(context);
            poolFor(context).release();
            recreatePool(context);
            if (reloadDefault) {
                defaultIds = null;
                loadDefaultSounds(context);
            }
        }
    }

}
