/*
 * Plain message record with public fields; toString joins all of them except date with vertical
 * bars.
 */
package bralator.model;

import java.util.Date;

/**
 * 消息类
 */
public class Notice {

    public String title;
    public int priority;
    public String body;
    public int count;
    public Date date;

    @Override
    public String toString() {
        return title + "|" + priority + "|" + body + "|" + count;
    }

}
