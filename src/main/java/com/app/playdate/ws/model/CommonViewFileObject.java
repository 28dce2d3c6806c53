/*
 * Pairs a local file path with an id that upload progress callbacks report back.
 */
package com.app.playdate.ws.model;

public class CommonViewFileObject {
    private String filePath;
    private long id;

    public CommonViewFileObject(String filePath, long id) {
        this.filePath = filePath;
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getId() {
        return id;
    }
}
