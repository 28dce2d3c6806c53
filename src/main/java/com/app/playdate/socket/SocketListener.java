/*
 * Callback contract through which SocketHandler delivers socket events and connection state.
 */
package com.app.playdate.socket;

public interface SocketListener {
    void onEvent(String event, Object... args);

    void isSocketConnected(boolean isConnected);
}
