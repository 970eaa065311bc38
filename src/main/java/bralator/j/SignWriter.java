/*
 * Writes a sign string to a text file in a fixed folder under external storage, creating the
 * folder if it is missing. writeSignAsync skips a null sign and otherwise writes on a new
 * background thread. resetSign overwrites the file with an empty string on the calling thread.
 * Write exceptions are caught here, and neither public method returns a result.
 */
package bralator.j;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 辅助类
 */
public class SignWriter {

    private static String[] packageNames = new String[]{"gift.wojingdaile",
            "gift.wallet.game", "gift.wallet.orion", "gift.wallet.libra"};

    private static ArrayList<String> packageList = new ArrayList<String>();

    static {
        for (int i = 0; i < packageNames.length; i++) {
            packageList.add(packageNames[i]);
        }
    }


    private static boolean writeFile(String filename, String content) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(content);
        boolean success = false;
        FileOutputStream outputStream;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File cfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                        "/giftwallet" + "/lockscreen/");
                if (!cfile.exists()) {
                    cfile.mkdirs();
                }
                // FileOutputStream truncates an existing file, so each write replaces the previous
                // sign entirely.
                outputStream = new FileOutputStream(new File(cfile, filename));
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(buffer.toString().getBytes());
                outputStream.close();
            }
            success = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return success;
    }

    public static void writeSignAsync(final String sign) {
        if (sign != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeFile("lcokscreensign.txt", sign);
                }
            }).start();
        }
    }

    public static void resetSign() {
        writeFile("lcokscreensign.txt", "");
    }

}
