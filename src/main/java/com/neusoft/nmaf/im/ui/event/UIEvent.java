/*
 * Carries an event type plus a map of named values, with typed getters that convert stored values
 * on read.
 */
package com.neusoft.nmaf.im.ui.event;

import java.util.HashMap;
import java.util.Map;

/** A typed UI event with named values. */
public class UIEvent {
    private UIEventType type;
    private final Map<String, Object> data = new HashMap<String, Object>();

    public UIEvent() {
    }

    public UIEvent(UIEventType type) {
        this.type = type;
    }

    public UIEventType getType() {
        return type;
    }

    public void setType(UIEventType type) {
        this.type = type;
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    /**
     * Returns null for a missing key instead of the text "null" that String.valueOf gives for a
     * null Object.
     */
    public String getString(String key) {
        Object v = data.get(key);
        return v == null ? null : String.valueOf(v);
    }

    /**
     * A Number is truncated by intValue (2.9 becomes 2), a missing key gives 0, and anything else
     * is parsed from its text, so "12" gives 12 while "abc" throws NumberFormatException.
     */
    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
    }

    /**
     * A missing key gives false; non-Boolean values go through Boolean.parseBoolean, so "TRUE"
     * gives true and "yes" gives false.
     */
    public boolean getBoolean(String key) {
        Object v = data.get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }
}
