/*
 * Reads a single int, block_status, from each entry of ResponseHandler's getBlockUsers list; an
 * absent key yields 0.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetBlockUser {
    @JsonProperty("block_status")
    private int block_status;

    public int getBlock_status() {
        return block_status;
    }
}
