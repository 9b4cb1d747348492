// Stand-in for the Tencent push (XG/TPNS) client: a click on one of its notifications, read back from the extras
// that XGPushManager put on the notification's content intent.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long msgId;
    private final String title, content, customContent;
    private final int actionType;

    XGPushClickedResult(long msgId, String title, String content, String customContent, int actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public long getMsgId() { return msgId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCustomContent() { return customContent; }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", notificationActionType=" + actionType + "]";
    }
}
