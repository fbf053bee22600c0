package com.valnetec.push.service.body;

import com.valnetec.push.service.model.DeviceSubmit;

import java.util.List;

/**
 * Sets ("set") or deletes ("del") tags of the app on this device.
 */
public class TagsRequest extends DeviceSubmit {
    private String operation;
    private List<String> tags;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
