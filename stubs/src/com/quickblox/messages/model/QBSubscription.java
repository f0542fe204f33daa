// Stand-in for the QuickBlox Android SDK 3.x QBSubscription: one device's push registration for the signed-in user.
package com.quickblox.messages.model;

public class QBSubscription {
    private Integer id;
    private QBNotificationChannel channel;
    private QBEnvironment environment;
    private String deviceUdid;
    private String registrationId;

    public QBSubscription(QBNotificationChannel channel) {
        this.channel = channel;
    }

    public Integer getId() { return id; }
    public void setEnvironment(QBEnvironment environment) { this.environment = environment; }
    public void setDeviceUdid(String deviceUdid) { this.deviceUdid = deviceUdid; }
    public void setRegistrationID(String registrationId) { this.registrationId = registrationId; }
}
