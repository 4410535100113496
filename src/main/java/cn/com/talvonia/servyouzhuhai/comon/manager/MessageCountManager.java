/*
 * Lazily created singleton keeping two counts under one lock, so a reader of the total never sees
 * one count updated without the other.
 */
package cn.com.talvonia.servyouzhuhai.comon.manager;

/**
 * 未读消息与反馈条数，办税页消息图标的红点显示二者之和；退出登录时清零。
 */
public class MessageCountManager {
    private static MessageCountManager instance;

    private int messageCount;
    private int feedbackCount;

    public static synchronized MessageCountManager getInstance() {
        if (instance == null) {
            instance = new MessageCountManager();
        }
        return instance;
    }

    public synchronized void onSaveMessageCount(int messageCount, int feedbackCount) {
        this.messageCount = messageCount;
        this.feedbackCount = feedbackCount;
    }

    public synchronized int onGetMessageCountTotal() {
        // Example: onSaveMessageCount(3, 2) makes this 5; after onClearMessageCount it is 0.
        return messageCount + feedbackCount;
    }

    public synchronized void onClearMessageCount() {
        messageCount = 0;
        feedbackCount = 0;
    }
}
