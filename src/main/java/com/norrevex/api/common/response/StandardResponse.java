/*
 * Serializable response envelope that always holds a ResponseInfo. Each constructor builds one
 * through a ResponseInfo.getInstance overload.
 */
package com.norrevex.api.common.response;

import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.api.common.entity.ResponseInfo;

import java.io.Serializable;

public class StandardResponse implements Serializable {
    private ResponseInfo responseInfo;

    public StandardResponse() {
        // Without an argument the status is Ok, with no id and no messages.
        setResponseInfo(ResponseInfo.getInstance());
    }

    public StandardResponse(ResultCodeType resultCode) {
        setResponseInfo(ResponseInfo.getInstance(resultCode));
    }

    /**
     * Hands the arguments on in (resultCode, message, systemMessage) order, so the id stays null.
     */
    public StandardResponse(String resultCode, String message, String systemMessage) {
        setResponseInfo(ResponseInfo.getInstance(resultCode, message, systemMessage));
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
