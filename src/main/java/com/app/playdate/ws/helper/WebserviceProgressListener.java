/*
 * Receives an upload's file id, its total size and the bytes sent.
 */
package com.app.playdate.ws.helper;

public interface WebserviceProgressListener {
    void onProgressResponse(long id, long totalSize, long progress);
}
