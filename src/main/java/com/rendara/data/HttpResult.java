package com.rendara.data;

/**
 * Result of one API request: the HTTP status code, the body text and the error message of a
 * failed request. The code stays 0 when no response arrived, so the caller may retry.
 */
public class HttpResult {
    /**
     * Fields are public and unchecked. Getters return whatever was last set, and null for strings
     * never set.
     */
    public int code;
    public String result;
    public String errMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
