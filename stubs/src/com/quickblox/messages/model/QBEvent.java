// Stand-in for the QuickBlox Android SDK 3.x QBEvent: a push to the subscribed devices of some users. A JSON-object
// message becomes the push's data keys (as QuickBlox's universal push format does for GCM).
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBEvent {
    private StringifyArrayList<Integer> userIds;
    private QBEnvironment environment;
    private QBNotificationType notificationType;
    private QBPushType pushType;
    private String message;

    public void setUserIds(StringifyArrayList<Integer> userIds) { this.userIds = userIds; }
    public void setEnvironment(QBEnvironment environment) { this.environment = environment; }
    public void setNotificationType(QBNotificationType notificationType) { this.notificationType = notificationType; }
    public void setPushType(QBPushType pushType) { this.pushType = pushType; }
    public void setMessage(String message) { this.message = message; }
}
