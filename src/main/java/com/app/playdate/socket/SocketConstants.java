/*
 * Process-wide socket state shared by the socket classes: the single Socket.IO client and a
 * connecting flag, plus random UUID strings used as message ids.
 */
package com.app.playdate.socket;

import java.util.UUID;

import io.socket.client.Socket;

public class SocketConstants {
    public static Socket socketIOClient;
    public static boolean isSocketConnecting;

    public static String getUniqueMessageId() {
        return UUID.randomUUID().toString();
    }

    public enum ChatStatus {
        Undefined(0);

        private final int typeCode;

        ChatStatus(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getTypeCode() {
            return typeCode;
        }
    }
}
