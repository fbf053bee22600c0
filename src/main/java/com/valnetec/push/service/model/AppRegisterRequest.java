package com.valnetec.push.service.model;

/**
 * An app's registration with the push server: the app (as DeviceSubmit), the action ("register")
 * and the push state ("login" / "logout").
 */
public class AppRegisterRequest extends DeviceSubmit {
    private String action;
    private String state;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
