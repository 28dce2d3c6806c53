/*
 * Named value for a multipart upload: sent as text for a parameter, or holding a
 * CommonViewFileObject for a file.
 */
package com.app.playdate.ws.model;

public class CommonViewInfo {
    private String key;
    private Object value;

    public CommonViewInfo(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
