// Stand-in for the chat SDK, written for this app.
package com.quickblox.messages.model;

/** A push subscription record of a device. */
public class QBSubscription {
    private final QBNotificationChannel channel;
    private QBEnvironment environment;
    private String deviceUdid;
    private String registrationID;

    public QBSubscription(QBNotificationChannel channel) {
        this.channel = channel;
    }

    public QBEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }
}
