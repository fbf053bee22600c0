/*
 * One analytics event: its name, optional arguments and its creation time in epoch milliseconds,
 * written to JSON as name, time and args.
 */
package com.valnetec.analyse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    public Event(String name, Map<String, Object> args) {
        this.name = name;
        this.args = args;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("time", time);
        // Without arguments the args key is left out rather than set to null.
        if (args != null) {
            json.put("args", new JSONObject(args));
        }
        return json;
    }

    private final String name;
    private final Map<String, Object> args;
    private final long time = System.currentTimeMillis();
}
