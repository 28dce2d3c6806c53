/*
 * Gets a call's parsed answer or its error, keyed by the call's tag.
 */
package com.app.playdate.ws.helper;

public interface WebserviceResponse {
    void onResponse(String tag, Object response);

    void onErrorResponse(String tag, Exception error, String message);
}
