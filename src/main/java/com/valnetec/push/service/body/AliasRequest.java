package com.valnetec.push.service.body;

import com.valnetec.push.service.model.DeviceSubmit;

/**
 * Sets the alias of the app on this device; a null alias deletes it.
 */
public class AliasRequest extends DeviceSubmit {
    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
