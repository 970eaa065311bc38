/*
 * Lazily loads a word-to-tags table and answers lookups on it by lower-cased word. On first use it
 * reads '%'-separated lines from a bundled raw resource or, once the UsageDataStore flag is set,
 * from the app-private file "tag". Whatever it loaded is then written back to "tag" and the flag
 * set, so later loads read the stored copy. The shared singleton is created with double-checked
 * locking.
 */
package com.prilanor.fancykey.input;

import android.content.Context;
import android.support.annotation.Nullable;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;

import org.apache.commons.io.LineIterator;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagManager {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TagManager instance;
    /**
     * Maps each key word to its tags, in file order.
     */
    private Map<String, List<String>> tagMap = new HashMap<>();
    private boolean ready = false;
    private boolean loaded=false;

    public static TagManager getInstance() {
        if (instance == null) {
            synchronized (TagManager.class) {
                if (instance == null) {
                    instance = new TagManager();
                }
            }
        }
        return instance;
    }

    private void loadTags() {

        // Makes loading a one-time step per instance.
        if (loaded) return;

        Context context = FancyKeyApplication.getAppContext();
        InputStreamReader reader = null;
        // Chooses the source: the bundled file before the first save, the stored "tag" file after
        // it.
        boolean isEmojiLoaded = UsageDataStore.getInstance().isEmojiPredictionLoaded();
        try {

            if (!isEmojiLoaded) {
                // use our default tag file
                reader = new InputStreamReader(context.getResources().openRawResource(R.raw.tag4));
            } else {
                // use stored tag file
                reader = new InputStreamReader(context.openFileInput("tag"));
            }

            LineIterator it = new LineIterator(reader);
            while (it.hasNext()) {
                String line = it.nextLine();
                // Example: "cat%a%b" gives key "cat" with tags [a, b]; a line without '%' gives
                // one item and is skipped. split drops trailing empty strings, so the trailing '%'
                // written by saveTags adds no empty tag.
                List<String> items = Arrays.asList(line.split("%"));
                if (items.size() >= 2) {
                    List<String> values = new ArrayList<>(items.subList(1, items.size()));
                    tagMap.put(items.get(0), values);

                }
            }
            it.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after an IOException too, writing whatever was read, and the flag below is set
        // either way.
        saveTags(context, tagMap, "tag");
        UsageDataStore.getInstance().setEmojiPredictionLoaded();
        loaded=true;
    }

    // write the tag map to the given file, one '%'-separated line per key
    private void saveTags(Context context, Map<String, List<String>> tagMap, String fileName) {

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bos = new BufferedOutputStream(fos);

            for (Map.Entry<String,List<String>> entry: tagMap.entrySet()) {

                // Uses the platform default charset; the reader above decodes with the default
                // charset as well.
                bos.write(entry.getKey().getBytes());

                bos.write("%".getBytes());

                for (String value: entry.getValue()) {

                    bos.write(value.getBytes());
                    bos.write("%".getBytes());
                }
                // Each entry ends with '%' and a CRLF, which LineIterator strips back off when
                // read.
                bos.write("\r\n".getBytes());
            }

            bos.flush();
            bos.close();
            fos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    public List<String> getTags(String word) {
        loadTags();
        // Lookup is by lower-cased word, so keys in the file must be lower-case to be found;
        // returns null when the word has no entry.
        word = word.toLowerCase();
        return tagMap.get(word);
    }

    @Nullable
    public String getFirstTag(String word) {
        // Returns the first tag in file order, or null when the word has no entry or the entry is
        // empty.
        List<String> tags = getTags(word);
        return (tags != null && !tags.isEmpty()) ? tags.get(0) : null;
    }
}
