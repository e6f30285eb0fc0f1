package com.moengage.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the MoEngage SDK 10.x (not served here): the attributes of an event. */
public class Properties {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public Properties addAttribute(String name, Object value) {
        if (!MoEUtils.isEmptyString(name)) attributes.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
