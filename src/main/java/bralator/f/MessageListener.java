package bralator.f;

import bralator.model.Notice;

/**
 * 监听消息
 */
public interface MessageListener {

    /**
     * 用于接收消息
     *
     * @param notice
     */
    public void onMessage(Notice notice);

}
