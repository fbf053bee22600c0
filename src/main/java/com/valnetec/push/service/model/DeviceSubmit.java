package com.valnetec.push.service.model;

import android.text.TextUtils;

/**
 * An app of this device to tell the push server about: appId, package, game version and channel.
 */
public class DeviceSubmit {
    private String appId;
    private String pkg;
    private String gameVer;
    private String channel;

    /** An app is told about only with its appId and package. */
    public boolean isValid() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getGameVer() {
        return gameVer;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
