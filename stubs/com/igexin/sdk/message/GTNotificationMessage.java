// Stand-in for the Getui notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String messageId;
    private final String taskId;
    private final String title;
    private final String content;
    private final String payload;

    public GTNotificationMessage(String messageId, String taskId, String title, String content, String payload) {
        this.messageId = messageId;
        this.taskId = taskId;
        this.title = title;
        this.content = content;
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPayload() {
        return payload;
    }
}
