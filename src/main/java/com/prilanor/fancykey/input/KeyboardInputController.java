/*
 * Connects an Android input method's text field to a prediction engine. Key presses, deletes,
 * space handling and suggestion picks go to the engine first, and its InputResponse is then copied
 * into the editor through InputTextBuffer. The engine is built on an io thread and installed on
 * the main thread. Settings changed while it is null are queued as Task objects and run, in order,
 * once it loads. Suggestion requests enter triggerSubject, are held back while one is running, are
 * built on a computation thread and shared as suggestionStream, while updateSubject emits 1
 * whenever dependent UI should refresh.
 */
package com.prilanor.fancykey.input;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.UserDictionary;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.KeyboardLayout;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;
import com.prilanor.fkinputengineandroid.fkinputengine.InputResponse;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import io.reactivex.annotations.NonNull;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KeyboardInputController {
  private final int debounceMillis = 500;
  /**
   * Trigger codes for requestSuggestions: triggerManual makes buildSuggestions call endSwipe and
   * also forward the raw array to suggestionsSubject, triggerCommit clears every auto-commit flag,
   * and triggerInput is the plain refresh used by most edits.
   */
  private final int triggerManual = 1;
  private final int triggerInput = 2;
  private final int triggerCommit = 3;
  private String previousText = "";
  private String currentText = "";
  private InputEngine engine = null;
  private boolean composingDirty = false;
  private boolean selectionChanged = false;
  /**
   * Set when handleDeleteRevert deletes without a selection or pending space, and cleared by the
   * next onKeyInput; while set, canPredict refuses when the typed text ends in a space.
   */
  private boolean deleteUndoPending = false;
  /**
   * Set by markPendingSpace; the next non-space key commits a space to editor and engine before
   * its own character, and canPredict answers true while it is set.
   */
  private boolean spacePending = false;
  /**
   * Time of the last single space typed through onKeyInput; handleSpaceKey compares against it
   * with a 500 ms window.
   */
  private long lastSpaceTime = 0;
  private long lastEventTime = 0;
  private boolean autoCorrection = true;
  private boolean composingEnabled = true;
  /**
   * 1001 turns on engine auto capitalization and makes canPredict depend on sentence start; 1003
   * turns on forced upper capitalization; other values disable both.
   */
  private int inputMode = 1001;
  /**
   * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
   * that constructs this controller; what 1 always requests triggerInput suggestions.
   */
  private final Handler delayHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          requestSuggestions(triggerInput);
          break;
        default:
          break;
      }
    }
  };
  /**
   * True from the moment a trigger passes the filter until its result reaches the main-thread
   * subscriber; queuedTrigger keeps only the latest trigger blocked meanwhile, with 0 meaning
   * none.
   */
  private boolean requestPending = false;
  private int queuedTrigger = 0;
  /**
   * Starts true so the first engine load happens; cleared by both success and failure of
   * loadEngine, and checked when a suggestion result arrives so a deferred reload runs then.
   */
  private boolean needsReload = true;
  /**
   * Engine calls made while engine is null; onLoaded runs them in insertion order and then clears
   * the list.
   */
  private List<Task> pendingTasks = new ArrayList<>();
  /**
   * 1 capitalizes the first letter and 2 upper-cases every suggestion string before
   * applySuggestions commits one; 0 leaves them unchanged.
   */
  private int casingMode = 0;
  private CompositeDisposable disposables = new CompositeDisposable();
  private FancyKeyboardService keyboardService;
  private InputTextBuffer textBuffer;
  private AsyncSubject<InputEngine> engineSubject;
  private PublishSubject<Integer> triggerSubject;
  private PublishSubject<Integer> updateSubject;
  /**
   * Receives raw suggestion arrays only for triggerManual; its subscriber commits the chosen one
   * through applySuggestions.
   */
  private PublishSubject<Suggestion[]> suggestionsSubject;
  private Observable<SuggestionItem[]> suggestionStream;

  public KeyboardInputController(FancyKeyboardService keyboardService) {
    this.keyboardService = keyboardService;
    this.textBuffer = new InputTextBuffer(keyboardService.getCurrentInputConnection());
    engineSubject = AsyncSubject.create();
    triggerSubject = PublishSubject.create();
    updateSubject = PublishSubject.create();
    suggestionsSubject = PublishSubject.create();
    // Triggers hop to the main thread, wait 50 ms, pass the busy filter, are turned into items on
    // a computation thread, and are multicast with share(), so each trigger builds suggestions
    // once no matter how many subscribers listen.
    suggestionStream = triggerSubject
        .observeOn(AndroidSchedulers.mainThread())
        .delay(50, TimeUnit.MILLISECONDS)
        .filter(new Predicate() {
          @Override
          public boolean test(Object o) {
            return shouldEmit((Integer) o);
          }

          // While a request is running, only the latest trigger is kept and replayed afterwards.
          public boolean shouldEmit(Integer trigger) {
            // Example: trigger 2 arrives and runs; triggers 2 then 3 arrive during it, so
            // queuedTrigger ends as 3 and the earlier 2 is dropped.
            if (requestPending) {
              queuedTrigger = trigger;
              return false;
            } else {
              requestPending = true;
              return true;
            }
          }
        })
        .observeOn(Schedulers.computation())
        .map(new Function() {
          @Override
          public Object apply(Object o) {
            return toSuggestions((Integer) o);
          }

          public SuggestionItem[] toSuggestions(Integer trigger) {
            return buildSuggestions(trigger);
          }
        })
        .share();

    // This subscriber keeps the shared stream connected and is the only place requestPending is
    // cleared; without it the filter would block every trigger after the first.
    disposables.add(
        suggestionStream
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
              @Override
              public void accept(Object o) {
                onSuggestionsReady((SuggestionItem[]) o);
              }

              public void onSuggestionsReady(SuggestionItem[] suggestions) {
                requestPending = false;
                // A pending reload takes priority and the queued trigger stays in queuedTrigger
                // instead of being replayed now; reloading here, with no request running, avoids
                // destroying the engine while buildSuggestions may still use it.
                if (needsReload) {
                  if (engine != null) {
                    engine.destroy();
                    engine = null;
                  }
                  loadEngine();
                } else if (queuedTrigger != 0) {
                  int trigger = queuedTrigger;
                  queuedTrigger = 0;
                  triggerSubject.onNext(trigger);
                }
              }
            })
    );
    // buildSuggestions emits on the computation thread, so the array is moved to the main thread
    // before applySuggestions edits the text.
    disposables.add(
        suggestionsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
              @Override
              public void accept(Object o) {
                onSuggestionsAvailable((Suggestion[]) o);
              }

              public void onSuggestionsAvailable(Suggestion[] suggestions) {
                applySuggestions(suggestions);
              }
            })
    );
  }

  /**
   * The service's input connection changes per editor, so the buffer is rebound first; the engine
   * context is rebuilt only when a connection is present.
   */
  public void onStartInput(EditorInfo attribute, boolean restarting) {
    textBuffer.updateConnection(keyboardService.getCurrentInputConnection());
    if (textBuffer.isConnected()) {
      syncEngineContext();
    }
  }

  /**
   * While a suggestion request is running this only sets the flag; the suggestion result handler
   * then performs the destroy and reload.
   */
  public void reloadEngine() {
    needsReload = true;
    if (!requestPending) {
      if (engine != null) {
        engine.destroy();
        engine = null;
      }
      loadEngine();
    }
  }

  public boolean needsReload() {
    return needsReload;
  }

  /**
   * When the current language's dictionary is not ready, a non-default language is replaced by the
   * default and the default one is installed. The language is read again afterwards because the
   * reset can change it. Korean starts with MODE_ON and switches set10KeyMode on when the layout
   * name contains "9KEY". An engine that already reports ready is destroyed before initialize, and
   * a false result from initialize is reported as an error.
   */
  public void loadEngine() {
    Single.create(new SingleOnSubscribe<InputEngine>() {
      @Override
      public void subscribe(SingleEmitter<InputEngine> emitter) {
        try {
          long startTime = System.currentTimeMillis();
          InputEngine engine = InputEngine.getInstance();
          LanguageManager manager = LanguageManager.getInstance();
          LanguageMeta language = manager.getCurrentLanguage();
          if (!manager.isDictionaryReady(language)) {
            if (!language.isDefaultLanguage()) {
              manager.resetToDefault();
            } else {
              manager.installLanguage(manager.getCurrentLanguage());
            }
          }
          language = LanguageManager.getInstance().getCurrentLanguage();
          String dictPath = LanguageManager.getInstance().getLanguageDirectory(language);
          int use10Key = InputEngine.MODE_OFF;
          if (language.isKorean()) {
            use10Key = InputEngine.MODE_ON;
          }
          if (engine.isEngineReady()) {
            engine.destroy();
          }
          boolean initialized = engine.initialize(dictPath, language.getDictName(), use10Key);
          if (initialized) {
            if (language.isKorean()) {
              boolean is9Key = manager.getLayoutName(language).contains("9KEY");
              engine.set10KeyMode(is9Key);
            }
            emitter.onSuccess(engine);
          } else {
            emitter.onError(new RuntimeException("engine load failed"));
          }
          long elapsedTime = System.currentTimeMillis() - startTime;
        } catch (Exception e) {
          emitter.onError(e);
        }
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          @Override
          public void onSuccess(Object o) {
            onLoaded((InputEngine) o);
          }

          // Clearing needsReload here stops every later suggestion result from retrying the load;
          // engine keeps its previous value and pendingTasks stay queued.
          @Override
          public void onError(Throwable e) {
            SystemUtils.logException(e);
            needsReload = false;
          }

          // The field is assigned before the queued tasks run because they call through it. An
          // exception logged by the catch skips whatever steps remain, such as the context sync.
          public void onLoaded(InputEngine engine) {
            needsReload = false;
            try {
              KeyboardInputController.this.engine = engine;
              KeyboardInputController.this.engine.setAutoCapitalization(true);
              KeyboardInputController.this.loadUserDictionary();
              for (Iterator iterator = KeyboardInputController.this.pendingTasks.iterator(); iterator.hasNext(); ) {
                Task task = (Task) iterator.next();
                task.execute();
              }
              KeyboardInputController.this.pendingTasks.clear();
              KeyboardInputController.this.syncEngineContext();
              updateSubject.onNext(1);
            } catch (Exception e) {
              com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            }
          }
        });
  }

  public void saveEngineState() {
    if (engine != null) {
      engine.saveData();
    }
  }

  /**
   * The deferred task reads this.inputMode when it runs but uses the autoCorrection captured at
   * this call; repeated calls queue repeated tasks, run in call order.
   */
  public void configure(final boolean autoCorrection, int inputMode, boolean composingEnabled) {
    this.autoCorrection = autoCorrection;
    this.inputMode = inputMode;
    this.composingEnabled = composingEnabled;
    if (engine != null) {
      engine.setAutoCapitalization(this.inputMode == 1001);
      engine.setAutoCorrection(autoCorrection);
      engine.setForceUpperCapitalization(this.inputMode == 1003);
    } else {
      pendingTasks.add(
          new Task() {
            @Override
            public void execute() {
              engine.setAutoCapitalization(KeyboardInputController.this.inputMode == 1001);
              engine.setAutoCorrection(autoCorrection);
              engine.setForceUpperCapitalization(KeyboardInputController.this.inputMode == 1003);
            }
          }
      );
    }
  }

  /**
   * Deferred until the engine exists; the layout is captured and converted to key data only when
   * the task runs.
   */
  public void setLayout(final KeyboardLayout layout) {
    if (engine != null) {
      engine.setKeyboardData(layout.toKeyDataArray(), layout.getWidth(), layout.getHeight());
    } else {
      pendingTasks.add(
          new Task() {
            @Override
            public void execute() {
              engine.setKeyboardData(layout.toKeyDataArray(), layout.getWidth(), layout.getHeight());
            }
          }
      );
    }
  }

  /**
   * Reads the system user dictionary on an io thread and emits pairs of lowercased shortcut and
   * word, skipping rows with an empty word or shortcut. On the main thread a pair whose two parts
   * are equal is learned as a word and any other becomes a shortcut. Example: shortcut "Hi" with
   * word "Hi" gives ("hi", "Hi"), which no longer match, so addShortcut("hi", "Hi") is called.
   */
  public void loadUserDictionary() {
    if (engine != null) {
      Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
        @Override
        public void subscribe(@NonNull ObservableEmitter<Pair<String, String>> emitter) {
          CharSequence shortcut = null;
          CharSequence text = null;
          ContentResolver cr = FancyKeyApplication.getAppContext().getContentResolver();
          if (cr != null) {
            Cursor cursor = null;
            try {
              cursor = cr.query(
                  UserDictionary.Words.CONTENT_URI,
                  new String[]{UserDictionary.Words.WORD, UserDictionary.Words.SHORTCUT}, null, null, null);
              if (null != cursor) {
                while (cursor.moveToNext()) {
                  text = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.WORD));
                  shortcut = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.SHORTCUT));
                  if (!TextUtils.isEmpty(shortcut) && !TextUtils.isEmpty(text)) {
                    emitter.onNext(new Pair<>(shortcut.toString().toLowerCase(), text.toString()));
                  }
                }
              }
            } catch (Exception e) {
              com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            } finally {
              // Completing in finally ends the stream whether the query succeeded or threw.
              emitter.onComplete();
              if (null != cursor) {
                cursor.close();
              }
            }
          }
        }
      })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer() {
            @Override
            public void accept(@NonNull Object o) {
              onDictionaryWord((Pair) o);
            }

            public void onDictionaryWord(@NonNull Pair<String, String> pair) {
              if (engine != null) {
                if (pair.first.equals(pair.second)) {
                  engine.learnWord(pair.first, true);
                } else {
                  engine.addShortcut(pair.first.toLowerCase(), pair.second);
                }
              }
            }
          });
      // Runs immediately, before any dictionary rows arrive from the io thread.
      engine.learnWord("FancyKey", true);
    }
  }

  public void markSelectionChanged() {
    selectionChanged = true;
  }

  /**
   * Acts only when start or end actually moved; the engine is resynced when updateSelection
   * reports that a composing region was present.
   */
  public void onSelectionUpdated(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
    if (oldSelStart != newSelStart || oldSelEnd != newSelEnd) {
      boolean hadComposing = textBuffer.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
      if (hadComposing) {
        syncEngineContext();
      }
      selectionChanged = false;
    }
  }

  /**
   * Rebuilds engine state from the editor: the text before the cursor becomes both the engine
   * context and the buffer's typed text, then the composing region is reset to the engine's
   * current word. Used after any edit where editor and engine may disagree.
   */
  public void syncEngineContext() {
    if (engine != null && textBuffer.isConnected()) {
      resetTypingState();
      String text = textBuffer.getTextBeforeCursor();
      engine.setInputContext(text);
      textBuffer.setTypedText(text);
      updateComposing();
      updateSubject.onNext(1);
    }
  }

  /**
   * Returns false for the listed punctuation and for any character at or below code 32, such as
   * space and control characters. Example: 'a' is true, ',' and ' ' are false, and apostrophe and
   * hyphen are true because they are not listed.
   */
  private boolean isWordCharacter(Character ch) {
    if ("~`!@#$%^&*()_=+{[}]\\|;:\",<.>/?".indexOf(ch) != -1) {
      return false;
    }
    return ch > (char) 32;
  }

  private void resetTypingState() {
    spacePending = false;
    lastSpaceTime = 0;
    composingDirty = false;
  }

  /**
   * Order matters: an Enter with an IME action other than 1 runs the action instead of typing, a
   * multi-character string outside Korean is committed as a word, and at a separator the key
   * bypasses the engine. Only after these checks is any pending space flushed and the character
   * sent to the engine.
   */
  public void onKeyInput(String keyString, FloatPoint location) {
    if (engine != null && textBuffer.isConnected()) {
      if (textBuffer.hasSelection()) {
        textBuffer.clearComposingRegion();
      }
      deleteUndoPending = false;
      if (TextUtils.equals(keyString, "\n") && keyboardService.getImeAction() != 1) {
        textBuffer.performEditorAction(keyboardService.getImeAction());
        return;
      }
      boolean isKorean = LanguageManager.getInstance().getCurrentLanguage().isKorean();
      if (keyString.length() > 1 && !isKorean) {
        commitWord(keyString);
        return;
      }
      if (textBuffer.isAtSeparator() && !isKorean) {
        commitTextInput(keyString, false, true);
        return;
      }
      char ch = keyString.charAt(0);
      if (spacePending && ch != 32) {
        textBuffer.finishComposing();
        textBuffer.commitText(" ", false, 1);
        engine.inputString(" ", true);
        spacePending = false;
      }
      String contextText = engine.getContextText();
      if (ch == 32) {
        // The engine context already ends in a space, so this is a second consecutive space and
        // goes to the double-space handling.
        if (contextText.endsWith(" ")) {
          handleSpaceKey(contextText);
          return;
        }
        lastSpaceTime = System.currentTimeMillis();
      }
      TouchPoint point = new TouchPoint();
      // Without a location the TouchPoint keeps its default coordinates.
      if (location != null) {
        point.x = location.getX();
        point.y = location.getY();
      }
      InputResponse response = engine.inputCharacter((char) ch, point);
      // Drops a deleted prefix that is re-inserted unchanged. Example: delete "teh" with insert
      // "teh " becomes delete "" with insert " ".
      if (response.deleteString.length() > 0 && response.insertString.startsWith(response.deleteString)) {
        response.insertString = response.insertString.substring(response.deleteString.length());
        response.deleteString = "";
      }
      textBuffer.beginBatch();
      // When the engine made no correction, or would replace text with identical text, only the
      // typed character is committed.
      if (!response.autoCorrection || response.insertString.equals(response.deleteString)) {
        textBuffer.finishComposing();
        textBuffer.commitText(String.valueOf(ch), true, 1);
      } else {
        // With auto-correction off, a response to '.' or ',' that ends in a space is trimmed on
        // both sides before it is applied.
        if (!autoCorrection && response.insertString.endsWith(" ") && (ch == '.' || ch == ',')) {
          response.insertString = response.insertString.trim();
        }
        applyResponse(response);
      }
      updateComposing();
      textBuffer.endBatch();
      spacePending = false;
      requestSuggestions(triggerInput);
      updateSubject.onNext(1);
    }
  }

  /**
   * commitWord refreshes with triggerInput while commitPlainWord uses triggerCommit, which makes
   * buildSuggestions clear every auto-commit flag.
   */
  public void commitWord(String word) {
    commitTextInput(word, true, true);
  }

  public void commitPlainWord(String word) {
    commitTextInput(word, true, false);
  }

  private void commitTextInput(String text, boolean autoCorrect, boolean replaceComposing) {
    if (!textBuffer.isConnected()) {
      return;
    }
    boolean isKorean = LanguageManager.getInstance().getCurrentLanguage().isKorean();
    // Korean text is committed directly and the engine context emptied, with no suggestion request
    // or update signal.
    if (isKorean) {
      textBuffer.commitText(text, replaceComposing, 1);
      if (engine != null) {
        engine.setInputContext("");
      }
      return;
    }
    // The engine sees the text before the editor does, so its context already includes the word
    // when suggestions are requested.
    if (engine != null) {
      engine.inputString(text, true);
    }
    if (textBuffer.hasSelection()) {
      textBuffer.clearComposingRegion();
    }
    textBuffer.finishComposing();
    textBuffer.commitText(text, replaceComposing, 1);
    requestSuggestions(autoCorrect ? triggerInput : triggerCommit);
    updateSubject.onNext(1);
  }

  public void onSuggestionPicked(Suggestion suggestion) {
    if (engine != null) {
      InputResponse response = engine.inputSuggestion(suggestion);
      textBuffer.beginBatch();
      applyResponse(response);
      textBuffer.endBatch();
      updateComposing();
      // A word capitalized only at its first letter is learned lowercased. Example: "Paris" is
      // learned as "paris", while "ABC" and "hello" are learned unchanged.
      if (Character.isUpperCase(suggestion.suggestionString.charAt(0))
          && !org.apache.commons.lang3.StringUtils.isAllUpperCase((CharSequence) suggestion.suggestionString)) {
        engine.learnWord(suggestion.suggestionString.toLowerCase(), true);
      } else {
        engine.learnWord(suggestion.suggestionString, true);
      }
    }
  }

  /**
   * Learns the lowercased string, then deletes a dictionary entry using the same casing rule as
   * onSuggestionPicked. Example: "Paris" learns "paris" and deletes "paris"; "ABC" learns "abc"
   * and deletes "ABC".
   */
  public void onSuggestionLongPress(Suggestion suggestion) {
    if (engine != null) {
      engine.learnWord(suggestion.suggestionString.toLowerCase(), true);
      if (Character.isUpperCase(suggestion.suggestionString.charAt(0))
          && !org.apache.commons.lang3.StringUtils.isAllUpperCase((CharSequence) suggestion.suggestionString)) {
        engine.deleteDictWord(suggestion.suggestionString.toLowerCase());
      } else {
        engine.deleteDictWord(suggestion.suggestionString);
      }
      requestSuggestions(triggerInput);
    }
  }

  /**
   * The manual trigger makes buildSuggestions call endSwipe and pass the result to
   * applySuggestions, which commits a suggestion; the flagged space is written before the next
   * non-space key.
   */
  public void markPendingSpace() {
    spacePending = true;
    requestSuggestions(triggerManual);
  }

  // A second space typed quickly after a word becomes ". ".
  private void handleSpaceKey(String contextText) {
    // The period form needs the twin-space setting on, under 500 ms since lastSpaceTime, and a
    // word character before the end of the context. Example: "hi " plus a space 300 ms later
    // becomes "hi. ". The buffer replaces its earlier space with ". ", and the engine mirrors this
    // by deleting one character and inputting "." and " ".
    long timeSinceLast = System.currentTimeMillis() - lastSpaceTime;
    textBuffer.finishComposing();
    if (!UserSettings.getInstance().isConvertTwinSpace() || timeSinceLast >= 500
        || !WordEndChecker.hasWordCharBeforeEnd(contextText)) {
      textBuffer.commitText(" ", false, 1);
      engine.inputString(" ", false);
    } else {
      textBuffer.beginBatch();
      textBuffer.deleteChars(1);
      textBuffer.commitText(".", false, 1);
      textBuffer.commitText(" ", false, 1);
      textBuffer.endBatch();
      engine.deleteCharacter(false);
      engine.inputString(".", false);
      engine.inputString(" ", true);
    }
    requestSuggestions(triggerInput);
    updateSubject.onNext(1);
  }

  /**
   * The composing region follows the engine's current word only when composing is enabled, but a
   * suggestion refresh is always scheduled 100 ms later.
   */
  private void updateComposing() {
    String word = engine.getCurrentWord();
    if (composingEnabled) {
      textBuffer.setComposingText(word);
    }
    scheduleUpdate(triggerInput, 100);
  }

  public void deleteBefore(String text) {
    textBuffer.deleteTextBefore(text);
  }

  public void commitComposing(String text) {
    textBuffer.commitText(text, true, 1);
  }

  /**
   * The engine deletes first, either one character or its whole current word, and the drop in its
   * context length is how many characters the editor must lose, at least 1. Example: context "say
   * hel" (7) with current word "hel" shrinks to "say " (4), so three single-character deletes
   * follow. If the editor loses a different count, the engine is resynced from the editor.
   */
  public void handleBackspace() {
    if (engine == null) {
      return;
    }

    if (textBuffer.hasSelection()) {
      textBuffer.clearComposingRegion();
      updateSubject.onNext(1);
      syncEngineContext();
    } else {
      int beforeLength = engine.getContextText().length();
      if (engine.getCurrentWord().length() == 0) {
        engine.deleteCharacter(false);
      } else {
        engine.deleteCurrentWord();
      }
      int eatLength = beforeLength - engine.getContextText().length();
      if (eatLength < 1) {
        eatLength = 1;
      }
      textBuffer.beginBatch();
      textBuffer.finishComposing();
      String beforeText = textBuffer.getTypedText();
      int count = beforeText.length();
      while (true) {
        if (count - textBuffer.getTypedText().length() >= eatLength) {
          break;
        }
        // A true result from deleteChars stops the loop after the engine is resynced from the
        // editor.
        if (textBuffer.deleteChars(1)) {
          syncEngineContext();
          break;
        }
      }
      int diff = beforeText.length() - textBuffer.getTypedText().length();
      if (diff != eatLength) {
        syncEngineContext();
      }
      updateComposing();
      textBuffer.endBatch();
      requestSuggestions(triggerInput);
      updateSubject.onNext(1);
    }
  }

  /**
   * A selection is cleared, and a pending space is undone through handleBackspace. Otherwise the
   * engine's delete may report a reversion, which re-applies its response instead of a plain
   * delete. In the non-Korean path the editor always loses one character first. If it lost more
   * than the engine, the engine deletes extra characters until both match. Example: engine eats 1
   * and editor diff is 2, so one more engine delete runs.
   */
  public void handleDeleteRevert() {
    if (this.engine != null && textBuffer.isConnected()) {
      if (textBuffer.hasSelection()) {
        textBuffer.clearComposingRegion();
        updateSubject.onNext(1);
        syncEngineContext();
      } else if (spacePending) {
        handleBackspace();
        spacePending = false;
        updateSubject.onNext(1);
      } else {
        deleteUndoPending = true;
        if (LanguageManager.getInstance().getCurrentLanguage().isKorean()) {
          InputResponse response = this.engine.deleteCharacter(false);
          if (response.deleteReversion) {
            applyResponse(response);
          } else {
            textBuffer.deleteChars(1);
          }
        } else {
          int beforeLength = this.engine.getContextText().length();
          InputResponse response = this.engine.deleteCharacter(true);
          textBuffer.beginBatch();
          int eatLength = beforeLength - this.engine.getContextText().length();
          textBuffer.finishComposing();
          String beforeText = textBuffer.getTypedText();
          if (textBuffer.deleteChars(1)) {
            syncEngineContext();
          }
          if (response.deleteReversion) {
            applyResponse(response);
          } else {
            int diff = beforeText.length() - textBuffer.getTypedText().length();
            while (eatLength < diff) {
              this.engine.deleteCharacter(false);
              eatLength++;
            }
          }
          updateComposing();
          updateSubject.onNext(1);
          textBuffer.endBatch();
        }
      }
    }
  }

  /**
   * Commits the first suggestion flagged for auto-commit, or the first suggestion when none is
   * flagged, after applying casingMode. A space is prepended unless the context is empty or ends
   * in a space or newline. Example: context "hello" and suggestion "world" commit " world" and
   * leave "world" as composing text.
   */
  private void applySuggestions(Suggestion[] suggestions) {
    if (suggestions == null || suggestions.length == 0) {
      return;
    }
    if (!textBuffer.isConnected()) {
      return;
    }
    if (textBuffer.hasSelection()) {
      textBuffer.clearComposingRegion();
    }
    if (this.casingMode == 1) {
      for (int i = 0; i < suggestions.length; i++) {
        suggestions[i].suggestionString = org.apache.commons.lang3.StringUtils.capitalize(suggestions[i].suggestionString);
      }
    } else if (this.casingMode == 2) {
      for (int i = 0; i < suggestions.length; i++) {
        suggestions[i].suggestionString = org.apache.commons.lang3.StringUtils.upperCase(suggestions[i].suggestionString);
      }
    }
    String prefix = suggestions[0].suggestionString;
    int i = 0;
    while (true) {
      if (i >= suggestions.length) {
        break;
      }
      if (suggestions[i].shouldAutoCommit) {
        prefix = suggestions[i].suggestionString;
        break;
      }
      i++;
    }
    textBuffer.finishComposing();
    String contextText = this.engine.getContextText();
    if (!contextText.endsWith(" ") && !contextText.endsWith("\n") && contextText.length() != 0) {
      prefix = " " + prefix;
    }
    if (this.engine != null) {
      this.engine.inputString(prefix, false);
    }
    textBuffer.commitText(prefix, true, 1);
    textBuffer.setComposingText(prefix.trim());
    updateSubject.onNext(1);
  }

  /**
   * The cursor position is taken after the deletion and before insertion, so the CorrectionInfo
   * points where the replacement starts. Outside Korean, a correction is reported only when the
   * trimmed insertion is longer than one character and does not merely extend the deleted text, as
   * in "teh" replaced by "the ".
   */
  private void applyResponse(InputResponse response) {
    textBuffer.finishComposing();
    deleteBefore(response.deleteString);
    int before = textBuffer.getCursorPosition();
    commitComposing(response.insertString);
    if (!LanguageManager.getInstance().getCurrentLanguage().isKorean() &&
        org.apache.commons.lang3.StringUtils.trim(response.insertString).length() > 1 &&
        !response.insertString.startsWith(response.deleteString)) {
      textBuffer.commitCorrection(new CorrectionInfo(before, response.deleteString, response.insertString));
    }
  }

  private void requestSuggestions(int trigger) {
    triggerSubject.onNext(trigger);
  }

  /**
   * Removing earlier messages keeps only the latest scheduled refresh; the message always requests
   * triggerInput, whatever trigger is passed.
   */
  private void scheduleUpdate(int trigger, int delay) {
    delayHandler.removeMessages(1);
    Message message = delayHandler.obtainMessage(1);
    delayHandler.sendMessageDelayed(message, delay);
  }

  /**
   * Runs on the computation thread. Only the first type-2 suggestion is flagged for auto-commit,
   * and every other suggestion loses its flag. All flags are cleared when auto-correction is off
   * or the trigger is triggerCommit. Example: flags on types [1, 2, 1] end as only index 1
   * flagged.
   */
  private SuggestionItem[] buildSuggestions(int trigger) {
    SuggestionItem[] glyphSuggestions;

    if (this.engine == null) {
      glyphSuggestions = new SuggestionItem[0];
    } else {
      Suggestion[] suggestions = trigger == triggerManual ? this.engine.endSwipe() : this.engine.getSuggestions();
      if (trigger == triggerManual) {
        suggestionsSubject.onNext(suggestions);
      }
      int suggestionCount = suggestions.length;
      if (suggestionCount == 0) {
        glyphSuggestions = new SuggestionItem[0];
      } else {
        SuggestionItem[] suggestionItems = new SuggestionItem[suggestionCount];
        boolean hasEmpty = false;
        for (int i = 0; i < suggestionCount; i++) {
          if (suggestions[i].suggestionType == 2) {
            suggestions[i].shouldAutoCommit = true;
            hasEmpty = true;
            break;
          }
        }
        for (int i = 0; i < suggestionCount; i++) {
          if ((hasEmpty && suggestions[i].suggestionType != 2) || !autoCorrection || trigger == triggerCommit) {
            suggestions[i].shouldAutoCommit = false;
          }
          suggestionItems[i] = new SuggestionItem(suggestions[i]);
        }
        boolean hasGlyph = false;
        for (Suggestion suggestion : suggestions) {
          if (suggestion.suggestionType == 3) {
            hasGlyph = true;
          }
        }
        SuggestionItem[] result = suggestionItems;
        // With emoji prediction on and no type-3 suggestion, slot min(length-1, 2) can become a
        // type-4 tag. Example: with five items, slot 2 takes the first tag found for items 0 or 1;
        // with one item the loop does not run.
        if (UserSettings.getInstance().isEmojiPrediction() && !hasGlyph) {
          int emojiTarget = Math.min(result.length - 1, 2);
          TagManager tagManager = TagManager.getInstance();
          SuggestionItem target = suggestionItems[emojiTarget];
          for (int i = 0; i < emojiTarget; i++) {
            SuggestionItem candidate = suggestionItems[i];
            String tag = tagManager.getFirstTag(candidate.getText());
            if (tag == null || target == null) {
              continue;
            }
            if (suggestionItems.length < 2) {
              SuggestionItem[] expanded = new SuggestionItem[suggestionItems.length + 1];
              System.arraycopy(suggestionItems, 0, expanded, 0, suggestionItems.length);
              SuggestionItem added = new SuggestionItem(candidate.getSuggestion());
              added.setType(4);
              added.setText(tag);
              added.getSuggestion().setSuggestionString(tag);
              expanded[expanded.length - 1] = added;
              return expanded;
            } else {
              target.setType(4);
              target.setText(tag);
              target.getSuggestion().setSuggestionString(tag);
              break;
            }
          }

        }
        glyphSuggestions = result;
      }
    }
    return glyphSuggestions;
  }

  /**
   * Items arrive on the computation thread, so subscribers that touch views must move to the main
   * thread themselves.
   */
  public Observable<SuggestionItem[]> getSuggestionStream() {
    return this.suggestionStream;
  }

  /**
   * Each value is 1 and only signals that the UI should refresh; it is emitted on the thread of
   * the method that edited the text.
   */
  public Observable<Integer> getUpdateStream() {
    return this.updateSubject;
  }

  public boolean isStartOfSentence() {
    if (this.engine == null) {
      return false;
    }
    return this.engine.isStartOfSentence();
  }

  public int getInputMode() {
    return this.inputMode;
  }

  public boolean isAutoCorrection() {
    return this.autoCorrection;
  }

  public void setAutoCorrection(final boolean autoCorrection) {
    this.autoCorrection = autoCorrection;
    if (this.engine != null) {
      this.engine.setAutoCorrection(autoCorrection);
    } else {
      pendingTasks.add(
          new Task() {
            @Override
            public void execute() {
              KeyboardInputController.this.engine.setAutoCorrection(autoCorrection);
            }
          }
      );
    }
  }

  /**
   * Allows prediction while a space is pending, and otherwise only with composing enabled and at
   * most one trailing space. It refuses a trailing space when the prediction bar is off or a
   * delete-undo is pending, and refuses when the last non-space character is not a word character.
   * Example: "hello  " has two trailing spaces and is refused; "hello " in mode 1001 passes unless
   * the engine reports sentence start. Other modes need non-empty text.
   */
  public boolean canPredict() {
    if (this.engine == null) {
      return false;
    }
    if (spacePending) {
      return true;
    }
    if (!composingEnabled) {
      return false;
    } else {
      String text = textBuffer.getTypedText();
      String sText = org.apache.commons.lang3.StringUtils.stripEnd(text, " ");
      int eat = text.length() - sText.length();
      if (!UserSettings.getInstance().isPredictionBar() && text.endsWith(" ")) {
        return false;
      }
      if (eat > 0 && deleteUndoPending) {
        return false;
      }
      if (eat > 1) {
        return false;
      }
      if (sText.length() > 0 && !isWordCharacter(Character.valueOf(sText.charAt(sText.length() - 1)))) {
        return false;
      }
      if (this.inputMode == 1001) {
        if (!isStartOfSentence()) {
          return true;
        }
        return false;
      } else if (text.length() <= 0) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * A raw key event can change the editor outside the engine, so the context is rebuilt right
   * after it is sent.
   */
  public boolean handleKeyEvent(KeyEvent event) {
    boolean commitText = textBuffer.sendKeyEvent(event);
    syncEngineContext();
    return commitText;
  }

  public boolean performContextMenu(int actionId) {
    return textBuffer.performContextMenuAction(actionId);
  }

  public CharSequence getSelectedText(int flags) {
    return textBuffer.getSelectedText(flags);
  }

  public String getTextBeforeCursor() {
    return textBuffer.getTextBeforeCursor();
  }

  public String getTextAfterCursor() {
    return textBuffer.getTextAfterCursor();
  }

  public void setCasingMode(int casingMode) {
    this.casingMode = casingMode;
  }

  /**
   * Disposing ends the two internal subscriptions, including the one that clears requestPending,
   * and the service reference is dropped.
   */
  public void release() {
    this.disposables.dispose();
    this.keyboardService = null;
  }
}
