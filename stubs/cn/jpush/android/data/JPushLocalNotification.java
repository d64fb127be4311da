/*
 * Stand-in for the JPush client's cn.jpush.android.data.JPushLocalNotification: the content of a
 * notification that JPushInterface.addLocalNotification posts on this device.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {

    private String title;
    private String content;
    private String extras;

    /** The stand-in has only the default builder (0), so the value changes nothing. */
    public void setBuilderId(long builderId) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Extras (a JSON string) handed back to the app when the notification is opened. */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtras() {
        return extras;
    }
}
