// Stand-in for the Tencent push (XG/TPNS) client: a local notification, shown by
// XGPushManager.addLocalNotification at its date (yyyyMMdd), hour and minute.
package com.tencent.android.tpush;

public class XGLocalMessage {
    int type = 1; // 1 notification, 2 message (not shown)
    int action_type = 1; // 1 open the app, 2 open url, 4 open package
    String title, content, date, hour, min, url, packageName, packageDownloadUrl;
    long msgId;
    int notificationId;

    public void setType(int type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setDate(String date) { this.date = date; }
    public void setHour(String hour) { this.hour = hour; }
    public void setMin(String min) { this.min = min; }
    public void setPackageDownloadUrl(String url) { this.packageDownloadUrl = url; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setAction_type(int actionType) { this.action_type = actionType; }
    public void setUrl(String url) { this.url = url; }
    public void setMsgId(long msgId) { this.msgId = msgId; }

    /** Set when the message is added. */
    public int getNotificationId() { return notificationId; }
}
