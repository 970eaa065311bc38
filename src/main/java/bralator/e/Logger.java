/*
 * Hands out one shared logger, created when a nested holder class first loads. Its log method
 * currently ignores every call, so tags and messages passed to it have no effect.
 */
package bralator.e;

/**
 * 用于代码调试，开启关闭log(可以做到真正关闭)
 */
public class Logger {


    private Logger() {

    }

    private static Logger instance = null;

    public static Logger getInstance() {
        // The holder's field is set when the holder class loads; this check only copies it into
        // the outer static field the first time.
        if (instance == null) {
            instance = SingletonHolder.instance;
        }
        return instance;
    }

    private StringBuffer buffer = null;

    /**
     * 辅助log记录信息（当前不做任何记录）
     *
     * @param tag     TAG
     * @param message log 内容
     */
    public void log(String tag, final String message) {
    }

    private static class SingletonHolder {
        private static Logger instance = new Logger();
    }
}
