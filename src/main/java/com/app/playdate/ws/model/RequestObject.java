/*
 * Collects a multipart upload's text parameters and file entries as two lists of CommonViewInfo,
 * which WebserviceWrapper writes in that order.
 */
package com.app.playdate.ws.model;

import java.util.ArrayList;

public class RequestObject {
    /**
     * Both lists start empty, so an object with nothing added uploads just the closing boundary.
     */
    private ArrayList<CommonViewInfo> arrayParams = new ArrayList<>();
    private ArrayList<CommonViewInfo> arrayFiles = new ArrayList<>();

    public ArrayList<CommonViewInfo> getArrayParams() {
        return arrayParams;
    }

    public void setArrayParams(ArrayList<CommonViewInfo> arrayParams) {
        this.arrayParams = arrayParams;
    }

    public ArrayList<CommonViewInfo> getArrayFiles() {
        return arrayFiles;
    }

    public void setArrayFiles(ArrayList<CommonViewInfo> arrayFiles) {
        this.arrayFiles = arrayFiles;
    }
}
