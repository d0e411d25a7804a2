/*
 * Plain data holder for one received push message, filled by NotificationHelper.parseNotification
 * and read field by field by NotificationDatabaseHelper.insertNotification, where each field maps
 * to one table column.
 */
package notifications;

public class EltariaNotification {
    private String title, message;
    /**
     * Send time in epoch milliseconds, taken from the message's sent time or from the
     * google.sent_time data entry.
     */
    private long receivedTime;
    /**
     * expiryTime holds the parsed google.ttl data value.
     */
    private int expiryTime,isDisplayed;
    /**
     * paramKeys and paramValues are parallel "|"-prefixed lists: data {title=Hi, body=Yo} gives
     * "|title|body" and "|Hi|Yo", and the nth key pairs with the nth value.
     */
    private String clickAction,deeplink,paramKeys,paramValues;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public int getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(int expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getIsDisplayed() {
        return isDisplayed;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getParamKeys() {
        return paramKeys;
    }

    public void setParamKeys(String paramKeys) {
        this.paramKeys = paramKeys;
    }

    public String getParamValues() {
        return paramValues;
    }

    public void setParamValues(String paramValues) {
        this.paramValues = paramValues;
    }

    @Override
    public String toString() {
        // The text leaves out paramKeys and paramValues.
        return "EltariaNotification{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", received_time=" + receivedTime +
                ", expiry_time=" + expiryTime +
                ", isDisplayed=" + isDisplayed +
                ", click_action='" + clickAction + '\'' +
                ", deeplink='" + deeplink + '\'' +
                '}';
    }
}
